/*
 * Runs the screen where a user enters a card number, expiry month and year, and security code,
 * then moves on to the card-holder screen. Prefill values arrive through the fragment arguments,
 * and populateViews applies each one a single time. Editor actions and spinner selections pass
 * focus along the chain: number, then month, then year, then code, then the Done button. onClick
 * validates the fields in a fixed order, stores a PayByCCBean on the application and starts
 * CCHolderInformation. onFragmentResume reads failure extras from a returned Intent and shows them
 * as a popup or as an inline error.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.CCNumberValidationUtil;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class ConfigureCCPaymentMethod extends BillPayFragment implements View.OnClickListener, PMConfigFragment {

	private static final String LOG_TAG = "ConfigureCCPaymentMethod";
	public static final int PAYMENT_METHOD_EDITED = 9877;
	
	/**
	 * Puts only non-empty values into the bundle, under the same keys that populateViews reads, so
	 * a missing field is simply left blank. For example, ("", "05", null, "") yields a bundle
	 * holding only cardExpMonthExtra.
	 */
	public static Bundle getCreationArguments(String cardNumber, String cardExpMonth, String cardExpYear, String cardCvv) {
    	Bundle bundle = new Bundle();
    	if (!TextUtils.isEmpty(cardNumber)) {
    		bundle.putString("cardNumberExtra", cardNumber);
    	}
    	if (!TextUtils.isEmpty(cardExpMonth)) {
    		bundle.putString("cardExpMonthExtra", cardExpMonth);
    	}
    	if (!TextUtils.isEmpty(cardExpYear)) {
    		bundle.putString("cardExpYearExtra", cardExpYear);
    	}
    	if (!TextUtils.isEmpty(cardCvv)) {
    		bundle.putString("cvvExtra", cardCvv);
    	}
    	
    	return bundle;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		View v =  inflater.inflate(R.layout.cc_method_conf_layout, container, false);
		// The result of the super call is ignored; the locally inflated view is the one returned
		// and later searched by findViewInFragmentRootView.
		super.onCreateView(inflater,container,savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		// Wires the listeners and fills both spinners before populateViews runs, because
		// populateViews looks up prefill positions in those spinner adapters.
		super.doOnActivityCreated(bundle);
		final View doneBtn = this.findViewInFragmentRootView(R.id.cc_config_doneBtnPayment);
		doneBtn.setOnClickListener(this);
		EditText routingNumEditText = (EditText) this.findViewInFragmentRootView(R.id.cc_config_routingNum);
		final EditText cvvNumEditText = (EditText) this.findViewInFragmentRootView(R.id.cc_config_cvv);
		final Spinner expMonth = (Spinner) this.findViewInFragmentRootView(R.id.expMonth);
		final Spinner expYear = (Spinner) this.findViewInFragmentRootView(R.id.expYear);
		
		// Keeps a reference to this fragment so the anonymous CVV listener below can call onClick
		// with the Done button.
		final View.OnClickListener onClickListener = this;
		// When the user submits the number field, the month dropdown opens if its first entry is
		// still selected (position below 1); otherwise focus jumps to the code field.
		routingNumEditText.setOnEditorActionListener(new OnEditorActionNoDown(){

			@Override
			public boolean onEditorAction(TextView v) {
				if (expMonth.getSelectedItemPosition() < 1) {
					expMonth.performClick();
				}
				else {
					cvvNumEditText.requestFocus();
				}
				return true;
			}
			
		});
		cvvNumEditText.setOnEditorActionListener(new OnEditorActionNoDown(){
			@Override
			public boolean onEditorAction(TextView v) {
	            // Submitting the code field acts like tapping Done. The Done button is passed, not
	            // the text field, so the click throttle and re-enabling in onClick apply to the
	            // button.
	            onClickListener.onClick(doneBtn);
	            ViewUtil.hideKeyboard(ConfigureCCPaymentMethod.this.getMyActivity(), v);
				return true;
			}
		});
		this.findViewInFragmentRootView(R.id.kyc_questionMark).setOnClickListener(getQuestionMarkContainer());

		// All error labels start hidden. onClick later re-hides the first three of them but never
		// the generic one.
		this.findViewInFragmentRootView(R.id.cc_config_routinError).setVisibility(View.GONE);
		this.findViewInFragmentRootView(R.id.expYearErrorText).setVisibility(View.GONE);
		this.findViewInFragmentRootView(R.id.cc_config_cvvError).setVisibility(View.GONE);
		this.findViewInFragmentRootView(R.id.cc_config_genericError).setVisibility(View.GONE);
				
		// creating the spinner
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getMyActivity(), R.array.pay_by_cc_months,
				android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expMonth.setAdapter(adapter);
		expMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// Ignores the first onItemSelected callback, which a Spinner typically sends for its
			// initial selection without any user action, so auto-advancing only follows real
			// choices.
			boolean skipFirst = true;
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (!skipFirst) {
					if (expYear.getSelectedItemPosition() < 1) {
						expYear.performClick();
					}
					else {
						cvvNumEditText.requestFocus();
					}
					
				}
				skipFirst = false;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});

		// Index 0 holds the "Year" entry that isExpDateEmpty detects, and indices 1 to 11 hold the
		// current year Y through Y+10. A past expiry year therefore cannot be selected or
		// prefilled.
		String[] years = new String[12];
		years[0] = "Year";
		for (int i = 0; i < 11; i++) {
			years[i + 1] = Integer.toString(java.util.Calendar.getInstance()
					.get(java.util.Calendar.YEAR)
					+ i);
			ClientLog.d(LOG_TAG, "years["+i+"]=" + years[i]);
		}
		AbstractArrayAdapter<CharSequence> yearAdapter = new AbstractArrayAdapter<CharSequence>( getMyActivity(),android.R.layout.simple_spinner_item, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expYear.setAdapter(yearAdapter);
		expYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			boolean skipFirst = true;
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (!skipFirst) {
					cvvNumEditText.requestFocus();
				}
				skipFirst = false;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		boolean skipCreditCardNumber = isSkipCreditCardNumber();
		// When the card number is not needed, its field is hidden and the month dropdown opens
		// straight away; otherwise the number field gets focus and the keyboard.
		if (skipCreditCardNumber){
			this.findViewInFragmentRootView(R.id.cc_config_routingNum).setVisibility(View.GONE);
			expMonth.performClick();
		}
		else {
			routingNumEditText.requestFocus();
			ViewUtil.showKeyboard(getActivity(),routingNumEditText);
		}

		BillsPayUtils.hideRedHeader(this.getMyActivity());
		
		populateViews();
    }

	private boolean isSkipCreditCardNumber() {
		// Unlike getGreenLabel, this reads the payment method bean without a null check.
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		boolean skipCreditCardNumber = paymentMethodBean.isSkipCreditCardNumber();
		return skipCreditCardNumber;
	}

	private View.OnClickListener getQuestionMarkContainer() {
		View.OnClickListener result = new View.OnClickListener(){
			public void onClick(View v) {
				
				// Reports an analytics event for the hint tap, then shows the security-code popup
				// anchored to the tapped view.
				getMyActivity().reportEventGoogle("BillPay", "CreditCardHolderDetailsSetupHint", "", 0);
				BillsPayUtils.popSecurityCodePopup(getMyActivity(), v);
			
				
			}
		};
		return result;
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Appends a "flow" subevent to any subevent string already in the props. When none exists,
		// the new subevent string is used alone.
		LinkedHashMap<String, String> props = getProps("PV-S50C", this.getPaymentItemBean());
		String oldSubevents = props.get(Events.SUBEVENT);
		SubEvent subevents = new SubEvent();
		subevents.addSubEvent("flow", getFlowSubeventValue());
		String s = TextUtils.isEmpty(oldSubevents) ? subevents.toString() : oldSubevents + subevents.toString();
		props.put(Events.SUBEVENT, s);
		return props;
	}

	/**
	 * Subclasses can override this to tag analytics with a different flow name.
	 */
	protected String getFlowSubeventValue() {
		return "singlePageCardConfig";
	}

	private void populateViews() {
			// Fills the header and applies any argument prefill. It must run after the spinner
			// adapters are set in doOnActivityCreated.
			PaymentMethodBean bean = this.getPaymentMethodBean();
			TextView methodName =  (TextView) this.findViewInFragmentRootView(R.id.cc_config_methodName);
			methodName.setText(bean.getAccountLabel());
			
			TextView maskedNumber = (TextView) this.findViewInFragmentRootView(R.id.cc_config_maskedNumber);
			// The masked number is shown only when the sub-account number is neither null nor
			// empty.
			if (bean.getSubAccountNumber() != null && !bean.getSubAccountNumber().equals("")) {
				this.findViewInFragmentRootView(R.id.cc_config_maskedNumber).setVisibility(
						View.VISIBLE);
				maskedNumber.setText(bean.getSubAccountNumber());
			}
			else {
				this.findViewInFragmentRootView(R.id.cc_config_maskedNumber)
					.setVisibility(View.GONE);
			}
			
			// The whole header is hidden for an anonymous card add, or when both the label and the
			// sub-account number are empty.
			if (BillsPayUtils.isAddAnonymousCard(bean) || (TextUtils.isEmpty(bean.getAccountLabel()) && TextUtils.isEmpty(bean.getSubAccountNumber()))) {
				this.findViewInFragmentRootView(R.id.cc_config_header_layout).setVisibility(View.GONE);
			}
			TextView textView = (TextView) findViewInFragmentRootView(R.id.method_config_greenTitle);
			textView.setText(getGreenLabel());
			
			EditText ccNum = (EditText) this.findViewInFragmentRootView(R.id.cc_config_routingNum);
			Spinner expMonth = (Spinner) this.findViewInFragmentRootView(R.id.expMonth);
			Spinner expYear = (Spinner) this.findViewInFragmentRootView(R.id.expYear);
			EditText cvvNumEditText = (EditText) this.findViewInFragmentRootView(R.id.cc_config_cvv);
			ccNum.setHint(getCardNumberHint());
			String cardNumber = getArguments().getString("cardNumberExtra");
			if (!TextUtils.isEmpty(cardNumber)) {
				ccNum.setText(cardNumber);
				getArguments().putString("cardNumberExtra", null);//only once
			}
			String cardExpMonthDate = getArguments().getString("cardExpMonthExtra");
			if (!TextUtils.isEmpty(cardExpMonthDate)) {
				ArrayAdapter<CharSequence> monthAdapter = (ArrayAdapter<CharSequence>) expMonth.getAdapter();
				// getPosition matches by equals against the adapter entries; a value not in the
				// list returns -1 and leaves the current selection unchanged.
				int spinnerPosition = monthAdapter.getPosition(cardExpMonthDate);

				//set the default according to value
				if (spinnerPosition >= 0) {
					expMonth.setSelection(spinnerPosition);
				}
				getArguments().putString("cardExpMonthExtra", null);//only once
			}
			String cardExpYearDate = getArguments().getString("cardExpYearExtra");
			if (!TextUtils.isEmpty(cardExpYearDate)) {
				AbstractArrayAdapter<CharSequence> yearAdapter = (AbstractArrayAdapter<CharSequence>) expYear.getAdapter();
				// Years are matched as exact strings, so only a year from Y to Y+10 written the
				// same way will be selected.
				int spinnerPosition = yearAdapter.getPosition(cardExpYearDate);

				//set the default according to value
				if (spinnerPosition >= 0) {
					expYear.setSelection(spinnerPosition);
				}
				getArguments().putString("cardExpYearExtra", null);//only once
			}
			String cvv = getArguments().getString("cvvExtra");
			if (!TextUtils.isEmpty(cvv)) {
				cvvNumEditText.setText(cvv);
				getArguments().putString("cvvExtra", null);//only once
			}
	}

	protected String getCardNumberHint() {
		String result = null;
		// Picks the number-field hint by card type; any other type leaves the hint null.
		PaymentMethodType paymentMethodType = getPaymentMethodBean().getPaymentMethodType();
		switch (paymentMethodType) {
			case CREDIT_CARD: {
				result = ReplacableText.CREDIT_CARD_NUMBER.getText();
				break;
			}
			case DEBIT_CARD: {
				result = ReplacableText.DEBIT_CARD_NUMBER.getText();
				break;
			}
			case ANONYMOUS_CARD: {
				result = ReplacableText.CARD_NUMBER.getText();
				break;
			}
			default:
				break;
		}
		return result;
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		 
		BillsPayUtils.hideRedHeader(getMyActivity());
		
		if (data != null) {
			String possibleError = data.getStringExtra("addCcFail");
			boolean isErrorPopup = data.getBooleanExtra("IS_FAILURE_POPUP_EXTRA", false);
			AddCreditCardGreenAnimation.FailureField failureField =(AddCreditCardGreenAnimation.FailureField) data.getSerializableExtra("addCcFailField");
			if (failureField != null) {
				onFragmentResumeDoFailureField(failureField);
				
			}
			if (isErrorPopup && !TextUtils.isEmpty(possibleError)) {
				GeneralOopsDialog generalOopsDialog = new GeneralOopsDialog(getMyActivity(), possibleError);
				generalOopsDialog.show();
				this.findViewInFragmentRootView(R.id.cc_config_genericError).setVisibility(View.GONE);
				data.removeExtra("addCcFail");
				data.removeExtra("IS_FAILURE_POPUP_EXTRA");
				data.removeExtra("addCcFailField");
				
			}
			else if (possibleError != null) {
				showError(possibleError, failureField);
				return true;
			}
		}
		return super.onFragmentResume(data);
	}

	/**
	 * Empty hook; subclasses may react to which field failed.
	 */
	protected void onFragmentResumeDoFailureField(
			AddCreditCardGreenAnimation.FailureField failureField) {
		
	}

	/**
	 * Routes the message by case-insensitive keyword. "routing" goes to the number label,
	 * "account" to the expiry-year label, and anything else to the generic label; "Invalid
	 * Account", for example, lands under the expiry. The failureField argument is not used here,
	 * and a null description puts null text in the generic label.
	 */
	protected void showError(String description, AddCreditCardGreenAnimation.FailureField failureField) {
		TextView routingError = (TextView) this.findViewInFragmentRootView(R.id.cc_config_routinError);
		TextView accountError = (TextView) this.findViewInFragmentRootView(R.id.expYearErrorText);
		TextView genericError = (TextView) this.findViewInFragmentRootView(R.id.cc_config_genericError);
		if (description != null) {
			if (description.toLowerCase().contains("routing")) {
				routingError.setText(description);
				routingError.setVisibility(View.VISIBLE);
			}
			else if (description.toLowerCase().contains("account")) {
				accountError.setText(description);
				accountError.setVisibility(View.VISIBLE);
			}
			else {
				genericError.setText(description);
				genericError.setVisibility(View.VISIBLE);
				
			}
		}
		else {
			genericError.setText(description);
			genericError.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getGreenLabel() {
			String greenLable = ReplacableText.ENTER_YOUR_CARD_INFORMATION.getText();
			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
			PaymentMethodType recognitionType;
			if (paymentMethodBean == null) {
				recognitionType = PaymentMethodType.UNKNOWN;
			}
			else {
				recognitionType = paymentMethodBean.getPaymentMethodType();
			}
     	    if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType)) {
     	    	greenLable = ReplacableText.ENTER_YOUR_CARD_INFORMATION.getText();
     	    }
     	    else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType)) {
     	    	greenLable = ReplacableText.ENTER_YOUR_CREDIT_CARD_INFORMATION.getText();
     	    }
     	    else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType)) {
     	    	greenLable = ReplacableText.ENTER_YOUR_DEBIT_CARD_INFORMATION.getText();
     	    }
			return greenLable;
	}
	
	@Override
	public void onClick(View arg0) {
		// Checks run in order: number present, number valid, expiry selected, expiry valid, code
		// valid. Each failing check shows its label, re-enables the tapped view with
		// setEnabled(true) and returns. Only the success path leaves the view as
		// checkAndDisableView set it.
		if (ViewUtil.checkAndDisableView(arg0, 2000L)) {
			this.findViewInFragmentRootView(R.id.cc_config_routinError).setVisibility(View.GONE);
			this.findViewInFragmentRootView(R.id.expYearErrorText).setVisibility(View.GONE);
			this.findViewInFragmentRootView(R.id.cc_config_cvvError).setVisibility(View.GONE);
			
			/* Validation Stage */
			boolean skipCreditCardNumber = isSkipCreditCardNumber();
			if (!skipCreditCardNumber && !isCCNumberNotEmpty()) {
				TextView ccNumError = (TextView) this.findViewInFragmentRootView(R.id.cc_config_routinError);
				ccNumError.setVisibility(View.VISIBLE);
				ccNumError.setText("You must enter a credit card number");
				arg0.setEnabled(true);
				return;
			}

			CharSequence cerditCardNumberCharSequence = null;
			TextView ccNum =  null;
			if (!skipCreditCardNumber) {
				ccNum = (TextView) this.findViewInFragmentRootView(R.id.cc_config_routingNum);
			}
			// When the number is skipped, the number string stays null; that null is what
			// validateCvv and the next screen receive.
			cerditCardNumberCharSequence = ccNum == null? null:ccNum.getText();
			String cerditCardNumberString = cerditCardNumberCharSequence == null? null:cerditCardNumberCharSequence.toString();
			if (!skipCreditCardNumber) {
				// Element 0 of the returned array is the error message, and null there means the
				// number passed.
				String ccNumValidation = CCNumberValidationUtil.validateNumber(cerditCardNumberString)[0];
				if (ccNumValidation != null) {
					TextView ccNumError = (TextView) this.findViewInFragmentRootView(R.id.cc_config_routinError);
					ccNumError.setVisibility(View.VISIBLE);
					ccNumError.setText(ccNumValidation);
					arg0.setEnabled(true);
					return;
				}
			}

			Spinner expMonth = (Spinner) this.findViewInFragmentRootView(R.id.expMonth);
			Spinner expYear = (Spinner) this.findViewInFragmentRootView(R.id.expYear);
			String monthStr = (String) expMonth.getSelectedItem();
			String yearStr = (String) expYear.getSelectedItem();
			// This placeholder check must come before parseInt, which would throw on the "Year"
			// text or on any non-numeric month entry.
			if (isExpDateEmpty(monthStr, yearStr)) {
				TextView ccNumError = (TextView) this.findViewInFragmentRootView(R.id.expYearErrorText);
				ccNumError.setVisibility(View.VISIBLE);
				ccNumError.setText("You must enter expiration date");
				arg0.setEnabled(true);
				return;
			}
			String ccExpValidation = CCNumberValidationUtil.validateExpDate(Integer.parseInt(monthStr),
					Integer.parseInt(yearStr));
			if (ccExpValidation != null) {
				TextView ccNumError = (TextView) this.findViewInFragmentRootView(R.id.expYearErrorText);
				ccNumError.setVisibility(View.VISIBLE);
				ccNumError.setText(ccExpValidation);
				arg0.setEnabled(true);
				return;
			}

			// Check CVV
			TextView cvv = (TextView) this.findViewInFragmentRootView(R.id.cc_config_cvv);
			String cvvStr = cvv.getText().toString();

			ClientLog.d(LOG_TAG, "cvvStr.length()=" + cvvStr.length());
			// A null result means the code is valid. Otherwise element 0 is the message shown and
			// element 1 completes the analytics event name "A-S50C-" plus that value.
			final String[] cvvValidation = CCNumberValidationUtil.validateCvv(
					cvvStr, cerditCardNumberString, isSkipCreditCardNumber());
			if (cvvValidation != null) {
				TextView ccvNumError = (TextView) this
						.findViewInFragmentRootView(R.id.cc_config_cvvError);
				ccvNumError.setVisibility(View.VISIBLE);
				ccvNumError.setText(cvvValidation[0]);
				this.getMyActivity().reportBillsPay(getProps("A-S50C-" + cvvValidation[1], getPaymentItemBean()));
				arg0.setEnabled(true);
				return;
			}

			// The code is not stored on this bean; it reaches the holder screen only through the
			// bundle built below.
			PayByCCBean payByCcBean = new PayByCCBean();
			payByCcBean.setCreditCardNumber(cerditCardNumberString);
			payByCcBean.setCardExpirationDate(monthStr);
			payByCcBean.setCardExpirationYear(yearStr);
			getMyActivity().getMyApplication().setCurrentCC(payByCcBean);
			this.getMyActivity().reportBillsPay(getProps("A-S50C-Next", getPaymentItemBean()));
			
			Bundle bundle = CCHolderInformation.getCreationArguments(cerditCardNumberString, monthStr, yearStr, cvvStr, false);
			CCHolderInformation nextFragment = new CCHolderInformation();
			nextFragment.setArguments(bundle);
	    	this.getMyActivity().startFragment(nextFragment);
		}
	}

	private boolean isExpDateEmpty(String monthStr, String yearStr) {
		// Compares the selected text, lower-cased, with the spinner header words. For example, the
		// year list's "Year" entry at index 0 becomes "year" and counts as empty.
		return monthStr.toLowerCase().equals("month") || yearStr.toLowerCase().equals("year");
	}

	@Override
	public void onPause() {
		// Hides any wait dialog when the screen pauses.
		this.getMyActivity().hideWaitDialog();
		super.onPause();
	}
	
	@Override
	public boolean onBackPressed() {
		ViewUtil.hideKeyboard(this);
		return super.onBackPressed();
	}
	
	private boolean isCCNumberNotEmpty() {
		TextView routingNum = (TextView) this.findViewInFragmentRootView(R.id.cc_config_routingNum);
		// A missing view counts as empty. Any character, including a space, counts as not empty;
		// validateNumber judges the content afterwards.
		CharSequence text = routingNum==null? "":routingNum.getText();
		return text.length() > 0;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/CreditCardDetailsSetup";
	}

	@Override
	public String getBillpayTag() {
		// The tag is the simple name of the activity class, not of this fragment.
		return PIAConfigurePaymentMethodActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return this.getPaymentItemBean();
	}
}
