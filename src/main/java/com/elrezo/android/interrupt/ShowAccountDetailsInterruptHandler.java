/*
 * Opens the details screen that fits the account type named in the URL. doInterrupt reads the
 * account id, sub-account id, type and tracking id, then picks a screen for one of the types
 * manual, auto, anonymous and oscar; an empty or other type is only logged. The URL is reported as
 * handled in every case, even when nothing opens.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;

public class ShowAccountDetailsInterruptHandler extends InterruptHandler
{
	private static final String LOG_TAG = "ShowAccountDetailsInterruptHandler";

	public static final String URL = "/interupt/showAccountDetails";
	private static final InterruptHandler instance = new ShowAccountDetailsInterruptHandler();

	private ShowAccountDetailsInterruptHandler()
	{

	}

	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url)
	{
		final String accountID = InterruptUtils.extractParameter(url, "accountID");
		final String subAccountID = InterruptUtils.extractParameter(url, "accountSubID");
		String accountType = InterruptUtils.extractParameter(url, "accountType");
		// Passed to every screen except the manual bill details, which takes only the account id.
		final String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		if (TextUtils.isEmpty(accountType))
		{
			ClientLog.e(LOG_TAG, "/interupt/showAccountDetails has no accountType");
		}
		else if (accountType.equals("manual"))
		{
			Intent intent = PIAManualBillDetailsActivity.getCreationIntent(abstractActivity, accountID);
			abstractActivity.startActivity(intent);
		}
		else if (accountType.equals("auto"))
		{
			// For auto accounts the choice is made in a callback. Success opens the native screen
			// with the sub-account id taken from the returned bill, not from the URL. Failure
			// opens PIAAccountDetailsActivity in CONTEXT_GET mode with the URL's sub-account id
			// and an empty string argument.
			PIAAccountDetailsNativeActivity.checkShouldUseAccountDetailsNativeActivity(abstractActivity, accountID, subAccountID, new ServiceCaller<BillBean>()
			{

				@Override
				public void success(BillBean billToExtractData)
				{
					Intent intent = PIAAccountDetailsNativeActivity.getCreationIntent(abstractActivity, accountID, billToExtractData.getSubAccountID(), null, trackingID);
					abstractActivity.startActivity(intent);
				}

				@Override
				public void failure(Object value, String errorMessage)
				{
					Intent intent = PIAAccountDetailsActivity.getCreationIntent(abstractActivity, accountID, PIAAccountDetailsActivity.CONTEXT_GET, "", subAccountID, trackingID);
					abstractActivity.startActivity(intent);
				}
			});
		}
		else if (accountType.equals("anonymous"))
		{
			// Anonymous accounts go straight to the native screen with the URL's sub-account id,
			// skipping the check done for auto.
			Intent intent = PIAAccountDetailsNativeActivity.getCreationIntent(abstractActivity, accountID, subAccountID, null, trackingID);
			abstractActivity.startActivity(intent);
		}
		else if (accountType.equals("oscar"))
		{
			Intent intent = OscarAccountDetailsActivity.getCreationIntent(abstractActivity, accountID, subAccountID, trackingID);
			abstractActivity.startActivity(intent);
		}
		else
		{
			ClientLog.e(LOG_TAG, "/interupt/showAccountDetails accountType can be manual/auto");
		}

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
