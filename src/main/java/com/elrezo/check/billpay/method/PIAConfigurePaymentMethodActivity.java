/*
 * Abstract fragment base for screens where a user enters bank details for a payment method;
 * subclasses supply the layout, the two header view ids, the error extra key and how an error is
 * shown. After the activity is created it fills the header lines from the payment method bean.
 * When a later screen returns with an error extra, onFragmentResume shows the error and keeps any
 * returned name, phone, zip, routing and account values in fields. doValidRoutingNumber and
 * doHasAccountNumber then read those fields to choose and prefill the next fragment, so the values
 * only carry over if the resume step ran first.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.PIAUpdateUserPaymentProfileActivity;
import com.elrezo.check.billpay.PaymentKYCActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.LinkedHashMap;

abstract public class PIAConfigurePaymentMethodActivity extends BillPayFragment
	implements View.OnClickListener, PMConfigFragment {

	private static final String LOG_TAG = "PIAConfigurePaymentActivity";

	public static final int PAYMENT_METHOD_EDITED = 9877;
	
	/**
	 * True once an error return carried a non-empty first name; doHasAccountNumber then sends the
	 * saved profile values on. Nothing in this class sets it back to false.
	 */
	private boolean _isEditUserKyc;
	/**
	 * Values handed back through the result Intent on an error return; they stay null until one
	 * arrives and are forwarded to the next screen.
	 */
	private String _returnedFirstNameEdit;
	private String _returnedLastNameEdit;
	private String _returnedZipCodeEdit;
	private String _returnedPhoneNumberEdit;
	private String _returnedRoutingNumber;
	private String _returnedAccountNumber;

	abstract protected int getLayoutId();

	abstract protected int getProviderFirstLine();

	abstract protected int getProviderSecondLine();

	abstract protected String getErrorExtraName();
	
	abstract protected void showError(String errCode);

	abstract protected String getScreenNumber();
	
	abstract public String getScreenId();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		// Inflates the subclass layout; the value returned by the super call is ignored, so the
		// fragment's root is always this inflated view.
		View v = inflater.inflate(getLayoutId(), container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		// Applies the font to the whole inflated tree before it is returned.
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	protected TextView.OnEditorActionListener getOnReenterNumberActionKeyListener() {
		// Meant for the last field of a form: the action key hides the keyboard and returns true
		// so the action counts as handled.
		TextView.OnEditorActionListener result = new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(TextView v) {
				ViewUtil.hideKeyboard(getMyActivity(), v);
				return true;
			}
		};
		return result;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		// Subclasses call this before their own set-up, so the header lines are already filled
		// when they attach listeners or hide views.
		super.doOnActivityCreated(bundle);
		BillsPayUtils.hideRedHeader(getMyActivity());
		populateViews();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Builds the screen-view tag from the subclass number, e.g. "S50" gives "PV-S50".
		return getProps("PV-" + getScreenNumber(), getPaymentItemBean());
	}

	protected void populateViews() {
		// getPaymentMethodBean must return a non-null bean here, since both lines are read from
		// it.
		PaymentMethodBean bean = getPaymentMethodBean();

		TextView pm_config_firstLine = (TextView) findViewInFragmentRootView(getProviderFirstLine());
		pm_config_firstLine.setText(bean.getFirstLine());

		TextView pm_config_secondLine = (TextView) findViewInFragmentRootView(getProviderSecondLine());
		pm_config_secondLine.setText(bean.getSecondLine());
	}

	protected boolean validateMatch(String number, String reEnter) {
		// Exact, case-sensitive comparison of the two entries; number must be non-null, and "12 "
		// does not match "12".
		return number.equals(reEnter);
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		boolean result = true;
		BillsPayUtils.hideRedHeader(getMyActivity());
		if (data != null) {
			// Each subclass names its own extra key, so only errors meant for this screen are
			// picked up; with no such extra, the super handling runs instead.
			String possibleError = data.getStringExtra(getErrorExtraName());
			if (possibleError != null) {
				ClientLog.d(LOG_TAG, "returned with an error " + possibleError);
				showError(possibleError);
				
				// need to carry kyc information
				setReturnedFirstNameEdit(data.getStringExtra("firstName"));
				
				// A non-empty first name signals that profile data came back; only then are the
				// other profile extras read and edit mode switched on.
				if (!TextUtils.isEmpty(getReturnedFirstNameEdit())) {
					ClientLog.d(LOG_TAG, "need to carry kyc data");
					
					setReturnedLastNameEdit(data.getStringExtra("lastName"));
					setReturnedPhoneNumberEdit(data.getStringExtra("phone"));
					setReturnedZipCodeEdit(data.getStringExtra("zip"));
					setIsEditUserBillingInfo(true);
				}
				// Routing and account values are overwritten on every error return, and become
				// null if the Intent lacks them.
				setReturnedRoutingNumber(data.getStringExtra("routingExtra"));
				setReturnedAccountNumber(data.getStringExtra("accountExtra"));
			} else {				
				result = super.onFragmentResume(data);
			}
		} else {				
			result = super.onFragmentResume(data);
		}
		return result;
	}

	protected void setIsEditUserBillingInfo(boolean isEdituserKyc) {
		_isEditUserKyc = isEdituserKyc;
	}
	
	@Override
	protected String getGreenLabel() {
		return "Enter your bank information";
	}
	
	protected boolean isEditUserBillingInfo() {
		return _isEditUserKyc;
	}
	
	@Override
	public void onPause() {
		// Dismisses any wait dialog still open before the screen pauses, so it does not stay up
		// after the user leaves during a request.
		getMyActivity().hideWaitDialog();
		super.onPause();
	}
	
	protected boolean validateEmptyInput(TextView t1, TextView t2) {
		// True only when both views hold at least one character; whitespace counts, so " " passes.
		return t1.getText().length() > 0 && t2.getText().length() > 0;
	}
	@Override
	public String getBillpayTag() {
		// Uses the base class name, so every subclass reports the same tag.
		return PIAConfigurePaymentMethodActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	public String getReturnedFirstNameEdit() {
		return _returnedFirstNameEdit;
	}

	public void setReturnedFirstNameEdit(String returnedFirstNameEdit) {
		_returnedFirstNameEdit = returnedFirstNameEdit;
	}

	public String getReturnedLastNameEdit() {
		return _returnedLastNameEdit;
	}

	public void setReturnedLastNameEdit(String returnedLastNameEdit) {
		_returnedLastNameEdit = returnedLastNameEdit;
	}

	public String getReturnedZipCodeEdit() {
		return _returnedZipCodeEdit;
	}

	public void setReturnedZipCodeEdit(String returnedZipCodeEdit) {
		_returnedZipCodeEdit = returnedZipCodeEdit;
	}

	public String getReturnedPhoneNumberEdit() {
		return _returnedPhoneNumberEdit;
	}

	public void setReturnedPhoneNumberEdit(String returnedPhoneNumberEdit) {
		_returnedPhoneNumberEdit = returnedPhoneNumberEdit;
	}

	public String getReturnedRoutingNumber() {
		return _returnedRoutingNumber;
	}

	public void setReturnedRoutingNumber(String returnedRoutingNumber) {
		_returnedRoutingNumber = returnedRoutingNumber;
	}
	public String getReturnedAccountNumber() {
		return _returnedAccountNumber;
	}

	public void setReturnedAccountNumber(String returnedAccountNumber) {
		_returnedAccountNumber = returnedAccountNumber;
	}

	public void doHasAccountNumber(String routingNumber, String accountNumber) {
		// Reports the details-added event with source "manual" on every call, before any
		// navigation.
		Reporter.getInstance(getMyActivity()).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method details added", "manual", getMyActivity().getPaymentMethodBean()));

		// Users without a configured bill-pay profile, and with a payment item present, go to the
		// profile update screen; everyone else goes to PaymentKYCActivity with just the routing
		// and account numbers.
		if (!PIASettingsManager.isUserBillPayConfigured(getMyActivity()) &&
				getPaymentItemBean() != null) {
			if (isEditUserBillingInfo()) {
				// In edit mode the profile values kept from an earlier error return are passed
				// along with the numbers, with true as the last argument.
				Bundle bundle = PIAUpdateUserPaymentProfileActivity.getCreationArguments(getReturnedFirstNameEdit(),
						getReturnedLastNameEdit(), getReturnedZipCodeEdit(), getReturnedPhoneNumberEdit(), routingNumber, accountNumber,
						true);
				PIAUpdateUserPaymentProfileActivity nextFragment = new PIAUpdateUserPaymentProfileActivity();
				nextFragment.setArguments(bundle);
				getMyActivity().startFragment(nextFragment);
			} else {
				ClientLog.d(LOG_TAG, "going to kyc first time");
				// First time through, only the two numbers are sent.
				Bundle bundle = PIAUpdateUserPaymentProfileActivity.getCreationArguments(routingNumber, accountNumber);
				PIAUpdateUserPaymentProfileActivity nextFragment = new PIAUpdateUserPaymentProfileActivity();
				nextFragment.setArguments(bundle);
				getMyActivity().startFragment(nextFragment);
			}  
		} else {
			Bundle bundle = PaymentKYCActivity.getCreationArguments(routingNumber, accountNumber);
			PaymentKYCActivity nextFragment = new PaymentKYCActivity();
			nextFragment.setArguments(bundle);
			getMyActivity().startFragment(nextFragment);

		}
	}

	public void doValidRoutingNumber(BillBean billBeanFromIntent, PaymentMethodBean paymentMethodBean, String routingNumber) {
		String returnedAccountNumber = getReturnedAccountNumber();
		String returnedFirstNameEdit = getReturnedFirstNameEdit();
		String returnedLastNameEdit = getReturnedLastNameEdit();
		String returnedPhoneNumberEdit = getReturnedPhoneNumberEdit();
		String returnedZipCodeEdit = getReturnedZipCodeEdit();
		BillPayAbstractActivity myActivity = getMyActivity();

		// Payment methods marked to skip the account number go straight on with a null account
		// number.
		if (paymentMethodBean != null && paymentMethodBean.isSkipAccountNumber()) {
			doHasAccountNumber(routingNumber, null);
		} else {
			// The cached marketing data picks the next screen: when present and its ACH test flag
			// is set, ConfigureACHNumbersFragment; otherwise, including when nothing is cached,
			// PIAConfigureAccountNumberActivity. Both get the routing number plus any values saved
			// from an error return.
			MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider
					.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);
			if (marketingDataBean != null && marketingDataBean.isACHPMTest()) {
				Bundle bundle = ConfigureACHNumbersFragment.getCreationArguments(
						routingNumber, returnedAccountNumber,
						returnedFirstNameEdit, returnedLastNameEdit,
						returnedZipCodeEdit, returnedPhoneNumberEdit);
				ConfigureACHNumbersFragment nextFragment = new ConfigureACHNumbersFragment();
				nextFragment.setArguments(bundle);
				myActivity.startFragment(nextFragment);
			} else {
				Bundle bundle = PIAConfigureAccountNumberActivity.getCreationArguments(
						routingNumber, returnedAccountNumber,
						returnedFirstNameEdit, returnedLastNameEdit,
						returnedZipCodeEdit, returnedPhoneNumberEdit);
				PIAConfigurePaymentMethodActivity nextFragment = new PIAConfigureAccountNumberActivity();
				nextFragment.setArguments(bundle);
				myActivity.startFragment(nextFragment);
			}
		}
	}
	
	@Override
	protected Animation getPopAnimation() {
		// Loads push_left_out as this screen's pop animation.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_out);
		return animation;
	}
}
