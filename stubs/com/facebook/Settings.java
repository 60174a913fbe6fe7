/*
 * Stand-in for the Facebook SDK 3.x settings (app events service, not reachable here): keeps nothing.
 */
package com.facebook;

public final class Settings {

	public static void setAppVersion(String appVersion) {
	}
}
