/*
 * Adds no behaviour to DBFetchTask; it only forwards the callback, the application and the
 * data-access object to the parent constructor.
 */
package com.elrezo.check.data;

import android.app.Application;

import com.elrezo.android.ServiceCaller;

public class BillsDBFetchTask extends DBFetchTask {
	
	private static final String LOG_TAG = BillsDBFetchTask.class.getSimpleName();
	
	public BillsDBFetchTask(ServiceCaller serviceCaller, Application app, Object dao) {
		super(serviceCaller, app, dao);
	}

}
