/*
 * Shows one bills-tile suggestion as a pager page, built from the bundle that getCreationArguments
 * makes. The Suggestion decides between a regular card with two text lines and a pay-any-bill
 * layout. Both layouts get a button whose label and action come from the suggestion's button
 * configuration. Pressing the button opens its action through WebViewInteruptClient after ensuring
 * a tracking ID, and once the activity is created a page-view event naming the tile type and index
 * is reported. fadeIn and fadeOut let the owning adapter animate the page.
 */
package com.elrezo.check.overview.billsTile.suggestions;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.overview.data.billsTile.BillsTileType;
import com.elrezo.check.overview.data.suggestions.Suggestion;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;

public class SuggestionFragment extends AbstractFragment {
	
	private static final String BILLS_TILE_TYPE_ARGUMENT = "BILLS_TILE_TYPE_ARGUMENT";
	private static final String SUGGESTIONS_ARGUMENT = "SUGGESTIONS_ARGUMENT";
	private static final String INDEX_ARGUMENT = "INDEX_ARGUMENT";


	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The arguments must hold a Suggestion under SUGGESTIONS_ARGUMENT, or the following
		// isRegular call fails.
		final Suggestion suggestion = getSuggestion();
		View view;
		if (suggestion.isRegular()){
			view = initRegularView(inflater, container, suggestion);
		} else {
			view = initPayAnyBillView(inflater, container, suggestion);
			
		}
		
		// Both layouts must contain suggestion_button, otherwise this lookup returns null and
		// setText throws.
		TextView buttonView = (TextView) view.findViewById(R.id.suggestion_button);
		
		buttonView.setText(suggestion.getButton().getText());
		buttonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click goes on only when ViewUtil.checkAndDisableView, given the root view
				// and 1000, returns true.
				if (ViewUtil.checkAndDisableView(getView(), 1000)){
					AbstractActivity myActivity = getMyActivity();
					// With no activity the tap does nothing.
					if (myActivity!=null){
						Uri action = Uri.parse(suggestion.getButton().getAction());
						// An ID already present in the action is kept. Otherwise ReportsUtils
						// generates one and it is appended as a query parameter.
						if (action.getQueryParameter("trackingID")==null){
							action = action.buildUpon().appendQueryParameter("trackingID", ReportsUtils.generateClientTrackingId()).build();
						}
						MixpanelEvent.setSource("bills tile suggestion");
						new WebViewInteruptClient(myActivity).doInterupt(null, action.toString());
					}
				}
			}
		});
		
		// Applied last, to the whole view tree, after every text has been set.
		FontUtils.setRobotoFont(getActivity(), view);
		
		return view;
	}

	protected Suggestion getSuggestion() {
		Suggestion suggestion = (Suggestion)getArguments().getSerializable(SUGGESTIONS_ARGUMENT);
		return suggestion;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		// A missing tile type makes name() throw a NullPointerException.
		BillsTileType billsTileType = (BillsTileType)getArguments().getSerializable(BILLS_TILE_TYPE_ARGUMENT);
		// The index was stored through putSerializable as a boxed Integer, and getInt reads it
		// back as an int, defaulting to 0 when it is absent.
		int index = getArguments().getInt(INDEX_ARGUMENT);

		// For tile type empty and index 2, this reports "PV-empty-Suggestion" with the
		// sub-parameter index 2.
		Reporter.getInstance(getActivity()).reportEvent(
				new Event("PV-"+billsTileType.name()+"-Suggestion")
				.addSubEventParam("index", index));
	}

	protected View initRegularView(final LayoutInflater inflater,
			final ViewGroup container, final Suggestion suggestion) {
		View view = inflater.inflate(R.layout.bills_tile_mode_suggestion, container, false);
		
		// A tap anywhere on the regular card opens the suggestion's own action directly, without
		// the tracking ID, the click check or the activity null check that the button uses.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new WebViewInteruptClient(getMyActivity()).doInterupt(null, suggestion.getAction());
			}
		});
		
		((TextView)view.findViewById(R.id.suggestion_first_line)).setText(suggestion.getFirstLine());
		((TextView)view.findViewById(R.id.suggestion_second_line)).setText(suggestion.getSecondLine());
		
		return view;
	}

	protected View initPayAnyBillView(final LayoutInflater inflater,
			final ViewGroup container, final Suggestion suggestion) {
		// Only inflated here. The only content set on it is the button, which onCreateView fills.
		View view = inflater.inflate(R.layout.bills_tile_mode_pay_any_bill_suggestion, container, false);
		
		return view;
	}
	
	@Override
	public String getScreenId() {
		return null;
	}
	
	/**
	 * Builds the bundle that onCreateView and doOnActivityCreated read back. The suggestion and
	 * the tile type travel as Serializable values.
	 */
	public static Bundle getCreationArguments(BillsTileType billsTileType, Suggestion suggestion, int index){
		Bundle argumnets = new Bundle();
		
		argumnets.putSerializable(SUGGESTIONS_ARGUMENT, suggestion);
		argumnets.putSerializable(BILLS_TILE_TYPE_ARGUMENT, billsTileType);
		argumnets.putSerializable(INDEX_ARGUMENT, index);
		
		return argumnets;
	}

	/**
	 * Fades over two seconds from opaque to transparent. It does nothing before the view is
	 * created or after it is destroyed.
	 */
	public void fadeOut() {
		View view = getView();
		if (view!=null) {
			AlphaAnimation lAnimation = new AlphaAnimation(1.0f, 0f);
			lAnimation.setDuration(2000);
			view.startAnimation(lAnimation);
		}
	}

	public void fadeIn() {
		View view = getView();
		if (view!=null){
			AlphaAnimation lAnimation = new AlphaAnimation(0f, 1f);
			lAnimation.setDuration(2000);
			view.startAnimation(lAnimation);
		}
	}
}
