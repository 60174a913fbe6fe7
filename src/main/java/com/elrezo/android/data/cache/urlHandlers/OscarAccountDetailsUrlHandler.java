/*
 * Maps the OSCAR_ACCOUNT_DETAILS URL to a parser. processXml passes the response XML to a new
 * OscarAccountDetailsSaxHandler through SaxUtil.parseXml and returns that result unchanged, so no
 * parse state carries over between responses.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.oscar.accountDetails.data.OscarAccountDetailsSaxHandler;

public class OscarAccountDetailsUrlHandler implements UrlHandler {

	private static final String LOG_TAG = OscarAccountDetailsUrlHandler.class.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.OSCAR_ACCOUNT_DETAILS;
	}

	@Override
	public Object processXml(PIAApplication application, String xml) {
		OscarAccountDetailsSaxHandler handler = new OscarAccountDetailsSaxHandler();
		return SaxUtil.parseXml(xml, handler);
	}

}
