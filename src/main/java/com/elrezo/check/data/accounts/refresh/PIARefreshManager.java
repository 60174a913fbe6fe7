package com.elrezo.check.data.accounts.refresh;

import android.net.Uri;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.check.PIASettingsManager;

/**
 * Routes the shared refresh logic's auto-refresh changes to the PIA event URI; the update and
 * refresh URIs are kept here, the base class notifies its own.
 */
public class PIARefreshManager extends RefreshManager{

	public PIARefreshManager(CheckApplication app) {
		super(app);
	}

	protected Uri getUpdateUri() {
		return PIASettingsManager.XML_URIs.ALL_DATA_URI;
	}

	@Override
	protected Uri getAutoRefreshUri() {
		return PIASettingsManager.EventURIs.AUTO_REFRESH_CHANGES;
	}

	protected Uri getRefreshUri() {
		return PIASettingsManager.EventURIs.REFRESH_CHANGES;
	}
	
}
