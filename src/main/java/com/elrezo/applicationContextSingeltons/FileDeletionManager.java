/*
 * Eagerly created singleton that schedules a file for deletion. It asks AlarmManager to start
 * FileDeletionActivity for the given path at the wall-clock time given in milliseconds. Any
 * failure, such as a missing system service, is logged and swallowed, so the caller is never told
 * that scheduling failed.
 */
package com.elrezo.applicationContextSingeltons;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elrezo.android.ClientLog;
import com.elrezo.android.fileCabinet.FileDeletionActivity;

public class FileDeletionManager {
	private static final String LOG_TAG = "FileDeletionManagar";
	private static FileDeletionManager instance = new FileDeletionManager();
	
	private FileDeletionManager(){ }
	
	public static FileDeletionManager getInstance(){
		return instance;
	}
	
	public void scheduleFileForDeletion(Context context, String absoluteFilePath, long time) {
		
		try {
			ClientLog.d(LOG_TAG, "scheduleFileForDeletion start");
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			Intent calledIntent = FileDeletionActivity.getCreationIntent(context, absoluteFilePath);
			// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
			PendingIntent pending = PendingIntent.getActivity(context, 0, calledIntent, PendingIntent.FLAG_ONE_SHOT);
			
			// RTC_WAKEUP measures time against System.currentTimeMillis and wakes the device. On
			// newer platform versions the system may deliver set alarms late.
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending); 
			
			ClientLog.d(LOG_TAG, "scheduleFileForDeletion end");
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, e.getMessage(), e);
		}
	}

	
}
