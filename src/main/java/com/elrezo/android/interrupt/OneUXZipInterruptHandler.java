/*
 * Starts the zip welcome flow. It parses the interrupt url with android.net.Uri and reads the
 * tracking id and two boolean flags as query parameters. These are passed to ZipWelcomeActivity's
 * creation intent.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.oneux.zip.ZipWelcomeActivity;

public class OneUXZipInterruptHandler extends InterruptHandler {

	public static final String URL = "/interupt/oneUXZip";
	private static final OneUXZipInterruptHandler instance = new OneUXZipInterruptHandler();
	
	private OneUXZipInterruptHandler() {}
	
	@Override
	public boolean doInterrupt(
			AbstractActivity abstractActivity,
			String url) {
		
		Uri uri = Uri.parse(url);
		
		// Uri.getQueryParameter decodes percent-encoding and returns null when the parameter is
		// absent.
		String trackingID = uri.getQueryParameter(TRACKING_ID);
		String closeApp = uri.getQueryParameter(CLOSE_APP_ON_BACK);
		// Boolean.valueOf is true only for "true" in any case; a missing or other value gives
		// false.
		boolean closeAppOnBack = Boolean.valueOf(closeApp);
		String setPoint = uri.getQueryParameter(SET_RESTORE_POINT_ENABLED);
		boolean setRestorePointEnabled = Boolean.valueOf(setPoint);
		
		Intent intent = ZipWelcomeActivity.getCreationIntent(abstractActivity, trackingID, closeAppOnBack, setRestorePointEnabled);
		
		abstractActivity.startActivity(intent);
		
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static OneUXZipInterruptHandler getInstance() {
		return instance;
	}
}
