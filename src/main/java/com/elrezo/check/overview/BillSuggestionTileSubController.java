/*
 * Fills an overview tile that suggests the next bill to pay, using placeholder values from the
 * marketing data. populateTile adds the tile view at once, but its texts and the stored action
 * arrive later through an asynchronous DataProvider call. The action string is shared state:
 * onClick fires it as an interrupt, with the tracking id appended, and getReportProperties pulls
 * account ids out of it. Until the marketing data has arrived, the action is null.
 */
package com.elrezo.check.overview;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.InterruptUtils;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.OverviewTileSubcontroller;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.marketing.MarketingDataBean;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillSuggestionTileSubController extends OverviewTileSubcontroller {
	
	public static final String CONTROLLER_NAME = "billSuggestionTile";
	/**
	 * Set only in the success callback of populateTile; null before that, or when the marketing
	 * data has no placeholders.
	 */
	private String _action;

	private static final String LOG_TAG = "BillSuggestionTileSubController";
	
	public BillSuggestionTileSubController(AbstractActivity context) {
		super(context);
	}

	@Override
	public void doOnPause() {

	}

	@Override
	public void doOnResume() {

	}

	@Override
	public void populateTile(int tileContainerId) {
		
		// The inflated view is sized with the container's own layout width and height, so it fills
		// the slot the container defines.
		final ViewGroup billSuggestionTileLayout = (ViewGroup) getContext().getLayoutInflater().inflate(R.layout.bill_suggestion_tile, null);
		final ViewGroup viewContainter = (ViewGroup) getContext().findViewById(tileContainerId);
		viewContainter.addView(billSuggestionTileLayout, viewContainter.getLayoutParams().width, viewContainter.getLayoutParams().height);
		
        // Every view lookup is null-checked, so a layout missing one of these ids just skips that
        // text.
        final ServiceCaller<MarketingDataBean> gerMarketingDataCaller = new ServiceCaller<MarketingDataBean>() {
			public void success(final MarketingDataBean marketingBean) {
				
				final Map<String, String> placeHolders = marketingBean.getPlaceholders();
				
                TextView title = (TextView)billSuggestionTileLayout.findViewById(R.id.tile_title);
                if (title != null) {
                	title.setText(ReplacableText.BILL_PAY.getText());
                }
				
				// Placeholder keys are wrapped in '@'; a missing map or key leaves the line empty
				// through setText(null).
				String nextBillProvider = placeHolders == null ? null : placeHolders.get("@next_bill_provider@");
				TextView firstLine = (TextView)billSuggestionTileLayout.findViewById(R.id.tile_first_line);
	            if (firstLine != null) {
	            	firstLine.setText(nextBillProvider);
	            }
				TextView secondLine = (TextView)billSuggestionTileLayout.findViewById(R.id.tile_second_line);
	            if (secondLine != null) {
	            	secondLine.setText(ReplacableText.BILL_DUE_SOON.getText());
	            }
				final String buttonText = placeHolders == null ? null : placeHolders.get("@button_text@");
	            TextView pay = (TextView)billSuggestionTileLayout.findViewById(R.id.tile_button);
	            
	            if(pay != null){
	            	pay.setText(buttonText);
	            }

				// Overwritten on each successful fetch, so a later populateTile replaces the
				// action onClick will fire.
				_action = placeHolders == null ? null : placeHolders.get("@button_action@");
				
				ClientLog.i(LOG_TAG, "nextBillProvider: " + nextBillProvider + " buttonText: " + buttonText + " action: " + _action);
			}

			@Override
			public void failure(final Object errObject, final String errDescription) {
				ClientLog.e(LOG_TAG, "can't populate tile no marketing data");
			}
        };

        DataProvider.getInstance(getContext()).getData(Urls.MARKETING_DATA, gerMarketingDataCaller);	
	}

	@Override
	public int getTileLayoutId() {
		return R.id.billSuggestion;
	}

	@Override
	public String getReportingName() {
		return "OBillSuggetionTile";
	}

	/**
	 * Reports accountID and the "accountSubID" parameter (as subAccountID) only when the stored
	 * action carries them.
	 */
	@Override
	public LinkedHashMap<String, String> getReportProperties() {
		final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(_action)) {
	        final String accountID = InterruptUtils.extractParameter(_action, "accountID");
			final String subAccountID = InterruptUtils.extractParameter(_action, "accountSubID");
			if (!TextUtils.isEmpty(accountID)) {
				properties.put("accountID", accountID);
			}
			if (!TextUtils.isEmpty(subAccountID)) {
				properties.put("subAccountID", subAccountID);
			}
		}
		Date date = new Date(0);
		String dueDateString = DateFormat.format("MM/dd/yy", date).toString();
        properties.put("dueDate", dueDateString);

		return properties;
	}

	/**
	 * Before the data arrives, the interrupt is called with a null action.
	 */
	@Override
	public void onClick(View view) {
		ClientLog.d(LOG_TAG, "BillSuggestionTileSubController tile clicked");
        final WebViewInteruptClient interuptClient = new WebViewInteruptClient(getContext());
		final String trackingID = getTrackingID();
		// The tracking id is appended only when both the action and the id are present.
		String action = _action;
		if(action != null && !TextUtils.isEmpty(trackingID)){
			// This appends to a copy of the stored _action, not to _action itself, before the
			// interrupt is fired.
			action += APIManager.addParam("&trackingID=", trackingID);
		}
		interuptClient.doInterupt(null,  action);		
	}

	@Override
	public String getConrollerName() {
		return CONTROLLER_NAME;
	}


}
