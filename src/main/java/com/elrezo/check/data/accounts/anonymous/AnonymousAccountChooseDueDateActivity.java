/*
 * Screen for picking a manual bill's due date. Both creation methods put a Calendar in the intent,
 * and doOnCreate starts the DatePicker on that date, with the title showing add or edit mode. Done
 * reads the picker's year, month and day into a fresh Calendar and returns it under the same extra
 * key as AddAnonymousAccountActivity.RESULT_ADDED before finishing.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.check.reports.SubEvent;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class AnonymousAccountChooseDueDateActivity extends AnonymousAccountAbstractActivity implements View.OnClickListener, Reportable {
	
	/**
	 * Key used both for the starting date passed in and for the chosen date passed back.
	 */
	public static final String BILL_DUE_DATE_EXTRA = "billDueDate";
	public static final String CONFIRMATION_MODE_EXTRA = "confMode";
	private static final String LOG_TAG = AnonymousAccountChooseDueDateActivity.class.getSimpleName();
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");
			setContentView(R.layout.anonymous_account_due_date_layout);
			final Window window = getWindow();
			window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.payment_recipt_title);
			final View doneButton = findViewById(R.id.doneBtn);
			doneButton.setOnClickListener(this);
			
			if (isEditMode()) {
				ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
				((TextView)findViewById(R.id.titleText)).setText("Edit Account");
			} else {
				ClientLog.d(LOG_TAG, "in add mode doOnCreate");
				((TextView)findViewById(R.id.titleText)).setText("Add Account");
			}
			
			super.doOnCreate(savedInstanceState);

			final DatePicker datePicker = (DatePicker)findViewById(R.id.dueDatePicker);
			final Calendar cal = getCalendarFromIntent();
			
			// No change listener is given; the picker's value is read only when Done is pressed.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
	// The payment intent carries no mode extra, so a missing mode counts as add mode
	private boolean isEditMode() {
		return "edit".equals(getIntent().getStringExtra("manualBillMode"));
	}
	
	private Calendar getCalendarFromIntent() {
		return (Calendar) getIntent().getSerializableExtra(BILL_DUE_DATE_EXTRA);
	}
	
	public static Intent getCreationIntent(Activity activity, Calendar cal, String mode) {
		final Intent intent = new Intent(activity, AnonymousAccountChooseDueDateActivity.class);
		intent.putExtra(BILL_DUE_DATE_EXTRA, cal);
		intent.putExtra("manualBillMode", mode);
		return intent;
	}
	
	public static Intent getCreationIntentForPayment(Activity activity, Calendar cal) {
		
		final Intent intent = new Intent(activity, AnonymousAccountChooseDueDateActivity.class);
		intent.putExtra(BILL_DUE_DATE_EXTRA, cal);
		// Stores the flag as the string "true" and sets no mode, so this screen shows the add
		// title and the add screen id.
		intent.putExtra(CONFIRMATION_MODE_EXTRA, "true");
		return intent;
	}
	
	@Override
	public void onClick(View v) {
		reportEventGoogle(getScreenId(), "Done", "", 0);
		final DatePicker datePicker = (DatePicker)findViewById(R.id.dueDatePicker);
		// Dropping focus before the reads lets the picker commit a value still being typed into
		// one of its fields.
		datePicker.clearFocus();
		final Intent intent = new Intent();
		final int year = datePicker.getYear();
		final int month = datePicker.getMonth();
		final int day = datePicker.getDayOfMonth();
		
		// Starts from the current time, so only the date fields change; the hour, minutes and time
		// zone stay those of the moment Done is pressed.
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// DatePicker months and Calendar.MONTH both count from zero, so the value passes through
		// unchanged; picking March stores 2.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		
		intent.putExtra(BILL_DUE_DATE_EXTRA, cal);
		setResult(AddAnonymousAccountActivity.RESULT_ADDED, intent);
		
		ViewUtil.hideKeyboard(this, datePicker);
		finish();
	}
	
	@Override
	public String getScreenId() {
		// Example: an intent from getCreationIntent with mode "edit" gives
		// "/ManualPayableBills/EditDueDate"; any other mode, or none, gives the add path.
		return isEditMode() ? "/ManualPayableBills/EditDueDate" : "/ManualPayableBills/AddDueDate";
	}
	
	@Override
	public String getBatchReportScreenName() {
		return "S324";
	}
	
	@Override
	public boolean shouldReportPageStates() {
		return true;
	}
	
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
	
	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
}
