/*
 * Pairs the OVERVIEW URL with its parser. processXml runs the response through a new
 * OverviewSaxHandler via SaxUtil.parseXml and returns that result unchanged, with no side effects
 * of its own.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.overview.data.OverviewSaxHandler;

public class OverviewUrlHandler implements UrlHandler {

    @Override
    public Uri getUrl() {
        return Urls.OVERVIEW;
    }

    @Override
    public Object processXml(PIAApplication application, String xml) {
        OverviewSaxHandler handler = new OverviewSaxHandler();
        return SaxUtil.parseXml(xml, handler);
    }

}
