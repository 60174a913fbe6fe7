/*
 * Collects a card number, an expiration month and year, and in the full flow a security code, then
 * stores them in the CreditScoreBean from the previous screen and passes the bean on. Each submit
 * runs validation first. It clears all error labels, checks every field, reports each failure
 * under its own event name, and moves on only when nothing failed. The flow setting decides which
 * wizard header shows, whether the security code is asked for, and whether identity verification
 * or the billing address screen comes next. A tappable label opens a help popup placed over a
 * blocking overlay; taps on the overlay or popup, or a configuration change, close it.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.CCNumberValidationUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreditScorePaymentInformationActivity extends
		CreditScoreAbstractActivity {

	private static final String NO_MONTH = "You must select an expiration month";
	private static final String NO_YEAR = "You must select an expiration year";
	private static final String SECURITY_CODE_INVALID = "You must fill in your security number";
	private static final String NO_MATCH = "The credit card number you have entered does not match the payment source you have selected. Please try again";
	/**
	 * Last four card digits passed in by the caller; when present, the entered number must end
	 * with them.
	 */
	private String _fourDigitsOfCreditCard;
	private static final String LOG_TAG = CreditScorePaymentInformationActivity.class
			.getSimpleName();
	private CreditScoreBean _creditScoreBean;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_payment_information);
		super.doOnCreate(savedInstanceState);

		boolean freeCreditGuardTest = isFreeCreditGuardTest();
		setTitle(getTitleText(freeCreditGuardTest));
		// Error labels start hidden; validateFields resets them on every submit.
		findViewById(R.id.creditCardErrorText).setVisibility(View.GONE);
		findViewById(R.id.expMonthErrorText).setVisibility(View.GONE);
		findViewById(R.id.expYearErrorText).setVisibility(View.GONE);
		findViewById(R.id.securityCodeErrorText).setVisibility(View.GONE);

		// Both wizard headers start hidden, and exactly one is shown below according to the flow.
		findViewById(R.id.wizardHeaderRelativeStep2).setVisibility(View.GONE);
		findViewById(R.id.wizardHeaderRelativeStep3).setVisibility(View.GONE);
		findViewById(R.id.submitBtn_ref).setOnClickListener(nextPressed());

		TextView securityCodeLinkLabel = (TextView) findViewById(R.id.securityCodeLinkLabel);
		// The whole text is underlined so the label reads as a link.
		SpannableString content = new SpannableString("What is a Security Number?");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		securityCodeLinkLabel.setText(content);
		findViewById(R.id.securityCodeLinkLabel).setOnClickListener(
				getSecurityCodePopupContolller());
		// The overlay covers the form while the help popup is open; tapping it hides the overlay
		// and both popup layers.
		findViewById(R.id.blockScrollView).setVisibility(View.GONE);
		findViewById(R.id.blockScrollView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						findViewById(R.id.blockScrollView).setVisibility(
								View.GONE);
						findViewById(R.id.popupDialogLayout).setVisibility(
								View.GONE);
						findViewById(R.id.popupLayout)
								.setVisibility(View.GONE);
					}
				});
		findViewById(R.id.popupLayout).setVisibility(View.GONE);
		findViewById(R.id.popupDialogLayout).setVisibility(View.GONE);
		findViewById(R.id.popupDialogLayout).setOnClickListener(
				getSecurityCodePopupOnClick());
		String price = SettingsManager.getString(this,
				"credit_guard_monthly_fee");
		TextView titleLabel = (TextView) findViewById(R.id.paymentInformation);
		titleLabel.setText("Please enter your credit or debit card information. You will be billed a monthly fee of "
				+ price + ".");
		EditText editText = (EditText) findViewById(R.id.securityCode);
		// The activity itself receives key events from the security code field.
		editText.setOnKeyListener(this);

		Spinner spinner = (Spinner) findViewById(R.id.expMonth);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.months, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Index 0 is the placeholder, followed by ten years starting with the current one, so in
		// year Y the list reads Year, Y, Y+1 … Y+9; validation rejects position 0.
		String years[] = new String[11];
		years[0] = "Year";
		for (int i = 0; i < 10; i++) {
			years[i + 1] = Integer.toString(Calendar.getInstance().get(
					Calendar.YEAR)
					+ i);
		}
		Spinner year = (Spinner) findViewById(R.id.expYear);
		final AbstractArrayAdapter<CharSequence> yearAdapter = new AbstractArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year.setAdapter(yearAdapter);

		// The short flow drops the security code and shows this screen as step 2; the full flow
		// shows it as step 3.
		if (isShortFlowEnabled()) {
			findViewById(R.id.ccvContainer).setVisibility(View.GONE);
			findViewById(R.id.wizardHeaderRelativeStep2).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.wizardHeaderRelativeStep3).setVisibility(
					View.VISIBLE);
		}

		Intent intent = getIntent();

		_creditScoreBean = (CreditScoreBean) intent
				.getSerializableExtra("creditScoreBean");
		// May be absent, in which case no last-four-digit check is made.
		_fourDigitsOfCreditCard = getIntent().getStringExtra("4last_digits");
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
		if (validateFields()) {
			ClientLog.d(LOG_TAG, "All fields are valid");

			Spinner spinner = (Spinner) findViewById(R.id.expMonth);
			// The spinner position is used as the month number, since position 0 is the
			// placeholder that validation rejects; position 3 becomes month 3.
			int expMonth = spinner.getSelectedItemPosition();

			spinner = (Spinner) findViewById(R.id.expYear);
			String expYear = (String) spinner.getSelectedItem();

			EditText editText = (EditText) findViewById(R.id.creditCard);
			String creditCardNumber = editText.getText().toString();

			editText = (EditText) findViewById(R.id.securityCode);
			String securityCode = editText.getText().toString();

			_creditScoreBean.setCreditCardNumber(creditCardNumber);
			_creditScoreBean.setCreditCardSecurityCode(securityCode);
			// Pads the month to at least two digits: position 3 becomes "03" and 11 stays "11".
			DecimalFormat nft = new DecimalFormat("#00.###",
					new DecimalFormatSymbols(Locale.US));
			nft.setDecimalSeparatorAlwaysShown(false);
			String expMonthStr = nft.format((long) expMonth);
			_creditScoreBean.setCreditCardExpMonth(expMonthStr);
			_creditScoreBean.setCreditCardExpYear(expYear);

			Intent intent;
			// The short flow skips the billing address screen and goes to identity verification;
			// either way the updated bean travels as the creditScoreBean extra.
			if (isShortFlowEnabled()) {
				intent = new Intent(CreditScorePaymentInformationActivity.this,
						CreditScoreVerifyIdentityActivity.class);
			} else {
				intent = new Intent(CreditScorePaymentInformationActivity.this,
						CreditScoreBillingAddressActivity.class);

			}
			intent.putExtra("creditScoreBean", _creditScoreBean);
			startActivity(intent);
		} else {
			ClientLog.d(LOG_TAG, "Some fields are invalid");
		}
	}

	/**
	 * Checks every field without stopping at the first failure, so several errors can be shown and
	 * reported in one pass; returns true only if none failed.
	 */
	private boolean validateFields() {
		EditText editText = (EditText) findViewById(R.id.creditCard);
		EditText securityText = (EditText) findViewById(R.id.securityCode);
		Spinner spinner = (Spinner) findViewById(R.id.expMonth);
		Spinner yearSpinner = (Spinner) findViewById(R.id.expYear);

		boolean isDataValid = true;

		// Hidden and emptied so messages from an earlier submit do not linger.
		findViewById(R.id.creditCardErrorText).setVisibility(View.GONE);
		findViewById(R.id.expMonthErrorText).setVisibility(View.GONE);
		findViewById(R.id.expYearErrorText).setVisibility(View.GONE);
		findViewById(R.id.securityCodeErrorText).setVisibility(View.GONE);

		((TextView) findViewById(R.id.creditCardErrorText)).setText("");
		((TextView) findViewById(R.id.expMonthErrorText)).setText("");
		((TextView) findViewById(R.id.expYearErrorText)).setText("");
		((TextView) findViewById(R.id.securityCodeErrorText)).setText("");

		if (TextUtils.isEmpty(editText.getText().toString())) {
			showError(R.id.creditCardErrorText,
					"You must enter a credit card number");
			isDataValid = false;
			report("A-S506-CreditCardNumber-Error-Missing");
		} else {
			// Slot 0 holds the message, empty when the number passes, and slot 1 holds a failure
			// kind that selects the report event; kinds other than the two below show the message
			// without a report.
			String[] errorArray = CCNumberValidationUtil.validateNumber(editText
					.getText().toString());
			String error = errorArray[0];
			if (!TextUtils.isEmpty(error)) {
				showError(R.id.creditCardErrorText, error);
				isDataValid = false;
				if (errorArray[1].equals("BasicFailure")) {
					report("A-S506-CreditCardNumber-Error-BasicFailure");
				} else if (errorArray[1].equals("LuhnMod")) {
					report("A-S506-CreditCardNumber-Error-LuhnMod");
				}
			}

			// The suffix check runs even if the number already failed validation. For
			// "1234567890123456" the length is 16, so position 12 yields "3456".
			if (!TextUtils.isEmpty(_fourDigitsOfCreditCard)) {
				String toFourDigits = editText.getText().toString();

				int position = toFourDigits.length() - 4;

				// Numbers shorter than four digits are compared as they are
				if (position >= 0) {
					toFourDigits = toFourDigits.substring(position,
							toFourDigits.length());
				}
				if (!toFourDigits.equals(_fourDigitsOfCreditCard)) {
					showError(R.id.creditCardErrorText, NO_MATCH);
					isDataValid = false;
					report("A-S506-CreditCardNumber-Error-Mismatch");
				}

			}

		}

		// Position 0 is the placeholder entry and counts as no selection, as does an empty item.
		if (TextUtils.isEmpty((String) spinner.getSelectedItem())
				|| spinner.getSelectedItemPosition() == 0) {
			showError(R.id.expMonthErrorText, NO_MONTH);
			isDataValid = false;
			report("A-S506-ExpirationMonth-Error-Missing");
		}
		if (TextUtils.isEmpty((String) yearSpinner.getSelectedItem())
				|| yearSpinner.getSelectedItemPosition() == 0) {
			showError(R.id.expYearErrorText, NO_YEAR);
			isDataValid = false;
			report("A-S506-ExpirationYear-Error-Missing");
		}
		// The date check runs only when both spinners hold real choices. It gets the month
		// position and the parsed year, for example 5 and the chosen year, and its error appears
		// under the month.
		if (!TextUtils.isEmpty((String) spinner.getSelectedItem())
				&& !TextUtils.isEmpty((String) yearSpinner.getSelectedItem())
				&& spinner.getSelectedItemPosition() != 0
				&& yearSpinner.getSelectedItemPosition() != 0) {

			Integer expMonth = spinner.getSelectedItemPosition();
			Integer expYear = Integer.parseInt((String) yearSpinner
					.getSelectedItem());
			String error = CCNumberValidationUtil.validateExpDate(expMonth,
					expYear);
			if (!TextUtils.isEmpty(error)) {
				showError(R.id.expMonthErrorText, error);
				isDataValid = false;
				report("A-S506-ExpirationDate-Error-DatePassed");
			}

		}

		// Only the full flow asks for the code. It must be 3 or 4 characters before the card-aware
		// check runs: "12" is reported as TooShort and "12345" as TooLong.
		if (!isShortFlowEnabled()) {
			String cvv = securityText.getText().toString();
			if (TextUtils.isEmpty(cvv) || cvv.length() < 3 || cvv.length() > 4) {
				showError(R.id.securityCodeErrorText, SECURITY_CODE_INVALID);
				isDataValid = false;
				if (TextUtils.isEmpty(cvv)) {
					report("A-S506-SecurityCode-Error-Missing");
				} else if (cvv.length() < 3) {
					report("A-S506-SecurityCode-Error-TooShort");
				} else if (cvv.length() > 4) {
					report("A-S506-SecurityCode-Error-TooLong");
				}
			} else {
				// The code is checked against the entered card number; a non-empty slot 0 is the
				// message, and slot 1 supplies the event name suffix.
				String[] cvvFailArray = CCNumberValidationUtil.validateCvv(cvv,
						editText.getText().toString(), false);
				if ((cvvFailArray != null)
						&& !TextUtils.isEmpty(cvvFailArray[0])) {
					showError(R.id.securityCodeErrorText, cvvFailArray[0]);
					isDataValid = false;
					report("A-S506-SecurityCode-Error-" + cvvFailArray[1]);
				}
			}
		}
		return isDataValid;
	}

	public static Intent getCreationIntent(Activity activity) {
		Intent intent = new Intent(activity,
				CreditScorePaymentInformationActivity.class);
		return intent;
	}

	/**
	 * Places the help popup relative to the tapped label by setting its left and top margins, then
	 * shows the overlay and the popup layers.
	 */
	private View.OnClickListener getSecurityCodePopupContolller() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				report("A-S506-SecurityCodeInfo");
				int onWindow[] = new int[2];
				int onScreen[] = new int[2];

				v.getLocationInWindow(onWindow);
				v.getLocationOnScreen(onScreen);

				ClientLog.d(LOG_TAG, "onWindow[0]=" + onWindow[0]
						+ " onWindow[1]=" + onWindow[1]);
				ClientLog.d(LOG_TAG, "onScreen[0]=" + onScreen[0]
						+ " onScreen[1]=" + onScreen[1]);

				View billerPopup = findViewById(R.id.popupDialogLayout);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				int left;
				int top;
				int right;
				int buttom;
				int markX;
				int markY;
				int shiftX;
				int shiftY;

				markX = onWindow[0];
				markY = onWindow[1];
				// Fixed offsets in density-independent units, moved by one unit each in landscape.
				shiftX = 125;
				shiftY = 205;

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					shiftX = 124;
					shiftY = 206;
				}

				final float scale = getResources().getDisplayMetrics().density;
				// Converted to pixels with rounding; at density 2.0, 125 gives (int)(250.5) = 250.
				int shiftXPixels = (int) (shiftX * scale + 0.5f);
				int shiftYPixels = (int) (shiftY * scale + 0.5f);

				// For a label at window x 600 with a 250-pixel shift, the left margin is 350.
				left = markX - shiftXPixels;
				top = markY - shiftYPixels;
				right = 0;
				buttom = 0;

				ClientLog.d(LOG_TAG, "markX=" + markX + " markY=" + markY
						+ " shiftXPixels=" + shiftXPixels + " shiftYPixels="
						+ shiftYPixels);

				p.setMargins(left, top, right, buttom);

				// The new layout params replace the popup's earlier ones, margins included.
				billerPopup.setLayoutParams(p);
				findViewById(R.id.blockScrollView).setVisibility(View.VISIBLE);

				billerPopup.setVisibility(View.VISIBLE);

				findViewById(R.id.popupLayout).setVisibility(View.VISIBLE);

			}
		};
		return onClickListener;
	}

	/**
	 * Hides popupLayout and the overlay but does not change popupDialogLayout's own visibility;
	 * the overlay's handler hides that one too.
	 */
	private View.OnClickListener getSecurityCodePopupOnClick() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.popupLayout).setVisibility(View.GONE);
				findViewById(R.id.blockScrollView).setVisibility(View.GONE);

			}
		};
		return onClickListener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes the popup because its margins were computed from the label's position in the old
		// configuration.
		findViewById(R.id.popupLayout).setVisibility(View.GONE);
		findViewById(R.id.blockScrollView).setVisibility(View.GONE);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected String getTrackingID() {
		// Needs the bean from the launching intent.
		return _creditScoreBean.getTrackingID();
	}

	@Override
	protected String getReportingName() {
		return "S506";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// This screen registers no content observers.
		return null;
	}

}
