/*
 * Renders a list of BillBean rows into bill_item views, reusing each inflated row through a Holder
 * stored in its tag. Each getView call first hides or clears the optional parts, then fills the
 * labels, status text and circle, action button and two value fields from the bean. The two static
 * helpers map color names from the bean to drawables and text colors. Tapping a row's button sends
 * that bean's action, plus an optional tracking parameter from the activity's intent, to
 * WebViewInteruptClient. getCount reads _list with no null check, so setList supplies the rows
 * before the adapter is queried.
 */
package com.elrezo.check.data.payments;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.android.manager.APIManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillRenderUtils;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.data.payments.bill.Category;

import java.util.List;

public class PaymentsListAdapter extends BaseAbstractAdapter {

	/**
	 * The rows as passed to setList; the adapter keeps this reference rather than a copy.
	 */
	List<BillBean> _list;
	LayoutInflater mInflater;

	public PaymentsListAdapter(AbstractActivity context) {
		super(context);
		mInflater = context.getLayoutInflater();
		_context = context;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public BillBean getItem(int location) {
		return _list.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	/**
	 * Holds the row's subviews in the view tag, so a recycled row skips the findViewById lookups.
	 */
	static class Holder {
		TextView firstLineLabel;
		TextView secondLineLabel;
		TextView firstValue;
		TextView secondValue;
		TextView dueDateText;
		TextView markAsPaid;
		TextView actionBtn;
		View paymentStatusImage;
		View button;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {

		Holder holder;

		if (view == null) {
			view = _context.getLayoutInflater().inflate(R.layout.bill_item, null);

			holder = new Holder();
			holder.firstLineLabel = (TextView) view.findViewById(R.id.firstLineLabel);
			holder.secondLineLabel = (TextView) view.findViewById(R.id.secondLineLabel);
			holder.firstValue = (TextView) view.findViewById(R.id.balance);
			holder.secondValue = (TextView) view.findViewById(R.id.min);
			holder.dueDateText = (TextView) view.findViewById(R.id.dueDateText);
			// actionBtn and button both refer to payBtn: the TextView field carries the text, and
			// the View field carries visibility and the click listener.
			holder.actionBtn = (TextView) view.findViewById(R.id.payBtn);
			holder.paymentStatusImage = view.findViewById(R.id.paymentStatusImage);
			holder.button = view.findViewById(R.id.payBtn);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// A recycled row may still show the previous bean's status, button, values or circle, so
		// every optional part is reset before binding.
		holder.dueDateText.setVisibility(View.INVISIBLE);
		holder.button.setVisibility(View.INVISIBLE);
		holder.secondValue.setVisibility(View.GONE);
		holder.firstValue.setVisibility(View.GONE);
		holder.paymentStatusImage.setBackgroundDrawable(null);

		final BillBean bean = getItem(location);
		// The listener is rebuilt on each bind so a recycled row's click acts on its current bean.
		holder.button.setOnClickListener(getOnActionClickListener(bean, _context));

		holder.firstLineLabel.setText(bean.getFirstLine());
		holder.secondLineLabel.setText(bean.getSecondLine());

		if (!TextUtils.isEmpty(bean.getStatusText())) {
			holder.dueDateText.setVisibility(View.VISIBLE);
			holder.dueDateText.setText(bean.getStatusText());
			holder.dueDateText.setTextColor(getTextColor(_context, bean.getStatusColor()));
			
			// The arrowed variant of the circle is used for status, chosen from the same color
			// name as the text.
			int circleImage = getCircleImage(bean.getStatusColor(), true);
			holder.paymentStatusImage.setBackgroundDrawable(_context.getResources().getDrawable(circleImage));
		}

		// The button appears only when a status exists, that status is not ZOMBIE, and the button
		// text is non-empty.
		if (bean.getPaymentStatus() != null
				&& !PaymentStatus.ZOMBIE.equals(bean.getPaymentStatus())
				&& !TextUtils.isEmpty(bean.getButtonText())) {
			String actionText = bean.getButtonText();
			holder.button.setVisibility(View.VISIBLE);
			holder.actionBtn.setVisibility(View.VISIBLE);
			holder.actionBtn.setText(actionText);
		}

		//
		// Values
		//
		String firstValueText = bean.getFirstValueText();
		Double firstValue = bean.getFirstValue();

		String secondValueText = bean.getSecondValueText();
		Double secondValue = bean.getSecondValue();

		boolean hasFirstValue = false, hasSecondValue = false;

		// Supplied text takes priority over the number and uses the bean's named color.
		if (!TextUtils.isEmpty(firstValueText)) {
			holder.firstValue.setVisibility(View.VISIBLE);
			holder.firstValue.setText(firstValueText);
			holder.firstValue.setTextColor(getTextColor(_context, bean.getFirstValueColor()));
		} else {

			// With no text, the formatted amount is shown in black, and the flag records that a
			// number, not text, fills this slot.
			hasFirstValue = true;
			holder.firstValue.setVisibility(View.VISIBLE);
			holder.firstValue.setTextColor(Color.parseColor("black"));
			holder.firstValue.setText(BillRenderUtils.formatAmountAsInteger(firstValue, bean.getCurrency()));
		}

		if (!TextUtils.isEmpty(secondValueText)) {
			holder.secondValue.setVisibility(View.VISIBLE);
			holder.secondValue.setText(secondValueText);
			holder.secondValue.setTextColor(getTextColor(_context, bean.getSecondValueColor()));
		} else {

			// A missing second amount leaves the field INVISIBLE rather than GONE, so it still
			// takes up layout space.
			if (secondValue != null) {
				hasSecondValue = true;
				holder.secondValue.setVisibility(View.VISIBLE);
				holder.secondValue.setTextColor(Color.parseColor("#909090"));

				String min = BillRenderUtils.formatAmountAsInteger(secondValue, bean.getCurrency());
				holder.secondValue.setText(min);
			} else {
				holder.secondValue.setVisibility(View.INVISIBLE);
			}
		}

		Category category = bean.getCategory();

		// For credit cards where both slots show formatted amounts, the two texts are swapped, so
		// the second amount appears in the first slot.
		if (Category.CREDIT_CARDS.equals(category) && hasFirstValue && hasSecondValue) {
			CharSequence tmp = holder.firstValue.getText();
			holder.firstValue.setText(holder.secondValue.getText());
			holder.secondValue.setText(tmp);
		}

		// Binding happens first, and the view returned from the base class is what gets the pipe
		// height and is returned.
		view = super.getView(location, view, parent);
		ViewUtil.setPipeHeight(view);

		// A prefetch is attempted for every row as it is bound.
		BillPayActivity.tryToPreFetchHub(_context, bean);

		return view;
	}

	/**
	 * Any other color name falls back to green. For example, "YELLOW" with arrowed true gives
	 * yellow_circled_arrow.
	 */
	public static int getCircleImage(String color, boolean arrowed) {
		int circleImage = R.drawable.green_circle;
		if (arrowed) {
			circleImage = R.drawable.green_circled_arrow;
		}
		if (color.equalsIgnoreCase("gray") || color.equalsIgnoreCase("grey")) {
			circleImage = R.drawable.gray_circle;
			if (arrowed) {
				circleImage = R.drawable.gray_circled_arrow;
			}
		} else if (color.equalsIgnoreCase("green")) {
			circleImage = R.drawable.green_circle;

			if (arrowed) {
				circleImage = R.drawable.green_circled_arrow;
			}
		} else if (color.equalsIgnoreCase("yellow")) {
			circleImage = R.drawable.yellow_circle;

			if (arrowed) {
				circleImage = R.drawable.yellow_circled_arrow;
			}
		} else if (color.equalsIgnoreCase("red")) {
			circleImage = R.drawable.red_circle;

			if (arrowed) {
				circleImage = R.drawable.red_circled_arrow;
			}
		}
		return circleImage;
	}

	/**
	 * Unknown names give black. Green and red come from app resources, while gray and yellow use
	 * fixed hex values.
	 */
	public static int getTextColor(Context context, String color) {
		int textColor = Color.BLACK;

		if (color.equalsIgnoreCase("gray") || color.equalsIgnoreCase("grey")) {
			textColor = Color.parseColor("#878787");
		} else if (color.equalsIgnoreCase("green")) {
			textColor = context.getResources().getColor(R.color.Green);
		} else if (color.equalsIgnoreCase("yellow")) {
			textColor = Color.parseColor("#f7a400");
		} else if (color.equalsIgnoreCase("red")) {
			textColor = context.getResources().getColor(R.color.Red);
		}

		return textColor;
	}

	private View.OnClickListener getOnActionClickListener(final BillBean bean, final AbstractActivity context) {

		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Work proceeds only when ViewUtil.checkAndDisableView returns true for this view
				// with a 2000 ms argument.
				if (ViewUtil.checkAndDisableView(view, 2000L)) {
					WebViewInteruptClient client = new WebViewInteruptClient(_context);
					String trackingId = context.getIntent().getStringExtra("trackingID");
					String buttonAction = bean.getButtonAction();
					// The trackingID extra from the launching intent is appended to the bean's
					// action only when it is non-empty.
					if (!TextUtils.isEmpty(trackingId)) {
						buttonAction += APIManager.addParam("&trackingID=", trackingId);
					}
					client.doInterupt(null, buttonAction);
				}
			}
		};

		return result;
	}

	public void setList(List<BillBean> list) {
		_list = list;
	}

	public List<BillBean> getList() {
		return _list;
	}
}
