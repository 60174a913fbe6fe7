/*
 * Lets the user set the PayPal e-mail for cash reward payouts, using four panels inside one layout
 * and showing one at a time. On creation it wires the controls of every panel, then asks the
 * server for the current payout settings. A non-empty e-mail in the reply opens the
 * edit-information panel; an empty e-mail or a failed call opens the add panel. _currentScreen
 * records the visible panel and goes into every reported event name. Submitting validates the
 * text, sends it to the server, and closes the activity on success or shows the server's
 * description in that panel's error text.
 */
package com.elrezo.check.cashRewards;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.reports.SubEvent;

import java.util.List;

public class CashRewardsNativeActivity extends PIAAbstractWebActivity implements Reportable {

	private static final String LOG_TAG = CashRewardsNativeActivity.class.getSimpleName();
	private String _payPalEmail;
	/**
	 * Stays null until a callback in loadEmail picks the first panel; the close listener and
	 * onPause check for null before reporting.
	 */
	private Screen _currentScreen;

	/**
	 * Constant names go straight into event strings, e.g. "PV-S762" or "A-S764-ClickSubmit", so
	 * renaming one changes what is reported.
	 */
	private enum Screen {
		S762, S764, S767, S768;

		public String ToString() {
			return toString();
		}
	}

	/**
	 * setContentView must run before any findViewById. All four panels are wired before loadEmail
	 * so that whichever panel the reply chooses is ready to use.
	 */
	@Override
	protected void doOnCreate(Bundle bundle) {
		ClientLog.d(LOG_TAG, "CashRewardNativeDialog constructor started");
		setContentView(R.layout.cash_rewards_native_dialog);
		View closeButton = findViewById(R.id.closeButton);
		closeButton.setOnClickListener(getCloseListener());
		customizeAddPayPalScreenControls();
		customizeNotPayPalScreenControls();
		customizeEditPayPalInformationScreenControls();
		customizeEditPayPalScreenControls();
		loadEmail();
	}

	/**
	 * Carries no extras; the activity gets everything it needs from the server in loadEmail.
	 */
	public static Intent getCreationIntent(Activity context) {
		Intent intent = new Intent(context, CashRewardsNativeActivity.class);
		return intent;
	}

	/**
	 * Sets up the add panel: its error text is hidden and its Done button starts disabled. The
	 * text watcher enables the button once the box has text, and the "Not a PayPal user?" link is
	 * underlined over its full length.
	 */
	private void customizeAddPayPalScreenControls() {
		findViewById(R.id.addPayPayErrorText).setVisibility(View.INVISIBLE);
		TextView done = (TextView) findViewById(R.id.addPayPalDoneBtn);
		done.setEnabled(false);
		done.setOnClickListener(submitClicked());

		EditText email = (EditText) findViewById(R.id.addPayPalEmailEditBox);
		email.addTextChangedListener(getGenericTextListener(R.id.addPayPalEmailEditBox, R.id.addPayPalDoneBtn));
		TextView addPayPalNotPayPal = (TextView) findViewById(R.id.addPayPalNotPayPal);
		SpannableString content = new SpannableString("Not a PayPal user?");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		addPayPalNotPayPal.setText(content);
		addPayPalNotPayPal.setOnClickListener(notPayPalClicked());
	}

