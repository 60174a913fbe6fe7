/*
 * Handles both halves of snoozing a notification in one receiver. A broadcast that carries a
 * notification ID cancels that notification and sets an alarm that sends the same intent, minus
 * the ID, back to this receiver 15 minutes later. A broadcast without an ID rebuilds the
 * notification from the stored title, message, tap intent and button key and posts it under a new
 * random ID. Each branch reports a tracking event and an analytics event, and onReceive reports
 * any exception as its own event.
 */
package com.elrezo.c2dm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrezo.android.ClientLog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

import java.util.Random;

public class SnoozeNotificationReciever extends BroadcastReceiver {
	
	private static final String LOG_TAG =  "SnoozeNotificationReciever";
	public static final String NOTIFICATION_BUTTON = "NOTIFICATION_BUTTON";
	public static final String NOTIFICATION_TRACKING_ID_EXTRA = "NOTIFICATION_TRACKING_ID_EXTRA";
	public static final String NOTIFICATION_INTENT_EXTRA = "NOTIFICATION_INTENT_EXTRA";
	public static final String NOTIFICATION_MESSAGE_EXTRA = "NOTIFICATION_MESSAGE_EXTRA";
	public static final String NOTIFICATION_TITLE_EXTRA = "NOTIFICATION_TITLE_EXTRA";

	/**
	 * Packs everything the second broadcast needs to rebuild the notification; notificationButton
	 * must not be null, because its key is read here.
	 */
	public static Intent getCreationIntent(Context context, final int notificationId,final String trackingId, final PendingIntent intent, final String messageContent, final String messageTitle, final NotificationButton notificationButton){
    	final Intent ret = new Intent(context,SnoozeNotificationReciever.class);
    	ret.putExtra("NOTIFICATION_ID_EXTRA", notificationId);
    	ret.putExtra(NOTIFICATION_TRACKING_ID_EXTRA, trackingId);
    	ret.putExtra(NOTIFICATION_INTENT_EXTRA, intent);
    	ret.putExtra(NOTIFICATION_MESSAGE_EXTRA, messageContent);
    	ret.putExtra(NOTIFICATION_TITLE_EXTRA, messageTitle);
    	ret.putExtra(NOTIFICATION_BUTTON, notificationButton.getKey());
    	return ret;
    }
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Exceptions are logged and reported with their message instead of escaping the receiver.
		try {			
			snoozeNotification(context, intent);
		} catch (Exception ex) {
			ClientLog.e(LOG_TAG,"Error in snoozeNotification",ex);
			final Event event = (new Event("PV-ErrrorSnoozeNotification")).addSubEventParam("error", ex.getMessage());			
			Reporter.getInstance(context).reportEvent(event);
			
			
		}
	}

	

    public static void snoozeNotification(Context context, Intent intent) {
    	if ((intent == null)) {
    		return;
    	}
    	// The default of -1 means the ID extra is absent, which selects the show-again branch.
    	int id = intent.getIntExtra("NOTIFICATION_ID_EXTRA", -1);
    	String key = intent.getStringExtra(NOTIFICATION_BUTTON);
    	NotificationButton notificationButton = NotificationButton.getByKey(key);
    	String trackingId = intent.getStringExtra(NOTIFICATION_TRACKING_ID_EXTRA);
    	if (id != -1) {
	    	//snooze: cancel the notification and schedule it to be shown again
	    	ClientLog.i(LOG_TAG, "cancelNotification id: " + id);
	    	
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.cancel(id);
	        
	        // Removing the ID is what sends the alarm broadcast into the show-again branch;
	        // otherwise it would cancel and reschedule again.
	        intent.removeExtra("NOTIFICATION_ID_EXTRA");
	        // Using the notification ID as request code keeps one pending intent per notification;
	        // FLAG_UPDATE_CURRENT replaces its extras, and set replaces an alarm already held for
	        // it.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        // 900000 ms is 15 minutes from now.
	        long time = System.currentTimeMillis() + 900000L;
	        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        // RTC uses wall-clock time and does not wake the device; a due alarm is delivered when
	        // the device next wakes.
	        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
	        Event event = (new Event("A-SnoozeNotification", trackingId)).addSubEventParam("notificationButton", notificationButton.getKey());
			Reporter.getInstance(context).reportEvent(event);
			AnalyticsEvent analyticsEvent = new AnalyticsEvent("Notification", "A-SnoozeNotification");
			Reporter.getInstance(context).reportEvent(analyticsEvent);
    	} else {
    		//show again notification
    		ClientLog.i(LOG_TAG, "showAgainNotification");
    		PendingIntent notificationIntent = (PendingIntent)intent.getParcelableExtra(NOTIFICATION_INTENT_EXTRA);
            // A new time-seeded random ID is used because the original ID was removed from the
            // intent.
            int uniqueId = (new Random(System.currentTimeMillis())).nextInt();
            String  messageContent = intent.getStringExtra(NOTIFICATION_MESSAGE_EXTRA);
            String messageTitle = intent.getStringExtra(NOTIFICATION_TITLE_EXTRA);
            Notification notification = C2DMMessageReceiver.getBigViewNotification(context, notificationIntent, messageContent, messageTitle, uniqueId, notificationButton, trackingId, true);
            // Adds the default sound, lights, and removal when the user taps it.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(uniqueId, notification);
            Event event = (new Event("PV-SnoozeNotification", trackingId)).addSubEventParam("notificationButton", notificationButton.getKey());
    		Reporter.getInstance(context).reportEvent(event);
    		AnalyticsEvent analyticsEvent = new AnalyticsEvent("Notification", "PV-SnoozeNotification");
			Reporter.getInstance(context).reportEvent(analyticsEvent);
    		
    	}
    	
    }
    
}
