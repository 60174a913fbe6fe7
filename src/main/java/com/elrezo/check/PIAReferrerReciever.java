/*
 * Handles install-referrer broadcasts. The referrer is stored in non-user settings and observers
 * of REFERRER_URI are notified; a download is then reported both through the API manager and as an
 * "MB-Click" event. initAppsFlyer sets up a second referral source, whose conversion data is
 * stored as JSON under its own key. reportTimeToReferral builds an event from the first-open
 * timestamps kept in settings.
 */
package com.elrezo.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.ConversionDataListener;
import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.reports.Event;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class PIAReferrerReciever extends BroadcastReceiver {

	private static final String LOG_TAG = "PIAReferrerReciever";
	
	public static String REFERRER_KEY = "referrer"; 
	
	public static String AF_REFERRER_KEY = "AF_REFERRER_KEY"; 

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i(LOG_TAG, "PIAReferrerReciever activated");
		String referrer = intent.getStringExtra(REFERRER_KEY);
		ClientLog.d(LOG_TAG, "reporting referrer " + referrer);
		// The referrer is stored first and observers are notified, and only then is the download
		// reported.
		saveReferral(context, intent);
		reportDownload(context, referrer);
	}
	
	public static void reportDownload(final Context context, String referrer) {
		Context appContext = context.getApplicationContext();
		// Nothing is reported unless the application context is a PIAApplication.
		if (appContext instanceof PIAApplication) {
			PIAApplication application = (PIAApplication) appContext;
			ClientLog.d(LOG_TAG, "PIAReferrerReciever PIAApplication");
			APIManager apiManager = application.getAPIManagerInstance();
			// A null referrer appears here as "Referral--null", while the event below encodes it
			// as an empty string.
			apiManager.reportCheck(context, application, "download",
					"Referral--" + referrer, application.getReportProperties());
			
			Event event = new Event("MB-Click")
							.addSubEventParam("referrer", URLEncoder.encode(referrer == null ? "" : referrer));
			Reporter.getInstance(appContext).reportEvent(event);
		}
	}
	
	public static void saveReferral(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER_KEY);
		PIASettingsManager.setNonUserString(context, REFERRER_KEY, referrer);
		context.getContentResolver().notifyChange(PIASettingsManager.XML_URIs.REFERRER_URI, null);
	}
	
	public static String getReferral(Context context) {
		return PIASettingsManager.getNonUserString(context, REFERRER_KEY);
	}
	
	public static boolean hasReferral(Context context) {
		return PIASettingsManager.nonUserContains(context, REFERRER_KEY);
	}
	
	public static void saveAppsFlyerReferral(Context context, String referral) {
		PIASettingsManager.setNonUserString(context, AF_REFERRER_KEY, referral);
		context.getContentResolver().notifyChange(PIASettingsManager.XML_URIs.REFERRER_URI, null);
	}
	
	public static String getAppsFlyerReferral(Context context) {
		return PIASettingsManager.getNonUserString(context, AF_REFERRER_KEY);
	}
	
	public static boolean hasAppsFlyerReferral(Context context) {
		return PIASettingsManager.nonUserContains(context, AF_REFERRER_KEY);
	}
	
	
	public static void initAppsFlyer(final PIAFirstActivity context) {
		AppsFlyerLib.sendTracking(context.getApplicationContext());
		AppsFlyerLib.getConversionData(context, new ConversionDataListener() {
			
			// This lock belongs to this listener only; it makes the check and set of the received
			// flag atomic across repeated loaded callbacks.
			Object lock = new Object();
			
			@Override
			public void onConversionDataLoaded(Map<String, String> conversionData) {
				synchronized (lock) {
					boolean recieved = SettingsManager.getBoolean(context, "AppsFlyerReferralRecieved", false);
					// Only the first successful load reports the timing event; later loads still
					// overwrite the stored conversion data.
					if (!recieved) {
						SettingsManager.setBoolean(context, "AppsFlyerReferralRecieved", true);
						PIAReferrerReciever.reportTimeToReferral(context, "A-AppsFlyerReferralRecieved", true);
					}

					JSONObject converstionData = new JSONObject(conversionData);
					String dataString = converstionData.toString();
					Log.i(LOG_TAG, "onConversionDataLoaded: " + dataString);
					PIAReferrerReciever.saveAppsFlyerReferral(context, dataString);
				}
			}
			
			@Override
			public void onConversionFailure(String errorMessage) {
				Log.i(LOG_TAG, "onConversionFailure" + errorMessage);
				// A failure leaves the received flag unset, so a failure event with isSuccessful 0
				// is sent on each failed attempt.
				PIAReferrerReciever.reportTimeToReferral(context, "A-AppsFlyerReferralRecieved", false);
			}
		});
	}
	
	public static void reportTimeToReferral(Context context, String eventType, boolean isSuccessfull) {
		// Any exception in here is swallowed, so reporting never interrupts the caller.
		try {
			
		
			long now = System.currentTimeMillis();
			
			// -1 marks a missing timestamp; the checks below accept only positive values.
			long firstAppOpenTime = SettingsManager.getLong(context, "FIRST_APP_OPEN_TIME", -1);
			
			Event event = new Event(eventType);
			if (firstAppOpenTime > 0) {
				// For example, a first open at 1000 and now at 6000 gives timeFromOpen 5000
				// milliseconds.
				event.addSubEventParam("timeFromOpen", now - firstAppOpenTime);
			} else {
				event.addSubEventParam("noAppOpenTime", "");
			}
			
			long firstPiaOpenTime = SettingsManager.getLong(context, "FIRST_PIA_FIRST_OPEN_TIME", -1);
			
			if (firstPiaOpenTime > 0 &&  firstAppOpenTime > 0) {
				// The offset between the two stored first-open times; for example 4000 and 1000
				// give 3000.
				event.addSubEventParam("PiaFirstOpenTime", firstPiaOpenTime - firstAppOpenTime);
			} else {
				event.addSubEventParam("noPiaFirstOpenTime", "");
			}
			
			event.addSubEventParam("isSuccessful", isSuccessfull ? 1 : 0);
			
			Reporter.getInstance(context).reportEvent(event);
			
			Log.i(LOG_TAG, "Reporting " + event);

		} catch (Exception e) {}
		
	}
}
