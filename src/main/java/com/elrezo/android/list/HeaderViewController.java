package com.elrezo.android.list;

import android.view.View;

/**
 * Supplies the header row and the name of one section of a MultiAdapter.
 */
public abstract class HeaderViewController
{
	public abstract View getHeaderView();

	public abstract String getName();
}
