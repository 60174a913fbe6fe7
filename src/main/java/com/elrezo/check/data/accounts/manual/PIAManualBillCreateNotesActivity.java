/*
 * Edits a manual bill's notes and, when Done is pressed, returns the text as BILL_NOTES_EXTRA with
 * the RESULT_ADDED_MANUAL_BILL_PROP code. The entry is filled from the "exisVal" extra unless that
 * value contains "optional" in any case. The parent class sets the title from the "manualBillMode"
 * extra.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;

import java.util.List;

public class PIAManualBillCreateNotesActivity extends PIAManualBillPropertyAbstractActivity implements View.OnClickListener{
	private static final String LOG_TAG = "PIAManualBillCreateNotesActivity";
	public static final String BILL_NOTES_EXTRA = "billNotes";

	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try{
			setContentView(R.layout.create_bill_notes_layout);
			super.doOnCreate(savedInstanceState);
		
			View doneBtnManualBillRepeat = findViewById(R.id.doneBtnManualBillRepeat);
			doneBtnManualBillRepeat.setOnClickListener(this);
			
			Intent intent = getIntent();
			String existingValue = intent.getStringExtra("exisVal");
			EditText notes = (EditText)findViewById(R.id.manualNotes);
			
			// "exisVal" must not be null. A null value throws here; the catch logs it and the
			// keyboard is not shown. A value like "Notes (optional)" leaves the field empty.
			if (!existingValue.toLowerCase().contains("optional"))
				notes.setText(existingValue);
	
			ViewUtil.showKeyboard2(this);
		
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	
	@Override
	public void onClick(View v) {
		// The text is returned as typed, even when it is empty.
		reportEventGoogle(getScreenId(), "Done", "", 0);
		
		EditText notes = (EditText)findViewById(R.id.manualNotes);
		Intent intent = new Intent();	
		String notesText = notes.getText().toString();
		ClientLog.d(LOG_TAG, "notesText=" + notesText);
		intent.putExtra(BILL_NOTES_EXTRA, notesText);
		setResult(PIAAddManualBillFragment.RESULT_ADDED_MANUAL_BILL_PROP, intent);
		
		ViewUtil.hideKeyboard(this, notes);
		finish();
	}
	
	
	public static Intent  getCreationIntent(Activity context, String exisVal, String mode) {
		Intent intent = new Intent(context, PIAManualBillCreateNotesActivity.class);
		intent.putExtra("exisVal", exisVal);
		intent.putExtra("manualBillMode", mode);
		return intent;
	}
	
	@Override
	public String getScreenId() {
		return "/ManualBills/Notes";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		// This screen registers no content observers.
		return null;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Hides the keyboard for the notes field before the default home handling runs.
		 switch (item.getItemId()){
		 case android.R.id.home:
			 EditText et = (EditText) findViewById(R.id.manualNotes);
			 ViewUtil.hideKeyboard(this, et);
			 break;
		 }
	     return super.onOptionsItemSelected(item);
	 }   
}
