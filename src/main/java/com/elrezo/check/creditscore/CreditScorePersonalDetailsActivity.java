/*
 * Collects a first and last name, checks each one, and hands them on inside a CreditScoreBean to
 * CreditScoreAddressActivity. doOnCreate creates the bean and seeds it with the tracking ID that
 * getCreationIntent put in the launching intent. The submit listener then runs
 * validateAndStartNextActivity, which calls validateFields and, only on success, trims the names
 * into the bean and starts the next screen. The bean field is shared by those steps and by
 * getTrackingID, so doOnCreate must run first.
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

public class CreditScorePersonalDetailsActivity extends CreditScoreAbstractActivity {
	
	private static final String LOG_TAG = CreditScorePersonalDetailsActivity.class.getSimpleName();
	
	private static final String FIRST_NAME_TOO_LONG = "Your first name cannot be longer than 15 characters";
	private static final String FIRST_NAME_INVALID = "Your first name contains an invalid character";
	
	private static final String LAST_NAME_TOO_LONG = "Your last name cannot be longer than 15 characters";
	private static final String LAST_NAME_INVALID = "Your last name contains an invalid character";

	private CreditScoreBean _creditScoreBean;
	
	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_personal_details);
		
		super.doOnCreate(savedInstanceState);
		
		final boolean isFreeTestOn = isFreeCreditGuardTest();
		setTitle(getTitleText(isFreeTestOn));
		
		findViewById(R.id.firstNameErrorText).setVisibility(View.GONE);
		findViewById(R.id.lastNamesErrorText).setVisibility(View.GONE);
		
		final View submitBtn = findViewById(R.id.submitBtn_ref);
		submitBtn.setOnClickListener(nextPressed());
		
		final EditText lastName = (EditText) findViewById(R.id.lastName);
		// Key events from the last-name field go to this activity's own OnKeyListener
		// implementation.
		lastName.setOnKeyListener(this);
		
		// The key matches the extra written by getCreationIntent; unlike the later screens, which
		// read a serialized bean, this one builds a new bean.
		final String trackingID = getIntent().getStringExtra("trackingID");
		
		_creditScoreBean = new CreditScoreBean();
		_creditScoreBean.setTrackingID(trackingID);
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
	 * This method validates the first and last name fields.
	 * If no errors then it initiates next activity.
	 */
	@Override
	protected void validateAndStartNextActivity() {

		if (validateFields()) {
			ClientLog.d(LOG_TAG, "All fields are valid");
			
			// Trimming happens only when storing, so validation saw the raw text: ' Ann ' counts
			// as 5 characters toward the 15 limit and is stored as 'Ann'.
			final String firstName = ((EditText) findViewById(R.id.firstName)).getText().toString();
			final String lastName = ((EditText) findViewById(R.id.lastName)).getText().toString();
			
			//these values are need in the next screen
			_creditScoreBean.setFirstName(firstName.trim());
			_creditScoreBean.setLastName(lastName.trim());

			final Intent creationIntent = new Intent(this, CreditScoreAddressActivity.class);
			creationIntent.putExtra("creditScoreBean", _creditScoreBean);
			startActivity(creationIntent);

		} else {
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}
	}

	/**
	 * This method validates the name fields and displays an error under each
	 * field that is too long or contains invalid characters.
	 * */
	private boolean validateFields() {

		// Each call first hides and clears both error labels, so messages from an earlier press
		// vanish once a field is valid; isValid only ever moves from true to false.
		boolean isValid = true;

		final EditText firstName = (EditText) findViewById(R.id.firstName);
		final EditText lastName = (EditText) findViewById(R.id.lastName);

		((TextView) findViewById(R.id.firstNameErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.lastNamesErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.firstNameErrorText)).setText("");
		((TextView) findViewById(R.id.lastNamesErrorText)).setText("");
		
		// An empty field skips both checks and leaves isValid unchanged, so a blank name passes.
		// Length is tested first, so a 16-character name gets only the too-long message and its
		// characters are never checked.
		if (!TextUtils.isEmpty(firstName.getText())) {
			if (firstName.getText().length() > 15) {
				showError(R.id.firstNameErrorText, FIRST_NAME_TOO_LONG);
				report("A-S501-FirstName-Error-TooLong");
				isValid = false;
			} else {
				final boolean isFirstNameValid = validateName(firstName.getText().toString());
				if (!isFirstNameValid) {
					showError(R.id.firstNameErrorText, FIRST_NAME_INVALID);
					report("A-S501-FirstName-Error-InvalidCharacters");
					isValid = false;
				}
			}
		}
		// Checked independently of the first name, so both error labels can show after one press.
		if (!TextUtils.isEmpty(lastName.getText())) {
			if (lastName.getText().length() > 15) {
				showError(R.id.lastNamesErrorText, LAST_NAME_TOO_LONG);
				report("A-S501-LastName-Error-TooLong");
				isValid = false;
			} else {
				final boolean isLastNameValid = validateName(lastName.getText().toString());
				if (!isLastNameValid) {
					showError(R.id.lastNamesErrorText, LAST_NAME_INVALID);
					report("A-S501-LastName-Error-InvalidCharacters");
					isValid = false;
				}
			}
		}
		return isValid;	
	}
	
	/**
	 * String.matches must cover the whole input, so 'Ann2' fails on its digit while "O'Brien"
	 * passes; the * would also accept an empty string.
	 */
	private boolean validateName(final String name) {
		//only leters A-Z, apostrophe, hyphen, and space is allowed
		return name.matches("[a-zA-Z-' ]*");
	}
	
	/**
	 * Puts the tracking ID under the key doOnCreate reads back.
	 */
	public static Intent getCreationIntent(final Activity callingActivity, final String trackingID) {
		final Intent creationIntent = new Intent(callingActivity, CreditScorePersonalDetailsActivity.class);
		creationIntent.putExtra("trackingID", trackingID);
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
		// Same screen code as the one in the report keys raised in validateFields.
		return "S501";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
