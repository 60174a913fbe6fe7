/*
 * Handles the bill payment hub interrupt URL. It reads the insight, tracking, account and
 * subaccount values from the URL, fetches hub data in the background, and opens PaymentHubActivity
 * with the cached bill that the data points to. Failures appear as a long toast. A single shared
 * instance is reached through getInstance.
 */
package com.elrezo.android.interrupt;

import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillPayAbstractActivity.PaymentTransaction;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.paymentHub.BillElementBean;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubBean;
import com.elrezo.check.billpay.paymentHub.PaymentsHubUpdateAndGetXMLAbstract;

public class BillPaymentHubInterruptHandler extends InterruptHandler {
	/**
	 * Path this handler answers to, as returned by getUrl.
	 */
	public static final String URL = "/interupt/BillPaymentHub";
	private static final InterruptHandler instance = new BillPaymentHubInterruptHandler();
	
	private BillPaymentHubInterruptHandler() {

	}

	@Override
	public boolean doInterrupt(final AbstractActivity activity, String url) {

		final String insightID = InterruptUtils.extractParameter(url, "insightId");
		final String billerName = InterruptUtils.extractParameter(url, "billerName");
		// The tracking ID comes from the inherited getTrackingId helper rather than from a plain
		// parameter lookup.
		final String trackingID = getTrackingId(activity, url, "trackingID");
		final String accountId = InterruptUtils.extractParameter(url, "accountID");
		final String subAccountId = InterruptUtils.extractParameter(url, "subAccountID");
		
		// The hub data is fetched by insight first; the hub then opens with the cached bill its
		// data names.
		new PaymentsHubUpdateAndGetXMLAbstract(activity, trackingID) {
			@Override
			protected void doFinish(PaymentHubBean paymentHubBean) {
				PaymentTransaction paymentTransaction = new PaymentTransaction();
				// The bill is looked up in the cached Urls.BILLS data by the account ID and bill
				// key from the hub result. With no cached bills, the transaction carries a null
				// payment item and the hub still opens.
				BillsBean billsBean = (BillsBean) DataProvider.getInstance(activity).getCachedData(Urls.BILLS);
				BillElementBean billElementBean = paymentHubBean.getBillElementBean();
				paymentTransaction._paymentItemBean = billsBean == null ? null : billsBean.getBean(billElementBean.getAccountId(), billElementBean.getBillKey());
				activity.startActivity(PaymentHubActivity.getCreationIntent(activity, paymentTransaction, paymentHubBean));
			}

			@Override
			protected void doFailure(Object data, String description) {
				// A null or empty failure description falls back to the PAYMENT_HUB_BAD_XML_RESULT
				// text.
				Toast.makeText(activity, TextUtils.isEmpty(description) ? ReplacableText.PAYMENT_HUB_BAD_XML_RESULT.getText() : description, Toast.LENGTH_LONG).show();
			}
		}.execute(insightID, accountId, subAccountId);
		// Reports the url as handled on every call, once the hub data has been asked for.
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static InterruptHandler getInstance() {
		return instance;
	}

}
