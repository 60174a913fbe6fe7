/*
 * Builds a no-title review-request dialog. When a marketing bean is given, its rate button
 * dismisses the dialog, runs the bean's click-interrupt action through WebViewInteruptClient and
 * reports rate events. show and dismiss keep a static IS_SHOWING flag and last-shown time, which
 * shouldShow reads to allow a showing only after a 30-minute gap. The tracking id on every event
 * is whatever setTrackingId set before show, or null.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

import java.util.Date;

public class GiveUsAReviewLandMineDialog extends NoTitleDialog {
	private static boolean IS_SHOWING = false;
	private static Date LAST_DATE_SHOWN = new Date(0);
	
	public static final String NAME = "interstitial-SGiveUsAReview";
	public static final String CATEGORY = "/GiveUsAReview";
	public static final String LAND_MINE_ACTIVITY_NAME = "GiveUsAReview";
	
	private String _trackingId;
	
	public GiveUsAReviewLandMineDialog(AbstractActivity activity, final MarketingLandMineBean marketingLandMineBean) {
		super(activity);

		setContentView(R.layout.give_us_a_review_landmine);
		
		TextView infoText1 = (TextView) findViewById(R.id.give_us_a_review_landmine_text_1);
		infoText1.setText(ReplacableText.RATE_US_SO_WE_CAN_GROW.getText());
		
		Button button = (Button) findViewById(R.id.give_us_a_review_landmine_button);
		button.setText(ReplacableText.RATE.getText());
		
		setOnClick(R.id.give_us_a_review_landmine_close_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Without a bean the rate button gets no click listener, so only the close button
		// responds.
		if (marketingLandMineBean != null) {
			button = (Button)findViewById(R.id.give_us_a_review_landmine_button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the action runs, which also clears the shared
					// landmine showing flag.
					dismiss();
					
					String buttonAction = marketingLandMineBean.getClickInterrupt();
					
					new WebViewInteruptClient(getAbstractActivity()).doInterupt(null, buttonAction);

					Reporter.getInstance(getContext()).reportEvent(new Event("A-" + NAME + "-Rate", getTrackingId()));
					Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Rate"));

				}
			});
		}	
	}	
	
	@Override
	public void show() {
		IS_SHOWING = true;
		super.show();
		
		// Each show resets the cool-down to now and logs a page view named
		// "PV-interstitial-SGiveUsAReview".
		LAST_DATE_SHOWN = new Date();
		Reporter.getInstance(getContext()).reportEvent(new Event("PV-" + NAME, getTrackingId()));
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}
	
	@Override
	public void dismiss() {
		// Clears the landmine-wide flag as well as this dialog's own, so both gates open again
		// after closing.
		LandMineIntentBean.setIsShowing(false);
		IS_SHOWING = false;
		super.dismiss();
		
	}
	
	public static boolean shouldShow(final Context context) {
		boolean notShownLast30Min = false;
		
		if(LAST_DATE_SHOWN != null) {
			long lastDateShownAsMillis = LAST_DATE_SHOWN.getTime();
			Date currentDate = new Date();
			long currentDateAsMillis = currentDate.getTime();
			// Whole minutes come from integer division, so 31 full minutes since the last show are
			// needed; the epoch start value lets the first call in a process pass.
			notShownLast30Min = (currentDateAsMillis - lastDateShownAsMillis) / (60 * 1000) > 30;
		}
		
		return !IS_SHOWING && notShownLast30Min;
	}
	
	public String getTrackingId() {
		return _trackingId;
	}
	
	public void setTrackingId(String trackingId) {
			this._trackingId = trackingId;
	}
}
