/*
 * Deletes the account named by the accountID query value through the API manager while a wait
 * dialog is shown. The callback hides the dialog and reports the result in a toast, and only on
 * success does it let the application react to the deletion.
 */
package com.elrezo.android.interrupt;

import android.net.Uri;
import android.widget.Toast;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;

public class DeleteAccountInterruptHandler extends InterruptHandler {

	private static final String URL = "/interupt/deleteAccount.";
	private static final InterruptHandler instance = new DeleteAccountInterruptHandler();

	private DeleteAccountInterruptHandler() {
	}

	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, String url) {

		final String accountID = Uri.parse(url).getQueryParameter("accountID");
		
		abstractActivity.showWaitDialog("Deleting...");
		
		ServiceCaller caller = new ServiceCaller() {
			@Override
			public void success(Object data) {
				abstractActivity.hideWaitDialog();
				Toast.makeText(abstractActivity, "Account was successfully deleted", Toast.LENGTH_LONG).show();
				abstractActivity.getMyApplication().onDeleteAccount(abstractActivity, accountID);
			}
			
			@Override
			public void failure(Object data, String description) {
				// The failure text appends the service description, e.g. "Account was not deleted:
				// timeout".
				Toast.makeText(abstractActivity, "Account was not deleted: "+description, Toast.LENGTH_LONG).show();
				abstractActivity.hideWaitDialog();
			}
		};
		// The activity's handler is passed along with the caller, and doInterrupt returns true
		// before the deletion completes.
		abstractActivity.getAPIManagerInstance().deleteAccount(abstractActivity, abstractActivity.getHandler(), accountID, caller);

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
