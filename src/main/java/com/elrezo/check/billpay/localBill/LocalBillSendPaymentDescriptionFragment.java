/*
 * Collects the payment description for a local bill and decides which screen comes next. On
 * creation it fills the labels, hides the error text and prefills the field from the temporary
 * local-bill cache. Submitting, by button or keyboard action, validates that the text is not
 * empty. The text is then stored on the local bill bean and the activity. If the activity was
 * started with the "localBillSendPaymentInformation" first-fragment extra, the flow moves to
 * contact information; otherwise it fetches payment methods and then marketing data before a
 * selector picks the next screen. Back press saves the text and, in that first-fragment flow,
 * reverses the header changes made by the information screen.
 */
package com.elrezo.check.billpay.localBill;

import android.content.Intent;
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
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.util.LocalBillsUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;

import java.util.LinkedHashMap;

public class LocalBillSendPaymentDescriptionFragment extends BillPayFragment implements View.OnClickListener {
	private static final String LOG_TAG = LocalBillSendPaymentDescriptionFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		View v = inflater.inflate(R.layout.local_bill_sendto_description, container, false);
		// The base class's returned view is discarded; the layout inflated above is the one this
		// fragment shows.
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}
	
	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Enter properties are built by the base class from this event name and the current bill.
		return getProps("PV-S38C", getPaymentItemBean());
	}
	
	@Override
	protected String getGreenLabel() {
		return ReplacableText.LOCAL_BILLS_S38C_GREEN_LABEL.getText();
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		// Declared final because the editor-action listener below captures it to trigger the same
		// submit path.
		final View submitBtn = findViewInFragmentRootView(R.id.lbstd_submitBtn);
		submitBtn.setOnClickListener(this);
		
		TextView lbstd_sendToHeader = (TextView)findViewInFragmentRootView(R.id.lbstd_sendToHeader);
		lbstd_sendToHeader.setText(ReplacableText.LOCAL_BILLS_S38C_HEADER_LABEL.getText());

		TextView lbstd_descLabel = (TextView)findViewInFragmentRootView(R.id.lbstd_descLabel);
		lbstd_descLabel.setText(ReplacableText.LOCAL_BILLS_S38C_DESCRIPTION_LABEL.getText());

		TextView lbstd_sendToFooter = (TextView)findViewInFragmentRootView(R.id.lbstd_sendToFooter);
		lbstd_sendToFooter.setText(ReplacableText.LOCAL_BILLS_S38C_NOTE_LABEL.getText());
		
		findViewInFragmentRootView(R.id.lbstd_descError).setVisibility(View.GONE);
		
		EditText desc = (EditText) findViewInFragmentRootView(R.id.lbstd_desc);
		// The keyboard action goes through onClick, so it gets the same throttling and validation
		// as tapping the button.
		desc.setOnEditorActionListener(new OnEditorActionNoDown() {
			
			@Override
			public boolean onEditorAction(TextView tv) {
				onClick(submitBtn);
				return true;
			}
		});
		BillBean paymentItemBean = getPaymentItemBean();
		String accountID = paymentItemBean.getAccountID();
		String billKey = paymentItemBean.getBillKey();
		// The cache is read only when both identifiers exist, because the key combines account ID,
		// bill key and field; each bill therefore remembers its own description.
		if (!TextUtils.isEmpty(accountID) && !TextUtils.isEmpty(billKey))
		{
			LocalBillCacheKey localBillCacheKey = new LocalBillCacheKey(accountID, billKey, LocalBillField.PAYMENT_DESCRIPTION);
			prepopulate(desc, TempCacheManager.getInstance().getLocalBillCache().get(localBillCacheKey));
		}
		
	}

	@Override
	public void onClick(final View button) {
		// A false result means the click is ignored; on a validation error the button is
		// re-enabled further down so the user can retry.
		boolean enabled = ViewUtil.checkAndDisableView(button, 3000);
		if(enabled)
		{
			{
				// Any failure message from an earlier attempt is cleared before a new attempt.
				TextView lbstd_failureError = (TextView) findViewInFragmentRootView(R.id.lbstd_failureError);
				lbstd_failureError.setText("");				
				lbstd_failureError.setVisibility(View.GONE);
			}
			
			EditText desc = (EditText) findViewInFragmentRootView(R.id.lbstd_desc);
			boolean isError = false;
			
			findViewInFragmentRootView(R.id.lbstd_descError).setVisibility(View.GONE);
			// validateDesc returns null when the text is acceptable and the message to show
			// otherwise.
			String descValid = validateDesc(desc.getText().toString());
			TextView descError = (TextView) findViewInFragmentRootView(R.id.lbstd_descError);
			descError.setVisibility(View.GONE);

			if(descValid != null)
			{
				descError.setVisibility(View.VISIBLE);
				descError.setText(descValid);
				isError = true;
				}

			
			
			if(!isError)
			{
				{
					//report
					BillBean billBean = getPaymentItemBean();
					getMyActivity().reportBillsPay(getProps("A-S38C-Next", billBean));
				}
				
				//remember
				LocalBillBean localBillBean =  getLocalBillBean();
				// With no local bill bean, the description is not stored, but the flow still moves
				// on.
				if (localBillBean != null)
				{
					localBillBean.setSendDescription(desc.getText().toString());
					getMyActivity().setSendDescription(desc.getText().toString());
				}

				// The first-fragment extra on the launching intent decides the route.
				String fragmentExtra = getActivity().getIntent().getStringExtra("firstFragment");
				if ("localBillSendPaymentInformation".equals(fragmentExtra))
				{
					LocalBillContactInformationFragment nextFragment = new LocalBillContactInformationFragment();
					getMyActivity().startFragment(nextFragment);
					// In this route the bean is saved after the next fragment is started.
					LocalBillsUtil.saveLocalPaymentInfo(localBillBean);
					
				} else
				{
					doInquireLocalBill(localBillBean);
				}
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
			// Any exception here, such as a missing bean, is logged and back navigation still
			// proceeds.
			LocalBillBean localBillBean =  getLocalBillBean();
			
			EditText desc = (EditText) findViewInFragmentRootView(R.id.lbstd_desc);
			getMyActivity().setSendDescription(desc.getText().toString());
			localBillBean.setSendDescription(desc.getText().toString());
			LocalBillsUtil.saveLocalPaymentInfo(localBillBean);
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "onBackPressedFaied", e);
		}
		
		try {
			String fragmentExtra = getActivity().getIntent().getStringExtra("firstFragment");
			// Undoes the header set by the information screen: the biller name is cleared, the red
			// background hidden, the arrow layout returned to wrap-content height, and the green
			// title moved back up the 3 pixels that screen added.
			if ("localBillSendPaymentInformation".equals(fragmentExtra))
			{
				TextView v = (TextView) getMyActivity().findViewById(R.id.billpay_header_billerName);
				v.setText("");
				getMyActivity().findViewById(R.id.billpay_header_redBackground).setVisibility(View.GONE);
				RelativeLayout view = (RelativeLayout)getMyActivity().findViewById(R.id.billpay_header_arrowLayout);
				if (view != null)
					view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				TextView view2 = ((TextView)getMyActivity().findViewById(R.id.billpay_header_greenTitle));
				if (view2 != null)
					view2.setPadding(view2.getPaddingLeft(),
							view2.getPaddingTop() - 3, view2.getPaddingRight(), view2.getPaddingBottom());
			}
		} catch (Exception e) {}
		
		// The header adjustments are wrapped in a try whose exceptions are dropped, so this call
		// is always reached.
		return super.onBackPressed();
	}

	/**
	 * Reports the inquiry event and saves the bean, then chains two requests: payment methods, and
	 * on success marketing data. The next screen opens only once the second call returns.
	 */
	private void doInquireLocalBill(final LocalBillBean localBillBean){
		if (getMyActivity() != null) {
			getMyActivity().reportBillsPay(getProps("A-S38C-LocalBillInquire-Success", getPaymentItemBean()));
			
			//save local payment info
			LocalBillsUtil.saveLocalPaymentInfo(localBillBean);
			
			DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>() {

				@Override
				public void success(final PaymentMethodsBean paymentMethodsBean) {
					
					ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

						@Override
						public void success(MarketingDataBean data) {
							// The callback can arrive after the fragment has left its activity, in
							// which case nothing is started.
							if (getMyActivity() == null) {
								return;
							}
							PaymentMethodsScreensSelector paymentMethodsScreensSelector =
									new PaymentMethodsScreensSelector(getMyActivity(), getPaymentItemBean(), paymentMethodsBean, data);
							BillPayFragment nextFragment = paymentMethodsScreensSelector.getScreen();
							getMyActivity().startFragment(nextFragment);
						}

						@Override
						public void failure(Object errorObj, String errorMessage) {
							//no data - just proceed without it
							success(null);
						}
					};

					
					DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller, false);
					
				}

				@Override
				public void failure(Object errorObj, String errorMessage) {

					// A payment-methods failure is only logged; no screen change follows.
					ClientLog.e(LOG_TAG, "get payment methods faild");
				}
			}, false);
		}
	}
	
	private String validateDesc(String name) {

		// Only null or zero-length text fails; a string of spaces passes.
		if (name == null || name.length() == 0) {
			return ReplacableText.LOCAL_BILLS_S38C_DESCRIPTION_EMPTY_ERROR.getText(); 
		}
		
		return null;
	}

	@Override
	public String getScreenId() {
		return "LocalBillSendPaymentDescription";
	}
	
	@Override
	public String getBillpayTag() {
		return LocalBillSendPaymentDescriptionFragment.class.getSimpleName();
	}
	
	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}	

	@Override
	public boolean onFragmentResume(Intent data) {
		// On resume the red header is shown again with this screen's green label.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}
}
