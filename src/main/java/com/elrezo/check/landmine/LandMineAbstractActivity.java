/*
 * Base for land mine screens that watches the web-only land mine data and finishes the screen once
 * that cached list comes back empty. The observer is registered in doOnCreate. It is unregistered
 * when it fires with an empty list, and again in onDestroy.
 */
package com.elrezo.check.landmine;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.marketing.MarketingLandMineBean;

import java.util.List;

/**
 * LandMineAbstractActivity - base for land mine activities; closes itself once
 * no land mines from the web are left
 * 
 */
public abstract class LandMineAbstractActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = LandMineAbstractActivity.class
			.getSimpleName();
	private ContentObserver _landMineDissmissObserver;

	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		_landMineDissmissObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				DataProvider dataProvider = DataProvider
						.getInstance(LandMineAbstractActivity.this);

				List<MarketingLandMineBean> landMinesFromWeb = (List<MarketingLandMineBean>) dataProvider
						.getCachedData(Urls.LAND_MINES_ONLY_FROM_WEB);

				// A null cache keeps the screen open; only a present but empty list closes it.
				if (landMinesFromWeb != null && landMinesFromWeb.isEmpty()) {
					ClientLog.w(LOG_TAG,
							"_landMineDissmissObserver - onchange");
					getContentResolver().unregisterContentObserver(
							_landMineDissmissObserver);
					ClientLog.d(LOG_TAG,
							"unregistered from _landMineDissmissObserver");
					finish();
				}
			}
		};
		getContentResolver()
				.registerContentObserver(
						PIASettingsManager.XML_URIs.URL_LAND_MINE_ONLY_FROM_WEB_URI,
						false, _landMineDissmissObserver);
		ClientLog.d(LOG_TAG, "registered to _landMineDissmissObserver");
	}

	@Override
	public boolean isShownOnLandMine() {
		return false;
	}

	@Override
	protected void doOnStop() {
		// Stopping the screen clears the land mine showing flag before the superclass stop step
		// runs.
		LandMineIntentBean.setIsShowing(false);
		super.doOnStop();
	} 

	@Override
	protected void onDestroy() {
		if (_landMineDissmissObserver != null) {
			getContentResolver().unregisterContentObserver(
					_landMineDissmissObserver);
		}
		super.onDestroy();
	}

}
