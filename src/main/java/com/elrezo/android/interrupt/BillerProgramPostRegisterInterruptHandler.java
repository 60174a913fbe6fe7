/*
 * Opens the biller program post-register activity: the trackingID, providerName and providerID
 * query values of the interrupt URL are passed into its creation intent, and the activity is
 * started at once.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.oneux.billerProgram.BillerProgramPostRegisterActivity;

/**
 * Interrupt that opens the biller program post register screen
 * for the given provider.
 */
public class BillerProgramPostRegisterInterruptHandler extends InterruptHandler {


	
	public static final String URL = "/interupt/billerProgramPostRegister";
	
	private static final BillerProgramPostRegisterInterruptHandler instance = new BillerProgramPostRegisterInterruptHandler();
	
	private BillerProgramPostRegisterInterruptHandler() {
		
	}
	
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url) {
		
		Uri uri = Uri.parse(url);
		// getQueryParameter returns null for an absent key, so a URL lacking any of these values
		// passes null into the intent builder; keys are case-sensitive, e.g. providerID and not
		// providerId.
		String trackingID = uri.getQueryParameter("trackingID");
		String providerName = uri.getQueryParameter("providerName");
		String providerId = uri.getQueryParameter("providerID");
		
		Intent intent = BillerProgramPostRegisterActivity.getCreationIntent(abstractActivity, 
				trackingID, providerName, providerId);
		abstractActivity.startActivity(intent);
		return true;
	}
	
	@Override
	public String getUrl() {
		return URL;
	}
	
	public static BillerProgramPostRegisterInterruptHandler getInstance() {
		return instance;
	}

}
