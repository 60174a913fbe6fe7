package com.elrezo.check.data.accounts.anonymous;

import android.database.ContentObserver;
import android.os.Bundle;
import android.view.Window;

import com.elrezo.android.interrupt.builder.ShowBillsListInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

public abstract class AnonymousAccountAbstractActivity extends PIAAbstractActivity {
	@Override
	protected void doBeforeOnCreate(Bundle savedInstanceState) {
		// The screens set their own title bar with setFeatureInt after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
	@Override
	public String getScreenId() {
		return null;
	}
	
	@Override
	protected void onResume() {		
		// Runs on every resume, before super.onResume, with the add-account FAQ URL and report id
		// "S329".
		AnonymousAccountUtils.setUpCustomerSupport(this, ReplacableText.ADD_ACCOUNT_FAQ_URL.getText(), "S329");
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open customer support panel. The screen is left only when the panel
		// is not showing.
		if (AnonymousAccountUtils.isCustomerSupportvisible()) {
			AnonymousAccountUtils.closeCustomerSupport(this);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * In the 1UX funnel the bills list is stored as the interrupt of the next app open, as the
	 * wizard does after a bill is added; then the runnable goes on with the flow.
	 */
	protected void setOneUXRestorePointAfterAddAccount(Runnable runnable) {
		if (PIASettingsManager.isInOneUXFunnel(this)) {
			PIASettingsManager.setString(this, PIASettingsManager.ON_OPEN_INTERRUPT, new ShowBillsListInterruptBuilder(null, true).build());
		}
		runnable.run();
	}
}
