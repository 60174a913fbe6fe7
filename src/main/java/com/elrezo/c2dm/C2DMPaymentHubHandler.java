/*
 * Handles pushes meant for the payment hub. handlePush reads the account, sub-account and insight
 * IDs from the payload's interrupt URI and runs a PaymentsHubUpdateAndGetXMLAbstract task with
 * them. On success, doFinish builds a notification that carries the returned PaymentHubBean and
 * offers a snooze button. On failure, doFailure removes the hub flow from the interrupt URI and
 * falls back to C2DMMessageReceiver's standard notification. shouldHandle is the check
 * C2DMMessageReceiver makes before calling handlePush.
 */
package com.elrezo.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elrezo.android.interrupt.InterruptUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.paymentHub.PaymentHubBean;
import com.elrezo.check.billpay.paymentHub.PaymentsHubUpdateAndGetXMLAbstract;
import com.elrezo.check.reports.Event;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class C2DMPaymentHubHandler {

    /**
     * The notification is not shown here but only from one of the two task callbacks once the task
     * finishes.
     */
    public static void handlePush(final Context context, final String payload, final String sessionID) throws UnsupportedEncodingException {

        String pushInterupt = WebViewInteruptClient.extractParameter(payload, "it");
        pushInterupt = URLDecoder.decode(pushInterupt, "UTF-8");
        String accountId = InterruptUtils.extractParameter(pushInterupt, "accountID");
        String subAccountId = InterruptUtils.extractParameter(pushInterupt, "accountSubID");
        String insightId = InterruptUtils.extractParameter(pushInterupt, "insightId");

        PaymentsHubUpdateAndGetXMLAbstract getAndUpdatePaymentHubTask = new PaymentsHubUpdateAndGetXMLAbstract(context, sessionID) {

            @Override
            protected void doFinish(PaymentHubBean result) {
                try {
                    C2DMPaymentHubHandler.createNotification(context, payload, result, sessionID);
                } catch (UnsupportedEncodingException e) {
                    C2DMMessageReceiver.doException(context, e, sessionID);
                }
            }

            @Override
            protected void doFailure(Object result, String msg) {
                try {
                    String pushInterupt = WebViewInteruptClient.extractUrl(payload, "it");
                    pushInterupt = URLDecoder.decode(pushInterupt, "UTF-8");
                    // drop the hub flow and show a regular notification
                    int index = pushInterupt.indexOf("&flow=hub");
                    if (index > 0) {
                        // Cuts out the nine-character &flow=hub segment, so x?a=1&flow=hub&b=2
                        // becomes x?a=1&b=2 and the opened URI no longer carries the hub flow.
                        pushInterupt = pushInterupt.substring(0, index) + pushInterupt.substring(index + 9);
                    }
                    C2DMMessageReceiver.createNotification(context, payload, sessionID, pushInterupt);
                } catch (UnsupportedEncodingException e) {
                    C2DMMessageReceiver.doException(context, e, sessionID);
                }
            }
        };

        // execute receives the IDs in the order insight, account, sub-account.
        getAndUpdatePaymentHubTask.execute(insightId, accountId, subAccountId);
    }

    /**
     * Unlike the receiver's path, the payload is reported without URI encoding, and an extra hub
     * page-view event is sent. The intent also carries the PaymentHubBean as OBJECT_PARAM. Passing
     * true for the snooze button makes createNotificationCustomOrDefualt choose the big-text
     * layout with cancel and snooze on Jelly Bean and later, whatever the flow.
     */
    private static void createNotification(Context context, String payload, PaymentHubBean paymentHubBean, String sessionID)
            throws UnsupportedEncodingException {

        Reporter.getInstance(context).reportEvent(
                new Event("PV-AndroidPushEvent", sessionID).addSubEventParam("payload",
                        payload));

        Reporter.getInstance(context).reportEvent(
                new Event("PV-AndroidPushEvent-hub", sessionID).addSubEventParam(
                        "payload",
                        payload));

        String pushInterupt = WebViewInteruptClient.extractUrl(payload, "it");
        pushInterupt = URLDecoder.decode(pushInterupt, "UTF-8");
        if (!TextUtils.isEmpty(sessionID)) {
            pushInterupt += "&trackingID=" + sessionID;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushInterupt));

        intent.putExtra("EVENT_TRIGGER_PARAM", "push");
        intent.putExtra("OBJECT_PARAM", paymentHubBean);
        if (!TextUtils.isEmpty(sessionID)) {
            intent.putExtra("TRACKING_ID_PARAM", sessionID);
        }
        long now = System.currentTimeMillis();
        int notificationID = new Random(now).nextInt();

        intent.putExtra(C2DMMessageReceiver.NOTIFICATION_ID_EXTRA, notificationID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        C2DMMessageReceiver.createNotificationCustomOrDefualt(context, payload, pushInterupt, notificationID, contentIntent,
                sessionID, true);
    }

    public static boolean shouldHandle(String pushInterupt) throws UnsupportedEncodingException {
        String interuptFlow = WebViewInteruptClient.extractUrl(pushInterupt, "flow");
        if (interuptFlow != null) {
            interuptFlow = URLDecoder.decode(interuptFlow, "UTF-8");
            if (interuptFlow.equals("hub")) {
                // hub pushes are currently not handled here
            }
        }
        return false;
    }
}
