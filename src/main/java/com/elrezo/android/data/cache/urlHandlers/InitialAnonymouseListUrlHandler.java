/*
 * Serves the initial anonymous providers URL. It parses the response into a PayeeProvidersBean
 * through a GenericSaxParser with a PayeeProvidersSaxHandler and performs no other side effects.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.billpay.payee.PayeeProvidersBean;
import com.elrezo.check.billpay.payee.PayeeProvidersSaxHandler;

public class InitialAnonymouseListUrlHandler implements UrlHandler {

	@Override
	public Uri getUrl() {
		return Urls.INITIAL_ANONYMOUSE_LIST;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		// A new typed parser is created on each call; none is kept between responses.
		GenericSaxParser<PayeeProvidersBean>  parser = new GenericSaxParser<PayeeProvidersBean>();
		PayeeProvidersBean providerBeans = parser.parseXml(xml, new PayeeProvidersSaxHandler());
		return providerBeans;
	}

}
