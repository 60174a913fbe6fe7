package com.elrezo.check.data.accounts.anonymous;

import android.database.ContentObserver;

import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

public abstract class AnonymousAccountAbstractActivity extends PIAAbstractActivity {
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
}
