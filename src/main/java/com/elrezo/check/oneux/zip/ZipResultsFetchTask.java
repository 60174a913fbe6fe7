/*
 * Fetches anonymous billers for a ZIP code as a background task, but only once the user is logged
 * in. run registers a login-success observer first. If the user is already logged in, it drops
 * that observer, searches at once and refreshes the overview data. Otherwise the observer starts
 * the search when login succeeds. callZip reports a success or failure event and stores the
 * outcome with setTaskResult.
 */
package com.elrezo.check.oneux.zip;

import android.database.ContentObserver;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.APIManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.services.backgroundTasksExecution.FailureTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.SuccessTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.Task;

public class ZipResultsFetchTask extends Task {

	protected static final String LOG_TAG = "ZipResultsFetchTask";

	private AbstractActivity _activity;
	private String _zipCode;
	/**
	 * This is a one-shot observer for the login-success URI; it unregisters itself on its first
	 * notification.
	 */
	private ContentObserver _loginObserver;

	public ZipResultsFetchTask(AbstractActivity activity, String zipCode) {
		this._activity = activity;
		_zipCode = zipCode;
	}

	private void initLoginObserver() {
		_loginObserver = new ContentObserver(_activity.getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				_activity.getContentResolver().unregisterContentObserver(this);
				callZip(_zipCode, _activity);
			}
		};
		// The callback runs on the activity's handler.
		_activity.getContentResolver().registerContentObserver(CheckApplication.getLoginSuccessUri(_activity), false, _loginObserver);
	}

	@Override
	public void run() {
		// The observer is registered before the logged-in check, so a login that completes between
		// the two steps still triggers the search.
		initLoginObserver();
		if (_activity.getLoginManagerInstance().isLoggedIn()) {
			_activity.getContentResolver().unregisterContentObserver(_loginObserver);
			callZip(_zipCode, _activity);

			// The overview refresh happens only on this already-logged-in path, not when the
			// observer starts the search.
			DataProvider.getInstance(_activity).refreshData(Urls.OVERVIEW);
		}
	}

	public void callZip(String zipCode, final AbstractActivity zipWelcomeActivity) {
		ServiceCaller<String> innerCaller = new ServiceCaller<String>() {
			@Override
			public void success(String data) {
				ClientLog.i(LOG_TAG, "run success");
				Reporter.getInstance(zipWelcomeActivity).reportEvent(new Event("A-S390Zip-BackGround-Success"));
				setTaskResult(new SuccessTaskResult(data));
			}
			
			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "run failure description " + description);
				Event event = new Event("A-S390Zip-BackGround-Failure");
				// The failure description is attached to the event as a sub-event parameter.
				event.addSubEventParam("description", description);
				Reporter.getInstance(zipWelcomeActivity).reportEvent(event);
				setTaskResult(new FailureTaskResult(data, description));
			}
		};
		// The result is delivered to innerCaller through the activity's handler.
		APIManager.searchAnonymousBillerByZip(zipWelcomeActivity, zipWelcomeActivity.getHandler(), zipCode,innerCaller);
		
	}

}
