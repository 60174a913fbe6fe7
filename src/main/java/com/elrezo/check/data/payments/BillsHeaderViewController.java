/*
 * Supplies a list header view that shows a section name, built from the bills_list_header layout.
 * The activity given at construction provides the layout inflater, and the same name is both shown
 * in the header and returned by getName.
 */
package com.elrezo.check.data.payments;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.list.HeaderViewController;

public class BillsHeaderViewController extends HeaderViewController {

	public static class HeaderViewHolder
	{
		public View layout;
		public TextView nameView;
		public TextView rightTextView;
	}
	
	protected String _name;
	protected HeaderViewHolder _holder;
	protected Activity _activity;
	
	
	public BillsHeaderViewController(Activity activity, String name) {
		super();
		
		_activity = activity;
		_name = name;
	}

	@Override
	public View getHeaderView() {
		
		// Inflate only on the first call; later calls reuse the same holder and only reset the
		// text, so every call returns one view instance. A null name is shown as "Unknown".
		if(_holder == null)
		{
			View holderLayout = _activity.getLayoutInflater().inflate(R.layout.bills_list_header, null);
			_holder = new HeaderViewHolder();
			_holder.layout = holderLayout;
					
			_holder.nameView = (TextView) holderLayout.findViewById(R.id.bills_header_name);
		}
		
		if(_name != null)
		{
			_holder.nameView.setText(_name);
		}
		else
		{
			_holder.nameView.setText("Unknown");
		}
		
		return _holder.layout;
	}

	@Override
	public String getName() {

		return _name;
	}

}
