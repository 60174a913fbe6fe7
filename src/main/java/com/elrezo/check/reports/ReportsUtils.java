/*
 * Builds tracking IDs from a new random long. An optional screen name and "--" can come before the
 * number, and client IDs also start with CLIENT_TRACKING_ID_PREFIX.
 */
package com.elrezo.check.reports;

import android.text.TextUtils;

import com.elrezo.android.Reportable;

import java.util.Random;

public class ReportsUtils {

	public static String CLIENT_TRACKING_ID_PREFIX = "client--";

	public static String generateInterTrackingId(String screenName) {

		Random randomNumberGenerator = new Random();
		Long randomLong = Math.abs(randomNumberGenerator.nextLong());

		// A null or empty name gives just the number; "S1" gives "S1--" followed by the number.
		String screenNameExpr = TextUtils.isEmpty(screenName) ? "" : screenName + "--";
		String trackingId = screenNameExpr + randomLong.toString();

		return trackingId;
	}

	public static String getTrackingIdForObject(Object object) {
		String trackingId;

		if (object instanceof Reportable) {
			Reportable reportableObject = (Reportable) object;
			trackingId = generateInterTrackingId(reportableObject.getBatchReportScreenName());
		} else {
			trackingId = generateInterTrackingId(null);
		}

		return trackingId;
	}
	
	public static String generateClientTrackingId() {
		return CLIENT_TRACKING_ID_PREFIX + generateInterTrackingId(null);
	}
	
	public static String generateClientTrackingId(String screenName) {
		return CLIENT_TRACKING_ID_PREFIX + generateInterTrackingId(screenName);
	}
}
