/*
 * Serves the alerts URL by parsing the response with FeedsGroupsSaxHandler into an AlertsBean,
 * with no other side effects.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.AlertsBean;
import com.elrezo.android.data.FeedsGroupsSaxHandler;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;

public class AlertsUrlHandler implements UrlHandler {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = AlertsUrlHandler.class.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.ALERTS;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		AlertsBean alertsBean = SaxUtil.parseXml(xml,
				new FeedsGroupsSaxHandler());

		// Whatever SaxUtil.parseXml yields is returned as is, so a null result reaches the caller
		// unchecked.
		return alertsBean;
	}
	
}
