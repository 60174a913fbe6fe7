/*
 * Handles the file-cabinet interrupt by first asking DataProvider for the marketing data and then
 * deciding what to show. The three-argument doInterrupt gets the marketing bean, or null when
 * loading fails, and reads accountID from the url. It shows the opt-in dialog if FileCabinetUtils
 * says to offer the cabinet. Otherwise, when an account id is present, it opens the cabinet list
 * for that account. A single shared instance is reached through getInstance.
 */
package com.elrezo.android.interrupt;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.FileCabinetListViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetOptInDialog;
import com.elrezo.android.fileCabinet.FileCabinetUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.marketing.MarketingDataBean;

public class FileCabinetInterruptHandler extends InterruptHandler {

	
	public static final String URL = "interupt/fileCabinet";
	
	private static final InterruptHandler instance = new FileCabinetInterruptHandler();

	
	private FileCabinetInterruptHandler(){
		
	}
	
	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {
		
		
		// Both outcomes lead to the same decision: a failed load is passed on as success(null), so
		// the dialog or list logic still runs with no marketing bean.
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				FileCabinetInterruptHandler.this.doInterrupt(abstractActivity, url, data);
			}

			@Override
			public void failure(Object data, String description) {
				success(null);
			}
		};
		
		DataProvider.getInstance(abstractActivity).getData(Urls.MARKETING_DATA, dataCaller, false);
		
		// Returns true at once, before the data arrives; the dialog or activity appears later from
		// the callback.
		return true;
		
	}
	
	
	public void doInterrupt(final AbstractActivity abstractActivity, final String url, MarketingDataBean dataBean){
		
		
		String accountID = InterruptUtils.extractParameter(url, ACCOUNT_ID);
		InterruptUtils.extractParameter(url, ACCOUNT_SUB_ID);
		
		// The opt-in offer takes priority. A url with an account id still shows only the dialog
		// when shouldOffer is true.
		boolean shouldOffer = FileCabinetUtils.userShouldOfferFileCabinet(abstractActivity, dataBean);
		
		boolean hasAccountID = !TextUtils.isEmpty(accountID);
		
		if(shouldOffer){
			Dialog dialog = new FileCabinetOptInDialog(abstractActivity);
			dialog.show();
		}else if(hasAccountID){
			
			Intent intent = FileCabinetListViewActivity.getCreationIntent(abstractActivity, accountID);
			abstractActivity.startActivityForResult(intent, 0);
			
		}
	}
	
	
	
	@Override
	public String getUrl() {
		return URL;
	}
	
	public static InterruptHandler getInstance(){
		return instance;
	}

}
