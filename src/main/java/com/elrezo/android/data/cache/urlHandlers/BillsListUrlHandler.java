/*
 * Parses the bills list, then queues a refresh of the detail URL for each manual or scanned bill.
 * It sets a settings flag for manual bills and passes the list to the reporter. Bill counts are
 * registered as analytics super properties even when parsing fails; in that case both counts are
 * 0.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsSummarySaxHandler;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.LinkedList;
import java.util.List;

public class BillsListUrlHandler implements UrlHandler {

	private static final String LOG_TAG = BillsListUrlHandler.class.getSimpleName();
	
	@Override
	public Uri getUrl() {
		return Urls.BILLS;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		BillsBean billsBean = SaxUtil.parseXml(xml, new PaymentsSummarySaxHandler());
		if(billsBean != null){
			// Cleared first so that the flag ends true only if this response contains at least one
			// manual bill.
			SettingsManager.setBoolean(app, "hasManual", false);
			List<Uri> urls = new LinkedList<Uri>();
			for(BillBean bill : billsBean.getBillsList()){
				// Boolean.parseBoolean is true only for "true" in any case, and null gives false.
				// A bill that is both manual and scanned takes the manual branch only.
				if(Boolean.parseBoolean(bill.getManual())){
					SettingsManager.setBoolean(app, "hasManual", true);
					Uri u = PIAManualBillDetailsActivity.getUrl(bill.getAccountID());
					urls.add(u);
				}else if(bill.isScanned()){
					Uri u = OscarAccountDetailsActivity.getUrl(bill.getAccountID());
					urls.add(u);
				}
			}
			
			// The list of collected URLs may be empty, in which case an empty array is passed.
			DataProvider.getInstance(app).refreshData(urls.toArray(new Uri[urls.size()]));
			
			Reporter.getInstance(app).setNumOfPayableBillsSubEvents(billsBean.getBillsList());
		}
		
		// Stays 0 when parsing failed or the list is null, so "Number of bills" is still
		// registered.
		int len = 0;
		List<BillBean> billsList = (billsBean != null ? billsBean.getBillsList() : null);
		if(billsList != null){
			len = billsList.size();
		}
		// register Super property "Number of bills"
		MixpanelEvent e = new MixpanelEvent(null).addProp("Number of bills", len);
		Reporter.getInstance(app).registerSuperProperties(e);
		
		int linked = 0;
		if(billsList != null){
			for(BillBean b : billsList){
				// Counts bills that are not payees. Example: four bills with one payee gives 3.
				linked += (b.isPayee() ? 0 : 1);
			}
		}
		
		// register Super property "Number of linked bills"
		e = new MixpanelEvent(null).addProp("Number of linked bills", linked);
		Reporter.getInstance(app).registerSuperProperties(e);
		
		return billsBean;
	}

}
