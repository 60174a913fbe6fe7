/*
 * An activity that shows two action-bar tabs, "Automatically" (the category and search fragment)
 * and "Manually" (the manual-bill fragment), in the tabcontent container. The tab text is both the
 * fragment tag and the switch value. onTabSelected looks fragments up by tag, creating and adding
 * one on first selection and reattaching it later; onTabUnselected detaches it. The selected index
 * is saved and restored across recreation. Clicks and activity results go to the manual fragment
 * only while a non-"Automatically" tab is current, so onTabSelected must already have set
 * _manually.
 */
package com.elrezo.check.data.accounts;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.manual.PIAAddManualBillFragment;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class PIAAccountsCategoryTabActivity extends PIAAbstractActivity implements ActionBar.TabListener {

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "STATE_SELECTED_NAVIGATION_ITEM";
    public static final String TAB_INDEX_PARAM_NAME = "tabIndex";

    private PIAAccountCategories _automatically;
    private PIAAddManualBillFragment _manually;

    private ActionBar.Tab _currentTab;

    private static final String LOG_TAG = "PIAAccountTabActivity";

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
	ClientLog.d(LOG_TAG, "onCreate started");
	Reporter.getInstance(this).reportEvent(new MixpanelEvent("Add account categories", true));
	try {

	    // Set up the action bar to show tabs.
	    setContentView(R.layout.itinerary_tabs_layout);
	    setTitle("Add Account");
	    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	    int selectedTab = 0;
	    // Index 0 selects "Automatically" and 1 selects "Manually"; with no saved state the first
	    // tab is chosen.
	    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
		selectedTab = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM);
	    }

	    // For each of the sections in the app, add a tab to the action bar.
	    ActionBar.Tab tab = getSupportActionBar().newTab();
	    tab.setText("Automatically");
	    tab.setTabListener(this);
	    // Adding a tab marked selected fires onTabSelected, which adds or attaches that tab's
	    // fragment.
	    getSupportActionBar().addTab(tab, selectedTab == 0);

	    tab = getSupportActionBar().newTab();
	    tab.setText("Manually");
	    tab.setTabListener(this);
	    getSupportActionBar().addTab(tab, selectedTab == 1);

	} catch (Exception e) {
	    ClientLog.e(LOG_TAG, "Error!", e);
	}

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	ClientLog.i(LOG_TAG, "onSaveInstanceState");

	// Saves the action bar's selected index for doOnCreate to read back.
	outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
    }

    public static Intent getCreationIntent(AbstractActivity context) {
	// The static source is set when the intent is built, so later events are tagged with the
	// launching screen's source.
	MixpanelEvent.setSource(context.getMixPanelSource());
	Intent intent;
	intent = new Intent(context, PIAAccountsCategoryTabActivity.class);
	return intent;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	ClientLog.d(LOG_TAG, "onTabReselected");
    }

    public void handleOnClick(View view) {

	// if manual, call this method in PIAAddManualBillFragment
	if (!_currentTab.getText().equals("Automatically")) {
	    _manually.handleOnClick(view);
	}

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	ClientLog.i(LOG_TAG, "onTabSelected tab.getText(): " + tab.getText());

	// Fragments are fetched by tag on every selection, so ones the fragment manager restored after
	// recreation are reused rather than added twice.
	_automatically = (com.elrezo.check.data.accounts.PIAAccountCategories) getSupportFragmentManager()
		.findFragmentByTag("Automatically");
	_manually = (com.elrezo.check.data.accounts.manual.PIAAddManualBillFragment) getSupportFragmentManager()
		.findFragmentByTag("Manually");
	_currentTab = tab;

	if (tab.getText().equals("Automatically")) {
	    if (_automatically == null) {
		ClientLog.i(LOG_TAG, "onTabSelected new automatically tab");
		_automatically = (PIAAccountCategories) Fragment.instantiate(this,
			com.elrezo.check.data.accounts.PIAAccountCategories.class.getName());
		ft.add(R.id.tabcontent, _automatically, "Automatically");
	    } else {
		ft.attach(_automatically);
	    }
	} else {
	    if (_manually == null) {
		ClientLog.i(LOG_TAG, "onTabSelected new Manually tab");
		_manually = (PIAAddManualBillFragment) Fragment.instantiate(this,
			com.elrezo.check.data.accounts.manual.PIAAddManualBillFragment.class.getName());

		// The manual fragment takes its arguments from the extras of its own creation intent built
		// with "add".
		Intent manualIntent = com.elrezo.check.data.accounts.manual.PIAAddManualBillFragment
			.getCreationIntent(this, "add");
		_manually.setArguments(manualIntent.getExtras());
		ft.add(R.id.tabcontent, _manually, "Manually");

	    } else {
		ft.attach(_manually);
	    }
	}

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	ClientLog.d(LOG_TAG, "onTabUnselected");

	if (tab.getText().equals("Automatically")) {
	    // Detaching keeps the fragment in the manager, so the next tag lookup finds it and
	    // reattaches it. onStop is also called directly on the fragment.
	    ft.detach(_automatically);
	    _automatically.onStop();
	} else {
	    ft.detach(_manually);
	    _manually.onStop();
	}

    }    

    @Override
    public boolean doOnCreateOptionsMenu(Menu bar) {
    	ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
    	
    	return true;
        	   	
    }


    @Override
    public boolean isShownOnLandMine() {
	return false;
    }

    @Override
    public String getScreenId() {
	return "AccountCategoryTab";

    }

    @Override
    protected List<ContentObserver> getContentObservers() {
	// Returns null, so this screen supplies no content observers.
	return null;
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {

	    // The current tab is re-read from the action bar instead of relying on the field.
	    _currentTab = getSupportActionBar().getSelectedTab();

	    // if manual, call this method in PIAAddManualBillFragment
	    if (!_currentTab.getText().equals("Automatically")) {
		_manually.onActivityResult(requestCode, resultCode, data);
	    }

    }
}
