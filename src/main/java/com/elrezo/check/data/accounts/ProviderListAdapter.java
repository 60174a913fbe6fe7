/*
 * Feeds a list of ListItemBean rows into a list view, inflating provider_list_item and filling
 * each row's icon, name, optional minor text and refresh spinner. Child views are looked up once
 * and cached in an AccountHolder stored as the row's tag, so recycled rows skip findViewById.
 * Setting a last-item background color splits the rows into two view types, so the last row is
 * recycled apart from the others.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the provider list.
 */
public class ProviderListAdapter extends BaseAdapter{
	
	protected static final int LAST_ITEM_TYPE = 0;
	protected static final int MIDDLE_ITEM_TYPE = 1;
	
	private static final String LOG_TAG = "AccountsListAdapter";

	//Each item in list implemented by ListItemBean
	private List<ListItemBean> _list;
	private Activity _context;

	/**
	 * Null by default; this class reads only whether it is null, to choose the view types.
	 */
	private String lastItemBgColor = null;
	
	public ProviderListAdapter(Activity c) {
        _context = c;
        _list = new ArrayList<ListItemBean>();
    }
	/**
	 * returns count of view types. The last item has its own type when a last item background color is set.
	 */
	@Override
	public int getViewTypeCount() {
		if (getLastItemBgColor() != null){
			return 2;
		}else{
			return 1;
		}
	}
	@Override
	public int getItemViewType(int position) {
		// With 5 items and a color set, position 4 gets LAST_ITEM_TYPE (0) and positions 0 to 3
		// get MIDDLE_ITEM_TYPE (1); with no color every position gets 1.
		return (position == getCount() - 1 && getLastItemBgColor() != null) ?  LAST_ITEM_TYPE : MIDDLE_ITEM_TYPE;
	}
	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	/**
	 * Rows are recycled through the AccountHolder tag, so every field must be set on every call,
	 * or values from another row stay visible. Any exception is logged and rethrown.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			AccountHolder holder;
			if (convertView == null) {
				convertView = _context.getLayoutInflater().inflate(
						R.layout.provider_list_item, null);
				holder = new AccountHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.accountIcon);
				holder.accountName = (TextView) convertView
						.findViewById(R.id.accountName);
				holder.minorText = (TextView) convertView.findViewById(R.id.minor_text);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.refreshingBar);
				convertView.setTag(holder);
			}
			else{
				holder = (AccountHolder) convertView.getTag();
			}
			
			ListItemBean item = (ListItemBean) getItem(position);
			if (item.isRefreshing()){
				holder.progress.setVisibility(View.VISIBLE);
			}
			else{
				if (holder.progress != null){
					holder.progress.setVisibility(View.GONE);
				}
			}
			if (holder.icon != null){
				if (item.getIcon() != null){
					holder.icon.setImageDrawable(item.getIcon());
					holder.icon.setVisibility(View.VISIBLE);
				}
				else{
					holder.icon.setVisibility(View.GONE);
				}
			}
			

			holder.accountName.setText(item.getName());
			
			String minorText = item.getMinorText();
			if (holder.minorText != null){
				// The marker "--Empty--" is treated like missing text and hides the line.
				if (TextUtils.isEmpty(minorText) || minorText.equals("--Empty--")){
					holder.minorText.setVisibility(View.GONE);
				}
				else{
					holder.minorText.setVisibility(View.VISIBLE);
					holder.minorText.setText(minorText);
				}
			}
            // Runs on every call, so recycled rows get the font as well.
            FontUtils.setRobotoFont(_context, convertView);
			return convertView;
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps the caller's list itself, not a copy. Neither this method nor addItem notifies the
	 * view, so callers must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<ListItemBean> list) {
		_list = list;
	}
	public void addItem(ListItemBean listItem){
		_list.add(listItem);
	}

	static class AccountHolder{
		ImageView icon;
		TextView accountName;
		TextView minorText;
		ImageView arrow;
		ProgressBar progress;
	}
	public void setLastItemBgColor(String lastItemBgColor) {
		this.lastItemBgColor = lastItemBgColor;
	}
	public String getLastItemBgColor() {
		return lastItemBgColor;
	}
}
