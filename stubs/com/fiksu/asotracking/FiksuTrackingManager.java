/*
 * Stand-in for the Fiksu tracking SDK (install tracking service, not reachable here): records nothing.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

public class FiksuTrackingManager {

	public static void initialize(Application application) {
	}

	public static void uploadRegistrationEvent(Context context, String username) {
	}
}
