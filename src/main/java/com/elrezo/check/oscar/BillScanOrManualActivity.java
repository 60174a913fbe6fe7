/*
 * Shows the pay-a-bill choice screen, with the scan image and scan button sharing one listener and
 * the manual button using another. The manual path opens PayAnyoneActivity for an anonymous biller
 * with request code 0, then reports an analytics event.
 */
package com.elrezo.check.oscar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrezo.R;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.reports.MixpanelEvent;

public class BillScanOrManualActivity extends PIAAbstractActivity {

	public static final int RESULT_PICTURE_CODE = 3;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.bill_scan_or_manual_layout);
		setTitle(ReplacableText.PAY_A_BILL.getText());
		
		// One listener instance serves both the image and the button, so a tap on either runs the
		// same scan action.
		View.OnClickListener scanOnClickListener = getScanOnClickListener();
		View.OnClickListener manualOnClickListener = getManualOnClickListener();
		findViewById(R.id.bill_scan_or_manual_scan_image).setOnClickListener(scanOnClickListener);
		findViewById(R.id.bill_scan_or_manual_scan_button).setOnClickListener(scanOnClickListener);
		findViewById(R.id.bill_scan_or_manual_manual_button).setOnClickListener(manualOnClickListener);
	}

	public View.OnClickListener getManualOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = PayAnyoneActivity.getCreationIntent(BillScanOrManualActivity.this, null, PayAnyoneActivity.BigBillerType.ANONYMOUS);
				startActivityForResult(i, 0);
				// Reported after the launch request returns, so the event fires even if the
				// payment screen is later cancelled.
				Reporter.getInstance(BillScanOrManualActivity.this).reportEvent(new MixpanelEvent("Pay any bill", true));
			}
		};
	}

	public View.OnClickListener getScanOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	@Override
	public void doOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The intent carries no extras, so this screen needs no input to start.
	 */
	public static Intent getCreationIntent(Context context) {
		Intent intent = new Intent(context, BillScanOrManualActivity.class);
		return intent;
	}

	@Override
	public String getScreenId() {
		return null;
	}
}
