/*
 * Screen in the add-bank-account flow where the user types an account number twice; routing
 * number, a previously returned account number and billing name, phone and zip arrive in the
 * arguments bundle built by getCreationArguments. onCreate copies the billing fields into the
 * superclass, doOnActivityCreated wires the done button and keyboard actions, and populateViews
 * refills both fields when an account number was returned. onClick checks that the input is
 * non-empty and matching, reports an analytics event for each outcome, then hands routing and
 * account numbers to doHasAccountNumber. Validation failures and errors passed to showError both
 * show the shared error view and wipe both number fields.
 */
package com.elrezo.check.billpay.method;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.check.BillsPayUtils;

public class PIAConfigureAccountNumberActivity extends PIAConfigurePaymentMethodActivity {

	/**
	 * These keys must match between getCreationArguments and the getters that read the arguments
	 * back.
	 */
	private static final String ROUTING_NUMBER_EXTRA = "routingExtra";
	private static final String RETURNED_ACCOUNT_NUMBER_EXTRA = "returnedAccountNumber";
	@SuppressWarnings("unused")
	private static final String LOG_TAG = PIAConfigureAccountNumberActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//populate billing info from the arguments
		Bundle arguments = getArguments();
		// Without arguments the billing fields are left as the superclass holds them.
		if (arguments != null) {			
			this.setReturnedFirstNameEdit(arguments.getString("firstName"));
			this.setReturnedLastNameEdit(arguments.getString("lastName"));
			this.setReturnedPhoneNumberEdit(arguments.getString("phone"));
			this.setReturnedZipCodeEdit(arguments.getString("zip"));
		}
		// Edit mode depends only on the first name; an empty first name with other fields set does
		// not enable it.
		if (!TextUtils.isEmpty(getReturnedFirstNameEdit())) {
			setIsEditUserBillingInfo(true);
		}
	}
	
	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		super.doOnActivityCreated(bundle);

		findViewInFragmentRootView(R.id.an_config_doneBtnPayment).setOnClickListener(this);
		EditText accNumber = (EditText) findViewInFragmentRootView(R.id.an_config_number);		
		accNumber.setOnEditorActionListener(getOnAccountNumberActionKeyListener());
		accNumber.setTypeface(Typeface.DEFAULT);
		EditText reenter = (EditText) findViewInFragmentRootView(R.id.an_config_reenter);		
		reenter.setOnEditorActionListener(getOnReenterNumberActionKeyListener());		
		reenter.setTypeface(Typeface.DEFAULT);
		// The error view starts hidden and is shown only by validation or showError.
		findViewInFragmentRootView(R.id.an_config_error).setVisibility(View.GONE);
		final PaymentMethodBean beanFromIntent = getPaymentMethodBean();
		// For an anonymous ACH add the header layout is hidden.
		if (BillsPayUtils.isAddAnonymousAch(beanFromIntent)) {
			findViewInFragmentRootView(R.id.an_config_header_layout).setVisibility(View.GONE);		
		}
	}
	
	private TextView.OnEditorActionListener getOnAccountNumberActionKeyListener() {
		// The keyboard action on the first field moves focus to the re-enter field; returning true
		// consumes the action.
		TextView.OnEditorActionListener result = new OnEditorActionNoDown() {				
			@Override
			public boolean onEditorAction(TextView v) {				
				EditText accountNum = (EditText) findViewInFragmentRootView(R.id.an_config_reenter);
				accountNum.requestFocus();
				return true;
			}
		};
		return result;
	}
	
	@Override
	protected void populateViews() {
		super.populateViews();
						
		//populate account number if it was returned
		if (!TextUtils.isEmpty(getReturnedAccountNumber())) {
			TextView accountNum = (TextView) findViewInFragmentRootView(R.id.an_config_number);
			TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.an_config_reenter);
			accountNum.setText(getReturnedAccountNumber());
			reenterNum.setText(getReturnedAccountNumber());
		}
	}

	@Override
	public void onClick(View v) {
		
		// The click is ignored when ViewUtil.checkAndDisableView returns false for this view with
		// the 2000L argument.
		if(!ViewUtil.checkAndDisableView(v, 2000L)){
			return;
		}
		
		// Clearing first means only the current failure, if any, is shown.
		clearError();
		
		TextView accountNum = (TextView) findViewInFragmentRootView(R.id.an_config_number);
		TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.an_config_reenter);
		
		// Emptiness is checked before matching, so each failure reports its own event,
		// "A-S51-EmptyAccountNumber" or "A-S51-NotMatchingAccountNumber".
		if (!validateEmptyInput(accountNum, reenterNum)) {
			getMyActivity().reportBillsPay(getProps("A-S51-EmptyAccountNumber", getPaymentItemBean()));
			this.doValidationError().setText("You must enter account number");
			return;
		}
		
		if (!validateMatch(accountNum.getText().toString(), reenterNum.getText().toString())) {
			getMyActivity().reportBillsPay(getProps("A-S51-NotMatchingAccountNumber", getPaymentItemBean()));
			doValidationError().setText("Account numbers do not match. Please try again.");
			return;
		}
		
		getMyActivity().reportBillsPay(getProps("A-S51-Next", getPaymentItemBean()));
		// The routing number is null when no arguments were given; the account number is read from
		// the first field, which equals the re-entered one here.
		doHasAccountNumber(getRoutingNumber(), getAccountNumber());
	}
	
	private void clearError() {
		TextView genericError = (TextView) findViewInFragmentRootView(R.id.an_config_error);
		genericError.setText("");
		genericError.setVisibility(View.GONE);
	}

	private String getRoutingNumber() {
		Bundle arguments = getArguments();
		return arguments == null ? null : arguments.getString(ROUTING_NUMBER_EXTRA);
	}
	
	@Override
	public String getReturnedAccountNumber() {
		Bundle arguments = getArguments();
		return arguments == null ? null : arguments.getString(RETURNED_ACCOUNT_NUMBER_EXTRA);
	}

	private String getAccountNumber() {
		String result = null;
		
		EditText accountNumber = (EditText) findViewInFragmentRootView(R.id.an_config_number);
		// A missing view or text yields null rather than throwing.
		Editable text = accountNumber == null ? null : accountNumber.getText();
		result = text != null ? text.toString() : result;
		
		return result;
	}

	/**
	 * Shows the error view and wipes both fields, then returns the view so the caller sets the
	 * message.
	 */
	private TextView doValidationError() {
		TextView genericError = (TextView) findViewInFragmentRootView(R.id.an_config_error);
		genericError.setVisibility(View.VISIBLE);
		
		TextView accountNum = (TextView) findViewInFragmentRootView(R.id.an_config_number);
		TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.an_config_reenter);
		accountNum.setText("");
		reenterNum.setText("");
		return genericError;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.account_number_config;
	}

	@Override
	protected String getScreenNumber() {
		return "S51";
	}

	@Override
	protected int getProviderSecondLine() {
		return R.id.an_config_secondLine;
	}

	@Override
	protected int getProviderFirstLine() {
		return R.id.an_config_firstLine;
	}	
	
	@Override
	protected String getErrorExtraName() {
		return "addAchAccountErrorDesc";
	}
	

	@Override
	protected void showError(String errorDesc) {
		TextView accountError = (TextView) findViewInFragmentRootView(R.id.an_config_error);
		// A null description leaves the error view as it was, but both number fields are still
		// cleared.
		if (null != errorDesc) {
			accountError.setText(errorDesc);
			accountError.setVisibility(View.VISIBLE);
		}
		TextView accountNum = (TextView) findViewInFragmentRootView(R.id.an_config_number);
		TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.an_config_reenter);
		accountNum.setText("");
		reenterNum.setText("");
	}

	/**
	 * Builds the bundle read by onCreate and the argument getters; null values are stored as
	 * given.
	 */
	public static Bundle getCreationArguments(String routingNumber, String returnedAccountNumber, String firstName, String lastName, String zip, String phone) {
		Bundle bundle = new Bundle();
		bundle.putString(ROUTING_NUMBER_EXTRA, routingNumber);		
		bundle.putString(RETURNED_ACCOUNT_NUMBER_EXTRA, returnedAccountNumber);
		bundle.putString("firstName", firstName);
		bundle.putString("lastName", lastName);
		bundle.putString("zip", zip);
		bundle.putString("phone", phone);		
		return bundle;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/AddPaymentMethods/AccountNumber";
	}
}
