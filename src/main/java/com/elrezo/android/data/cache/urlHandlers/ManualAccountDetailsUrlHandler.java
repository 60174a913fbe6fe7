/*
 * Builds a ManualBillBean from the manual account details response. The same text is then parsed a
 * second time as a payments summary, and its first bill, if any, is attached to the manual bean as
 * its payment item.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.accounts.manual.ManualBillBean;
import com.elrezo.check.data.accounts.manual.ManualBillSaxHandler;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsSummarySaxHandler;

public class ManualAccountDetailsUrlHandler implements UrlHandler {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = ManualAccountDetailsUrlHandler.class
			.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.MANUAL_ACCOUNT_DETAILS;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		ManualBillBean manualBillBean = SaxUtil.parseXml(xml,
				new ManualBillSaxHandler());

		if(manualBillBean != null){
			// Runs only when the first parse succeeded. The same XML is read again with a
			// different handler to pull out bill payment data.
			BillsBean bills = SaxUtil.parseXml(xml, new PaymentsSummarySaxHandler());

			// Only the first bill is attached; any others are ignored. With no bills, the payment
			// item is left unset.
			if(bills != null && bills.getBillsList() != null && bills.getBillsList().size() > 0){
				BillBean bill = bills.getBillsList().get(0);
				manualBillBean.setPaymentItemBean(bill);
			}
		}
		
		return manualBillBean;
	}

}
