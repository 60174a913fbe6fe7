/*
 * Collects the applicant's street, city, state and zip code on one step of the credit score
 * sign-up, checks them, and passes them on to the next screen inside the shared CreditScoreBean.
 * doOnCreate builds the form and reads the bean from the launching intent. The submit button runs
 * validateAndStartNextActivity, which calls validateFields. Only if every check passes does it
 * copy the four values into the bean and start the next activity, which gets the bean under the
 * same "creditScoreBean" key.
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

public class CreditScoreAddressActivity extends CreditScoreAbstractActivity {

	private static final String 	LOG_TAG 	= CreditScoreAddressActivity.class.getSimpleName();
	/**
	 * Bean received from the previous step's intent. It must be present, because getTrackingID and
	 * validateAndStartNextActivity use it without a null check.
	 */
	private CreditScoreBean _creditScoreBean;
	/**
	 * User-facing error messages. The limits stated in the texts match the checks in
	 * validateFields: 30 characters for street, 20 for city and exactly 5 for zip.
	 */
	private static final String STREET_TOO_LONG = "Your street address & unit cannot be longer than 30 characters";
	private static final String STREET_INVALID = "Your street address & unit contain invalid characters";
	private static final String CITY_TOO_LONG = "Your city cannot be longer than 20 characters";
	private static final String CITY_INVALID = "Your city contains an invalid character";
	private static final String ZIP_INVALID_CHARS = "Your zip code contains an invalid character";
	private static final String ZIP_INVALID = "Your zip code has less than five numbers.  Please try again";
	private static final String EMPTY_STATE = "You must select a state";
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.credit_score_address);

		super.doOnCreate(savedInstanceState);

		boolean isFreeCreditGuardTest = isFreeCreditGuardTest ();
		setTitle( getTitleText (isFreeCreditGuardTest) );
		
		// Exactly one of the two wizard headers is visible: the step-2 header for the free Credit
		// Guard test and the regular header otherwise.
		findViewById(R.id.wizardHeaderRelative).setVisibility(isFreeCreditGuardTest?View.GONE:View.VISIBLE);
		findViewById(R.id.wizardHeaderRelativeStep2).setVisibility(isFreeCreditGuardTest?View.VISIBLE:View.GONE);
		
		this.findViewById(R.id.streetAddressErrorText).setVisibility(View.GONE);
		this.findViewById(R.id.cityErrorText).setVisibility(View.GONE);
		this.findViewById(R.id.zipCodeErrorText).setVisibility(View.GONE);
		this.findViewById(R.id.stateErrorText).setVisibility(View.GONE);

		this.findViewById(R.id.submitBtn_ref).setOnClickListener(nextPressed());

		EditText txtbox=(EditText)findViewById(R.id.zipCode);
		// The activity itself receives the key events typed into the zip field.
		txtbox.setOnKeyListener(this);

		Spinner spinner = (Spinner) findViewById(R.id.state);
		// State choices come from the states string array resource. The selected item is later
		// cast to String for validation and storage.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.states, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
        
		_creditScoreBean = (CreditScoreBean) getIntent().getSerializableExtra("creditScoreBean");
	}

	private View.OnClickListener nextPressed(){

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndStartNextActivity();
			}
		};

	}

	@Override
	protected void validateAndStartNextActivity() {
		if(validateFields()){
			ClientLog.d(LOG_TAG, "All fields are valid");
			
			String city = ((EditText) findViewById(R.id.city)).getText().toString();
			String street = ((EditText) findViewById(R.id.streetAddress)).getText().toString();
			String state = (String)((Spinner) findViewById(R.id.state)).getSelectedItem();
			String zipCode = ((EditText) findViewById(R.id.zipCode)).getText().toString();
			
			_creditScoreBean.setCity(city);
			_creditScoreBean.setStreet(street);
			_creditScoreBean.setState(state);
			_creditScoreBean.setZipCode(zipCode);
			
			// With the short flow and the free Credit Guard test the next screen is identity
			// verification, and with the short flow alone it is payment information. Without the
			// short flow it is user name and password.
			Intent intent  = null;
			if(isShortFlowEnabled()){
				if(isFreeCreditGuardTest()){
					intent = new Intent(this, CreditScoreVerifyIdentityActivity.class);
				} else {
					intent = new Intent(this, CreditScorePaymentInformationActivity.class);	
				}
				
			} else {
				intent = new Intent(this, CreditScoreUserAndPasswordActivity.class);
			}
			
			intent.putExtra("creditScoreBean", _creditScoreBean);
			startActivity(intent);
		} else {
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}
	}

	/**
	 * Returns true only if every field passes. All fields are checked without stopping at the
	 * first failure, so each invalid field shows its own error at once and each failure is
	 * reported under its own event name.
	 */
	private boolean validateFields() {
		EditText streetAdress = ((EditText) findViewById(R.id.streetAddress));
		EditText city = ((EditText) findViewById(R.id.city));
		EditText zipCode = ((EditText) findViewById(R.id.zipCode));
		Spinner state = (Spinner) findViewById(R.id.state);
		
		((TextView) findViewById(R.id.streetAddressErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.cityErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.zipCodeErrorText)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.stateErrorText)).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.streetAddressErrorText)).setText("");
		((TextView) findViewById(R.id.cityErrorText)).setText("");
		((TextView) findViewById(R.id.zipCodeErrorText)).setText("");
		((TextView) findViewById(R.id.streetAddressErrorText)).setText("");
		
		// Errors from an earlier submit were hidden and cleared above. The flag starts true and
		// any failed check below sets it false.
		boolean isFormValid = true;
		
		// An empty street skips both checks and is accepted. A non-empty one gets at most one
		// error, because the character check runs only when the length is within 30. For example,
		// a 31-character street shows STREET_TOO_LONG even if it also holds invalid characters.
		if(!TextUtils.isEmpty(streetAdress.getText())){
			if(streetAdress.getText().length() > 30){
				showError(R.id.streetAddressErrorText, STREET_TOO_LONG);
				report("A-S502-Street-Error-TooLong");
				isFormValid = false;
			} else if (!validateAddress(streetAdress.getText().toString())){
				showError(R.id.streetAddressErrorText, STREET_INVALID);
				report("A-S502-Street-Error-InvalidCharacters");
				isFormValid = false;
			}
		}
		
		// City follows the same rules with a 20-character limit: an empty city passes, and being
		// too long takes priority over invalid characters.
		if(!TextUtils.isEmpty(city.getText())){
			if(city.getText().length() > 20){
				showError(R.id.cityErrorText, CITY_TOO_LONG);
				report("A-S502-City-Error-TooLong");
				isFormValid = false;
			} else if(!validateAddress(city.getText().toString())){
				showError(R.id.cityErrorText, CITY_INVALID);
				report("A-S502-City-Error-InvalidCharacters");
				isFormValid = false;
			} 
		}
		
		
		// A null or empty selected item counts as a missing state.
		if(TextUtils.isEmpty((String)state.getSelectedItem())){
			showError(R.id.stateErrorText, EMPTY_STATE);
			report("A-S502-State-Error-Missing");
			isFormValid = false;
		}
		// Length is checked before content. "1234" shows ZIP_INVALID and reports TooShort, and an
		// empty field shows ZIP_INVALID and reports Missing. "12a45" has five characters, so it
		// reaches the digit check and shows ZIP_INVALID_CHARS.
		if(TextUtils.isEmpty(zipCode.getText()) || zipCode.getText().length() != 5){
			showError(R.id.zipCodeErrorText, ZIP_INVALID);
			
			if(TextUtils.isEmpty(zipCode.getText())){
				report("A-S502-ZipCode-Error-Missing");
			} else if(zipCode.getText().length() != 5){
				report("A-S502-ZipCode-Error-TooShort");
			}
			isFormValid = false;
		} else {
			if(!TextUtils.isDigitsOnly(zipCode.getText())){
				showError(R.id.zipCodeErrorText, ZIP_INVALID_CHARS);
				report("A-S502-ZipCode-Error-InvalidCharacters");
				isFormValid = false;
			}
		}
		
		return isFormValid;
	}

	/**
	 * matches() requires the whole string to fit the class of ASCII letters, digits, spaces and
	 * the listed punctuation. Because of the star, an empty string also matches.
	 */
	private boolean validateAddress(String address) {
		return address.matches("[0-9a-zA-Z-,.'/# ]*");
	}

	
	
	/**
	 * Plain intent with no extras, so the caller must add the creditScoreBean extra that
	 * doOnCreate reads.
	 */
	public static Intent getCreationIntent(Activity activity) {
		return new Intent(activity, CreditScoreAddressActivity.class);
	}

	 @Override
	 public String getScreenId()
	 {
	   return LOG_TAG;
	 }

		@Override
		protected String getTrackingID() {
			return _creditScoreBean.getTrackingID();
		}
		@Override
		protected String getReportingName() {
			// Reporting name for this screen, the same S502 that appears in the event names sent
			// by validateFields.
			return "S502";
		}

		@Override
		protected List<ContentObserver> getContentObservers() {
			return null;
		}
}
