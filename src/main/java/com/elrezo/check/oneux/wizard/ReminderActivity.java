/*
 * Lets the user pick the due date of a bill from the provider chosen on the pay-or-remind screen,
 * then adds that provider as a payee with that date. The provider and tracking id come from intent
 * extras set by getCreationIntent. Tapping Done shows a blocking progress dialog, reads the picker
 * into a Calendar and sends the payee request. On success it stores a bills-list interrupt for the
 * next open and shows the bills list at once; on failure it shows the error text as a toast.
 */
package com.elrezo.check.oneux.wizard;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.interrupt.ShowBillsListInterruptHandler;
import com.elrezo.android.interrupt.builder.ShowBillsListInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class ReminderActivity extends PIAAbstractActivity implements Reportable {

	private static final String LOG_TAG = ReminderActivity.class.getSimpleName();
	private static final String CATEGORY = "/1ux/Reminder";
	private static final String NAME = "S393";

	private static final String PROVIDER_EXTRA = "PROVIDER_EXTRA";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.one_ux_wizard_reminder_layout);

		setTitle(ReplacableText.SET_BILL_REMINDER.getText());
		initProviderName();
		((TextView) findViewById(R.id.one_ux_wizard_reminder_due_date_header)).setText(ReplacableText.ENTER_DATE_WHEN_THIS_BILL_IS_DUE.getText());
		((TextView) findViewById(R.id.one_ux_wizard_reminder_done_button)).setText(ReplacableText.DONE.getText());

		initDatePicker();
		initDoneButton();

		super.doOnCreate(savedInstanceState);

	}

	/**
	 * Limits the picker to dates at least one day after now. setMinDate needs API 11, so on older
	 * versions any date can be chosen. For example, opened at 15:00 on the 4th, the earliest
	 * allowed value is 15:00 on the 5th, which the picker shows as the 5th.
	 */
	protected void initDatePicker() {
		final DatePicker datePicker = (DatePicker) findViewById(R.id.one_ux_wizard_reminder_date_picker);
		final long today = new Date().getTime();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setMinDate(today + AlarmManager.INTERVAL_DAY);
		}

	}

	private void initDoneButton() {

		final TextView view = (TextView) findViewById(R.id.one_ux_wizard_reminder_done_button);

		// Replaces the plain text set in doOnCreate with the HTML-parsed form of the same string.
		view.setText(Html.fromHtml(ReplacableText.DONE.getText()));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Made non-cancelable and passed to createPayee; both callbacks below dismiss it.
				final Dialog dialog = new ProcessingDialog(ReminderActivity.this, ReplacableText.PROCESSING.getText());
				dialog.setCancelable(false);
				dialog.show();

				final Provider provider = getProvider();
				// Read when Done is tapped, so the date shown on the picker at that moment is the
				// one sent.
				final Calendar cal = getDueDate();
				final ServiceCaller<BillBean> caller = new ServiceCaller<BillBean>() {

					@Override
					public void success(BillBean data) {
						Reporter.getInstance(ReminderActivity.this).reportEvent(new Event("A-S393-SetReminderSuccess", getTrackingId()));
						// Stores a bills-list interrupt without a tracking id for the next app
						// open, then builds a second one with the tracking id and runs it at once.
						PIASettingsManager.setString(ReminderActivity.this,
								"ON_OPEN_INTERRUPT", new ShowBillsListInterruptBuilder(null, true).build());
						dialog.dismiss();
						
						final String interruptUrl = new ShowBillsListInterruptBuilder(getTrackingId(), true).build();
						ShowBillsListInterruptHandler.getInstance().doInterrupt(ReminderActivity.this, interruptUrl);

					}

					@Override
					public void failure(Object failureState, String cause) {
						dialog.dismiss();
						Toast.makeText(ReminderActivity.this, cause, Toast.LENGTH_SHORT).show();
					}

				};

				PayeeSearchActivity.createPayee(ReminderActivity.this, getTrackingId(), dialog, provider.getProviderId(), provider.getModel().name(), provider.getName(), null, cal,
						caller, true);
				// Both events are reported as soon as the request is issued, before its outcome is
				// known; success is reported separately in the callback.
				Reporter.getInstance(ReminderActivity.this).reportEvent(new Event("A-S393-Done", getTrackingId()));
				Reporter.getInstance(ReminderActivity.this).reportEvent(new AnalyticsEvent(CATEGORY, "Done"));
			}

		});
	}

	/**
	 * Builds the due date from the picker's year, month and day on top of the current instant, so
	 * the time of day stays at the current time. DatePicker months and Calendar.MONTH are both
	 * zero-based, so March arrives as 2 and is stored as 2 without adjustment.
	 */
	private Calendar getDueDate() {
		final DatePicker picker = (DatePicker) findViewById(R.id.one_ux_wizard_reminder_date_picker);
		picker.clearFocus();
		final int year = picker.getYear();
		final int month = picker.getMonth();
		final int day = picker.getDayOfMonth();

		final Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	private void initProviderName() {
		final Provider provider = getProvider();
		final TextView view = (TextView) findViewById(R.id.one_ux_reminder_provider_name);
		view.setText(provider.getName());
	}

	/**
	 * Returns null when the extra is absent, and initProviderName and the Done handler use the
	 * result directly.
	 */
	private Provider getProvider() {
		final Provider provider = (Provider) getIntent().getSerializableExtra(PROVIDER_EXTRA);
		return provider;
	}

	/**
	 * The keys must match getTrackingId and getProvider; PayOrRemindActivity calls this with its
	 * own provider and tracking id.
	 */
	public static Intent getCreationIntent(Context context, Provider provider, String trackingID) {
		final Intent intent = new Intent(context, ReminderActivity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra(PROVIDER_EXTRA, provider);
		return intent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items, so the options menu stays empty.
		return true;
	}

	public String getTrackingId() {
		final String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	/**
	 * Batch reports identify this screen as S393 with the intent's tracking id, and no sub-events
	 * or extra properties are supplied.
	 */
	@Override
	public String getBatchReportScreenName() {
		return NAME;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return getTrackingId();
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}

}
