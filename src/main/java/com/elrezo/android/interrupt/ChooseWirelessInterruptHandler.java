/*
 * Opens ChooseProviderActivity for the choose wireless interrupt URL, passing the tracking ID and
 * back-button flag read from the URL's query.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.oneux.wizard.ChooseProviderActivity;

public class ChooseWirelessInterruptHandler extends InterruptHandler {
	public static final String URL = "/interupt/chooseWireless";
	private static final ChooseWirelessInterruptHandler instance = new ChooseWirelessInterruptHandler();
	
	
	private ChooseWirelessInterruptHandler() {
	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {
		
		Uri uri = Uri.parse(url);
		String trackingID = uri.getQueryParameter("trackingID");
		String closeAppOnBackStr = uri.getQueryParameter("closeAppOnBack");
		// Boolean.valueOf gives true only for "true" in any letter case, and a missing or
		// different value gives false.
		boolean closeAppOnBack = Boolean.valueOf(closeAppOnBackStr); 
		
		Intent intent = ChooseProviderActivity.getCreationIntent(activity, trackingID, closeAppOnBack);
		// The activity is started for a result with request code 0, so its answer comes back to
		// this activity's onActivityResult.
		activity.startActivityForResult(intent, 0);
		return true;
		
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static ChooseWirelessInterruptHandler getInstance() {
		return instance;
	}


}
