package com.elrezo.android.interrupt;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;

public abstract class InterruptHandler { 
	
	public static final String REF_ID = "refID";
	public static final String TRACKING_ID = "trackingID";
	public static final String ACCOUNT_ID = "accountID";
	public static final String ACCOUNT_SUB_ID = "accountSubID";
	public static final String PROVIDER_ID = "providerID";
	public static final String CLOSE_APP_ON_BACK = "closeAppOnBack";	
	public static final String URL = "url";
	public static final String DESCRIPTION = "description";
	public static final String FLOW = "flow";
	public static final String FLOW_HUB = "hub";
	public static final String FLOW_HUB_SCHEDULE = "hub_schedule";
	public static final String CLICK_INTERRUPT = "clickInterrupt";
	public static final String POST_FINISH_INTERRUPT = "postFinishInterrupt";
	public static final String POST_FINISH_INTERRUPT_ON_OPEN = "postFinishInterruptOnOpen";
	public static final String CONTEXT = "context";
	public static final String INTERRUPT = "interrupt";
	public static final String BLOCK_SKIP = "blockSkip";
	public static final String ADDITIONAL_DATA = "additionalData";
	public static final String PASSWORD = "password";
	public static final String USER_NAME = "userName";
	public static final String CURRENT_BILL_NUMBER = "currentBillNumber";
	public static final String PAYEE_CATEGORY = "payeeCategory";
	public static final String NAME = "name";
	public static final String TITLE = "title";
	public static final String SET_RESTORE_POINT_ENABLED = "setRestorePointEnabled";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String FILE_TYPE = "fileType";
	public static final String PROVIDER_NAME = "providerName";
	
	/**
	 * Case-insensitive substring test, so the handler's URL may sit anywhere in the interrupt url.
	 * A null url never matches. getUrl() must not return null.
	 */
	public boolean match(String url){
		return url != null && url.toLowerCase().contains(getUrl().toLowerCase());
	}
	
	public abstract String getUrl();
	
	/**
	 * The fragment is ignored by default. Subclasses that need it override this overload.
	 */
	public boolean doInterrupt(AbstractActivity abstractActivity, Fragment fragment, String url){
		
		return doInterrupt(abstractActivity, url);
	}
	
	/**
	 * Do the actual interrupt handling
	 * 
	 * @param abstractActivity - activity to handle
	 * @param url - url of interrupt to process
	 * @return - whether could handle or not.
	 */
	public abstract boolean doInterrupt(AbstractActivity abstractActivity, String url);
	/**
	 * get trackingId from url or activity if exists
	 * 
	 * @param abstractActivity - the activity might implement Reportable
	 * @param url - url of interrupt that may contain trackingId
	 * @param trackingIdParameterName - parameter name
	 * @return - trackingId
	 */
	public String getTrackingId(AbstractActivity abstractActivity, String url, String trackingIdParameterName){
		// The url parameter wins. The activity's batch report ID is used only when the url has
		// none.
		String trackingID = InterruptUtils.extractParameter(url, trackingIdParameterName);
		// fall back to the activity's batch report tracking id when the url has none
		if(TextUtils.isEmpty(trackingID)){
			// Activities that do not implement Reportable get the url value back unchanged, which
			// may be empty.
			if(abstractActivity instanceof Reportable){
			
					Reportable reportContextProviderActivity = (Reportable) abstractActivity;
					String batchReportTrackingId = reportContextProviderActivity.getBatchReportTrackingId();
					
					if(!TextUtils.isEmpty(batchReportTrackingId)){
						trackingID = batchReportTrackingId;				
					}
			}
		}
		// Never null, since extractParameter returns "" when the parameter is missing.
		return trackingID;
	}

}
