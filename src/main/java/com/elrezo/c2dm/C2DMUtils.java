package com.elrezo.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elrezo.android.ClientLog;

/**
 * Asks the C2DM service to register or unregister this app. The result arrives at
 * C2DMRegistrationReceiver as a REGISTRATION intent.
 */
public class C2DMUtils {

	private static final String LOG_TAG = "C2DMUtils";

	private static final String C2DM_SENDER_ID = "YOUR_C2DM_SENDER_ID";

	public static void registerC2DM(Context context) {
		ClientLog.d(LOG_TAG, "registerC2DM started");
		Intent registrationIntent = getC2DMIntent(context, "com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("sender", C2DM_SENDER_ID);
		context.startService(registrationIntent);
	}

	public static void unregisterC2DM(Context context) {
		ClientLog.d(LOG_TAG, "unregisterC2DM started");
		context.startService(getC2DMIntent(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	/**
	 * The "app" extra tells the C2DM service which application asks.
	 */
	private static Intent getC2DMIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}
}
