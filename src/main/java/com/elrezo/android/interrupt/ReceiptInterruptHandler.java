/*
 * Opens the receipt screen for one bill payment: doInterrupt reads the refID query parameter from
 * the URL, starts ReceiptActivity with it and reports the URL as handled.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;

public class ReceiptInterruptHandler extends InterruptHandler
{
	private static final String URL = "/interupt/billpayreceipt";
	private static final InterruptHandler instance = new ReceiptInterruptHandler();	
	


	private ReceiptInterruptHandler()
	{
	}

	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url)
	{
		Uri path = Uri.parse(url);		
		// Uri.getQueryParameter returns null when refID is absent, and that null is passed on to
		// the intent.
		String refID = path.getQueryParameter("refID");
		Intent intent = ReceiptActivity.getCreationIntent(abstractActivity, refID);
        abstractActivity.startActivity(intent);      
		
		return true;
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
