/*
 * Backs an Android list of payment methods: each row binds one entry of the list given to setList,
 * and when the anonymous row is enabled, one extra trailing row shows the configured row text.
 * getView picks the layout by view type and hands off to doAdItem or doRegularItem. Regular rows
 * then pick one of three presentation paths from the bean's status flags. setList must be called
 * before the adapter is queried, since the constructor leaves the list unset and every count, item
 * and row method reads it.
 */
package com.elrezo.check.billpay.method;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;

import java.util.List;

public class PaymentMethodAdapter extends BaseAdapter {

	/**
	 * The ordinals serve directly as Android view types, so getViewTypeCount returns the number of
	 * constants (two), and getView maps an ordinal back with values()[type].
	 */
	private static enum ItemViewType {
		REGULAR, AD
	}

	Activity _context;
	List<PaymentMethodBean> _list;
	private String _rowText;
	private boolean _showAnonymousRow;
	private PaymentMethodType _adPaymentMethodType;

	public PaymentMethodAdapter(final Activity context,
			final PaymentMethodType adPaymentMethodType, final String rowText,
			final boolean showAnonymousRow) {
		setContext(context);
		setAdPaymentMethodType(adPaymentMethodType);
		setRowText(rowText);
		setShowAnonymousRow(showAnonymousRow);
	}

	@Override
	public int getCount() {
		// With three beans and the anonymous row enabled the count is 4, and position 3 is the
		// extra row.
		return isShowAnonymousRow() ? _list.size() + 1 : _list.size();
	}

	@Override
	public int getItemViewType(final int position) {
		int itemViewType = ItemViewType.REGULAR.ordinal();
		// Only the position one past the end of the list is the extra row; every other position is
		// a regular bean row.
		if (isShowAnonymousRow() && position == _list.size()) {
			itemViewType = ItemViewType.AD.ordinal();
		}
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		return ItemViewType.values().length;
	}

	@Override
	public Object getItem(final int position) {
		PaymentMethodBean paymentMethodBean = null;
		// Past the list end, a new anonymous bean typed with the configured ad payment method type
		// is built on every call. If the extra row is disabled, null is returned.
		if (position < _list.size()) {
			paymentMethodBean = _list.get(position);
		} else if (isShowAnonymousRow()) {
			paymentMethodBean = new PaymentMethodBean();
			paymentMethodBean.setPaymentMethodType(getAdPaymentMethodType());
			paymentMethodBean.setAnonymous(true);
		}
		return paymentMethodBean;
	}

	@Override
	public long getItemId(final int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final int type = getItemViewType(position);
		// Decoding depends on getItemViewType returning an ordinal of this enum.
		final ItemViewType itemViewType = ItemViewType.values()[type];
		switch (itemViewType) {
		case REGULAR:
			convertView = doRegularItem(position, convertView);
			break;
		case AD:
			convertView = doAdItem(position, convertView);
			break;
		default:
			break;
		}
		ViewUtil.setPipeHeight(convertView);
		return convertView;
	}

	private View doAdItem(final int position, View convertView) {
		RowAdHolder rowAdHolder;
		// A recycled view is reused only if it carries the ad layout's id; otherwise a fresh row
		// is inflated and its holder stored in the tag.
		if (convertView != null
				&& convertView.getId() == R.id.bills_row_ad_layout_id) {
			rowAdHolder = (RowAdHolder) convertView.getTag();
		} else {
			rowAdHolder = new RowAdHolder();
			final LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.bills_row_ad_layout, null,
					false);

			rowAdHolder.text = (TextView) convertView
					.findViewById(R.id.bills_row_ad_text);

			convertView.setTag(rowAdHolder);
		}

		// The text is set on every bind, not only at inflation, so a recycled row never keeps
		// stale text.
		final String rowText = getRowText();
		rowAdHolder.text.setText(rowText);
		convertView.setClickable(false);

