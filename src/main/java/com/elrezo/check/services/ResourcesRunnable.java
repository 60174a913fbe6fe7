/*
 * Downloads one resource URL in the background by choosing a downloader task from the URL path,
 * marking the fetch for that URI as active in the application, and handing the task to
 * JobRunnerService. The shared _caller callback is given to each task it creates and marks the
 * fetch as not active when the download succeeds.
 */
package com.elrezo.check.services;

import android.net.Uri;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.data.AggregatedHtmlsDownloaderTask;
import com.elrezo.check.data.PersistantResourceDownloderTask;

public class ResourcesRunnable implements Runnable {

	// Service constants
	private static final String LOG_TAG = "PIAResourcesService";

	private PIAApplication _application;
	private String _url;

	/**
	 * On success it resets the fetch state only for a non-empty URL string containing
	 * LoginManager.commonServer, so other URLs keep their active state; failure only logs and
	 * leaves the fetch state untouched.
	 */
	ServiceCaller _caller = new ServiceCaller() {

		@Override
		public void success(final Object url) {
			ClientLog.d(LOG_TAG, "success url " + url + " - self stopping...");
			if ((!TextUtils.isEmpty((String) url))
					&& ((String) url).contains(LoginManager.commonServer)) {
				((String) url).substring(LoginManager.commonServer.length());
				ClientLog.d(LOG_TAG, "fetch for " + url
						+ " is now NOT active");
				getApplication().setFetchState(Uri.parse((String) url), CheckApplication.FETCH_NOT_ACTIVE);
			}
		}

		@Override
		public void failure(Object data, String description) {
			ClientLog.d(LOG_TAG, "failure - self stopping..." + description);
		}
	};

	public ResourcesRunnable(PIAApplication application, String url) {
		setApplication(application);
		_url = url;
	}

	@Override
	public void run() {
		// A null or empty URL makes run do nothing, and any exception while creating or queuing
		// the task is logged here instead of reaching the executing thread.
		if (!TextUtils.isEmpty(_url)) {
			ClientLog.d(LOG_TAG, "onStartCommand started with url " + _url);
			try {
				startResourceTask();
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
	}

	private void startResourceTask() {
		if (_url != null) {
			PersistantResourceDownloderTask fileDownloader = createDownloaderTask();
			if (fileDownloader != null) {
				_url.substring(LoginManager.commonServer.length());
				ClientLog.d(LOG_TAG, "fetch for " + _url + " is now active");
				// The state is set before the job is queued, so a quick success callback resetting
				// it cannot be overwritten afterwards.
				getApplication().setFetchState(Uri.parse(_url), CheckApplication.FETCH_ACTIVE);

				fileDownloader.setUrl(_url);
				JobRunnerService.getInstance(getApplication()).handleBackgroundJob(fileDownloader);
			}
		}
	}

	/**
	 * Picks the task by substring match on the URL: aggregated-URL requests trigger a DataProvider
	 * refresh and return null, so nothing is queued and no fetch state changes; user-accounts HTML
	 * gets AggregatedHtmlsDownloaderTask; any other URL gets a plain
	 * PersistantResourceDownloderTask. For example, a URL ending in
	 * /mobile/getAllUserAccountsHtml.htm?id=1 takes the second branch.
	 */
	private PersistantResourceDownloderTask createDownloaderTask() {
		PersistantResourceDownloderTask fileDownloaderTask = null;

		ClientLog.d(LOG_TAG, "creating downloader task with " + _url);

		if (_url.indexOf("/mobile/getAggregatedURLs.htm") >= 0) {
			DataProvider.getInstance(_application).refreshData(
					Urls.getXMLAggrigateUrls());
		} else if (_url.indexOf("/mobile/getAllUserAccountsHtml.htm") >= 0) {
			fileDownloaderTask = new AggregatedHtmlsDownloaderTask(
					getApplication(), _caller);
			return fileDownloaderTask;
		} else {
			fileDownloaderTask = new PersistantResourceDownloderTask(
					getApplication(), _caller);
		}

		ClientLog.d(LOG_TAG, "createDownloaderTask() returning "
				+ fileDownloaderTask);
		return fileDownloaderTask;
	}

	public PIAApplication getApplication() {
		return _application;
	}

	public void setApplication(PIAApplication application) {
		this._application = application;
	}
}
