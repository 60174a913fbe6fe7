package com.elrezo.billpay;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.billpay.BillPayJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import server.StubServer;

/**
 * The branches and error paths the bill-pay jobs rest on: the hub's warning before an unusual
 * amount, scheduling from the hub, the server refusing a payment, the routing number rules and a
 * cancel that comes too late.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPayBranchesTest {

	@Before
	public void setUp() throws Exception {
		startServer();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void anAmountTheServerWarnsAboutIsPaidOnlyAfterTheUserConfirmsIt() {
		PaymentHubActivity hub = payByCard(methodsOf("202", "Visa"), "500");
		waitUntil("the hub", () -> shows(hub, "$500.00"));

		StubServer.clearRequests();
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog warning = ShadowDialog.getLatestDialog();
		List<String> texts = texts(warning.getWindow().getDecorView()).stream().map(String::trim).toList();
		assertTrue(texts.toString(), texts.containsAll(List.of("You are paying more than the $42.75 due", "Amount to pay", "$500.00", "Amount Due", "$42.75")));
		assertFalse(requested("/billpayment/makePayment.htm"));

		warning.findViewById(R.id.greenBtn).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "Your bill has been paid"));
		assertEquals("500.0", request("/billpayment/makePayment.htm").param("billAmount"));
	}

	@Test
	public void aPaymentScheduledFromTheHubAsksTheServerForThatDate() {
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "Send now"));

		hub.findViewById(R.id.confirm_payment_new_when).findViewById(R.id.confirm_payment_new_row_edit_button_wrapper).performClick();
		waitUntil("the timing options", () -> shows(hub, "Schedule a date"));
		// only the options the server offered
		assertTrue(trimmed(hub).containsAll(List.of("Send now", "Arrives by Dec 18", "Schedule a date", "Pick the day it is paid")));
		assertNull(visible(hub, R.id.when_to_pay_rush));
		hub.findViewById(R.id.when_to_pay_schedule).performClick();
		waitUntil("the calendar", () -> shows(hub, "December 2026"));
		GridView days = (GridView) hub.findViewById(R.id.gridview);
		// the 15th is before the earliest posting date the server gave (Dec 16)
		assertFalse(dayCell(days, "15").isEnabled());
		StubServer.clearRequests();
		dayCell(days, "17").performClick();
		hub.findViewById(R.id.screen_64_next_button).performClick();

		waitUntil("the hub for that date", () -> shows(hub, "Paid on Dec 17"));
		StubServer.Request asked = request("/paymentHub/paymentHub.htm");
		assertEquals("schedule", asked.param("paymentType"));
		assertEquals("12/17/26", asked.param("scheduleDate"));
	}

	@Test
	public void aPaymentTheServerRefusesShowsItsReason() {
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "Pay"));
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();

		waitWithFrames(hub, "the failure screen", () -> shows(hub, "Your bank declined this payment"));
		assertTrue(trimmed(hub).containsAll(List.of("Oops", "Completing this payment:")));
		assertFalse(shows(hub, "Your bill has been paid"));
	}

	@Test
	public void aRoutingNumberIsCheckedBeforeAnythingIsSent() {
		BillPayActivity pay = newBankFor(methodsOf("201", "Lakeside Credit Union"));

		assertEquals("Routing numbers do not match. Please try again.", routingError(pay, "021000021", "021000012"));
		assertEquals("Not a valid routing number. Please try again.", routingError(pay, "921000021", "921000021"));
		assertEquals("Not a valid routing number. Please try again.", routingError(pay, "02100002", "02100002"));
		assertEquals("You must enter routing number", routingError(pay, "", ""));
		// each failure clears both fields, and the account screen never opened
		assertEquals("", text(pay, R.id.rn_config_routingNum));
		assertNull(pay.findViewById(R.id.an_config_number));
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void aPaymentPastItsCancelTimeCannotBeCancelled() {
		BillPayReceiptsListActivity history = fromSettings("billHistory", BillPayReceiptsListActivity.class);
		waitUntil("the receipts", () -> shows(history, "Scheduled from Riverside Savings Bank ...6789"));
		tapRow((ListView) history.findViewById(R.id.historyList), "Scheduled from Riverside Savings Bank ...6789");
		ReceiptActivity receipt = next(history, ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1003"));
		receipt.findViewById(R.id.cancelBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();

		waitUntil("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn) != null);
		Dialog tooLate = ShadowDialog.getLatestDialog();
		assertTrue(tooLate.isShowing());
		assertEquals("R-1003", request("/billpayment/cancelPayment.htm").param("referenceID"));
		assertTrue(receipt.findViewById(R.id.cancelBtn).isEnabled());
	}

	// ---- helpers

	static String routingError(BillPayActivity pay, String number, String again) {
		type(pay, R.id.rn_config_routingNum, number);
		type(pay, R.id.rn_config_reenter_value, again);
		pay.findViewById(R.id.rn_config_doneBtnPayment).performClick();
		String error = text(pay, R.id.rn_config_error);
		// the button takes taps again after two seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return error;
	}

	static View visible(PaymentHubActivity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown() ? view : null;
	}

	static View dayCell(GridView days, String day) {
		for (int i = 0; i < days.getChildCount(); i++) {
			if (texts(days.getChildAt(i)).contains(day)) {
				return days.getChildAt(i);
			}
		}
		throw new AssertionError("no day " + day + " in " + texts(days));
	}
}