	private OnClickListener notPayPalClicked() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportEvent("A-" + _currentScreen.ToString() + "-ClickNotPaypal");
				loadNotPayPalUser();
			}
		};
	}

	/**
	 * One listener serves the three Done buttons and picks the box and error pair by the clicked
	 * view's id; for example, a click on notPayPalDoneBtn reads notPayPalEmailEditBox and writes
	 * to notPayPalErrorText.
	 */
	private OnClickListener submitClicked() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText emailBox = null;
				TextView emailError = null;
				reportEvent("A-" + _currentScreen.ToString() + "-ClickSubmit");
				if (v.getId() == R.id.addPayPalDoneBtn) {
					emailBox = (EditText) findViewById(R.id.addPayPalEmailEditBox);
					emailError = (TextView) findViewById(R.id.addPayPayErrorText);
				} else if (v.getId() == R.id.notPayPalDoneBtn) {
					emailBox = (EditText) findViewById(R.id.notPayPalEmailEditBox);
					emailError = (TextView) findViewById(R.id.notPayPalErrorText);
				} else if (v.getId() == R.id.editPayPalDoneBtn) {
					emailBox = (EditText) findViewById(R.id.editPayPalEmailEditBox);
					emailError = (TextView) findViewById(R.id.editPayPalErrorText);
				}
				// Clears any message left by an earlier attempt, whether it came from validation
				// or from the server, before checking again.
				emailError.setText("");
				emailError.setVisibility(View.INVISIBLE);
				// Invalid text stops here with the error already shown; only text that passes is
				// sent to the server.
				boolean valid = validateEmail(emailBox.getText().toString(), emailError);
				if (valid) {
					submitPayPalMail(emailBox.getText().toString(),emailError);
				}
			}
		};
	}

	private void customizeNotPayPalScreenControls() {
		findViewById(R.id.notPayPalErrorText).setVisibility(View.INVISIBLE);
		TextView done = (TextView) findViewById(R.id.notPayPalDoneBtn);
		done.setEnabled(false);
		done.setOnClickListener(submitClicked());

		EditText email = (EditText) findViewById(R.id.notPayPalEmailEditBox);
		email.addTextChangedListener(getGenericTextListener(R.id.notPayPalEmailEditBox, R.id.notPayPalDoneBtn));
		TextView notPayPalBottomText = (TextView) findViewById(R.id.notPayPalBottomText);
		SpannableString content = new SpannableString("Go back >>");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		notPayPalBottomText.setText(content);
		notPayPalBottomText.setOnClickListener(goBackClicked());
	}

	/**
	 * Shared by both "Go back >>" links: the not-PayPal panel returns to the add panel, and the
	 * edit panel returns to the edit-information panel.
	 */
	private OnClickListener goBackClicked() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportEvent("A-" + _currentScreen.ToString() + "-ClickGoBack");
				if (v.getId() == R.id.notPayPalBottomText) {
					loadNewPayPal();
				}
				if (v.getId() == R.id.editPayPalBottomText) {
					loadEditPayPalInformation();
				}
			}
		};
	}

	/**
	 * Any non-empty string from InputValidator counts as invalid. The validator's own message is
	 * dropped and the fixed text "Not a valid e-mail" is shown instead.
	 */
	private boolean validateEmail(String email, TextView errorTextView) {
		String err = InputValidator.validateInputText(email, "Email", 50);
		boolean result = true;
		if (!TextUtils.isEmpty(err)) {
			reportEvent("A-" + _currentScreen.ToString() + "-ValidationError");
			result = false;
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText("Not a valid e-mail");
		}
		return result;
	}

	private void loadEmail() {
		ServiceCaller caller = new ServiceCaller() {
			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "OK response from cashRewardsGetPayoutSettings");
				// The reply is an XML string, and the stored e-mail is the value of its "email"
				// element; loadEditPayPalInformation later displays that value.
				_payPalEmail = PlainXmlParser.getElementValue((String) data, "email");
				ClientLog.d(LOG_TAG, "payPalEmail = " + _payPalEmail);
				hideProgress();
				// A null or empty e-mail means no account is set, so the user is sent to the add
				// panel.
				if (TextUtils.isEmpty(_payPalEmail)) {
					loadNewPayPal();
				} else {
					loadEditPayPalInformation();
				}
			}

			@Override
			public void failure(Object data, String description) {
				hideProgress();
				// When the failure has no description, the response's "status-description" element
				// is used; the result is only logged, and the user still goes to the add panel.
				if (description == null) {
					description = PlainXmlParser.getElementValue((String) data, "status-description");
				}
				loadNewPayPal();
				ClientLog.d(LOG_TAG, "response in fail is " + data + " description=" + description);
			}
		};
		getAPIManagerInstance().cashRewardsGetPayoutSettings(this, getHandler(), caller);
	}

	/**
	 * Both loadEmail callbacks call this, so the panels appear and the spinner is removed whether
	 * the request succeeds or fails.
	 */
	private void hideProgress() {
		findViewById(R.id.mainCashLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.cashProgressBar).setVisibility(View.GONE);
	}

	/**
	 * The whole provider row is the click target that opens the edit panel.
	 */
	private void customizeEditPayPalInformationScreenControls() {
		View editEmailProviderLayout = findViewById(R.id.editEmailProviderLayout);
		editEmailProviderLayout.setOnClickListener(emailAddressClicked());
	}

	private OnClickListener emailAddressClicked() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportEvent("A-" + _currentScreen.ToString() + "-ClickPaypal");
				loadEditPayPal();
			}
		};
	}

	/**
	 * Every load method follows the same order. reportEnterExit runs before _currentScreen is
	 * reassigned so the exit event names the panel being left; going from S762 to S764 reports
	 * "PE-S762" and then "PV-S764".
	 */
	private void loadNewPayPal() {
		reportEnterExit(Screen.S762);
		_currentScreen = Screen.S762;
		setTitle("Add Your Paypal Account");
		clearPages();
		findViewById(R.id.addPayPalLayout).setVisibility(View.VISIBLE);
	}

	private void loadNotPayPalUser() {
		reportEnterExit(Screen.S764);
		_currentScreen = Screen.S764;
		setTitle("Not a PayPal user?");
		clearPages();
		findViewById(R.id.notPayPalLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the e-mail saved by loadEmail. Html.fromHtml makes only the "Note: " prefix bold.
	 */
	private void loadEditPayPalInformation() {
		reportEnterExit(Screen.S767);
		_currentScreen = Screen.S767;
		setTitle("Where should we send your Cash Rewards?");
		clearPages();
		findViewById(R.id.editEmailInformationLayout).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.providerName)).setText("PayPal");
		TextView userProviderEmail = ((TextView) findViewById(R.id.userProviderEmail));
		userProviderEmail.setText(_payPalEmail);
		TextView editEmailInformationNoteText = (TextView) findViewById(R.id.editEmailInformationNoteText);
		String noteString = "Note: ";
		String messageString = "You will automatically receive your money when your balance reaches $10.";
		editEmailInformationNoteText.setText(Html.fromHtml("<b>" + noteString + "</b>" +  messageString));
	}
	
	/**
	 * Puts the title into the layout's titleText view. If that view is missing, for example before
	 * setContentView, it falls back to the framework title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView titleTextView = (TextView) findViewById(R.id.titleText);
		if (titleTextView != null) {
			titleTextView.setText(title);
		} else {
			super.setTitle(title);
		}
	}
	
	private void customizeEditPayPalScreenControls() {
		findViewById(R.id.editPayPalErrorText).setVisibility(View.INVISIBLE);
		TextView done = (TextView) findViewById(R.id.editPayPalDoneBtn);
		done.setEnabled(false);
		done.setOnClickListener(submitClicked());

		EditText email = (EditText) findViewById(R.id.editPayPalEmailEditBox);
		email.addTextChangedListener(getGenericTextListener(R.id.editPayPalEmailEditBox, R.id.editPayPalDoneBtn));
		TextView editPayPalBottomText = (TextView) findViewById(R.id.editPayPalBottomText);
		SpannableString content = new SpannableString("Go back >>");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		editPayPalBottomText.setText(content);
		editPayPalBottomText.setOnClickListener(goBackClicked());
		
	}
	
	/**
	 * Opens the edit form; submitPayPalMail reports its success as "EditEmail" when this panel
	 * (S768) is current.
	 */
	private void loadEditPayPal() {
		reportEnterExit(Screen.S768);
		_currentScreen = Screen.S768;
		setTitle("Edit your PayPal account e-mail address");
		clearPages();
		findViewById(R.id.editEmailLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all four panels so that exactly one is visible once the caller shows its own. A new
	 * panel must be added here as well.
	 */
	private void clearPages() {
		findViewById(R.id.addPayPalLayout).setVisibility(View.GONE);
		findViewById(R.id.notPayPalLayout).setVisibility(View.GONE);
		findViewById(R.id.editEmailInformationLayout).setVisibility(View.GONE);
		findViewById(R.id.editEmailLayout).setVisibility(View.GONE);
	}
	
	
	/**
	 * On success it reports "EditEmail" from S768 and "AddEmail" from S762 or S764, then closes
	 * the activity. On failure it stays open and shows the reason in the error text of the panel
	 * that submitted.
	 */
	private void submitPayPalMail(String email, final TextView errorTextView) {
		ServiceCaller caller = new ServiceCaller() {
			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "OK response from cashRewardsSetPayoutSettings");
				if (_currentScreen.equals(Screen.S768)) {
					reportEvent("A-" + _currentScreen.ToString() + "-EditEmail");
				} else {
					reportEvent("A-" + _currentScreen.ToString() + "-AddEmail");
				}
				finish();
			}

			@Override
			public void failure(Object data, String description) {
				// Uses the same fallback to the "status-description" element as loadEmail, but
				// here the text is shown to the user.
				if (description == null) {
					description = PlainXmlParser.getElementValue((String) data, "status-description");
				}
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(description);
				ClientLog.d(LOG_TAG, "response in fail is " + data + " description=" + description);
			}
		};
		getAPIManagerInstance().cashRewardsSetPayoutSettings(this, getHandler(), caller, email);
	}
	
	/**
	 * After every edit it sets idToSet enabled exactly when the idToCheck box is non-empty; typing
	 * "a" enables Done, and deleting back to empty disables it again.
	 */
	private TextWatcher getGenericTextListener(final int idToCheck,final int idToSet){
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				findViewById(idToSet)
						.setEnabled(isNeedToEnableButton(idToCheck));
			}
		};
	}
	
	/**
	 * Checks the box's current text rather than the Editable passed to the watcher. Being
	 * protected, it can be overridden.
	 */
	protected boolean isNeedToEnableButton(int id) {
		EditText email = (EditText)findViewById(id);
		return !TextUtils.isEmpty(email.getText()
				.toString());
	}

	/**
	 * Reports the click only when a panel has been shown, but closes the activity in every case,
	 * even while the first request is pending.
	 */
	private OnClickListener getCloseListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientLog.d(LOG_TAG, "Close button clicked");
				if (_currentScreen != null) {
					reportEvent("A-" + _currentScreen.ToString() + "-ClickClose");
				}
				finish();
			}
		};
	}

	@Override
	public String getScreenId() {
		return "/CashRewards/PopUp";
	}

	/**
	 * Like the other null and false overrides below, this opts the dialog out of the batch-report
	 * and content-observer hooks; reporting happens through reportEvent instead.
	 */
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportScreenName() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return false;
	}

	/**
	 * No exit event is sent for the first panel, because _currentScreen is still null at that
	 * point.
	 */
	private void reportEnterExit(Screen newScreen) {
		if (_currentScreen != null) {
			reportEvent("PE-" + _currentScreen.ToString());
		}

		reportEvent("PV-" + newScreen.ToString());
	}

	/**
	 * Reports the exit of the visible panel whenever the activity pauses, whether from closing or
	 * from going to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (_currentScreen != null) {
			reportEvent("PE-" + _currentScreen.ToString());
		}
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
}
