/*
 * Screen that hosts a PIAAddManualBillFragment and passes work to it. doOnCreate sets the layout
 * and either reuses the fragment already in the container or creates one from the intent extras.
 * getScreenId, handleOnClick and activity results are then forwarded to that fragment.
 */
package com.elrezo.check.data.accounts.manual;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

public class PIAAddManualBillActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = "PIAAddManualBillActivity";
	private PIAAddManualBillFragment _fragment;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		ClientLog.i(LOG_TAG, "doOnCreate started");
			
			setContentView(R.layout.add_bill_manual_fragment_layout);
			
			FragmentManager manager = getSupportFragmentManager();
			_fragment = (PIAAddManualBillFragment) manager.findFragmentById(R.id.add_bill_fragment_container);
			// After recreation the fragment manager restores the fragment, so a new one is added
			// only when none is found, which keeps two copies from stacking.
			if (_fragment == null) {
				FragmentTransaction transaction = manager.beginTransaction();
			
				_fragment = new PIAAddManualBillFragment();
				_fragment.setArguments(getIntent().getExtras());
				transaction.add(R.id.add_bill_fragment_container, _fragment);
				transaction.commit();
			}
			
		
	}

	@Override
	public String getScreenId() {
		// Depends on doOnCreate having set _fragment; before that, this call throws
		// NullPointerException.
		return _fragment.getScreenId();
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	public void handleOnClick(View v) {
		_fragment.handleOnClick(v);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (_fragment != null) {
			_fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

}
