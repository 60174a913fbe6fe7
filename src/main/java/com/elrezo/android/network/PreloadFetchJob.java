/*
 * Fetch job that reuses its parent's URL-fetch behaviour but overrides the preloaded-resource
 * lookup.
 */
package com.elrezo.android.network;

import android.os.Handler;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;

import org.apache.http.client.methods.HttpRequestBase;

public class PreloadFetchJob extends RunUrlJob {

	public PreloadFetchJob(Handler handler, AbstractActivity activity,
			HttpRequestBase httpget, ServiceCaller caller,
			boolean authenticatedAnonymously) {
		super(handler, activity, httpget, 0, null, null, caller,
				authenticatedAnonymously);
	}
	

	@Override
	protected String fetchPreloadedResource(HttpRequestBase request,
			boolean authenticatedAnonymously) {
		// Null for every request and authentication mode, whatever the parent class would
		// otherwise supply.
		return null;
	}
}
