/*
 * Parses the bills-history response and stores in settings whether it holds any history. The
 * isGraphEnabled flag is derived from that result, and the parsed bean is returned as the cached
 * value.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;
import com.elrezo.check.reports.bills.history.data.BillsHistorySaxHandler;

public class BillsHistoryUrlHandler implements UrlHandler {

	private static final String LOG_TAG = BillsHistoryUrlHandler.class
			.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.BILLS_HISTORY;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		AccountsBillsHistory accountsBillsHistory = SaxUtil.parseXml(xml,
				new BillsHistorySaxHandler());
		// Written on every call: true only when parsing gave a non-null, non-empty history. A null
		// parse result or an empty history sets it to false.
		SettingsManager.setBoolean(app, "isGraphEnabled",
				(accountsBillsHistory != null && !accountsBillsHistory
						.isEmpty()));

		return accountsBillsHistory;
	}

}
