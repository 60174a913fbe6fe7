package com.elrezo.check.overview.navigationDrawer.compat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * ActionBarDrawerToggle for an ActionBarSherlock activity: the drawer image is the action bar's
 * up indicator, and the home button's description says what a tap on it does.
 */
public class SherlockActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity _activity;
	private final DrawerLayout _drawerLayout;
	private final int _drawerImageResource;
	private final int _openDrawerContentDescRes;
	private final int _closeDrawerContentDescRes;

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		_activity = activity;
		_drawerLayout = drawerLayout;
		_drawerImageResource = drawerImageRes;
		_openDrawerContentDescRes = openDrawerContentDescRes;
		_closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	/**
	 * Call from onPostCreate, once the drawer's state is restored.
	 */
	public void syncState() {
		setIndicator(_drawerLayout.isDrawerOpen(GravityCompat.START) ? _closeDrawerContentDescRes : _openDrawerContentDescRes);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		setIndicator(_closeDrawerContentDescRes);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setIndicator(_openDrawerContentDescRes);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	private void setIndicator(int contentDescRes) {
		// From API 14 ActionBarSherlock runs on the native action bar, whose up indicator can be
		// set from API 18.
		ActionBar actionBar = _activity.getActionBar();
		if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setHomeAsUpIndicator(_drawerImageResource);
			actionBar.setHomeActionContentDescription(contentDescRes);
		}
	}
}
