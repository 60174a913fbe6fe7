/*
 * Performs one HTTP request and reports the result to a ServiceCaller, on the given Handler's
 * thread when one is supplied. run optionally sleeps first. In raw mode it passes the response
 * stream to success; otherwise it reads the body as text, from ResourcesPreloader for preloaded
 * GETs or else through NetworkManager.getUrlStream. It then extracts status and description
 * elements with PlainXmlParser and picks success or failure by comparing the status with the
 * expected one. An authentication-required error code clears the login client and reruns the job
 * once. Exceptions become failure calls carrying a user-facing description.
 */
package com.elrezo.android.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.util.Stopper;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.applicationContextSingeltons.ResourcesPreloader;
import com.elrezo.check.reports.Event;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class RunUrlJob implements Runnable {

	private static final String LOG_TAG = "RunUrlJob";
	private Handler _handler;
	private Context _context;
	private HttpRequestBase _request;
	/**
	 * Delay in milliseconds before the request; 0 skips the sleep.
	 */
	private long _sleepTime;
	/**
	 * Name of the XML element whose value is compared with _expectedStatus.
	 */
	private String _statusElement;
	/**
	 * Required status value; null accepts any status, including a missing one.
	 */
	private String _expectedStatus;
	private ServiceCaller _caller;
	private LoginManager _loginManager;
	private boolean _authenticatedAnonymously = false;
	/**
	 * When true, the caller receives the unparsed InputStream, and both the status check and the
	 * re-login rerun are skipped.
	 */
	private boolean _returnRawData;
	/**
	 * Passed to NetworkManager; a non-positive value selects the two-minute default.
	 */
	private int _timeout;
	/**
	 * true allows three retries in getUrlStream; false means a single attempt.
	 */
	private boolean _shouldRetry;
	/**
	 * Started at construction, so logBlockingTime measures time since the job was created,
	 * including time spent queued.
	 */
	private Stopper _stopper;
	
	
	/**
	 * Shorthand with no explicit LoginManager, a string response, the default timeout and retries
	 * enabled.
	 */
	public RunUrlJob(Handler handler, Context context, HttpRequestBase request , long sleepTime, String statusElement, String expectedStatus , ServiceCaller caller , boolean authenticatedAnonymously) {
		this(handler, context, request, sleepTime , statusElement , expectedStatus, caller, null, authenticatedAnonymously, false, -1, true);
	}
	
	public RunUrlJob(Handler handler, Context context, HttpRequestBase request , long sleepTime, String statusElement, String expectedStatus , ServiceCaller caller , LoginManager loginManager, boolean authenticatedAnonymously, boolean returnRawData, int timeout, boolean shouldRetry) {
		_handler = handler;
		_context = context;
		_request = request;
		_sleepTime = sleepTime;
		_statusElement = statusElement;
		_expectedStatus = expectedStatus;
		_caller = caller;
		_authenticatedAnonymously = authenticatedAnonymously;
		_returnRawData = returnRawData;
		_timeout = timeout;
		_shouldRetry = shouldRetry;
		_stopper = new Stopper().start();
		initLoginManager(loginManager, _authenticatedAnonymously);
	}
	
	/**
	 * Without an explicit LoginManager, one is taken from the app. For an anonymous job with
	 * another context type this leaves _loginManager null, which also disables the re-login rerun
	 * in run.
	 */
	private void initLoginManager(LoginManager loginManager, boolean authenticatedAnonymously){
		if(loginManager == null){
			CheckApplication application = getMyApplication(_context , authenticatedAnonymously);
			_loginManager = application != null ? application.getLoginManagerInstance() : null;
		} else {
			_loginManager = loginManager;
		}
	}
	
	/**
	 * Other context types yield null for anonymous jobs and an IllegalArgumentException otherwise.
	 */
	private CheckApplication getMyApplication(Context context , boolean authenticatedAnonymously){
		CheckApplication application = null;
		if (context instanceof CheckApplication) {
			application = (CheckApplication) context;
		} else if (context instanceof Activity) {
			application = (CheckApplication) ((Activity) context).getApplication();
		} else if(!authenticatedAnonymously){
			throw new IllegalArgumentException("Context must be the correct app or an activity from the correct app");
		}
		return application;		
	}
	
	public String getUrl(){
		return _request.getURI().toString();
	}
	
	@Override
	public void run() {
		run(true);
	}
	
	/**
	 * tryToLogin is true only on the first pass. Example: the response carries status-error-code
	 * authentication-required and a LoginManager exists, so the client is cleared and run(false)
	 * repeats the request. If the second response has the same code, the failure event is reported
	 * and the normal status check runs.
	 */
	public void run(boolean tryToLogin) {
		String responseText = "";
		String status = "";
		String description = "";
		String statusErrorCode = "";
		try {			
			if (_sleepTime != 0) {
				sleep(_sleepTime);
			}			
			ClientLog.d(LOG_TAG, "In run url: " + _request.getURI().toString());
			// Raw mode ends here. The stream is neither read nor closed in this class, so
			// consuming it is left to the caller.
			if (_returnRawData){
				final InputStream inputStream = getInputStream();			
				if (_handler != null) {
					_handler.post(new Runnable() {
						@Override
						public void run() {
							if (_caller != null) {
								_caller.success(inputStream);
							}
						}					
					});
				} else {
					if (_caller != null) {
						_caller.success(inputStream);
					}
				}
				return;
			} else{
				responseText = getResponseText();
			}
			ClientLog.xml(_context, _request.getURI().toString(), responseText, this);
			status = PlainXmlParser.getElementValue(responseText, _statusElement);
			description = PlainXmlParser.getElementValue(responseText, "description");
			String statusDescription = PlainXmlParser.getElementValue(responseText, "status-description");
			String errorDescription = PlainXmlParser.getElementValue(responseText, "error-text");
			statusErrorCode = PlainXmlParser.getElementValue(responseText, "status-error-code");
			// The description falls back in order: description, then status-description, then
			// error-text; it may still end up null.
			description = description == null ? statusDescription : description;
			description = description == null ? errorDescription : description;
		} catch (Exception e) {
			handleException(e); 
			return;
		}
		if(_loginManager != null && "authentication-required".equals(statusErrorCode) && tryToLogin){
			Reporter.getInstance(_context).reportEvent(new Event("A-TryToAuthenticateAgain"));
			ClientLog.w(LOG_TAG, "clearAuthenticatedHttpClient and run again");
			_loginManager.clearAuthenticatedHttpClient("RunUrlJob");
			run(false);
		} else if(!_returnRawData){
			if ("authentication-required".equals(statusErrorCode)){
				Reporter.getInstance(_context).reportEvent(new Event("A-TryToAuthenticateAgain-Failed"));
			}
			postExecuteForStringResponse(status, description, responseText);
		}
	}

	/**
	 * The status matches when _expectedStatus is null, whatever the status, or when it equals the
	 * parsed status. Example: expected "ok" with status "ok" calls success; expected "ok" with
	 * status null calls failure with the description. With a Handler, the decision runs inside the
	 * posted Runnable.
	 */
	private void postExecuteForStringResponse(final String status, final String description, final String responseText) {
		if (_handler != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					boolean isStatusMatch = false;
					isStatusMatch = _expectedStatus != null ? _expectedStatus.equals(status) : isStatusMatch;
					isStatusMatch = status != null && _expectedStatus == null ? true : isStatusMatch;
					isStatusMatch = status == null && _expectedStatus == null ? true : isStatusMatch;
					if (_caller != null) {
						if (isStatusMatch){
							_caller.success(responseText);
						} else {
							ClientLog.d(LOG_TAG, "error, status don't match");
							_caller.failure(responseText, description);
						}
					}
				}
			});
		} else {
			if (_caller != null) {
				boolean isStatusMatch = false;
				isStatusMatch = _expectedStatus != null ? _expectedStatus.equals(status) : isStatusMatch;
				isStatusMatch = status != null && _expectedStatus == null ? true : isStatusMatch;
				isStatusMatch = status == null && _expectedStatus == null ? true : isStatusMatch;
				if (_caller != null) {
					if (isStatusMatch){
						_caller.success(responseText);
					} else {
						ClientLog.d(LOG_TAG, "error, status don't match");
						_caller.failure(responseText, description);
					}
				}
			}
		}
	}
	
	/**
	 * A preloaded GET response is returned when there is one; otherwise the live body is read as a
	 * single string.
	 */
	private String getResponseText() throws InterruptedException{
		String responseText = fetchPreloadedResource(_request, _authenticatedAnonymously);
		if (responseText != null) {
			return responseText;
		}
		InputStream inputStream = getInputStream();
		responseText = NetworkManager.readString(inputStream);
		return responseText;
	}

	/**
	 * The response ResourcesPreloader holds for this GET, waiting while it is still loading; null
	 * when the request was not preloaded.
	 */
	protected String fetchPreloadedResource(HttpRequestBase request, boolean authenticatedAnonymously) {
		return request instanceof HttpGet ? ResourcesPreloader.getInstance().getResourceResponse(new CheckResource((HttpGet) request, authenticatedAnonymously)) : null;
	}
	
	/**
	 * Exceptions from getUrlStream propagate to run, which turns them into failure callbacks.
	 */
	private InputStream getInputStream() throws InterruptedException{
		InputStream inputStream = null;
		ClientLog.d(LOG_TAG, "request: (" + _request.getRequestLine() + ") is not preloaded");
		ClientLog.d(LOG_TAG, "going to the web started for " + _request.getRequestLine());
		inputStream = NetworkManager.getInstance(_context).getUrlStream(_request, _loginManager, _authenticatedAnonymously, _shouldRetry ? 3 : 0, _timeout);
		return inputStream;
	}
	
	/**
	 * failure receives the exception message as its data and a user-facing text as its
	 * description.
	 */
	private void handleException(Exception e){
		ClientLog.w(LOG_TAG, "Error in run()");
		final Exception ex = e;
		final String description = getDescription(e);
		if (_handler != null) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (_caller != null) {
						_caller.failure(ex.getMessage(), description);
					}
				}
			});
		} else {
			if (_caller != null) {
				_caller.failure(ex.getMessage(), description);
			}
		}
	}
	
	/**
	 * getUrlStream wraps its last error in a RuntimeException, so an SSLException raised by the
	 * request appears as the cause and selects the unreachable-servers text. Every other exception
	 * gets the connection-required text.
	 */
	private String getDescription(Exception e){
		String description = null;
		description = e.getCause() instanceof SSLException ? "It seems that our servers are unreachable at this time. Please make sure you are connected to the internet." : 
			description;
		description = description == null ? "An internet connection is required in order to perform this operation. Please connect to a network and re-enter the application." : 
			description;
		return description;
	}
	
	/**
	 * An interrupt cuts the delay short and the request proceeds.
	 */
	private void sleep(long sleepTimeMilli) {
		try {
			TimeUnit.MILLISECONDS.sleep(sleepTimeMilli);
		} catch (InterruptedException e) {
		}
	}

	public boolean isAuthenticatedAnonymously() {
		return _authenticatedAnonymously;
	}

	public void setAuthenticatedAnonymously(boolean authenticatedAnonymously) {
		this._authenticatedAnonymously = authenticatedAnonymously;
	}

	/**
	 * Logs only when more than 100 ms have passed since the job was constructed.
	 */
	public void logBlockingTime() {
		if (_stopper.elapsedTime() > 100) {
			ClientLog.perf("Blocking_" + getUrl(), _stopper.elapsedTime(), 
				"Blocking_" + getUrl(), true);
		}
	}
}
