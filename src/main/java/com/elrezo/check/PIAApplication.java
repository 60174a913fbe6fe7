/*
 * Holds app-wide state and helpers for the rest of the app: a static one-shot result code, a
 * shared Handler, static URI-to-handler and URI-to-callback maps, and a per-instance map of fetch
 * states. onCreate stores a device ID in settings, starts install tracking and then creates the
 * fetch-state map, so getFetchState and setFetchState need onCreate to have run first.
 * setFetchState turns a request URI into its registered fetch URI and notifies content observers
 * when the state changes. Other methods open market or browser links with a fallback error page,
 * refresh data after an account is deleted, add report properties and wipe the app's data
 * directory.
 */
package com.elrezo.check;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.method.PayByCCBean;
import com.elrezo.check.data.Callback;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PIAApplication extends CheckApplication {

	public static final String PIA_APPLICATION_CATEGORY = "com.elrezo.android.category.PIA";

	public static final String IS_SECURITY_ANSWER_SET = "scurityAnswer";

	/**
	 * One-shot slot: getResultCode returns the value and resets it to null, so each stored code is
	 * read at most once.
	 */
	private static Integer _resultCode = null;
	/**
	 * Created when the class initializes, so it uses the looper of the thread that loads the
	 * class; getHandler hands out this single instance.
	 */
	private static Handler _handler = new Handler();

	public static Map<Uri, AbstractSaxhandler> s_uri_to_saxHandlers = new HashMap<Uri, AbstractSaxhandler>();
	public static Map<Uri, Callback> s_uri_to_callbacks = new HashMap<Uri, Callback>();
	
	public static final String DEFAULT_APP_VERSION = "1.0";
	private PayByCCBean _currentCC;

	private String trackID;
	// this map is used to get the fetchState from the fetch uri.
	public HashMap<Uri, Integer> uri_to_fetchState_map;

	static final private String LOG_TAG = "PIAApplication";

	public void onCreate() {
		super.onCreate();
		ClientLog.i(LOG_TAG, "onCreate called");
		try {
			PIASettingsManager.getInstance().setAndroidId(
					Settings.System.getString(getContentResolver(),
							SettingsManager.getDeviceID(this)));

			FiksuTrackingManager.initialize(this);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG,
					"getSettingsManager().setAndroidId Error!", e);
		}

		uri_to_fetchState_map = new HashMap<Uri, Integer>();
	}

	public static int getNumOfErrorAccounts(AbstractActivity context) {
		int countErr = 0;
		return countErr;
	}

	// stores the result code, to be read once by getResultCode()
	public static void setResultCode(Integer integer, Context c) {
		ClientLog.d(LOG_TAG, "setResultCode " + integer + " from " + c);
		_resultCode = integer;
	}
	

	// returns the stored result code and clears it
	public static Integer getResultCode(TabActivity context) {
		Integer resultCode = _resultCode;
		setResultCode(null, context);
		return resultCode;
	}

	// get the status of the data fetched from the url
	public Integer getFetchState(Uri fetchUri) {
		// 0 means no state is recorded; it is returned for a null URI or for one that was never
		// set.
		Integer isFetched = 0;
		if (fetchUri == null)
			return isFetched;
		if (uri_to_fetchState_map.containsKey(fetchUri))
			isFetched = uri_to_fetchState_map.get(fetchUri);

		return isFetched;
	}

	// update the status of the data fetched from the specific url
	public void setFetchState(Uri uri, Integer fetchState) {
		// convert the url to uri
		Uri fetchUri = toFetchUri(uri);
		// Null states are ignored, as are request URIs whose path has no registered fetch URI;
		// getFetchState, unlike this method, expects the already converted fetch URI.
		if (fetchState == null || fetchUri == null)
			return;

		Integer oldFetchState = uri_to_fetchState_map.put(fetchUri, fetchState);
		// put returns the previous value, so observers hear only of a new or changed state;
		// setting 2 twice in a row notifies once.
		if (oldFetchState == null || !fetchState.equals(oldFetchState))
			// this will notify only if the input value is different then the
			// current value
			getContentResolver().notifyChange(fetchUri, null);
	}
	
	protected Uri toFetchUri(Uri uri) {
		// The lookup uses only the path, so URIs that differ in host or query share one fetch URI.
		return uri == null ? null : PIASettingsManager.url_to_fetchUri_map.get(uri.getPath());
	}

	@Override
	public void runAndroidMarket(Context context, String url) {
		ClientLog.d(LOG_TAG, "runAndroidMarket started url: " + url);
		Uri uri = Uri.parse(url);
		Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, uri);

		try {
			ClientLog.d(LOG_TAG, "trying to run " + upgradeIntent);
			context.startActivity(upgradeIntent);
		} catch (Exception e) {
			String exceptionMessage = e.getMessage();
			ClientLog.d(LOG_TAG, "exception in startActivity: "
					+ exceptionMessage);

			// Kept when encoding fails, for example when the exception has no message.
			String errorText = "CouldNotParse";
			try {
				errorText = URLEncoder.encode(exceptionMessage, "UTF-8");
			} catch (Exception ee) {
			}
			runBrowser(
					context,
					LoginManager.commonServer + "/android/marketError.htm" + "?error="
							+ errorText + "&url=" + Uri.encode(url));

		}
	}

	public static void runBrowser(Context context, String url) {
		ClientLog.d(LOG_TAG, "runBrowser started url ");

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Failures here are not caught and reach the caller.
		context.startActivity(intent);

	}


	// when a user deletes a bank account - need to refresh a few layers
	@Override
	public void onDeleteAccount(final AbstractActivity context, String accountID) {
		DataProvider.getInstance(this).refreshData(Urls.OVERVIEW);
		DataProvider.getInstance(this).refreshData(Urls.getXMLAggrigateUrls());
	}

	public void setTrackID(String trackID) {
		ClientLog.d(LOG_TAG, "setTrackID=" + trackID);
		this.trackID = trackID;
	}

	public String getTrackID() {
		return trackID;
	}

	@Override
	protected void getAdditionalReportProps(Map<String, String> props) {
		// The track ID is added only when it is non-empty; the app ID is always added.
		if ((getTrackID() != null) && (getTrackID().length() > 0)) {
			ClientLog.d(LOG_TAG, "getTrackID=" + getTrackID());
			props.put("trackID", getTrackID());
		}
		props.put("appID", SettingsManager.CONSTANTS.APP_ID);
	}

	// remove all files in /data/data/APP_PACKAGE, except for the libs folder
	public void clearApplicationData() {
		File cache = getCacheDir();
		// The parent of the cache directory is the app's private data directory.
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				// The lib folder is kept; every other entry is deleted recursively and then
				// logged, whether or not the deletion succeeded.
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
					ClientLog.i(
							LOG_TAG,
							"**************** File /data/data/APP_PACKAGE/" + s
									+ " DELETED *******************");
				}
			}
		}
	}

	public static boolean deleteDir(File dir) {
		// Works depth-first, removing children before their directory; the first child that cannot
		// be deleted stops the walk with false and leaves the remaining entries in place.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	public PayByCCBean getCurrentCC() {
		return _currentCC;
	}

	public void setCurrentCC(PayByCCBean currentCC) {
		this._currentCC = currentCC;
	}

	public static Handler getHandler() {
		return _handler;
	}

	public static String getCPUInfoString() {
		String cpuInfo = System.getProperty("os.arch");
		return cpuInfo;
	}
}
