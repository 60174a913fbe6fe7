package com.elrezo.android;

import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

/**
 * Use this interface for reporting a page's states
 * 
 *
 */
@Deprecated
public interface Reportable {
	/**
	 * You can implement this method to return true in case you want this page to report it's stats
	 * @return true if you want ElrezoActivity to report your page's stats
	 */
	public boolean shouldReportPageStates ();
	/**
	 * This string will be used to report to the server
	 * @return the callers eyecatcher
	 */
	public String getBatchReportScreenName ();
	
	/**
	 * This object will contain what worker sub events will be reported and when will they be reported
	 * @return the caller's sub events of interest
	 */
	public SubEvent getBatchReportSubEvents ();
	
	/**
	 * This string will be used to report to the server and to identify the tracking id within the data provider
	 * @return the caller's tracking id
	 */
	public String getBatchReportTrackingId();

	/**
	 * Extra properties for the page's reports; null when there are none
	 * @return the caller's extra report properties
	 */
	public default LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
}
