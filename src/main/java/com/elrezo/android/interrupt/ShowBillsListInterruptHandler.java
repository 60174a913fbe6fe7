/*
 * Opens the bills list screen. doInterrupt reads the tracking id and the closeAppOnBack flag from
 * the URL, reports a "Bills list" event, then starts PIAPaymentsActivity.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.reports.MixpanelEvent;

public class ShowBillsListInterruptHandler extends InterruptHandler
{
	public static final String URL = "/interupt/showbillslist";
	private static final ShowBillsListInterruptHandler instance = new ShowBillsListInterruptHandler();	

	private ShowBillsListInterruptHandler()
	{
	}
	
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url)
	{
		String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		String closeAppOnBackStr = InterruptUtils.extractParameter(url, "closeAppOnBack");
		// Boolean.valueOf is true only for "true" in any letter case; "1", "yes", an empty string
		// or null all give false.
		boolean closeAppOnBack = Boolean.valueOf(closeAppOnBackStr);
		
		Reporter.getInstance(abstractActivity).reportEvent(new MixpanelEvent("Bills list", true));
		Intent intent = PIAPaymentsActivity.getCreationIntent(abstractActivity, trackingID, closeAppOnBack, null);
        abstractActivity.startActivity(intent);        
		
		return true;
	}

	@Override
	public String getUrl()
	{
		return URL;
	}

	public static ShowBillsListInterruptHandler getInstance()
	{
		return instance;
	}

}
