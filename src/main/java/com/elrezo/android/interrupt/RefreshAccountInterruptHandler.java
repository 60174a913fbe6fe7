/*
 * Opens the account details screen in refresh mode for the accountID in the URL. The intent is
 * built at once, but the activity start is posted to the activity's handler, so it runs after
 * doInterrupt has already returned true.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;

public class RefreshAccountInterruptHandler extends InterruptHandler
{
	private static final String URL = "/interupt/refreshAccount.";
	private static final InterruptHandler instance = new RefreshAccountInterruptHandler();

	private RefreshAccountInterruptHandler()
	{
	}

	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, final String url)
	{
		Uri path = Uri.parse(url);
		final String accountID = path.getQueryParameter("accountID");
		// The argument 2 is passed through to getRefreshIntent unchanged.
		final Intent intent = PIAAccountDetailsActivity.getRefreshIntent(abstractActivity, accountID, 2);
		Runnable r = new Runnable()
		{

			@Override
			public void run()
			{
				abstractActivity.startActivity(intent);
			}
		};

		abstractActivity.getHandler().post(r);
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
