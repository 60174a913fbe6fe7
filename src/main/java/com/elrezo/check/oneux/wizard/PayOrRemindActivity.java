/*
 * Shows a wizard screen where the user can pay a chosen provider's bill now, set a reminder for
 * it, or skip, and each choice adds that provider as a payee. The provider, the tracking id and a
 * skip flag arrive as intent extras built by getCreationIntent. With the skip flag set, the screen
 * shows no layout and goes straight into the pay flow. A payeeAdded flag survives recreation
 * through the instance state and records that Pay or Remind has already started payee creation, so
 * Skip and Back create the payee only when neither did. Every button also reports a tracking event
 * and an analytics event.
 */
package com.elrezo.check.oneux.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.interrupt.builder.ShowBillsListInterruptBuilder;
import com.elrezo.android.interrupt.builder.StartAnonymousBillerSearchInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.payee.GenericBill;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

public class PayOrRemindActivity extends PIAAbstractActivity implements Reportable {

	private static final String SKIP_THE_SCREEN_EXTRA = "SKIP_THE_SCREEN_EXTRA"; 
	
	protected static final String LOG_TAG = PayOrRemindActivity.class.getSimpleName();

	private static final String PROVIDER_EXTRA = "PROVIDER_EXTRA"; 

	private static final String CATEGORY = "/1ux/PayOrRemind";
	private static final String NAME = "S392";

	private static final String PAYEE_ADDED_KEY = "PAYEE_ADDED_KEY";

	/**
	 * Set to true once the Pay or Remind path has started payee creation. It is saved in
	 * onSaveInstanceState and restored in doOnCreate, so a recreated screen does not add the same
	 * provider again from Skip or Back.
	 */
	private boolean _payeeAdded;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		// The flag is restored before the mode is chosen, so both the skip path and the normal
		// path see the saved value.
		if (savedInstanceState != null) {
			_payeeAdded = savedInstanceState.getBoolean(PAYEE_ADDED_KEY, false);
		}

