/*
 * Heads-up popup with caller-given first and second lines and a single OK button, tied to one bill
 * for reporting. Show reports a page view both as a BillPayEvent keyed PV-S84-FundsDeductionPopup
 * and as an AnalyticsEvent under CATEGORY. OK dismisses, which reports PE-, and then reports the
 * OK action to both channels.
 */
package com.elrezo.check.billpay.schedule;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;

public class FundsDeductionDialog extends NoTitleDialog {

	private static final String CATEGORY = "/BillPay/ScheduledPaymentConfirmation/FundsDeducitonPopup";
	
	private static final String NAME     = "S84-FundsDeductionPopup";
	
	
	/**
	 * Bill sent with every BillPayEvent from this dialog.
	 */
	private BillBean _paymentItemBean;
	
	public FundsDeductionDialog(AbstractActivity context, String firstLine, String secondLine, BillBean paymentItemBean) {
		super(context);
		setPaymentItemBean(paymentItemBean);
		// The layout must be set before the view lookups below, which fill the header, both lines
		// and the button label.
		setContentView(R.layout.funds_deduction_dialog_layout);
		
		((TextView) findViewById(R.id.funds_deduction_dialog_header)).setText(ReplacableText.HEADS_UP.getText());
		((TextView) findViewById(R.id.funds_deduction_dialog_first_line)).setText(firstLine);
		((TextView) findViewById(R.id.funds_deduction_dialog_second_line)).setText(secondLine);
		((TextView) findViewById(R.id.funds_deduction_dialog_green_button)).setText(ReplacableText.OK.getText());
		findViewById(R.id.funds_deduction_dialog_green_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means PE-S84-FundsDeductionPopup is reported before
				// A-S84-FundsDeductionPopup-OK.
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-" + NAME + "-OK", getPaymentItemBean()));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "OK"));
			}
		});
	}
	
	@Override
	public void show() {
		// Events go out only after the base dialog is shown.
		super.show();
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PV-" + NAME, getPaymentItemBean()));
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Dismiss reports only to the BillPayEvent channel, not to analytics.
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PE-" + NAME, getPaymentItemBean()));
	}

	public BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	public void setPaymentItemBean(BillBean paymentItemBean) {
		_paymentItemBean = paymentItemBean;
	}
}