		return convertView;
	}

	public View doRegularItem(final int position, View convertView) {
		PaymentMethodHolder holder;
		// Recycling happens only when the given view's id matches this row layout's id; any other
		// view is discarded and a fresh row inflated.
		if (convertView != null
				&& (convertView.getId() == R.id.screen_40_list_item_layout)) {
			holder = (PaymentMethodHolder) convertView.getTag();
		} else {
			convertView = getContext().getLayoutInflater().inflate(
					R.layout.payment_method_item, null);
			holder = new PaymentMethodHolder();
			holder.firstLineLabel = (TextView) convertView
					.findViewById(R.id.firstLineLabel);
			holder.secondLineLabel = (TextView) convertView
					.findViewById(R.id.secondLineLabel);
			holder.balance = (TextView) convertView
					.findViewById(R.id.balance);
			holder.circleIconImageView = convertView
					.findViewById(R.id.payment_method_list_item_circle_icon);

			holder.firstLineRightFirstLine = (TextView) convertView
					.findViewById(R.id.firstLineRightFirstLine);
			holder.firstLineRightSecondLine = (TextView) convertView
					.findViewById(R.id.firstLineRightSecondLine);

			// These two labels get fixed texts once, at inflation; later binds only toggle their
			// visibility.
			holder.firstLineRightFirstLine
					.setText(ReplacableText.BALANCE.getText());
			holder.firstLineRightSecondLine
					.setText(ReplacableText.UNKNOWN.getText());
			convertView.setTag(holder);
		}

		// Indexing the list directly is valid because getView routes only positions below the list
		// size here.
		final PaymentMethodBean bean = _list.get(position);

		holder.firstLineLabel.setText(bean.getFirstLine());
		holder.secondLineLabel.setText(bean.getSecondLine());
		
		
		// There are three paths. A status that is not OK hides the balance, shows the two fixed
		// labels and uses green icons. An OK status in an alert state shows the balance with gray
		// icons. Otherwise the balance shows with green icons.
		if (!bean.getIsStatusOk()) {
			handleStatusNotOk(holder, bean);
		} else {
			if (shouldShowAlertImageAccordingToStatus(bean)) {
				handleShouldShowAlertImageAccordingToStatus(holder, bean);
			} else {
				handleAllOk(holder, bean);
			}
		}
		
		FontUtils.setRobotoFont(getContext(), convertView);

		return convertView;
	}

	private void handleAllOk(PaymentMethodHolder holder,
			PaymentMethodBean bean) {
		setValue(holder, bean);
		holder.balance.setVisibility(View.VISIBLE);
		holder.firstLineRightFirstLine.setVisibility(View.GONE);
		holder.firstLineRightSecondLine.setVisibility(View.GONE);
		
		PaymentMethodType methodTypeEnum = bean.getPaymentMethodType();
		// Null is mapped to UNKNOWN because switching on a null enum throws a
		// NullPointerException; the default case then picks the plain circle.
		if (methodTypeEnum == null) {
			methodTypeEnum = PaymentMethodType.UNKNOWN;
		}
		
		
		switch (methodTypeEnum) {
		case ACH:
			// Only this path distinguishes anonymous ACH entries, giving them the e-check icon
			// instead of the bank icon.
			final int iconRes = bean.isAnonymous() ? R.drawable.green_circle_echeck_icon : R.drawable.green_circle_bank_icon;
			holder.circleIconImageView
			.setBackgroundDrawable(getContext().getResources()
					.getDrawable(iconRes));
			
			break;
		case CREDIT_CARD:
		case DEBIT_CARD:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.green_circle_credit_card_icon));
			break;
		default:
			holder.circleIconImageView
			.setBackgroundDrawable(getContext().getResources()
					.getDrawable(R.drawable.green_circle));
			break;
		}
	}

	private void setValue(PaymentMethodHolder holder, PaymentMethodBean bean) {
		// A null currency becomes an empty prefix, so the text begins with the balance itself.
		String currency;
	      if (bean.getCurrency() != null)
	      {
	        currency = bean.getCurrency();
	      }
	      else
	      {
	        currency = "";
	      }
	      final String balance = bean.getBalance();
	      // A balance that is empty or already contains a comma is shown raw after the currency.
	      // For example "$" with "1,200.50" shows "$1,200.50", while "1200.50" goes through
	      // formatCurrencyValue.
	      if ((TextUtils.isEmpty(balance)) || (balance.contains(","))) {
	    	  holder.balance.setText(currency + balance);
	      } else {
	    	  holder.balance.setText(ViewUtil.formatCurrencyValue(balance, currency));
	      }
	}

	private void handleShouldShowAlertImageAccordingToStatus(
			PaymentMethodHolder holder, PaymentMethodBean bean) {
		setValue(holder, bean);
		holder.balance.setVisibility(View.VISIBLE);
		holder.firstLineRightFirstLine.setVisibility(View.GONE);
		holder.firstLineRightSecondLine.setVisibility(View.GONE);
		PaymentMethodType paymentMethodType = bean.getPaymentMethodType();
		if (paymentMethodType == null) {
			paymentMethodType = PaymentMethodType.UNKNOWN;
		}
		
		switch (paymentMethodType) {
		case ACH:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.gray_circle_bank_icon));
			break;
		case CREDIT_CARD:
		case DEBIT_CARD:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.gray_circle_credit_card_icon));
			break;
		default:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.gray_circle));
			break;
		}
	}

	/**
	 * setValue is not called here, so the balance view keeps its previous text but is hidden.
	 */
	private void handleStatusNotOk(PaymentMethodHolder holder,
			PaymentMethodBean bean) {
		holder.balance.setVisibility(View.GONE);
		holder.firstLineRightFirstLine.setVisibility(View.VISIBLE);
		holder.firstLineRightSecondLine.setVisibility(View.VISIBLE);
		PaymentMethodType paymentMethodType = bean.getPaymentMethodType();
		if (paymentMethodType == null) {
			paymentMethodType = PaymentMethodType.UNKNOWN;
		}
		switch (paymentMethodType) {
		case ACH:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.green_circle_bank_icon));
			break;
		case CREDIT_CARD:
		case DEBIT_CARD:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.green_circle_credit_card_icon));
			break;
		default:
			holder.circleIconImageView
					.setBackgroundDrawable(getContext().getResources()
							.getDrawable(R.drawable.green_circle));
			break;
		}
	}

	/**
	 * Returns true only for NSF, BLOCKED, BAD, BAD_WITH_OWE and INVALID; a null or any other
	 * status returns false.
	 */
	private boolean shouldShowAlertImageAccordingToStatus(
			PaymentMethodBean bean) {
		final PaymentMethodStatus paymentMethodStatus = bean
				.getPaymentMethodStatus();
		if (paymentMethodStatus != null) {
			switch (paymentMethodStatus) {
			case NSF:
			case BLOCKED:
			case BAD:
			case BAD_WITH_OWE:
			case INVALID:
				return true;
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * Cached in the row's tag so that rebinding a recycled row skips the findViewById lookups.
	 */
	static class PaymentMethodHolder {
		TextView firstLineLabel;
		TextView secondLineLabel;
		TextView balance;
		View circleIconImageView;
		TextView firstLineRightFirstLine;
		TextView firstLineRightSecondLine;
	}

	public void setList(final List<PaymentMethodBean> list) {
		_list = list;
	}

	public String getRowText() {
		return _rowText;
	}

	public void setRowText(String _rowText) {
		this._rowText = _rowText;
	}

	public boolean isShowAnonymousRow() {
		return _showAnonymousRow;
	}

	public void setShowAnonymousRow(boolean _showAnonymousRow) {
		this._showAnonymousRow = _showAnonymousRow;
	}

	public PaymentMethodType getAdPaymentMethodType() {
		return _adPaymentMethodType;
	}

	public void setAdPaymentMethodType(
			PaymentMethodType _adPaymentMethodType) {
		this._adPaymentMethodType = _adPaymentMethodType;
	}

	public Activity getContext() {
		return _context;
	}

	public void setContext(Activity context) {
		this._context = context;
	}
	
	/**
	 * Holder stored in the extra row's tag, keeping its single text view for reuse.
	 */
	public class RowAdHolder {
		public TextView text;
	}
}
