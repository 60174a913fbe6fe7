/*
 * Opens the zip reminders screen for a bill number taken from the url query. When no intent can be
 * built, it shows a toast about the difficulty instead. The interrupt is reported as handled in
 * either case.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.oneux.zip.ZipReminderFragmentsOption1Activity;

public class OneUXZipRemindersInterruptHandler extends InterruptHandler {
	
	public static final String URL = "/interupt/oneUXSetReminders";
	private static final OneUXZipRemindersInterruptHandler instance = new OneUXZipRemindersInterruptHandler();
	
	private OneUXZipRemindersInterruptHandler() {}
	
	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url) {
		
		Uri uri = Uri.parse(url);
		String trackingID = uri.getQueryParameter("trackingID");
		String currentBillStr = uri.getQueryParameter("currentBillNumber");
		
		// -1 marks an unknown bill number.
		int currentBill = -1;
		
		try {
			// A missing parameter (null) or non-numeric text such as "abc" throws, and the catch
			// keeps -1.
			currentBill = Integer.parseInt(currentBillStr);
		} catch (Exception e) {
			currentBill = -1;
		}
		
		
		Intent intent = ZipReminderFragmentsOption1Activity
				.getCreationIntent(abstractActivity, trackingID, currentBill);
		
		// getCreationIntent may return null; in that case no activity starts and the user sees the
		// replaceable error text.
		if(intent != null){
			abstractActivity.startActivity(intent);			
		}else{
			String mes = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
			Toast.makeText(abstractActivity, mes, Toast.LENGTH_LONG).show();
			
		}
		
		return true; 
	}
	
	@Override
	public String getUrl() {
		return URL;
	}
	
	public static OneUXZipRemindersInterruptHandler getInstance() {
		return instance;
	}

}
