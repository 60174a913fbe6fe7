/*
 * Shows the customer support phone number on the cancel-membership screen. A device with a phone
 * radio gets a tappable layout that starts a call, and any other device gets a plain button
 * showing the number. The tracking ID from the intent is sent with the page-view and page-exit
 * reports in onResume and onPause and with the call report.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

public class CreditScoreCancelMembershipActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = CreditScoreCancelMembershipActivity.class.getSimpleName();
	private String _trackingID;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_cancel_membership);
		super.doOnCreate(savedInstanceState);
		setTitle("Credit Guard");

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// PHONE_TYPE_NONE means the device has no telephony radio, so a call cannot be placed.
		int deviceType = tm.getPhoneType();
		TextView clickToCallText = (TextView) findViewById(R.id.click_to_call_textView);
		LinearLayout phoneButton = (LinearLayout) findViewById(R.id.billpay_customer_support_phone_layout);
		TextView phoneButtonText = (TextView) findViewById(R.id.billpay_customer_support_phone_number);
		Button noPhoneButton = (Button) findViewById(R.id.billpay_customer_support_no_phone);
		// The number comes from replaceable text and is shown in whichever of the two views is
		// visible.
		String IDIQ_support_phone = ReplacableText.CREDIT_SCORE_IDIQ_SUPPORT_PHONE_NUMBER.getText();
		if (deviceType != TelephonyManager.PHONE_TYPE_NONE) {

			phoneButton.setVisibility(View.VISIBLE);
			noPhoneButton.setVisibility(View.GONE);
			phoneButtonText.setText(IDIQ_support_phone);
			clickToCallText.setText("Click to call Identity IQ Customer Service");
			// Only the call-capable branch gets a click listener; the no-phone button just
			// displays the number.
			phoneButton.setOnClickListener(getOnPhoneClickListener());

		} else {

			phoneButton.setVisibility(View.GONE);
			noPhoneButton.setVisibility(View.VISIBLE);
			noPhoneButton.setText(IDIQ_support_phone);
			clickToCallText.setText("Call Identity IQ Customer Service");
		}

		// Read at the end of onCreate, which Android runs before onResume, so the first PV report
		// already has the ID.
		_trackingID = getIntent().getStringExtra("trackingID");
	}

	private View.OnClickListener getOnPhoneClickListener() {

		final AbstractActivity activity = this;

		return new View.OnClickListener() {
			public void onClick(View v) {
				// The switch handles only the phone layout, which is the one view this listener is
				// attached to.
				switch (v.getId()) {
				case R.id.billpay_customer_support_phone_layout:
					CreditScoreUtils.report("A-S810-Call", _trackingID, activity);
					startPhoneCall(CreditScoreCancelMembershipActivity.this, ReplacableText.CREDIT_SCORE_IDIQ_SUPPORT_PHONE_NUMBER.getText());

					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {

		// The page-view report is sent on every resume, including returning from the dialer after
		// a call.
		CreditScoreUtils.report("PV-S810", _trackingID, this);

		super.onResume();
	}

	@Override
	protected void onPause() {

		CreditScoreUtils.report("PE-S810", _trackingID, this);

		super.onPause();
	}

	/**
	 * The tracking ID passed here is read back in doOnCreate under the "trackingID" key.
	 */
	public static Intent getCreationIntent(Activity context, String trackingId) {
		Intent intent = new Intent(context, CreditScoreCancelMembershipActivity.class);
		intent.putExtra("trackingID", trackingId);
		return intent;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
