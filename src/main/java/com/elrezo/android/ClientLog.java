/*
 * Routes the app's log calls to three places: Android logcat, a server log through ServerLogger,
 * and an analytics tracker for errors. The v, d, i and w overloads, and the perf, xml and observer
 * helpers, write to logcat only in developer or debug mode, while every e overload always writes.
 * Most calls then compare the server log level from PIAApplication with their own Log constant to
 * decide whether to forward. That level lookup and ServerLogger both take the CheckApplication
 * held by the singleton, so init must run first for them to receive an application. perf and its
 * helpers turn actions slower than 10 seconds into PerfIssue events sent through Reporter.
 */
package com.elrezo.android;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.reports.Event;

public class ClientLog {
	/**
	 * Application passed to the server-level lookups and to ServerLogger; it stays null until init
	 * or setApp runs.
	 */
	private CheckApplication _app;
	/**
	 * Created lazily by getInstance. sendToServerPerf reads it directly and passes a null
	 * application when it is still unset.
	 */
	private static ClientLog _instance;

	/**
	 * Should run once the application exists. Until then getApp returns null, and that null is
	 * what PIAApplication.getServerLogLevel and ServerLogger receive.
	 */
	public void init(CheckApplication app) {
		setApp(app);
	}

	private ClientLog() {};

	public static ClientLog getInstance()
	{
		// The whole check-and-create runs under the class lock, so concurrent first calls still
		// end up sharing one instance.
		synchronized (ClientLog.class) {
			if (_instance == null)
			{
				synchronized (ClientLog.class) {
					_instance = new ClientLog();
				}
			}			
		}
		
		return _instance;
	}
	
