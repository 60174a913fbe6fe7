/*
 * Maps the PREPOPULATED_DATA URL to a parser. processXml feeds the response to a new
 * PrepopulatedDataSaxHandler and returns the result cast to PrepopulatedDateBean. A handler result
 * of any other non-null type would throw ClassCastException here.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PrepopulatedDataSaxHandler;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.PrepopulatedDateBean;

public class PrepopulatedDataUrlHandler implements UrlHandler {
    private static final String LOG_TAG = PrepopulatedDataUrlHandler.class.getSimpleName();

    @Override
    public Uri getUrl() {
        return Urls.PREPOPULATED_DATA;
    }

    @Override
    public Object processXml(PIAApplication application, String xml) {
        PrepopulatedDataSaxHandler handler = new PrepopulatedDataSaxHandler();
        PrepopulatedDateBean prepopulatedDateBean = (PrepopulatedDateBean) SaxUtil.parseXml(xml, handler);

        return prepopulatedDateBean;
    }

}
