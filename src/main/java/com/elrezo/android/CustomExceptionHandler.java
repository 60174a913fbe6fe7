/*
 * Serves as a thread's uncaught-exception handler. A crash is logged through ClientLog, posted as
 * a form field to a server log URL on a background thread, reported as crash events through
 * Reporter, and then passed to the handler that was the default when this object was built. The
 * volatile _sent flag lets only one report start until a daemon thread clears it a second after
 * the hand-off. _reportThread passes the newly started thread back so uncaughtException can wait
 * for it. sendToServerAsync is public and also posts non-crash reports; these skip the _sent guard
 * and the crash events.
 */
package com.elrezo.android;

import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * handy class for debugging purposes. reports to the server any exception caught.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String LOG_TAG = "CustomExceptionHandler";
	
	/** The url to send the log to */
	private String _url = LoginManager.commonServer + "/mobileClientLog.htm";
	/**
	 * Captured in the constructor, so whichever handler was the default at construction time is
	 * the one that finally receives each crash.
	 */
	private Thread.UncaughtExceptionHandler _defaultUEH;
	/** The manager */
	private LoginManager _loginManager; 
	/**
	 * Set before a report starts and cleared by the reset thread. While it is true, further
	 * crashes skip the report and go straight to the default handler.
	 */
	private volatile boolean _sent;
	/** The most recently started report thread */
	private volatile Thread _reportThread;
    
	/**
	 * loginManager may be null, in which case every post uses a new plain HTTP client.
	 */
	public CustomExceptionHandler(LoginManager loginManager) {
    	_loginManager = loginManager;
    	
        this._defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this._sent = false;
    }

    public void uncaughtException(Thread t, Throwable e) {
    	ClientLog.e(LOG_TAG, "Error!", e);
    	// The order is: log, start the report thread and wait for it (at most 3 s), then hand off to the default handler.
    	// Failures while starting the report are logged and do not stop the hand-off.
    	Thread reportThread = null;
    	try {
	    	if (_url != null && !_sent) {
	    		_sent = true;
	    		sendToServerAsync(e, true);
	    		// Picks up the thread that sendToServerAsync has just stored and started.
	    		reportThread = _reportThread;
	    	}
    	}
    	catch(Throwable eFromSend) {
    		ClientLog.e(LOG_TAG, "sendToServer Error!", eFromSend);
    	}
    	
    	if (reportThread != null) {
    		try {
    			// Waits at most 3000 ms; if the post takes longer, the default handler is called
    			// anyway.
    			reportThread.join(3000);
    		}
    		catch (InterruptedException eJoin) {
    			// Restores the interrupt flag that the catch cleared before the hand-off runs.
    			Thread.currentThread().interrupt();
    		}
    	}
    	
    	this._defaultUEH.uncaughtException(t, e);
    	
    	// Restore sent to false in 1 second.
    	// The reset runs on its own daemon thread, so it does not depend on any thread's Looper.
    	Thread resetThread = new Thread() {
    		public void run() {
    			try {
    				Thread.sleep(1000);
    			}
    			catch (InterruptedException eSleep) {
    			}
    			_sent = false;
    		}
    	};
    	resetThread.setDaemon(true);
    	resetThread.start();
    }
    
    public void sendToServerAsync(Throwable e, boolean isCrash) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Prints the full stack trace into a string; the next call prefixes it with " Crash: " or
        // " NonCrash: ".
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        sendToServerAsync(e, (isCrash ? " Crash: " : " NonCrash: ") + stacktrace, isCrash);
    }    

    public void sendToServerAsync(final Throwable throwable, final String message, final boolean isCrash) {
    	Thread t = new Thread() {
    		
    		public void run() {
		    	try {

		    		DefaultHttpClient httpClient = getHttpClient();
		    		// True when the client is not the one the login manager returns, meaning
		    		// getHttpClient built a new DefaultHttpClient. Only such a client has its
		    		// connection manager shut down afterwards; the authenticated one is left open.
		    		boolean plainClient = httpClient != (_loginManager != null ? _loginManager.getAuthenticatedHttpClient(null) : null);
		            HttpPost httpPost = new HttpPost(_url);
		            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		            
		            String userAgent = PIASettingsManager.getInstance().getUserAgent(null);
		            // The user agent from settings goes in front, and the result is sent as the
		            // single form field "message", encoded as UTF-8.
		            String newMessage = userAgent + ": " + message;
		            nvps.add(new BasicNameValuePair("message", newMessage));
		            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));		            
		            try {
		            	HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
		            	if (responseEntity != null) {
		            		// Consuming the body releases the connection before shutdown or reuse.
		            		responseEntity.consumeContent();
		            	}
		            }
		            finally {
		            	if (plainClient) {
		            		httpClient.getConnectionManager().shutdown();
		            	}
		            }
		            
	            	Reporter reportsManager = Reporter.getInstance(null);
	            	
	            	// The crash events go out only after the post returned without an exception. A
	            	// failed post jumps to the catch below and skips them, and so does a null
	            	// Reporter.
	            	if (reportsManager != null && isCrash) {
			            	Event event = new Event("PV-Android-Crash");
			            	// Each field falls back to the text "Null" when there is no throwable.
			            	event.addSubEventParam("Type", throwable != null ? throwable.getClass() : "Null");
			            	event.addSubEventParam("message", throwable != null ? throwable.getMessage() : "Null");
			            	event.addSubEventParam("stackTrace", throwable != null ? getFirstStack(throwable.getStackTrace()) : "Null");
			    			reportsManager.reportEvent(event);
		            	
							reportsManager.reportEvent(new MixpanelEvent("App crashed"));				            			            	
		            }  
		    	}
		    	catch (Exception ex) {
		    		ClientLog.e(LOG_TAG, "sendToServer Error!", ex);
		    	}
    		}

			private String getFirstStack(StackTraceElement[] stackTrace) {
				// Returns only the top frame, or null for a missing or empty trace.
				return (stackTrace != null && stackTrace.length > 0 ? stackTrace[0].toString() : null);
			}
    	};
    	
    	// Stored before start so that uncaughtException can join this thread.
    	_reportThread = t;
    	t.start();
    }
    
    private DefaultHttpClient getHttpClient() {
        // Uses the login manager's authenticated client when there is one, and falls back to a new
        // plain client when there is no manager or it returns null.
        DefaultHttpClient httpClient = (_loginManager != null && _loginManager.getAuthenticatedHttpClient(null) != null ? _loginManager.getAuthenticatedHttpClient(null) : new DefaultHttpClient());
        
        return httpClient;
    }    
}
