/*
 * Starts the step-3 security wizard activity with the fixed values "changeUserName" and
 * "SecuritySetup"; the URL is never read, so every matching interrupt opens the same screen.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.security.SecurityWizardStep3Activity;

/**
 * Starts the security wizard in step 3 for changing the user name.
 */
public class ChangeUserNameInterruptHandler extends InterruptHandler {

	
	public static final String URL = "/interupt/changeUserName";
	
	private static final InterruptHandler instance = new ChangeUserNameInterruptHandler();
	
	private ChangeUserNameInterruptHandler() {
		
	}
	
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url) {

		Intent intent = SecurityWizardStep3Activity.getCreationIntent(abstractActivity, 
																	"changeUserName",
																	"SecuritySetup");
		abstractActivity.startActivity(intent);
		
		// Returns true straight after starting the activity, without checking its outcome.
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
