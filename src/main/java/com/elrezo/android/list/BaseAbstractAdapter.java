/*
 * Base list adapter that keeps the owning activity and passes every row view through
 * FontUtils.setRobotoFont before returning it.
 */
package com.elrezo.android.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.util.FontUtils;

public abstract class BaseAbstractAdapter extends BaseAdapter
{

	protected AbstractActivity _context = null;
	public BaseAbstractAdapter(AbstractActivity context)
	{
		super();
		_context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Subclasses pass their finished row in here as convertView.
		FontUtils.setRobotoFont(_context, convertView);
		return convertView;
	}
}
