/*
 * Tells whether the device has a usable network, using the active network reported by the system
 * ConnectivityManager. An overload repeats the check, sleeping between tries, and each step is
 * traced through ClientLog.
 */
package com.elrezo.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class to Lookup available network connection. 
 */
public class ConnectionUtil {

	private static final String LOG_TAG_NAME = "ConnectionUtil";

	public static boolean isConnected(Context context) 
	{
		// Starts as true, and each failed check sets it to false. No active network, a network
		// that is not available, one that is not connected, a null context or any exception all
		// give false.
		boolean isConnected = true;

		if (context == null) 
		{
			isConnected = false;
		}
		else 
		{
			try
			{
				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

				if (networkInfo == null) {
					ClientLog.d(LOG_TAG_NAME, "networkInfo == null");
					isConnected = false;
				}

				if (networkInfo != null && !networkInfo.isAvailable()) {
					ClientLog.d(LOG_TAG_NAME, "networkInfo != null && !networkInfo.isAvailable()");
					isConnected = false;
				}

				if (networkInfo != null && !networkInfo.isConnected()) {
					ClientLog.d(LOG_TAG_NAME, "networkInfo != null && !networkInfo.isConnected()");
					isConnected = false;
				}

				ClientLog.d(LOG_TAG_NAME, "isConnected() ended with " + isConnected);
			}
			catch (Exception ex) {
				ClientLog.e(LOG_TAG_NAME, "Error!", ex);
				isConnected = false;
			}
		}

		return isConnected;
	}	
	
	/**
	 * Check connection - optionally query again a specific amount of times (retries) - with a time interval between tries too.
	 */
	public static boolean isConnected(Context context, int retries, int sleepTime) {
		boolean isConnected = isConnected(context);
		
		if (!isConnected) {
			if (retries > 0) {
				ClientLog.d(LOG_TAG_NAME, "isConnected false and retries = " + retries);
				sleep(sleepTime);
				isConnected = isConnected(context, retries - 1, sleepTime);
			}
			else {
				ClientLog.w(LOG_TAG_NAME, "isConnected false and retries = 0");
				isConnected = false;
			}
		}
		
		return isConnected;
	}
	
	private static void sleep(int sleepTime) {
		try {
			// An interrupt ends the sleep early and is only printed. The interrupt flag stays
			// cleared and the retries continue.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	

}
