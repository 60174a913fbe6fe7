/*
 * Popup warning that a payment is already scheduled for a bill, offering to view the receipt, make
 * another payment (Yes) or back out (No). The caller supplies the receipt and Yes actions as
 * Runnables. Receipt and Yes run their action, dismiss, and then report a BillPayEvent carrying
 * the bill bean plus an AnalyticsEvent under CATEGORY; No only dismisses and reports. Because
 * dismiss itself reports PE-, each button press logs the page-end event before its action event.
 * Event keys use S111 unless setScreenName gives another name.
 */
package com.elrezo.check.billpay.schedule;

import android.text.Html;
import android.text.TextUtils;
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

public class AlreadyScheduledDialog extends NoTitleDialog {

	private static final String CATEGORY = "/BillPay/PaymentAlreadyScheduledPopup";
	
	private static final String NAME     = "S111";
	
	/**
	 * Bill attached to every BillPayEvent this dialog sends; it can be replaced through
	 * setPaymentItemBean.
	 */
	private BillBean _paymentItemBean;
	
	/**
	 * Optional override for NAME in event keys; null or empty means S111 is used.
	 */
	private String _screenName = null;
	
	public AlreadyScheduledDialog(AbstractActivity context, 
								  final Runnable viewReceiptAction,
								  final Runnable greenButtonAction,
								  BillBean paymentItemBean) {
		super(context);
		setPaymentItemBean(paymentItemBean);
		// setContentView must run before the init helpers below, since they all look up views with
		// findViewById.
		setContentView(R.layout.already_scheduled_dialog_layout);
		
		setHeader(ReplacableText.NOTE.getText());
		
		setFirstLine(ReplacableText.YOU_ALREADY_SCHEDULED_A_PAYMENT_TO_BE_MADE_FOR_THIS_BILL.getText());

		initSecondLine(viewReceiptAction);
		
		setThirdLine(ReplacableText.DO_YOU_WANT_TO_MAKE_ANOTHER_PAYMENT.getText());
		
		initGreenButton(greenButtonAction);
		initGrayButton();
	}

	private void initGrayButton() {
		((TextView) findViewById(R.id.already_scheduled_dialog_gray_button)).setText(ReplacableText.NO.getText());
		findViewById(R.id.already_scheduled_dialog_gray_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-" + getScreenName() + "-No", getPaymentItemBean()));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "No"));
			}
		});
	}

	private void initGreenButton(final Runnable greenButtonAction) {
		((TextView) findViewById(R.id.already_scheduled_dialog_green_button)).setText(ReplacableText.YES.getText());
		findViewById(R.id.already_scheduled_dialog_green_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's action runs before dismiss; a null greenButtonAction throws here on
				// click, not at construction.
				greenButtonAction.run();
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-" + getScreenName() + "-Yes", getPaymentItemBean()));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Yes"));
			}
		});
	}

	private void initSecondLine(final Runnable viewReceiptAction) {
		// setSecondLine parses the text as HTML, so the receipt line can carry markup.
		setSecondLine(ReplacableText.HTML_VIEW_RECEIPT.getText());
		setSecondLineOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewReceiptAction.run();
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-" + getScreenName() + "-Receipt", getPaymentItemBean()));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Receipt"));
			}
		});
	}
	
	public void setScreenName(String screenName) {
		this._screenName = screenName; 
	}
	
	/**
	 * e.g. after setScreenName("") keys stay PV-S111, because an empty name counts as unset.
	 */
	private String getScreenName() {
		String res = NAME;
		if (!TextUtils.isEmpty(_screenName)) {
			res = _screenName;
		}
		
		return res;
	}

	public void setThirdLine(String thirdLine) {
		((TextView) findViewById(R.id.already_scheduled_dialog_third_line)).setText(thirdLine);
	}

	public void setSecondLineOnClick(View.OnClickListener onClickListener) {
		findViewById(R.id.already_scheduled_dialog_second_line).setOnClickListener(onClickListener);
	}

	public void setSecondLine(String secondLine) {
		((TextView) findViewById(R.id.already_scheduled_dialog_second_line)).setText(Html.fromHtml(secondLine));
	}

	public void setFirstLine(String firstLine) {
		((TextView) findViewById(R.id.already_scheduled_dialog_first_line)).setText(firstLine);
	}

	public void setHeader(String header) {
		((TextView) findViewById(R.id.already_scheduled_dialog_header)).setText(header);
	}
	
	@Override
	public void show() {
		// Events are reported after the base show, so a failing base show reports nothing.
		super.show();
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PV-" + getScreenName(), getPaymentItemBean()));
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}
	
	@Override
	public void dismiss() {
		// Dismiss reports only the BillPayEvent, with no AnalyticsEvent counterpart.
		super.dismiss();
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PE-" + getScreenName(), getPaymentItemBean()));
	}

	public BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	public void setPaymentItemBean(BillBean paymentItemBean) {
		_paymentItemBean = paymentItemBean;
	}
}
