/*
 * Collects the billing address for a credit score sign-up, or copies the home address already held
 * in the bean when the "same billing address" box is checked. The bean arrives as the
 * "creditScoreBean" intent extra in doOnCreate, and the next-button handler,
 * validateAndStartNextActivity and getTrackingID all read that field afterwards. On submit, the
 * fields are checked one by one, with an inline error and a report event for each failure. Only
 * when every field passes are the values written into the bean, which is then passed on to the
 * identity verification screen.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;

import java.util.List;

public class CreditScoreBillingAddressActivity extends CreditScoreAbstractActivity {

	private static final String EMPTY_STREET = "You must fill in your billing address";
	private static final String STREET_INVALID = "Your street address & unit contain invalid characters";
	private static final String STREET_TOO_LONG = "Your street address & unit cannot be longer than 30 characters";

	private static final String EMPTY_CITY = "You must fill in your city name";
	private static final String CITY_TOO_LONG = "Your city cannot be longer than 20 characters";
	private static final String CITY_INVALID = "Your city contains an invalid character";

	private static final String EMPTY_STATE = "You must select a state";

	private static final String ZIP_INVALID = "Your zip code has less than five numbers.  Please try again";
	private static final String ZIP_INVALID_CHARS = "Your zip code contains an invalid character";

	private static final String LOG_TAG = CreditScoreBillingAddressActivity.class.getSimpleName();
	private CreditScoreBean _creditScoreBean;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_billing_address);
		// The layout is set before the base class setup runs, and the views below are looked up
		// only after both.
		super.doOnCreate(savedInstanceState);

		// The flag comes from the base class and only affects which title text is shown.
		boolean isFreeCreditGuardTest = isFreeCreditGuardTest();
		setTitle(getTitleText(isFreeCreditGuardTest));

		// All four error labels start hidden, and only showError makes one visible during
		// validation.
		findViewById(R.id.streetAddressErrorText).setVisibility(View.GONE);
		findViewById(R.id.cityErrorText).setVisibility(View.GONE);
		findViewById(R.id.zipCodeErrorText).setVisibility(View.GONE);
		findViewById(R.id.stateErrorText).setVisibility(View.GONE);

		// This view covers the address fields while the checkbox is checked, so it starts hidden.
		findViewById(R.id.hideBillingAdress).setVisibility(View.GONE);
		CheckBox sameBilling = (CheckBox) findViewById(R.id.sameBillingAddress);
		sameBilling.setOnCheckedChangeListener(sameBillingAddressCheckChanged());

		findViewById(R.id.submitBtn_ref).setOnClickListener(nextPressed());

		EditText zipCode = (EditText) findViewById(R.id.zipCode);
		// The activity itself receives key events typed into the zip code field.
		zipCode.setOnKeyListener(this);

		// The spinner entries come from a string-array resource, and validateFields treats an
		// empty selected entry as no state chosen.
		Spinner stateView = (Spinner) findViewById(R.id.state);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.states,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateView.setAdapter(adapter);
		
		// The bean must be present: both submit paths and getTrackingID dereference it without a
		// null check.
		_creditScoreBean = (CreditScoreBean) getIntent().getSerializableExtra("creditScoreBean");
	}

	/**
	 * When checked, this disables the four fields and lays the cover view over them at their
	 * current size. It also clears any shown errors and hides the keyboard. When unchecked, it
	 * re-enables the fields and removes the cover. Both branches report an event.
	 */
	private CompoundButton.OnCheckedChangeListener sameBillingAddressCheckChanged() {
		final Activity activity = this;
		return new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				View hideBillingAdress = findViewById(R.id.hideBillingAdress);
				LinearLayout fields = (LinearLayout) findViewById(R.id.billingFields);
				if (isChecked) {
					// The field block's measured size is read now so the cover view is at least as
					// large as the fields it hides.
					int hieght = fields.getHeight();
					int width = fields.getWidth();
					findViewById(R.id.streetAddress).setEnabled(false);
					findViewById(R.id.city).setEnabled(false);
					findViewById(R.id.state).setEnabled(false);
					findViewById(R.id.zipCode).setEnabled(false);

					hideBillingAdress.setVisibility(View.VISIBLE);
					hideBillingAdress.setMinimumHeight(hieght);
					hideBillingAdress.setMinimumWidth(width);
					// Errors are cleared because checked fields are skipped by validation and
					// their old messages would no longer apply.
					clearErrors();
					ViewUtil.hideKeyboard(activity, activity.getCurrentFocus());

					report("A-S507-SelectCheckBox");
				} else {
					findViewById(R.id.streetAddress).setEnabled(true);
					findViewById(R.id.city).setEnabled(true);
					findViewById(R.id.state).setEnabled(true);
					findViewById(R.id.zipCode).setEnabled(true);

					hideBillingAdress.setVisibility(View.GONE);

					report("A-S507-UnselectCheckBox"); 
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
		boolean sameBilling = ((CheckBox) findViewById(R.id.sameBillingAddress)).isChecked();
		// The || short-circuits, so with the box checked validateFields never runs and anything
		// typed in the fields is ignored.
		if (sameBilling || validateFields()) {
			ClientLog.d(LOG_TAG, "All fields are valid");
			if (!sameBilling) {
				String city = ((EditText) findViewById(R.id.city)).getText().toString();
				String street = ((EditText) findViewById(R.id.streetAddress)).getText().toString();
				// The selected item is cast to String because the spinner adapter holds the
				// string-array entries.
				String state = (String) ((Spinner) findViewById(R.id.state)).getSelectedItem();
				String zipCode = ((EditText) findViewById(R.id.zipCode)).getText().toString();
				
				_creditScoreBean.setBillingCity(city);
				_creditScoreBean.setBillingStreet(street);
				_creditScoreBean.setBillingState(state);
				_creditScoreBean.setBillingZipCode(zipCode);
			} else {
				// The home address stored earlier in the bean becomes the billing address.
				_creditScoreBean.setBillingCity(_creditScoreBean.getCity());
				_creditScoreBean.setBillingStreet(_creditScoreBean.getStreet());
				_creditScoreBean.setBillingState(_creditScoreBean.getState());
				_creditScoreBean.setBillingZipCode(_creditScoreBean.getZipCode());
			}
			
			Intent intent = new Intent(CreditScoreBillingAddressActivity.this, CreditScoreVerifyIdentityActivity.class);
			// The updated bean is forwarded under the same key this screen read it from.
			intent.putExtra("creditScoreBean", _creditScoreBean);
			startActivity(intent);
		} else {
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}	
	}

	/**
	 * Every field is checked even after an earlier one fails, so all errors show at once, and each
	 * field shows only its first failing rule. For example, a 31-character street shows only the
	 * too-long message and skips the character check.
	 */
	private boolean validateFields() {
		boolean isValid = true;

		EditText streetAdress = (EditText) findViewById(R.id.streetAddress);
		EditText city = (EditText) findViewById(R.id.city);
		EditText zipCode = (EditText) findViewById(R.id.zipCode);
		Spinner state = (Spinner) findViewById(R.id.state);

		// Errors from a previous submit are removed before the new checks run.
		clearErrors();

		if (TextUtils.isEmpty(streetAdress.getText())) {
			showError(R.id.streetAddressErrorText,EMPTY_STREET);
			report("A-S507-Street-Error-Missing");
			isValid = false;
		} else if (streetAdress.getText().length() > 30) {
			showError(R.id.streetAddressErrorText,STREET_TOO_LONG);
			report("A-S507-Street-Error-TooLong");
			isValid = false;
		} else if (validateAddress(streetAdress.getText().toString()) == false) {
			showError(R.id.streetAddressErrorText,STREET_INVALID);
			report("A-S507-Street-Error-InvalidCharacters");
			isValid = false;
		}

		if (TextUtils.isEmpty(city.getText())) {
			showError(R.id.cityErrorText,EMPTY_CITY);
			report("A-S507-City-Error-Missing");
			isValid = false;
		} else if (city.getText().length() > 20) {
			showError(R.id.cityErrorText,CITY_TOO_LONG);
			report("A-S507-City-Error-TooLong");
			isValid = false;
		} else if (validateAddress(city.getText().toString()) == false) {
			showError(R.id.cityErrorText,CITY_INVALID);
			report("A-S507-City-Error-InvalidCharacters");
			isValid = false;
		}

		if (TextUtils.isEmpty((String) state.getSelectedItem())) {
			showError(R.id.stateErrorText,EMPTY_STATE);
			report("A-S507-State-Error-Missing");
			isValid = false;
		}

		// Any length other than exactly 5 fails here. For example, "1234" and "123456" both report
		// TooShort, while an empty field reports Missing.
		if (TextUtils.isEmpty(zipCode.getText())
				|| zipCode.getText().length() != 5) {
			showError(R.id.zipCodeErrorText,ZIP_INVALID);

			if (TextUtils.isEmpty(zipCode.getText())) {
				report("A-S507-ZipCode-Error-Missing");
			} else if (zipCode.getText().length() != 5) {
				report("A-S507-ZipCode-Error-TooShort"); 
			}

			isValid = false;
		}

		else if (!TextUtils.isDigitsOnly(zipCode.getText())) {
			showError(R.id.zipCodeErrorText,ZIP_INVALID_CHARS);
			report("A-S507-ZipCode-Error-InvalidCharacters");
			isValid = false;
		}

		return isValid;
	}

	
	
	/**
	 * Hides the error labels and blanks their text so the next validation starts clean.
	 */
	private void clearErrors(){
		((TextView)findViewById(R.id.streetAddressErrorText)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.cityErrorText)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.zipCodeErrorText)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.stateErrorText)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.streetAddressErrorText)).setText("");
		((TextView)findViewById(R.id.cityErrorText)).setText("");
		((TextView)findViewById(R.id.zipCodeErrorText)).setText("");
		((TextView)findViewById(R.id.streetAddressErrorText)).setText("");
	}

	/**
	 * matches requires the whole string to fit the character class: letters, digits, space and a
	 * few punctuation marks. An empty string passes, but both callers reject empty input before
	 * calling this.
	 */
	private boolean validateAddress(String text) {
		return text.matches("[0-9a-zA-Z-,.'/# ]*");
	}

	/**
	 * The intent carries no extras, so the caller adds the bean under "creditScoreBean" itself.
	 */
	public static Intent getCreationIntent(Activity context) {
		Intent intent = new Intent(context, CreditScoreBillingAddressActivity.class);
		return intent;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected String getTrackingID() {
		// Tracking comes from the bean, so it is only available after doOnCreate has read the
		// extra.
		return _creditScoreBean.getTrackingID();
	}

	@Override
	protected String getReportingName() {
		// "S507" matches the prefix used in every report event on this screen.
		return "S507";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
