/*
 * Feeds FeeItem rows to a list view. setList must be called before the view asks for a count,
 * because _list has no initial value. getView reuses rows through a Holder stored in the view tag
 * and fills in amount, description and icon. A question icon appears only when the fee has an
 * explanation, and tapping it pops a dialog anchored to the icon. Each time a row is bound, the
 * adapter asks a BillPayAbstractActivity host to prefetch the hub for that fee amount.
 */
package com.elrezo.check.billpay.paymentHub;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.when.PopFromViewDialog;

import java.util.List;

public class PaymentFeesAdapter extends BaseAbstractAdapter {
	LayoutInflater mInflater;
	List<FeeItem> _list;

	public PaymentFeesAdapter(AbstractActivity context) {
		super(context);
		mInflater = context.getLayoutInflater();
		_context = context;
	}

	public int getCount() {
		return _list.size();
	}

	@Override
	public FeeItem getItem(int location) {
		return _list.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the row id, so ids are not stable if the list changes.
		return location;
	}

	public View getView(int location, View covertView, ViewGroup parent) {

		Holder holder;
		// handling reusing view
		if (covertView == null) {
			covertView = _context.getLayoutInflater().inflate(R.layout.fee_item, null);
			holder = new Holder();
			holder.icon = covertView.findViewById(R.id.fee_list_item_circle_icon);
			holder.questionIcon = (ImageView) covertView.findViewById(R.id.firstLineFeeQuestionIcon);
			holder.amount = (TextView) covertView.findViewById(R.id.firstLineAmount);
			holder.description = (TextView) covertView.findViewById(R.id.firstLineLabel);
			covertView.setTag(holder);
		} else {
			// A recycled row already holds its looked-up views in the tag, so no findViewById
			// calls are repeated.
			holder = (Holder) covertView.getTag();
		}

		final FeeItem feeItem = getItem(location);
		holder.amount.setText(feeItem.getFeeAmount());
		holder.description.setText(feeItem.getFeeDescription());
		holder.icon.setBackgroundResource(feeItem.getFeeIconId());
		// TextUtils.isEmpty is true for both null and "", so the icon hides only when neither
		// explanation part has text.
		if (TextUtils.isEmpty(feeItem.getFeeExplenationHeader()) && TextUtils.isEmpty(feeItem.getFeeExplenationMessage())) {
			holder.questionIcon.setVisibility(View.GONE);
		} else {
			holder.questionIcon.setVisibility(View.VISIBLE);
			// The listener is set again on every bind because a recycled row may last have shown a
			// different fee.
			initQuestionOnClick(holder.questionIcon, feeItem);
		}

		// Runs on every bind, so scrolling a row back into view requests the prefetch again.
		if (_context instanceof BillPayAbstractActivity) {
			((BillPayAbstractActivity) _context).preFetchHub(feeItem.getFeeAmount());
		}

		return covertView;
	}

	static class Holder {
		View icon;
		ImageView questionIcon;
		TextView amount;
		TextView description;

	}

	private void initQuestionOnClick(ImageView icon, final FeeItem feeItem) {
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is built only when ViewUtil.checkAndDisableView accepts this tap; it
				// shows the explanation message as HTML and no note.
				if (ViewUtil.checkAndDisableView(view, 1000)) {
					PopFromViewDialog _popDialog = new PopFromViewDialog(_context);
					_popDialog.setHeader(feeItem.getFeeExplenationHeader());
					_popDialog.setBodyHtml(feeItem.getFeeExplenationMessage());
					_popDialog.hideNote();
					_popDialog.popFromView(view);
				}
			}
		});

	}

	public void setList(List<FeeItem> list) {
		_list = list;
	}

}
