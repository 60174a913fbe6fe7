/*
 * Opens credit score account details for the accountID in the interrupt URL, passing the tracking
 * ID from the inherited getTrackingId helper and the "tab" query value as an intent extra.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.creditscore.CreditScoreAccountDetailsActivity;

/**
 * 
 * Interrupts to open the credit score account details.
 *
 */
public class CreditGuardDetailsInterruptHandler extends InterruptHandler {

	private static final String URL = "/interupt/creditGuardDetails";
	
	private static final InterruptHandler instance = new CreditGuardDetailsInterruptHandler();

	private CreditGuardDetailsInterruptHandler() {

	}

	/**
	 * Show details, passing the requested tab
	 */
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url) {
		String trackingID = getTrackingId(abstractActivity, url, "trackingID");
		Uri uri = Uri.parse(url);
		String tabName = uri.getQueryParameter("tab");
		String accountID = uri.getQueryParameter("accountID");
		
		Intent intent = CreditScoreAccountDetailsActivity.getCreationIntent(abstractActivity, accountID, trackingID);
		// The tab extra is added after the creation intent is built; when the URL has no tab
		// parameter the extra is null.
		intent.putExtra("tab", tabName);
		abstractActivity.startActivity(intent);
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
