/*
 * Home-screen widget provider whose update callback calls getBankValue once for each widget id it
 * receives; getBankValue has an empty body, so an update only writes a log line and changes no
 * widget.
 */
package com.elrezo.check.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.elrezo.android.ClientLog;

public class PIAWidgetProvider extends AppWidgetProvider {
	private static final String LOG_TAG = "PIAWidgetProvider";

	@Override

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ClientLog.d(LOG_TAG, "onUpdate started");
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			getBankValue(context, appWidgetManager, appWidgetId);
		}
	}

	private void getBankValue(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
	}

}
