/*
 * Handles the cancel button of push notifications. getCreationIntent packs the notification ID,
 * tracking ID and button key into an explicit intent for this receiver. onReceive then dismisses
 * that notification and reports the cancellation.
 */
package com.elrezo.c2dm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrezo.android.ClientLog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

public class CancelNotificationReciever extends BroadcastReceiver {

    public static final String NOTIFICATION_BUTTON = "NOTIFICATION_BUTTON";
    /**
     * constant to use for extra
     */
    public static final String NOTIFICATION_TRACKING_ID_EXTRA = "NOTIFICATION_TRACKING_ID_EXTRA";
    /**
     * tag for log
     */
    private final static String LOG_TAG = "CancelNotificationReciever";

    /**
     * button must be non-null, since its key is read immediately.
     */
    public static Intent getCreationIntent(Context context, int notificationID, String sessionID, NotificationButton button) {
        final Intent intentCancelNotification = new Intent(context, CancelNotificationReciever.class);
        intentCancelNotification.putExtra(C2DMMessageReceiver.NOTIFICATION_ID_EXTRA, notificationID);
        intentCancelNotification.putExtra(NOTIFICATION_TRACKING_ID_EXTRA, sessionID);
        intentCancelNotification.putExtra(NOTIFICATION_BUTTON, button.getKey());

        return intentCancelNotification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Events are reported only when a notification was actually cancelled, using the tracking
        // ID and button key that getCreationIntent put on the intent.
        if (CancelNotificationReciever.cancelNotification(context, intent)) {
            String sessionID = intent.getStringExtra(NOTIFICATION_TRACKING_ID_EXTRA);
            String notificationButtonKey = intent.getStringExtra(NOTIFICATION_BUTTON);
            Reporter.getInstance(context).reportEvent(
                    new Event("A-CancelNotification", sessionID).addSubEventParam("notificationButton",
                            notificationButtonKey));

            Reporter.getInstance(context).reportEvent(
                    new AnalyticsEvent("Notification",
                            "PV-CancelNotification"));

        }

    }

    /**
     * -1 marks a missing ID. The method returns true only when the intent is non-null, carries an
     * ID, and cancel was requested for it.
     */
    public static boolean cancelNotification(Context context, Intent intent) {
        if (intent != null) {
            int id = intent.getIntExtra(C2DMMessageReceiver.NOTIFICATION_ID_EXTRA, -1);
            if (id != -1) {
                ClientLog.i(LOG_TAG, "cancelNotification id: " + id);
                NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(id);
                return true;
            }
        }
        return false;
    }

}
