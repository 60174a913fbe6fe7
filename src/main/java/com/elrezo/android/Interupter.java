package com.elrezo.android;

import android.webkit.WebView;

/**
 * Handles a URL that a screen's web content asks to open. AbstractActivity.getWebViewInterupt()
 * returns null for the default one, com.elrezo.check.WebViewInteruptClient.
 */
public interface Interupter {
	/**
	 * @return true when the url was handled
	 */
	public boolean doInterupt(WebView webView, String url);
}
