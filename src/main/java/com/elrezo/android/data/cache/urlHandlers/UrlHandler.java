/*
 * Pairs an endpoint URL with the code that turns its XML response into an object.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.check.PIAApplication;

public interface UrlHandler {

	Uri getUrl();
	Object processXml(PIAApplication application, String xml);
}
