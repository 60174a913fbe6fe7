/*
 * Drives the bills tile of the overview screen: a top pager of tile modes, a dial for the selected
 * mode, and a pager of suggestions beneath it. On its first call, init creates both adapters and
 * their page listeners. Later calls update them in place and, when sweep is set, animate the dial
 * and fade the new content in. The current top page and each mode's suggestion page are kept in
 * the activity's OverviewState: the listeners write there, and init reads it back to restore the
 * view. initDial redraws the dial and resizes the layout for either the relax display or the count
 * display.
 */
package com.elrezo.check.overview.billsTile;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.overview.billsTile.dial.DialView;
import com.elrezo.check.overview.billsTile.suggestions.SuggestionsAdapter;
import com.elrezo.check.overview.data.MultiModeTile;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.Text;
import com.elrezo.check.overview.data.TileMode;
import com.elrezo.check.overview.data.billsTile.BillsTileMode;
import com.elrezo.check.overview.data.billsTile.BillsTileType;
import com.elrezo.check.overview.data.billsTile.Dial;
import com.elrezo.check.overview.data.suggestions.Suggestion;
import com.elrezo.check.overview.state.OverviewState;
import com.elrezo.check.overview.tiles.TileAdapter;
import com.elrezo.check.overview.tiles.TileController;
import com.elrezo.check.overview.tiles.TilePageTransformer;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class BillsTileController extends TileController {
	
	public static final String LOG_TAG = BillsTileController.class.getSimpleName();
	
	/**
	 * This is null until the first init, and whether it is set is what tells the first build apart
	 * from a refresh.
	 */
	private TileAdapter _billsTileAdapter;
	
	private ViewPager _billsTileTopViewPager;
	
	private ViewPager _suggestionsViewPager;
	
	private SuggestionsAdapter _suggestionsAdapter;
	
	/**
	 * Holds the tile from the latest init, which both page listeners read so they see the current
	 * modes.
	 */
	private MultiModeTile _billsTile;

	public BillsTileController(OverviewActivity overviewActivity) {
		super(overviewActivity);
	}
	
	@Override
	public void init(OverviewBean overview, boolean sweep) {
		// Animation happens only on a refresh with sweep set, so the first build draws without
		// fades even when sweep is true.
		boolean animateDialCells = false;
		boolean fadeUpdate = false;
		
		if (sweep && null != _billsTileAdapter) {
			animateDialCells = true;
			fadeUpdate = true;
		}
		
		this._billsTile = overview.getBillsTile();
		
		if (null == _billsTileTopViewPager) {
			_billsTileTopViewPager = (ViewPager)_overviewActivity.findViewById(R.id.bills_tile_top);
		}
		
		// With one mode there is nothing to swipe to, so the indicators are removed. With more
		// modes, the indicator shown depends on the stored scroll state.
		if (_billsTile.getModes().size() == 1) {
			_overviewActivity.findViewById(R.id.bills_tile_scroll_indicators).setVisibility(View.GONE);
		} else {
			_overviewActivity.findViewById(R.id.bills_tile_scroll_indicators).setVisibility(View.VISIBLE);
			if (_overviewActivity.getOverviewState().isBillsTileScrolled()) {
				_overviewActivity.findViewById(R.id.bills_tile_left_indicator).setVisibility(View.INVISIBLE);
				_overviewActivity.findViewById(R.id.bills_tile_right_indicator).setVisibility(View.VISIBLE);
			} else {
				_overviewActivity.findViewById(R.id.bills_tile_left_indicator).setVisibility(View.VISIBLE);
				_overviewActivity.findViewById(R.id.bills_tile_right_indicator).setVisibility(View.INVISIBLE);
			}
		}
		
		if (null == _billsTileAdapter) {
			_billsTileAdapter = new TileAdapter(_overviewActivity.getSupportFragmentManager(), _billsTile.getModes());
			_billsTileTopViewPager.setAdapter(_billsTileAdapter);
		
			final View shadow = _overviewActivity.findViewById(R.id.bills_tile_down_shadow);
			
			// This listener is attached only on the first build, so it reads the _billsTile field
			// to get the modes of later refreshes.
			_billsTileTopViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					boolean billsTileScrolled = _overviewActivity.getOverviewState().isBillsTileScrolled();
					// The scrolled flag becomes true only for page 1. The first move onto page 1
					// from an unscrolled state is reported as an analytics event.
					_overviewActivity.getOverviewState().setBillsTileScrolled(position == 1);
					if (!billsTileScrolled && position == 1) {
						Reporter.getInstance(_overviewActivity).reportEvent(new MixpanelEvent("Overview/Bills swipe left"));
					}
					
					BillsTileMode billsTileMode = (BillsTileMode) _billsTile.getModes().get(position);
					// Swiping redraws the dial with no sweep and no count fade.
					initDial(billsTileMode, false, position, false);
					
					if (null != _suggestionsAdapter) {
						_suggestionsAdapter.setSuggestions(billsTileMode.getSuggestions());
						try {
							_suggestionsAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
						}
						// Restores the suggestion page saved for this mode, or page 0 if none was
						// saved.
						Integer suggestionIndex = _overviewActivity.getOverviewState().getSuggestionsState().get(billsTileMode);
						_suggestionsViewPager.setCurrentItem(suggestionIndex == null ? 0 : suggestionIndex, false);
					}
					
					indicatePageSelected(position, R.id.bills_tile_left_indicator, R.id.bills_tile_right_indicator);
					fadeInSuggestionsAndDial();
					
					super.onPageSelected(position);
				}
			});
			_billsTileTopViewPager.setPageTransformer(false, new TilePageTransformer(_overviewActivity, shadow));
		} else {
			// On a refresh, the inherited update refreshes the existing tile adapter instead of
			// replacing it.
			update(_billsTileAdapter, _billsTile, sweep);
		}
		
		// Page 1 is chosen only when a second mode exists and the state says the user had swiped
		// to it. For example, two modes with the flag set gives 1, while one mode gives 0 whatever
		// the flag says.
		final int position = _billsTile.getModes().size() > 1 && 
				this._overviewActivity.getOverviewState().isBillsTileScrolled() ? 1 : 0;
		final BillsTileMode billsTileMode = (BillsTileMode) _billsTile.getModes().get(position);
		
		initDial(billsTileMode, sweep, position, animateDialCells);
		
		final List<Suggestion> suggestions = billsTileMode.getSuggestions();
		if (null == _suggestionsViewPager) {
			_suggestionsViewPager = (ViewPager)_overviewActivity.findViewById(R.id.bills_tile_mode_suggetions);
		}
		
		// When the count is "--", the suggestions adapter is neither created nor updated, so the
		// suggestions pager keeps its previous content.
		if (!"--".equals(billsTileMode.getDial().getCount())) {
			if (null == _suggestionsAdapter) {
				_suggestionsAdapter = new SuggestionsAdapter(
						_overviewActivity.getSupportFragmentManager(), suggestions, getBillsTileType(billsTileMode));
				
				try {
					_suggestionsViewPager.setAdapter(_suggestionsAdapter);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
				
				// Saves the selected page under whichever mode the top pager shows, worked out the
				// same way as the position above.
				_suggestionsViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						OverviewState overviewState = _overviewActivity.getOverviewState();
						TileMode tileMode = _billsTile.getModes().
								get(_billsTile.getModes().size() > 1 && overviewState.isBillsTileScrolled() ? 1 : 0);
						overviewState.getSuggestionsState().put(tileMode, position);
						super.onPageSelected(position);
					}
				});
			} else if (fadeUpdate) {
				// The suggestion swap runs after the activity's fade delay, on the main thread.
				ConcurrencyUtil.getMainThreadHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						fadeUpdate(
								billsTileMode, 
								suggestions);
					}
				}, _overviewActivity.getFadeAnimationDelay());
			} else {
				update(
						suggestions, 
						getBillsTileType(billsTileMode));
			}
		}
		
		Integer suggestionIndex = _overviewActivity.getOverviewState().getSuggestionsState().get(billsTileMode);
		// Once the hint counter is above 3, the bounce hint is no longer shown.
		boolean suggestionsHintShowedMax =  _overviewActivity.getOverviewState().getSuggestionsHintShowCounter() > 3;
		boolean hasOnOpenInterrupt = !TextUtils.isEmpty(PIASettingsManager.getOnOpenInterrupt(_overviewActivity));
		// The hint is skipped when this mode has a saved non-zero page, suggestions are null or
		// number exactly one, the counter is past 3, or an on-open interrupt is set. Otherwise the
		// pager shows page 1 and slides back to page 0 after 1000 ms.
		if (suggestionIndex != null && suggestionIndex != 0 || 
				suggestions == null || suggestions.size() == 1 || suggestionsHintShowedMax || hasOnOpenInterrupt) {
			_suggestionsViewPager.setCurrentItem(suggestionIndex == null ? 0 : suggestionIndex, false);
		} else {
			_suggestionsViewPager.setCurrentItem(1, false);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					_suggestionsViewPager.setCurrentItem(0, true);
				}
			};
			// Each hint shown increments the counter, so the hint stops once the counter exceeds
			// 3.
			_overviewActivity.getHandler().postDelayed(runnable, 1000);
			_overviewActivity.getOverviewState().incrementSuggestionsHintShowCounter();
		}
		
		// Set last, without smooth scrolling, so the top pager shows the mode the dial was just
		// drawn for.
		_billsTileTopViewPager.setCurrentItem(position, false);
	}
	
	/**
	 * The suggestions adapter must already exist; init only posts this call in the branch where
	 * that adapter is already set.
	 */
	public void fadeUpdate(
			final BillsTileMode billsTileMode, 
			List<Suggestion> suggestions) {
		_suggestionsAdapter.fadeOut();
		update(suggestions, getBillsTileType(billsTileMode));
		_suggestionsAdapter.fadeIn();
	}

	/**
	 * Maps the mode's type string to the enum constant of the same exact name. A name with no
	 * matching constant is caught and falls back to BillsTileType.empty.
	 */
	public BillsTileType getBillsTileType(final BillsTileMode billsTileMode) {
		BillsTileType billsTileType;
		try {
			billsTileType = BillsTileType.valueOf(billsTileMode.getType());
		} catch (IllegalArgumentException e) {
			// unknown type falls back to the empty type
			billsTileType = null;
		}
		if (null == billsTileType) {
			billsTileType = BillsTileType.empty;
		}
		return billsTileType;
	}
	
	/**
	 * Replaces both the suggestions and the type on the existing adapter, then refreshes it. An
	 * exception from the refresh is logged, not thrown.
	 */
	public void update(List<Suggestion> suggestions, BillsTileType billsTileType) {
		_suggestionsAdapter.setSuggestions(suggestions);
		_suggestionsAdapter.setBillsTileType(billsTileType);
		try {
			_suggestionsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	protected void initDial(BillsTileMode billsTileMode, boolean sweep, int position, boolean fadeUpdateText) {
		Dial dial = billsTileMode.getDial();
		
		DialView dialView = (DialView) _overviewActivity.findViewById(R.id.dial);
		// The gray base is drawn first, then the mode's cells on top, with the sweep animation
		// only when sweep is true.
		dialView.drawGrayBase();
		dialView.drawCells(dial.getCells(), sweep);
		
		final String count = dial.getCount();
		final TextView countTextView = (TextView)_overviewActivity.findViewById(R.id.dial_count);
		TextView firstLineView = (TextView)_overviewActivity.findViewById(R.id.dial_first_line);
		TextView secondLineView = (TextView)_overviewActivity.findViewById(R.id.dial_second_line);
		
		initTextView(firstLineView, dial.getFirstLine());
		initTextView(secondLineView, dial.getSecondLine());
		
	    // Relax mode shows a check mark instead of the count and gives the suggestions pager
	    // weight 0. Its 60 goes to the dial area: 208 + 60 = 268 for the outer area, and the inner
	    // area grows by the same 60, from 110 to 170.
	    if (billsTileMode.isRelax()) {
	    	countTextView.setVisibility(View.GONE);
	        _overviewActivity.findViewById(R.id.dial_check_mark).setVisibility(View.VISIBLE);
	       	setWeight(_overviewActivity.findViewById(R.id.bills_tile_dial_and_content), 268);
       		setWeight(_overviewActivity.findViewById(R.id.bills_tile_mode_suggetions), 0);
       		setWeight(_overviewActivity.findViewById(R.id.bills_tile_dial_and_content_inner), 170);
       		// Relax mode also adds top and bottom padding and 16sdp text to both lines. The other
       		// branch resets these because the same views are reused across modes.
       		firstLineView.setPadding(
       				0, 
       				_overviewActivity.getResources().getDimensionPixelSize(R.dimen._8sdp),
       				0, 
       				_overviewActivity.getResources().getDimensionPixelSize(R.dimen._4sdp));
       		firstLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _overviewActivity.getResources().getDimensionPixelSize(R.dimen._16sdp));
       		secondLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _overviewActivity.getResources().getDimensionPixelSize(R.dimen._16sdp));
	    } else {    
	    	countTextView.setVisibility(View.VISIBLE);
	    	_overviewActivity.findViewById(R.id.dial_check_mark).setVisibility(View.GONE);
	    	FontUtils.setRobotoFont(_overviewActivity, countTextView);
	
	    	// On a sweep refresh, the new count is faded in after the activity's fade delay;
	    	// otherwise it is set at once.
	    	if (fadeUpdateText) {
	    		ConcurrencyUtil.getMainThreadHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						fadeUpdate(count, countTextView);	
					}
				}, _overviewActivity.getFadeAnimationDelay());
	    	} else {
				initTextView(countTextView, new Text(count, null, "normal"));
			}
	    		    
	    	setWeight(_overviewActivity.findViewById(R.id.bills_tile_dial_and_content), 208);
	    	setWeight(_overviewActivity.findViewById(R.id.bills_tile_mode_suggetions), 60);
	    	setWeight(_overviewActivity.findViewById(R.id.bills_tile_dial_and_content_inner), 110);
	    	// Undoes the relax padding and text size, so switching back from a relax mode restores
	    	// 13sdp lines with no padding.
	    	firstLineView.setPadding(0, 0, 0, 0);
	    	firstLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _overviewActivity.getResources().getDimensionPixelSize(R.dimen._13sdp));
	    	secondLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _overviewActivity.getResources().getDimensionPixelSize(R.dimen._13sdp));
	    }    	
	}

	/**
	 * Starts the fade-out, swaps the text, and starts the fade-in, all in this one call.
	 */
	public void fadeUpdate(String count, TextView countTextView) {
		fadeOut(countTextView);
		initTextView(countTextView, new Text(count, null, "normal"));
		fadeIn(countTextView);
	}
	
	public void fadeOut(final View view) {
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		// FADE_DURATION is inherited from TileController.
		fadeOutAnimation.setDuration(FADE_DURATION);
		view.startAnimation(fadeOutAnimation);
	}
	
	protected void fadeInSuggestionsAndDial() {
		// A single 500 ms animation, from 20% to full opacity, is shared by the dial content and
		// the suggestions pager so both fade in together.
		Animation startTransient = new AlphaAnimation(0.2f, 1.0f);
		startTransient.setDuration(500);
		_overviewActivity.findViewById(R.id.dial_content).startAnimation(startTransient);
		_suggestionsViewPager.startAnimation(startTransient);
	}

	public void fadeIn(TextView  view) {
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(FADE_DURATION);
		view.startAnimation(fadeInAnimation);
	}
}
