package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;

public class AutoLoginInterruptHandler extends InterruptHandler {

	private static final String URL = "/interupt/autoLogin.";
	private static final InterruptHandler instance = new AutoLoginInterruptHandler();

	private AutoLoginInterruptHandler() {
	}

	/**
	 * Starts the account details activity with the auto login intent for the given account.
	 */
	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url) {

		// A missing accountID is passed on as null.
		String accountID = Uri.parse(url).getQueryParameter("accountID");
		
		final Intent intent = PIAAccountDetailsActivity.getAutoLoginIntent(abstractActivity, accountID);
		
		// starting the activity is posted to the activity's handler
		Runnable loginAction = new Runnable() {
			@Override
			public void run() {
				abstractActivity.startActivity(intent);
			}
		};
		
		// Posting defers the start to the activity's handler. True is returned before the activity
		// has actually started.
		abstractActivity.getHandler().post(loginAction);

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
