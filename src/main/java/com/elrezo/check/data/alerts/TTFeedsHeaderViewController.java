/*
 * Supplies a feeds list header: the first getHeaderView call inflates tt_feeds_list_header and
 * caches it in a holder. Every call then sets its name text to the given name, or "Unknown" when
 * the name is null.
 */
package com.elrezo.check.data.alerts;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.list.HeaderViewController;

public class TTFeedsHeaderViewController extends HeaderViewController {

	private Activity _activity;
	private String _name;
	private HeaderViewHolder _holder;
	
	public TTFeedsHeaderViewController(Activity pActivity, String pName) {
		this._activity = pActivity;
		this._name = pName;
	}
	
	@Override
	public View getHeaderView() {
		// The same view instance is returned on every call, so callers share one header.
		if (this._holder == null) {
			View layout = this._activity.getLayoutInflater().inflate(R.layout.tt_feeds_list_header, null);
			this._holder = new HeaderViewHolder();
			this._holder.layout = layout;
			this._holder.nameView = (TextView)layout.findViewById(R.id.feeds_header_name); 
		}
		
		if (_name != null) {
			_holder.nameView.setText(_name);
		} else{
			_holder.nameView.setText("Unknown");
		}
		
		return this._holder.layout;
	}

	@Override
	public String getName() {
		return this._name;
	}
	
	static class HeaderViewHolder{
		View layout;
		TextView nameView;
	}
	
}
