/*
 * Sets a payment reminder for one account from the URL's trackingID, accountID, accountSubID and
 * title. The two doInterrupt overloads read the same parameters and both call
 * PaymentHelper.setReminder. They differ only in the fragment argument, which the activity-only
 * overload sets to null.
 */
package com.elrezo.android.interrupt;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.payments.PaymentHelper;

public class ShowBillerReminderInterruptHandler extends InterruptHandler
{
	public static final String URL = "/interupt/SetReminder";
	private static final InterruptHandler instance = new ShowBillerReminderInterruptHandler();	


	private ShowBillerReminderInterruptHandler()
	{
	}
	
	/**
	 * This overload forwards the caller's fragment to PaymentHelper; the overload below passes
	 * null in its place.
	 */
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, Fragment fragment, String url)
	{
		Uri path = Uri.parse(url);
		String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		String accountID 	= path.getQueryParameter("accountID");
		String subAccountID	= path.getQueryParameter("accountSubID");
		// Missing parameters come back from Uri.getQueryParameter as null and are forwarded as
		// they are.
		String title 	= path.getQueryParameter("title");
		
		PaymentHelper.setReminder(abstractActivity, fragment, trackingID, accountID, subAccountID, title);
		
		return true;
	}	

	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url)
	{
		Uri path = Uri.parse(url);
		String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		String accountID 	= path.getQueryParameter("accountID");
		String subAccountID	= path.getQueryParameter("accountSubID");
		String title 	= path.getQueryParameter("title");
		
		PaymentHelper.setReminder(abstractActivity, null, trackingID, accountID, subAccountID, title);
		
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
