/*
 * Dialog form of the account number prompt, built entirely in its constructor from a bill and its
 * payment receipt. It fills the title and texts, shows the receipt's estimated delivery date, and
 * wires the question mark popup, the confirm button and the skip link. Confirm and skip each
 * dismiss the dialog and report an event, and show reports the page view once the dialog is
 * displayed.
 */
package com.elrezo.check.oscar.additionalData;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.billers.VerifyBillerActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptBean;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

import java.text.MessageFormat;

public class OscarAccountNumberDialog extends NoTitleDialog {

	public static final String NAME = "OscarAccountNumberDialog";
	/**
	 * Separate from the activity's names, so reports from this dialog and from the screen carry
	 * different event names and categories.
	 */
	public static final String CATEGORY = "/Oscar/AdditionalData/AccountNumberDialog";

	public OscarAccountNumberDialog(AbstractActivity abstractActivity, final BillBean bill,
			final BillPayReceiptBean receipt) {
		super(abstractActivity);
		setContentView(R.layout.oscar_account_number_dialog);
		((TextView) findViewById(R.id.oscar_account_number_dialog_title)).setText(ReplacableText.ACTION_REQUIRED.getText());
		((TextView) findViewById(R.id.oscar_account_number_dialog_text_1)).setText(MessageFormat.format(
				ReplacableText.OSCAR_ACCOUNT_NUMBER_DIALOG_TEXT_1.getText(), bill.getTitle()));
		((TextView) findViewById(R.id.oscar_account_number_dialog_text_2)).setText(ReplacableText.ENTER_YOUR_ACCOUNT_NUMBER.getText());
		if (Category.CREDIT_CARDS.equals(bill.getCategory())) {
		}
		((EditText) findViewById(R.id.oscar_account_number_dialog_input)).setHint("");
		findViewById(R.id.questionMark).setOnClickListener(getQuestionMarkContainer(bill));
		Button button = ((Button) findViewById(R.id.oscar_account_number_dialog_button));
		button.setText(ReplacableText.CONFIRM_PAYMENT.getText());
		// The dialog is dismissed before the two report events; getContext is still used for
		// reporting after dismissal.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new Event("A-" + NAME + "-ConfirmPayment", null));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "ConfirmPayment"));
			}
		});
		// The receipt's estimated payment date fills the argument of the delivery date pattern
		// through MessageFormat, so a {0} in the text becomes that date string.
		String deliveryDate = receipt.getPaymentEstDate();
		((TextView) findViewById(R.id.oscar_account_number_dialog_delivery_date)).setText(MessageFormat.format(
				ReplacableText.OSCAR_ACCOUNT_NUMBER_DIALOG_DELIVARY_DATE.getText(), deliveryDate));
		TextView skipLink = ((TextView) findViewById(R.id.oscar_account_number_dialog_skip_link));
		skipLink.setText(Html.fromHtml(ReplacableText.U_SKIP_UB.getText()));
		// Skip acts like confirm: it dismisses the dialog and reports, but under its own event
		// name.
		skipLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Reporter.getInstance(getContext()).reportEvent(new Event("A-" + NAME + "-Skip", null));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Skip"));
			}
		});
	}

	/**
	 * Same popup content as the activity's version, but the popup is built on getAbstractActivity
	 * because the dialog is not an activity itself; credit card bills get no note.
	 */
	protected View.OnClickListener getQuestionMarkContainer(final BillBean bill) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.getInstance(getContext()).reportEvent(new Event("A-" + NAME + "-Hint", null));
				Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY, "Hint"));
				final PopFromViewDialog fromViewDialog = new PopFromViewDialog(getAbstractActivity());
				if (Category.CREDIT_CARDS.equals(bill.getCategory())) {
					fromViewDialog.setHeader("Credit Card Number");
					fromViewDialog
							.setBody("Your credit card number is the 15-16 digit number you see on the front of your credit card.");
					fromViewDialog.hideNote();
				} else {
					fromViewDialog.setHeader("Account Number");
					String body = "You can find your account number on the payment stub of the bill you received in the mail.";
					String additionalString = VerifyBillerActivity.getAdditionalString(bill, "SOLO");
					fromViewDialog.setBody(new StringBuilder(body).append(additionalString)
							.toString());
					fromViewDialog
							.setNote("You may also call your biller by phone to obtain your account number.");
				}
				fromViewDialog.popFromView(v);
			}
		};
	}

	@Override
	public void show() {
		super.show();
		// Reported after super.show, so the page view is counted when the dialog is displayed, not
		// when it is built.
		Reporter.getInstance(getContext()).reportEvent(new Event("PV-" + NAME, null));
		Reporter.getInstance(getContext()).reportEvent(new AnalyticsEvent(CATEGORY));
	}
}
