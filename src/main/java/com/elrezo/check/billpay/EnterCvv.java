/*
 * Fragment screen where the user types the card security code for the chosen payment method.
 * doOnActivityCreated wires the Next button, the help icon and the keyboard action, and shows the
 * card label and masked number. The Next tap validates a length of 3 to 4 characters and picks
 * error text by card type, or moves on. Moving on either hands the code to the shared
 * CvvBackGroundRunner and starts the set-payment activity, or opens an AddCreditCardGreenAnimation
 * fragment carrying the code. A later failure returns through onFragmentResume as the "addCcFail"
 * extra and appears in the error text.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.method.AddCreditCardGreenAnimation;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;

import java.util.LinkedHashMap;

public class EnterCvv extends BillPayFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	private static String LOG_TAG = EnterCvv.class.getSimpleName();

	/**
	 * Set by popluateBeans during doOnActivityCreated. The header animation listener uses it, so
	 * that setup must run before the animation ends.
	 */
	EditText _cvv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_cvv, container, false);
		TextView error = (TextView) v.findViewById(R.id.setCvvErrorText);
		error.setVisibility(View.GONE);
		// The superclass view is ignored; the inflated layout v is what gets returned.
		super.onCreateView(inflater, container, savedInstanceState);

		FontUtils.setRobotoFont(getActivity(), v);

		return v;
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		getMyActivity().preFetchHub();
		//set button
		findViewInFragmentRootView(R.id.setCvvNextBtn).setOnClickListener(this);
		TextView error = (TextView) findViewInFragmentRootView(R.id.setCvvErrorText);
		error.setVisibility(View.GONE);
		// The listener from getGreenLableAnimationListener focuses the code field and shows the
		// keyboard once the header animation ends.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		findViewInFragmentRootView(R.id.setCvv_questionMark).setOnClickListener(getQuestionMarkContainer());
		popluateBeans();
			// popluate ccname and maskedname
		TextView ccName = (TextView) findViewInFragmentRootView(R.id.set_cvv_ccName);
		ccName.setText(getPaymentMethodBean().getAccountLabel());
		// A label over 27 characters shows the dots view. A 30-character label shows it, and a
		// null label hides it.
		if (getPaymentMethodBean().getAccountLabel()!=null && getPaymentMethodBean().getAccountLabel().length()>27){
			findViewInFragmentRootView(R.id.set_cvv_config_dots).setVisibility(View.VISIBLE);
		}
		else{ 
			findViewInFragmentRootView(R.id.set_cvv_config_dots).setVisibility(View.GONE);
		}
		TextView maskedNumber = (TextView) findViewInFragmentRootView(R.id.set_cvv_ccMaskedName);
		// The masked number view is shown only when the value is non-null and non-empty.
		if (getPaymentMethodBean().getSubAccountNumber()!=null && !getPaymentMethodBean().getSubAccountNumber().equals("")){			
			findViewInFragmentRootView(R.id.set_cvv_ccMaskedName).setVisibility(View.VISIBLE);
				maskedNumber.setText(getPaymentMethodBean().getSubAccountNumber());
		}
		else{
			findViewInFragmentRootView(R.id.set_cvv_ccMaskedName).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		// When the result carries an "addCcFail" message, it is shown, and returning true skips
		// the superclass resume handling.
		if (data != null) {
			String possibleError = data.getStringExtra("addCcFail");
			if (possibleError != null) {
				showError(possibleError);
				return true;
			}

		}
		return super.onFragmentResume(data);
	}
	
	private void showError(String possibleError) {
		TextView error = (TextView) findViewInFragmentRootView(R.id.setCvvErrorText);
		error.setVisibility(View.VISIBLE);
		error.setText(possibleError);

	}
	
	private View.OnClickListener getQuestionMarkContainer() {
		View.OnClickListener result = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BillsPayUtils.popSecurityCodePopup(getMyActivity(),v);
				
				
			}
		};
		return result;
	}
	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-S43", getPaymentItemBean());
	}

	@Override
	protected String getGreenLabel() {
		// The generic text remains for a null bean (treated as UNKNOWN) and for any type other
		// than the three card types checked below.
		String greenLable = ReplacableText.ENTER_YOUR_CARD_SECURITY_CODE.getText();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();

		PaymentMethodType recognitionType;
		if (paymentMethodBean == null) {
			recognitionType = PaymentMethodType.UNKNOWN;
		} else {
			recognitionType = paymentMethodBean.getPaymentMethodType();
		}
		if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType)) {
			greenLable = ReplacableText.ENTER_YOUR_CARD_SECURITY_CODE.getText();
		} else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType)) {
			greenLable = ReplacableText.ENTER_YOUR_CREDIT_CARD_SECURITY_CODE.getText();
		} else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType)) {
			greenLable = ReplacableText.ENTER_YOUR_DEBIT_CARD_SECURITY_CODE.getText();
		}
		return greenLable;
	}

	private void popluateBeans() {

		_cvv = (EditText) findViewInFragmentRootView(R.id.setCvvValue);
		// Only logs the cursor position; returning false leaves normal touch handling to the
		// EditText.
		_cvv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText et = (EditText) v;
				ClientLog.d(LOG_TAG, "touching... et.getSelectionStart()="+et.getSelectionStart()) ;
				return false;
			}
		});
		_cvv.setVisibility(View.VISIBLE);
		_cvv.setOnEditorActionListener(this);

	}
	

	@Override
	public void onClick(View v) {
		ViewUtil.hideKeyboard(this);
		TextView error = (TextView) findViewInFragmentRootView(R.id.setCvvErrorText);
		error.setVisibility(View.GONE);
		BillPayAbstractActivity activity = getMyActivity();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		BillBean billBean = getPaymentItemBean();
		
		Reporter reporter = Reporter.getInstance(activity);
		// Reported on every tap, before validation, so invalid attempts are counted too.
		reporter.reportEvent(new BillPayEvent("A-S43-Next", billBean));
		
		String validateAmount = validate();

		// A non-null value from validate is an error message; null means the code passed.
		if (validateAmount != null) {
			error = (TextView) findViewInFragmentRootView(R.id.setCvvErrorText);
			error.setVisibility(View.VISIBLE);
			error.setText(validateAmount);
		} else if(ViewUtil.checkAndDisableView(v, 2000L)){
			String cvv = getCvvValue();
			CvvBackGroundRunner cvvInBackGroundRunner = CvvBackGroundRunner.getInstance();
			// getInstance builds the runner with enabled set to true, and nothing shown changes
			// it, so this branch is the one taken.
			if (cvvInBackGroundRunner != null && cvvInBackGroundRunner.isEnabled()){
				// No caller is passed, so the result stays in the runner for a later
				// configureServer or shouldRunOnPayment check.
				cvvInBackGroundRunner.configureServerInBackGround(activity, paymentMethodBean, billBean, "S43", cvv);
				AddCreditCardGreenAnimation.startSetPaymentActivity(getMyActivity(), 0);
			}else{
				Bundle bundle = AddCreditCardGreenAnimation.getCreationArguments(cvv);
				AddCreditCardGreenAnimation nextFragment = new AddCreditCardGreenAnimation();
				nextFragment.setArguments(bundle);
				getMyActivity().startFragment(nextFragment);
			}
		}

	}

	private String validate() {
		String result = null;
		String cvv = getCvvValue();
		
		// Only the length is checked, not whether the characters are digits. For example, "" gives
		// the enter message, "12" and "12345" give the length message, and "123" and "1234" pass.
		if (cvv.length()==0){
			result = ReplacableText.YOU_MUST_ENTER_YOUR_CARD_SECURITY_CODE.getText();

			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
			PaymentMethodType recognitionType;
			if (paymentMethodBean == null) {				
				recognitionType = PaymentMethodType.UNKNOWN;
			} else {				
				recognitionType = paymentMethodBean.getPaymentMethodType();
			}
			if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType)) {
				result = ReplacableText.YOU_MUST_ENTER_YOUR_CARD_SECURITY_CODE.getText();
			} else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType)) {
				result = ReplacableText.YOU_MUST_ENTER_YOUR_CREDIT_CARD_SECURITY_CODE.getText();
			} else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType)) {
				result = ReplacableText.YOU_MUST_ENTER_YOUR_DEBIT_CARD_SECURITY_CODE.getText();
			}
		}
		else if(cvv.length()<3 || cvv.length()>4){
			// As with the empty case, the message is chosen by card type, and the generic text
			// covers a null bean or another type.
			result = ReplacableText.CARD_SECURITY_CODE_MUST_BE_BETWEEN_3_AND_4_DIGITS_LONG.getText();

			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
			PaymentMethodType recognitionType;
			if (paymentMethodBean == null) {				
				recognitionType = PaymentMethodType.UNKNOWN;
			} else {				
				recognitionType = paymentMethodBean.getPaymentMethodType();
			}
			if (PaymentMethodType.ANONYMOUS_CARD.equals(recognitionType)) {
				result = ReplacableText.CARD_SECURITY_CODE_MUST_BE_BETWEEN_3_AND_4_DIGITS_LONG.getText();
			} else if (PaymentMethodType.CREDIT_CARD.equals(recognitionType)) {
				result = ReplacableText.CREDIT_CARD_SECURITY_CODE_MOST_BE_BETWEEN_3_AND_4_DIGITS_LONG.getText();
			} else if (PaymentMethodType.DEBIT_CARD.equals(recognitionType)) {
				result = ReplacableText.DEBIT_CARD_SECURITY_CODE_MOST_BE_BETWEEN_3_AND_4_DIGITS_LONG.getText();
			}
		}

		return result;
	}

	protected String getCvvValue() {
		// Read from the view each time, so the value is whatever is currently typed.
		EditText cvv = (EditText) findViewInFragmentRootView(R.id.setCvvValue);
		return cvv.getText().toString();
	}

	@Override
	public String getScreenId() {
		return "/BillPay/CCVSetup";
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		 // event is null for an IME action. Otherwise only key-down triggers, so one key press
		 // does not submit twice.
		 if (event == null || event.getAction()==KeyEvent.ACTION_DOWN) {
			 View btn = findViewInFragmentRootView(R.id.setCvvNextBtn);
			 onClick(btn);
			 ViewUtil.hideKeyboard(getMyActivity(),v);			 
			 result = true;
		 }
		return result;
	}

	@Override
	public String getBillpayTag() {
		// The tag is the simple name of PIASetPaymentActivity, not of this fragment.
		return PIASetPaymentActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}
	
	@Override
	public Animation.AnimationListener getGreenLableAnimationListener(){
		return new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Needs _cvv to be set by popluateBeans, or this throws a NullPointerException.
				_cvv.requestFocus();
				ViewUtil.showKeyboard2(getActivity());
			}
		};
	}
	
	@Override
	protected Animation getPopAnimation(){		
		// Uses the push_left_out animation resource when this fragment is popped.
		Animation animation = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);

		return animation;
	}
}
