/*
 * Opens the account details activity in edit mode for the accountID in the URL, first sending a
 * Google event "ErrorEdit" from the current screen, labelled with that accountID.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;

public class EditAccountInterruptHandler extends InterruptHandler {

	private static final String URL = "/interupt/editAccount.";
	private static final InterruptHandler instance = new EditAccountInterruptHandler();

	private EditAccountInterruptHandler() {
	}

	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url) {
		
		final String accountID = Uri.parse(url).getQueryParameter("accountID");
		
	
		// Reporting error to Google
		if (abstractActivity != null) {
			abstractActivity.reportEventGoogle(abstractActivity.getScreenId(), "ErrorEdit", accountID, 0);
		}
		
		final Intent intent = PIAAccountDetailsActivity.getEditIntent(abstractActivity, 4, accountID);
		
		// starting the activity is posted to the activity's handler
		Runnable editAction = new Runnable() {
			@Override
			public void run() {
				abstractActivity.startActivity(intent);
			}
		};
		
		// Because the action is posted, startActivity runs on a later turn of the handler's queue,
		// after doInterrupt has already returned true.
		abstractActivity.getHandler().post(editAction);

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
