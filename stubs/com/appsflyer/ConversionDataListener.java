/*
 * Stand-in for the AppsFlyer SDK (install attribution service, not reachable here): the callback
 * of a conversion data request.
 */
package com.appsflyer;

import java.util.Map;

public interface ConversionDataListener {

	void onConversionDataLoaded(Map<String, String> conversionData);

	void onConversionFailure(String errorMessage);
}
