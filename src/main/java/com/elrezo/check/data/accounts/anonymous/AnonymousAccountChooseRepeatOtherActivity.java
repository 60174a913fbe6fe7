/*
 * Custom repeat picker built from two spinners. One spinner chooses a number and the other chooses
 * a period type (Never, Day, Week, Month, Year); position 0 of each is a "Choose" prompt. The
 * existing tag and interval from the intent preselect both spinners. The selection listeners keep
 * the pair consistent: interval 0 goes with Never, and any other interval goes with a real period.
 * Done is enabled only when neither spinner is on "Choose", and it returns the mapped tag and the
 * interval text with RESULT_ADDED.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;
import java.util.List;

public class AnonymousAccountChooseRepeatOtherActivity extends
		AnonymousAccountAbstractActivity implements View.OnClickListener,Reportable {
	private static final String LOG_TAG = AnonymousAccountChooseRepeatOtherActivity.class
			.getSimpleName();

	public static final String EXISTING_VALUE_TAG = "existingValueTag";
	public static final String EXISTING_VALUE_INTERVAL = "existingValueInterval";
	/**
	 * Set by the spinner listeners; enableDoneButton needs both true.
	 */
	private boolean _intervalSelected = false;
	private boolean _typeSelected = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");

			setContentView(R.layout.anonymous_account_repeat_picker_layout);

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
			super.doOnCreate(savedInstanceState);

			// Position 0 is the "Choose" prompt, position i holds interval i - 1
			String[] intervalArray = new String[62];
			intervalArray[0] = "Choose";
			// Fills positions 1..61 with "0".."60", so position p means interval p - 1; e.g.
			// position 3 is "2".
			for (int i = 1; i < 62; i++) {
				intervalArray[i] = String.valueOf(i - 1);
			}

			Spinner freqInterval = (Spinner) findViewById(R.id.freqInterval);

			AbstractArrayAdapter<CharSequence> intervalAdapter = new AbstractArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item,
					intervalArray);
			intervalAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			freqInterval.setAdapter(intervalAdapter);
			freqInterval.setOnItemSelectedListener(getFreqIntervalSelectedListener());

			String[] typeArray = new String[6];
			typeArray[0] = "Choose";
			typeArray[1] = "Never";
			typeArray[2] = "Day";
			typeArray[3] = "Week";
			typeArray[4] = "Month";
			typeArray[5] = "Year";

			Spinner freqType = (Spinner) findViewById(R.id.freqType);

			AbstractArrayAdapter<CharSequence> typeAdapter = new AbstractArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item, typeArray);
			typeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			freqType.setAdapter(typeAdapter);
			freqType.setOnItemSelectedListener(getFreqTypeSelectedListener());
			// Runs after both adapters and listeners are set, so preselection goes through the
			// listeners; a non-numeric interval makes parseInt throw, which the catch below logs.
			populateValues();

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private void populateValues() {
		Intent intent = getIntent();
		String repeatTag = intent.getStringExtra(EXISTING_VALUE_TAG);
		String repeatInterval = intent.getStringExtra(EXISTING_VALUE_INTERVAL);

		// Prefill only when both extras are non-empty; e.g. "MONTH" with "2" selects type position
		// 4 and interval position 3. An unrecognised tag maps to position 5 (Year).
		if (!TextUtils.isEmpty(repeatTag)
				&& !TextUtils.isEmpty(repeatInterval)) {
			Spinner freqType = (Spinner) findViewById(R.id.freqType);
			freqType.setSelection(getIndexFromTag(repeatTag));

			Spinner freqInterval = (Spinner) findViewById(R.id.freqInterval);
			int interval = Integer.parseInt(repeatInterval);
			freqInterval.setSelection(interval + 1);
		}

	}


	private AdapterView.OnItemSelectedListener getFreqIntervalSelectedListener() {
		AdapterView.OnItemSelectedListener result = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner freqType = (Spinner) findViewById(R.id.freqType);
				// Any position other than the "Choose" prompt counts as a chosen interval.
				if (position != 0) {
					_intervalSelected = true;
				} else {
					_intervalSelected = false;
				}
				// Position 1 is interval "0", which forces type Never; a larger interval with type
				// still on Choose or Never switches type to Day. Changing the other spinner runs
				// its own listener, which then updates its flag.
				if (position == 1) {
					freqType.setSelection(1);
				} else if (position > 1) {
					if (freqType.getSelectedItemPosition() < 2) {
						freqType.setSelection(2);
					}
				}
				enableDoneButton();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		return result;
	}

	private AdapterView.OnItemSelectedListener getFreqTypeSelectedListener() {
		AdapterView.OnItemSelectedListener result = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner freqInterval = (Spinner) findViewById(R.id.freqInterval);
				if (position != 0) {
					_typeSelected = true;
				} else {
					_typeSelected = false;
				}
				// Never forces interval position 1 ("0"); a real period with interval on Choose or
				// "0" moves the interval to position 2 ("1").
				if (position == 1) {
					freqInterval.setSelection(1);
				}

				if (position > 1) {
					if (freqInterval.getSelectedItemPosition() < 2) {
						freqInterval.setSelection(2);
					}
				}
				enableDoneButton();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		return result;
	}


	/**
	 * Both flags start false, so Done becomes enabled only after each spinner has reported a
	 * non-prompt position.
	 */
	private void enableDoneButton() {
		View doneButton = findViewById(R.id.doneBtn);
		doneButton.setEnabled(_typeSelected & _intervalSelected);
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

	public static Intent getCreationIntent(Activity activity,
			String repeatTag, String repeatInterval, String mode) {
		Intent intent = new Intent(activity,
				AnonymousAccountChooseRepeatOtherActivity.class);
		intent.putExtra(EXISTING_VALUE_TAG, repeatTag);
		intent.putExtra(EXISTING_VALUE_INTERVAL, repeatInterval);
		intent.putExtra("manualBillMode", mode);
		return intent;
	}

	/**
	 * Returns the interval exactly as shown (e.g. position 3 gives "2") and the type converted to
	 * a tag.
	 */
	public void onClick(View view) {
		Spinner freqInterval = (Spinner) findViewById(R.id.freqInterval);
		Spinner freqType = (Spinner) findViewById(R.id.freqType);
		String interval = (String) freqInterval.getSelectedItem();
		String type = (String) freqType.getSelectedItem();
		String tag = getRepeatTag(type);
		Intent data = new Intent();
		data.putExtra(EXISTING_VALUE_TAG, tag);
		data.putExtra(EXISTING_VALUE_INTERVAL, interval);
		setResult(AddAnonymousAccountActivity.RESULT_ADDED, data);
		finish();
	}

	/**
	 * Maps display text to a tag: Never→NONE, Day→DAY, Week→WEEK, Month→MONTH, and any other text,
	 * including "Year", gives YEAR.
	 */
	private String getRepeatTag(String type) {
		return type.equals("Never") ? "NONE"
				: type.equals("Day") ? "DAY" : type.equals("Week") ? "WEEK"
						: type.equals("Month") ? "MONTH"
								: type.equals("Month") ? "MONTH" : "YEAR";
	}

	/**
	 * Inverse of getRepeatTag as type-spinner positions: NONE 1, DAY 2, WEEK 3, MONTH 4, anything
	 * else 5.
	 */
	private int getIndexFromTag(String tag) {
		return tag.equals("NONE") ? 1 : tag.equals("DAY") ? 2 : tag
				.equals("WEEK") ? 3 : tag.equals("MONTH") ? 4 : 5;

	}


	@Override
	public String getScreenId() {
		return isEditMode() ? "/ManualPayableBills/EditRepeatPicker"
				: "/ManualPayableBills/AddRepeatPicker";
	}

	@Override
	public String getBatchReportScreenName() {
		return "S327";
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
