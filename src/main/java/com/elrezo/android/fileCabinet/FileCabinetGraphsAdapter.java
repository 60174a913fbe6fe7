/*
 * Lists the account bill histories in an AccountsBillsHistory as one row each, inflating
 * graph_bean_item and writing the entry's title into it. Rows are recycled through a Holder stored
 * as the view's tag, so findViewById runs only when a row is first inflated. The data can be
 * swapped with setAccountsBillsHistory.
 */
package com.elrezo.android.fileCabinet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.reports.bills.history.data.AccountBillsHistory;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;

public class FileCabinetGraphsAdapter extends BaseAdapter {
	
	private AccountsBillsHistory _accountsBillsHistory;
	private Activity _context;

	public FileCabinetGraphsAdapter(Activity context, AccountsBillsHistory accountsBillsHistory){
		
		this.setContext(context);
		this.setAccountsBillsHistory(accountsBillsHistory);
	}
	
	@Override
	public int getCount() {
		// A null history counts as empty, so the list shows no rows instead of failing before data
		// is set.
		return _accountsBillsHistory == null ? 0 : _accountsBillsHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return _accountsBillsHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Holder holder = null;
		
		AccountBillsHistory accountBillsHistory = _accountsBillsHistory.get(position); 
		
		// A recycled view is reused only if its tag is this adapter's Holder; anything else is
		// inflated fresh, so the cast in the else branch cannot fail.
		if ((view == null) || !(view.getTag() instanceof Holder)) {

			LayoutInflater inflater = getContext().getLayoutInflater();
			view = inflater.inflate(R.layout.graph_bean_item, null);

			TextView title = ((TextView) view.findViewById(R.id.firstLine));

			holder = new Holder();
			holder._title = title;
			
			view.setTag(holder);
		} else {

			holder = (Holder) view.getTag();
		}
		
		String title = accountBillsHistory.getTitle();
		
		holder._title.setText(title);

		FontUtils.setRobotoFont(_context, view);
		return view;
	}

	private Activity getContext() {
		return _context;
	}

	private void setContext(Activity context) {
		this._context = context;
	}

	public void setAccountsBillsHistory(AccountsBillsHistory accountsBillsHistory) {
		this._accountsBillsHistory = accountsBillsHistory;
	}

	class Holder {
		TextView _title;
	}
}
