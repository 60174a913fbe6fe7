/*
 * Parses the receipts response, records in settings whether any receipts exist, and reports
 * receipt statistics. processXml builds a ReceiptsBean with BillReceiptSaxHandler and sets the
 * isReceiptsEnabled flag. It then sums transaction fees over non-cancelled receipts and registers
 * the count and the total as Reporter super properties before returning the bean.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.receipt.BillPayReceiptBean;
import com.elrezo.check.billpay.receipt.BillReceiptSaxHandler;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class ReceiptsListUrlHandler implements UrlHandler {

	private static final String LOG_TAG = ReceiptsListUrlHandler.class.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.RECEIPTS;
	}

	@Override
	public Object processXml(PIAApplication application, String xml) {
		BillReceiptSaxHandler handler = new BillReceiptSaxHandler();
		ReceiptsBean receiptsBean = (ReceiptsBean) SaxUtil.parseXml(xml, handler);

		// The flag is written only after a successful parse, so a failed parse leaves the earlier
		// setting in place.
		if (receiptsBean != null) {
			SettingsManager.setBoolean(application, "isReceiptsEnabled", !receiptsBean.isEmpty());
		}
		
		List<BillPayReceiptBean> receiptsList = null;
		if (receiptsBean != null) {
			receiptsList = receiptsBean.getReceiptsList();
		}
		
		double feeTotal = 0.0;
		int count = 0;
		if (receiptsList != null) {
			for (BillPayReceiptBean billPayReceiptBean: receiptsList) {
				try {
					// Cancelled receipts are skipped. count is incremented before the fee is
					// parsed, so a receipt whose fee will not parse still counts but adds nothing
					// to the total. For example, fees "1.99" and "abc" give count 2 and LTV 1.99.
					if (!PaymentStatus.CANCELLED.equals(billPayReceiptBean.getPaymentStatus())) {
						count++;
						feeTotal += Double.parseDouble(billPayReceiptBean.getTransactionFee());
					}
				} catch (NumberFormatException e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		}
		
		Reporter.getInstance(application).registerSuperProperties(new MixpanelEvent(null).addProp("Number of bills paid", count));
		Reporter.getInstance(application).registerSuperProperties(new MixpanelEvent(null).addProp("LTV", feeTotal));

		return receiptsBean;
	}
}
