/*
 * Turns a payment request carrying a biller name and email into a payable bill, then hands that
 * bill to BillPayInterruptHandler. doInterrupt creates a manual bill on the server. Its success
 * callback builds a LocalBillBean from the returned account id and bill key, plus the user's name
 * and contact. doInquireLocalBill sends that bean in a local biller inquiry, then loads the bills
 * list and then the payment methods; each request starts only from the success of the one before.
 * One ProcessingDialog is shared by every step, and each failure callback dismisses it.
 */
package com.elrezo.android.interrupt;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.user.AccountData;
import com.elrezo.android.data.user.ProfileData;
import com.elrezo.android.data.user.UserData;
import com.elrezo.android.data.user.UserDataProvider;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.manager.APIManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.PaymentKYCActivity;
import com.elrezo.check.billpay.localBill.LocalBillBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.reports.ReportsUtils;

import java.util.List;

public class PayLocalInterruptHandler extends InterruptHandler
{	
	public static final String URL = "/interupt/payLocal";
	private static final InterruptHandler instance = new PayLocalInterruptHandler();	
	protected static final String LOG_TAG = PayLocalInterruptHandler.class.getSimpleName();


	private PayLocalInterruptHandler()
	{
	};
	
	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url)
	{
		final String billerName = InterruptUtils.extractParameter(url, "billerName");
		final String billerEmail = InterruptUtils.extractParameter(url, "billerEmail");
	
		// The dialog cannot be cancelled and is handed down the whole callback chain to
		// BillPayInterruptHandler, so the user stays blocked until that handler takes over or a step fails.
		final ProcessingDialog processingDialog = new ProcessingDialog(abstractActivity, "Please wait to make your payment...");
		processingDialog.setCancelable(false);
		processingDialog.show();	
		
		ServiceCaller<String> addManualBillCallback = new ServiceCaller<String>()
		{	
			@Override
			public void success(String value)
			{
				ClientLog.v(LOG_TAG, "addManualBill success");
				
				// account-id and bill-key identify the new bill: doInquireLocalBill sends them in
				// the inquiry and later looks the bill up by them in the bills list.
				String accountID	=PlainXmlParser.getElementValue(value, "account-id");
				String billKey 		= PlainXmlParser.getElementValue(value, "bill-key");
				
				final LocalBillBean localBillBean = new LocalBillBean();
				localBillBean.setAccountID(accountID);
				localBillBean.setBillKey(billKey);
				
				UserData userData = UserDataProvider.getInstance(abstractActivity).getUserData();
				ProfileData profileData = userData.getProfileData();
				String displayName = profileData.getDisplayName();
				// Stays null when the display name is null or has no space, so both name defaults
				// below apply.
				String[] splittedDisplayName = null;
				if (displayName != null && displayName.contains(" "))
				{
					splittedDisplayName = displayName.split(" ");
				}
				
				// Only the first two space-separated words are used: "Ann Lee Smith" gives "Ann"
				// and "Lee", and "Cher" gives "Check" and "user". "Ann " splits to just ["Ann"]
				// because trailing empty strings are dropped, so its last name falls back to
				// "user".
				String firstName = splittedDisplayName == null ? "Check" : splittedDisplayName[0];
				String lastName = splittedDisplayName == null || splittedDisplayName.length < 2 ? "user" : splittedDisplayName[1];
				
				localBillBean.setFirstName(firstName);
				localBillBean.setLastName(lastName);
				
				String cellNumber = userData.getTelephonyServicesData().getPhoneNumber();
				cellNumber = PaymentKYCActivity.processPhoneNumber(cellNumber);
						
				List<AccountData> googleAccounts = userData.getUserAccounts("com.google");
				// The name of the first account of type com.google is the fallback contact; with
				// no such account the fallback is null.
				String email = googleAccounts != null && !googleAccounts.isEmpty() ? googleAccounts.get(0).getName() : null;				
				// The phone field carries the processed cell number when it is non-empty,
				// otherwise the Google account name, so it can hold an email address or null.
				localBillBean.setPhoneNumber(!TextUtils.isEmpty(cellNumber) ? cellNumber : email);
				
				localBillBean.setSendDescription("Beam some money to " + billerName + " with Check!");
				localBillBean.setSendToEmail(billerEmail);
				localBillBean.setSendToName(billerName);			
				
				doInquireLocalBill(abstractActivity, localBillBean, processingDialog);					
			}
			
			@Override
			public void failure(Object value, String errorMessage)
			{
				ClientLog.e(LOG_TAG, "addManualBill failed");
				processingDialog.dismiss();
			}
		};		
		
		// These values create a one-off bill in category OTHER with amount 0.00, no repeat, no due
		// date, no automatic payment and no note; only the biller name comes from the URL.
		String categoryType = "OTHER";
		String repeatType = "NONE";
		String repeatFrequency = "0";
		String billAmount = "0.00";
		String billDueDate = null;
		boolean automaticPayment = false;
		String billNoteValue = null;
		
		ClientLog.v(LOG_TAG, "calling addManualBill");
		APIManager.getInstance(abstractActivity).addManualBill(abstractActivity.getHandler(), billerName, categoryType, 
				repeatType, repeatFrequency, billAmount, billDueDate, automaticPayment, billNoteValue, addManualBillCallback);	
		
		// Returns at once and the rest runs in the callbacks. A failure at any step logs and closes
		// the dialog, so nothing follows it.
		return true;
	}

	/**
	 * Called only from the addManualBill success callback, because the bean must already hold the
	 * server's account id and bill key.
	 */
	private void doInquireLocalBill(final AbstractActivity abstractActivity, final LocalBillBean localBillBean, final ProcessingDialog processingDialog)
	{
		ServiceCaller<String> doLocalBillerInquireCallback = new ServiceCaller<String>()
		{
			@Override
			public void success(String value)
			{
				// The inquiry reply in value is not read; its success only triggers loading the
				// bills list.
				ServiceCaller<BillsBean> callback = new ServiceCaller<BillsBean>()
				{	
					@Override
					public void success(final BillsBean billsBean)
					{	
						ServiceCaller<PaymentMethodsBean> paymentMethodsCallback = new ServiceCaller<PaymentMethodsBean>()
						{											
							@Override
							public void success(PaymentMethodsBean paymentMethods)
							{
								ClientLog.v(LOG_TAG, "doLocalBillerInquire success");
								
								// The bill is matched by the ids taken from the addManualBill
								// reply. When it is not found, the flow goes to failure, which
								// logs and closes the dialog.
								BillBean billToPayBean = billsBean.getBean(localBillBean.getAccountID(), localBillBean.getBillKey());
								if (billToPayBean != null)
								{			
									ClientLog.v(LOG_TAG, "calling BillPayInterruptHandler");
			    					// BillPayInterruptHandler receives the still-showing dialog
			    					// and a newly generated client tracking id, and continues the
			    					// payment from here.
			    					BillPayInterruptHandler.getInstance().doDataReady(abstractActivity, ReportsUtils.generateClientTrackingId(),
			    							processingDialog, billToPayBean, false, paymentMethods);
								}
								else
								{
									failure(null, null);
								}
							}
							
							@Override
							public void failure(Object paymentMethods, String errorMessage)
							{
								ClientLog.e(LOG_TAG, "getFreshData(Urls.BILLS, billsCaller) failed");
								processingDialog.dismiss();
							}
						};
					
						// Payment methods are requested only after the bills list arrives, so both
						// are in hand when the bill is handed over.
						DataProvider.getInstance(abstractActivity).getDataFromWeb(Urls.PAYMENT_METHODS, paymentMethodsCallback);		 									
					}
					
					@Override
					public void failure(Object billsBean, String errorMessage)
					{
						ClientLog.e(LOG_TAG, "getFreshData(Urls.BILLS, billsCaller) failed");
						processingDialog.dismiss();
					}
				};
				
				// Bills are requested only after the inquiry succeeds; the lookup below depends on
				// finding the bill created by addManualBill in this list.
				DataProvider.getInstance(abstractActivity).getFreshData(Urls.BILLS, callback);				
			}
			
			@Override
			public void failure(Object value, String errorMessage)
			{
				ClientLog.e(LOG_TAG, "doLocalBillerInquire failed");
				processingDialog.dismiss();
			}
		};	

		ClientLog.v(LOG_TAG, "calling doLocalBillerInquire");
	    APIManager.getInstance(abstractActivity).doLocalBillerInquire(abstractActivity.getHandler(), localBillBean.getAccountID(), localBillBean.getBillKey(), localBillBean.getFirstName(), localBillBean.getLastName(),
	    		localBillBean.getPhoneNumber(), localBillBean.getSendToName(), localBillBean.getSendToEmail(), localBillBean.getSendDescription(), doLocalBillerInquireCallback);			
	}

	@Override
	public String getUrl() 
	{
		return URL;
	}

	public static InterruptHandler getInstance()
	{
		return instance;
	}

}
