/*
 * Downloads one URL on whichever thread runs it and caches the body in a content provider. run
 * passes the URL given to setUrl to doInBackground, so setUrl must be called before run.
 * doInBackground fetches the URL through NetworkManager with the login manager and user agent. It
 * then inserts a url/xml row under the URI that PIASettingsManager.url_to_uri_map maps to the path
 * after LoginManager.commonServer. The caller's success callback receives the URL whether the
 * download was stored, rejected or failed.
 */
package com.elrezo.check.data;

import android.content.ContentValues;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIASettingsManager;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

public class PersistantResourceDownloderTask implements Runnable {
	
	protected CheckApplication _app;
	private ServiceCaller _caller;
	private String _url;
    private static final String LOG_TAG = "PersistantResourceDownloderTask".intern(); 
    protected static final String NO_HTTP_CLIENT = "noHttpClient";


	/**
	 * Instantiates a new persistent resource download task.
	 * 
	 * @param app the application
	 * @param caller the caller notified when the download finishes
	 */
	public PersistantResourceDownloderTask(CheckApplication app, ServiceCaller caller) {
		 		 
       _app = app;
       _caller = caller;
    }

	protected String doInBackground (String... urls) {

		String url = urls[0];
		ClientLog.v(LOG_TAG, "doInBackground started for url " + url);

		InputStream is = null;

		try {

			LoginManager loginManager = _app.getLoginManagerInstance();

			HttpGet httpGet = NetworkManager.createGetRequest(url,  PIASettingsManager.getInstance().getUserAgent(_app));
        	
			NetworkManager networkManeger = NetworkManager.getInstance(_app);
			is = networkManeger.getUrlStream(httpGet, loginManager, false);
			String response = NetworkManager.readString(is);
			ClientLog.xml(_app, url, response, this);
			// A body containing the server's apology text is not written to the provider.
			if (!isValidXMLResponse(response)) {
				return url;
			}

			
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("xml", response);

			// Keeps only the part after commonServer, e.g. commonServer + "/a.xml" gives "/a.xml",
			// which is the key form used by url_to_uri_map.
			String urlToLookFor = url.substring(url.indexOf(LoginManager.commonServer)+LoginManager.commonServer.length());
			ClientLog.d(LOG_TAG, "urlToLookFor="+urlToLookFor);
			// URLs whose path has no mapped URI are only logged, never stored.
			if (PIASettingsManager.url_to_uri_map.containsKey(urlToLookFor)) {
				ClientLog.d(LOG_TAG, "inserting " + url + " to db");
				_app.getContentResolver().insert(PIASettingsManager.url_to_uri_map.get(urlToLookFor),
						values);
			}
			else {
				ClientLog.d(LOG_TAG, "reponse for: " + url + " is: " + response);
			}

		} catch (Exception e) {
			 // Failures are logged and swallowed; the URL is still returned so run can notify the
			 // caller.
			 ClientLog.w(LOG_TAG, "Error with url " + url, e);			 
		}

		return url;
	}
	
    private boolean isValidXMLResponse (String response) {
    	String errorString = "We apologize for the inconvenience";
    	Boolean isValid = !response.contains(errorString);
    	ClientLog.d(LOG_TAG, "isValid = " + isValid);
    	return isValid;
   	
   }

	@Override
	public void run() {
		// doInBackground returns the URL it was given on every path, so success always receives
		// that URL.
		String returnValue = doInBackground(getUrl());
		_caller.success(returnValue);		
	}
	
	public void setUrl (String url){
		_url = url;
		
	}
	
	public String getUrl (){
		return _url;
		
	}
}
