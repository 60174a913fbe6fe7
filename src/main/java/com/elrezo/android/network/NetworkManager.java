/*
 * Executes HTTP requests for the app and routes asynchronous calls through RunUrlJob. The static
 * request builders add a user-agent header. The runUrl overloads fill in defaults and hand a
 * RunUrlJob to JobRunnerService's foreground or background queue, and that job calls getUrlStream
 * on the process-wide instance. getUrlStream takes an HTTP client from LoginManager, waits on
 * LoginJob.LOCK for a login when a non-anonymous request finds no authenticated client, applies
 * timeouts, executes the request and retries by recursion on any exception. readString and
 * readByteArray then drain the returned stream.
 */
package com.elrezo.android.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ConnectionUtil;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.util.NetworkUtil;
import com.elrezo.android.util.Stopper;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class NetworkManager {

	private static final String LOG_TAG = "NetworkManager";
	
	private static volatile NetworkManager instance = null;
	
	/**
	 * Application context of whichever caller created the instance; used for connectivity checks
	 * and credential loading, and concatenated into the label strings passed to LoginManager.
	 */
	private Context _context;
	
	private NetworkManager(Context context){
		setContext(context);
	}
	
	/**
	 * Double-checked creation: only the first call builds the instance and keeps its application
	 * context, so later calls ignore their context argument.
	 */
	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DataProvider.class) {
				if (instance == null) {
					instance = new NetworkManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}	
	
	/**
	 * All three builders work the same way: the URL string goes to the HttpClient constructor,
	 * which rejects a malformed URI with IllegalArgumentException, and the user agent is set as a
	 * header.
	 */
	public static HttpGet createGetRequest(String url, String userAgent) {
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("user-agent", userAgent );
		return httpget;
	} 
	
	public static HttpPost createPostRequest(String url, String userAgent) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("user-agent", userAgent );
		return httpPost;
	} 
	
	public static HttpPut createPutRequest(String url, String userAgent) {
		HttpPut httpPut = new HttpPut(url);
		httpPut.setHeader("user-agent", userAgent );
		return httpPut;
	} 
	
	/**
	 * Three retries, and a timeout of -1, which setConnectionTimeOut turns into its two-minute
	 * default.
	 */
	public InputStream getUrlStream(HttpRequestBase request, LoginManager loginManager, boolean authenticatedAnonymously) {
		return getUrlStream(request, loginManager, authenticatedAnonymously, 3, -1);
	}		

	/**
	 * Returns the response body stream, or throws a RuntimeException wrapping the last failure
	 * once retries run out. Each failure decrements retries and recurses with the same request, so
	 * retries = 3 allows up to four attempts. Developer mode forces a single attempt. Anonymous
	 * requests fall back to a plain DefaultHttpClient when no authenticated one exists; other
	 * requests call handleAuthentication and then ask LoginManager again.
	 */
	public InputStream getUrlStream(HttpRequestBase request, LoginManager loginManager, boolean authenticatedAnonymously, int retries, int timeout) {
		if (PIAApplication.isDeveloperMode()) {
			retries = 0;
		}
		Stopper stopper = new Stopper().start();
		InputStream is = null;
		String jobName;
		try {
			DefaultHttpClient httpClient = null;
			NetworkUtil.setInputStreamWithHTTPCompressionSupport(request);
			if(authenticatedAnonymously){
				ClientLog.d(LOG_TAG , "httpClient == null && NetworkManager.isAuthenticatedAnonymously(_request)");
				if(loginManager != null){
					httpClient = loginManager.getAuthenticatedHttpClient(_context + "run");
				}
				httpClient = httpClient != null ? httpClient : new DefaultHttpClient();
			} else {
				// A non-anonymous request requires loginManager. The second lookup finds a client
				// only if a login finished while handleAuthentication waited.
				httpClient = loginManager.getAuthenticatedHttpClient(_context + "run");
				if (httpClient == null) {
					ClientLog.d(LOG_TAG , "httpClient == null && !NetworkManager.isAuthenticatedAnonymously(_request)");
					handleAuthentication(loginManager);
					httpClient = loginManager.getAuthenticatedHttpClient(_context + "run");
				}
			}
			if (httpClient != null) {
				jobName = "GetClient for " + request.getRequestLine();	
				// Slow client acquisition, over 100 ms (for example while waiting on a login), is
				// logged as a performance entry; the stopper is then restarted so the next entry
				// times the request alone.
				if (stopper.elapsedTime() > 100) {
					ClientLog.perf(jobName, stopper.elapsedTime(), jobName, true);
				}
				setConnectionTimeOut(httpClient, timeout);
				ClientLog.d(LOG_TAG, "getUrlStream executing retries = " + retries + " request = " + request.getRequestLine());
				stopper.restart();
				HttpResponse response = httpClient.execute(request);
				jobName = "" + request.getRequestLine();	
				ClientLog.perf(jobName, stopper.elapsedTime(), jobName, true);
				ClientLog.d(LOG_TAG, "request " + request.getRequestLine() + " executed");
				is = NetworkUtil.getInputStreamWithHTTPCompressionSupport(response);		
			} else {
				// No client even after authentication; the catch below treats this like any other
				// failure and retries.
				throw new RuntimeException("No http clinet");
			}
		} catch (Exception e) {	
			jobName = "exception for " + request.getRequestLine();
			ClientLog.perf(jobName, stopper.elapsedTime(), jobName, true);
			if (retries > 0) {
				retries--;
				ClientLog.i(LOG_TAG, "Going to retry #" + (3 - retries) + " Error: \"" + e.getMessage() + "\" Request: " + request.getRequestLine());
				is =  getUrlStream(request, loginManager, authenticatedAnonymously, retries, timeout);
			} else {
				ClientLog.w(LOG_TAG, "Error: No more retries!! Request: " + request.getRequestLine());
				throw new RuntimeException(e);
			}
			
		}
		return is;
	}
	
	/**
	 * A non-positive timeout falls back to 2 * 60 * 1000 = 120000 ms, so -1 gives two minutes each
	 * for connecting and reading, while 5000 gives five seconds each. The values are written into
	 * the client's own params, so they stay on that client.
	 */
	private void setConnectionTimeOut(DefaultHttpClient httpClient, int timeout){
		HttpParams httpParameters = httpClient.getParams();
		int timeoutConnection = timeout > 0 ? timeout : 2 * 60 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = timeout > 0 ? timeout : 2 * 60 * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpClient.setParams(httpParameters);		
	}
	
	/**
	 * Checks and starts a login while holding LoginJob.LOCK, so threads passing through here do
	 * this one at a time, then blocks until notified. It returns without waiting when offline,
	 * when a client already exists, or when a login is already in progress. In those cases the
	 * caller's next lookup may still find no client.
	 */
	private void handleAuthentication(LoginManager loginManager){
		ClientLog.d(LOG_TAG , "httpClient == null =>  getting lock ");
		boolean loginCalled = false;
		synchronized(LoginJob.LOCK){
			ClientLog.d(LOG_TAG , "httpClient == null =>  got lock");
			if(ConnectionUtil.isConnected(_context)){
				if(!loginManager.hasAuthenticatedHttpClient(_context + "handleAuthentication")){
					if(!loginManager.isAuthenticating("login job")){
						ClientLog.d(LOG_TAG , "httpClient == null =>  authenticating");
						loginCalled = authenticate(loginManager);
					}
					if(loginCalled){
						ClientLog.d(LOG_TAG , "httpClient == null =>  waiting");
						try {
							// wait() releases the monitor while blocked. It ends on a notify of
							// LoginJob.LOCK or on an interrupt, which is ignored.
							LoginJob.LOCK.wait();
						} catch (InterruptedException e) {
						}
						ClientLog.d(LOG_TAG , "httpClient == null =>  resuming");
					}	
				} else {
					ClientLog.d(LOG_TAG , "httpClient == null Not => returning");
				}
			} else {
				ClientLog.d(LOG_TAG , "httpClient == null Not connected => returning");
			}
		}
	}
	
	/**
	 * Reads stored credentials, with element 0 as the username and element 1 as the password. It
	 * issues a login and returns true only when both are non-empty. The callback does nothing with
	 * the outcome.
	 */
	private boolean authenticate(LoginManager loginManager){
		String username = null;
		String password = null;
		boolean loginCalled = false;
		String[] credentials = loginManager.loadCredentials(_context, true);
		username = credentials == null ? null : credentials[0];
		password = credentials == null ? null :credentials[1];
		ServiceCaller<String> caller = new ServiceCaller<String>() {
			@Override
			public void success(String data) {	}
			@Override
			public void failure(Object data, String description) { }
		};
		String appId = SettingsManager.CONSTANTS.APP_ID;
		String versionNumber = PIASettingsManager.getInstance().getVersionNumber();
		String userAgent =PIASettingsManager.getInstance().getUserAgent(_context);
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
			loginManager.setIsAuthenticating(true, "session renual");
			loginManager.authenticate(_context, username, password, appId, caller , versionNumber , userAgent);
			loginCalled = true;
		}
		return loginCalled;
	}
	
	/**
	 * The runUrl overloads fill in defaults and end in the thirteen-argument form: sleepTime 0, a
	 * LoginManager resolved by RunUrlJob from the context, the background queue, timeout -1 (two
	 * minutes) and retries enabled.
	 */
	public void runUrl(Context context, Handler handler, HttpRequestBase request , String statusElement, String expectedStatus , ServiceCaller caller  , boolean authenticatedAnonymously ,  boolean returnRawData) {
		runUrl(context, handler, request, 0, statusElement, expectedStatus, caller, authenticatedAnonymously, returnRawData);
	}
	
	public void runUrlForeGround(Context context, Handler handler, HttpRequestBase request , String statusElement, String expectedStatus , ServiceCaller caller  , boolean authenticatedAnonymously ,  boolean returnRawData) {
		runUrl(context, handler, request, 0, statusElement, expectedStatus, caller,null, authenticatedAnonymously, returnRawData, true);
	}
	
	public void runUrl(Context context, Handler handler, HttpRequestBase request , long sleepTime, String statusElement, String expectedStatus , ServiceCaller caller , boolean authenticatedAnonymously ,  boolean returnRawData) {
		runUrl(context, handler, request , sleepTime , statusElement , expectedStatus, caller, null, authenticatedAnonymously,  returnRawData);
	}
	
	public void runUrl(Context context, Handler handler, HttpRequestBase request , long sleepTime, String statusElement, String expectedStatus , ServiceCaller caller , LoginManager loginManager , boolean authenticatedAnonymously ,  boolean returnRawData) {
		runUrl(context, handler, request , sleepTime , statusElement , expectedStatus, caller, loginManager, authenticatedAnonymously,  returnRawData, false);
	}
	
	public void runUrl(Context context, Handler handler, HttpRequestBase request , long sleepTime, String statusElement, String expectedStatus , ServiceCaller caller , LoginManager loginManager , boolean authenticatedAnonymously ,  boolean returnRawData , boolean isForeGround) {
		runUrl(context, handler, request , sleepTime , statusElement , expectedStatus, caller, loginManager, authenticatedAnonymously, returnRawData, isForeGround, -1, true);
	}
	
	/**
	 * Constructing the job resolves the LoginManager at once. A context that is neither the app
	 * nor one of its activities therefore throws here, unless the request is anonymous.
	 */
	public void runUrl(Context context, Handler handler, HttpRequestBase request , long sleepTime, String statusElement, String expectedStatus , ServiceCaller caller , LoginManager loginManager , boolean authenticatedAnonymously ,  boolean returnRawData , boolean isForeGround, int timeout , boolean shouldRetry) {
		RunUrlJob job = new RunUrlJob(handler, context, request, sleepTime, statusElement, expectedStatus, caller, loginManager, authenticatedAnonymously, returnRawData, timeout, shouldRetry);
		if (isForeGround) {
			JobRunnerService.getInstance(context).handleForegroundJob(job);
		} else {
			JobRunnerService.getInstance(context).handleBackgroundJob(job);
		}

	}
	
	/**
	 * Bypasses JobRunnerService and starts a new thread at once. The request is always anonymous,
	 * with no delay, retries enabled and the default timeout.
	 */
	public void runUrlUnauthenticatedImmediate(Context context, Handler handler, HttpRequestBase request , String statusElement, String expectedStatus , ServiceCaller caller  ) {
		RunUrlJob job = new RunUrlJob(handler, context, request, 0, statusElement, expectedStatus, caller, true);
		Thread t = new Thread(job);
		t.start(); 
	}	
	
	/**
	 * Accepts the app object itself or an activity of it. Any other context type is rejected with
	 * IllegalArgumentException.
	 */
	protected CheckApplication getMyApplication(Context context){
		CheckApplication application = null;
		if (context instanceof CheckApplication) {
			application = (CheckApplication) context;
		} else if (context instanceof Activity) {
			application = (CheckApplication) ((Activity) context).getApplication();
		} else{
			throw new IllegalArgumentException("Context must be the correct app or an activity from the correct app");
		}
		return application;		
	}
	
	/**
	 * Lines are concatenated without separators, so a body of "a\nb" comes back as "ab". Returns
	 * null if reading fails, and leaves the stream open.
	 */
	public static String readString(InputStream is) {
		BufferedReader r;
		String line = null;
		String result = null;
		try {
			r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder(1024 * 4);		 
			while ((line = r.readLine()) != null) {
				total.append(line);
			}		 
			result = total.toString();
		} catch (IOException e) {
			ClientLog.e(LOG_TAG, "Error", e);
		}
		return result;
	}	
	/**
	 * Copies the stream in 20000-byte chunks into a growable buffer, then closes both streams. On
	 * a read error it returns the bytes that arrived before it, possibly none.
	 */
	public static byte[] readByteArray(InputStream inputStream) {
		final int BUFFER_SIZE = 20000;
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);
		byte[] buffer = new byte[BUFFER_SIZE];
		int current = 0;
		try{
			while ((current = bis.read(buffer)) != -1) {
				baf.append(buffer, 0, current);
			}
		}catch (IOException e) {
			ClientLog.e(LOG_TAG, "Error", e);
		} finally {
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					ClientLog.e(LOG_TAG, "Error closing input stream", e);
				}
			}
			if(bis != null){
				try {
					bis.close();
				} catch (IOException e) {
					ClientLog.e(LOG_TAG, "Error closing input stream", e);
				}				
			}
		}
		return baf.toByteArray();
	}
	/**
	 * Takes the user agent from the settings, using the stored application context.
	 */
	public HttpPost createPostRequest(String url) {
		String userAgent = PIASettingsManager.getInstance().getUserAgent(getContext());
		return NetworkManager.createPostRequest(url, userAgent);
	}
	public Context getContext() {
		return _context;
	}

	public void setContext(Context context) {
		_context = context;
	}	
}
