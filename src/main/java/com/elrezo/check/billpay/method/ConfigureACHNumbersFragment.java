/*
 * Collects a bank routing number and account number for an ACH payment method, validates them when
 * the done button is pressed, and hands them to doHasAccountNumber. Fragment arguments built by
 * getCreationArguments carry a preset routing number, a returned account number and billing name,
 * zip and phone. These decide which fields are shown and what they are prefilled with.
 * doOnActivityCreated wires the done button, sets up both fields, hides the error and maybe the
 * provider header, then restores billing details. The keyboard action on the last visible field
 * clicks the done button, so both ways of submitting go through the same checks in onClick.
 */
package com.elrezo.check.billpay.method;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.reports.BillPayEvent;

public class ConfigureACHNumbersFragment extends PIAConfigurePaymentMethodActivity implements PMConfigFragment  {

	private static final String LOG_TAG = "PIAConfigureRoutingNumberActivity";
	
	private static final String ROUTING_NUMBER_EXTRA = "routingExtra";
	private static final String RETURNED_ACCOUNT_NUMBER_EXTRA = "returnedAccountNumber";
	
	/**
	 * The name, zip and phone keys are literal strings that initScreenState reads back; the
	 * routing and account keys are read by getRoutingNumber and getReturnedAccountNumber.
	 */
	public static Bundle getCreationArguments(String routingNumber, String returnedAccountNumber, String firstName, String lastName, String zip, String phone) {
		Bundle args = new Bundle();
		args.putString(ROUTING_NUMBER_EXTRA, routingNumber);
		args.putString(RETURNED_ACCOUNT_NUMBER_EXTRA, returnedAccountNumber);
		args.putString("firstName", firstName);
		args.putString("lastName", lastName);
		args.putString("zip", zip);
		args.putString("phone", phone);
		return args;
	}
	
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);		
		
		findViewInFragmentRootView(R.id.rn_an_config_doneBtnPayment).setOnClickListener(this);
		
		PaymentMethodBean bean = getPaymentMethodBean();	
		// Routing is set up before account, so the account field's requestFocus, made when routing
		// is hidden, is the last focus request of the two.
		initRoutingNumber(bean);
		initAccountNumber(bean);
		
		findViewInFragmentRootView(R.id.rn_an_config_error).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.fieldsLayoutRegular).setVisibility(View.VISIBLE);
		
		// The header is hidden for an anonymous ACH bean, as judged by BillsPayUtils, or when
		// neither provider line has text.
		boolean isHasProviders = !TextUtils.isEmpty(bean.getFirstLine()) || !TextUtils.isEmpty(bean.getSecondLine());
		if(BillsPayUtils.isAddAnonymousAch(bean) || !isHasProviders) {
			findViewInFragmentRootView(R.id.rn_an_config_header_layout).setVisibility(View.GONE);
		}	
		
		initScreenState();
	}


	public void initScreenState() {
		Bundle extras = getArguments();
		if(extras != null) {
			setReturnedFirstNameEdit(extras.getString("firstName"));
			setReturnedLastNameEdit(extras.getString("lastName"));
			setReturnedPhoneNumberEdit(extras.getString("phone"));
			setReturnedZipCodeEdit(extras.getString("zip"));
		}	
		// The edit-billing flag is set only when getReturnedFirstNameEdit yields a nonempty name;
		// a zip or phone alone does not set it.
		if (!TextUtils.isEmpty(getReturnedFirstNameEdit())) setIsEditUserBillingInfo(true);
	}
	

	public void initRoutingNumber(PaymentMethodBean bean) {

		EditText routingNumberEdit = (EditText)findViewInFragmentRootView(R.id.rn_an_config_routingNum);
		// Even when hidden, the preset routing number is written into the field, because onClick
		// reads the routing number from this view's text.
		if (shouldHideRoutingNumber(bean)) {
			routingNumberEdit.setText(getRoutingNumber());
			hideView(routingNumberEdit);	
		}
		else {
			
			showView(routingNumberEdit);
			// With no account field after it, the routing field's action submits instead of moving
			// focus.
			if (!bean.isSkipAccountNumber()) {
				routingNumberEdit.setOnEditorActionListener(getGoToNextEditorAction());
			}
			else {
				routingNumberEdit.setOnEditorActionListener(getLastFieldEditorAction());
			}
			
			routingNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) 	initIConfigImage(R.drawable.check_routing);					
				}
			});
		}
	}

	public boolean shouldHideRoutingNumber(PaymentMethodBean bean) {		
		// For example, an argument of "021000021" hides the field and fills it with that value,
		// even if the bean asks for a routing number.
		return bean.isSkipRoutingNumber() || !TextUtils.isEmpty(getRoutingNumber());
	}

	public TextView.OnEditorActionListener getGoToNextEditorAction() {
		return new OnEditorActionNoDown() {
			@Override 
			public boolean onEditorAction(TextView v) {
				EditText accountNumber = (EditText)findViewInFragmentRootView(R.id.rn_an_config_accountNum);	
				// Returning true consumes the action so the default handling does not run as well.
				accountNumber.requestFocus();
				return true;
			}
		};
	}


	public void initAccountNumber(PaymentMethodBean bean) {
		EditText accountNumberEdit = (EditText)findViewInFragmentRootView(R.id.rn_an_config_accountNum);		
		if (bean.isSkipAccountNumber()) {
			hideView(accountNumberEdit);	
		}
		else {
			accountNumberEdit.setText(getReturnedAccountNumber());
			showView(accountNumberEdit);		
			
			accountNumberEdit.setOnEditorActionListener(getLastFieldEditorAction());

			accountNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) initIConfigImage(R.drawable.check_account);				
				}
			});

			if (shouldHideRoutingNumber(bean)) { //it means there is just account num edit - it has to be focused
				accountNumberEdit.requestFocus();
			}
		}
	}

	public TextView.OnEditorActionListener getLastFieldEditorAction() {
		return new OnEditorActionNoDown() {
						
			@Override 
			public boolean onEditorAction(TextView v) {
				View okButt = findViewInFragmentRootView(R.id.rn_an_config_doneBtnPayment);
				// performClick goes through onClick, so the click throttling and the validation
				// apply here too.
				okButt.performClick();
				
				return true;
			}
		};
	}
	
	protected void initIConfigImage(int drawableId) {
		ImageView imageView = (ImageView)findViewInFragmentRootView(R.id.rn_an_config_check);
		imageView.setImageResource(drawableId);
	}
	
	
	private String getRoutingNumber() {
		Bundle extras = getArguments();
		
		// Returns null when there are no arguments or the key is absent, which
		// shouldHideRoutingNumber treats as "show the field".
		return extras == null ? null : extras.getString(ROUTING_NUMBER_EXTRA);
	}


	@Override
	public String getReturnedAccountNumber() {
		Bundle extras = getArguments();
		return extras == null ? null : extras.getString(RETURNED_ACCOUNT_NUMBER_EXTRA);		
	}

	@Override
	protected String getScreenNumber() {
		return "S50";
	}


	@Override
	protected int getLayoutId() {
		return R.layout.ach_numbers_config;
	}


	@Override
	protected int getProviderFirstLine() {		
		return R.id.rn_an_config_firstLine;
	}


	@Override
	protected int getProviderSecondLine() {
		return R.id.rn_an_config_secondLine;
	}


	@Override
	protected String getErrorExtraName() {
		return "addAchRoutingErrorDesc";
	}


	@Override
	protected void showError(String error) {
		TextView errorTextView = (TextView)findViewInFragmentRootView(R.id.rn_an_config_error);
		// A null error changes nothing, and once shown the error stays visible; only
		// doOnActivityCreated hides it.
		if (error != null) {
			errorTextView.setText(error); 
			errorTextView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View view) {
		// When ViewUtil.checkAndDisableView returns false the click is ignored; otherwise the
		// button is re-enabled below only if validation fails.
		if (!ViewUtil.checkAndDisableView(view, 2000L)) return;
				
		TextView routingNum = (TextView)findViewInFragmentRootView(R.id.rn_an_config_routingNum);
		TextView accountNum = (TextView)findViewInFragmentRootView(R.id.rn_an_config_accountNum);
		
		boolean isCanNavigatePayment = true;
		PaymentMethodBean bean = getPaymentMethodBean();
		
		// Checks run in order and only the first failure is shown: empty, then first digit 0 to 3,
		// then length 9. For example, "512345678" fails the prefix check, and "0123" passes the
		// prefix check but fails the length check.
		if(!bean.isSkipRoutingNumber()) { //if rn NEEDED			
				
			 if(TextUtils.isEmpty(routingNum.getText())) {
				reportEvent("EmptyRouting");
				showError("You must enter routing number");
				isCanNavigatePayment = false;
			}
			else if (!validatePrefix(routingNum.getText().toString())) {
				reportEvent("RoutingWrongPrefix");
				showError("Not a valid routing number. Please try again.");
				isCanNavigatePayment = false;
			}
			else if (!validateNineDigits(routingNum.getText().toString())) {
				reportEvent("RoutingWrongLength");
				showError("Not a valid routing number. Please try again.");
				isCanNavigatePayment = false;
			}
		}		
		
		// The account number is checked only if the routing number passed, so one error message is
		// shown at a time.
		if(isCanNavigatePayment && !bean.isSkipAccountNumber()) { 		
			if(TextUtils.isEmpty(accountNum.getText())) {
				reportEvent("EmptyAccount");
				showError("You must enter account number");
				isCanNavigatePayment = false;
			}			
		}
		
		if (isCanNavigatePayment) {
			reportEvent("Next");
			// The text of skipped fields is still passed, so a hidden account field gives its
			// current text, which may be empty.
			doHasAccountNumber(routingNum.getText().toString(), accountNum.getText().toString());
		}
		else {						
			view.setEnabled(true);
		}
		
	} 
	
	private void reportEvent(String subEventName) {
		// The event name is built as, for example, "A-S50-EmptyRouting", and always carries IsDual
		// set to 1.
		BillPayEvent event = new BillPayEvent("A-" + getScreenNumber() + "-" + subEventName, getPaymentItemBean());
		event.addSubEventParam("IsDual", 1);
		Reporter.getInstance(getMyActivity()).reportEvent(event);
	}


	private boolean validateNineDigits(String routingNum) {		
		// Only the length is tested; the characters themselves are not checked here.
		return routingNum.length() == 9;
	}


	private boolean validatePrefix(String routingNum) {
		// The empty check comes first so that charAt(0) is never called on an empty string.
		return  !TextUtils.isEmpty(routingNum) && 
				(
				routingNum.charAt(0) == '0' ||
				routingNum.charAt(0) == '1' ||
				routingNum.charAt(0) == '2' ||
				routingNum.charAt(0) == '3'
		);
	}


	@Override
	public String getScreenId()
	{
		return "/BillPay/AddPaymentMethods/ACHNumbers";
	}
}
