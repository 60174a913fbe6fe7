/*
 * Turns a debug message into a report map of type, level, event and timestamp and queues it
 * through ReportWriter when an Application is supplied, while the one-argument overload discards
 * its text. It also lazily creates one shared CustomExceptionHandler.
 */
package com.elrezo.android;

import android.app.Application;
import android.util.Log;

import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Debug log sender, queues log messages as reports for the server
 * 
 * 
 */
public class ServerLogger {
	

	private static CustomExceptionHandler _handler;

	public static void log(String text) {
		// intentionally does nothing
	}

	/**
	 * A null app skips reporting entirely; the timestamp is the epoch milliseconds of the same
	 * Date passed to AddReport.
	 */
	public static void log(String text, int logLevel, Application app) {
		if (app != null) {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("type", "ClientDebug");
			params.put("level", getLogLevel(logLevel));
			params.put("event", text);
			Date now = new Date();
			params.put("timestamp", Long.valueOf(now.getTime()).toString());
			ReportWriter.AddReport(app, params, now, new ReportParser());
		}
	}

	/**
	 * Maps Android Log priority constants to their names; any other value, such as 0, yields an
	 * empty string.
	 */
	private static String getLogLevel(int logLevel) {
		String level = "";
		switch (logLevel) {
		case Log.VERBOSE:
			level = "VERBOSE";
			break;
		case Log.DEBUG:
			level = "DEBUG";
			break;
		case Log.INFO:
			level = "INFO";
			break;
		case Log.WARN:
			level = "WARN";
			break;
		case Log.ERROR:
			level = "ERROR";
			break;
		case Log.ASSERT:
			level = "ASSERT";
			break;
		}
		return level;
	}

	static public CustomExceptionHandler getHandler() {
		// Built on first call with a null argument and returned on every later call.
		if (_handler == null) {
			_handler = new CustomExceptionHandler(null);
		}
		return _handler;
	}
}
