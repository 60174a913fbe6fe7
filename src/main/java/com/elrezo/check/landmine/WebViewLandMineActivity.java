/*
 * Opens a web page as a landmine. It launches WebPageActivity with the URL taken from the bean's
 * additional data, and finishes as soon as that activity returns any result. Each pause and resume
 * reports a PE-/PV- event, and each pause also stores a persistent flag saying this landmine has
 * been shown.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.marketing.MarketingLandMineBean;

import java.util.LinkedHashMap;
import java.util.List;

public class WebViewLandMineActivity extends LandMineAbstractActivity {

	public static final String LAND_MINE_ACTIVITY_NAME = "webViewLandMine";
	/**
	 * A settings key stored as true in onPause().
	 */
	public static final String WEB_VIEW_LAND_MINE_SHOWN = "WEB_VIEW_LAND_MINE_SHOWN";
	
	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";

	private MarketingLandMineBean _marketingLandMineBean;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);

		_marketingLandMineBean = (MarketingLandMineBean) getIntent().getSerializableExtra(MARKETING_LAND_MIND_BEAN);
		// For this landmine the additional data is used directly as a URL, not parsed as XML.
		String url = _marketingLandMineBean.getAdditionalData();
		Intent intent = WebPageActivity.getCreationIntent(this, "", url, true, null, false);
		// Request code 0; the result handler ignores both codes and finishes.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishing on any result means leaving the web page does not return the user to this
		// activity, which has no content of its own.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public String getScreenId() {
		return "/PayPerTransactionIntroduction/landMine";
	}

	public static Intent getCreationIntent(Context packageContext, MarketingLandMineBean landMindBean) {
		Intent result = new Intent(packageContext, WebViewLandMineActivity.class);
		result.putExtra(MARKETING_LAND_MIND_BEAN, landMindBean);
		return result;
	}
	
	@Override
	protected void onResume() {
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		props.put("event", "PV-"+getBatchReportScreenName());
		props.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(props);
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		props.put("event", "PE-"+getBatchReportScreenName());
		props.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(props);
		// The flag is saved on every pause. Launching the web page on top already pauses this
		// activity, so the flag is set as soon as the page opens.
		SettingsManager.setBoolean(this, WEB_VIEW_LAND_MINE_SHOWN, true);
		super.onPause();
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	public String getBatchReportScreenName() {		
		return "interstitial-SLandMinePayPerTransactionIntroduction";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// No content observers are registered for this screen.
		return null;
	}
	
	
}
