/*
 * Opens WelcomeActivity for the OneUX wizard interrupt URL, passing the tracking ID and two flags
 * read from its query, and always reports the URL as handled.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.oneux.wizard.WelcomeActivity;

public class OneUXWizardInterruptHandler extends InterruptHandler {
	public static final String URL = "/interupt/oneUXWizard";
	private static final OneUXWizardInterruptHandler instance = new OneUXWizardInterruptHandler();
	
	
	private OneUXWizardInterruptHandler() {

	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {
		
		Uri uri = Uri.parse(url);
		// A missing trackingID query parameter yields null, which is passed on unchanged.
		final String trackingID = uri.getQueryParameter("trackingID");
		String closeAppOnBackStr = uri.getQueryParameter("closeAppOnBack");
		boolean closeAppOnBack = Boolean.valueOf(closeAppOnBackStr);

		String setRestorePointEnabledStr = uri.getQueryParameter("setRestorePointEnabled");
		// As with closeAppOnBack, only "true" ignoring case enables the restore point, and an
		// absent parameter gives false.
		boolean setRestorePointEnabled = Boolean.valueOf(setRestorePointEnabledStr);
		
		Intent intent = WelcomeActivity.getCreationIntent(activity, trackingID, closeAppOnBack, setRestorePointEnabled); 
		// Unlike the choose wireless handler, this start expects no result.
		activity.startActivity(intent);
		return true;
		
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static OneUXWizardInterruptHandler getInstance() {
		return instance;
	}

}
