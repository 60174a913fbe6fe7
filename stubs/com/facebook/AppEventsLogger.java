/*
 * Stand-in for the Facebook SDK 3.x app events logger (app events service, not reachable here):
 * records nothing.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
	}

	public void flush() {
	}
}
