/*
 * Renders one month's bills from a MonthlyBills as rows with a status icon, two text lines and a
 * value. Each HistoryBill's action string decides both the row's icon and whether tapping the row
 * passes that action to ShowStatementInterruptHandler with the owning activity. Rows are recycled
 * through a Holder tag, and every bound field, including the click listener, is reset on each bind
 * so a recycled row keeps nothing from its previous bill.
 */
package com.elrezo.android.fileCabinet;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.interrupt.ShowStatementInterruptHandler;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.reports.bills.history.data.HistoryBill;
import com.elrezo.check.reports.bills.history.data.MonthlyBills;

public class FileCabinetListAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "FileCabinetListAdapter";
	private MonthlyBills _monthlyBills;
	private AbstractActivity activity;
	
	public FileCabinetListAdapter(AbstractActivity activity){
		this.activity = activity;
		webViewInteruptClient = new WebViewInteruptClient(activity);
	}
	
	public int getCount() {
		// Zero until setAccountBillsHistory supplies data, so an adapter created before binding
		// shows nothing.
		return _monthlyBills == null ? 0 : _monthlyBills.size();
	}

	public Object getItem(int position) {
		return _monthlyBills.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		HistoryBill historyBill = _monthlyBills.get(position);
		
		// Only a view tagged with this Holder is reused; otherwise the row layout is inflated and
		// its four child views are looked up once and cached.
		if ((convertView == null) || !(convertView.getTag() instanceof Holder)) {

			LayoutInflater inflater = getActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.file_cabinet_list_item, null);
			holder = new Holder();
			holder._icon = ((ImageView) convertView
					.findViewById(R.id.file_cabinet_list_item_circled_icon));
			
			holder._firstLine = ((TextView) convertView
				.findViewById(R.id.file_cabinet_list_item_first_line));
			
			holder._secondLine = ((TextView) convertView
				.findViewById(R.id.file_cabinet_list_item_second_line));
			
			holder._value = ((TextView) convertView
					.findViewById(R.id.file_cabinet_list_item_value));
			
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		
		// A bill with a null or empty action gets the green circle; one with an action gets the
		// has-statement circle, matching the click handling below.
		holder._icon.setImageDrawable(getActivity().getResources().getDrawable(
				TextUtils.isEmpty(historyBill.getAction()) ? R.drawable.green_circle : 
					R.drawable.file_cabinet_has_statement_circle));
		holder._firstLine.setText(historyBill.getFirstLine());
		
		String text = historyBill.getSecondLine();
		holder._secondLine.setText(text);
		// GONE rather than INVISIBLE, so a bill with no second line takes no vertical space in its
		// row.
		holder._secondLine.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		
		holder._value.setText(historyBill.getValue());

		if(!TextUtils.isEmpty(historyBill.getAction())){
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ShowStatementInterruptHandler.getInstance().doInterrupt(getActivity(), historyBill.getAction());
				}
			});
		} else {
			// Clearing is needed because a recycled row may still carry the listener of a bill
			// that had an action.
			convertView.setOnClickListener(null);
		}
		FontUtils.setRobotoFont(activity, convertView);
		// convertView is the recycled view, or the row inflated above.
		ViewUtil.setPipeHeight(convertView);
		return convertView;
	}
	
	public AbstractActivity getActivity() {
		return activity;
	}

	public void setActivity(AbstractActivity activity) {
		this.activity = activity;
	}

	public void setAccountBillsHistory(MonthlyBills monthlyBills) {
		this._monthlyBills = monthlyBills;
	}
	
	protected WebViewInteruptClient getWebViewInteruptClient() {
		return webViewInteruptClient;
	}
	
	protected void setWebViewInteruptClient(
			WebViewInteruptClient webViewInteruptClient) {
		this.webViewInteruptClient = webViewInteruptClient;
	}



	private WebViewInteruptClient webViewInteruptClient;
	
	public class Holder {
		ImageView _icon;
		TextView _firstLine;
		TextView _secondLine;
		TextView _value;
	}
}
