/*
 * Takes the CreditScoreBean passed in the launching intent, lets the user pick a security question
 * from a spinner filled from a string-array resource and type an answer, then validates the answer
 * and forwards the bean to CreditScorePaymentInformationActivity. Only the answer is validated;
 * the question is stored as its 1-based spinner position in string form, with the answer as typed.
 * validateFields runs its checks in a fixed order and stops at the first failure, so one message
 * is shown at a time.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;

import java.util.List;

public class CreditScoreSecurityQuestionActivity extends CreditScoreAbstractActivity {

	private static final String LOG_TAG = CreditScoreSecurityQuestionActivity.class.getSimpleName();
	
	private static final String ANSWER_SHORT = "Your security answer must be at least four characters long";
	private static final String ANSWER_LONG = "Your security answer must be 15 characters or less";
	private static final String ANSWER_INVALID_CONTAINS_FROM_QUESTION = "Your security answer cannot include a word from the security question";
	private static final String ANSWER_INVALID = "Your security answer contains an invalid character";
	private static final String ANSWER_CONTAINS_SPACES = "Your security answer cannot have any spaces";
	
	private CreditScoreBean _creditScoreBean;
	
	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_security_question);
		
		super.doOnCreate(savedInstanceState);
		
		final boolean isFreeTestOn = isFreeCreditGuardTest();
		setTitle(getTitleText(isFreeTestOn));
		
		findViewById(R.id.securityQuestionErrorText).setVisibility(View.GONE);
		findViewById(R.id.securityAnswerErrorText).setVisibility(View.GONE);
		
		final View submitBtn = findViewById(R.id.submitBtn_ref);
		submitBtn.setOnClickListener(nextPressed());
		
		final EditText securityAnswer = (EditText) findViewById(R.id.securityAnswer);
		// Key events from the answer field go to this activity's own OnKeyListener implementation.
		securityAnswer.setOnKeyListener(this);
				
		final Spinner securityQuestion = (Spinner) findViewById(R.id.securityQuestion);

		// Spinner positions follow the order of the string-array resource, which is what the
		// stored question number refers to.
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.credit_score_security_questions, android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(R.layout.multiline_simple_spinner_item);
		securityQuestion.setAdapter(adapter);
		
		// The bean is required: getTrackingID and validateAndStartNextActivity both dereference
		// it, so the launching intent must carry the 'creditScoreBean' extra.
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
	 * This method validates the security question and answer fields.
	 * If no errors then it initiates next activity.
	 */
	@Override
	protected void validateAndStartNextActivity() {
		
		if (validateFields()) {
			ClientLog.d(LOG_TAG, "All fields are valid");
			
			final int securityQuestionIndex = ((Spinner) findViewById(R.id.securityQuestion)).getSelectedItemPosition();
			final String securityAnswer = ((EditText) findViewById(R.id.securityAnswer)).getText().toString();
			
			// Positions are zero-based, so the first question is stored as '1' and the third as
			// '3'.
			_creditScoreBean.setSecurityQuestion(String.valueOf(securityQuestionIndex + 1));
			_creditScoreBean.setSecurityAnswer(securityAnswer);
			
			ClientLog.d(LOG_TAG, "No credit card found");

			final Intent creationIntent = new Intent(this, CreditScorePaymentInformationActivity.class);
			creationIntent.putExtra("creditScoreBean", _creditScoreBean);
			startActivity(creationIntent);
		} else {
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}
	}

	/**
	 * This method validates the security answer and displays an error if it is
	 * missing, too short, too long or contains invalid data.
	 * */
	private boolean validateFields() {

		// Both error labels are hidden and cleared first, so an earlier message disappears once
		// the answer passes.
		boolean isValid = true;

		final EditText securityAnswer = (EditText) findViewById(R.id.securityAnswer);
		final Spinner securtyQuestion = (Spinner) findViewById(R.id.securityQuestion);

		((TextView) findViewById(R.id.securityAnswerErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.securityQuestionErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.securityAnswerErrorText)).setText("");
		((TextView) findViewById(R.id.securityQuestionErrorText)).setText("");
		
		// The answer must be 4 to 15 characters. Failures are then tested in order: too long,
		// spaces, disallowed characters, words from the question; only the first one shows.
		if (!TextUtils.isEmpty(securityAnswer.getText()) && securityAnswer.getText().length() >= 4) {
			if (securityAnswer.getText().length() > 15) {
				showError(R.id.securityAnswerErrorText, ANSWER_LONG);
				report("A-S504-SecurityAnswer-Error-TooLong");
				isValid = false;
			} else {
				// Spaces are tested before the character set, which also lacks a space, so an
				// answer such as 'my dog1' gets the specific spaces message.
				final boolean containsNoSpaces = validateNoSpaces(securityAnswer.getText().toString());
				if (!containsNoSpaces) {
					showError(R.id.securityAnswerErrorText, ANSWER_CONTAINS_SPACES);
					report("A-S504-SecurityAnswer-Error-ContainsSpaces");
					isValid = false;
				} else {
					final boolean isAnswerValid = validateAnswer(securityAnswer.getText().toString());
					if (!isAnswerValid) {
						showError(R.id.securityAnswerErrorText, ANSWER_INVALID);
						report("A-S504-SecurityAnswer-Error-InvalidCharacters");
						isValid = false;
					} else {
						final boolean answerDoesntContainWordsFromQuestion = validateAnswerWithQuiestion(securityAnswer.getText().toString(), (String) securtyQuestion.getSelectedItem());
						if (!answerDoesntContainWordsFromQuestion) {
							showError(R.id.securityAnswerErrorText, ANSWER_INVALID_CONTAINS_FROM_QUESTION);
							report("A-S504-SecurityAnswer-Error-IncludesQuestion");
							isValid = false;
						}
					}
				}
			}
		} else {
			// Missing and too-short share one message and differ only in the report key; within
			// this branch a non-empty answer is always shorter than 4.
			showError(R.id.securityAnswerErrorText, ANSWER_SHORT);
			if (TextUtils.isEmpty(securityAnswer.getText())) {
				report("A-S504-SecurityAnswer-Error-Missing");
			} else if (securityAnswer.getText().length() < 4) {
				report("A-S504-SecurityAnswer-Error-TooShort");
			}
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * By this point the answer has no spaces, so split yields the whole answer as one word and the
	 * test becomes a case-insensitive substring search in the question. For a question containing
	 * 'favorite', the answer 'Favor' fails because 'favor' lies inside it.
	 */
	private boolean validateAnswerWithQuiestion(final String answer, final String question) {
		final String[] wordsInAnswer = answer.split(" ");
		for (final String word : wordsInAnswer) {
			if (question.toLowerCase().contains(word.trim().toLowerCase()))
				return false;
		}
		return true;
	}
	
	private boolean validateNoSpaces(final String answer) {
		return !answer.contains(" "); 
	}
	
	/**
	 * Must match the whole answer; besides letters and digits it allows only the listed symbols,
	 * so 'Rex#2' passes while 'Rex.2' fails because a period is not in the set.
	 */
	private boolean validateAnswer(final String answer) {
		//only leters A-Z and digits and special characters is allowed
		return answer.matches("[0-9a-zA-Z`~\\-_!@#\\$%\\^&\\*\\(\\)\\[\\]{}\\\\|/<>\\?]*");
	}
	
	/**
	 * Adds no extras, so a caller using it must put the 'creditScoreBean' extra itself before
	 * starting the screen.
	 */
	public static Intent getCreationIntent(final Activity callingActivity) {
		final Intent creationIntent = new Intent(callingActivity, CreditScoreSecurityQuestionActivity.class);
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
		return "S504";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
