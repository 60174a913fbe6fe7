/*
 * Static helpers that send the user to the right BillPayActivity screen for a bill or a payment
 * method. payBillInterupt picks a screen at once from the bill's configuration state. The reminder
 * helpers and paymentMethodConfig first fetch data asynchronously through DataProvider with a
 * ServiceCaller callback. They show a WaitDialog until that callback runs, then find the matching
 * bean by account and sub-account ID and launch an activity. Screens whose result matters are
 * started through the fragment when one is given, so the result comes back to it.
 */
package com.elrezo.check.data.payments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.WaitDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.billers.ProductConfigBean;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.paymentHub.PaymentHubEditData;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class PaymentHelper 
{
	private static final String LOG_TAG = PaymentHelper.class.getSimpleName();
	public static final String PAYABLE = "payable";
	
	/**
	 * Only reorders the arguments for continuePayBillInterupt.
	 */
	public static void payBillInterupt(AbstractActivity context, BillBean billBean, PaymentMethodsBean paymentMethodsBean, String trackingID)
	{
		continuePayBillInterupt(context, trackingID, billBean, paymentMethodsBean);
			
	}
	
	/**
	 * Does nothing when the bill has no payment status. A configured or scanned bill opens the
	 * methods list unless all three skip checks pass. Only then does it go straight to the hub
	 * with the last used method. Example: a configured bill where isSkipSetAmount returns false
	 * opens "methodsList". An unconfigured bill goes to the local bill screen, the inquiry screen
	 * for doInquire "auto", or the verify screen for "manual". Any other doInquire value is
	 * reported and logged as a failure. paymentMethods must be non-null on the configured path.
	 */
	private static void continuePayBillInterupt(AbstractActivity context, String trackingID, BillBean bean, PaymentMethodsBean paymentMethods)
	{
		if(bean.getPaymentStatus() !=null){

			bean.setTrackingID(trackingID);
			// Set here, before any event below is reported.
			MixpanelEvent.setSource(context.getMixPanelSource());
			if((bean.getProductConfigBean() != null && bean.getProductConfigBean().isConfigured()) || bean.isScanned()){
				PaymentMethodBean lastUsedPaymentMethod = paymentMethods.getLastPaymentMethodBean();
				if(!BillPayActivity.isSkipPaymentMethod(bean, lastUsedPaymentMethod) || !BillPayActivity.isSkipSetAmount(bean) || !BillPayActivity.isSkipCvv(context, lastUsedPaymentMethod))
				{
					context.reportFacebookAchievedLevel("BillerSetup");
					context.reportAppsFlyerEvent("billerConfig");
					Reporter.getInstance(context).reportEvent(new BillPayEvent("A-PayConfiguredBiller", bean));
					Intent intent = BillPayActivity.getCreationIntent(context, "methodsList", bean);
					context.startActivity(intent);
				}
				else {
					Reporter.getInstance(context).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method", "pay button", lastUsedPaymentMethod));

					// Ends up as the tracking ID stored on the bean at the start of this method.
					String trackingId = "";
					if(bean != null)
						trackingId = bean.getTrackingID();
					PaymentHubEditData data = new PaymentHubEditData();
					// The hub opens with the bill's amount from getValueDouble and the last used
					// method; the three trailing values are passed as null.
					data.init(bean, lastUsedPaymentMethod, bean.getValueDouble(), null, null, null);
					BillPayAbstractActivity.startHub(context, bean, trackingId, data, null, null, null);
				}
			}else{
				ProductConfigBean productBean = bean.getProductConfigBean();
				// A missing product config gives a null doInquire. Unless the bill is local, that
				// falls through to the failure branch. The string comparisons put the constant
				// first, so null does not throw.
				String doInquire = productBean == null ? null : productBean.getDoInquire();
				if(bean.isLocalBill()){
					Intent intent = BillPayActivity.getCreationIntent(context, "localBill", bean);
					context.startActivity(intent);
				}else if("auto".equals(doInquire)){
					performDoInquire(context, bean);
				}else if("manual".equals(doInquire)){
					Intent intent = BillPayActivity.getCreationIntent(context, "verifyBiller", bean);
					context.startActivity(intent);
				}else {
					Reporter.getInstance(context).reportEvent(new BillPayEvent("A-ContinuePayBillInterupt-Failure", bean));
					ClientLog.e(LOG_TAG, "Error: A-ContinuePayBillInterupt-Fail");
				}
			}
			
		}
		
	
	}
	
	/**
	 * True only when the "billPay" screen status equals LimitationsManager.STATUS_ACTIVE; the
	 * result is logged at debug level each time.
	 */
	public static boolean isGoldUser(){
		
		boolean result =  LimitationsManager.getScreenStatus("billPay") == LimitationsManager.STATUS_ACTIVE ? true : false;
		ClientLog.d(LOG_TAG,"isGoldUser="+result);
		return result ;
	}
	
	
	protected static void performDoInquire(AbstractActivity context,BillBean billBean )
	{
		Intent intent = BillPayActivity.getCreationIntent(context, "doInquire", billBean);
		context.startActivity(intent);
	}
	
	/**
	 * Shows a wait dialog and fetches the payment methods list. On success it hands all methods to
	 * continuePaymentMethodConfig and then dismisses the dialog. On failure the dialog is only
	 * dismissed, with no message and no screen started.
	 */
	public static void paymentMethodConfig(final AbstractActivity context, final String accountID, final String subAccountID)
	{
		
		final WaitDialog dialog = new WaitDialog(context);
		dialog.show();
		ServiceCaller<PaymentMethodsBean>caller = new ServiceCaller<PaymentMethodsBean>()
		{

			@Override
			public void success(PaymentMethodsBean data) 
			{
				
				ClientLog.d(LOG_TAG, "fetched paymentsList list from db");
				
				List<PaymentMethodBean> list = data.getAllPaymentMethodBeans();
				
				PaymentHelper.continuePaymentMethodConfig(context, accountID, subAccountID, list);
				dialog.dismiss();
			}

			@Override
			public void failure(Object data, String messege) 
			{

				dialog.dismiss();
			}
		};
		
		
		DataProvider.getInstance(context).getData(Urls.PAYMENT_METHODS, caller, false );
		
		
	}
	
	/**
	 * Fetches the bills list and finds the bill for the account and sub-account. It then opens the
	 * "setReminderOrLink" screen for a result with REQUEST_SET_REMINDER_OR_LINK. The given
	 * tracking ID replaces the bill's own only when it is non-empty.
	 */
	public static void setReminderOrLink(final AbstractActivity context, final Fragment fragmentContext, final String trackingId, final String accountID, final String subAccountID,final String title)
	{
		final WaitDialog dialog = new WaitDialog(context);
		dialog.show();
		ServiceCaller<BillsBean>caller = new ServiceCaller<BillsBean>()
		{

			@Override
			public void success(BillsBean data) 
			{
				BillBean billBean = data.getBean(accountID, subAccountID);
				if(billBean != null)
				{
					if(!TextUtils.isEmpty(trackingId))
						billBean.setTrackingID(trackingId);
					MixpanelEvent.setSource(context.getMixPanelSource());
					Intent intent = BillPayActivity.getCreationIntent(context, "setReminderOrLink", billBean, title);
					PaymentHelper.startActivityForResultByFragmentOrContext(context, fragmentContext, intent, AbstractActivity.REQUEST_SET_REMINDER_OR_LINK);
					dialog.dismiss();
				}
				else
				{
					// A missing bill reuses the failure path, so the dialog is dismissed and the
					// same error toast appears.
					failure(null, null);
				}
			}
			
			@Override
			public void failure(Object data, String messege) 
			{
				dialog.dismiss();
				String toastMessege = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER .getText();
				Toast.makeText(context, toastMessege, Toast.LENGTH_LONG).show();
			}
		};
		
		DataProvider.getInstance(context).getData(Urls.BILLS, caller, false);
		
	}
	
	/**
	 * Same flow as setReminderOrLink, but it opens "setReminderOrEdit" with
	 * REQUEST_SET_REMINDER_OR_EDIT.
	 */
	public static void setReminderOrEdit(final AbstractActivity context, final Fragment fragmentContext, final String trackingId, final String accountID, final String subAccountID,final String title)
	{
		final WaitDialog dialog = new WaitDialog(context);
		dialog.show();
		DataProvider.getInstance(context).getData(Urls.BILLS, new ServiceCaller<BillsBean>() {

			@Override
			public void success(BillsBean data) {

				BillBean billBean = data.getBean(accountID, subAccountID);
				if(billBean != null) {
					if(!TextUtils.isEmpty(trackingId))
						billBean.setTrackingID(trackingId);
					MixpanelEvent.setSource(context.getMixPanelSource());
					Intent intent = BillPayActivity.getCreationIntent(context, "setReminderOrEdit", billBean, title);
					PaymentHelper.startActivityForResultByFragmentOrContext(context, fragmentContext, intent, AbstractActivity.REQUEST_SET_REMINDER_OR_EDIT);
					dialog.dismiss();
				} else {
					failure(null, null);
				}
			}

			@Override
			public void failure(Object data, String messege) {
				dialog.dismiss();
				String toastMessege = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(context, toastMessege, Toast.LENGTH_LONG).show();
			}
		}, false);


	}
	
	/**
	 * Same flow again, opening "setReminder" with REQUEST_SET_REMINDER.
	 */
	public static void setReminder(final AbstractActivity context, final Fragment fragmentContext, final String trackingId, final String accountID, final String subAccountID,final String title)
	{
		final WaitDialog dialog = new WaitDialog(context);
		dialog.show();
		DataProvider.getInstance(context).getData(Urls.BILLS, new ServiceCaller<BillsBean>() {

			@Override
			public void success(BillsBean data) {

				BillBean billBean = data.getBean(accountID, subAccountID);
				if(billBean != null) {
					if(!TextUtils.isEmpty(trackingId))
						billBean.setTrackingID(trackingId);
					MixpanelEvent.setSource(context.getMixPanelSource());
					Intent intent = BillPayActivity.getCreationIntent(context, "setReminder", billBean, title);
					PaymentHelper.startActivityForResultByFragmentOrContext(context, fragmentContext, intent, AbstractActivity.REQUEST_SET_REMINDER);
					dialog.dismiss();
				} else {
					failure(null, null);
				}
			}

			@Override
			public void failure(Object data, String messege) {
				dialog.dismiss();
				String toastMessege = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(context, toastMessege, Toast.LENGTH_LONG).show();
			}
		}, false);
	}



	/**
	 * If no method matches the account, nothing happens. ACH opens the "configurePayment" screen.
	 * Credit, debit and anonymous cards all go through configCard. Any other type starts nothing.
	 */
	private static void continuePaymentMethodConfig(final AbstractActivity context, final String accountID, final String subAccountID, List<PaymentMethodBean> paymentsList)
	{
		PaymentMethodBean paymentMtehodbean = getPaymentMethodBean(accountID, subAccountID, context, paymentsList);
		
		
		if(paymentMtehodbean != null)
		{
			
			PaymentMethodType model = paymentMtehodbean.getPaymentMethodType();
			
			// Switching on a null enum throws NullPointerException, so a missing type is mapped to
			// UNKNOWN and falls to the default branch.
			if (model == null)
				model = PaymentMethodType.UNKNOWN;
			
			switch (model) 
			{
			case ACH:
				Intent intent = BillPayActivity.getCreationIntent(context, "configurePayment", paymentMtehodbean);	
				context.startActivity(intent);
				
				break;
				
			case CREDIT_CARD:
				configCard(context, paymentMtehodbean);
				break;
				
			case DEBIT_CARD:
				configCard(context, paymentMtehodbean);
				break;
				
			case ANONYMOUS_CARD:
				configCard(context, paymentMtehodbean);
				break;
				
			default:
				break;
			}
			
		}

		
	}

	/**
	 * Opens the "configureCCPayment" screen for the given card method.
	 */
	public static void configCard(AbstractActivity context, PaymentMethodBean paymentMethodBean)
	{
				
		Intent intent = BillPayActivity.getCreationIntent(context, "configureCCPayment" , paymentMethodBean);
		context.startActivity(intent);
	
	}
	
	/**
	 * Returns the first method whose account ID equals accountID and whose sub-account matches
	 * subAccountID, ignoring case. Failing that, it returns the first method with a matching
	 * account, and null when no account matches. Example: with [A(account 1, sub x), B(account 1,
	 * sub y)], a request for 1/y gives B, and 1/z gives A. Account IDs are compared
	 * case-sensitively, and methods with empty account IDs are skipped.
	 */
	private static PaymentMethodBean getPaymentMethodBean(String accountID, String subAccountID, AbstractActivity context, List<PaymentMethodBean> paymentsList) 
	{
		PaymentMethodBean accountPaymentMethodBean = null;
		PaymentMethodBean subAccountPaymentMethodBean = null;
		
		for (PaymentMethodBean paymentMethodBean : paymentsList) 
		{
			if(!TextUtils.isEmpty(paymentMethodBean.getAccountId()))
			{
				if(paymentMethodBean.getAccountId().equals(accountID))
				{
					if(accountPaymentMethodBean == null)
						accountPaymentMethodBean = paymentMethodBean;
					// checking if has subAccountID and it equals
					if(!(TextUtils.isEmpty(paymentMethodBean.getSubAccountId()) || TextUtils.isEmpty(subAccountID)))
					{
						if(paymentMethodBean.getSubAccountId().equalsIgnoreCase(subAccountID))
						{
							subAccountPaymentMethodBean = paymentMethodBean;
							// An exact sub-account match ends the search at once.
							break;
						}
						else
						{
							subAccountPaymentMethodBean = accountPaymentMethodBean;
						}
					}
					else
					{
						subAccountPaymentMethodBean = accountPaymentMethodBean;
					}
				}
			}
		}

		return subAccountPaymentMethodBean;
	}



	/**
	 * Starts through the fragment when one is given, otherwise through the activity.
	 */
	public static void startActivityByFragmentOrContext(AbstractActivity context, Fragment fragmentContext, Intent intent) {
		if(fragmentContext != null) {
			fragmentContext.startActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Fragment.startActivityForResult delivers the result to that fragment's onActivityResult;
	 * without a fragment, the activity receives it.
	 */
	public static void startActivityForResultByFragmentOrContext(AbstractActivity context, Fragment fragmentContext, Intent intent, int requestCode) {
		if(fragmentContext != null) {
			fragmentContext.startActivityForResult(intent, requestCode);
		} else {
			context.startActivityForResult(intent, requestCode);
		}
	}
	
}
