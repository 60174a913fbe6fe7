/*
 * Shows a bill-pay prompt that asks the user to choose a card. Its texts come from ForceCardData
 * and ReplacableText. Analytics are reported when it is shown, when it is dismissed and when
 * either button is pressed, and each BillPayEvent carries the stored BillBean. The green button
 * runs the caller's Runnable and then closes the dialog, while the gray button only closes it.
 * Because both buttons call dismiss() first, the "PE-" event is always reported before that
 * button's "A-" event.
 */
package com.elrezo.check.billpay.expedite;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.when.ForceCardData;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;

public class ExpediteChooseCardDialog extends NoTitleDialog {

	private static final String CATEGORY = "/BillPay/PaymentDate/ChooseCardPopup";

	private static final String NAME = "S60-ChooseCardPopup";

	private BillBean _paymentItemBean;

	@Override
	public void show() {
		super.show();
		// Reported only after super.show() succeeds, so a failed show sends no page-view event.
		Reporter.getInstance(this.getContext()).reportEvent(new BillPayEvent("PV-" + NAME, getPaymentItemBean()));
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every close, including the two button handlers, so any dismissal sends one "PE-"
		// event.
		Reporter.getInstance(this.getContext()).reportEvent(new BillPayEvent("PE-" + NAME, getPaymentItemBean()));
	}

	public ExpediteChooseCardDialog(AbstractActivity context, BillBean paymentItemBean, ForceCardData forceCardData, final Runnable greenButtonAction) {
		super(context);
		// The bean is stored before the listeners are wired, so every later report sees it; a null
		// bean is passed on to the events unchecked.
		this.setPaymentItemBean(paymentItemBean);
		setContentView(R.layout.expedite_choose_card_dialog_layout);

		((TextView) findViewById(R.id.expedite_choose_card_dialog_blue_header)).setText(ReplacableText.EXPRESS_PAY.getText());
		((TextView) findViewById(R.id.expedite_choose_card_dialog_header)).setText(ReplacableText.ATTENTION.getText());
		((TextView) findViewById(R.id.expedite_choose_card_dialog_first_text)).setText(forceCardData.getFirstLine());
		((TextView) findViewById(R.id.expedite_choose_card_dialog_second_text)).setText(forceCardData.getSecondLine());
		((TextView) findViewById(R.id.expedite_choose_card_dialog_green_button)).setText(ReplacableText.CHOOSE_CARD.getText());
		((TextView) findViewById(R.id.expedite_choose_card_dialog_gray_button)).setText(ReplacableText.BACK.getText());

		findViewById(R.id.expedite_choose_card_dialog_green_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's action runs first; if it throws, dismiss() and both reports are
				// skipped and the dialog stays open.
				greenButtonAction.run();
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-" + NAME + "-ChooseCard", getPaymentItemBean()));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "ChooseCard"));
			}
		});

		findViewById(R.id.expedite_choose_card_dialog_gray_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes the dialog; no caller action runs for it.
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-" + NAME + "-Back", getPaymentItemBean()));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Back"));
			}
		});
	}

	public BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	public void setPaymentItemBean(BillBean _paymentItemBean) {
		this._paymentItemBean = _paymentItemBean;
	}
}
