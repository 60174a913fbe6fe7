/*
 * Shows a landmine only after the bills data has been fetched. show asks the shared DataProvider
 * for the bills service. On success it builds the activity intent from the current landmine and
 * the returned bills, stores it with setIntent, and then runs the inherited show logic. On failure
 * the callback does nothing, so nothing is shown.
 */
package com.elrezo.check.landmine.billconfiguration;

import android.content.Intent;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.landmine.BillConfigurationStateLandMineActivity;
import com.elrezo.check.landmine.LandMineIntentBean;
import com.elrezo.check.marketing.MarketingLandMineBean;

public class BillConfigurationLandMineIntentBean extends LandMineIntentBean {

	public BillConfigurationLandMineIntentBean(MarketingLandMineBean currentLandMine) {
		super(currentLandMine);
	}

	@Override
	public void show(AbstractActivity abstractActivity, boolean showAllways) {
		DataProvider.getInstance(abstractActivity).getData(Urls.BILLS, new ServiceCaller<BillsBean>(){

			@Override
			public void success(BillsBean data) {
				Intent landMineIntent = BillConfigurationStateLandMineActivity.getCreationIntent(abstractActivity, getCurrentLandMine(), data);
				setIntent(landMineIntent);
				
				showSuper(abstractActivity, showAllways);
			}

			@Override
			public void failure(Object data, String strError) {
			}
		}, false);
	}
	
	/**
	 * This bridge exists because inside the anonymous ServiceCaller, super would refer to
	 * ServiceCaller's superclass rather than to LandMineIntentBean.
	 */
	private void showSuper(AbstractActivity abstractActivity, boolean showAllways) {
		super.show(abstractActivity, showAllways);
	}
}
