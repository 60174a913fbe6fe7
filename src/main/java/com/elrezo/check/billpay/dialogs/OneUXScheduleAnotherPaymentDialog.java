/*
 * A dialog shown after a payment that offers to schedule another one. The constructor reports a
 * page-view event, fills two text views and a button with replaceable text, and prepares the
 * runnable that `dismiss()` runs. Tapping the button reports a click event and calls `dismiss()`.
 * That runs the runnable before the dialog closes: it resets the transaction's timing option,
 * gives the bill a fresh tracking id, builds the hub edit data and starts the payment hub, handing
 * it a callback that finishes the current activity.
 */
package com.elrezo.check.billpay.dialogs;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubEditData;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.ReportsUtils;

public class OneUXScheduleAnotherPaymentDialog extends NoTitleDialog {
	private static final String	LOG_TAG	= "PaymentRewardDialog";
	private BillBean	_paymentItemBean;
	/**
	 * Built in the constructor and run from `dismiss()`, so any caller that dismisses the dialog,
	 * not just the button, triggers the hub launch.
	 */
	private Runnable _onDismiss;
	
	public OneUXScheduleAnotherPaymentDialog(final AbstractActivity context, final BillPayAbstractActivity.PaymentTransaction paymentTransaction) {

		super(context);
		ClientLog.d(LOG_TAG, "PaymentRewardDialog called");
		setContentView(R.layout.one_ux_schedule_another_payment_dialog);

		// Kept so both the page-view and the button-click events carry the same bill.
		_paymentItemBean = paymentTransaction._paymentItemBean;

		// Produces "PV-oneUXScheduleAnotherPaymentDialog" with the current screen name.
		String eventName = "PV-" + getBatchReportScreenName();
		Reporter.getInstance(context).reportEvent(
				new BillPayEvent(eventName, _paymentItemBean));
		// Must run in the constructor, before anything can dismiss the dialog; otherwise
		// `dismiss()` would call `run()` on a null field.
		initOnDismiss(context, paymentTransaction);
		initFirstLine();
		initSecondLine();
		initButton(context);
	}

	// On dismiss, opens the payment hub for another payment and closes the current activity
	private void initOnDismiss(final AbstractActivity context, final BillPayAbstractActivity.PaymentTransaction paymentTransaction) {
		_onDismiss = new Runnable() {
			@Override
			public void run() {
				// This activity is finished only once the hub has been started (or has failed), so
				// the context is still live when it launches the intent.
				startNextActivity(context, paymentTransaction);
			}

			private void startNextActivity(final AbstractActivity context,
					final BillPayAbstractActivity.PaymentTransaction paymentTransaction) {
				try {
					// Cleared before the edit data is built, so the hub receives a null timing
					// option and no earlier choice is carried over.
					paymentTransaction._whenOption = null;
					String trackingID = ReportsUtils.generateClientTrackingId("oneUXSAPD");
					// The same id is stored on the bean and passed to `startHub`, so the next
					// payment's events share one id that is separate from the finished payment.
					paymentTransaction._paymentItemBean.setTrackingID(trackingID);
					PaymentHubEditData paymentHubEditData = new PaymentHubEditData();
					paymentHubEditData.init(paymentTransaction._paymentItemBean, paymentTransaction._paymentMethodBean, paymentTransaction._amount,
							paymentTransaction._whenOption, paymentTransaction._scheduleDate, paymentTransaction._feeAmount);
					// If `startHub` throws, the exception is only logged and the finish callback
					// is never run, so the current activity stays open.
					BillPayAbstractActivity.startHub(context, paymentTransaction._paymentItemBean, trackingID, paymentHubEditData, null, new Runnable() {
						@Override
						public void run() {
							finishThisActivity(context);
						}
					}, paymentTransaction);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "could not start PaymentHubActivity", e);
				}
			}

			private void finishThisActivity(final AbstractActivity context) {
				try {
					context.finish();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "could not close activity PaymentHubActivity", e);
				}
			}
		};
	}

	private void initFirstLine() {
		String firstLineTitle = ReplacableText.ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_FIRST_TEXT
				.getText();
		final int viewId = R.id.one_ux_schedule_another_payment_dialog_first_textview;
		setText(viewId, firstLineTitle);
	}

	private void initSecondLine() {
		String secondLineTitle = ReplacableText.ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_SECOND_TEXT
				.getText();
		final int viewId = R.id.one_ux_schedule_another_payment_dialog_second_textview;
		setText(viewId, secondLineTitle);
	}

	private void initButton(final AbstractActivity context) {
		Button button = (Button) findViewById(R.id.one_ux_schedule_another_payment_dialog_done_btn);
		if (button != null) {
			button.setText(ReplacableText.ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_BUTTON_TEXT
							.getText());
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Produces "A-oneUXScheduleAnotherPaymentDialog-Next"; it is reported before
					// `dismiss()`, so it is logged ahead of the hub launch.
					String eventName = "A-" + getBatchReportScreenName()
							+ "-Next";
					Reporter.getInstance(context).reportEvent(
							new BillPayEvent(eventName, _paymentItemBean));
					dismiss();
				}
			});
		} else {
			ClientLog
					.e(LOG_TAG,
							"error! findViewById returned null for given TryItButton");
		}
	}

	/**
	 * The text is rendered as HTML. If rendering throws, the view is blanked rather than keeping
	 * its layout text, and a missing view is only logged.
	 */
	protected void setText(int textViewId, String text) {
		TextView textView = (TextView) findViewById(textViewId);
		if (textView != null) {
			try {
				textView.setText(Html.fromHtml(text));
			} catch (Exception e) {
				textView.setText("");
				ClientLog
						.e(LOG_TAG,
								"error!",
								e);
			}
		} else {
			ClientLog
					.e(LOG_TAG,
							"error! findViewById returned null for given textViewId");
		}
	}

	public String getBatchReportScreenName() {
		return "oneUXScheduleAnotherPaymentDialog";
	}

	@Override
	public void dismiss() {
		// The runnable runs first, so the hub start is requested while the dialog is still
		// showing.
		_onDismiss.run();
		super.dismiss();
	}
}