		// In skip mode no layout is set and super.doOnCreate is not reached. The pay flow starts
		// only on first creation, because a non-null savedInstanceState means the activity is
		// being recreated after the flow already began.
		if (intent.getBooleanExtra(SKIP_THE_SCREEN_EXTRA, false)) {
			if (savedInstanceState == null) {
				createPayeeAndStartConfigure();
			}
		} else {
			setContentView(R.layout.one_ux_wizard_pay_or_remind_layout);

			((TextView) findViewById(R.id.one_ux_wizard_pay_or_remind_pay_button)).setText(ReplacableText.PAY_MY_BILL_NOW.getText());
			((TextView) findViewById(R.id.one_ux_wizard_pay_or_remind_or_text)).setText(ReplacableText.OR.getText());
			((TextView) findViewById(R.id.one_ux_wizard_pay_or_remind_remind_button)).setText(ReplacableText.SET_A_BILL_REMINDER.getText());
			
			// These helpers call findViewById, so the layout must already be set.
			initProviderIcon();
			initPayButton();
			initRemindButton();
			initSkipLink();
			
			super.doOnCreate(savedInstanceState);
		}

	}

	private void initRemindButton() {
		findViewById(R.id.one_ux_wizard_pay_or_remind_remind_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = ReminderActivity.getCreationIntent(PayOrRemindActivity.this, getProvider(), getTrackingId());
				startActivityForResult(intent, 0);
				// The reminder screen creates the payee itself with the chosen due date, so the
				// flag is set here to stop Back and Skip from adding a second one.
				setPayeeAdded(true);

				Reporter.getInstance(PayOrRemindActivity.this).reportEvent(new Event("A-S392-Remind", getTrackingId()));
				Reporter.getInstance(PayOrRemindActivity.this).reportEvent(new AnalyticsEvent(CATEGORY, "Remind"));
			}

		});

	}

	private void initPayButton() {
		findViewById(R.id.one_ux_wizard_pay_or_remind_pay_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createPayeeAndStartConfigure();
			}
		});

	}

	private void createPayeeAndStartConfigure() {
		// The dialog is shown and made non-cancelable before the request, then passed to
		// createAndPayPayee instead of being dismissed here.
		final ProcessingDialog processingDialog = new ProcessingDialog(PayOrRemindActivity.this, ReplacableText.PROCESSING.getText());
		processingDialog.show();
		processingDialog.setCancelable(false);

		// Passed to createAndPayPayee as its success action. It stores a bills-list interrupt as
		// ON_OPEN_INTERRUPT so that list appears on the next open.
		final Runnable successAction = new Runnable() {
			@Override
			public void run() {
				PIASettingsManager.setString(PayOrRemindActivity.this, "ON_OPEN_INTERRUPT", new ShowBillsListInterruptBuilder(null, true).build());
			}
		};
		final Provider provider = getProvider();

		PayeeSearchActivity.createAndPayPayee(PayOrRemindActivity.this, getTrackingId(), processingDialog, provider.getProviderId(), provider.getModel().name(), provider.getName(), GenericBill.YOUR_WIRELESS_BILL, successAction, true, true);
		// The flag is set as soon as the request is issued, not when it succeeds, so even a failed
		// pay attempt keeps Back and Skip from creating the payee again.
		setPayeeAdded(true);
		Reporter.getInstance(PayOrRemindActivity.this).reportEvent(new Event("A-S392-Pay", getTrackingId()));
		Reporter.getInstance(PayOrRemindActivity.this).reportEvent(new AnalyticsEvent(CATEGORY, "Pay"));

	}

	private void initSkipLink() {
		final TextView view = (TextView) findViewById(R.id.one_ux_wizard_pay_or_remind_skip_link);
		// The replaceable text is parsed as HTML so any markup in it is rendered.
		view.setText(Html.fromHtml(ReplacableText.U_SKIP_U.getText()));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adds the payee, unless Pay or Remind already did, before the screen finishes.
				createPayee();
				PayOrRemindActivity.this.finish();
				Reporter.getInstance(PayOrRemindActivity.this).reportEvent(new Event("A-S392-Skip", getTrackingId()));
				Reporter.getInstance(PayOrRemindActivity.this).reportEvent(new AnalyticsEvent(CATEGORY, "Skip"));
			}
		});

	}

	private void initProviderIcon() {
		final Provider provider = getProvider();
		final View view = findViewById(R.id.one_ux_wizard_pay_or_remind_provider_logo);
		view.setBackgroundDrawable(getResources().getDrawable(provider.getDrawableId()));
	}

	private Provider getProvider() {
		// Returns null when the extra is missing, and callers use the result directly, so every
		// launch needs the extra that getCreationIntent sets.
		final Provider provider = (Provider) getIntent().getSerializableExtra(PROVIDER_EXTRA);
		return provider;
	}

	/**
	 * The "trackingID" key must match the one read in getTrackingId, and skipTheScreen selects the
	 * direct-to-pay mode in doOnCreate.
	 */
	public static Intent getCreationIntent(Context context, Provider provider, String trackingID, boolean skipTheScreen) {
		final Intent intent = new Intent(context, PayOrRemindActivity.class);
		
		intent.putExtra("trackingID", trackingID);
		intent.putExtra(PROVIDER_EXTRA, provider);
		intent.putExtra(SKIP_THE_SCREEN_EXTRA, skipTheScreen);

		return intent;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu stays empty.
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

	@Override
	public void onBackPressed() {
		// Back adds the provider as a payee unless Pay or Remind already did, then closes as
		// usual.
		createPayee();
		super.onBackPressed();
	}

	/**
	 * Adds the payee with no dialog, no bill and no due date. On success the next app open is set
	 * to show the bills list; on failure it is set to start a biller search across all categories,
	 * and the failure is logged. The result changes only the ON_OPEN_INTERRUPT setting.
	 */
	private void createPayee() {
		if (!isPayeeAdded()) {
			final Provider provider = getProvider();

			final ServiceCaller<BillBean> caller = new ServiceCaller<BillBean>() {
				@Override
				public void success(BillBean data) {
					PIASettingsManager.setString(PayOrRemindActivity.this, "ON_OPEN_INTERRUPT", new ShowBillsListInterruptBuilder(null, true).build());
				}

				@Override
				public void failure(Object failureState, String cause) {
					PIASettingsManager.setString(PayOrRemindActivity.this, "ON_OPEN_INTERRUPT", new StartAnonymousBillerSearchInterruptBuilder(null, true, PayeeCategory.ALL.name(), true).build());
					ClientLog.e(LOG_TAG, "could not fetch bill after adding");
				}
			};
			PayeeSearchActivity.createPayee(PayOrRemindActivity.this, getTrackingId(), null, provider.getProviderId(), provider.getModel().name(), provider.getName(), null, null, caller, true);
		}
	}

	public boolean isPayeeAdded() {
		return _payeeAdded;
	}

	public void setPayeeAdded(boolean payeeAdded) {
		_payeeAdded = payeeAdded;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved next to the superclass state and read back at the top of doOnCreate.
		outState.putBoolean(PAYEE_ADDED_KEY, _payeeAdded);
	}

	/**
	 * Batch reports identify this screen as S392 with the intent's tracking id, and no sub-events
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
