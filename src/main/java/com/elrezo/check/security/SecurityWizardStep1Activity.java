/*
 * Handles the security question step, both inside the setup wizard and when opened from settings.
 * In the wizard, if limitations disable the question screen, it forwards straight to step 2.
 * Otherwise the user picks a question from a resource array and types an answer; when a question
 * already exists, or the screen came from settings, the account password is required too.
 * Submitting, by button or Enter key, validates locally, shows a progress dialog and sends
 * password, question and answer to the API. On success it records that a question exists and then
 * either finishes or moves the wizard on to step 2, 3 or 4. On failure it shows the server message
 * under the answer or password field.
 */
package com.elrezo.check.security;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.passcode.PasscodeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityWizardStep1Activity extends SecurityWizardActivity
		implements View.OnKeyListener, View.OnClickListener {

	private static final String LOG_TAG = "SecurityWizardStep1Activity";
	private static final String SCREEN_MODE = "screenMode";
	/**
	 * Intent extra key for the analytics sub-screen name; getCreationIntent sets it together with
	 * SCREEN_MODE.
	 */
	public static final String SUB_SCREEN_ID = "subSceenId";
	/**
	 * Progress dialog shown while the request runs; it is dismissed on failure and in onPause.
	 */
	SimpleSivuvatorDialog _dialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		boolean isSec = LimitationsManager.getScreenStatusBoolean("secQuestion");
		
		// When the question screen is disabled in the wizard, this jumps straight to step 2 and
		// closes, so nothing else is set up on this path.
		if (isWizard()&& !isSec) {
			Intent intent = SecurityWizardStep2Activity.getCreationIntent(
					SecurityWizardStep1Activity.this,
					"wizard", "SecuritySetup");
			startActivity(intent);
			finish();
		} else {
			
			setContentView(R.layout.security_wizard_step_1);
			// Back is turned off in wizard mode and left on when the screen is opened from
			// settings.
			setBackEnabled(!isWizard());
			super.doOnCreate(savedInstanceState);
			if (isWizard()) {
				setTitle("Security Setup");
			} else {
				setTitle("Security Settings");
			}
			TextView label = (TextView) findViewById(R.id.secQuestionSpinnerLabel);
			label.setText("Choose a security question only you can answer:");
			if (isWizard()) {
				findViewById(R.id.wizardHeader).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.wizardHeader).setVisibility(View.GONE);
			}

			Spinner securityQuestionView = (Spinner) findViewById(R.id.securityQuestion);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(SecurityWizardStep1Activity.this,
							R.array.security_questions,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			securityQuestionView.setAdapter(adapter);

			EditText answer = (EditText) findViewById(R.id.securityAnswer);
			answer.setSelected(false);
			findViewById(R.id.submitBtn).setOnClickListener(this);

			TextView errorE = (TextView) findViewById(R.id.errorText);
			// INVISIBLE keeps the error views' space in the layout, so showing a message later
			// does not shift the fields.
			errorE.setVisibility(View.INVISIBLE);
			errorE.setText("");

			TextView errorP = (TextView) findViewById(R.id.passwordError);
			errorP.setVisibility(View.INVISIBLE);
			errorP.setText("");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Both fields are cleared on every resume, so returning to this screen always starts with
		// an empty answer and password.
		TextView secTitle = (TextView) findViewById(R.id.securityTitle);
		((EditText) findViewById(R.id.securityAnswer)).setText("");
		((EditText) findViewById(R.id.passwordValue)).setText("");

		// editing an existing question or coming from settings requires the password
		if (isEdit() || isSettings()) {
			TextView passwordLabel = (TextView) findViewById(R.id.passwordLabel);
			passwordLabel.setVisibility(View.VISIBLE);
			passwordLabel.setText(ReplacableText.ENTER_YOUR_CHECK_PASSWORD
					.getText());
			findViewById(R.id.passwordValue).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.secQuestionSpinnerLabel)).setText("Choose a new security question:");
			secTitle.setText("Edit your security question:");
		}
		else
		{
			findViewById(R.id.passwordLabel).setVisibility(View.INVISIBLE);
			findViewById(R.id.passwordValue).setVisibility(View.INVISIBLE);
			secTitle.setText("Answer a security question:");

		}
		EditText answer = (EditText) findViewById(R.id.securityAnswer);
		EditText pwd = (EditText) findViewById(R.id.passwordValue);
		// Enter submits from the answer field when no question exists yet, and from the password
		// field otherwise.
		if (!isEdit()){
			answer.setOnKeyListener(this);
			
		}else{
			pwd.setOnKeyListener(this);
		}
		
	}

	private boolean isSettings() {
		
		// Needs the SCREEN_MODE extra, which getCreationIntent always sets.
		return getIntent().getStringExtra(SCREEN_MODE).equals(
				"settings");
	}

	private boolean isEdit() {

		// Becomes true once a question has been saved, which the success handler records, so later
		// visits ask for the password.
		return PIASettingsManager.hasSecQuestion(this);
	}

	private boolean isWizard() {

		return getIntent().getStringExtra(SCREEN_MODE).equals(
				"wizard");
	}

	@Override
	public String getScreenId() {

		// For example, a sub-screen id of "SecuritySetup" gives
		// "/Security/SecuritySetup/AnswerSecurityQuestion".
		return "/Security/"+ getSubScreenId() +"/AnswerSecurityQuestion";
	}

	private String getSubScreenId() {
		return getIntent().getStringExtra(SUB_SCREEN_ID);
	}

	public static Intent getCreationIntent(Activity context, String screenMode,
			String subScreenId) {
		Intent intent = new Intent(context, SecurityWizardStep1Activity.class);
		intent.putExtra(SCREEN_MODE, screenMode);
		intent.putExtra(SUB_SCREEN_ID, subScreenId);
		return intent;
	}

	@Override
	protected boolean isScreenSupportPromotions() {

		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean res = false;

		// Only the key-up of Enter submits, so one press produces one submit instead of one for
		// each of down and up; returning true consumes the event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			ClientLog.d(LOG_TAG, "enter pressed");
			ViewUtil.hideKeyboard(this, v);
			onClick(v);
			res = true;
		}
		return res;
	}

	@Override
	public void onClick(View arg0) {
		// Old messages are cleared first so that an error from the previous attempt does not stay
		// on screen.
		TextView errorE = (TextView) findViewById(R.id.errorText);
		TextView errorP = (TextView) findViewById(R.id.passwordError);
		errorE.setText("");
		errorP.setText("");
		errorE.setVisibility(View.INVISIBLE);
		errorP.setVisibility(View.INVISIBLE);

		EditText answer = (EditText) findViewById(R.id.securityAnswer);
		String sAnswer = answer.getText().toString();
		String validationError = validateSecurityAnswer(sAnswer);
		if (validationError != null) {
			ClientLog.e(LOG_TAG, "validation error!");
			reportEventGoogle(getScreenId()+"/Error", "Error", null, 0);
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("error", validationError);
			getMyApplication().getReportProperties().put("error",
					validationError);
			TextView errorView;
			// Errors are routed by their text: any message containing "password", such as
			// "Password can not be empty", goes under the password field and focuses it, while
			// others go under the answer, whose text is selected for retyping.
			if (validationError.toLowerCase().contains("password")) {

				errorView = (TextView) findViewById(R.id.passwordError);
				EditText password = (EditText) findViewById(R.id.passwordValue);
				password.requestFocus();
			} else {
				errorView = (TextView) findViewById(R.id.errorText);
				answer = (EditText) findViewById(R.id.securityAnswer);
				answer.setSelected(false);
				answer.selectAll();
			}
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(validationError);
		} else {
			 // The progress dialog is created only after local validation passes, so invalid input
			 // never reaches the API.
			 _dialog = new SimpleSivuvatorDialog(SecurityWizardStep1Activity.this, "Verifying information...");
			_dialog.show();

			submitAnswer();
		}
	}

	private void submitAnswer() {
		final SecurityWizardStep1Activity activity = this;

		// handles the response of the request that sets the security answer
		final ServiceCaller caller = new ServiceCaller() {

			public void success(Object data) {

				if (data == null) {
					ClientLog.e(LOG_TAG, "Error! data is null");
					// We don't report error if there's no error message
				} else {
					ClientLog.d(LOG_TAG, "response from setSecurityQ " + data);
				
					// Recording the question makes isEdit true from now on; the progress dialog is
					// left for onPause to dismiss once the next step starts or this activity
					// finishes.
					PIASettingsManager.setHasSecQuestion(activity,true);
					
					if (isWizard()) {
						boolean isPasscode = LimitationsManager.getScreenStatusBoolean("passcode");
						// Next-step order in the wizard: step 2 when there is no passcode and the
						// passcode screen is allowed; otherwise step 3 if the email is incomplete
						// and email verification is allowed; otherwise step 4.
						if (!(PasscodeActivity.hasPasscode(activity)) && isPasscode) {
							Intent intent = SecurityWizardStep2Activity
									.getCreationIntent(activity,
											"wizard",
											"SecuritySetup");
							startActivity(intent);
						} else
						{
							// ask for the mail if it is incomplete and the customer is allowed to add one
							boolean isMailIncomplete = PIASettingsManager
									.isMailIncomplete(activity);
							boolean isMailLimitation = LimitationsManager.getScreenStatusBoolean("emailVerif");
							if( isMailIncomplete && isMailLimitation ){
								Intent intent = SecurityWizardStep3Activity
										.getCreationIntent(activity,
												"wizard",
												"SecuritySetup");
								startActivity(intent);
							} else {
									Intent intent = SecurityWizardStep4Activity
											.getCreationIntent(activity);
									startActivity(intent);
							}
						}
					} else {
						// Outside the wizard, finishing returns to the screen that opened this
						// one.
						finish();
					}
				}
			}

			public void failure(Object data, String description) {

				ClientLog.d(LOG_TAG, "response in fail is " + data
						+ " description=" + description);
				// We report error if there IS error message
				if (data != null) {
					TextView errorView;

					errorView = (TextView) findViewById(R.id.errorText);
					errorView.setVisibility(View.VISIBLE);
					// When no description is passed in, the message is read from the
					// status-description element of the response, which is cast to a String here.
					if (description == null) {
						description = PlainXmlParser.getElementValue(
								((String) data), "status-description");

					}
					// A server message that mentions a password is replaced with fixed
					// wrong-password text and moved under the password field, which then gets
					// focus.
					if (description != null
							&& description.toLowerCase().contains("password")) {
						ClientLog
								.d(LOG_TAG,
										"setting error in the password place");
						description = ReplacableText.THIS_IS_NOT_YOUR_CHECK_PASSWORD_TRY_AGAIN
								.getText();
						errorView = (TextView) findViewById(R.id.passwordError);
						errorView.setVisibility(View.VISIBLE);
						EditText password = (EditText) findViewById(R.id.passwordValue);
						password.requestFocus();
					}

					errorView.setText(description);
				
					ClientLog.e(LOG_TAG, "Error! " + description);
				}
				if(_dialog!=null)
				{
					_dialog.dismiss();
				}
			}
		};
		// getPassword can return null, for example in the wizard when no stored credentials are
		// found.
		getAPIManagerInstance().setSecurityAnswer(this, getHandler(),
				caller, getPassword(), getQuestion(), getAnswer());

	}

	private String getAnswer() {

		TextView answer = (TextView) findViewById(R.id.securityAnswer);
		return answer.getText().toString();
	}

	private String getQuestion() {

		// Stays empty if the spinner view is not found.
		String res = "";

		Spinner questionsView = (Spinner) findViewById(R.id.securityQuestion);

		if (questionsView != null) {
			res = (String) questionsView.getSelectedItem();

		}

		return res;
	}

	private String getPassword() {

		String res = null;
		ClientLog.d(LOG_TAG, "getPassword wizardmode=" + isWizard());
		// In edit or settings mode the typed password is encrypted before sending; in the wizard,
		// element 1 of the stored login credentials is reused instead of asking the user; in any
		// other mode the result is null.
		if ((isEdit() || isSettings())) {
			TextView password = (TextView) findViewById(R.id.passwordValue);
			res = AsymetricParamEncryptor.getInstance(this).encrypt(password.getText()
					.toString());
		} else if (isWizard()) {

			String[] credentials = getLoginManagerInstance()
					.loadCredentials(this, true);
			if (credentials != null) {
				res = credentials[1];
			}
		}

		return res;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the progress dialog from outliving the activity window when a next
		// step opens or the activity finishes.
		if(_dialog!=null)
			_dialog.dismiss();
	}
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu){
		return super.doOnCreateOptionsMenu(menu);
	}
	
	/**
	 * Returns the first error message found, or null when the answer is valid. In edit or settings
	 * mode an empty password is checked first; then the answer must be non-empty, at least 4
	 * characters long, and pass InputValidator with a 255 limit. For example, "abc" fails the
	 * length check, and "" gives the required message.
	 */
	private String validateSecurityAnswer(String sAnswer) {

		String res = null;

		if (isEdit() || isSettings()) {
			if (isPasswordEmpty()) {

				res = "Password can not be empty";
				return res;
			}
		}

		if (sAnswer == null || sAnswer.length() == 0) {
			res = "Security answer is required";
		} else if (sAnswer.length() < 4)
			res="Your security answer must be at least 4 characters long";
		else{
			res = InputValidator.validateInputText(sAnswer, "security answer",255);
			
		}
			
		
		return res;
	}

	/**
	 * Returns false when the password view is missing, so only a field that is present and empty
	 * counts as empty.
	 */
	private boolean isPasswordEmpty() {
		boolean res = false;

		TextView password = (TextView) findViewById(R.id.passwordValue);
		if (password != null) {
			if (password.getText().length() == 0) {
				res = true;
			}
		}

		return res;
	}

	/**
	 * Returning null means this screen registers no content observers.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

}
