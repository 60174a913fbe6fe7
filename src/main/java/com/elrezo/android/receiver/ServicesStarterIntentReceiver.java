/*
 * Restarts the app's periodic background work after the device finishes booting, or after apps on
 * external storage become available again when this package is among them. Restarting has two
 * halves. The background service is stopped and then either handed to C2DM push registration or
 * driven by a five-minute repeating alarm. The reporting service is cancelled and, if the server
 * allows it, rescheduled on an inexact repeating alarm. Both start methods call their stop method
 * first. The active reporting interval is kept in settings so other code can compare against it.
 */
package com.elrezo.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.service.BackgroundService;
import com.elrezo.c2dm.C2DMUtils;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.services.ReportingService;

import java.util.Arrays;

public class ServicesStarterIntentReceiver extends BroadcastReceiver{

	private static final String			LOG_TAG						= "ServicesStarterIntentReceiver";
	/**
	 * One hour in milliseconds (1000*60*60 = 3,600,000); the reporting interval used when services
	 * are restarted from a broadcast.
	 */
	public static final int 			REPORT_IDLE_INTERVAL_TIME 	= 1000 * 60 * 60;																															
	/**
	 * Five minutes in milliseconds (300,000). It is both the background alarm period and the
	 * threshold that decides the first reporting delay in startReportingService.
	 */
	private static final int			INTERVAL_TIME 				= 5*1000*60;
	/**
	 * Settings key under which the active reporting interval is stored.
	 */
	private static final String			CURRENT_REPORTER_INTERVAL 	= "CURRENT_REPORTER_INTERVAL";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ClientLog.d(LOG_TAG,"onReceive action=" + action);
		if (TextUtils.isEmpty(action)) {
			ClientLog.d(LOG_TAG, "action is empty");
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			ClientLog.d(LOG_TAG, Intent.ACTION_BOOT_COMPLETED + " recieved");
			// doing the same thing - start the service
			restartServices(context);
			
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			ClientLog.d(LOG_TAG, Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE + " recieved");
			String[] packagesList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			// A null extra, or a list without this package, means the change concerns other apps,
			// so nothing is restarted.
			if ( packagesList != null && Arrays.asList(packagesList).contains(context.getPackageName())){
				ClientLog.d(LOG_TAG, "our app is in the external sd card!");
				restartServices(context);
			}else{
				ClientLog.d(LOG_TAG, "our app is NOT in the external sd card!");
			}
			
		}else {
			ClientLog.d(LOG_TAG, "action = " + action);

		}
	}
	/**
	 * Restarts the background service with the current version and schedules reporting at the
	 * hourly idle interval.
	 */
	private void restartServices(Context context){
		reLaunchBackgroundService(context, getVersionNumber(context)); 
		startReportingService(context, REPORT_IDLE_INTERVAL_TIME);
	}

	/**
	 * Stops any previous alarm-driven schedule first. Then, when the support_push setting is true
	 * (the default when unset), it either registers for C2DM or sets a repeating wakeup alarm.
	 * When support_push is false the service is only stopped. Any exception is caught and logged,
	 * so callers never see a failure.
	 */
	public static void reLaunchBackgroundService(Context context, String versionNumber) {
		ClientLog.d(LOG_TAG, "reLaunchBackgroundService started with version " + versionNumber);
		try {
			stopBackgroundService(context,versionNumber);
			boolean isSupportPush = SettingsManager.getBoolean(context, "support_push", true);
			if(isSupportPush){
				// C2DM is used only when the inviter code differs from this one value and the
				// device runs Froyo or later; otherwise the alarm path runs.
				if (!"484".equals(CheckApplication.getInviterCode()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					//register c2dm
					C2DMUtils.registerC2DM(context);
					ClientLog.d(LOG_TAG, "C2DMUtils.registerC2DM was called");

				}else{

				// using alarm
				long firstTime = SystemClock.elapsedRealtime();
				context.getApplicationContext();
				AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

				// Request code 0 and the same creation intent must match the PendingIntent built
				// in stopBackgroundService, or the cancel there would not find this alarm.
				PendingIntent mAlarmSender = PendingIntent.getService(context, 0, BackgroundService.getCreationIntent(context), 0);

				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, INTERVAL_TIME, mAlarmSender);

				ClientLog.d(LOG_TAG, "Background service started");

				}
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Exception occured while trying to remove alert");
		}
	}
	
	/**
	 * Cancels the background alarm unless a C2DM registration id is stored; exceptions are
	 * swallowed without logging.
	 */
	public static void stopBackgroundService(Context context, String versionNumber) {
		try {
			context.getApplicationContext();
			String c2dmRegisteredID = SettingsManager.getString(context, "c2dm_registration");
			if (!TextUtils.isEmpty(c2dmRegisteredID)){
				//probably using c2dm - no need to cancel the alarm
				ClientLog.d(LOG_TAG, "C2DM_REGISTRATIONID present no need to stop service");
			} else {
				//using alarm
				AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

				PendingIntent mAlarmSender = PendingIntent.getService(context, 0, BackgroundService.getCreationIntent(context), 0);
				am.cancel(mAlarmSender);
				ClientLog.d(LOG_TAG, "Alarm was cancelled");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Cancels any existing reporting alarm, then reschedules only when the server-side
	 * CheckReportsBatch limitation is active; otherwise reporting stays stopped. The interval is
	 * stored before the alarm is set.
	 */
	public static void startReportingService(Context context,int reportsInterval) {
		stopReportingService(context);
		//checking if the reporting service is allowed from the server
		if (LimitationsManager.getScreenStatus("CheckReportsBatch") == LimitationsManager.STATUS_ACTIVE){
			setCurrentReportsInterval(context, reportsInterval);
			// Intervals up to five minutes wait one full interval before the first report; longer
			// ones start after one minute. Example: the hourly 3,600,000 ms exceeds 300,000, so
			// the first run is 60,000 ms from now, then about hourly.
			long firstTime = SystemClock.elapsedRealtime() + ( (reportsInterval <= INTERVAL_TIME) ? reportsInterval : 1000*60);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent mAlarmSender = PendingIntent.getService(context, 0, ReportingService.getCreationIntent(context), 0);
			// Inexact repeating lets the system batch this alarm with others, so reports arrive
			// near, not exactly at, each interval.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, reportsInterval, mAlarmSender);
			ClientLog.d(LOG_TAG, "Reporting service started, will report every " + reportsInterval/1000 + " seconds");
		}else{
			ClientLog.d(LOG_TAG, "Reporting service is not started - CheckReportsBatch is 0");
		}
	}

	public static void setCurrentReportsInterval(Context context,int interval){
		// Stored before logging: the log line can itself be a report, whose AddReport compares
		// against this interval and would otherwise restart the service again.
		PIASettingsManager.setInt(context, CURRENT_REPORTER_INTERVAL, interval);
		ClientLog.i(LOG_TAG, "setCurrentReportsInterval - " + interval);
	}

	/**
	 * Returns Integer.MAX_VALUE when no interval has been stored, e.g. before reporting was ever
	 * started.
	 */
	public static int getCurrentReportsInterval(Context context){
		return (PIASettingsManager.getInt(context, CURRENT_REPORTER_INTERVAL,Integer.MAX_VALUE));
	}

	/**
	 * An equal PendingIntent (same request code 0 and same ReportingService intent) identifies the
	 * alarm set in startReportingService. Cancel does nothing when no such alarm exists.
	 */
	public static void stopReportingService(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent mAlarmSender = PendingIntent.getService(context, 0, ReportingService.getCreationIntent(context), 0);
		am.cancel(mAlarmSender);
		ClientLog.d(LOG_TAG, "Reporting service stopped");
	}

	/**
	 * Reads the version from the settings singleton only when the application object is a
	 * PIAApplication; any other application context yields "1.0".
	 */
	private String getVersionNumber(Context context) {
		Context applicationContext = context.getApplicationContext();
		if( applicationContext instanceof PIAApplication){
			return (PIASettingsManager.getInstance().getVersionNumber());
		}
		return ("1.0");
	}
}
