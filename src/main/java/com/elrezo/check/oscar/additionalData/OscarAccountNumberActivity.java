/*
 * Screen that asks the user for the account or credit card number a bill payment still needs,
 * sends it to the server and shows the outcome. It is started through getCreationIntent with a
 * bill and its payment receipt, which doOnCreate reads back to fill the texts, the hint popup and
 * the receipt link. Confirming posts the number through APIManager. Either callback dismisses the
 * progress dialog, reloads the bills before showing a result dialog, and refreshes the aggregate
 * data; the result dialog's OK button finishes the screen.
 */
package com.elrezo.check.oscar.additionalData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.billers.VerifyBillerActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptBean;
import com.elrezo.check.billpay.receipt.ReceiptActivity;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

import java.text.MessageFormat;

public class OscarAccountNumberActivity extends PIAAbstractActivity {

	/**
	 * NAME prefixes the reported event names, with PV- for the page view and A- for actions, and
	 * CATEGORY is both the analytics category and the screen id.
	 */
	public static final String NAME = "OscarAccountNumber";
	public static final String CATEGORY = "/Oscar/AdditionalData/AccountNumber";
	/**
	 * Extra keys shared by getCreationIntent and doOnCreate; renaming one side alone leaves the
	 * extras unread.
	 */
	private static final String BILL_BEAN_EXTRA = "BILL_BEAN_EXTRA";
	private static final String RECEIPT_BEAN_EXTRA = "RECEIPT_BEAN_EXTRA";

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.oscar_account_number);
		setTitle("Action required");
		Reporter.getInstance(this).reportEvent(new Event("PV-" + NAME, null));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));
		Intent intent = getIntent();
		// Both extras are dereferenced below without a null check, so the intent must carry them,
		// as getCreationIntent provides.
		final BillBean bill = (BillBean) intent.getSerializableExtra(BILL_BEAN_EXTRA);
		final BillPayReceiptBean receipt = (BillPayReceiptBean) intent.getSerializableExtra(RECEIPT_BEAN_EXTRA);
		((TextView) findViewById(R.id.oscar_account_number_title)).setText(bill.getTitle());
		((TextView) findViewById(R.id.oscar_account_number_text_1)).setText(MessageFormat.format(
				ReplacableText.OSCAR_ACCOUNT_NUMBER_DIALOG_TEXT_1.getText(), bill.getTitle()));
		// For a credit card bill the hint is "Credit Card Number", which gives the prompt "Enter
		// your credit card number" and the same hint inside the input.
		final String hint = getHint(bill);
		((TextView) findViewById(R.id.oscar_account_number_text_2)).setText(new StringBuilder("Enter your ").append(
				hint.toLowerCase()).toString());
		final EditText accountNumberInput = ((EditText) findViewById(R.id.oscar_account_number_input));
		accountNumberInput.setHint(hint);
		findViewById(R.id.questionMark).setOnClickListener(getQuestionMarkContainer(bill));
		final Button button = ((Button) findViewById(R.id.oscar_account_number_button));
		button.setText(ReplacableText.CONFIRM_PAYMENT.getText());
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.getInstance(OscarAccountNumberActivity.this).reportEvent(
						new Event("A-" + NAME + "-ConfirmPayment", null));
				Reporter.getInstance(OscarAccountNumberActivity.this).reportEvent(
						new AnalyticsEvent(CATEGORY, "ConfirmPayment"));
				// Read at click time, so the number sent is the input's content at confirmation;
				// the button is enabled only while that content is non-empty.
				final String accountNumber = accountNumberInput.getEditableText().toString();
				final ProcessingDialog processingDialog = new ProcessingDialog(OscarAccountNumberActivity.this,
						ReplacableText.PAYMENT_HUB_UPDATING.getText());
				processingDialog.show();
				// Sends the number with the bill's account and sub-account ids and the receipt's
				// payment reference; both callbacks take the same refresh path and differ only in
				// the dialog they end with.
				APIManager.getInstance(OscarAccountNumberActivity.this).oscarSetAdditionalData(getHandler(),
						getLoginManagerInstance(), bill.getAccountID(), bill.getSubAccountID(), accountNumber,
						receipt.getPaymentRefId(), new ServiceCaller<String>() {

							@Override
							public void success(String data) {
								handleSuccess(hint, processingDialog);
							}

							@Override
							public void failure(Object data, String description) {
								handleFailure(hint, processingDialog);
							}
						});
			}
		});
		// Sets the starting state to match the input, because the watcher below fires only on
		// later edits.
		button.setEnabled(!TextUtils.isEmpty(accountNumberInput.getText()));
		accountNumberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = null;
				if (s != null) {
					text = s.toString();
				}
				// A null editable counts as empty and leaves the button disabled.
				button.setEnabled(!TextUtils.isEmpty(text));
			}
		});
		final TextView receiptLink = ((TextView) findViewById(R.id.oscar_account_number_receipt_link));
		receiptLink.setText(Html.fromHtml(ReplacableText.U_B_VIEW_RECEIPT_B_U.getText()));
		receiptLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.getInstance(OscarAccountNumberActivity.this).reportEvent(
						new Event("A-" + NAME + "-Receipt", null));
				Reporter.getInstance(OscarAccountNumberActivity.this).reportEvent(
						new AnalyticsEvent(CATEGORY, "Receipt"));
				// Opens the receipt screen on top of this one and passes on the receipt read from
				// the intent.
				final Intent intent = ReceiptActivity.getCreationIntent(OscarAccountNumberActivity.this, receipt);
				startActivity(intent);
			}
		});
	}

	/**
	 * Chooses the label by bill category; the label feeds the prompt, the input hint and both
	 * result messages, which lower-case it.
	 */
	private String getHint(BillBean bill) {
		String hint;
		if (Category.CREDIT_CARDS.equals(bill.getCategory())) {
			hint = "Credit Card Number";
		} else {
			hint = "Account Number";
		}
		return hint;
	}

	/**
	 * Builds the listener for the question mark icon: a popup anchored at the tapped view. Credit
	 * card bills get a credit card explanation and no note; other bills get an account number
	 * explanation extended by VerifyBillerActivity's extra string for the bill, plus a note about
	 * calling the biller.
	 */
	protected View.OnClickListener getQuestionMarkContainer(final BillBean bill) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.getInstance(OscarAccountNumberActivity.this).reportEvent(
						new Event("A-" + NAME + "-Hint", null));
				Reporter.getInstance(OscarAccountNumberActivity.this).reportEvent(
						new AnalyticsEvent(CATEGORY, "Hint"));
				final PopFromViewDialog fromViewDialog = new PopFromViewDialog(OscarAccountNumberActivity.this);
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
	public String getScreenId() {
		return CATEGORY;
	}

	/**
	 * Builds the message from the hint, for example "Your account number was successfully
	 * updated."; OK closes the screen.
	 */
	private void showSuccessDialog(final String hint) {
		new AlertDialog.Builder(this).setTitle("Success")
				.setMessage(new StringBuilder("Your ").append(hint.toLowerCase()).append(" was successfully updated.").toString())
				.setPositiveButton(ReplacableText.OK.getText(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * Tells the user the payment was canceled; OK here also closes the screen.
	 */
	private void showFailureDialog(final String hint) {
		new AlertDialog.Builder(this).setTitle("Failure")
				.setMessage(new StringBuilder("Your ").append(hint.toLowerCase()).append(" failed to update. Your payment has been canceled.").toString())
				.setPositiveButton(ReplacableText.OK.getText(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private void handleSuccess(final String hint, final ProcessingDialog processingDialog) {
		processingDialog.dismiss();
		// The result dialog appears only after the bills request returns; a failed reload calls
		// success with null, so the dialog is shown either way.
		DataProvider.getInstance(OscarAccountNumberActivity.this).getFreshData(Urls.BILLS,
				new ServiceCaller<BillsBean>() {

					@Override
					public void success(BillsBean data) {
						showSuccessDialog(hint);
					}

					@Override
					public void failure(Object data, String description) {
						success(null);
					}
				});
		// Starts right after the bills request, without waiting for it to finish.
		DataProvider.getInstance(OscarAccountNumberActivity.this).refreshData(Urls.getXMLAggrigateUrls());
	}

	private void handleFailure(final String hint, final ProcessingDialog processingDialog) {
		// Mirrors handleSuccess but ends in the failure dialog, so the data is reloaded whatever
		// the server answered.
		processingDialog.dismiss();
		DataProvider.getInstance(OscarAccountNumberActivity.this).getFreshData(Urls.BILLS,
				new ServiceCaller<BillsBean>() {

					@Override
					public void success(BillsBean data) {
						showFailureDialog(hint);
					}

					@Override
					public void failure(Object data, String description) {
						success(null);
					}
				});
		DataProvider.getInstance(OscarAccountNumberActivity.this).refreshData(Urls.getXMLAggrigateUrls());
	}

	public static Intent getCreationIntent(Context activity, BillBean bill,
			BillPayReceiptBean receipt) {
		// Bill and receipt travel as Serializable extras under the keys that doOnCreate reads.
		final Intent intent = new Intent(activity, OscarAccountNumberActivity.class);
		intent.putExtra(BILL_BEAN_EXTRA, bill);
		intent.putExtra(RECEIPT_BEAN_EXTRA, receipt);
		return intent;
	}
}
