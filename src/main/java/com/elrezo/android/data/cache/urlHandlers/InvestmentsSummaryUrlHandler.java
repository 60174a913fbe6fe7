/*
 * Parses the investments-summary response with the same cash-summary parser and bean types as the
 * cash summary handler. It registers the number of entries as the "Number of linked investments"
 * super property and returns the bean.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.data.cash.AccountCashSummaryBean;
import com.elrezo.check.data.cash.CashSummaryBean;
import com.elrezo.check.data.cash.CashSummarySaxHandler;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class InvestmentsSummaryUrlHandler implements UrlHandler {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = InvestmentsSummaryUrlHandler.class
			.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.INVESTMENTS_SUMMARY;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		CashSummaryBean cashSummaryBean = SaxUtil.parseXml(xml,
				new CashSummarySaxHandler());
		
		// A null bean or a null list keeps len at 0. Example: three entries in the parsed list
		// registers 3.
		List<AccountCashSummaryBean> cashSummaryList = (cashSummaryBean != null ? cashSummaryBean.getCashSummaryList() : null);
		int len = 0;
		if(cashSummaryList != null){
			len = cashSummaryList.size();
		}
		
		// register Super property "Number of linked investments"
		MixpanelEvent e = new MixpanelEvent(null).addProp("Number of linked investments", len);
		// Registered on every response, including when parsing failed, so the property is reset to
		// 0 in that case.
		Reporter.getInstance(app).registerSuperProperties(e);
		
		return cashSummaryBean;
	}

}
