/*
 * Base for screens hosting a WebView. Page-start and page-finish callbacks log, show a wait icon
 * on start, and then call empty hooks that subclasses override. A static helper copies the session
 * cookies from the authenticated HTTP client into the WebView cookie store, so web pages share
 * that session.
 */
package com.elrezo.check.activities;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LoginManager;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class PIAAbstractWebActivity extends PIAAbstractActivity {
	
	private static final String LOG_TAG = "PIAAbstractWebActivity";
		
	public void onPageStarted(WebView view, String url) {

		ClientLog.d(LOG_TAG, "onPageStarted url " + url);
		showWaitIcon();
		doPageStarted(view, url);
	}
	
	protected void doPageStarted(WebView view, String url) {

	}

	public void onPageFinished(WebView view, String url) {

		ClientLog.d(LOG_TAG, "onPageFinished url " + url);
		setHtmlLoaded(true);
		doPageFinished(view, url);
	}

	protected void doPageFinished(WebView view, String url) {
		
	}
	
	/**
	 * Currently does nothing.
	 */
	private void setHtmlLoaded(boolean loaded) {
	}
	
	/**
	 * Syncs global cookie manager to webview's cookie manager  
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void syncCookies(AbstractActivity context) {
		DefaultHttpClient hc = context.getLoginManagerInstance().getAuthenticatedHttpClient(context + " doOnCreate");
		if (hc != null) {
			List<Cookie> cookies = hc.getCookieStore().getCookies();
			// A null client or an empty cookie store leaves the WebView cookies untouched.
			if (!cookies.isEmpty()) {
				// CookieSyncManager.getInstance below throws IllegalStateException unless
				// createInstance has run first.
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				for (Cookie current : cookies) {
					// Only name, value and domain are carried over, for example "SID=abc;
					// domain=.host". Every cookie is stored under the commonServer URL.
					String cookie = current.getName() + "=" + current.getValue() + "; domain=" + current.getDomain();
					String oldCookie = cookieManager.getCookie(LoginManager.commonServer);
					// Logs only whether a cookie exists, never its value.
					ClientLog.d(LOG_TAG, "Old cookie present = " + (oldCookie != null));
					cookieManager.setCookie(LoginManager.commonServer, cookie);
					// Syncs after each cookie rather than once after the loop.
					CookieSyncManager.getInstance().sync();
					String newCookie = cookieManager.getCookie(LoginManager.commonServer);
					ClientLog.d(LOG_TAG, "Stored cookie present = " + (newCookie != null));
				}
			}
		}
	}
}
