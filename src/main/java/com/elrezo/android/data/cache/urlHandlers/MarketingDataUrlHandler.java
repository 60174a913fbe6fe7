/*
 * Handles the marketing-data response. It clears marketing test settings, parses the data and, on
 * success, drops the stored interstitial settings and the cash row ad component name. It then
 * rewrites the settings from the interstitial and the cash row ad, starts a download service for
 * each web resource, and stores land mines in the volatile cache. Any exception after parsing is
 * logged and the parsed data is still returned.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractNotAuthenticatedActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.cache.layers.Volatile;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.service.DownloadMarketingDataService;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingDataSaxHandler;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.marketing.RowAdBean;
import com.elrezo.check.marketing.WebResourceBean;

import java.util.List;

public class MarketingDataUrlHandler implements UrlHandler {

	private static final String LOG_TAG = MarketingDataUrlHandler.class.getSimpleName();
		
	@Override
	public Uri getUrl() {
		return Urls.MARKETING_DATA;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		
		// Runs before parsing, so test settings are cleared even when the response fails to parse.
		AbstractNotAuthenticatedActivity.clearMarketingTestSettings(app);
				
		MarketingDataSaxHandler saxHandler = new MarketingDataSaxHandler();
		MarketingDataBean data = SaxUtil.parseXml(xml, saxHandler);
		
		try{
			if(data != null){
				// Clearing happens only after a successful parse; a null result leaves the
				// previous interstitial settings in place.
				clearSettingsData(app);
				// Detection relies on a raw substring match on the response. A null interstitial
				// bean is handled inside processMarketingInterstitial, which then writes nothing.
				if(xml.contains("interstitial")){
					ClientLog.d(LOG_TAG, "found ELEMENT_INTERSTITIAL");
					processMarketingInterstitial(app,data.getInterstitialBean());
				}
				
				// Needs both the substring and a non-null bean. The two strings passed in are the
				// settings keys that the row ad details are written under.
				if(xml.contains("cash-row-ad") && data.getCashRowAdBean() != null){
					ClientLog.d(LOG_TAG, "found ELEMENT_CASH_ROW_AD");
					processMarketingRowAd(app,data.getCashRowAdBean(),"CASH_ROW_AD_COMPONENT_NAME","CASH_ROW_AD_TYPE");
				}
				
				List<WebResourceBean> landingPages = data.getLandingPageBeans();
				
				if(landingPages != null){
					ClientLog.d(LOG_TAG, "there are "+ landingPages.size() + " landing pages");
					
					// Each landing page starts its own download service intent; nothing is
					// de-duplicated.
					for ( WebResourceBean landingPage : landingPages) {
						Intent downloadIntent = DownloadMarketingDataService.getCreationIntent(app,landingPage,null);
						app.startService(downloadIntent);		
					}
				}else {
					ClientLog.d(LOG_TAG, "there are no landing pages");
				}
				
				List<MarketingLandMineBean> mrketingLandMines = data.getLandMines();
				
				// The list is stored even if null, replacing whatever the volatile cache held
				// under this key.
				Volatile.getInstance(app).setData(Urls.LAND_MINES_ONLY_FROM_WEB, mrketingLandMines);
			}	
		}catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}		
		return data;		
	}

	/**
	 * Removes the interstitial keys and the cash row ad component name. Runs before the process
	 * methods so values from an older response do not survive once the new one omits them.
	 */
	private void clearSettingsData(PIAApplication app) {
    	SettingsManager.removeKey(app,MARKETING_INTERSTITIAL_EXIST);
    	SettingsManager.removeKey(app,MARKETING_INTERSTITIAL_URL);
    	SettingsManager.removeKey(app,MARKETING_ANALITYCS_NAME);
    	SettingsManager.removeKey(app,MARKETING_INTERSTITIAL_FILE_NAME);
    	SettingsManager.removeKey(app,MARKETING_INTERSTITIAL_TIMEOUT);
    	SettingsManager.removeKey(app,MARKETING_INTERSTITIAL_BACK_ENABLED);  
    	SettingsManager.removeKey(app,"CASH_ROW_AD_COMPONENT_NAME");
	}
	  
	/**
	 * Public settings keys that processMarketingInterstitial writes and clearSettingsData removes.
	 */
	public static final String MARKETING_INTERSTITIAL_EXIST   = "marketingInter";
    public static final String MARKETING_INTERSTITIAL_URL = "merketingInterUrl";

    public static final String MARKETING_ANALITYCS_NAME = "marketingAnalyticsName";

    public static final String MARKETING_INTERSTITIAL_FILE_NAME = "interLocalFileName";

    public static final String MARKETING_INTERSTITIAL_TIMEOUT = "marketingInterTimeout";
 
    public static final String MARKETING_INTERSTITIAL_BACK_ENABLED = "marketingBackEnabled";    

	/**
	 * Writes the interstitial's URL, local file name, analytics name and timeout to settings, then
	 * starts a download service for it. A null bean writes nothing, so the keys stay removed.
	 */
	private void processMarketingInterstitial(PIAApplication app,WebResourceBean marketingInterstitialWebResourceBean) {
		if(marketingInterstitialWebResourceBean != null){
			SettingsManager.setBoolean(app,MARKETING_INTERSTITIAL_EXIST,true);
			SettingsManager.setString(app,MARKETING_INTERSTITIAL_URL,marketingInterstitialWebResourceBean.getUrl());
			SettingsManager.setString(app,MARKETING_INTERSTITIAL_FILE_NAME,marketingInterstitialWebResourceBean.getLocalFileName());
			SettingsManager.setString(app,MARKETING_ANALITYCS_NAME,marketingInterstitialWebResourceBean.getAnaltyicsName());
			SettingsManager.setInt   (app,MARKETING_INTERSTITIAL_TIMEOUT,marketingInterstitialWebResourceBean.getTimeout());
			// Written only when the bean gives a value; otherwise the key stays absent after
			// clearSettingsData.
			if(marketingInterstitialWebResourceBean.getBackEnabled() != null){
				SettingsManager.setBoolean(app,MARKETING_INTERSTITIAL_BACK_ENABLED,marketingInterstitialWebResourceBean.getBackEnabled()); 
			}
						
			Intent downloadIntent = DownloadMarketingDataService.getCreationIntent(app,marketingInterstitialWebResourceBean,null);
			app.startService(downloadIntent);
		}
	}
	  
	
	/**
	 * Records the row ad's name and a type under the two given keys. HTML takes precedence over a
	 * click interrupt, which takes precedence over a landing page. Example: an ad with both HTML
	 * and a landing page is stored as ROW_AD_HTML. If none are set, nothing is written.
	 */
	private void processMarketingRowAd(PIAApplication app,RowAdBean cashRowAdBean,String SETTINGS_CASH_ROW_AD_COMPONENT_NAME,String SETTINGS_ROW_AD_TYPE) {
		
		ClientLog.d(LOG_TAG, "processMarketingCashRow putting "+cashRowAdBean.getName() );
		if(cashRowAdBean.getRowHtml() != null){
			SettingsManager.setString(app,SETTINGS_CASH_ROW_AD_COMPONENT_NAME,cashRowAdBean.getName());
			SettingsManager.setString(app,SETTINGS_ROW_AD_TYPE,"ROW_AD_HTML");
		}else if(cashRowAdBean.getRowClickInterrupt() != null){
			SettingsManager.setString(app,SETTINGS_CASH_ROW_AD_COMPONENT_NAME,cashRowAdBean.getName());
			SettingsManager.setString(app,SETTINGS_ROW_AD_TYPE,"ROW_AD_CLICK_INTERRUPT");
		}else if(cashRowAdBean.getLandingPage() != null){
			SettingsManager.setString(app,SETTINGS_CASH_ROW_AD_COMPONENT_NAME,cashRowAdBean.getName());
			SettingsManager.setString(app,SETTINGS_ROW_AD_TYPE,"ROW_AD_LANDING_PAGE");
		}	
	}
	
}
