/*
 * Turns incoming C2DM push broadcasts into system notifications and reports each step to the
 * Reporter. onReceive checks the support_push setting and takes a tracking ID from the payload's
 * id parameter, or generates one. It reports the receipt, then offers the payload to
 * C2DMPaymentHubHandler through onRecieveMessage, falling back to createNotification.
 * createNotification builds a view intent from the payload's it interrupt URI and hands it to
 * createNotificationCustomOrDefualt. That method picks a default, big-text or custom-row layout
 * from the payload's flow and nt values and the API level. The static helpers and doException are
 * also called from C2DMPaymentHubHandler, making them the shared notification and error path for
 * both classes.
 */
package com.elrezo.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.CustomExceptionHandler;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.service.BackgroundService;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class C2DMMessageReceiver extends BroadcastReceiver {

    /**
     * constant to use for extra
     */
    public static final String NOTIFICATION_ID_EXTRA = "NOTIFICATION_ID_EXTRA";

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = C2DMMessageReceiver.class.getSimpleName();

    /**
     * Does nothing unless the support_push setting is true, which is also the default when it was
     * never set, and ignores every action other than the C2DM receive action. Any exception below,
     * including from URL decoding or reporting, is caught and passed to doException with whatever
     * sessionID held at that moment.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean supportPush = SettingsManager.getBoolean(context, "support_push", true);
        if (supportPush) {
            // Starts empty so the catch block still has a value when the failure comes before the
            // ID is parsed.
            String sessionID = "";
            try {
                String action = intent.getAction();
                ClientLog.d(LOG_TAG, "Message Receiver called");

                if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                    ClientLog.d(LOG_TAG, "Received message");

                    // extract the ID from the payload
                    String payload = intent.getStringExtra("payload");
                    ClientLog.i(LOG_TAG, "payload = " + payload);
                    // The id parameter is URL-decoded only when present; when it is missing or
                    // decodes to empty, a generated client tracking ID replaces it before any
                    // report is sent.
                    sessionID = WebViewInteruptClient.extractParameter(payload, "id");
                    if (!TextUtils.isEmpty(sessionID)) {
                        sessionID = URLDecoder.decode(sessionID, "UTF-8");
                    }
                    if (TextUtils.isEmpty(sessionID)) {
                        sessionID = ReportsUtils.generateClientTrackingId();
                    }

                    // The raw payload is URI-encoded before being attached as a sub-event
                    // parameter, and each receipt produces two reports: a tracked Event and an
                    // AnalyticsEvent.
                    Reporter.getInstance(context).reportEvent(
                            new Event("A-AndroidPushEvent", sessionID).addSubEventParam("payload",
                                    Uri.encode(payload)));
                    Reporter.getInstance(context).reportEvent(
                            new AnalyticsEvent("Notification", "A-AndroidPushEvent"));

                    // if the message was not handled, show the notification
                    // the old way
                    if (!onRecieveMessage(context, payload, sessionID)) {
                        // Reached when onRecieveMessage returns false, which covers both a push
                        // the hub handler declined and one where the hub path threw.
                        createNotification(context, payload, sessionID);
                    }
                }
            } catch (Exception e) {
                doException(context, e, sessionID);
            }
        }
    }

    /**
     * Returns true only when C2DMPaymentHubHandler.shouldHandle accepts the decoded interrupt URI
     * and handlePush has been started. Any exception is reported through doException and leaves
     * the result false, so the caller still shows the standard notification.
     */
    private boolean onRecieveMessage(Context context, String payload, String sessionID) {
        boolean res = false;
        try {
            String pushInterupt = WebViewInteruptClient.extractUrl(payload, "it");
            if (pushInterupt != null) {
                pushInterupt = URLDecoder.decode(pushInterupt, "UTF-8");
            } else {
                // A missing it value becomes an empty string, so shouldHandle is never given null
                // from here.
                pushInterupt = "";
            }

            if (C2DMPaymentHubHandler.shouldHandle(pushInterupt)) {
                C2DMPaymentHubHandler.handlePush(context, payload, sessionID);
                res = true;
            }
        } catch (Exception e) {
            doException(context, e, sessionID);
        }
        return res;

    }

    /**
     * With a null or empty payload nothing is shown and only the no-payload events are reported.
     * Otherwise it sends the page-view events plus a Mixpanel push event. It then resolves the
     * interrupt URI, using a fixed default alerts URI when it is absent and URL-decoding it
     * otherwise, and delegates to the four-argument overload.
     */
    public static void createNotification(Context context, String payload, String sessionID) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(payload)) {
            Reporter.getInstance(context).reportEvent(
                    new Event("PV-AndroidPushEvent", sessionID).addSubEventParam("payload",
                            Uri.encode(payload)));
            Reporter.getInstance(context).reportEvent(
                    new AnalyticsEvent("Notification", "PV-AndroidPushEvent"));

            Reporter.getInstance(context).reportEvent(new MixpanelEvent("push"));

            String pushInterupt = WebViewInteruptClient.extractUrl(payload, "it");
            if (TextUtils.isEmpty(pushInterupt)) {
                pushInterupt = "pageonce://interupt/ShowAlerts";
            } else {
                pushInterupt = URLDecoder.decode(pushInterupt, "UTF-8");
            }

            createNotification(context, payload, sessionID, pushInterupt);
        } else {
            Reporter.getInstance(context).reportEvent(
                    new Event("A-AndroidPushEvent-no-payload", sessionID));
            Reporter.getInstance(context).reportEvent(
                    new AnalyticsEvent("Notification",
                            "A-AndroidPushEvent-no-payload"));
        }
    }

    /**
     * Builds the tap target: an ACTION_VIEW intent on the interrupt URI, with the tracking ID both
     * appended to the URI and stored as an extra. Example: interrupt x?a=1 with session s1 becomes
     * x?a=1&trackingID=s1.
     */
    public static void createNotification(Context context, String payload, String sessionID, String pushInterupt)
            throws UnsupportedEncodingException {

        if (!TextUtils.isEmpty(sessionID)) {
            pushInterupt += "&trackingID=" + sessionID;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushInterupt));

        intent.putExtra("EVENT_TRIGGER_PARAM", "push");
        if (!TextUtils.isEmpty(sessionID)) {
            intent.putExtra("TRACKING_ID_PARAM", sessionID);
        }
        long now = System.currentTimeMillis();
        // The notification ID is the first int from a Random seeded with the current time. The
        // same value goes on this intent, into nm.notify, and into the cancel and snooze intents.
        int notificationID = new Random(now).nextInt();

        intent.putExtra(NOTIFICATION_ID_EXTRA, notificationID);
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent keeps
        // its identity but has its extras replaced by this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // This path always passes false for the snooze button; the hub handler's success path
        // passes true.
        createNotificationCustomOrDefualt(context, payload, pushInterupt, notificationID, contentIntent, sessionID, false);
    }

    /**
     * Reads content, type and flow from the payload and starts from the default notification. A
     * flow of add, pay or hub, or a snooze request, yields a big-text notification with buttons on
     * Jelly Bean and later, or a custom-row one from Gingerbread up to Jelly Bean. Failing that,
     * nt equal to c yields a custom-row notification from Gingerbread on. Below Gingerbread the
     * default is always kept.
     */
    public static void createNotificationCustomOrDefualt(Context context, String payload, String pushInterupt,
            int notificationID, PendingIntent contentIntent, String sessionID, boolean showSnoozeButton) throws UnsupportedEncodingException {

        String messageContent = C2DMMessageReceiver.getMessageContent(payload);
        String notificatoinType = C2DMMessageReceiver.getNotificatoinType(payload);
        String interuptFlow = C2DMMessageReceiver.getInteruptFlow(payload);

        // Falls back to the app title from BackgroundService when the payload has no mt parameter.
        String messageTitle = getMessageTitle(context, payload);

        Notification n = getDefualtNotification(context, contentIntent, messageContent, messageTitle);

        if ("add".equals(interuptFlow) || "pay".equals(interuptFlow)
                || "hub".equals(interuptFlow) || showSnoozeButton) {

            // getByKey returns UNKNOWN for a null or unmatched flow, for example a snooze request
            // whose flow is something else, so getBigViewNotification always receives a non-null
            // button.
            NotificationButton button = NotificationButton.getByKey(interuptFlow);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                n = getBigViewNotification(context, contentIntent, messageContent, messageTitle,
                        notificationID, button, sessionID, showSnoozeButton);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                n = getCustomRowNotification(context, contentIntent, messageContent, messageTitle);
            }
        } else if ("c".equals(notificatoinType) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
            n = getCustomRowNotification(context, contentIntent, messageContent, messageTitle);
        }

        // These bits are OR-ed onto whichever notification was chosen, adding default sound,
        // auto-cancel and lights on top of what the builder set.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same ID that the content, cancel and snooze intents carry lets
        // CancelNotificationReciever remove exactly this notification.
        nm.notify(notificationID, n);
    }

    /**
     * Plain builder notification: app icons, the message content as both ticker and text, the
     * current time, and auto-cancel.
     */
    private static Notification getDefualtNotification(Context context, PendingIntent contentIntent, String messageContent,
            String messageTitle) {
        ClientLog.i(LOG_TAG, "getDefualtNotification");
        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.notification_icon_res)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon_free)).setTicker(messageContent)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(messageTitle)
                .setContentText(messageContent);

        return builder.build();
    }

    /**
     * Same base fields as the default notification, plus BigTextStyle so long content expands.
     * With snooze it adds cancel and snooze buttons. Otherwise PAY adds cancel and pay, and ADD
     * adds cancel and add, both of which open contentIntent. HUB or UNKNOWN without snooze gets no
     * buttons.
     */
    public static Notification getBigViewNotification(Context context, PendingIntent contentIntent, String messageContent,
            String messageTitle, int notificationID, NotificationButton button, String sessionID,
            boolean showSnoozeButton) {
        ClientLog.i(LOG_TAG, "getBigViewNotification");
        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.notification_icon_res)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon_free)).setTicker(messageContent)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(messageTitle)
                .setContentText(messageContent);

        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(messageContent);
        builder.setStyle(big);

        // getCreationIntent reads button.getKey() at once, so button must not be null here.
        Intent broadcastIntent = CancelNotificationReciever.getCreationIntent(context, notificationID, sessionID, button);
        // Using notificationID as the request code gives each notification its own cancel
        // PendingIntent instead of updating a shared one.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notificationID, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (showSnoozeButton) {
            builder.addAction(R.drawable.notification_button_close_clear_cancel,
                    ReplacableText.NOTIFICATION_CANCEL.getText(),
                    cancelPendingIntent);

            broadcastIntent = SnoozeNotificationReciever.getCreationIntent(context, notificationID, sessionID, contentIntent,
                    messageContent, messageTitle, button);
            // Shares notificationID as request code with the cancel broadcast, but targets a
            // different receiver class, so the two resolve to distinct PendingIntents.
            PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, notificationID, broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.notification_button_snooze, ReplacableText.NOTIFICATION_SNOOZE.getText(),
                    snoozePendingIntent);

        } else if (button == NotificationButton.PAY) {
            builder.addAction(R.drawable.notification_button_close_clear_cancel,
                    ReplacableText.NOTIFICATION_CANCEL.getText(),
                    cancelPendingIntent);
            builder.addAction(R.drawable.notification_button_pay, ReplacableText.NOTIFICATION_PAY.getText(),
                    contentIntent);
        } else if (button == NotificationButton.ADD) {
            builder.addAction(R.drawable.notification_button_close_clear_cancel,
                    ReplacableText.NOTIFICATION_CANCEL.getText(),
                    cancelPendingIntent);

            builder.addAction(R.drawable.notification_button_add, ReplacableText.NOTIFICATION_ADD.getText(),
                    contentIntent);
        }

        return builder.build();
    }

    /**
     * On Jelly Bean and later this is a big-text notification with title and icons. Earlier
     * versions get a RemoteViews layout holding the title, icon and text. Content longer than 62
     * characters switches to the three-row layout, so a 70-character message uses three rows,
     * while a 40-character or null one uses two.
     */
    private static Notification getCustomRowNotification(Context context, PendingIntent contentIntent, String messageContent,
            String messageTitle) {
        ClientLog.i(LOG_TAG, "getCustomRowNotification");
        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews contentView = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
            big.bigText(messageContent);

            builder.setStyle(big);
            builder.setContentTitle(messageTitle);
            builder.setContentText(messageContent).setSmallIcon(R.drawable.notification_icon_res)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon_free));
        } else {
            contentView = new RemoteViews("com.elrezo", R.layout.custom_notification_2rows_layout);
            if (messageContent != null && messageContent.length() > 62) {
                contentView = new RemoteViews("com.elrezo", R.layout.custom_notification_3rows_layout);
            }
            contentView.setTextViewText(R.id.notification_title, messageTitle);
            contentView.setImageViewResource(R.id.notification_image, R.drawable.icon_free);
            contentView.setTextViewText(R.id.notification_text, messageContent);
            builder.setContent(contentView);
        }
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.notification_icon_res)
                .setTicker(messageContent).setWhen(System.currentTimeMillis()).setAutoCancel(true);

        Notification n = builder.build();
        // contentView stays null on Jelly Bean and later, so there the built notification keeps
        // the view the builder produced.
        if (contentView != null) {
            n.contentView = contentView;
        }

        return n;
    }

    public static String getMessageTitle(Context context, String payload) throws UnsupportedEncodingException {
        String messageTitle = WebViewInteruptClient.extractParameter(payload, "mt");
        if (TextUtils.isEmpty(messageTitle)) {
            messageTitle = BackgroundService.getAppTitle(context);
        } else {
            messageTitle = URLDecoder.decode(messageTitle, "UTF-8");
        }
        return messageTitle;
    }

    /**
     * A null or empty mc value is returned unchanged; only a non-empty value is URL-decoded.
     */
    public static String getMessageContent(String payload) throws UnsupportedEncodingException {
        String messageContent = WebViewInteruptClient.extractParameter(payload, "mc");
        if (!TextUtils.isEmpty(messageContent)) {
            messageContent = URLDecoder.decode(messageContent, "UTF-8");
        }
        return messageContent;
    }

    /**
     * Same rule as getMessageContent, applied to the nt parameter that selects the custom-row
     * layout when it equals c.
     */
    public static String getNotificatoinType(String payload) throws UnsupportedEncodingException {
        String notificatoinType = WebViewInteruptClient.extractParameter(payload, "nt");
        if (!TextUtils.isEmpty(notificatoinType)) {
            notificatoinType = URLDecoder.decode(notificatoinType, "UTF-8");
        }
        return notificatoinType;
    }

    /**
     * Two-level lookup: the it parameter is URL-decoded into an interrupt URI, which is then
     * searched for its own flow parameter. Example: it=x%3Fflow%3Dpay decodes to x?flow=pay before
     * flow is read. A missing it is treated as empty, and a missing flow returns null.
     */
    public static String getInteruptFlow(String payload) throws UnsupportedEncodingException {
        String pushInterupt = WebViewInteruptClient.extractParameter(payload, "it");
        if (pushInterupt != null) {
            pushInterupt = URLDecoder.decode(pushInterupt, "UTF-8");
        } else {
            pushInterupt = "";

        }
        String interuptFlow = WebViewInteruptClient.extractParameter(pushInterupt, "flow");
        if (interuptFlow != null) {
            interuptFlow = URLDecoder.decode(interuptFlow, "UTF-8");
        }
        return interuptFlow;
    }

    /**
     * Logs the exception, then reports an error Event carrying the exception message and an
     * AnalyticsEvent. Last, it hands the exception to CustomExceptionHandler for asynchronous
     * sending to the server.
     */
    public static void doException(Context context, Exception e, String sessionID) {
        ClientLog.e(LOG_TAG, "error: " + e.getMessage(), e);
        Reporter.getInstance(context).reportEvent(
                new Event("A-AndroidPushEvent-Error", sessionID).addSubEventParam("Error", e.getMessage()));
        Reporter.getInstance(context).reportEvent(
                new AnalyticsEvent("Notification",
                        "A-AndroidPushEvent-exception"));

        CustomExceptionHandler ch = new CustomExceptionHandler(null);
        ch.sendToServerAsync(e, false);
    }

}
