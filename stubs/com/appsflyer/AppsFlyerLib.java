/*
 * Stand-in for the AppsFlyer SDK (install attribution service, not reachable here): sends
 * nothing, and a conversion data request fails as the service can't be reached.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	public static void setAppsFlyerKey(String key) {
	}

	public static void setUseHTTPFalback(boolean useHttp) {
	}

	public static void setAppUserId(String id) {
	}

	public static void sendTracking(Context context) {
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
	}

	public static void getConversionData(Context context, ConversionDataListener listener) {
		listener.onConversionFailure("AppsFlyer service not reachable");
	}
}
