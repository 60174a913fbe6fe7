/*
 * Reads and writes boolean flags through SettingsManager's non-user getter and setter, bound to
 * the application context. Each getInstance call builds a new wrapper, and all stored state lives
 * in those preferences, not in the wrapper.
 */
package com.elrezo.android.data.preferences;

import android.content.Context;

import com.elrezo.android.manager.SettingsManager;

/**
 * Flags that survive logout, kept in SettingsManager's non-user preferences.
 */
public class StickyPreferences {

	private Context _context;

	private StickyPreferences(Context context) {
		// Storing the application context instead of the one passed in keeps the wrapper from
		// holding on to an activity.
		_context = context.getApplicationContext();
	}

	public static StickyPreferences getInstance(Context context) {
		return new StickyPreferences(context);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return SettingsManager.getNonUserBoolean(_context, key, defaultValue);
	}

	public void put(String key, boolean value) {
		SettingsManager.setNonUserBoolean(_context, key, value);
	}
}
