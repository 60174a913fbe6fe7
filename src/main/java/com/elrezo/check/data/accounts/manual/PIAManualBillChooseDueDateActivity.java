/*
 * Lets the user pick a manual bill's due date on a DatePicker and returns it as a Calendar,
 * refusing dates before the current day. The factories put the starting date in the launch intent,
 * either with an edit mode or with a confirmation flag that only changes the title. `doOnCreate`
 * loads that Calendar into the picker. `onClick` rebuilds a Calendar from the picker, checks it
 * against a day boundary, and either finishes with the result or shows a toast and stays open.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;

import java.util.Calendar;
import java.util.List;

public class PIAManualBillChooseDueDateActivity extends
		PIAManualBillPropertyAbstractActivity implements android.view.View.OnClickListener
{

	private final static String	LOG_TAG					= "PIAManualBillChooseDueDateActivity";
	/**
	 * The date travels as a Serializable Calendar in both directions, on launch and in the result.
	 */
	public static final String	BILL_DUE_DATE_EXTRA		= "billDueDate";

	public final static String CONFIRMATION_MODE_EXTRA	= "confMode";
	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		try {
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			setContentView(R.layout.due_date_layout);
			super.doOnCreate(savedInstanceState);

			DatePicker datePicker = (DatePicker)findViewById(R.id.dueDatePicker);

			// If the extra is missing, the cast yields null, the calendar reads below throw, and
			// the catch logs the error, leaving the picker at its default date.
			Calendar dueDateCalendar = getCalendarFromIntent();

			// Calendar and DatePicker both count months from zero, so the month passes through
			// unchanged.
			datePicker.init(dueDateCalendar.get(Calendar.YEAR),
				dueDateCalendar.get(Calendar.MONTH),
				dueDateCalendar.get(Calendar.DATE),
				null);

			findViewById(R.id.doneBtnDueDate).setOnClickListener(this);
			if (isConfirmationPayment() != null) {
				setTitle("Confirm Payment");
			}
		} catch(Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private Calendar getCalendarFromIntent()
	{
		return (Calendar)getIntent().getSerializableExtra(BILL_DUE_DATE_EXTRA);
	}

	public static Intent getCreationIntent(Activity parentContext, Calendar dueDate, String mode)
	{
		Intent launchIntent = new Intent(parentContext,
			PIAManualBillChooseDueDateActivity.class);
		launchIntent.putExtra(BILL_DUE_DATE_EXTRA, dueDate);
		launchIntent.putExtra("manualBillMode", mode);
		return launchIntent;
	}

	public static Intent getCreationIntentForPayment(Activity parentContext,
			Calendar dueDate)
	{
		Intent launchIntent = new Intent(parentContext,
			PIAManualBillChooseDueDateActivity.class);
		launchIntent.putExtra(BILL_DUE_DATE_EXTRA, dueDate);
		launchIntent.putExtra(CONFIRMATION_MODE_EXTRA, "true");
		return launchIntent;
	}
	
	private String isConfirmationPayment() {
		return getIntent().getStringExtra(CONFIRMATION_MODE_EXTRA);
	}
	
	@Override
	public void onClick(View v) {
		reportEventGoogle(getScreenId(), "Done", "", 0);

		DatePicker datePicker = (DatePicker)findViewById(R.id.dueDatePicker);
		// Clearing focus first commits any value typed into the picker's text fields before the
		// values are read.
		datePicker.clearFocus();

		Intent result = new Intent();
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();
		// Starting from now keeps the current time of day, so choosing today gives a moment after
		// the boundary computed below.
		Calendar tempCal = Calendar.getInstance();
		tempCal.set(Calendar.YEAR, year);
		tempCal.set(Calendar.MONTH, month);
		tempCal.set(Calendar.DATE, day);
		
		// Rounds the epoch time down to a whole day: with 86,400,000 ms per day, a current time of
		// 90,000,000 leaves a remainder of 3,600,000, so minMillis is 86,400,000.
		long minMillis = System.currentTimeMillis() - System.currentTimeMillis() % (24L * 60L * 60L * 1000L);

		// Only a time strictly after the boundary is accepted; otherwise a toast is shown and the
		// screen stays open for another choice.
		if (tempCal.getTimeInMillis() > minMillis) {
			result.putExtra(BILL_DUE_DATE_EXTRA, tempCal);
			setResult(PIAAddManualBillFragment.RESULT_ADDED_MANUAL_BILL_PROP, result);
			ViewUtil.hideKeyboard(this, datePicker);
			finish();
		} else {
			Toast.makeText(this, ReplacableText.CANT_SET_TO_PAST_DATE.getText(),
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/DueDate";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
}
