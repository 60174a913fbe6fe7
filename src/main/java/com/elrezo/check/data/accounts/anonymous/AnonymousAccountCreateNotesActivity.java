/*
 * Edits the free-text notes of an account being added or edited. Existing note text from the
 * intent is prefilled unless it contains "optional" in any letter case. Done trims the text,
 * returns it under billNotes with RESULT_ADDED, hides the keyboard and closes the screen.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;
import java.util.List;

public class AnonymousAccountCreateNotesActivity extends
		AnonymousAccountAbstractActivity implements View.OnClickListener,Reportable {
	private static final String LOG_TAG = AnonymousAccountCreateNotesActivity.class
			.getSimpleName();

	/**
	 * Extra key for the text shown on entry; BILL_NOTES_EXTRA is the key of the returned text.
	 */
	public static final String EXISTING_VALUE = "exisistingValue";
	public static final String BILL_NOTES_EXTRA = "billNotes";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");

			setContentView(R.layout.anonymous_account_notes_layout);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.payment_recipt_title);

			View doneButton = findViewById(R.id.doneBtn);
			doneButton.setOnClickListener(this);
			if (isEditMode()) {
				ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
				((TextView) findViewById(R.id.titleText))
						.setText("Edit Account");

			} else {
				ClientLog.d(LOG_TAG, "in add mode doOnCreate");
				((TextView) findViewById(R.id.titleText))
						.setText("Add Account");
			}
			// The base setup runs after the title is set; the Done listener is then registered a
			// second time.
			super.doOnCreate(savedInstanceState);

			findViewById(R.id.doneBtn).setOnClickListener(this);
			Intent intent = getIntent();
			String existingValue = intent.getStringExtra(EXISTING_VALUE);
			EditText notes = (EditText) findViewById(R.id.manualNotes);
			// A placeholder containing "optional" is not real note text
			if (!existingValue.toLowerCase().contains("optional")) {
				notes.setText(existingValue);
				// Puts the cursor after the prefilled text so typing continues at its end.
				notes.setSelection(existingValue.length());
			}

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

	/**
	 * Edit mode only when the "manualBillMode" extra equals "edit".
	 */
	private boolean isEditMode() {
		return getIntent().getStringExtra("manualBillMode")
				.equals("edit");
	}


	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	public void onClick(View view) {
		int id = view.getId();
		// Only the Done button reacts; e.g. "  rent due  " is returned as "rent due", and blank
		// input returns "".
		if (id == R.id.doneBtn) {
			reportEventGoogle(getScreenId(),"Done", "", 0);
			EditText notes = (EditText) findViewById(R.id.manualNotes);
			Intent intent = new Intent();
			String notesText = notes.getText().toString().trim();
			ClientLog.d(LOG_TAG, "notesText=" + notesText);
			intent.putExtra(BILL_NOTES_EXTRA, notesText);
			setResult(AddAnonymousAccountActivity.RESULT_ADDED, intent);
			ViewUtil.hideKeyboard(this, notes);
			finish();
		}
	}

	/**
	 * Builds the intent this screen reads: the current note value and the mode under
	 * "manualBillMode".
	 */
	public static Intent getCreationIntent(Activity activity,
			String value, String mode) {
		Intent intent = new Intent(activity,
				AnonymousAccountCreateNotesActivity.class);
		intent.putExtra(EXISTING_VALUE, value);
		intent.putExtra("manualBillMode", mode);
		return intent;
	}


	@Override
	public String getScreenId() {
		return isEditMode() ? "/ManualPayableBills/EditNotes"
				: "/ManualPayableBills/AddNotes";
	}

	@Override
	public String getBatchReportScreenName() {
		return "S328";
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
}
