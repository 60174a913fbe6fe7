/*
 * Stand-in for the Google Analytics v2 SDK (analytics service, not reachable here): records nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void set(String key, String value) {
	}

	public void trackView(String screen) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackException(String description, boolean fatal) {
	}
}
