/*
 * Parses the money summary XML fetched for Urls.MONEY_SUMMARY into a MoneySummaryBean. When
 * parsing gives a bean, it also records in settings that data arrived and whether the user has
 * accounts.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.data.money.MoneySummaryBean;
import com.elrezo.check.data.money.MoneySummarySaxHandler;

public class MoneySummaryUrlHandler implements UrlHandler {

	@Override
	public Uri getUrl() {
		return Urls.MONEY_SUMMARY;
	}

	@Override
	public Object processXml(PIAApplication context, String xml) {
		// The cast relies on MoneySummarySaxHandler producing a MoneySummaryBean.
		MoneySummaryBean result = (MoneySummaryBean) SaxUtil.parseXml(xml, new MoneySummarySaxHandler());
		// A null parse result writes no settings and is returned as null.
		if(result != null) {
			SettingsManager.setBoolean(context, "recievedData", true);
			PIASettingsManager.setHasAccounts(context, result.isHasAccounts());
		}
		return result;
	}

}
