/*
 * Handles the mark-as-paid interrupt by opening the manual bill payment confirmation screen for
 * the accountID found in the url, and always reports the interrupt as handled.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillConfirmPayment;

public class MarkAsPaidInterruptHandler extends InterruptHandler {

	

	public static final String URL = "/interupt/MarkAsPaid";
	
	private static final InterruptHandler instance = new MarkAsPaidInterruptHandler();

	
	private MarkAsPaidInterruptHandler(){
		
	}
	
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url) {
		
		// An absent accountID yields "", which is still passed on to the confirmation screen.
		String accountID = InterruptUtils.extractParameter(url, ACCOUNT_ID);
		
		Intent intent = PIAManualBillConfirmPayment.getCreationIntent(abstractActivity, accountID);
		abstractActivity.startActivity(intent);				
		
		return true;
	}
	
	@Override
	public String getUrl() {
		return URL;
	}
	
	public static InterruptHandler getInstance(){
		return instance;
	}

}
