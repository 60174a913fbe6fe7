/*
 * A no-title dialog that warns the chosen payment date is late and asks the user to confirm. The
 * green button runs the caller's Runnable and then dismisses; the gray button only dismisses.
 * Every step reports events tagged with the bill: show logs a "PV-" page view, dismiss logs a
 * "PE-" exit, and each button adds an "A-" action with Yes or No plus an analytics event. Because
 * both buttons call dismiss first, the PE event is always reported before the button's A event.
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

public class ScheduleOverdueDialog extends NoTitleDialog {

	/**
	 * Base name for the BillPay event tags, combined with the prefixes "PV-", "PE-" and "A-".
	 */
	private static final String NAME = "S64-LatePopup";
	/**
	 * Analytics category; show reports it alone, and the buttons report it with Yes or No.
	 */
	private static final String CATEGORY = "/BillPay/ScheduleCalendar/LatePopup";

	private BillBean _paymentItemBean;
	
	public ScheduleOverdueDialog(AbstractActivity context, BillBean paymentItemBean, final Runnable greenButtonAction) {
		super(context);
		
		// The bean is stored first because every event reported by the dialog reads it through
		// getPaymentItemBean.
		setPaymentItemBean(paymentItemBean);
		
		setContentView(R.layout.schedule_overdue_dialog_layout);
		
		((TextView)findViewById(R.id.schedule_overdue_dialog_header)).setText(ReplacableText.PLEASE_CONFIRM.getText());
		((TextView)findViewById(R.id.schedule_overdue_dialog_first_text)).setText(ReplacableText.IF_WE_PAY_THE_BILL_ON_THIS_DATE_IT_WILL_BE_LATE.getText());
		((TextView)findViewById(R.id.schedule_overdue_dialog_second_text)).setText(ReplacableText.ARE_YOU_SURE_YOU_WANT_TO_PROCEED.getText());
		((TextView)findViewById(R.id.schedule_overdue_dialog_green_button)).setText(ReplacableText.YES_I_M_SURE.getText());
		((TextView)findViewById(R.id.schedule_overdue_dialog_gray_button)).setText(ReplacableText.NO.getText());
		
		findViewById(R.id.schedule_overdue_dialog_green_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's action runs while the dialog is still showing; dismissing and
				// reporting follow it.
				greenButtonAction.run();
				dismiss(); 
				Reporter.getInstance(getContext())
				.reportEvent(new BillPayEvent("A-" + NAME + "-Yes" , getPaymentItemBean()));    
		        Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Yes"));
			}
		});

		findViewById(R.id.schedule_overdue_dialog_gray_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Reporter.getInstance(getContext())
						.reportEvent(new BillPayEvent("A-" + NAME + "-No" , getPaymentItemBean()));    
		        Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "No"));
			}
		});
	}
	
	@Override
	public void show() {
		// The page view is reported only after the dialog is actually shown.
		super.show();
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PV-" + NAME, getPaymentItemBean())); 
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}
	
	@Override
	public void dismiss() {
		// Reports the exit on every dismiss, including those triggered by the buttons.
		super.dismiss();
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PE-" + NAME, getPaymentItemBean()));
	}

	public BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	public void setPaymentItemBean(BillBean _paymentItemBean) {
		this._paymentItemBean = _paymentItemBean;
	}

}
