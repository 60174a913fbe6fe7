/*
 * Exercises the app's bill-pay deep links under Robolectric. Each test signs in and hands a link
 * to the overview screen or to the reminder handler. It then waits for the screen the link opens
 * and checks what that screen shows, along with the requests that reached the server and their
 * parameters. Tests that need a different case rewrite a server reply before signing in, so the
 * screens load the changed data. Some tests clear the recorded requests just before a tap, so a
 * later lookup sees only what that tap sent.
 */
package com.elrezo.billpay;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.billpay.BillPayJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elrezo.R;
import com.elrezo.android.interrupt.ShowBillerReminderInterruptHandler;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.billers.EditBillerOrSetReminderFragment;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.List;

import server.StubServer;

/**
 * The bill-pay screens the server's links open (receipts, a bill's history, a payment suggestion,
 * a reminder, a scheduled bill, paying someone by name), run to their end against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPayLinksTest {

	@Before
	public void setUp() throws Exception {
		startServer();
		// Robolectric's ShadowMediaPlayer needs media info for each data source it is given, so
		// every source is answered with an empty MediaInfo and screens that play sound can run.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void aReceiptLinkOpensThatPaymentsReceipt() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		ReceiptActivity receipt = follow(overview, "app://interupt/billpayreceipt?refID=R-1001", ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1001"));
		// The trimmed text list is the assertion message, so a failure shows everything the
		// receipt held.
		assertTrue(trimmed(receipt).toString(), trimmed(receipt).containsAll(List.of("Metro Electric Company", "Riverside Savings Bank", "...6789")));
		// The payment R-1002 must not appear, which proves the refID in the link picks out one
		// receipt.
		assertFalse(shows(receipt, "R-1002"));
	}

	/**
	 * A tall 1000dp screen lets the list lay out the header and both payment rows.
	 */
	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void aBillsHistoryLinkListsOnlyThatBillsPaymentsByYear() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayReceiptsListActivity history = follow(overview, "app://interupt/receiptsList?accountID=202&accountSubID=1&providerName=City+Water+Utility",
				BillPayReceiptsListActivity.class);
		waitUntil("the receipts", () -> shows(history, "$42.75"));
		List<String> texts = trimmed(history);
		assertTrue(texts.toString(), texts.containsAll(List.of("City Water Utility", "2026", "$42.75", "$39.10")));
		assertFalse(texts.toString(), texts.contains("Metro Electric Company"));
		// The history is grouped under a plain year heading, so neither another biller nor a
		// month-and-year heading may appear.
		assertFalse(texts.toString(), texts.contains("December 2026"));
	}

	@Test
	public void aPaymentSuggestionLinkOpensTheHubForItsBillAndPays() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		PaymentHubActivity hub = follow(overview, "app://interupt/BillPaymentHub?insightId=77", PaymentHubActivity.class);
		// The insight id from the link travels as insightID in the hub's data request, which is
		// sent as soon as the hub opens.
		assertEquals("77", request("/fastPayment/paymentHubGetDataByInsight.htm").param("insightID"));
		waitUntil("the hub", () -> shows(hub, "Confirm your payment"));
		assertTrue(trimmed(hub).toString(), trimmed(hub).containsAll(List.of("City Water Utility", "Riverside Savings Bank", "$42.75", "Pay")));

		// Clearing here makes the later makePayment lookup find only the request this tap sends.
		StubServer.clearRequests();
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "Your bill has been paid"));
		// Bill 202 is paid from method 101 for 42.75, the same amount the hub displayed as $42.75.
		assertParams(request("/billpayment/makePayment.htm"), "billAccountID", "202", "paymentMethodAccountID", "101", "billAmount", "42.75");
	}

	@Test
	public void aPayLinkForABillAlreadyScheduledOffersItsReceipt() throws Exception {
		// The bill for provider 2001 changes from payable to scheduled and gains ref-id R-1002, so
		// the pay link finds it already scheduled.
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", bills -> bills.replace(
				"<payment-status>payable</payment-status>\n\t\t<provider-id>2001</provider-id>",
				"<payment-status>scheduled</payment-status>\n\t\t<ref-id>R-1002</ref-id>\n\t\t<provider-id>2001</provider-id>"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The link is sent with interrupt rather than follow because it opens a dialog, not a new
		// activity.
		interrupt(overview, "app://interupt/BillPay?accountID=202&accountSubID=1");
		// The wait checks for the already-scheduled button, so that an earlier dialog is not taken
		// for the note.
		waitUntil("the note", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.already_scheduled_dialog_gray_button) != null);
		Dialog note = ShadowDialog.getLatestDialog();
		// The note's text view that mentions a receipt opens that receipt.
		find(note.getWindow().getDecorView(), android.widget.TextView.class, t -> t.getText().toString().contains("receipt")).performClick();

		// The receipt opens from the overview and carries R-1002, the ref-id added to the
		// rewritten reply.
		ReceiptActivity receipt = next(overview, ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1002"));
		assertTrue(shows(receipt, "City Water Utility"));
	}

	@Test
	public void aReminderLinkFromAnAccountsDetailsSavesTheDueDatePicked() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// the account details screen opens the reminder through this handler
		ShowBillerReminderInterruptHandler.getInstance().doInterrupt(overview, "app://interupt/SetReminder?accountID=203&accountSubID=1");
		BillPayActivity remind = next(overview, BillPayActivity.class);
		// Sat, Jan 9 is the due date the reminder screen starts from.
		waitUntil("the reminder screen", () -> shows(remind, "Sat, Jan 9"));
		remind.findViewById(R.id.datePickerDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// January 16, 2027 is one week after the starting date. It appears on screen as Sat, Jan
		// 16 and is sent as 01/16/27.
		picker.updateDate(2027, Calendar.JANUARY, 16);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the date picked", () -> shows(remind, "Sat, Jan 16"));
		((Spinner) remind.findViewById(R.id.datePickerFreq)).setSelection(1);
		// Frequency entry 1 is sent as interval 2 with repeatType WEEK, as the request check below
		// shows. The button then saves the reminder.
		remind.findViewById(R.id.goToEditBtn).performClick();

		waitUntil("the reminder to be saved", remind::isFinishing);
		// The activity finishes with RESULT_DUE_DATE_SET, telling its caller that a due date was
		// stored.
		assertEquals(EditBillerOrSetReminderFragment.RESULT_DUE_DATE_SET, shadowOf(remind).getResultCode());
		// The due date is sent as month/day/two-digit year.
		assertParams(request("/billpayment/updateAnonymousBillerDueDate.htm"), "accountID", "203", "dueDate", "01/16/27", "interval", "2", "repeatType", "WEEK");
	}

	@Test
	public void aReminderLinkSavesANewFrequencyForTheSameDueDate() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		ShowBillerReminderInterruptHandler.getInstance().doInterrupt(overview, "app://interupt/SetReminder?accountID=203&accountSubID=1");
		BillPayActivity remind = next(overview, BillPayActivity.class);
		waitUntil("the reminder screen", () -> shows(remind, "Sat, Jan 9"));
		// every two weeks instead of the monthly default; the date stays
		((Spinner) remind.findViewById(R.id.datePickerFreq)).setSelection(1);
		remind.findViewById(R.id.goToEditBtn).performClick();

		waitUntil("the reminder to be saved", remind::isFinishing);
		// Only the frequency changes, so the date sent is still the shown Jan 9, as 01/09/27.
		assertParams(request("/billpayment/updateAnonymousBillerDueDate.htm"), "accountID", "203", "dueDate", "01/09/27", "interval", "2", "repeatType", "WEEK");
	}

	@Test
	public void aPayLocalLinkPaysSomeoneByTheNameAndEmailItGives() throws Exception {
		// once asked about, the server has the new bill set up for payment
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", bills -> bills.replace(
				"<is-local-payment>true</is-local-payment>\n\t\t<bill-payment>\n\t\t\t<is-configured>false",
				"<is-local-payment>true</is-local-payment>\n\t\t<bill-payment>\n\t\t\t<is-configured>true"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The biller's name and email come only from the link's query.
		BillPayActivity pay = follow(overview, "app://interupt/payLocal?billerName=Maple&billerEmail=office@maple.example", BillPayActivity.class);
		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		// The link first adds a manual bill named after billerName. It then asks about account 204
		// with the same name and email.
		assertEquals("Maple", request("/api/iphone/accounts/manualBill/add").param("name"));
		assertParams(request("/billpayment/doLocalBillerInquire.htm"), "accountID", "204", "billerName", "Maple",
				"billerEmail", "office@maple.example");
	}

	@Test
	public void aPayLocalLinkWhoseBillCannotBeAddedEndsTheWait() throws Exception {
		// The add reply's success-created becomes error, so adding the bill fails.
		serveDataWith("api/iphone/accounts/manualBill/add.name=Maple.xml", added -> added.replace("success-created", "error"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		interrupt(overview, "app://interupt/payLocal?billerName=Maple&billerEmail=office@maple.example");
		// Right after the link is handled, the latest dialog is the wait shown while the bill is
		// added.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		waitUntil("the wait to end", () -> !wait.isShowing());
		assertTrue(requested("/api/iphone/accounts/manualBill/add"));
		// A failed add must close the wait and must not go on to the inquiry.
		assertFalse(requested("/billpayment/doLocalBillerInquire.htm"));
	}

	@Test
	public void aPayLinkForABillTheServerLooksUpItselfGoesOnToThePaymentMethods() throws Exception {
		// Changing do-inquire from manual to auto makes the app let the server look the bill up,
		// so inquiryType auto is sent.
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", bills -> bills.replace("<do-inquire>manual</do-inquire>", "<do-inquire>auto</do-inquire>"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=203&accountSubID=1", BillPayActivity.class);
		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		assertParams(request("/billpayment/doBillerInquire.htm"), "accountID", "203", "inquiryType", "auto");
	}

	@Test
	public void aReminderOrLinkLinkCanLinkTheBillersAccountWithItsSignIn() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity link = follow(overview, "app://interupt/SetReminderOrLink?accountID=202&accountSubID=1", BillPayActivity.class);
		waitUntil("the reminder screen", () -> shows(link, "Set bill's due date"));
		((android.widget.RadioButton) link.findViewById(R.id.radioButton2)).setChecked(true);
		// The second radio button chooses linking with a sign-in instead of setting a reminder;
		// the credentials go into that form.
		type(link, R.id.credentials_username, "dana.water");
		type(link, R.id.credentials_password, "pipes42");
		StubServer.clearRequests();
		link.findViewById(R.id.goToInquireBtn).performClick();

		waitUntil("the biller to be linked", link::isFinishing);
		// RESULT_LINKED tells the caller that the biller was linked rather than given a reminder.
		assertEquals(LinkBillerOrSetReminderFragment.RESULT_LINKED, shadowOf(link).getResultCode());
		// The typed username is sent as a_username when the account is added.
		assertEquals("dana.water", request("/api/android/accounts/addAndRefresh").param("a_username"));
		// the bill's anonymous account makes way for the linked one
		assertTrue(requested("/api/android/accounts/delete/202"));
		// Linking replaces saving a due date, so no due-date request is sent.
		assertFalse(requested("/billpayment/updateAnonymousBillerDueDate.htm"));
	}

	@Test
	public void aPayLinkForASmallLocalBillerAsksWhatThePaymentIsForAndSendsItWithThePayment() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=204&accountSubID=1", BillPayActivity.class);
		// A small local biller first shows a description form, found by its field's id.
		waitUntil("the description screen", () -> pay.findViewById(R.id.lbstd_desc) != null);
		type(pay, R.id.lbstd_desc, "Lawn, January");
		pay.findViewById(R.id.lbstd_submitBtn).performClick();
		waitUntil("the payment methods", () -> shows(pay, "Riverside Savings Bank"));
		// Tapping the bank's row picks it as the payment method and moves on to the amount screen.
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), "Riverside Savings Bank");
		waitUntil("the amount screen", () -> shows(pay, "How much would you like to pay?"));
		// The typed 120 reaches the payment request as 120.0.
		type(pay, R.id.amountEditBox, "120");
		pay.findViewById(R.id.screen_70_next_button).performClick();
		// The next button hands the bill, amount and description to the hub.
		PaymentHubActivity hub = next(pay, PaymentHubActivity.class);
		waitUntil("the hub", () -> shows(hub, "Maple Street Landscaping"));

		StubServer.clearRequests();
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "Your bill has been paid"));
		// The description typed on the first screen travels with the payment as
		// paymentDescription.
		assertParams(request("/billpayment/makePayment.htm"), "billAccountID", "204", "billAmount", "120.0", "paymentDescription", "Lawn, January");
	}

	@Test
	public void aPaymentMethodLinkForABankAccountSetsItUpOnItsOwn() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity setUp = follow(overview, "app://interupt/paymentMethodConfig?accountID=103&accountSubID=1", BillPayActivity.class);
		waitUntil("the routing number screen", () -> setUp.findViewById(R.id.rn_config_routingNum) != null);
		typeBankNumbers(setUp);
		StubServer.clearRequests();
		// Clearing first makes the later lookup find only the request this done button sends.
		setUp.findViewById(R.id.an_config_doneBtnPayment).performClick();

		// set up without a bill: the screen ends with its own result
		waitWithFrames(setUp, "the set-up to end", setUp::isFinishing);
		assertEquals(2434, shadowOf(setUp).getResultCode());
		// The account from the link, 103, is sent as accountID together with the two typed
		// numbers.
		assertParams(request("/billpayment/addNewPaymentMethod.htm"), "routingNumber", "021000021", "accountNumber", "987654321", "accountID", "103");
	}

	@Test
	public void aPaymentMethodLinkOpensTheBankSetUpWithoutMarketingData() throws Exception {
		// The marketing reply is emptied, and the routing-number screen must still open without
		// it.
		serveDataWith("getMarketingData.htm.xml", xml -> "");
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity setUp = follow(overview, "app://interupt/paymentMethodConfig?accountID=103&accountSubID=1", BillPayActivity.class);
		waitUntil("the routing number screen", () -> setUp.findViewById(R.id.rn_config_routingNum) != null);
	}

	@Test
	public void linkingABillerWhoseSiteAsksASecurityQuestionSendsTheAnswers() throws Exception {
		// The added account's id becomes 602, and the test then waits for a security question, so
		// the answers go to that account's path.
		serveDataWith("api/android/accounts/addAndRefresh.xml", reply -> reply.replace("<account-id>601</account-id>", "<account-id>602</account-id>"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity link = follow(overview, "app://interupt/SetReminderOrLink?accountID=202&accountSubID=1", BillPayActivity.class);
		waitUntil("the reminder screen", () -> shows(link, "Set bill's due date"));
		((android.widget.RadioButton) link.findViewById(R.id.radioButton2)).setChecked(true);
		type(link, R.id.credentials_username, "dana.water");
		type(link, R.id.credentials_password, "pipes42");
		link.findViewById(R.id.goToInquireBtn).performClick();

		waitUntil("the question", () -> shows(link, "What was the name of your first pet?"));
		ViewGroup questions = (ViewGroup) link.findViewById(R.id.questionsContainer);
		// The first field gets Rex, and then the first field still empty gets Springfield, so the
		// two answers fill the two fields in order.
		find(questions, EditText.class).setText("Rex");
		find(questions, EditText.class, field -> field.getText().length() == 0).setText("Springfield");
		StubServer.clearRequests();
		link.findViewById(R.id.submitButton).performClick();
		waitUntil("the answers", () -> requested("/api/android/account/set/securityQuestion/602"));
		// The answers are sent as one XML string, in the order the fields were filled.
		assertEquals("<answers><answer>Rex</answer><answer>Springfield</answer></answers>",
				request("/api/android/account/set/securityQuestion/602").param("sq_answer_xml"));
	}
}
