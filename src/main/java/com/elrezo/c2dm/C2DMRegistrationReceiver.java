/*
 * Handles the C2DM registration broadcast. An error extra is only logged. An unregistered extra
 * starts SendAdditionalDataService with the string null as the registration ID. A registration ID
 * is compared with the stored c2dm_registration setting and sent through the same service only
 * when it differs.
 */
package com.elrezo.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.SettingsManager;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = C2DMRegistrationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(LOG_TAG, "C2DMRegistrationReceiver Registration Receiver called with action = " + action);
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            String registrationId = intent.getStringExtra("registration_id");
            // The error check comes first, so when error is set the unregistered and registration
            // ID extras are never examined.
            if (!TextUtils.isEmpty(error)) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    ClientLog.w("LOG_TAG", "error in regisrtation - SERVICE_NOT_AVAILABLE");
                } else if ("ACCOUNT_MISSING".equals(error)) {
                    ClientLog.w("LOG_TAG", "error in regisrtation - ACCOUNT_MISSING");
                } else if ("AUTHENTICATION_FAILED".equals(error)) {
                    ClientLog.w("LOG_TAG", "error in regisrtation - AUTHENTICATION_FAILED");
                } else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
                    ClientLog.w("LOG_TAG", "error in regisrtation - TOO_MANY_REGISTRATIONS");
                } else if ("INVALID_SENDER".equals(error)) {
                    ClientLog.w("LOG_TAG", "error in regisrtation - INVALID_SENDER");
                } else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
                    ClientLog.w("LOG_TAG", "error in regisrtation - PHONE_REGISTRATION_ERROR");

                }
                // Check if there is unregistration
            } else if (intent.getStringExtra("unregistered") != null) {
                ClientLog.d(LOG_TAG, "unregistered received");
                // The literal string null is passed here, not a null reference.
                context.startService(SendAdditionalDataService.getCreationIntent(context, "null"));

            } else if (!TextUtils.isEmpty(registrationId)) {
                ClientLog.d(LOG_TAG, "Received registration ID");

                ClientLog.d(LOG_TAG, "registrationId = " + registrationId + ", error = " + error);
                String c2dmReg = SettingsManager.getString(context, "c2dm_registration");
                // An empty stored value counts as different, so a registration ID is sent whenever
                // nothing has been stored yet.
                if (!TextUtils.isEmpty(c2dmReg) && c2dmReg.equals(registrationId)) {
                    ClientLog.d(LOG_TAG, "Same registration ID - doing nothing");
                } else {
                    context.startService(SendAdditionalDataService.getCreationIntent(context, registrationId));
                }

            }

        }
    }
}
