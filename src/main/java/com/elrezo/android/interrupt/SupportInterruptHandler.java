package com.elrezo.android.interrupt;

import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.SettingsActivity;

/*
 * This class is responsible to start and populate the generic 'support' email, using the bodyPrefix query parameter
 */

public class SupportInterruptHandler extends InterruptHandler {

	private static final String URL = "/interupt/support.";
	private static final InterruptHandler instance = new SupportInterruptHandler();

	private SupportInterruptHandler() {
	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {
		final Uri uriSupport = Uri.parse(url);
		final String bodyPrefix = uriSupport.getQueryParameter("bodyPrefix");
		SettingsActivity.sendSupport(activity, bodyPrefix);
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static InterruptHandler getInstance() {
		return instance;
	}
}
