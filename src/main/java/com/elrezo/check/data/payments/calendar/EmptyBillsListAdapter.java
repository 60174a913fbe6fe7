/*
 * Adapter content of exactly one placeholder row, inflated from the empty bill list item layout
 * and styled with the Roboto font.
 */
package com.elrezo.check.data.payments.calendar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrezo.R;
import com.elrezo.android.util.FontUtils;

public class EmptyBillsListAdapter extends BaseAdapter {

	private Activity _context;

	public EmptyBillsListAdapter(Activity context) {
		setContext(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// The only position is 0, so this returns "0".
		return ""+position;
	}
	
	public boolean areAllItemsSelectable() {
		return false;
	}
	
	public boolean isSelectable(int position) {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View usedView, ViewGroup parent) {
		
		// Inflates a new view on every call, ignoring usedView, and without a parent, so the
		// layout root's layout parameters are not applied.
		View emptyBillView = getContext().getLayoutInflater().inflate(R.layout.empty_bill_list_item, null);
		FontUtils.setRobotoFont(_context, emptyBillView);
		
		return emptyBillView;
	}
	
	private Activity getContext() {
		return _context;
	}

	private void setContext(Activity context) {
		_context = context;
	}

}
