/*
 * Stand-in for the Crashlytics SDK (crash report service, not reachable here): records nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}

	public static void setString(String key, String value) {
	}

	public static void log(String msg) {
	}

	public static void logException(Throwable throwable) {
	}
}
