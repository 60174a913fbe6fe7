/*
 * Serves the initial providers list URL by returning the response string unparsed.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.check.PIAApplication;

public class InitialProvidersListUrlHandler implements UrlHandler {

	@Override
	public Uri getUrl() {
		return Urls.INITIAL_PROVIDERS_LIST;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		return xml;
	}

}
