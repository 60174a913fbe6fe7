/*
 * Stand-in for the Google Play services advertising id client (Play services, not on this device):
 * answers as a device without an advertising id, with an Info whose id is null.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static final class Info {

		public String getId() {
			return null;
		}
	}
}
