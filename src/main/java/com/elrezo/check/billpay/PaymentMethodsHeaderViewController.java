/*
 * Builds the header row for the payment methods list. The layout is inflated once and cached in
 * the inherited holder, and each getHeaderView call rebinds the name and the optional right-side
 * text.
 */
package com.elrezo.check.billpay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.check.data.payments.BillsHeaderViewController;

public class PaymentMethodsHeaderViewController extends BillsHeaderViewController {
	
	/**
	 * Optional right-side caption; when null, the view keeps whatever text it already had.
	 */
	String _headerRightText;

	public PaymentMethodsHeaderViewController(Activity activity, String name,
			String headerRightText) {
		super(activity, name);
		_headerRightText = headerRightText;
	}
	
	@Override
	public View getHeaderView() {
		// Inflates only on the first call; later calls reuse the cached views.
		if (_holder == null) {
			View layout = _activity.getLayoutInflater().inflate(
					R.layout.payment_methods_list_header, null);
			_holder = new HeaderViewHolder();
			_holder.layout = layout;
			_holder.nameView = (TextView) layout
					.findViewById(R.id.methods_header_name);
			_holder.rightTextView = (TextView) layout
					.findViewById(R.id.methods_header_right_text);
		}

		if (_name != null) {
			_holder.nameView.setText(_name);
		} else {
			_holder.nameView.setText("Unknown");
		}
		if (_headerRightText != null) {
			_holder.rightTextView.setText(_headerRightText);
		}
		return _holder.layout;
	}
}
