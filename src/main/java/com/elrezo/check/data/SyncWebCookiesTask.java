/*
 * Copies the session cookies of the logged-in HTTP client into the WebView CookieManager.
 * onPreExecute runs on the UI thread: it creates the cookie sync manager, reads the authenticated
 * client's cookies and, on Ice Cream Sandwich and later, removes existing session cookies.
 * doInBackground sets each cookie for LoginManager.commonServer and requests a sync. onPostExecute
 * reports success to the caller. The cookie list carries state from the first step to the second.
 */
package com.elrezo.check.data;

import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LoginManager;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncWebCookiesTask extends AsyncTask<Void, Void, Boolean> {

	private ServiceCaller _caller;
	private AbstractActivity _context;
	private CookieManager _cookieManager;
	/**
	 * Filled in onPreExecute and read in doInBackground; it stays null when there is no
	 * authenticated client.
	 */
	private List<Cookie> _cookies;
	
	
	private static final String LOG_TAG = SyncWebCookiesTask.class
			.getSimpleName();

	/**
	 * Instantiates a new sync web cookies task.
	 * 
	 * @param context
	 *            the context
	 * @param serviceCaller
	 *            the service caller
	 */
	public SyncWebCookiesTask(final AbstractActivity context,
			final ServiceCaller serviceCaller) {
		_caller = serviceCaller;
		_context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		CookieSyncManager.createInstance(_context);
		_cookieManager = CookieManager.getInstance();

		DefaultHttpClient authenticatedHttpClient = _context
				.getLoginManagerInstance().getAuthenticatedHttpClient(
						_context + " doOnCreate");
		if (null != authenticatedHttpClient) {

			_cookies = authenticatedHttpClient.getCookieStore()
					.getCookies();
			// Existing session cookies are removed only when there are replacement cookies to set.
			if(null != _cookies && !_cookies.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				ClientLog.d(LOG_TAG, "ics - removing session cookies");
				_cookieManager.removeSessionCookie();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(final Void... params) {
		
		// On ICE_CREAM_SANDWICH and later, the background thread waits one second before and one
		// second after setting cookies, two seconds in all.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			ClientLog.d(LOG_TAG, "ics - sleeping 1 second before sync");
			SystemClock.sleep(1000);	
		}
		

		if (null != _cookies && !_cookies.isEmpty()) {

			for (Cookie sessionInfo : _cookies) {

				// Each cookie is rebuilt as name=value; domain=host, e.g. a cookie named sid with
				// value 42 and domain d becomes sid=42; domain=d, and is registered under
				// commonServer.
				String cookieString = sessionInfo.getName()
						+ "=" + sessionInfo.getValue() + "; domain="
						+ sessionInfo.getDomain();
				if (null != cookieString) {
					_cookieManager.setCookie(
							LoginManager.commonServer,
							cookieString);
				}
				super.onPreExecute();
			}
			// The sync is requested once, after all cookies are set, and only when there were
			// cookies.
			CookieSyncManager.getInstance().sync();

		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			ClientLog.d(LOG_TAG, "ics - sleeping 1 second after sync");
			SystemClock.sleep(1000);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Boolean result) {
		// success receives null whatever doInBackground returned; a null caller is simply not
		// notified.
		if (null != _caller) {
			_caller.success(null);
		}
	}

}
