/*
 * Feeds a ViewPager one SuggestionFragment per suggestion. When the list is null or empty it falls
 * back to a single pay-any-bill suggestion, so the pager always has at least one page. Fragments
 * made by getItem or restored by instantiateItem are tracked until destroyItem, so fadeIn and
 * fadeOut reach every page the pager currently holds. getItemPosition reports every page as gone,
 * which makes notifyDataSetChanged rebuild all pages from the current suggestions and tile type.
 */
package com.elrezo.check.overview.billsTile.suggestions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elrezo.android.interrupt.builder.StartAnonymousBillerSearchInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.overview.data.billsTile.BillsTileType;
import com.elrezo.check.overview.data.suggestions.Suggestion;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SuggestionsAdapter extends FragmentStatePagerAdapter {
	
	private List<Suggestion> _suggestions = Collections.emptyList();
	private BillsTileType _billsTileType = BillsTileType.empty;
	/**
	 * Built once per adapter. Its button text is the pay-any-bill text, and its action starts an
	 * anonymous biller search.
	 */
	private List<Suggestion> _defaultSuggestions = Arrays.asList(new Suggestion(null, null, null,
			new ButtonConfiguration(ReplacableText.PAY_ANY_BILL.getText(), new StartAnonymousBillerSearchInterruptBuilder(null, false, null, false).build())));
	/**
	 * Fragments created by getItem or restored through instantiateItem and not yet destroyed,
	 * which are the targets of fadeIn and fadeOut.
	 */
	private List<SuggestionFragment> _suggestionFragments = new LinkedList<SuggestionFragment>();
	
	public SuggestionsAdapter(FragmentManager fm, List<Suggestion> suggestions, BillsTileType billsTileType) {
		super(fm);
		setSuggestions(suggestions);
		setBillsTileType(billsTileType);
	}

	@Override
	public int getCount() {
		return _suggestions.size();
	}

	@Override
	public Fragment getItem(int location) {
		SuggestionFragment suggestionFragment = new SuggestionFragment();
		// The page position doubles as the index that the fragment reports in its page-view event.
		Bundle creationArguments = SuggestionFragment.getCreationArguments(_billsTileType, _suggestions.get(location), location);
		suggestionFragment.setArguments(creationArguments);
		_suggestionFragments.add(suggestionFragment);
		return suggestionFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object object = super.instantiateItem(container, position);
		// After state restore, the pager reattaches saved fragments without calling getItem, so
		// they are tracked here. The contains check avoids a second entry for fragments that
		// getItem already added.
		if (object instanceof SuggestionFragment && !_suggestionFragments.contains(object)) {
			_suggestionFragments.add((SuggestionFragment) object);
		}
		return object;
	}

	/**
	 * POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so new
	 * suggestions or a new tile type show even at unchanged positions.
	 */
	@Override
	public int getItemPosition(Object object) {
		//if item position is didnt change then nothing will be done
		return POSITION_NONE;
	}

	public void setSuggestions(List<Suggestion> suggestions) {
		// Null and empty lists both become the one-page default. Callers must still call
		// notifyDataSetChanged for the pager to see the change.
		_suggestions = suggestions==null || suggestions.isEmpty()? _defaultSuggestions: suggestions;
	}

	public void setBillsTileType(BillsTileType billsTileType) {
		_billsTileType = billsTileType;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Keeps the fade targets limited to pages the pager still holds.
		_suggestionFragments.remove(object);
	}

	public void fadeOut() {
		for (SuggestionFragment suggestionFragment : _suggestionFragments) {
			suggestionFragment.fadeOut();
		}
	}


	public void fadeIn() {
		for (SuggestionFragment suggestionFragment : _suggestionFragments) {
			suggestionFragment.fadeIn();
		}
	}
}
