/*
 * Serves the account-details URL. Its processXml hands back the raw response string untouched, so
 * the cached value for this URL is plain text rather than a parsed bean.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.check.PIAApplication;

public class AccountDetailsUrlHandler implements UrlHandler {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = AccountDetailsUrlHandler.class
			.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.ACCOUNT_DETAILS;
	}

	/**
	 * Returns the xml unchanged.
	 */
	@Override
	public Object processXml(PIAApplication app, String xml) {
		return xml;
	}

}
