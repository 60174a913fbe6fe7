/*
 * Backs the bill selection list. Each row is a checkbox titled with the bill's title and checked
 * when the bill has a due date, with rows recycled through a holder kept in the view tag. A tap on
 * a checkbox restores its due-date state and forwards to the listener given to
 * setOnItemClickListener, so checkbox taps and row taps reach the same handler.
 */
package com.elrezo.check.oneux.zip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.data.payments.BillBean;

import java.util.List;

public class ZipReminderSelectionAdapter extends BaseAbstractAdapter {

	private static final String LOG_TAG = "ZipProviderSelectionAdapter";

	/**
	 * Must be set through setList before the adapter is attached; getCount and getItem dereference
	 * it.
	 */
	List<BillBean> _list;
	private AdapterView.OnItemClickListener _onItemClickListener;

	public static final String DUMMY_FOR_END_ITEM = "DUMMY_FOR_END_ITEM";

	public ZipReminderSelectionAdapter(AbstractActivity context) {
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
		return position;
	}

	public void setList(List<BillBean> list) {
		_list = list;
	}

	public List<BillBean> getList() {
		return _list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ClientLog.d(LOG_TAG, "getView " + position);

		final BillBean bean = _list.get(position);

		ZipReminderSelectionHolder holder;

		// A recycled view without a holder tag is handled like no view and inflated afresh.
		if (convertView == null || convertView.getTag() == null) {

			LayoutInflater layoutInflater = _context.getLayoutInflater();
			convertView = (LinearLayout) layoutInflater.inflate(
					R.layout.one_ux_wizard_zip_reminder_select_item, null);
			holder = new ZipReminderSelectionHolder();
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.one_ux_wizard_zip_reminder_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ZipReminderSelectionHolder) convertView.getTag();
		}
		final ZipReminderSelectionHolder holderfinal = holder;
		setCheckboxState(holder, bean);
		holder.checkbox.setText(bean.getTitle());


		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap has already toggled the checkbox. Resetting it keeps the box showing
				// whether the bill has a due date, not the tap. The listener must be set before
				// any click, and it receives a null parent and id 0.
				setCheckboxState(holderfinal, bean);
				_onItemClickListener.onItemClick(null, v, position, 0);
			}
		});

		FontUtils.setRobotoFont(_context, convertView);

		return convertView;
	}
	
	/**
	 * Checked exactly when the bill has a due date.
	 */
	public void setCheckboxState(ZipReminderSelectionHolder holder, BillBean bean) {
		if (bean.getDueDateAsDate() != null){
			holder.checkbox.setChecked(true);
		} else{
			holder.checkbox.setChecked(false);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		_onItemClickListener = onItemClickListener;
	}

	static class ZipReminderSelectionHolder {
		CheckBox checkbox;
	}

}
