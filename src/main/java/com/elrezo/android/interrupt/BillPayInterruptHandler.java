/*
 * Starts a bill payment from an interrupt URL through a chain of asynchronous fetches. doInterrupt
 * shows a non-cancelable processing dialog and loads the bills, and the matching bill goes to
 * doHasBillBean, which either offers the already-scheduled dialog or goes straight to
 * doNoScheduleIssue. That method loads payment methods and then marketing data before doDataReady
 * opens the payment screen. The same ProcessingDialog is passed through every step, and each
 * branch that ends the flow dismisses it.
 */
package com.elrezo.android.interrupt;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.interrupt.builder.ReceiptInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.paymentHub.PaymentHubBean;
import com.elrezo.check.billpay.schedule.AlreadyScheduledDialog;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentHelper;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;

public class BillPayInterruptHandler extends InterruptHandler {

	protected static final String LOG_TAG = "BillPayInterruptHandler";
	public static final String URL = "/interupt/BillPay";

	private static final BillPayInterruptHandler instance = new BillPayInterruptHandler();

	/**
	 * Set only through setObject; since getInstance hands out one shared instance, a value stored
	 * here persists across interrupts until it is replaced.
	 */
	public PaymentHubBean _paymentHubBean;
	
	private BillPayInterruptHandler() {

	}

	public void setObject(Object object) {
		// An argument that is not a PaymentHubBean makes the cast throw; the error is logged and
		// the previous field value is kept, while null casts without error and clears the field.
		try {
			_paymentHubBean = (PaymentHubBean) object;
		} catch (Exception e) {
			ClientLog.e("BillPaymentHubInterruptHandler", "Error in cast", e);
		}
	}

