/*
 * Holds the overview screen's per-user progress as one Serializable object: a map from tile mode
 * to an integer suggestions value, a hint show counter, sets of seen offer, reward and Credit
 * Guard alert ids, scroll and tour flags, and the time the state was created. The getters for the
 * map and the sets return the live collections, so callers that change them change this state
 * directly.
 */
package com.elrezo.check.overview.state;

import com.elrezo.check.overview.data.TileMode;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OverviewState implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by TileMode, so lookups depend on how TileMode defines equals and hashCode.
     */
    private Map<TileMode, Integer> _suggestionsState =
            new HashMap<TileMode, Integer>();

    private int _suggestionsHintShowCounter;

    /**
     * Sets drop duplicates, so adding an id that was already seen changes nothing.
     */
    private Set<String> _seenOffers = new HashSet<String>();

    private Set<String> _seenRewards = new HashSet<String>();

    private Set<String> _seenCreditGuardAlerts = new HashSet<String>();

    // whether free Credit Guard has been clicked
    private boolean _freeCreditGuardHasBeenClicked = false;

    /**
     * Set when the object is constructed; a deserialized instance keeps the stored time, since
     * Java deserialization of a Serializable class runs neither its constructor nor its field
     * initializers.
     */
    private long _firstShow = System.currentTimeMillis();

    private boolean _moneyTileScrolled;
    private boolean _billsTileScrolled;

    private boolean _blockTourDialog;

    public boolean isMoneyTileScrolled()
    {
        return _moneyTileScrolled;
    }

    public void setMoneyTileScrolled(boolean moneyTileScrolled)
    {
        this._moneyTileScrolled = moneyTileScrolled;
    }

    public boolean isBillsTileScrolled()
    {
        return _billsTileScrolled;
    }

    public void setBillsTileScrolled(boolean billsTileScrolled)
    {
        this._billsTileScrolled = billsTileScrolled;
    }

    public Map<TileMode, Integer> getSuggestionsState()
    {
        return _suggestionsState;
    }

    public int getSuggestionsHintShowCounter()
    {
        return _suggestionsHintShowCounter;
    }

    public void incrementSuggestionsHintShowCounter()
    {
        // Starts at 0 and grows by one per call, with no upper bound.
        ++_suggestionsHintShowCounter;
    }

    public void addSeenOffers(Collection<String> seenOffers)
    {
        // A null collection makes addAll throw NullPointerException; an empty one leaves the set
        // unchanged.
        _seenOffers.addAll(seenOffers);
    }

    public Set<String> getSeenOffers()
    {
        return _seenOffers;
    }

    public void addSeenRewards(Collection<String> seenRewards)
    {
        _seenRewards.addAll(seenRewards);
    }

    public Set<String> getSeenRewards()
    {
        return _seenRewards;
    }

    public void addSeenCreditGuardAlerts(Collection<String> seenCreditGuardAlerts)
    {
        _seenCreditGuardAlerts.addAll(seenCreditGuardAlerts);
    }

    public Set<String> getSeenCreditGuardAlerts()
    {
        return _seenCreditGuardAlerts;
    }

    public long getFirstShow()
    {
        return _firstShow;
    }

    public void setBlockTour(boolean blockTourDialog)
    {
        this._blockTourDialog = blockTourDialog;
    }

    public boolean isBlockTourDialog()
    {
        return _blockTourDialog;
    }

    public boolean getFreeCreditGuardHasBeenClicked()
    {
        return _freeCreditGuardHasBeenClicked;
    }

    public void setFreeCreditGuardHasBeenClicked(boolean freeCreditGuardHasBeenClicked)
    {
        this._freeCreditGuardHasBeenClicked = freeCreditGuardHasBeenClicked;
    }
}
