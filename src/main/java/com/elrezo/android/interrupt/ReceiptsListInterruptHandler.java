/*
 * Opens the receipts list for one account. doInterrupt builds a BillIdentifier from the accountID
 * and accountSubID URL parameters, URL-decodes the providerName parameter, and starts
 * BillPayReceiptsListActivity with both.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReceiptsListInterruptHandler extends InterruptHandler
{
	private static final String URL = "/interupt/receiptsList";
	private static final ReceiptsListInterruptHandler instance = new ReceiptsListInterruptHandler();	
	private static final String LOG_TAG = ReceiptsListInterruptHandler.class.getSimpleName();


	private ReceiptsListInterruptHandler()
	{
	}

	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url)
	{
		String accountID = InterruptUtils.extractParameter(url, "accountID");
		String subAccountID = InterruptUtils.extractParameter(url, "accountSubID");
		BillIdentifier billIdentifier = new BillIdentifier(accountID, subAccountID);
		
		String providerName;
		String urlEncodedProviderName = InterruptUtils.extractParameter(url, "providerName");		
		try
		{
			// providerName arrives URL-encoded, so "City%20Water" and "City+Water" both become
			// "City Water"; a missing parameter stays null.
			providerName = urlEncodedProviderName == null ? null : URLDecoder.decode(urlEncodedProviderName, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
			providerName = null;
		}
		
		Intent intent = BillPayReceiptsListActivity.getCreationIntent(abstractActivity, billIdentifier, providerName);
		abstractActivity.startActivity(intent);        
		
		return true;
	}

	@Override
	public String getUrl()
	{
		return URL;
	}

	public static ReceiptsListInterruptHandler getInstance()
	{
		return instance;
	}

}
