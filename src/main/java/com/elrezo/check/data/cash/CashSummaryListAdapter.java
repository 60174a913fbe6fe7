/*
 * Binds a list of account cash summaries to row views for a list widget, reusing inflated rows
 * through a holder kept in each row's tag. Ordinary rows show first and second lines, an optional
 * formatted balance and an optional colored status. Rows whose account name is "adBean" are handed
 * wholly to the base adapter. setList must be called before the widget asks for a count or items.
 */
package com.elrezo.check.data.cash;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.check.data.payments.PaymentsListAdapter;

import java.util.List;

public class CashSummaryListAdapter extends BaseAbstractAdapter {

	/**
	 * Supplied only through setList; getCount and getItem dereference it, so it must be set first.
	 */
	List<AccountCashSummaryBean> _list;

	private static final String LOG_TAG = "CashSummaryListAdapter";
	protected static final int REGULAR_ITEM_TYPE = 1;

	private static final String FIRST = "first";
	private static final String LAST = "last";
	
	public static final String CASH_ROW_AD_TYPE = "CASH_ROW_AD_TYPE";
	public static final String CASH_ROW_AD_COMPONENT_NAME = "CASH_ROW_AD_COMPONENT_NAME";


	public CashSummaryListAdapter(AbstractActivity context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {	
		return REGULAR_ITEM_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		
			return REGULAR_ITEM_TYPE;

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
		return position;
	}

	/**
	 * Returns either a freshly inflated row or the recycled convertView, filled for the item at
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClientLog.d(LOG_TAG, "getView " + position);
		View row = null;
		CashSummaryHolder holder;
		// The holder caches the child views so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			row = _context.getLayoutInflater().inflate(
					R.layout.cash_list_item_layout, null);
			holder = new CashSummaryHolder();
			holder.firstLineLabel = (TextView) row.findViewById(R.id.firstLineLabel);
			holder.secondLineLabel = (TextView) row.findViewById(R.id.secondLineLabel);
			holder.balance = (TextView) row.findViewById(R.id.balance);
			holder.statusBullet = (TextView) row.findViewById(R.id.statusBullet);
			holder.statusText = (TextView) row.findViewById(R.id.statusText);
			
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (CashSummaryHolder) row.getTag();
		}

		// Recycled rows may still show the previous item's balance or status, so these views are
		// hidden first and re-shown only when this item has data for them.
		if (holder.statusText != null){
			holder.statusText.setVisibility(View.GONE);
		}
		
		if (holder.statusBullet != null) {
			holder.statusBullet.setVisibility(View.GONE);
		}
		
		if (holder.balance != null) {
			holder.balance.setVisibility(View.GONE);
		}
		
		
		AccountCashSummaryBean item = _list.get(position);
		// Ad placeholder rows skip the text binding and are produced entirely by the base class.
		if (item.getAccountName().equals("adBean")){
			row = super.getView(position, row, parent);
			
		} else {
			holder.firstLineLabel.setText(item.getFirstLine());
			holder.secondLineLabel.setText(item.getSecondLine());
	
			String balanceStr = "";
			String currency = item.getCurrency() != null? item.getCurrency():"";
			if (!TextUtils.isEmpty(item.getBalance())) {
				holder.balance.setVisibility(View.VISIBLE);
				// A balance containing a comma is shown raw. For example, "1,200.50" with currency
				// "$" becomes "$1,200.50". Otherwise the balance goes through the currency
				// formatter.
				if (item.getBalance().indexOf(",") < 0){
					try{ 
						holder.balance.setText(ViewUtil.formatCurrencyValue (item.getBalance(), item.getCurrency()));
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error in number format",e);
							// If formatting throws, falls back to the raw currency prefix plus
							// balance. A null currency contributes an empty prefix.
							balanceStr = currency + item.getBalance();
							holder.balance.setText(balanceStr);
					} 
				} else {
						
					balanceStr = currency + item.getBalance();
					holder.balance.setText(balanceStr);
				}
			}
	
			// The bullet and the text take the same color, resolved from the item's status color.
			if (!TextUtils.isEmpty(item.getStatusText())) {
				holder.statusBullet.setVisibility(View.VISIBLE);
				holder.statusBullet.setTextColor(PaymentsListAdapter.getTextColor(_context, item.getStatusColor()));
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(item.getStatusText());
				holder.statusText.setTextColor(PaymentsListAdapter.getTextColor(_context, item.getStatusColor()));
			}
			// The base class gets the bound row last and may decorate or replace it before the
			// pipe height is set.
			row = super.getView(position, row, parent);
			ViewUtil.setPipeHeight(row);
		}

		
		return row;
	}

	public void setList(List<AccountCashSummaryBean> list) {
		_list = list;
		
	}

	static class CashSummaryHolder {
		TextView balance;
		TextView firstLineLabel;
		TextView secondLineLabel;
		TextView statusBullet;
		TextView statusText;
		
	}


}