	/**
	 * Returns the value from Log.v when logcat output is on, or -1 when developer and debug mode
	 * are both off. The exception goes only to logcat; the server copy holds just the tag and
	 * message, joined by "-".
	 */
	public static int v(String logTag, String message, Exception e)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.v(logTag, message, e);
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) == Log.VERBOSE)
		{
			ServerLogger.log(logTag + "-" + message, Log.VERBOSE, clientLog.getApp());
		}

		return result;
	}
		
	public static int v(String logTag, String message)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.v(logTag, message);
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) == Log.VERBOSE)
		{
			ServerLogger.log(logTag + "-" + message, Log.VERBOSE, clientLog.getApp());
		}

		return result;
	}
	
	public static int d(String logTag, String message, Exception e)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.d(logTag, message, e);
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		// Matches DEBUG exactly, so a server level of VERBOSE does not get these messages. The
		// two-argument d uses <= and forwards at VERBOSE as well.
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) == Log.DEBUG)
		{
			ServerLogger.log(logTag + "-" + message, Log.DEBUG, clientLog.getApp());
		}

		return result;
	}
	
	public static int d(String logTag, String message)
	{
		int result;
		
		// Here the server forwarding sits inside the mode check, so outside developer or debug
		// mode this overload sends nothing to the server.
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.d(logTag, message);
			// Writes a second logcat line under the tag plus " position", naming the code that
			// called d.
			logLocation(logTag,'d');
			ClientLog clientLog = ClientLog.getInstance();
			if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.DEBUG)
			{
				ServerLogger.log(logTag + "-" + message, Log.DEBUG, clientLog.getApp());
			}
		}
		else
		{
			result = -1;
		}
		
		return result;
	}

	/**
	 * Behaves like d(logTag, message), except that sendToServer=false keeps the message off the
	 * server even in developer mode.
	 */
	public static int d(String logTag, String message, boolean sendToServer)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.d(logTag, message);
			logLocation(logTag,'d');
			if (sendToServer)
			{
				ClientLog clientLog = ClientLog.getInstance();
				if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.DEBUG)
				{
					ServerLogger.log(logTag + "-" + message, Log.DEBUG, clientLog.getApp());
				}
			}
		}
		else
		{
			result = -1;
		}
		
		return result;
	}

	public static int i(String logTag, String message, Exception e)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.i(logTag, message, e);
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		// The forwarding sits outside the mode check, so a server level of INFO or lower receives
		// the message even when logcat output is off.
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.INFO)
		{
			ServerLogger.log(logTag  + "-" + message, Log.INFO, clientLog.getApp());
		}
		
		return result;
	}
	
	public static int i(String logTag, String message)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.i(logTag, message);
			logLocation(logTag,'i');
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.INFO)
		{
			ServerLogger.log(logTag  + "-" + message, Log.INFO, clientLog.getApp());
		}

		return result;
	}

	public static int w(String logTag, String message, Exception e)
	{
		int result;
		
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.w(logTag, message, e);
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.WARN)
		{
			ServerLogger.log(logTag  + "-" + message, Log.WARN, clientLog.getApp());
		}
		
		return result;
	}
		
	public static int w(String logTag, String message)
	{
		int result;
			
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			result = Log.w(logTag, message);
		}
		else
		{
			result = -1;
		}
		
		ClientLog clientLog = ClientLog.getInstance();
		if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.WARN)
		{
			ServerLogger.log(logTag  + "-" + message, Log.WARN, clientLog.getApp());
		}

		return result;
	} 

	/**
	 * Always writes to logcat, whatever the mode. The server copy adds the stack text from
	 * getStackTrace, and the analytics report is attempted on every call.
	 */
	public static int e(String logTag, String message, Throwable e)
	{
		int result;

		result = Log.e(logTag, message, e);
		
		ClientLog clientLog = ClientLog.getInstance();
        if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.ERROR)
        {
        	ServerLogger.log(logTag  + "-" + message + "-" + getStackTrace(e), Log.ERROR, clientLog.getApp());
        }
		
		// Analytics....
        sendToGoogle(logTag, message, e);
		
		return result;
	}	
	
	public static int e(String logTag, String message, Throwable e, boolean sendToServer)
	{
		int result;
		
		result = Log.e(logTag, message, e);
		
		// sendToServer=false skips only the server copy; the analytics report below is still
		// attempted.
		if (sendToServer)
		{
			ClientLog clientLog = ClientLog.getInstance();
			if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.ERROR)
			{
				ServerLogger.log(logTag  + "-" + message + "-" + getStackTrace(e), Log.ERROR, clientLog.getApp());
			}
		}	
		
		// Analytics....
        sendToGoogle(logTag, message, e);
		
		return result;
	}
	
	/**
	 * Sends only in developer or debug mode, and only when EasyTracker returns a tracker. Any
	 * Throwable raised while building or sending, for example from a null message or throwable, is
	 * caught here, so this step never propagates an error from a logging call.
	 */
	private static void sendToGoogle(String logTag, String message, Throwable e){
		try{
			 if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
			 {
				Tracker t = EasyTracker.getTracker();
				
				if (t != null){
				      // Messages longer than 100 characters are cut; a 250-character message sends
				      // only characters 0 to 99. The report goes out as non-fatal.
				      String substrMsg = message.length() > 100 ? message.substring(0, 100) : message;
					String msg = new StringBuilder("LogTag: ").append(logTag).append("Message: ").append(substrMsg).append(" - error: ").append(e.getMessage()).append(" stacktrace: ").append(getStackTrace(e)).toString();
			        t.trackException(msg, false);		
				 }
			 }
			
		}
		catch(Throwable th){
			//do nothing
		}
	}
	/**
	 * Joins toString, the localized message and the message with no separators between them, then
	 * adds every frame followed by a newline. A null throwable gives an empty string.
	 */
	private static String getStackTrace(Throwable ex){
		if (ex == null)
			return "";
		StringBuffer result = new StringBuffer();
		result.append(ex.toString());
		result.append(ex.getLocalizedMessage());
		result.append(ex.getMessage());
		StackTraceElement[] elements = ex.getStackTrace();
		for (StackTraceElement stackTraceElement : elements) {
			result.append(stackTraceElement.toString() + "\n");		
		}

		return result.toString();
	}	
	
	public static int e(String logTag, String message)
	{
		int result;
		
		result = Log.e(logTag, message);
		// Also logs the caller's position at error level.
		logLocation(logTag,'e');
		
		ClientLog clientLog = ClientLog.getInstance();
		
        if (PIAApplication.getServerLogLevel(clientLog.getApp()) <= Log.ERROR)
        {
        	ServerLogger.log(logTag + "-" + message, Log.ERROR, clientLog.getApp());
        }

        // A new Exception with the message "No exception" gives sendToGoogle a throwable to read;
        // its frames point at this method.
        Exception e = new Exception("No exception");
		// Analytics....
        sendToGoogle(logTag, message, e);

		return result;
	}

	public CheckApplication getApp() {
		return _app;
	}

	public void setApp(CheckApplication app) {
		this._app = app;
	}
	
	/**
	 * Gets the caller's calling method, the caller itself and line of call and 
	 * logs it at the desirable level. Specify 'd' for debug, 'w' for warning, e for error, i for information,
	 * etc... The origin is shown with the 'TAG position' string attached to the relevant tag name.
	 * @param tag - the tag to attach the stacktrace to
	 * @param severity - (char) the severity place 'd' for debug, 'w' for warning, e for error, i for information, v for verbose
	 */
	private static void logLocation (String tag, char severity) {
 	   // Finds the first frame whose method is logLocation, then moves two frames outward: one to
 	   // the ClientLog method that called it, and one more to that method's caller. If no frame
 	   // matches, caller goes from -1 to 1.
 	   StackTraceElement[] stes =  Thread.currentThread().getStackTrace();
	   int caller = -1;
	   for (int i =0 ; i < stes.length ; i++) {
		   if (stes[i].getMethodName().compareTo("logLocation") ==0) {
			   caller = i;
			   break;
		   }
	   }
	   
	   caller++; //goes to the requester
	   caller++; //the one who called it
	   String className = stes[caller].getClassName();
	   // For a nested class the short name keeps the dollar part, so "a.b.Outer$Inner" is shown as
	   // Outer$Inner.java.
	   String shortClassName = className.substring(className.lastIndexOf(".")+1);
	   String methodName = stes[caller].getMethodName();
	   String lineNumber = String.valueOf(stes[caller].getLineNumber());
	   tag += " position";
	   String message = "at " + className + "." + methodName + "(" + shortClassName + ".java:" + lineNumber + ")";

	   // A severity character other than d, i, w, e or v logs nothing.
	   switch (severity) {
	   	case 'd' : Log.d(tag, message);
	   		break;
	   	case 'i' : Log.i(tag, message);
	   		break;
	   	case 'w' : Log.w(tag, message);
	   		break;
	   	case 'e' : Log.e(tag, message);
	   		break;
	   	case 'v' : Log.v(tag, message);
	   		break;
	   }
	}
	
	/**
	 * Logcat output depends on the mode (warn when indicateWarning is set, debug otherwise), but
	 * the server performance check below runs on every call.
	 */
	public static void perf(String logTag, long timeTaken, String action, boolean indicateWarning) {
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			if (indicateWarning) {
				Log.w("PERF-" + logTag, "PERF - " + action + " took " + timeTaken + " ms");
			}
			else {
				Log.d("PERF-" + logTag, "PERF - " + action + " took " + timeTaken + " ms");
			}
		}
        sendToServerPerf(logTag, timeTaken);
	}
	
	/**
	 * Sends a report on performance issues to the server, not to be used for general logging!
	 * @param category
	 * @param timeTaken
	 */
	private static void sendToServerPerf(String category, long timeTaken) {
        // Only actions slower than 10000 ms are reported; exactly 10000 ms is not.
        if(timeTaken > 10000){//ms
            try {
                // The limitation flag defaults to active, so reporting stays on unless that
                // setting turns it off.
                int shouldReportPerf = LimitationsManager.getScreenStatus("shouldReportPerf", LimitationsManager.STATUS_ACTIVE);
                if(shouldReportPerf == LimitationsManager.STATUS_ACTIVE){// Default is ON
                    if(category != null){
                    	if (!blockPerfForCategory(category)) {
                            // The path is shortened before it is reported, so the same endpoint
                            // with different query strings gives the same path value.
                            category = fixUrlForPerf(category);

                            Event event = new Event("PerfIssue").addSubEventParam("path", category).addSubEventParam("time", timeTaken);

                            // Uses the singleton's application if getInstance has run, otherwise
                            // null.
                            Reporter reportsManager = Reporter.getInstance(_instance != null ? _instance._app : null);
                            reportsManager.reportEvent(event);                		
                    	}
                    }
                }
            } catch (Exception e) {
                // we don't want to do anything of the user experience
            }
        }
	}

	public static boolean blockPerfForCategory(String category) {
		// Plain substring matches against a fixed list of request paths whose timings are never
		// reported.
		if (category.contains("trackReports.htm") || 
			category.contains("network job https://service.example/api/android/user/accounts/isRunning") ||
			category.contains("/mobile/getAllUserAccountsHtml.htm") ||
			category.contains("/mobile/getAggregatedURLs.htm")) {
			return true;
		}
		
		return false;
	}

	public static String fixUrlForPerf(String path) {
		// Each step cuts only when its marker is found past index 0. "refresh" keeps text up to
		// its end (index + 7), "isRunning" up to its end (index + 9), and "?" drops everything
		// from itself onward. For "/x/refresh/abc?y=1", refresh is at index 3, so the result is
		// "/x/refresh", and no "?" is left.
		if (path.indexOf("refresh") > 0) { 
			path = path.substring(0, path.indexOf("refresh") + 7);
		}
        if (path.indexOf("isRunning") > 0) { 
        	path = path.substring(0, path.indexOf("isRunning") + 9);
        }
        if (path.indexOf("?") > 0) { 
        	path = path.substring(0, path.indexOf("?"));
        }		
        
        return path;
	}

	/**
	 * Used to log data in XML format for debugging purposes.
	 * Handles breaking up the text in chunks to ensure the logcat will be able to show long strings
	 * @param uri - the uri that was used
	 * @param xml - the xml content retrieved from the server, null is accepted
	 * @param caller - the instance of the calling class
	 */
	public static void xml(Context context, String uri, String xml, Object caller) {
		xml(context, uri, xml, caller, false);
	}
	
	/**
	 * Same as xml(Context context, String uri, String xml, Object caller) - used for e calls mostly 
	 */
	public static void xml(Context context, String uri, String xml, Object caller, boolean isError) {
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			// Both caller and uri are dereferenced here and below, so neither may be null.
			logXml(isError, "XML - " + caller.getClass().getSimpleName(), "URI is " + uri);
			String tag = "XML";
			// Adds the last path segment of the URI to the tag; a uri of "a/b/c.htm" with caller
			// Foo gives "XML - c.htm - Foo".
			if (uri.lastIndexOf('/') >= 0) {
				tag += " - " + uri.substring(uri.lastIndexOf('/')+1);
			}
			tag += " - " + caller.getClass().getSimpleName();
			String temp; 
			if (xml == null )
				 temp = "";
			 else 
				 temp = xml;
			// Logs the text in 500-character chunks so logcat shows all of it. 1200 characters log
			// as 500, 500 and 200, exactly 500 logs once, and a null xml logs one empty chunk.
			while (temp.length() > 500) {
				
				logXml(isError, tag, temp.substring(0, 500));
				temp = temp.substring(500);
			}
			 logXml(isError, tag, temp);
		}
	}

	private static void logXml(boolean isError, String tag, String temp) {
		if (isError)
			Log.e(tag, temp);
		else
			Log.v(tag, temp);
	}

	/**
	 * Used to log observer change event for debug purposes when developer or debug mode is on.
	 * @param logTag
	 * @param eventName
	 */
	public static void logObserverChange(String logTag, String eventName) {
		// Logs only in developer or debug mode and never forwards to the server; logLocation adds
		// the caller's position.
		if (CheckApplication.isDeveloperMode() || CheckApplication.isDebugMode())
		{
			Log.d(logTag, "Observer onChange called - " + eventName);
			logLocation(logTag,'d');
		}
	}

}
