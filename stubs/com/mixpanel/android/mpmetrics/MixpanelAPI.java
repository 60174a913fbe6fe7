/*
 * Stand-in for the Mixpanel SDK (analytics service, not reachable here): records nothing.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

public class MixpanelAPI {

	public static MixpanelAPI getInstance(Context context, String token) {
		return new MixpanelAPI();
	}

	public void track(String eventName, JSONObject properties) {
	}

	public void registerSuperProperties(JSONObject superProperties) {
	}

	public void clearSuperProperties() {
	}

	public void identify(String distinctId) {
	}

	public void flush() {
	}
}