	/**
	 * Prepare all the data require for making a bill pay
	 * after this it will internal call payBillInterupt that will open the actual window.
	 * @param url
	 */
	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {

		final String accountID = InterruptUtils.extractParameter(url, "accountID");
		final String subAccountID = InterruptUtils.extractParameter(url, "accountSubID");
		final String providerID = InterruptUtils.extractParameter(url, "providerID");
		final String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		final String insightID = InterruptUtils.extractParameter(url, "insightId");
		final String billerName = InterruptUtils.extractParameter(url, "billerName");
		final String closeAppOnBackStr = InterruptUtils.extractParameter(url, "closeAppOnBack");
		
		// Boolean.valueOf is true only for "true" in any letter case; a missing parameter or any
		// other text gives false.
		final boolean closeAppOnBack = Boolean.valueOf(closeAppOnBackStr);

		final ProcessingDialog dialog = new ProcessingDialog(abstractActivity,
				 ReplacableText.PROCESSING.getText());
		// The dialog stays up until a callback below dismisses it, so every path that ends the
		// chain has to call dismiss.
		dialog.setCancelable(false);
		
		dialog.show();

        ServiceCaller<BillsBean> billsBeanCaller =  new ServiceCaller<BillsBean>() {
			
			@Override
			public void success(BillsBean data) {
				final BillBean billBean;
				// With providerID "123" the bill is looked up by provider only; with providerID
				// empty or missing, accountID together with accountSubID selects the bill.
				if (TextUtils.isEmpty(providerID)) {
					// search by accountID and accountSubID when providerID is not present
					billBean = data.getBean(accountID, subAccountID);
				} else {
					billBean = data.getBean(providerID);
				}
				
				if (billBean != null) {
					
					doHasBillBean(abstractActivity, url, trackingID, insightID, billerName, dialog, billBean, closeAppOnBack);
					
				} else {
					ClientLog.e(LOG_TAG, "Could not find bill for account " + accountID +
							" subAccountID " + subAccountID);
					// Routing a missing bill through failure reuses the error path: the event gets
					// Description "billBean is null", the user sees the generic message, and the
					// dialog is dismissed.
					failure(null, "billBean is null");
				}
			}
			
			@Override
			public void failure(Object data, String description) {

				// No bill is available on this path, so the event carries the placeholder due date
				// from BillPayEvent.getDummyDueDate.
				BillPayEvent billPayEvent = new BillPayEvent("A-BillPayInterrupt-Error", accountID,
						subAccountID, BillPayEvent.getDummyDueDate(), trackingID);
				billPayEvent.addSubEventParam("Description", description);
				Reporter.getInstance(abstractActivity).reportEvent(billPayEvent);
				
				String wrong = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(abstractActivity, wrong, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}; 
		// doInterrupt returns true right after this call; the bill lookup and every later step
		// happen in the callbacks.
		DataProvider.getInstance(abstractActivity).getDataFromWeb(
				Urls.BILLS, billsBeanCaller);

		return true;
	}

	
	@Override
	public String getUrl() {
		return URL;
	}

	/**
	 * Final step, reached only after the payment-methods request has succeeded and the marketing
	 * request has finished either way; the isShowing check skips dismissal when the dialog is no
	 * longer on screen.
	 */
	public void doDataReady(final AbstractActivity abstractActivity, final String trackingID,
			final ProcessingDialog dialog, BillBean billBean, boolean closeAppOnBack, PaymentMethodsBean paymentMethodsBean) {
		PaymentHelper.payBillInterupt(abstractActivity, billBean,
				paymentMethodsBean, trackingID);
		
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	
	public void doNoScheduleIssue(final AbstractActivity abstractActivity, 
			final String url, final String trackingID, final String insightID, 
			final String billerName, final ProcessingDialog dialog, final BillBean billBean, 
			final boolean closeAppOnBack) {
		
		// The marketing request is made only inside this success callback, so doDataReady always
		// receives the payment-methods result captured here.
		ServiceCaller<PaymentMethodsBean> serviceCaller = new ServiceCaller<PaymentMethodsBean>() {
			
			@Override
			public void success(final PaymentMethodsBean paymentMethodsBean) {

				ServiceCaller<MarketingDataBean> marketingCaller = new ServiceCaller<MarketingDataBean>() {

					@Override
					public void success(MarketingDataBean data) {
						doDataReady(abstractActivity, trackingID, dialog, billBean, closeAppOnBack, paymentMethodsBean);
					}
					
					// Calling success(null) works because the marketing result is never read;
					// doDataReady still gets the payment methods captured by the outer callback.
					@Override
					public void failure(Object data, String description) {
						// marketing is not critical for flow
						success(null);
					}
				};
				
				DataProvider.getInstance(abstractActivity).getDataFromWeb(
						Urls.MARKETING_DATA, marketingCaller);
			}
			
			@Override
			public void failure(Object data, String description) {
				// A payment-methods failure ends the flow with a toast and dismissal but, unlike
				// the bills failure, reports no event.
				String wrong = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(abstractActivity, wrong, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		};
		
		// preparing data need for bill pay
		DataProvider.getInstance(abstractActivity).getDataFromWeb(
				Urls.PAYMENT_METHODS, serviceCaller);
	}
	
	
	/**
	 * Entry point when had bill bean
	 * @param abstractActivity
	 * @param url
	 * @param trackingID
	 * @param billerName
	 * @param dialog
	 * @param billBean
	 */
	public void doHasBillBean(final AbstractActivity abstractActivity, final String url, 
			final String trackingID, final String insightID, final String billerName,
			final ProcessingDialog dialog, final BillBean billBean, final boolean closeAppOnBack) {
		
		// Only a SCHEDULED status shows the already-scheduled dialog; any other status, including
		// null, goes straight to payment.
		if (PaymentStatus.SCHEDULED.equals(billBean.getPaymentStatus())) {
			
			// just view receipt
			Runnable greenButtonAction = new Runnable() {

				@Override
				public void run() {
					// Builds a receipt interrupt for the bill's reference ID and runs it directly
					// on the ReceiptInterruptHandler singleton.
					String interrupt = new ReceiptInterruptBuilder(null, billBean
							.getRefId()).build();
					ReceiptInterruptHandler.getInstance().doInterrupt(abstractActivity, interrupt);
				}
			};

			// just pay schedule
			Runnable buttonAction = new Runnable() {

				@Override
				public void run() {
					// The processing dialog was dismissed before the choice dialog appeared, so it
					// is shown again before fetching resumes.
					dialog.show();

					doNoScheduleIssue(abstractActivity, url, trackingID,
							insightID, billerName, dialog, billBean, closeAppOnBack);
				}
			};

			Dialog alreadyScheduleddialog = new AlreadyScheduledDialog(
					abstractActivity, greenButtonAction, buttonAction, billBean);
			// Dismissing the processing dialog first leaves only the choice dialog on screen while
			// the user decides.
			dialog.dismiss();
			alreadyScheduleddialog.show();

		}
		else
		{
			// just pay schedule
			doNoScheduleIssue(abstractActivity, url, trackingID,
					insightID, billerName, dialog, billBean, closeAppOnBack);
		}
	}
	
	public static BillPayInterruptHandler getInstance() {
		return instance;
	}
	
}
