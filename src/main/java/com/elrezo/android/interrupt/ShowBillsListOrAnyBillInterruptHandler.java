/*
 * Sends the user either to the bills list or to the payee search, depending on whether the user
 * has bills. doInterrupt shows a cancellable ProcessingDialog and requests the bills data. The
 * callback opens the bills list when bills exist or no bean came back, and opens the payee search
 * for all categories when the list is empty or the request fails. Each outcome reports its own
 * event before starting its activity.
 */
package com.elrezo.android.interrupt;

import android.content.DialogInterface;
import android.content.Intent;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.reports.MixpanelEvent;

public class ShowBillsListOrAnyBillInterruptHandler extends InterruptHandler
{
	public static final String URL = "/interupt/showbillsoranybill";
	private static final ShowBillsListOrAnyBillInterruptHandler instance = new ShowBillsListOrAnyBillInterruptHandler();	

	private ShowBillsListOrAnyBillInterruptHandler()
	{
	}
	
	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url)
	{
		final String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		final ProcessingDialog processingDialog = new ProcessingDialog(abstractActivity, ReplacableText.PROCESSING.getText());			
		// Cancelling only dismisses the dialog and the bills request keeps running, but both
		// callbacks check isShowing first, so after a cancel no screen opens.
		processingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});		
		processingDialog.show();	

		ServiceCaller<BillsBean> callback = new ServiceCaller<BillsBean>()
		{	
			@Override
			public void success(BillsBean value)
			{	
				if (processingDialog.isShowing())
				{
					// A null bean is handled like a non-empty list: null or three bills open the
					// bills list, while zero bills go to the payee search.
					if (value == null || value.getBillsList().size() > 0)
					{
						showPaymentsActivity(abstractActivity, trackingID);
					}
					else if (value.getBillsList().size() <= 0)
					{
						showBigBiller(abstractActivity, trackingID);
					}
					
	                processingDialog.dismiss();
				}					
			}
			
			@Override
			public void failure(Object value, String errorMessage)
			{	
				if (processingDialog.isShowing())
				{
					// A failed bills request is handled as if the user had no bills.
					showBigBiller(abstractActivity, trackingID);										
					processingDialog.dismiss();
				}					
			}
		};		
		
		DataProvider.getInstance(abstractActivity).getData(Urls.BILLS, callback, false);		
		
		return true;
	}

	/**
	 * Opens the bills list with closeAppOnBack fixed at false, unlike
	 * ShowBillsListInterruptHandler, which reads the flag from the URL; the same "Bills list"
	 * event is reported.
	 */
	protected void showPaymentsActivity(AbstractActivity abstractActivity, String trackingID)
	{
		Reporter.getInstance(abstractActivity).reportEvent(new MixpanelEvent("Bills list", true));
		Intent intent = PIAPaymentsActivity.getCreationIntent(abstractActivity, trackingID, false, null);
        abstractActivity.startActivity(intent);		
	}

	private void showBigBiller(AbstractActivity abstractActivity, String trackingID)
	{
		Reporter.getInstance(abstractActivity).reportEvent(new MixpanelEvent("Pay any bill", true));
		
		Intent intent = PayeeSearchActivity.getCreationIntent(abstractActivity, trackingID, PayeeCategory.ALL, false);
        abstractActivity.startActivity(intent);		
	}

	@Override
	public String getUrl()
	{
		return URL;
	}

	public static ShowBillsListOrAnyBillInterruptHandler getInstance()
	{
		return instance;
	}

}
