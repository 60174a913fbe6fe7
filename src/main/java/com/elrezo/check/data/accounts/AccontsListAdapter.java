/*
 * Adapts a list of ListItemBean to account rows in a list view. getView reuses a recycled account
 * row when it carries an AccountHolder tag, and otherwise inflates account_list_item and caches
 * its child views in a new holder. It then sets the name, the status text and the progress and
 * error visibility from the bean before handing the row to BaseAbstractAdapter.getView. setList
 * replaces the backing list and addItem appends to it.
 */
package com.elrezo.check.data.accounts;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.list.BaseAbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccontsListAdapter extends BaseAbstractAdapter {

	private static final String LOG_TAG = "AccountsListAdapter";
	protected static final int LAST_ITEM_TYPE = 0;
	protected static final int MIDDLE_ITEM_TYPE = 1;
	
	private List<ListItemBean> _list = new ArrayList<ListItemBean>();

	public AccontsListAdapter(AbstractActivity context) {
		super(context);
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		ClientLog.d(LOG_TAG, "get count " + getCount());

		AccountHolder holder = null;

		// Check if there is no view and then build it
		if (convertView == null || convertView.getId() == R.id.headerContainer || 
				convertView.getId() == R.layout.add_account_list_item
				|| convertView.getId() == R.layout.account_header_list_layout) {
			// Header and add-account views can arrive here for recycling, so they are replaced by
			// a fresh account row; getId() is compared both with a view id and with layout
			// resource ids.
			convertView = _context.getLayoutInflater()
					.inflate(R.layout.account_list_item, null);
			holder = new AccountHolder();
			holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.refreshingBar);
			holder.errorMsg = (TextView) convertView.findViewById(R.id.accountErrorMsg);
			holder.errorImage = (ImageView) convertView.findViewById(R.id.accountErrorImage);

			convertView.setTag(holder);
		} else {
			holder = (AccountHolder) convertView.getTag();
		}
		
		// A recycled view with no AccountHolder tag leaves holder null, so a fresh row is inflated
		// here as well.
		if(holder == null){
			convertView = _context.getLayoutInflater()
					.inflate(R.layout.account_list_item, null);
			holder = new AccountHolder();
			holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.refreshingBar);
			holder.errorMsg = (TextView) convertView.findViewById(R.id.accountErrorMsg);
			holder.errorImage = (ImageView) convertView.findViewById(R.id.accountErrorImage);

			convertView.setTag(holder);
		}
			
		ListItemBean bean = (ListItemBean) getItem(position);
		
		// While refreshing, the error text and image are hidden; the null check on progress is
		// made only in the non-refreshing branch.
		if(bean.isRefreshing()){
			holder.progress.setVisibility(View.VISIBLE);
			holder.errorMsg.setVisibility(View.GONE);
			holder.errorImage.setVisibility(View.GONE);
		} else if(holder.progress != null){
			holder.progress.setVisibility(View.GONE);
		}
				
		holder.accountName.setText(bean.getName());
		// Status text is drawn in grey (#808080); an empty status clears the text so a recycled
		// row does not keep the previous item's message.
		if(!TextUtils.isEmpty(bean.getStatusText())){
			holder.errorMsg.setText(bean.getStatusText());
			holder.errorMsg.setTextColor(Color.parseColor("#808080"));
		} else {
			holder.errorMsg.setText("");
		}
		
		//In case of error.
		if(bean.isError()){
			// This runs after the refreshing branch, so a bean that is both refreshing and in
			// error shows its message and image again.
			holder.errorMsg.setVisibility(View.VISIBLE);
			holder.errorImage.setVisibility(View.VISIBLE);
		} else {
			holder.errorMsg.setVisibility(View.GONE);
			holder.errorImage.setVisibility(View.GONE);
		}
		
		// The prepared row is passed on, and the base adapter's view is what the list receives.
		return super.getView(position, convertView, parent);
		
	} catch(Exception e){
		// Any failure is logged and rethrown with its cause.
		ClientLog.e(LOG_TAG, "Error!", e);
		throw new RuntimeException(e);
	}
	}
	
	public void setList(List<ListItemBean> list){
		// The given list is kept by reference, so later changes to it by the caller appear in the
		// adapter.
		_list = list;
	}
	
	public void addItem(ListItemBean listItem){
		_list.add(listItem);
	}

	/**
	 * Caches the row's child views in the view tag so a recycled row needs no repeated
	 * findViewById lookups.
	 */
	static class AccountHolder{
		TextView accountName;
		ProgressBar progress;
		ImageView errorImage;
		TextView  errorMsg;
	}
}
