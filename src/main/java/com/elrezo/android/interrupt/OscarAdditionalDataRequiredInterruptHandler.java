/*
 * Opens the account-number screen that collects additional data for a bill. It reads accountID and
 * accountSubID from the url query. It then loads bills, finds the matching bill and, nested inside
 * that callback, loads receipts for the same bill identifier. The activity starts for a result
 * only when both a bill and a first receipt are found. Each request is asynchronous, so true is
 * returned before any of this runs.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.receipt.BillPayReceiptBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oscar.additionalData.OscarAccountNumberActivity;

import java.util.List;

public class OscarAdditionalDataRequiredInterruptHandler extends InterruptHandler {

	public static final String URL = "/interupt/oscarAdditionalDataRequired";
	private static final InterruptHandler instance = new OscarAdditionalDataRequiredInterruptHandler();
	
	private OscarAdditionalDataRequiredInterruptHandler() {}
	
	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url) {
		Uri uri = Uri.parse(url);
		
		// Both ids are decoded query values and may be null when absent.
		final String accountID = uri.getQueryParameter("accountID");
		final String subAccountID = uri.getQueryParameter("accountSubID");
		
		DataProvider.getInstance(abstractActivity).getData(Urls.BILLS, new ServiceCaller<BillsBean>() {

			@Override
			public void success(BillsBean bills) {
				
				// The bill lookup runs only after the bills request succeeds.
				final BillBean bill = bills.getBean(accountID, subAccountID);
				
				if (bill == null) {
					// This calls the outer callback's failure, whose body is empty, so a missing
					// bill ends the flow without any message.
					failure(null, null);
				} else {
					
					DataProvider.getInstance(abstractActivity).getData(Urls.RECEIPTS,
							new ServiceCaller<ReceiptsBean>() {

								@Override
								public void success(ReceiptsBean receipts) {
									
									List<BillPayReceiptBean> receiptsList = receipts
											.getReceiptsList(new BillIdentifier(accountID, subAccountID));
									
									// Uses the first receipt in the list; a null or empty list is
									// treated as no receipt.
									BillPayReceiptBean receipt = (receiptsList == null || receiptsList.isEmpty()) ? null
											: receiptsList.get(0);
											
									if(receipt == null){
										// This calls the inner callback's empty failure, so a
										// missing receipt also ends quietly.
										failure(null, null);	
									}else{
										Intent intent = OscarAccountNumberActivity.getCreationIntent(abstractActivity, bill, receipt);
										abstractActivity.startActivityForResult(intent, 0);
									}
										
								}

								@Override
								public void failure(Object data, String description) {
									
								}
							}, false);
				}

			}

			@Override
			public void failure(Object data, String description) {

			}
		}, false);

		// Returned immediately, before either data request completes.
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
