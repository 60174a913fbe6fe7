/*
 * Routing number entry step of the bank setup flow, built on PIAConfigurePaymentMethodActivity.
 * Set-up wires the done button and two text fields: the action key in the first field moves focus
 * to the re-entry field, and the re-entry field hides the keyboard. Pressing done validates the
 * two entries in a fixed order, and only a routing number that passes every check is handed to
 * doValidRoutingNumber, which picks the next screen. Error returns from later screens arrive under
 * addAchRoutingErrorDesc and are shown by showError, which also clears both fields.
 */
package com.elrezo.check.billpay.method;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.data.payments.BillBean;

public class PIAConfigureRoutingNumberActivity extends PIAConfigurePaymentMethodActivity
	implements PMConfigFragment {
	
	private static final String LOG_TAG = "PIAConfigureRoutingNumberActivity";

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		// Runs the base set-up first, which fills the header lines that the checks below may then
		// hide.
		super.doOnActivityCreated(bundle);

		findViewInFragmentRootView(R.id.rn_config_doneBtnPayment).setOnClickListener(
				this);

		EditText rn_config_routingNum = (EditText) findViewInFragmentRootView(R.id.rn_config_routingNum);
		rn_config_routingNum.setOnEditorActionListener(getOnRoutingNumberActionKeyListener());

		rn_config_routingNum.setTypeface(Typeface.DEFAULT);

		EditText rn_config_reenter_value = (EditText) findViewInFragmentRootView(R.id.rn_config_reenter_value);
		rn_config_reenter_value.setOnEditorActionListener(getOnReenterNumberActionKeyListener());

		rn_config_reenter_value.setTypeface(Typeface.DEFAULT);

		// hide error by default
		findViewInFragmentRootView(R.id.rn_config_error).setVisibility(View.GONE);
		// don't show predefined account details
		findViewInFragmentRootView(R.id.fieldsLayoutPredefined).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.fieldsLayoutRegular).setVisibility(View.VISIBLE);

		// hide rn_config_header_layout view if PM name is empty
		PaymentMethodBean beanFromIntent = getPaymentMethodBean();
		// True only when both header lines are empty; a single non-empty line keeps the header
		// unless the anonymous ACH check hides it.
		boolean noPNInfo = TextUtils.isEmpty(beanFromIntent.getFirstLine()) && TextUtils.isEmpty(beanFromIntent.getSecondLine());

		if (BillsPayUtils.isAddAnonymousAch(beanFromIntent) || noPNInfo) {
			findViewInFragmentRootView(R.id.rn_config_header_layout).setVisibility(View.GONE);
		}
	}

	private TextView.OnEditorActionListener getOnRoutingNumberActionKeyListener() {
		TextView.OnEditorActionListener result = new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(TextView v) {
				EditText reenterNum = (EditText) findViewInFragmentRootView(R.id.rn_config_reenter_value);
				// The action key on the routing field moves focus to the re-entry field and
				// returns true, consuming the action.
				reenterNum.requestFocus();				
				return true;
			}
		};
		return result;
	}
	@Override
	protected String getScreenNumber() {
		// Used in the "PV-S50" view tag and matches the "A-S50-..." event names below.
		return "S50";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.routing_number_config;
	}

	@Override
	protected int getProviderFirstLine() {
		return R.id.rn_config_firstLine;
	}

	@Override
	protected int getProviderSecondLine() {
		return R.id.rn_config_secondLine;
	}
	
	@Override
	protected String getErrorExtraName() {
		return "addAchRoutingErrorDesc";
	}

	@Override
	protected void showError(String description) {
		TextView routingError = (TextView) findViewInFragmentRootView(R.id.rn_config_error);
		// The message and its visibility change only for a non-null description, but both fields
		// are cleared either way.
		if (description != null) {
			routingError.setText(description);
			routingError.setVisibility(View.VISIBLE);
		}
		TextView routingNum = (TextView) findViewInFragmentRootView(R.id.rn_config_routingNum);
		TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.rn_config_reenter_value);
		routingNum.setText("");
		reenterNum.setText("");
	}

	@Override
	public void onClick(View v) {
		// Continues only when ViewUtil.checkAndDisableView, given the button and 2000L, returns
		// true.
		if (ViewUtil.checkAndDisableView(v, 2000L)) {
			TextView routingNum = (TextView) findViewInFragmentRootView(R.id.rn_config_routingNum);
			TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.rn_config_reenter_value);
			boolean valid = true;
	
			// Checks run in order and stop at the first failure, each reporting its own event and
			// message: empty, mismatch, prefix, length. For example, "1234567890" typed twice
			// passes the first three and fails on length; "512345678" fails on prefix.
			if (!validateEmptyInput(routingNum, reenterNum)) {
				TextView genericError = doValidationError();
				getMyActivity().reportBillsPay(getProps("A-S50-EmptyRouting", getPaymentItemBean()));
				genericError.setText("You must enter routing number");
				valid = false;
			} else if (!validateMatch(routingNum.getText().toString(), reenterNum
					.getText().toString())) {
				getMyActivity().reportBillsPay(getProps("A-S50-NotMatchingRouting", getPaymentItemBean()));				
				TextView genericError = doValidationError();
				genericError.setText("Routing numbers do not match. Please try again.");
				valid = false;
			} else if (!validatePrefix(routingNum.getText().toString())) {
				// non valid prefix
				getMyActivity().reportBillsPay(getProps("A-S50-RoutingWrongPrefix", getPaymentItemBean()));				
				TextView genericError = doValidationError();
				genericError.setText("Not a valid routing number. Please try again.");
				valid = false;
			} else if (!validateNineDigits(routingNum.getText().toString())) {
				// routing number is not 9 digits
				getMyActivity().reportBillsPay(
						getProps("A-S50-RoutingWrongLength", getPaymentItemBean()));				
				TextView genericError = doValidationError();
				genericError.setText("Not a valid routing number. Please try again.");
				valid = false;
			}
			if (valid) {
				BillBean billBeanFromIntent = getPaymentItemBean();
				getMyActivity().reportBillsPay(getProps("A-S50-Next", billBeanFromIntent));
				PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
				// The number is read again from the field; it is the same text that was validated,
				// since the fields are cleared only on failure.
				doValidRoutingNumber(billBeanFromIntent, paymentMethodBean, getRoutingNumber());
			}
		}
	}

	/**
	 * Shows the shared error view and clears both entries, so the user must retype both; the
	 * caller sets the message on the returned view.
	 */
	private TextView doValidationError() {
		TextView genericError = (TextView) findViewInFragmentRootView(R.id.rn_config_error);
		genericError.setVisibility(View.VISIBLE);
		TextView  routingNum = (TextView) findViewInFragmentRootView(R.id.rn_config_routingNum);
		TextView reenterNum = (TextView) findViewInFragmentRootView(R.id.rn_config_reenter_value);
		routingNum.setText("");
		reenterNum.setText("");
		return genericError;
	}

	private String getRoutingNumber() {
		EditText routingNumber = (EditText) findViewInFragmentRootView(R.id.rn_config_routingNum);
		return routingNumber.getText().toString();
	}
	

	private boolean validateNineDigits(String routingNum) {
		// Counts characters only, so "012345678" passes.
		return routingNum.length() == 9;
	}

	private boolean validatePrefix(String routingNum) {
		// The first character must be '0' to '3'; empty input fails.
		return !TextUtils.isEmpty(routingNum) && ((routingNum.charAt(0) == '0')
				|| (routingNum.charAt(0) == '1') || (routingNum.charAt(0) == '2') || (routingNum
				.charAt(0) == '3'));
	}

	@Override
	public String getScreenId() {
		return "/BillPay/AddPaymentMethods/RoutingNumber";
	}
}
