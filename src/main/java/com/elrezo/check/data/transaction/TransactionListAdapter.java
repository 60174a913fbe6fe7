/*
 * Binds a list of TransactionBean rows to transaction_item_layout views, showing description,
 * formatted amount, provider plus account name, and raw date text. setList must be called before
 * the list view asks for count or items, because _list starts null. Rows are recycled through a
 * tagged holder.
 */
package com.elrezo.check.data.transaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.util.FontUtils;

import java.util.List;

public class TransactionListAdapter extends BaseAdapter {
 
	Activity _context;
	List<TransactionBean> _list;	
	
	public TransactionListAdapter(Activity context) {
		_context = context;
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
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransactionHolder holder;
		  
		// Only a recycled view whose root id is the transaction item layout is reused; any other
		// view is replaced by a fresh inflation with no parent.
		if (convertView == null || convertView.getId() != R.id.transactionItemLayout) {
			convertView = (LinearLayout) _context.getLayoutInflater().inflate(R.layout.transaction_item_layout, null); 
			holder = new TransactionHolder();
			holder.accountName = (TextView)convertView.findViewById(R.id.transactionAccountName);
			holder.amount = (TextView)convertView.findViewById(R.id.transactionAmount);
			holder.transaction = (TextView)convertView.findViewById(R.id.transactionName);
			holder.date = (TextView)convertView.findViewById(R.id.transactionDate); 
			// Tagging the holder lets later reuse skip the findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (TransactionHolder)convertView.getTag();
		}
	    
	    TransactionBean item = _list.get(position);
	    
	    holder.transaction.setText(item.getDescription());
	    // Only an empty string becomes "0.00"; a null amount is passed through unchanged.
	    String amount = !"".equals(item.getAmount()) ? item.getAmount() : "0.00";
	    holder.amount.setText(ViewUtil.formatCurrencyValue(amount,item.getCurrency(),"###,##0.00"));
	    // Values are joined with a space; a null part prints as "null" by string concatenation.
	    holder.accountName.setText(item.getProviderName() + " " + item.getAccountName());
	    holder.date.setText(item.getDate());	  

		// The font is applied on every bind, including to reused rows.
		FontUtils.setRobotoFont(_context, convertView);
		
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must do that after replacing the list.
	 */
	public void setList(List<TransactionBean> list) {
		_list = list;
	}

	static class TransactionHolder {
		TextView accountName;
		TextView transaction;
		TextView amount;
		TextView date;
	}
}
