/*
 * Parses the credit-card summary response into a CreditCardsBean and registers the number of cards
 * as the "Number of linked credit cards" super property. The bean is returned as the cached value.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.data.payments.creditcard.CreditCardBean;
import com.elrezo.check.data.payments.creditcard.CreditCardSaxHandler;
import com.elrezo.check.data.payments.creditcard.CreditCardsBean;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class CreditCardsSummaryUrlHandler implements UrlHandler {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = CreditCardsSummaryUrlHandler.class
			.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.CREDIT_CARDS_SUMMARY;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		CreditCardsBean creditCardsBean = SaxUtil.parseXml(xml,
				new CreditCardSaxHandler());
		
		// A null bean or a null list both leave the count at 0. Example: a parsed list of two
		// cards registers 2.
		List<CreditCardBean> creditCardBeans = (creditCardsBean != null ? creditCardsBean.getCreditCardBeans() : null);
		int len = 0;
		if(creditCardBeans != null){
			len = creditCardBeans.size();
		}
		
		// register Super property "Number of linked credit cards"
		MixpanelEvent e = new MixpanelEvent(null).addProp("Number of linked credit cards",len);
		// Registered on every response, including failed parses, so the property always reflects
		// the latest response.
		Reporter.getInstance(app).registerSuperProperties(e);
		
		return creditCardsBean;
	}

}
