/*
 * Flushes the pending reports held by the Reporter singleton each time it is started;
 * IntentService runs each request on its worker thread, and callers build the start intent with
 * getCreationIntent.
 */
package com.elrezo.check.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elrezo.applicationContextSingeltons.Reporter;

public class ReportingService extends IntentService {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = ReportingService.class.getSimpleName();
	
	public ReportingService(){
	    // The name passed to IntentService names its worker thread.
	    super("ReportingService");
	  }

	  @Override
	  protected void onHandleIntent(Intent intent) {
		  //now flush the pending reports
		  Reporter.getInstance(this).flush();	  
	  }

	@Override
	public IBinder onBind(Intent intent)
	{
		// No binding
		return null;
	}
	
	public static Intent getCreationIntent(Context context) {
		return new Intent(context, ReportingService.class);
	}
	
}
