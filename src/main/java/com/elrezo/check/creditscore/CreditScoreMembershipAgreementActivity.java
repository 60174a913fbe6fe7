/*
 * Shows the membership agreement screen of the credit score flow and activates the account once
 * the user accepts. The submit button stays disabled until the agreement box is checked. Pressing
 * it shows a progress dialog and sends the CreditScoreBean from the launching intent to the
 * activation call, short or full depending on the flow setting. On success a content observer
 * waits for refreshed marketing data before opening the authentication questions screen, and on
 * failure the error screen opens. In both cases the dialog is only flagged for dismissal, and
 * onPause closes it once the next screen covers this one.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.provider.PIAContentProvider;
import com.elrezo.check.security.SimpleSivuvatorDialog;

import java.util.ArrayList;
import java.util.List;

public class CreditScoreMembershipAgreementActivity extends
		CreditScoreAbstractActivity {
	private static final String LOG_TAG = CreditScoreMembershipAgreementActivity.class
			.getSimpleName();
	private SimpleSivuvatorDialog _sivuvatorDialog;
	private CreditScoreBean _creditScoreBean;
	/**
	 * Set only when a result has launched the next screen; onPause checks it, so earlier pauses
	 * leave the progress dialog showing.
	 */
	private boolean _shouldDissmissSivuvator = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_membership_agreement);
		super.doOnCreate(savedInstanceState);
		boolean freeCreditGuardTest = isFreeCreditGuardTest();
		setTitle(getTitleText(freeCreditGuardTest));

		CheckBox checkbox = (CheckBox) findViewById(R.id.readAgreement);
		checkbox.setOnCheckedChangeListener(readAgreementCheckChanged());
		findViewById(R.id.submitBtn).setOnClickListener(nextPressed());
		// Stays disabled until the agreement checkbox is ticked; the checkbox listener toggles it
		// from then on.
		findViewById(R.id.submitBtn).setEnabled(false);

		// The monthly fee from settings is inserted as-is into the bold billing sentence; the free
		// test variant has no billing sentence at all.
		String price = SettingsManager.getString(this,
				"credit_guard_monthly_fee");
		Spanned html;

		if (freeCreditGuardTest) {
			String htmlBegin = "I have read and I agree to these terms and conditions. ";
			String agreementText = "I authorize CoreLogic/Credco to obtain my credit profile from Experian. ";
			html = Html.fromHtml(htmlBegin + agreementText);
		} else {
			String htmlBegin = "I have read and I agree to these terms and conditions. ";
			String agreementText = "I authorize CoreLogic/Credco to obtain my credit profile from Experian. I understand that I will be billed <b>"
					+ price + "/month.</b>  ";
			html = Html.fromHtml(htmlBegin + agreementText);
		}

		TextView text = (TextView) findViewById(R.id.agreementText);
		text.setText(html);

		Intent intent = getIntent();

		// The bean carries the data from earlier screens; activation, the tracking id and both
		// outcome screens read from it.
		_creditScoreBean = (CreditScoreBean) intent
				.getSerializableExtra("creditScoreBean");

	}

	private CompoundButton.OnCheckedChangeListener readAgreementCheckChanged() {
		return new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The submit button follows the checkbox state, and each toggle direction is
				// reported under its own event.
				findViewById(R.id.submitBtn).setEnabled(isChecked);
				if (isChecked) {
					report("A-S509-SelectCheckBox");
				} else {
					report("A-S509-UnselectCheckBox");
				}
			}
		};
	}

	private View.OnClickListener nextPressed() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndStartNextActivity();
			}
		};
	}

	@Override
	protected void validateAndStartNextActivity() {
		showSivuvatorDialog("Activating Your Account");
	}

	/**
	 * Keeps the dialog so dismissSivuvatorDialog can close it later, then reports the page view
	 * and starts the activation request.
	 */
	private void showSivuvatorDialog(String text) {

		_sivuvatorDialog = new SimpleSivuvatorDialog(this, text,
				R.layout.credit_score_dialog, false);
		_sivuvatorDialog.show();

		report("PV-S510");
		submitInformation();

	}

	/**
	 * Set when activation succeeds so getContentObservers can expose it; it stays null until then.
	 */
	ContentObserver _marketingObserver;

	private void submitInformation() {
		final CreditScoreMembershipAgreementActivity activity = this;

		// Callbacks for the activation request; both paths flag the dialog for dismissal and start
		// another screen.
		ServiceCaller serviceCaller = new ServiceCaller() {

			@Override
			public void success(Object response) {
				ClientLog.d(LOG_TAG, "OK response from creditGaurdActivateUser");
				report("A-S510-Activation-Success");

				// Activation alone does not advance the flow: the questions screen opens only
				// after marketing data changes following the refresh requested below.
				_marketingObserver = new ContentObserver(getHandler()) {
					@Override
					public void onChange(boolean selfChange) {
						ClientLog.d(LOG_TAG, "marketingObserver onChange");
						// The observer removes itself on its first change so later marketing
						// updates do not open the questions screen again.
						getContentResolver().unregisterContentObserver(this);
						markSivuvatorForDissmiss();
						Intent intent = CreditScoreAuthenticationQuestionsActivity
								.getCreationIntent(activity, _creditScoreBean
										.getTrackingID());
						activity.startActivity(intent);
					}

				};
				// Listen on both the downloaded and the regular marketing data URIs
				getContentResolver().registerContentObserver(
						PIAContentProvider.getDownloadedUri(PIASettingsManager.XML_URIs.MARKETING_DATA_URI),
						false, _marketingObserver);
				getContentResolver().registerContentObserver(
						PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false,
						_marketingObserver);

				// Requests the refresh the observer waits for; the observer is registered first so
				// an early change is not missed.
				DataProvider.getInstance(activity).refreshData(
						Urls.MARKETING_DATA);
			}

			@Override
			public void failure(Object response, String message) {
				// With no message, the description is taken from the status-description element of
				// the response, read as an XML string, and the event is reported as a general
				// failure.
				if (message == null) {
					message = PlainXmlParser.getElementValue((String) response,
							"status-description");
					report("A-S510-Activation-GeneralFailure");
				} else {
					report("A-S510-Activation-Failure");
				}
				ClientLog.d(LOG_TAG, "response in fail is " + response
						+ " description=" + message);
				markSivuvatorForDissmiss();
				Intent intent = CreditScoreActivationErrorActivity
						.getCreationIntent(activity,
								"There was a problem activating your account.",
								"activating", _creditScoreBean.getTrackingID());
				// The message, from either source, goes to the error screen as an extra.
				intent.putExtra("error_message", message);
				activity.startActivity(intent);
			}
		};

		// The short flow uses a separate activation call; both get the same handler, callbacks and
		// bean.
		if (isShortFlowEnabled()) {
			getAPIManagerInstance().creditGuardShortActivateUser(
					CreditScoreMembershipAgreementActivity.this, getHandler(),
					serviceCaller, _creditScoreBean);
		} else {
			getAPIManagerInstance().creditGuardActivateUser(
					CreditScoreMembershipAgreementActivity.this, getHandler(),
					serviceCaller, _creditScoreBean);
		}

	}

	@Override
	protected void onPause() {
		if (_shouldDissmissSivuvator) {
			dismissSivuvatorDialog();
		}
		super.onPause();
	}

	private void markSivuvatorForDissmiss() {
		_shouldDissmissSivuvator = true;
	}

	private void dismissSivuvatorDialog() {
		if (_sivuvatorDialog != null) {
			_sivuvatorDialog.dismiss();
		}
		// The page-exit event is reported even when no dialog exists.
		report("PE-S510");
	}

	public static Intent getCreationIntent(Activity activity) {
		Intent intent = new Intent(activity,
				CreditScoreMembershipAgreementActivity.class);
		return intent;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected String getTrackingID() {
		return _creditScoreBean.getTrackingID();
	}

	@Override
	protected String getReportingName() {
		return "S509";
	}

	/**
	 * Returns a one-element list with the marketing observer, whose element is null until
	 * activation succeeds.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_marketingObserver);
		return result;
	}
}
