package com.elrezo.check.data.accounts.refresh;

import android.net.Uri;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.check.PIASettingsManager;

/**
 * Routes the shared refresh logic to the PIA settings URIs: all data for updates, event URIs for
 * refresh and auto-refresh changes.
 */
public class PIARefreshManager extends RefreshManager{

	public PIARefreshManager(CheckApplication app) {
		super(app);
	}

	@Override
	protected Uri getUpdateUri() {
		return PIASettingsManager.XML_URIs.ALL_DATA_URI;
	}

	@Override
	protected Uri getAutoRefreshUri() {
		return PIASettingsManager.EventURIs.AUTO_REFRESH_CHANGES;
	}

	@Override
	protected Uri getRefreshUri() {
		return PIASettingsManager.EventURIs.REFRESH_CHANGES;
	}
	
}
