/*
 * Second screen of the account-adding flow, started by AddAccountTest3Screen1Activity's Next
 * button with no extras. It shows a main text, a Close label and an add-manually text from
 * ReplacableText. Close reports an event and finishes the screen. The first screen finished itself
 * when it started this one, so closing here returns to whatever activity was below the flow.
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

public class AddAccountTest3Screen2Activity extends PIAAbstractActivity implements Reportable {

	private static final String LOG_TAG = AddAccountTest3Screen2Activity.class.getSimpleName();
	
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
		ClientLog.d(LOG_TAG, "AddAccountTest3Screen2Activity constructor started");
		
		setContentView(R.layout.add_account_test3_screen2);
		// Close is bound to the whole enclosing layout, not just its label.
		findViewById(R.id.closeLinearLayout).setOnClickListener(closePressed());
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoe_print.ttf");

		TextView closeTextView = (TextView)findViewById(R.id.closeTextView);
		TextView bulletTextMain = (TextView)findViewById(R.id.bulletTextMain);
		TextView addAccountManuallyTextView =  (TextView)findViewById(R.id.addAccountManuallyTextView);		
		
		bulletTextMain.setTypeface(tf);		
		bulletTextMain.setText(ReplacableText.ACCOUNT_TEST3_SCREEN2_TEXT_MAIN.getText());
		
		closeTextView.setTypeface(tf);
		closeTextView.setText(ReplacableText.ACCOUNT_TEST3_SCREEN2_CLOSE_BUTTON.getText());	

		// Unlike the other two views, this one gets no custom typeface and keeps the layout's
		// font.
		addAccountManuallyTextView.setText(ReplacableText.ADD_THIS_ACCOUNT_MANUALLY.getText());	
	}
	
	/**
	 * Takes no extras; the screen reads nothing from its intent.
	 */
	public static Intent getCreationIntent(Activity context) {
		Intent intent = new Intent(context, AddAccountTest3Screen2Activity.class);
		return intent;
	}
	
	private View.OnClickListener closePressed() {
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Reports "A-S310B-Close" before finishing.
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
		// Fixed here, unlike the third screen, which picks its name from an intent extra.
		return "S310B";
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
