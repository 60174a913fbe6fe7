/*
 * A DrawerLayout that answers lock-mode queries for the views with ids right_drawer and
 * left_drawer from its own two fields, which the two setters fill, and passes every other view to
 * the base class.
 */
package com.elrezo.check.overview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elrezo.R;

public class OverviewLayout extends DrawerLayout {
	
	/**
	 * Both start unlocked. The setters only store a value, and getDrawerLockMode then reports it
	 * for the matching drawer.
	 */
	private int _rightDrawerLockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
	private int _leftDrawerLockMode = DrawerLayout.LOCK_MODE_UNLOCKED;

	public OverviewLayout(Context context) {
		super(context);
	}

	public OverviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverviewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getDrawerLockMode(View drawerView) {
		// The match is by view id, with right checked first. A view with neither id gets the mode
		// the base class tracks.
		return (drawerView.getId() == R.id.right_drawer) ? _rightDrawerLockMode : 
			(drawerView.getId() == R.id.left_drawer?_leftDrawerLockMode: super.getDrawerLockMode(drawerView));
	}
	
	public void setRightDrawerLockMode(int rightDrawerLockMode) {
		this._rightDrawerLockMode = rightDrawerLockMode;
	}

	public void setLeftDrawerLockMode(int leftDrawerLockMode) {
		this._leftDrawerLockMode = leftDrawerLockMode;
	}
}
