/*
 * Collects the recipient's name and email address or US phone number for a local bill payment,
 * then always moves on to the description screen. Both fields are prefilled from the temporary
 * local-bill cache when the bill has an account ID and bill key. The keyboard action on the name
 * field moves focus to the email field; the action on the email field hides the keyboard and
 * submits. Submit validates both fields and stores the values on the local bill bean before saving
 * it. When the activity was started with the "localBillSendPaymentInformation" extra, the header
 * is also switched to show the recipient's name. Back press saves the current entries without
 * validating.
 */
package com.elrezo.check.billpay.localBill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.util.LocalBillsUtil;
import com.elrezo.android.util.ValidationUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;

import java.util.LinkedHashMap;

public class LocalBillSendPaymentInformationFragment extends BillPayFragment implements View.OnClickListener {
	private static final String LOG_TAG = LocalBillSendPaymentInformationFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		View v = inflater.inflate(R.layout.local_bill_sendto_info, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}
	
	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-S38B", getPaymentItemBean());
	}
	
	@Override
	protected String getGreenLabel() {
		return ReplacableText.LOCAL_BILLS_S38B_GREEN_LABEL.getText();
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		final View submitBtn = findViewInFragmentRootView(R.id.lbst_submitBtn);
		submitBtn.setOnClickListener(this);
		
		EditText name = (EditText) findViewInFragmentRootView(R.id.lbst_name);
		name.setOnEditorActionListener(new OnEditorActionNoDown() {
			
			@Override
			public boolean onEditorAction(TextView tv) {
				findViewInFragmentRootView(R.id.lbst_email).requestFocus();
				return true;
			}
		});

		EditText email = (EditText) findViewInFragmentRootView(R.id.lbst_email);
		email.setOnEditorActionListener(new OnEditorActionNoDown() {
			
			@Override
			public boolean onEditorAction(TextView tv) {
				ViewUtil.hideKeyboard(getMyActivity(), tv);
				onClick(submitBtn);
				return true;
			}
		});
		
		TextView lbst_nameLabel = (TextView)findViewInFragmentRootView(R.id.lbst_nameLabel);
		lbst_nameLabel.setText(ReplacableText.LOCAL_BILLS_S38B_NAME_EDIT_BOX.getText());

		TextView lbst_emailLabel = (TextView)findViewInFragmentRootView(R.id.lbst_emailLabel);
		lbst_emailLabel.setText(ReplacableText.RECIPIENT_S_CONTACT_INFO_EMAIL_ADDRESS_OR_CELLPHONE.getText());
		
		findViewInFragmentRootView(R.id.lbst_nameError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.lbst_emailError).setVisibility(View.GONE);
		
		BillBean paymentItemBean = getPaymentItemBean();
		String accountID = paymentItemBean.getAccountID();
		String billKey = paymentItemBean.getBillKey();
		if (!TextUtils.isEmpty(accountID) && !TextUtils.isEmpty(billKey))
		{
			// Empty cached values are skipped, so the fields keep their layout defaults.
			LocalBillCacheKey localBillCacheKey = new LocalBillCacheKey(accountID, billKey, LocalBillField.RECEIVER_NAME);
			String data = TempCacheManager.getInstance().getLocalBillCache().get(localBillCacheKey);
			if (!TextUtils.isEmpty(data))
				prepopulate(name, data);
			LocalBillCacheKey localBillCacheKey1 = new LocalBillCacheKey(accountID, billKey, LocalBillField.RECEIVER_EMAIL);
			data = TempCacheManager.getInstance().getLocalBillCache().get(localBillCacheKey1);
			if (!TextUtils.isEmpty(data))
				prepopulate(email, data);
		}
	}

	@Override
	public void onClick(final View button) {
		// The same click throttle as the description screen, here with a 2000 value.
		boolean enabled = ViewUtil.checkAndDisableView(button, 2000);
		if(enabled)
		{
			EditText name = (EditText) findViewInFragmentRootView(R.id.lbst_name);
			EditText email = (EditText) findViewInFragmentRootView(R.id.lbst_email);
			
			// Errors accumulate instead of returning early, so both fields are checked and both
			// messages can be shown at once.
			boolean isError = false;

			findViewInFragmentRootView(R.id.lbst_nameError).setVisibility(View.GONE);
			String nameValid = validateName(name.getText().toString());
			TextView nameError = (TextView) findViewInFragmentRootView(R.id.lbst_nameError);
			nameError.setVisibility(View.GONE);
			if(nameValid != null)
			{
				nameError.setVisibility(View.VISIBLE);
				nameError.setText(nameValid);
				isError = true;
			}
			
			findViewInFragmentRootView(R.id.lbst_emailError).setVisibility(View.GONE);
			// validateEmail returns an empty string rather than null when valid, hence the isEmpty
			// test instead of the null test used for the name.
			String emailValid = validateEmail(email.getText().toString());
			TextView emailError = (TextView) findViewInFragmentRootView(R.id.lbst_emailError);
			emailError.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(emailValid))
			{
				emailError.setVisibility(View.VISIBLE);
				emailError.setText(emailValid);
				isError = true;
			}

			if(!isError)
			{
				{
					//report
					getMyActivity().reportBillsPay(getProps("A-S38B-Next", getPaymentItemBean()));
				}
				
				//save temporary data
				final LocalBillBean localBillBean =  getLocalBillBean();
				// Without a bean the entered values are not recorded on it.
				if (localBillBean != null)
				{
					localBillBean.setSendToName(name.getText().toString());
					localBillBean.setSendToEmail(email.getText().toString());
				}
				
				LocalBillsUtil.saveLocalPaymentInfo(localBillBean);
				
				//set the green screen name
				try {
					// In the first-fragment flow the recipient name becomes the bill's title and
					// first line. The header shows it over a red background, the arrow layout is
					// fixed at 111 dp converted to pixels, and the green title moves down 3
					// pixels. The description screen's back press reverses these changes.
					// Exceptions are swallowed so navigation still happens.
					String fragmentExtra = getActivity().getIntent().getStringExtra("firstFragment");
					if ("localBillSendPaymentInformation".equals(fragmentExtra))
					{
						BillBean billBean = getPaymentItemBean();
						billBean.setTitle(localBillBean.getSendToName());
						billBean.setFirstLine(localBillBean.getSendToName());
						TextView v = (TextView) getMyActivity().findViewById(R.id.billpay_header_billerName);
						v.setText(billBean.getTitle());
						getMyActivity().findViewById(R.id.billpay_header_redBackground).setVisibility(View.VISIBLE);
						RelativeLayout view = (RelativeLayout)getMyActivity().findViewById(R.id.billpay_header_arrowLayout);
						if (view != null)
							view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPixels(getActivity(), 111)));
						
						TextView view2 = ((TextView)getMyActivity().findViewById(R.id.billpay_header_greenTitle));
						if (view2 != null)
							view2.setPadding(view2.getPaddingLeft(),
									view2.getPaddingTop() + 3, view2.getPaddingRight(), view2.getPaddingBottom());
						
					}
				} catch (Exception e) {}
					
				// Reached on every valid submit, whichever route started the activity.
				BillPayFragment nextFragment = new LocalBillSendPaymentDescriptionFragment();
				getMyActivity().startFragment(nextFragment);
			}
			else
			{
				button.setEnabled(true);
			}
		}

	}

	@Override
	public boolean onBackPressed() {

		//temporary remember:
		try {
			// Saves whatever is typed, even invalid input, so it is there when the user returns;
			// any failure is only logged.
			LocalBillBean localBillBean =  getLocalBillBean();
			
			EditText name = (EditText) findViewInFragmentRootView(R.id.lbst_name);
			EditText email = (EditText) findViewInFragmentRootView(R.id.lbst_email);
			localBillBean.setSendToName(name.getText().toString());
			localBillBean.setSendToEmail(email.getText().toString());
			LocalBillsUtil.saveLocalPaymentInfo(localBillBean);
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "onBackPressedFaied", e);
		}
		
		return super.onBackPressed();
	}
	
	private String validateEmail(String email) {
		boolean validEmail = ValidationUtil.isValidEmail(email);
		boolean validPhone = ValidationUtil.isUSValidPhone(email);
		String errorMessage = "";
		if(TextUtils.isEmpty(email))
			errorMessage = ReplacableText.PLEASE_ENTER_A_VALID_EMAIL_ADDRESS_OR_10_DIGIT_US_PHONE_NUMBER.getText();
		else if(!validEmail && !validPhone)
			errorMessage = ReplacableText.PLEASE_ENTER_A_VALID_EMAIL_ADDRESS_OR_10_DIGIT_US_PHONE_NUMBER.getText();
		else {
			//check if TO email is same as USER email
			String userEmail = PIASettingsManager.getInstance().getUsername((PIAApplication)getMyActivity().getApplication());
			if (!TextUtils.isEmpty(userEmail))
			{
				if (email.equalsIgnoreCase(userEmail))
				{
					errorMessage = ReplacableText.LOCAL_BILLS_S38B_EMAIL_SAMEASUSER_ERROR.getText();
				}
			}
		}
		return errorMessage;
	}

	private String validateName(String name) {

		// Only null or zero-length input fails; whitespace-only names pass.
		if (name == null || name.length() == 0) {
			return ReplacableText.LOCAL_BILLS_S38B_NAME_EMPTY_ERROR.getText(); 
		}
		
		return null;
	}
	
	@Override
	public String getScreenId() {
		return "LocalBillSendPaymentInformation";
	}
	
	@Override
	public String getBillpayTag() {
		return LocalBillSendPaymentInformationFragment.class.getSimpleName();
	}
	
	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}	

}
