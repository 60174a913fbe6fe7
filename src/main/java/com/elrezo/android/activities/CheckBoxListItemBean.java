package com.elrezo.android.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A list item shown with a check box (action type TextActionView.ACTION_CHECKBOX). The listener
 * is called when the box is clicked; the init state is the box's checked state.
 */
public class CheckBoxListItemBean extends ListItemBean
{
	private boolean _initState;
	private View.OnClickListener _listener;

	public CheckBoxListItemBean(String name, String minorText, String ID, Drawable icon, boolean initState)
	{
		super(name, minorText, ID, icon, TextActionView.ACTION_CHECKBOX);
		setInitState(initState);
	}

	public boolean getInitState()
	{
		return _initState;
	}

	public void setInitState(boolean initState)
	{
		_initState = initState;
	}

	public void setListener(View.OnClickListener listener)
	{
		_listener = listener;
	}

	@Override
	public View.OnClickListener getActionListener()
	{
		return _listener;
	}
}
