/*
 * Feeds a view pager one TileModeFragment per TileMode, passing the mode through the fragment's
 * argument bundle. It keeps its own list of the fragments currently attached, so fadeOut and
 * fadeIn can animate every live page at once. Because every item reports POSITION_NONE, a
 * notifyDataSetChanged after setModes makes the pager drop and rebuild all pages.
 */
package com.elrezo.check.overview.tiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elrezo.check.overview.data.TileMode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TileAdapter extends FragmentStatePagerAdapter
{
    private List<TileMode>      _modes               =
                                                             Collections.emptyList();

    /**
     * Filled in getItem and instantiateItem and emptied in destroyItem, so fades never touch
     * destroyed pages.
     */
    private List<TileModeFragment>          _tileModeFragments = new LinkedList<TileModeFragment>();

    public TileAdapter(FragmentManager fragmentManager,
                       List<TileMode> modes)
    {
        super(fragmentManager);

        this._modes = modes;
    }

    @Override
    public int getCount()
    {
        return _modes.size();
    }

    @Override
    public Fragment getItem(int location)
    {
        TileModeFragment fragment = new TileModeFragment();

        Bundle creationArguments =
                TileModeFragment.getCreationArguments(_modes.get(location));
        fragment.setArguments(creationArguments);

        // Recorded here so that fades reach pages this adapter creates fresh.
        _tileModeFragments.add(fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container,
                                  int position)
    {
        Object object = super.instantiateItem(container,
                                              position);

        // The pager can return a fragment restored from saved state without calling getItem, so it
        // is recorded here; the contains check stops a fragment that getItem already added from
        // being listed twice.
        if (object instanceof TileModeFragment && !_tileModeFragments.contains(object))
        {
            _tileModeFragments.add((TileModeFragment) object);
        }

        return object;
    }

    @Override
    public void destroyItem(ViewGroup container,
                            int position,
                            Object object)
    {
        super.destroyItem(container,
                          position,
                          object);

        _tileModeFragments.remove(object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Tells the pager that no existing page keeps its place, so every change to the modes
        // rebuilds all pages.
        return POSITION_NONE;
    }

    public void setModes(List<TileMode> modes)
    {
        // Does not notify the pager; callers must follow with notifyDataSetChanged, as
        // TileController.update does.
        this._modes = modes;
    }

    public void fadeOut()
    {
        for (TileModeFragment tileModeFragment : _tileModeFragments)
        {
            tileModeFragment.fadeOut();
        }
    }

    public void fadeIn()
    {
        for (TileModeFragment tileModeFragment : _tileModeFragments)
        {
            tileModeFragment.fadeIn();
        }
    }

}
