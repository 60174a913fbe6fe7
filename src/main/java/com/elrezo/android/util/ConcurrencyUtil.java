package com.elrezo.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Main (UI) thread helpers.
 */
public class ConcurrencyUtil {

	private static Handler _mainThreadHandler;

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static synchronized Handler getMainThreadHandler() {
		if (_mainThreadHandler == null) {
			_mainThreadHandler = new Handler(Looper.getMainLooper());
		}
		return _mainThreadHandler;
	}

	/**
	 * Runs the action at once when called on the UI thread, otherwise posts it to the UI thread.
	 */
	public static void runOnUiThread(Runnable action) {
		if (isUIThread()) {
			action.run();
		} else {
			getMainThreadHandler().post(action);
		}
	}
}
