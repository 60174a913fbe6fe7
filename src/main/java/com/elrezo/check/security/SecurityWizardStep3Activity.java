/*
 * An Android screen that lets the user confirm, resend verification for, or change the e-mail
 * address tied to their login. The "screenMode" intent extra picks wizard mode or settings mode,
 * and in settings mode the mail state from PIASettingsManager picks the verified, pending,
 * incomplete or invalid layout. Confirm and resend call verifyMail and show a dialog whose OK
 * marks the mail state "Pending" before moving on. Submit and the Enter key validate the password
 * and e-mail, encrypt both, call setChangeEmail and then show a follow-up dialog. The two dialog
 * fields are shared by these flows and are dismissed in onPause.
 */
package com.elrezo.check.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIARegistrationActivity;

import java.util.List;

public class SecurityWizardStep3Activity extends SecurityWizardActivity implements
		OnKeyListener {

	private static final String LOG_TAG = "SecurityWizardStep3Activity";
	/**
	 * Intent extra key for the mode. Only "wizard" and "changeUserName" are tested, and any other
	 * value or a missing extra gives settings mode.
	 */
	private static final String SCREEN_MODE = "screenMode";
	/**
	 * Built anew on each confirm or resend click and kept only so onPause can dismiss it.
	 */
	SecurityWizardEmailDialog _confirmDialog;
	/**
	 * Holds whichever dialog the submit flow shows: first the progress dialog, then the
	 * confirmation dialog that replaces it on success.
	 */
	Dialog _editDialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnCreate started");

		setContentView(R.layout.security_wizard_step_3);
		// Back handling is off during the wizard and on in settings or change-name mode.
		this.setBackEnabled(!isWizard());
		if (isWizard()) {
			setTitle("Security Setup");
		} else {
			setTitle("Security Settings");
		}

		super.doOnCreate(savedInstanceState);

		findViewById(R.id.confirmButton).setOnClickListener(
				getConfirmOnClick());

		findViewById(R.id.editButton).setOnClickListener(getEditOnClick());
		// Resend reuses the confirm listener, so it sends the verification mail again and shows
		// the same dialog.
		findViewById(R.id.resendLink).setOnClickListener(getConfirmOnClick());
		// INVISIBLE rather than GONE keeps the error labels' space, so showing an error later does
		// not shift the layout.
		findViewById(R.id.passwordError).setVisibility(View.INVISIBLE);
	
		TextView label = (TextView) findViewById(R.id.passwordLabel);
		label.setText(ReplacableText.ENTER_YOUR_CHECK_PASSWORD.getText());
		label.setVisibility(View.VISIBLE);
		findViewById(R.id.password).setVisibility(View.VISIBLE);
		findViewById(R.id.mailError).setVisibility(View.INVISIBLE);
		findViewById(R.id.resendLink).setVisibility(View.INVISIBLE);
		// The bullet notes appear only in pending mode, which turns them back on.
		findViewById(R.id.bulletNotesLayout).setVisibility(View.GONE);

		if (isWizard()) {
			ClientLog.d(LOG_TAG, "wizard mode");
			doWizardMode();
		} else {
			ClientLog.d(LOG_TAG, "settings mode");
			findViewById(R.id.wizardHeader).setVisibility(View.GONE);
			findViewById(R.id.editMail).setVisibility(View.GONE);
			findViewById(R.id.verifyEmailLayout).setVisibility(View.GONE);
			findViewById(R.id.skipLink).setVisibility(View.GONE);
			findViewById(R.id.resendLink).setVisibility(View.GONE);
			
			// Only the first matching state is applied. If none match, both the verification and
			// edit sections stay GONE.
			if (PIASettingsManager.isMailSet(this)) {
				ClientLog.d(LOG_TAG, "verified mode");
				doVerfiedMode();
			} else if (PIASettingsManager.isMailPending(this)) {
				ClientLog.d(LOG_TAG, "doPendingMode");
				doPendingMode();
			} else if (PIASettingsManager.isMailIncomplete(this)) {
				ClientLog.d(LOG_TAG, "doIncompleteMode mode");
				doIncompleteMode();
			} else if (PIASettingsManager.isMailInvalid(this)) {
				ClientLog.d(LOG_TAG, "doInvalidMode mode");
				doInvalidMode();
			}
		}
		TextView emailValue = (TextView) findViewById(R.id.emailAddress);
		// Enter on this field submits through onKey.
		emailValue.setOnKeyListener(this);

		// Only a two-element result is used. Its first element fills both the read-only and the
		// editable address fields, and otherwise both keep their layout text.
		String[] credentials = getLoginManagerInstance()
				.loadCredentials(this, true);
		if (credentials != null && credentials.length == 2) {
			String name = credentials[0];
			TextView editEmailValue = (TextView) findViewById(R.id.editEmailAddress);
			editEmailValue.setText(name);
			emailValue.setText(name);
		}

		// Runs after the mode setup so the submit button works in every mode.
		findViewById(R.id.submitBtn).setOnClickListener(getSubmitEditOnClick());

		// Change-name mode opens the edit section at once, on top of the layout the mode chose.
		if (isChangeUserName()) {
			showEditUserNameScreen();
		}
	}

	/**
	 * Shows the verification section with invalid-address text and hides the confirm and continue
	 * buttons, so the address cannot be confirmed as it stands.
	 */
	private void doInvalidMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		String updatedTitle = "Oops! The e-mail you submitted is invalid.";
		TextView verifyTitle = (TextView) findViewById(R.id.verfiyTitle);
		verifyTitle.setText(updatedTitle);

		String verifyText = "Please edit the e-mail address below so you can start receiving important account alerts & notifications.";
		TextView text = (TextView) findViewById(R.id.verifyDescription);
		text.setText(verifyText);

		findViewById(R.id.isThisMailLabel).setVisibility(View.INVISIBLE);
		findViewById(R.id.continueButton).setVisibility(View.GONE);
		findViewById(R.id.confirmButton).setVisibility(View.GONE);
		findViewById(R.id.seperationView).setVisibility(View.GONE);
	}

	/**
	 * Asks the user to confirm the shown address, leaving the confirm and edit buttons visible and
	 * the resend link hidden.
	 */
	private void doIncompleteMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		String verifyText = "Important notifications and alerts will be sent to the e-mail address below. If this is not your address please tap Edit.";
		TextView text = (TextView) findViewById(R.id.verifyDescription);
		text.setText(verifyText);
		TextView verifyText2 = (TextView) findViewById(R.id.isThisMailLabel);
		verifyText2.setText("Is this your e-mail address?");
		verifyText2.setVisibility(View.VISIBLE);
		findViewById(R.id.confirmButton).setVisibility(View.VISIBLE);
		findViewById(R.id.continueButton).setVisibility(View.GONE);
		findViewById(R.id.editButton).setVisibility(View.VISIBLE);

		String updatedTitle = "Verify your e-mail:";
		TextView verifyTitle = (TextView) findViewById(R.id.verfiyTitle);
		verifyTitle.setText(updatedTitle);
		findViewById(R.id.resendLink).setVisibility(View.INVISIBLE);

		findViewById(R.id.seperationView).setVisibility(View.VISIBLE);
		TextView isThisMailLabel = (TextView) findViewById(R.id.isThisMailLabel);
		isThisMailLabel.setVisibility(View.VISIBLE);
		isThisMailLabel.setText("Is this your e-mail address?");

	}


	/**
	 * Runs after doOnCreate wired the confirm button, so this listener replaces the verifyMail
	 * one. In pending mode "Continue" moves on without a server call, while the resend link still
	 * calls verifyMail.
	 */
	private void doPendingMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		String verifyText = "An e-mail was sent to the address below and is pending verification.";
		TextView text = (TextView) findViewById(R.id.verifyDescription);
		text.setText(verifyText);
		findViewById(R.id.isThisMailLabel).setVisibility(View.INVISIBLE);
		findViewById(R.id.resendLink).setVisibility(View.VISIBLE);
		findViewById(R.id.confirmButton).setOnClickListener(
				getAdvancedOrFinishListener(this));
		String updatedTitle = "E-mail verification pending:";
		TextView verifyTitle = (TextView) findViewById(R.id.verfiyTitle);
		verifyTitle.setText(updatedTitle);

		TextView continueText = (TextView) findViewById(R.id.confirmText);
		continueText.setText("Continue");

		findViewById(R.id.seperationView).setVisibility(View.VISIBLE);

		findViewById(R.id.bulletNotesLayout).setVisibility(View.VISIBLE);

		findViewById(R.id.continueButton).setVisibility(View.GONE);
	}

	/**
	 * In change-name mode back always leaves. Otherwise, while the edit section shows
	 * (verification section GONE) and the mail is not verified, back restores the verification
	 * section instead. Example: pending settings mode, tap Edit, then back shows the pending text
	 * again, and a second back leaves.
	 */
	@Override
	public void onBackPressed() {
		if (isChangeUserName()) {
			super.onBackPressed();
		} else if (findViewById(R.id.verifyEmailLayout).getVisibility() == View.GONE
				&& !PIASettingsManager.isMailSet(this)) {
			ClientLog.d(LOG_TAG, "onBackPressed overridden");
			findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.editMail).setVisibility(View.GONE);
			if (isWizard()) {
				findViewById(R.id.skipLink).setVisibility(View.VISIBLE);
			}
		} else {
			ClientLog.d(LOG_TAG, "onBackPressed going to super");
			super.onBackPressed();
		}
	}

	/**
	 * A verified address skips the verification text and opens the edit section directly.
	 */
	private void doVerfiedMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.GONE);
		findViewById(R.id.editMail).setVisibility(View.VISIBLE);
	}

	private boolean isWizard() {
		return "wizard".equals(getIntent().getStringExtra(SCREEN_MODE));
	}

	private boolean isChangeUserName() {
		return "changeUserName".equals(getIntent()
				.getStringExtra(SCREEN_MODE));
	}

	/**
	 * Shows the wizard header, the verification section and the skip link. Skip reports a "Skip"
	 * event and opens step 4 without changing the mail state.
	 */
	protected void doWizardMode() {
		findViewById(R.id.wizardHeader).setVisibility(View.VISIBLE);
		findViewById(R.id.editMail).setVisibility(View.GONE);

		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.skipLink).setVisibility(View.VISIBLE);
		findViewById(R.id.isThisMailLabel).setVisibility(View.VISIBLE);

		final SecurityWizardStep3Activity activity = this;
		findViewById(R.id.skipLink).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ClientLog.d(LOG_TAG, "onclick on skipLink");
						reportEventGoogle(getScreenId(), "Skip", null,
								0);

						// Hides the keyboard before the next screen starts so it does not stay
						// open over it.
						ViewUtil.hideKeyboard(activity, v);

						Intent creationIntent = SecurityWizardStep4Activity
								.getCreationIntent(activity);
						startActivity(creationIntent);
					}
				});
	}

	
	private OnClickListener getSubmitEditOnClick() {
		final SecurityWizardStep3Activity context = this;
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				performSubmit(context);
			}
		};
	}

	/**
	 * Clears both error labels first, so only errors from this attempt show. The server call runs
	 * only when both local checks pass, and its result comes back through the caller built here.
	 */
	protected void performSubmit(final SecurityWizardStep3Activity context) {
		
		findViewById(R.id.mailError).setVisibility(View.INVISIBLE);
		findViewById(R.id.passwordError).setVisibility(View.INVISIBLE);
		
		ServiceCaller caller = new ServiceCaller() {
			public void success(Object m) {
				// A null result is only logged, and _editDialog is left as it is.
				if (m == null) {
					ClientLog.e(LOG_TAG, "Error data is null");
				} else {
					String[] credentials = getLoginManagerInstance()
							.loadCredentials(context, true);
					// Keeps the stored second credential and replaces the first with the address
					// just entered.
					String[] newCredentials = {getEmail(), credentials[1]};
					getLoginManagerInstance().saveCredentials(context, newCredentials);
					String description = "Please check your inbox in a few minutes to complete your e-mail verification";
					// Dismisses the progress dialog before the field is reassigned, since after
					// that no reference to it remains.
					_editDialog.dismiss();

				
					_editDialog = new SecurityWizardEmailDialog(context, null,
							"A confirmation e-mail was sent to you", "PENDING");
					((SecurityWizardEmailDialog) _editDialog)
							.setOnClickListener(getAdvancedOrFinishListener(context));
					((SecurityWizardEmailDialog) _editDialog)
							.setBody(description);
					((SecurityWizardEmailDialog) _editDialog)
							.setTitle("A confirmation e-mail was sent to you");

					reportPageviewGoogle(getMyApplication().getReportProperties(),
							(getScreenId() + "/Popup"));
					_editDialog.show();
				}

			}

			public void failure(Object data, String errorDescription) {
				ClientLog.e(LOG_TAG, "Error! " + errorDescription);
				if ( _editDialog != null ){
					_editDialog.dismiss();
				}
				reportPageviewGoogle(getMyApplication().getReportProperties(),
						(getScreenId() + "/Error"));

				// Any error whose text contains "password" in any case goes under the password
				// field with a fixed message. All other errors show the server's text under the
				// e-mail field. Example: "Wrong Password" goes to the password label.
				if (errorDescription != null && errorDescription.toLowerCase().contains("password")) {
					TextView passwordText = (TextView) findViewById(R.id.passwordError);
					passwordText.setVisibility(View.VISIBLE);
					passwordText.setText("This is not your Check password. Please try again.");
				}
				else {
					TextView mailText = (TextView) findViewById(R.id.mailError);
					mailText.setVisibility(View.VISIBLE);
					mailText.setText(errorDescription);
				}
			}
		};

		// Both checks run, but the password error wins. With both fields empty, only "You must
		// supply a password" shows.
		String passError = validatePassword();
		String mailError = validateMail();
		if (passError != null) {
			TextView passText = (TextView) findViewById(R.id.passwordError);
			passText.setVisibility(View.VISIBLE);
			passText.setText(passError);
		} else if (mailError != null) {
			TextView mailText = (TextView) findViewById(R.id.mailError);
			mailText.setVisibility(View.VISIBLE);
			mailText.setText(mailError);
		} else {

			String password = getPassword();
			// Kept in _editDialog so the success and failure callbacks can dismiss it.
			_editDialog = new SimpleSivuvatorDialog(context,
					"Verifying information...");
			_editDialog.show();

			AsymetricParamEncryptor encryptor = AsymetricParamEncryptor
					.getInstance(context);
			// The password and the new e-mail are both encrypted with the asymmetric encryptor
			// before they are sent. The outcome arrives through caller using this screen's
			// handler.
			getAPIManagerInstance().setChangeEmail(context, getHandler(),
					caller, encryptor.encrypt(password),
					encryptor.encrypt(getEmail()));
		}
	}

	/**
	 * In wizard mode the address is not checked and null is returned. Otherwise an empty field
	 * gets its own message, and any error from validateEmail is replaced by one fixed message.
	 */
	private String validateMail() {
		String error = null;
		if (!this.isWizard()) {
			EditText email = (EditText) findViewById(R.id.editEmailAddress);
			if (email.getText().toString().length() == 0) {
				error = "You must supply an email address";
			} else {
				error = PIARegistrationActivity.validateEmail(email.getText()
						.toString());
				if (error != null) {
					error = "This is not a valid e-mail. Please try again.";
				}
			}
		}
		return error;
	}


	/**
	 * Shared by the pending-mode continue button and the post-submit dialog. It always writes
	 * "Pending", then opens step 4 in the wizard or finishes.
	 */
	private OnClickListener getAdvancedOrFinishListener(
			final AbstractActivity context) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				PIASettingsManager.setMailState(context,
						"Pending");
				
				if ( isWizard() ) {
					Intent creationIntent = SecurityWizardStep4Activity
							.getCreationIntent(context);
					startActivity(creationIntent);
				}
				else {
					finish();
				}
			}
		};
	}

	/**
	 * A missing password view gives no error, and only an empty value is rejected.
	 */
	private String validatePassword() {
		EditText passText = (EditText) findViewById(R.id.password);
		if (passText != null) {
			if (passText.getText().toString().length() == 0) {
				return "You must supply a password";
			}
		}
		return null;
	}

	private String getPassword() {
		TextView passwordValue = (TextView) findViewById(R.id.password);
		return passwordValue.getText().toString();
	}

	/**
	 * Reads the editable field, not the read-only emailAddress view, so the submitted value is
	 * what the user typed in the edit section.
	 */
	protected String getEmail() {
		EditText emailtextView = (EditText) findViewById(R.id.editEmailAddress);
		return emailtextView.getText().toString();
	}

	private OnClickListener getEditOnClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditUserNameScreen();
			}
		};
	}

	/**
	 * Reports the edit page view, then swaps the verification section for the edit section. The
	 * skip link is hidden while editing, and onBackPressed undoes this swap.
	 */
	private void showEditUserNameScreen() {
		reportPageviewGoogle(getMyApplication().getReportProperties(), (getScreenId() + "/EditMail"));
		findViewById(R.id.verifyEmailLayout).setVisibility(View.GONE);
		findViewById(R.id.editMail).setVisibility(View.VISIBLE);
		findViewById(R.id.skipLink).setVisibility(View.GONE);
	}

	/**
	 * The dialog opens immediately while verifyMail runs in parallel. The server result is only
	 * logged, so the dialog text and the "Pending" state do not depend on whether the call
	 * succeeded.
	 */
	private OnClickListener getConfirmOnClick() {
		final SecurityWizardStep3Activity activity = this;
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientLog.d(LOG_TAG, "confirm onClick clicked");

				reportEventGoogle(getScreenId(), "Yes", null, 0);

				_confirmDialog = new SecurityWizardEmailDialog(activity,
						"configure", "A confirmation e-mail was sent to you",
						"Please check your inbox in a few minutes to complete your e-mail verification");
				_confirmDialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reportPageviewGoogle(getMyApplication().getReportProperties(),
								(getScreenId() + "/ConfirmPopup"));
						PIASettingsManager.setMailState(activity,
								"Pending");
						
						if ( isWizard() ) {
							Intent creationIntent = SecurityWizardStep4Activity
									.getCreationIntent(activity);
							startActivity(creationIntent);
						}
						else {
							finish();
						}
					}
				});

				_confirmDialog.setButtonText("OK");
				_confirmDialog.setArrow(false);
				_confirmDialog.show();
				// Logging only; neither outcome changes the screen.
				ServiceCaller s = new ServiceCaller() {
					public void success(Object m) {
						ClientLog.d(LOG_TAG, "data is " + m);

					}

					public void failure(Object data, String error) {
						ClientLog.e(LOG_TAG, "data is " + data
								+ " description is " + error);

					}

				};
				getAPIManagerInstance().verifyMail(activity, getHandler(),
						s);
			}
		};
	}

	/**
	 * Dismisses any open dialog so none stays attached to a window that is going away.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (_confirmDialog != null) {
			_confirmDialog.dismiss();
		}
		if (_editDialog != null) {
			_editDialog.dismiss();
		}
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * Example: subScreenId "SecuritySetup" gives "/Security/SecuritySetup/VerifyEmail" in the
	 * wizard and ".../VerifyEmail/EditEmail" otherwise. A missing extra is concatenated as "null".
	 */
	@Override
	public String getScreenId() {
		return "/Security/" + getSubScreenId() + "/VerifyEmail"
				+ getEditText();
	}

	private String getEditText() {
		return (this.isWizard() ? "" : "/EditEmail");
	}

	/**
	 * The key "subSceenId" must match the one written in getCreationIntent.
	 */
	private String getSubScreenId() {
		return getIntent().getStringExtra("subSceenId");
	}

	/**
	 * screenMode should be "wizard", "changeUserName" or any other value for settings mode, and
	 * subScreenId becomes part of getScreenId.
	 */
	public static Intent getCreationIntent(Activity activity,
			String screenMode, String subScreenId) {
		Intent intent = new Intent(activity, SecurityWizardStep3Activity.class);
		intent.putExtra(SCREEN_MODE, screenMode);
		intent.putExtra("subSceenId", subScreenId);
		return intent;
	}

	/**
	 * Acts only on Enter key-up, so one press submits once rather than on both down and up. It
	 * returns true to consume that event and false for every other key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consume = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			ClientLog.e(LOG_TAG, "enter pressed");
			performSubmit(this);
			ViewUtil.hideKeyboard(this, v);
			consume = true;

		}
		return consume;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
