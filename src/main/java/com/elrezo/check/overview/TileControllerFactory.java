/*
 * Builds and caches overview tile controllers from names kept in settings.
 * getTileController(String) reads the name stored under a tile slot key. It reuses a cached
 * controller, creates one of the known kinds, or falls back to segmented offers and writes that
 * name back to settings. getTileController(int) then finds a cached controller by the layout id of
 * its tile. So a controller is only found by id after it has been created by name.
 */
package com.elrezo.check.overview;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.OverviewTileSubcontroller;
import com.elrezo.check.about.AboutTileSubController;
import com.elrezo.check.cashRewards.CashRewardsTileSubController;
import com.elrezo.check.creditscore.CreditScoreTile1SubController;
import com.elrezo.check.creditscore.CreditScoreTile2SubController;
import com.elrezo.check.creditscore.CreditScoreTile3SubController;
import com.elrezo.check.offers.SegmentedOffersTileSubController;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TileControllerFactory {

	public static final String TILE_5_CONTROLLER_NAME = "tile5ControllerName";
	public static final String TILE_6_CONTROLLER_NAME = "tile6ControllerName";
	private static final String LOG_TAG = "TileControllerFactory";
	/**
	 * Keyed by the settings name exactly as read, so "About" and "about" become separate cache
	 * entries even though matching ignores case; insertion order decides which entry wins in the
	 * id lookup.
	 */
	private LinkedHashMap<String, OverviewTileSubcontroller> _tilesMap = new LinkedHashMap<String, OverviewTileSubcontroller>();
	private AbstractActivity _activity;
		
	public TileControllerFactory(AbstractActivity activity){
		setActivity(activity);
	}

	/**
	 * Returns null when there is no activity or the slot is set to "empty" (any case), which
	 * leaves that slot without a tile.
	 */
	public OverviewTileSubcontroller getTileController(String tileControllerType) {
		OverviewTileSubcontroller res = null;		
		if (this.getActivity() != null) {
			String tileControllerName = SettingsManager.getString(this.getActivity(), tileControllerType);
			// Null or empty names pass this test and end up in the fallback below.
			if (TextUtils.isEmpty(tileControllerName) || ! tileControllerName.equalsIgnoreCase("empty")) {
				ClientLog.d(LOG_TAG, "tileControllerName=" + tileControllerName + " for tileControllerType=" + tileControllerType);
				res = this.getTilesMap().get(tileControllerName);
				if (res != null) {
					ClientLog.d(LOG_TAG, "found " + tileControllerName);
				} else {
					// fallback stays true for a null name; for a non-null name it is reset to true
					// only when no known controller name matches.
					boolean fallback = true;
					if (tileControllerName != null) {
						ClientLog.d(LOG_TAG, "didn't find " + tileControllerName);
						fallback = false;
						if (tileControllerName.equalsIgnoreCase("segmentedOffers")) {
							res = new SegmentedOffersTileSubController(this.getActivity());
							// Each new controller is cached under its name, so later calls for the
							// same slot name reuse one instance.
							this.getTilesMap().put(tileControllerName, res);
						} else if (tileControllerName.equalsIgnoreCase("about")) {
							res = new AboutTileSubController(this.getActivity());
							this.getTilesMap().put(tileControllerName, res);							
						} else if (tileControllerName.equalsIgnoreCase("CreditGuard1")) {
							res = new CreditScoreTile1SubController(this.getActivity());
							this.getTilesMap().put(tileControllerName, res);
						} else if (tileControllerName.equalsIgnoreCase("CreditGuard2")) {
							res = new CreditScoreTile2SubController(this.getActivity());
							this.getTilesMap().put(tileControllerName, res);
						} else if (tileControllerName.equalsIgnoreCase("CreditGuard3")) {
							res = new CreditScoreTile3SubController(this.getActivity());
							this.getTilesMap().put(tileControllerName, res);
						} else if (tileControllerName.equalsIgnoreCase("cashRewards")) {
							res = new CashRewardsTileSubController(this.getActivity());
							this.getTilesMap().put(tileControllerName, res);
						} else if (tileControllerName.equalsIgnoreCase(BillSuggestionTileSubController.CONTROLLER_NAME)){
							res = new BillSuggestionTileSubController(this.getActivity());
							this.getTilesMap().put(tileControllerName, res);
						} else {
							fallback = true;
						}
					}
					// For example, an unknown slot name or an empty one creates a segmented offers
					// controller and stores "segmentedOffers" for this slot. The next call then
					// finds that cached entry.
					if (fallback) {
						//If the preference value doesn't match one of the defined subcontrollers, fall back to Segmented Offers:
						ClientLog.d(LOG_TAG, "falling back to segmentedOffers");
						res = new SegmentedOffersTileSubController(this.getActivity());
						// This replaces any controller already cached under "segmentedOffers" with
						// the new instance.
						this.getTilesMap().put("segmentedOffers", res);
						SettingsManager.setString(this.getActivity(), tileControllerType, "segmentedOffers");	
					}
				}
			}
		}
		
		return res;
	}
	
	public LinkedHashMap<String, OverviewTileSubcontroller> getTilesMap() {
		return _tilesMap;
	}

	public void setTilesMap(LinkedHashMap<String, OverviewTileSubcontroller> _tilesMap) {
		this._tilesMap = _tilesMap;
	}

	public AbstractActivity getActivity() {
		return _activity;
	}

	public void setActivity(AbstractActivity _activity) {
		this._activity = _activity;
	}


	/**
	 * Walks the cache in insertion order and returns the first controller whose tile layout id
	 * matches, or null when none does.
	 */
	public OverviewTileSubcontroller getTileController(int selectedTileId) {
	
		Collection<OverviewTileSubcontroller> controllers = this.getTilesMap().values();
		Iterator<OverviewTileSubcontroller> iter = controllers.iterator();
		while (iter.hasNext()) {
			OverviewTileSubcontroller controller = iter.next();
			Integer controllerTileId = controller.getTileLayoutId();
			// controllerTileId is unboxed here, so this compares ids by value.
			if (controllerTileId == selectedTileId) {
				ClientLog.d(LOG_TAG, "we found the tile controller for id " + selectedTileId);
				return controller;
			}
		}
		ClientLog.d(LOG_TAG, "we didn't find controller for id " + selectedTileId);
		return null;
	}

	

	/**
	 * Writes a controller name for a slot key; getTileController(String) reads it on its next call
	 * for that slot.
	 */
	public void setControllerString(String controllerName,
			String controllerString) {
		SettingsManager.setString(this.getActivity(),  controllerName, controllerString);
		
	} 

}
