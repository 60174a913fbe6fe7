/*
 * Parses the cash-summary response and registers the number of account summaries in it as the
 * "Number of linked banks" super property. The parsed bean is returned unchanged.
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

public class CashSummaryUrlHandler implements UrlHandler {

	private static final String LOG_TAG = CashSummaryUrlHandler.class.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.CASH_SUMMARY;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		CashSummaryBean cashSummaryBean = SaxUtil.parseXml(xml,
				new CashSummarySaxHandler());

		// The null checks keep the count at 0 when parsing fails or the list is missing. The
		// property is registered even in that case.
		List<AccountCashSummaryBean> cashSummaryList = (cashSummaryBean != null ? cashSummaryBean.getCashSummaryList() : null);
		int len = 0;
		if(cashSummaryList != null){
			len = cashSummaryList.size();
		}
		
		// register Super property "Number of linked banks"
		MixpanelEvent e = new MixpanelEvent(null).addProp("Number of linked banks", len);
		// The count is registered on every response, so a later response with fewer accounts
		// overwrites an earlier, larger value.
		Reporter.getInstance(app).registerSuperProperties(e);
		
		return cashSummaryBean;
	}

}
