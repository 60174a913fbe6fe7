/*
 * Hosts the bill-pay flow and picks its opening screen from a string key carried in the launch
 * intent. The static getCreationIntent overloads build that intent, adding bill, title,
 * verification and flow-mode extras in layers. getFirstFragment later reads those extras back and
 * maps the key to a fragment. On the way it can skip the payment-method, CVV or amount screens.
 * The static isSkip checks decide those shortcuts. tryToPreFetchHub reuses them and starts a hub
 * prefetch only when all of them would apply.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.billers.BillPayAbstractWrapperFragment;
import com.elrezo.check.billpay.billers.BillerVerificationBean;
import com.elrezo.check.billpay.billers.EditBillerOrSetReminderFragment;
import com.elrezo.check.billpay.billers.InquiryButterfliesActivity;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.billpay.billers.VerifyBillerActivity;
import com.elrezo.check.billpay.billers.VerifyBillerWithLinkedPoorCodeActivity;
import com.elrezo.check.billpay.localBill.LocalBillBean;
import com.elrezo.check.billpay.localBill.LocalBillSendPaymentDescriptionFragment;
import com.elrezo.check.billpay.localBill.LocalBillSendPaymentInformationFragment;
import com.elrezo.check.billpay.method.ConfigureACHNumbersFragment;
import com.elrezo.check.billpay.method.PIAConfigureAccountNumberActivity;
import com.elrezo.check.billpay.method.PIAConfigureRoutingNumberActivity;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.billpay.method.RoutingSelectionFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.MixpanelEvent;

public class BillPayActivity extends BillPayAbstractActivity{
	/**
	 * Keys passed under FIRST_FRAGMENT and matched by getFirstFragment; a key that matches no
	 * branch makes getFirstFragment return null.
	 */
	public static final String SET_REMINDER = "setReminder";
	public static final String SET_REMINDER_OR_LINK = "setReminderOrLink";
	public static final String SET_REMINDER_OR_EDIT = "setReminderOrEdit";
	public static final String LOCAL_BILL_SEND_PAYMNET_INFORMATION = "localBillSendPaymentInformation";
	public static final String LOCAL_BILL = "localBill";
	public static final String DO_INQUIRE = "doInquire";
	public static final String DO_INQUIRE_WITH_VERIFY = "doInquireWithVerify";
	public static final String VERIFY_BILLER = "verifyBiller";
	public static final String SET_AMOUNT = "setAmount";
	public static final String CONFIGURE_PAYMENT = "configurePayment";
	public static final String CONFIGURE_CREDIT_CARD_PAYMENT = "configureCCPayment";
	public static final String METHODS_LIST = "methodsList";
	public static final String FIRST_FRAGMENT = "firstFragment";
	
	private static final String LOG_TAG = "BillPayActivity";
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
	}
	
	/**
	 * Base intent: the FIRST_FRAGMENT key plus the bill under "billBean"; the other bill overloads
	 * build on this one.
	 */
	public static Intent getCreationIntent(AbstractActivity activity, String firstFragment, BillBean bean){
		Intent intent = new Intent(activity, BillPayActivity.class);
		intent.putExtra(BillPayActivity.FIRST_FRAGMENT, firstFragment);
		intent.putExtra("billBean", bean);
		return intent;
	}
	
	/**
	 * Adds TITLE_KEY_EXTRA only for a non-empty title, so null or "" leaves the extra absent.
	 */
	public static Intent getCreationIntent(AbstractActivity activity, String firstFragment, BillBean bean, String title){
		Intent intent = getCreationIntent(activity, firstFragment, bean);
		if (!TextUtils.isEmpty(title)){
			intent.putExtra("TITLE_KEY_EXTRA", title);
		}
		return intent;
	}
	/**
	 * Also carries the verification bean and flow mode that the DO_INQUIRE_WITH_VERIFY branch of
	 * getFirstFragment reads back; a null bean or empty mode is left out.
	 */
	public static Intent getCreationIntent(AbstractActivity activity, String firstFragment, BillBean bean, String title, BillerVerificationBean verificationBean, String flowMode){
		Intent intent = getCreationIntent(activity, firstFragment, bean, title);
		if (verificationBean != null){
			intent.putExtra("verifyBean", verificationBean);
		}
		if (!TextUtils.isEmpty(flowMode)){
			intent.putExtra("flowMode", flowMode);
		}
		return intent;
	}
	
	/**
	 * Payment-method variant: puts the bean under "methodBean" and sets no bill extra.
	 */
	public static Intent getCreationIntent(AbstractActivity activity, String firstFragment, PaymentMethodBean paymentMethodBean){
		Intent intent = new Intent(activity, BillPayActivity.class);
		intent.putExtra(BillPayActivity.FIRST_FRAGMENT, firstFragment);
		intent.putExtra("methodBean", paymentMethodBean);
		return intent;
	}


	/**
	 * Reads the requested key from the launch intent and defers to the three-argument overload.
	 */
	@Override
	protected BillPayFragment getFirstFragment(PaymentMethodsBean methodsBean, MarketingDataBean marketingDataBean) {
		ClientLog.i(LOG_TAG, "getFirstFragment called");
		String firstFragmentRequested = getIntent().getStringExtra(BillPayActivity.FIRST_FRAGMENT);
				
		return getFirstFragment(methodsBean, marketingDataBean, firstFragmentRequested);
	}
		
	/**
	 * Maps a key to a new fragment, using the bill and payment method held by the base activity.
	 * The result is null for a key that matches no branch, and also for the SET_AMOUNT shortcut.
	 */
	protected BillPayFragment getFirstFragment(PaymentMethodsBean methodsBean, MarketingDataBean marketingDataBean,
			String firstFragmentRequested) {
		
		ClientLog.i(LOG_TAG, "getFirstFragment called " + firstFragmentRequested);
		BillPayFragment retVal =null;		 
		// A missing key falls back to the payment-methods screen, which also keeps the equals
		// calls below from running on null.
		if (TextUtils.isEmpty(firstFragmentRequested)){
			ClientLog.e(LOG_TAG, "getFirstFragment called with empty firstFragmentRequested");
			firstFragmentRequested = BillPayActivity.METHODS_LIST;
		}
		if (firstFragmentRequested.equals(BillPayActivity.METHODS_LIST)){
			PaymentMethodBean lastPaymentMethodBean = methodsBean.getLastPaymentMethodBean();
			// If the last-used method is enabled for this bill it is adopted directly. Then either
			// CVV is skipped and the call recurses with SET_AMOUNT, or the CVV screen is shown
			// first. Otherwise the selector picks a methods screen.
			if (isSkipPaymentMethod(getPaymentItemBean(), lastPaymentMethodBean)){
				setPaymentMethodBean(lastPaymentMethodBean);
				Reporter.getInstance(this).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method", "pay button", lastPaymentMethodBean));
				if (isSkipCvv(this, lastPaymentMethodBean)){
					retVal = getFirstFragment(methodsBean, marketingDataBean, BillPayActivity.SET_AMOUNT);	
				}else{
					retVal = new EnterCvv();
				}
			}
			else{
				retVal = new PaymentMethodsScreensSelector(this, getPaymentItemBean(), methodsBean, marketingDataBean).getScreen();						
			}
					
		} else 	if (firstFragmentRequested.equals(BillPayActivity.SET_AMOUNT)){
			// When the bill fixes the amount, the amount screen is bypassed: the bill's value
			// becomes the amount to pay and the confirm fragment starts, leaving retVal null.
			if (!isSkipSetAmount(getPaymentItemBean())){				
				retVal = new PIASetPaymentActivity();
			}else{				
				setAmountToPay(getPaymentItemBean().getValueDouble());																
				startConfirmFragment();				
			}
					
		} else if (firstFragmentRequested.equals(BillPayActivity.VERIFY_BILLER)){
			BillBean bill = getPaymentItemBean();
			Bundle arg = null;
			// The linked variant needs all of these: a payee bill, a non-null marketing bean
			// flagged for the linked test, and a bill that suggests linking. A null marketing bean
			// always selects the plain verify screen.
			if (bill.isPayee() && marketingDataBean != null && marketingDataBean.isPayeeLinkedTest() && bill.isSuggestLinkAccount()){
				arg = VerifyBillerWithLinkedPoorCodeActivity.getCreationIntent((AbstractActivity)this, this.getPaymentItemBean(), null);
				retVal = new VerifyBillerWithLinkedPoorCodeActivity();				
			}
			  else{
				arg = VerifyBillerActivity.getCreationIntent((AbstractActivity)this, this.getPaymentItemBean(), null);
				retVal = new VerifyBillerActivity();
			  }
			
			retVal.setArguments(arg);
		} else  if (firstFragmentRequested.equals(BillPayActivity.DO_INQUIRE)){
			retVal = new InquiryButterfliesActivity();			
		} else if (firstFragmentRequested.equals(BillPayActivity.DO_INQUIRE_WITH_VERIFY)) {
			// Extras written by the six-argument getCreationIntent.
			BillerVerificationBean verificationBean = (BillerVerificationBean)getIntent().getSerializableExtra("verifyBean");
			String flowMode = getIntent().getStringExtra("flowMode");
			Bundle args = InquiryButterfliesActivity.getCreationArguments(verificationBean, flowMode, null);
			retVal= new InquiryButterfliesActivity();
			retVal.setArguments(args);
		}
		else if (firstFragmentRequested.equals(BillPayActivity.SET_REMINDER_OR_LINK)){		
			BillBean bean = getPaymentItemBean();
			// The three reminder branches share one pattern. The inner fragment class and its
			// arguments are wrapped in a BillPayAbstractWrapperFragment, together with a header
			// text and a report screen name. The screen name comes from a throwaway instance of
			// the inner fragment.
			Class<LinkBillerOrSetReminderFragment> clazz = LinkBillerOrSetReminderFragment.class;
			String screenName = new LinkBillerOrSetReminderFragment().getBatchReportScreenName();		
			String headerString = ReplacableText.LINK_OR_REMIND_GREEN_HEADER.getText();
			Bundle arg = LinkBillerOrSetReminderFragment.getCreationIntent(this,  bean, false, -1, false); 
			retVal = new BillPayAbstractWrapperFragment();		
			arg = BillPayAbstractWrapperFragment.getCreationIntent(this, clazz,  arg, headerString, screenName);
			retVal.setArguments(arg);
		} 
		else if (firstFragmentRequested.equals(BillPayActivity.SET_REMINDER_OR_EDIT)){		
			BillBean bean = getPaymentItemBean();
			Class<EditBillerOrSetReminderFragment> clazz = EditBillerOrSetReminderFragment.class;
			// The edit-or-remind and remind-only branches differ only in screen mode and header
			// text.
			String screenName = new EditBillerOrSetReminderFragment().getBatchReportScreenName(EditBillerOrSetReminderFragment.EditBillerOrSetReminderScreenMode.SCREEN_MODE_EDIT_OR_REMIND);
			String headerString = ReplacableText.EDIT_OR_REMIND_EDIT_YOUR_ACCOUNT.getText(); 
			Bundle arg = EditBillerOrSetReminderFragment.getCreationIntent(this,  bean, EditBillerOrSetReminderFragment.EditBillerOrSetReminderScreenMode.SCREEN_MODE_EDIT_OR_REMIND);
			retVal = new BillPayAbstractWrapperFragment();		
			arg = BillPayAbstractWrapperFragment.getCreationIntent(this, clazz,  arg, headerString, screenName);
			retVal.setArguments(arg);
		} 
		else if (firstFragmentRequested.equals(BillPayActivity.SET_REMINDER)){		
			BillBean bean = getPaymentItemBean();
			Class<EditBillerOrSetReminderFragment> clazz = EditBillerOrSetReminderFragment.class;
			String screenName = new EditBillerOrSetReminderFragment().getBatchReportScreenName(EditBillerOrSetReminderFragment.EditBillerOrSetReminderScreenMode.SCREEN_MODE_REMIND_ONLY);
			String headerString = ReplacableText.REMIND_EDIT_YOUR_ACCOUNT.getText(); 
			Bundle arg = EditBillerOrSetReminderFragment.getCreationIntent(this,  bean, EditBillerOrSetReminderFragment.EditBillerOrSetReminderScreenMode.SCREEN_MODE_REMIND_ONLY);
			retVal = new BillPayAbstractWrapperFragment();		
			arg = BillPayAbstractWrapperFragment.getCreationIntent(this, clazz,  arg, headerString, screenName);
			retVal.setArguments(arg);
		} else if (firstFragmentRequested.equals(BillPayActivity.CONFIGURE_PAYMENT)){
			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
			// A method that skips routing goes straight to account entry. One with a non-empty
			// list of routing options gets a selection screen. Any other, including a null method,
			// asks for a routing number. In the first and last cases the ACH test flag swaps in
			// ConfigureACHNumbersFragment.
			if (paymentMethodBean != null && paymentMethodBean.isSkipRoutingNumber()) {
				if (marketingDataBean != null && marketingDataBean.isACHPMTest()){
					retVal = new ConfigureACHNumbersFragment();
				}
				else{
					retVal = new PIAConfigureAccountNumberActivity();
				}
			}else if(paymentMethodBean != null && paymentMethodBean.getRoutingSelectionOptions() != null  
					&& paymentMethodBean.getRoutingSelectionOptions().getOptions() != null 
					 && paymentMethodBean.getRoutingSelectionOptions().getOptions().size() > 0){
			    retVal = RoutingSelectionFragment.getInstance(paymentMethodBean, null);
			}
			else {
				if (marketingDataBean != null && marketingDataBean.isACHPMTest()){
					retVal = new ConfigureACHNumbersFragment();
				}
				else{
					retVal = new PIAConfigureRoutingNumberActivity();
				}
			}
			
		} else	if (firstFragmentRequested.equals(BillPayActivity.CONFIGURE_CREDIT_CARD_PAYMENT)){		
			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();			
			retVal = getConfigureCCPaymentFragment(this, marketingDataBean, paymentMethodBean);			
		}
		else if (firstFragmentRequested.equals(BillPayActivity.LOCAL_BILL)){
			BillBean bean = getPaymentItemBean();			 
			// A null bill yields empty account and bill keys; the new LocalBillBean is attached
			// only when a bill exists.
			String accountID = bean == null ? "" : bean.getAccountID(); 			
			String invoiceCode = bean == null ? "" : bean.getBillKey();

			LocalBillBean localBillBean = new LocalBillBean();
			localBillBean.setAccountID(accountID);	
			localBillBean.setBillKey(invoiceCode);					
			if (bean != null) {
				bean.setLocalBillBean(localBillBean);
			}
			retVal = new LocalBillSendPaymentDescriptionFragment();
		}
		else if (firstFragmentRequested.equals(BillPayActivity.LOCAL_BILL_SEND_PAYMNET_INFORMATION)){				
			// Reshapes the header for this screen. It hides the red background, resets the arrow
			// layout to full width and content height, and lifts the green title by 3 pixels of
			// top padding. The new layout params also drop any RelativeLayout rules the old ones
			// carried.
			hideView(R.id.billpay_header_redBackground);
			RelativeLayout linearLayoutContainer = (RelativeLayout)findViewById(R.id.billpay_header_arrowLayout);
			if (linearLayoutContainer != null) {
				final int width = RelativeLayout.LayoutParams.MATCH_PARENT; 
			    final int height = RelativeLayout.LayoutParams.WRAP_CONTENT; 
			    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); 
			    linearLayoutContainer.setLayoutParams(layoutParams);	
			}
			TextView headerText = (TextView)findViewById(R.id.billpay_header_greenTitle);
			if (headerText != null){
				headerText.setPadding(headerText.getPaddingLeft(), headerText.getPaddingTop() - 3, headerText.getPaddingRight(), headerText.getPaddingBottom());
			}
			// The placeholder values are attached to the current bill before the information
			// fragment is created.
			LocalBillBean lb = new LocalBillBean();		
			lb.setAccountID(PayAnyoneActivity.PREPOULATE_DEFAULT_ACCOUNT_ID); //providing dummy accountID
			lb.setBillKey("PREPOULATE_DEFAULT_BILL_KEY"); //providing dummy billKey			
			BillBean billBean = getPaymentItemBean();
			billBean.setLocalBillBean(lb);				
			retVal = new LocalBillSendPaymentInformationFragment();
		}
				
		return retVal; 
	}
	
	/**
	 * True only for a bill that is neither a payee nor a credit card and whose value is non-null
	 * and not at or below zero. A null bill counts as a payee, so it gives false. Example: a
	 * non-payee, non-card bill worth 12.5 gives true; the same bill worth 0 gives false.
	 */
	public static boolean isSkipSetAmount(BillBean billBean) {
		boolean isPayee = true;
		boolean isCC = true;
		Double value = null;
		boolean retVal = false;
		if(billBean != null){
			isPayee = billBean.isPayee();
		}
		if(billBean != null){
			isCC = billBean.isCreditCard();
		}
		if (billBean != null){
			value = billBean.getValueDouble();
		}
		if (!isPayee && !isCC){
			if (value != null && !(value <= 0)){
				retVal = true;
				ClientLog.i(LOG_TAG, "isSkipSetAmount return true");
			}
			else{
				ClientLog.i(LOG_TAG, "isSkipSetAmount return false, value is null");
			}
		}
		else if (isPayee){
			ClientLog.i(LOG_TAG, "isSkipSetAmount return false, isPayee is true");
		}
		else{
			ClientLog.i(LOG_TAG, "isSkipSetAmount return false, isPayee is false && isCC is true");
		}
		return retVal;
	}

	/**
	 * The methods screen is skipped only when a last method exists and reports itself enabled for
	 * this bill; a null method gives false.
	 */
	public static boolean isSkipPaymentMethod(BillBean billBean, PaymentMethodBean lastPaymentMethodBean) {
		boolean retVal = false;
		if (lastPaymentMethodBean != null){
			retVal =  lastPaymentMethodBean.isEnabledForBill(billBean); 
		}
		ClientLog.i(LOG_TAG, "isSkipPaymentMethod return " + retVal);
		return retVal;
	}

	/**
	 * CVV is skipped if the cached marketing data is absent or flags skipping, or if the method
	 * has a known type that is not a card. Example: marketing data with the flag off and a card
	 * method gives false; the same data with a non-card method gives true.
	 */
	public static boolean isSkipCvv(AbstractActivity activity, PaymentMethodBean lastPaymentMethodBean) {
		DataProvider provider = DataProvider.getInstance(activity);
		MarketingDataBean marketingDataBean = (MarketingDataBean)provider.getCachedData(Urls.MARKETING_DATA);
		boolean skipCvvTest = marketingDataBean !=null ? marketingDataBean.isSkipCvv() : true;
		boolean skipCvvHidden = false;
		if (lastPaymentMethodBean != null && lastPaymentMethodBean.getPaymentMethodType() != null){
			skipCvvHidden = ! lastPaymentMethodBean.getPaymentMethodType().isCard();			
		}
		return skipCvvTest || skipCvvHidden;
		
	}

	/**
	 * The bill must be non-null. The hub is prefetched only for a configured or scanned bill whose
	 * amount, payment-method and CVV screens would all be skipped. This matches the path
	 * getFirstFragment takes from METHODS_LIST straight to confirmation. Methods come from cached
	 * data, so an empty cache leaves the last method null and nothing is prefetched.
	 */
	public static void tryToPreFetchHub(AbstractActivity activity, BillBean paymentItemBean) {
		if ((paymentItemBean.getProductConfigBean() != null && paymentItemBean.getProductConfigBean().isConfigured()) || 
				paymentItemBean.isScanned()){
			boolean isSkipSetAmount = BillPayActivity.isSkipSetAmount(paymentItemBean);			
			if (isSkipSetAmount){
				DataProvider provider = DataProvider.getInstance(activity);
				PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean)provider.getCachedData(Urls.PAYMENT_METHODS);
				PaymentMethodBean lastPaymentMethodBean = null;
				if (paymentMethodsBean != null){
					lastPaymentMethodBean = paymentMethodsBean.getLastPaymentMethodBean();
				}
				boolean isSkipCvv = BillPayActivity.isSkipCvv(activity, lastPaymentMethodBean);
				boolean isSkipPaymentMethod = BillPayActivity.isSkipPaymentMethod(paymentItemBean, lastPaymentMethodBean);
				if (isSkipCvv && isSkipPaymentMethod){
					BillPayAbstractActivity.preFetchHub(activity, paymentItemBean, lastPaymentMethodBean);
				}
				
			}
		}
	}

}
