/*
 * Closing screen of the account-adding flow: it shows a Close label and a main text from
 * ReplacableText in the asset font. A boolean extra, written by getCreationIntent and read by
 * isFromManualPayable, decides two things: whether an extra bottom text is shown, and which batch
 * screen name the screen reports. Close reports an event carrying that name and finishes.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;
import java.util.List;

public class AddAccountTest3Screen3Activity extends PIAAbstractActivity implements Reportable {

	private static final String LOG_TAG = AddAccountTest3Screen3Activity.class.getSimpleName();
	/**
	 * Intent extra key shared by getCreationIntent and isFromManualPayable.
	 */
	public static final String MANUAL_PAYABLE = "manualPayable";
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return "";
	}

	@Override
	protected void doOnCreate(Bundle arg0) {
		ClientLog.d(LOG_TAG, "AddAccountTest3Screen3Activity constructor started");
		
		setContentView(R.layout.add_account_test3_screen3);
		// As in the other screens, the whole layout acts as the Close button.
		findViewById(R.id.closeLinearLayout).setOnClickListener(closePressed());
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoe_print.ttf");

		TextView closeTextView = (TextView)findViewById(R.id.closeTextView);
		TextView addAccountManuallyTextView =  (TextView)findViewById(R.id.addAccountManuallyTextView);		
		
		closeTextView.setTypeface(tf);
		closeTextView.setText(ReplacableText.ACCOUNT_TEST3_SCREEN3_CLOSE_BUTTON.getText());	

		addAccountManuallyTextView.setTypeface(tf);
		addAccountManuallyTextView.setText(ReplacableText.ACCOUNT_TEST3_SCREEN3_TEXT_MAIN.getText());
				
		TextView buttonTextView =  (TextView)findViewById(R.id.buttonTextView);
		// Hidden first, so the view stays gone unless the flag below turns it back on.
		buttonTextView.setVisibility(View.GONE);
		if (isFromManualPayable()) {
			buttonTextView.setVisibility(View.VISIBLE);
			buttonTextView.setTypeface(tf);
			buttonTextView.setText(ReplacableText.ACCOUNT_TEST3_SCREEN3_TEXT_BOTTOM.getText());	
		}		
	}
	
	private boolean isFromManualPayable() {
		// An intent without the extra counts as false.
		return getIntent().getBooleanExtra(MANUAL_PAYABLE, false);
	}

	public static Intent getCreationIntent(Activity context, boolean manualPayable) {
		Intent intent = new Intent(context, AddAccountTest3Screen3Activity.class);
		intent.putExtra(MANUAL_PAYABLE, manualPayable);
		return intent;
	}
	
	private View.OnClickListener closePressed() {
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				reportEvent("A-" + getBatchReportScreenName() + "-Close");
				finish();
			}
		};
	}
		
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
		
	@Override
	public String getBatchReportScreenName() {
		// The intent is read again on each call. For example, with the flag true the name is
		// "S320A", so pressing Close reports "A-S320A-Close"; without the flag the event is
		// "A-S330A-Close".
		return isFromManualPayable() ? "S320A" : "S330A";
	}
	
	@Override
	public String getBatchReportTrackingId() {
		return null;
	}	

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}
	
	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
	
}
