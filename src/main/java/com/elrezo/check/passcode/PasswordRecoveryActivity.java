/*
 * Password-recovery form that takes the account e-mail, checks its shape locally, and sends it to
 * the API through recoverPassword. On success it swaps to a confirmation layout with a link that
 * finishes the activity. The UI is built only when doOnServiceConnected is called, not at
 * creation. A support link on both layouts opens an e-mail draft containing the device id. Taps
 * are reported to Google analytics under the current screen id, and submit is also reported as a
 * Mixpanel event.
 */
package com.elrezo.check.passcode;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.AndroidUtil;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class PasswordRecoveryActivity extends PIAAbstractActivity {
	private static final String LOG_TAG = "PasswordRecoveryActivity";

	private static final String EXTRA_USER_NAME_PARAM = "EXTRA_USER_NAME_PARAM";

	/**
	 * Filled by validInput from the text field and then passed to recoverPassword, so validation
	 * must run before each request.
	 */
	String _username;

	/**
	 * Changed only briefly by the thank-you link's handler and restored right after its report.
	 */
	private String _screenId = "/Welcome/PasswordRecovery/Form";

	@Override
	public String getScreenId() {
		return _screenId;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	protected void doOnServiceConnected(int serviceID) {
		setContentView(R.layout.password_recovery_layout);

		final Button submit = (Button) findViewById(R.id.Button01);

		final EditText edit = (EditText) findViewById(R.id.EditText01);
		// Prefilled from the creation intent's extra; getStringExtra returns null when the extra
		// is absent.
		edit.setText(getUserNameExtra());
		ViewUtil.showKeyboard(this, edit);

		final PasswordRecoveryActivity activity = this;

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "RecoverPassword", "Button", 0);
				Reporter.getInstance(PasswordRecoveryActivity.this)
						.reportEvent(new MixpanelEvent("forget/reset"));
				ViewUtil.hideKeyboard(activity, edit);
				// Besides returning an error message or null, validInput stores the entered text
				// in _username, which the request below sends.
				final String error = validInput();
				if (error != null) {
					Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				} else {
					PasswordRecoveryActivity.this
							.showWaitDialog("Submitting your request");

					final ServiceCaller<Object> s = new ServiceCaller<Object>() {

						public void success(final Object data) {
							ClientLog.d(LOG_TAG,
									"recieved success from recoverPassword "
											+ data);
							hideWaitDialog();
							// Replacing the content view discards the form's views, so the support
							// link on the new layout is wired again below.
							setContentView(R.layout.password_recovered_2);
							findViewById(R.id.goToLogin).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The screen id is switched only for this one report,
											// so the event is attributed to the thank-you page. It
											// is then restored before the activity finishes.
											_screenId = "/Welcome/PasswordRecovery/ThankYou";
											reportEventGoogle(getScreenId(),
													"Login", "Link", 0);
											_screenId = "/Welcome/PasswordRecovery/Form";
											finish();
										}
									});
							final TextView supportLink = (TextView) findViewById(R.id.supportLink);
							supportLink
									.setText(Html
											.fromHtml(ReplacableText.HTML_SUPPORT_EMAIL
													.getText()));
							supportLink
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											reportEventGoogle(getScreenId(),
													"ContactSupportLink",
													"Link", 0);
											// The body starts with five line breaks, followed by
											// "DeviceID:" and the device id from settings. The
											// subject is the app name plus ": Support Request".
											final String bodyText = "\n\n\n\n\n"
													+ "DeviceID:"
													+ SettingsManager
															.getDeviceID(activity);

											final String appName = PIASettingsManager
													.getInstance().getAppName();

											AndroidUtil.sendEmail(activity,
													"support@helpdesk.example", appName
															+ ": Support Request",
													bodyText);
										}
									});

						}

						@Override
						public void failure(final Object data,
								String description) {
							ClientLog.e(LOG_TAG,
									"recieved failure from recoverPassword "
											+ description);
							// On failure the form stays on screen and the server's description is
							// shown in an alert, so the user can edit and resubmit.
							hideWaitDialog();
							PIALoginActivity.alert(activity, null, description);
						}
					};

					getAPIManagerInstance().recoverPassword(activity,
							getHandler(), s, _username);
				}
			}
		});

		// This link belongs to the form layout; the success handler wires its own copy after the
		// layout swap.
		final TextView supportLink = (TextView) findViewById(R.id.supportLink);
		supportLink.setText(Html
				.fromHtml(ReplacableText.HTML_SUPPORT_EMAIL.getText()));
		supportLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "ContactSupportLink", "Link",
						0);
				final String bodyText = "\n\n\n\n\n" + "DeviceID:"
						+ SettingsManager.getDeviceID(activity);

				final String appName = PIASettingsManager.getInstance()
						.getAppName();

				AndroidUtil.sendEmail(activity, "support@helpdesk.example", appName
						+ ": Support Request", bodyText);
			}
		});
	}

	private CharSequence getUserNameExtra() {
		final Intent intent = getIntent();
		// The empty string is returned only when there is no intent; a missing extra still yields
		// null.
		if (intent != null)
			return intent.getStringExtra(EXTRA_USER_NAME_PARAM);
		return "";
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private String validInput() {
		String ret = null;

		final EditText et = (EditText) findViewById(R.id.EditText01);
		_username = et.getText().toString();

		// Empty input yields the required-field message. Anything else goes through validateEmail,
		// whose result, null or a message, is returned.
		if (_username == null || _username.equals("")) {
			ret = "Email Address field is required";
		} else {
			ret = validateEmail(_username);
			if (ret != null)
				return ret;
		}
		return ret;
	}

	private String validateEmail(String userText) {
		if (userText.indexOf(" ") != -1) {
			return "Please provide a valid e-mail address";
		}
		if (userText.indexOf("@") == -1) {
			return "Please provide a valid e-mail address";
		}
		if (userText.indexOf(".") == -1) {
			return "Please provide a valid e-mail address";
		}
		return null;
	}

	/**
	 * The user name travels as a string extra that doOnServiceConnected copies into the e-mail
	 * field.
	 */
	public static Intent getCreationIntent(Activity activity, String userName) {
		Intent intent = new Intent(activity, PasswordRecoveryActivity.class);
		intent.putExtra(EXTRA_USER_NAME_PARAM, userName);
		return intent;
	}
}
