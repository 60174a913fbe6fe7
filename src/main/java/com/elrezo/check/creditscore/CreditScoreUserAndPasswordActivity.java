/*
 * Collects a user ID and password, with a confirmation, for the CreditScoreBean received in the
 * launching intent, and forwards the bean to CreditScoreSecurityQuestionActivity once all checks
 * pass. validateFields checks the user ID and the password independently, so both can show an
 * error after one press, but within each field it stops at the first failed rule. The confirmation
 * is compared only after the password has passed every other rule. The rule against the password
 * containing the user ID uses the raw user-ID text even if that text itself failed.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;

import java.util.List;

public class CreditScoreUserAndPasswordActivity extends CreditScoreAbstractActivity {

	private static final String LOG_TAG = CreditScoreUserAndPasswordActivity.class.getSimpleName();
	
	private static final String EMPTY_USERID = "Your User ID must be at least six characters";
	private static final String USERID_INVALID = "Your User ID contains an invalid character";
	private static final String USERID_NO_NUMBER_OR_LETTER = "Your User ID must contain at least one letter and one number";
	
	private static final String EMPTY_PASSWORD = "Your password must be at least six characters";
	private static final String PASSWORD_CONTAINS_USER_ID = "Your password cannot contain your User ID";
	private static final String PASSWORD_NO_NUMBER_OR_LETTER = "Your password must contain at least one letter and one number";
	private static final String PASSWORD_INVALID = "Your password contains an invalid character";
	private static final String PASSWORD_NOT_MATCH = "Your passwords do not match.  Please try again";
	
	private CreditScoreBean _creditScoreBean;
	
	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_user_password);
		
		super.doOnCreate(savedInstanceState);
		
		final boolean isFreeTestOn = isFreeCreditGuardTest();
		setTitle(getTitleText(isFreeTestOn));
		
		findViewById(R.id.userIDErrorText).setVisibility(View.GONE);
		findViewById(R.id.passwordErrorText).setVisibility(View.GONE);
		findViewById(R.id.confirmPasswordErrorText).setVisibility(View.GONE);
		
		final View submitBtn = findViewById(R.id.submitBtn_ref);
		submitBtn.setOnClickListener(nextPressed());
		
		final EditText confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		// Key events from the confirmation field go to this activity's own OnKeyListener
		// implementation.
		confirmPassword.setOnKeyListener(this);

		// Must be present in the intent; getTrackingID and validateAndStartNextActivity
		// dereference it.
		_creditScoreBean = (CreditScoreBean) getIntent().getSerializableExtra("creditScoreBean");
	}

	private View.OnClickListener nextPressed() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateAndStartNextActivity();
			}
		};
	}

	/**
	 * This method validates the user ID, password and password confirmation
	 * fields. If no errors then it initiates next activity.
	 */
	@Override
	protected void validateAndStartNextActivity() {
		
		if (validateFields()) {
			ClientLog.d(LOG_TAG, "All fields are valid");
			
			// Values are stored untrimmed, exactly as typed and validated.
			final String userID = ((EditText) findViewById(R.id.userID)).getText().toString();
			final String password = ((EditText) findViewById(R.id.password)).getText().toString();
				
			findViewById(R.id.userIDErrorText).setVisibility(View.GONE);
			findViewById(R.id.passwordErrorText).setVisibility(View.GONE);
			findViewById(R.id.confirmPasswordErrorText).setVisibility(View.GONE);
			
			_creditScoreBean.setUserID(userID);
			_creditScoreBean.setPassword(password);
						
			final Intent creationIntent = new Intent(this, CreditScoreSecurityQuestionActivity.class);
			creationIntent.putExtra("creditScoreBean", _creditScoreBean);
			startActivity(creationIntent);
		} else {
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}
	}

	/**
	 * This method validates all the fields and displays an error under each
	 * field that is missing, too short or contains invalid data.
	 * */
	private boolean validateFields() {

		// Every label is hidden and cleared first, so stale messages vanish when a field now
		// passes; isValid only moves from true to false.
		boolean isValid = true;

		final EditText userID = (EditText) findViewById(R.id.userID);
		final EditText password = (EditText) findViewById(R.id.password);
		final EditText confirmPassword = (EditText) findViewById(R.id.confirmPassword);

		((TextView) findViewById(R.id.userIDErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.passwordErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.confirmPasswordErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.passwordErrorText)).setText("");
		((TextView) findViewById(R.id.userIDErrorText)).setText("");
		((TextView) findViewById(R.id.confirmPasswordErrorText)).setText("");
		
		// User ID rules in order: at least 6 characters, allowed characters, a digit, a letter.
		// For example 'ab12' reports TooShort, 'abcdef' MissingNumber, '123456' MissingLetter and
		// 'abc_12' passes; the last two failures share one message and differ only in the report
		// key.
		if (!TextUtils.isEmpty(userID.getText()) && userID.getText().length() >= 6) {
			final boolean isUserIDValid = validateUserID(userID.getText().toString());
			if (!isUserIDValid) {
				showError(R.id.userIDErrorText, USERID_INVALID);
				report("A-S503-UserID-Error-InvalidCharacters");
				isValid = false;
			} else {
				final boolean containsNumber = validateAtleastOneNumber(userID.getText().toString());
				if (!containsNumber) {
					showError(R.id.userIDErrorText, USERID_NO_NUMBER_OR_LETTER);
					report("A-S503-UserID-Error-MissingNumber");
					isValid = false;
				} else {
					final boolean containsLetter = validateAtleastOneLetter(userID.getText().toString());
					if (!containsLetter) {
						showError(R.id.userIDErrorText, USERID_NO_NUMBER_OR_LETTER);
						report("A-S503-UserID-Error-MissingLetter");
						isValid = false;
					}
				}
			}
		} else {
			showError(R.id.userIDErrorText, EMPTY_USERID);
			if (TextUtils.isEmpty(userID.getText())) {
				report("A-S503-UserID-Error-Missing");
			} else if (userID.getText().length() < 6) {
				report("A-S503-UserID-Error-TooShort");
			}
			isValid = false;
		}
		
		// Password rules in order: at least 6 characters, allowed characters, a digit, a letter,
		// not containing the user ID, then equal to the confirmation, whose error goes to its own
		// label.
		if (!TextUtils.isEmpty(password.getText()) && password.getText().length() >= 6) {
			final boolean isPasswordValid = validatePassword(password.getText().toString());
			if (!isPasswordValid) {
				showError(R.id.passwordErrorText, PASSWORD_INVALID);
				report("A-S503-Password-Error-InvalidCharacters");
				isValid = false;
			} else {
				final boolean containsNumber = validateAtleastOneNumber(password.getText().toString());
				if (!containsNumber) {
					showError(R.id.passwordErrorText, PASSWORD_NO_NUMBER_OR_LETTER);
					report("A-S503-Password-Error-MissingNumber");
					isValid = false;
				} else {
					final boolean containsLetter = validateAtleastOneLetter(password.getText().toString());
					if (!containsLetter) {
						showError(R.id.passwordErrorText, PASSWORD_NO_NUMBER_OR_LETTER);
						report("A-S503-Password-Error-MissingLetter");
						isValid = false;
					} else {
						// Case-sensitive: with user ID 'Abc123', the password 'abc123x' passes but
						// 'xAbc123' fails.
						final boolean passwordDoesntContainsUserID = validatePasswordNotCaintsUserID(password.getText().toString(), userID.getText().toString());
						if (!passwordDoesntContainsUserID) {
							showError(R.id.passwordErrorText, PASSWORD_CONTAINS_USER_ID);
							report("A-S503-Password-Error-IncludesUserID");
							isValid = false;
						} else {
							// Exact String.equals, so case and any surrounding spaces must match
							// too.
							final boolean isPasswordsMatch = password.getText().toString().equals(confirmPassword.getText().toString());
							if (!isPasswordsMatch) {
								showError(R.id.confirmPasswordErrorText, PASSWORD_NOT_MATCH);
								report("A-S503-PasswordConfirmation-Error-Mismatch");
								isValid = false;
							}
						}
					}
				}
			}
		} else {
			showError(R.id.passwordErrorText, EMPTY_PASSWORD);
			if (TextUtils.isEmpty(password.getText())) {
				report("A-S503-Password-Error-Missing");
			} else if (password.getText().length() < 6) {
				report("A-S503-Password-Error-TooShort");
			}
			isValid = false;
		}
		return isValid;	
	}
	
	/**
	 * An empty user ID is contained in every string, so with a blank user ID this returns false
	 * for any password.
	 */
	private boolean validatePasswordNotCaintsUserID(final String password, final String userID) {
		return !password.contains(userID);
	}
	
	/**
	 * Whole-string match: 'john.doe_7' passes, 'john doe7' fails on the space.
	 */
	private boolean validateUserID(final String userID) {
		//only leters A-Z and digits and dash, hyphen, underscore, period is allowed
		return userID.matches("[0-9a-zA-Z\\-_\\.]*");
	}
	
	/**
	 * The surrounding .* lets the digit sit anywhere, since matches needs the whole string to
	 * match: 'abc1def' passes.
	 */
	private boolean validateAtleastOneNumber(final String text) {
		return text.matches("(.*[0-9].*)");
	}
	
	/**
	 * Same pattern with a letter class, so '123456' fails.
	 */
	private boolean validateAtleastOneLetter(final String text) {
		return text.matches("(.*[a-zA-Z].*)");
	}
	
	/**
	 * Same character set as the security answer; unlike the user ID it has no period, so
	 * 'pass.123' fails here.
	 */
	private boolean validatePassword(final String password) {
		//only leters A-Z and digits and special characters are allowed
		return password.matches("[0-9a-zA-Z`~\\-_!@#\\$%\\^&\\*\\(\\)\\[\\]{}\\\\|/<>\\?]*");
	}
	
	/**
	 * Adds no extras; the caller must add the 'creditScoreBean' extra that doOnCreate reads.
	 */
	public static Intent getCreationIntent(final Activity callingActivity) {
		final Intent creationIntent = new Intent(callingActivity, CreditScoreUserAndPasswordActivity.class);
		return creationIntent;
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
		return "S503";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
