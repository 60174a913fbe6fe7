/*
 * Covers the bill-pay paths beside the main ones: a warning before an unusual amount, changing
 * timing, amount or fee from the payment hub, refusals and failed lookups, routing number checks,
 * a late cancel and a marketing landmine on the methods screen. Most tests first edit a StubServer
 * reply with serveDataWith, then reach the screen through the helpers in BillPayJobsTest and drive
 * it by taps and typing. Requests are cleared just before the step under test, so request() and
 * requested() see only what that step sent. waitWithFrames is used wherever a screen advances only
 * while its progress bars are drawn.
 */
package com.elrezo.billpay;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.billpay.BillPayJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.ConfirmPaymentAnimation;
import com.elrezo.check.billpay.billers.BillerVerificationBean;
import com.elrezo.check.billpay.billers.InquiryButterfliesActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.landmine.LandMineIntentBean;
import com.elrezo.check.landmine.PayOneLandMineDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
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
		// Each test gets a freshly started server with its default replies, which serveDataWith
		// then edits.
		startServer();
		// Gives every data source an empty MediaInfo so the media player shadow can prepare any
		// sound the screens play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void anAmountTheServerWarnsAboutIsPaidOnlyAfterTheUserConfirmsIt() {
		// Bill 202 is paid by Visa with 500, an amount well above the $42.75 the bill shows as
		// due.
		PaymentHubActivity hub = payByCard(methodsOf("202", "Visa"), "500");
		waitUntil("the hub", () -> shows(hub, "$500.00"));

		// Cleared so the assertFalse below proves the tap alone did not send the payment.
		StubServer.clearRequests();
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog warning = ShadowDialog.getLatestDialog();
		List<String> texts = texts(warning.getWindow().getDecorView()).stream().map(String::trim).toList();
		// The list is passed as the failure message so a mismatch shows every text the dialog
		// held.
		assertTrue(texts.toString(), texts.containsAll(List.of("You are paying more than the $42.75 due", "Amount to pay", "$500.00", "Amount Due", "$42.75")));
		assertFalse(requested("/billpayment/makePayment.htm"));

		// Only the dialog's green button goes on to send the payment.
		warning.findViewById(R.id.greenBtn).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "Your bill has been paid"));
		// The amount is sent as a decimal number, so 500 typed arrives as 500.0.
		assertEquals("500.0", request("/billpayment/makePayment.htm").param("billAmount"));
	}

	@Test
	public void aPaymentScheduledFromTheHubAsksTheServerForThatDate() {
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "Send now"));

		// The edit button inside the "when" row opens the timing options.
		hub.findViewById(R.id.confirm_payment_new_when).findViewById(R.id.confirm_payment_new_row_edit_button_wrapper).performClick();
		waitUntil("the timing options", () -> shows(hub, "Schedule a date"));
		// only the options the server offered
		assertTrue(trimmed(hub).containsAll(List.of("Send now", "Arrives by Dec 18", "Schedule a date", "Pick the day it is paid")));
		// visible returns null for a view that is missing or not shown, so this covers both ways
		// the rush option can be absent.
		assertNull(visible(hub, R.id.when_to_pay_rush));
		hub.findViewById(R.id.when_to_pay_schedule).performClick();
		waitUntil("the calendar", () -> shows(hub, "December 2026"));
		GridView days = (GridView) hub.findViewById(R.id.gridview);
		// the 15th is before the earliest posting date the server gave (Dec 16)
		assertFalse(dayCell(days, "15").isEnabled());
		// Cleared before picking the day so the hub request below is the one for the scheduled
		// date.
		StubServer.clearRequests();
		dayCell(days, "17").performClick();
		hub.findViewById(R.id.screen_64_next_button).performClick();

		waitUntil("the hub for that date", () -> shows(hub, "Paid on Dec 17"));
		StubServer.Request asked = request("/paymentHub/paymentHub.htm");
		assertEquals("schedule", asked.param("paymentType"));
		// The chosen Dec 17, 2026 is sent as month/day/two-digit year.
		assertEquals("12/17/26", asked.param("scheduleDate"));
	}

	@Test
	public void theTimingsOfAHubThatOffersNoSendNowOpen() throws Exception {
		// (?s) lets . match line breaks, so the whole sendNow element is removed even when it
		// spans lines; the greedy .* runs to the last closing tag.
		serveDataWith("paymentHub/paymentHub.htm.xml", hub -> hub.replaceAll("(?s)<sendNow>.*</sendNow>", ""));
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "Send now"));

		hub.findViewById(R.id.confirm_payment_new_when).findViewById(R.id.confirm_payment_new_row_edit_button_wrapper).performClick();
		waitUntil("the timing options", () -> shows(hub, "Schedule a date"));
		// With no sendNow in the reply, the send-now option is missing or hidden.
		assertNull(visible(hub, R.id.when_to_pay_send_now));
	}

	@Test
	public void anAmountChangedFromTheHubAsksTheServerForThatAmount() {
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "$84.20"));
		// The edit button inside the amount row opens the amount screen.
		hub.findViewById(R.id.confirm_payment_new_amount).findViewById(R.id.confirm_payment_new_row_edit_button_wrapper).performClick();
		waitUntil("the amount screen", () -> shows(hub, "How much would you like to pay?"));
		hub.findViewById(R.id.screen_70_other_amount).performClick();
		type(hub, R.id.amountEditBox, "60");
		// Cleared so the hub request checked below is the one asked for with the new amount.
		StubServer.clearRequests();
		hub.findViewById(R.id.screen_70_next_button).performClick();

		waitUntil("the hub for that amount", () -> requested("/paymentHub/paymentHub.htm") && shows(hub, "Confirm your payment"));
		// The bank account keeps method id 101 while the amount becomes 60.0.
		assertParams(request("/paymentHub/paymentHub.htm"), "billAccountID", "201", "paymentMethodAccountID", "101", "billAmount", "60.0");
	}

	@Test
	public void aBankAccountThatLastLackedFundsIsNotOfferedForPaying() throws Exception {
		// replaceFirst marks only the first verified payment method as nsf.
		serveDataWith("billpayment/getPaymentMethods.htm.xml", methods -> methods.replaceFirst("<payment-method-status>verified", "<payment-method-status>nsf"));
		BillPayActivity pay = methodsOf("201", "Riverside Savings Bank");
		StubServer.clearRequests();
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), "Riverside Savings Bank");

		waitUntil("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		List<String> texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("You did not have enough money in your bank account the last time you made a payment."));
		// A second on the main looper lets any delayed step run, so the two checks below show that
		// nothing was sent or started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(requested("/paymentHub/paymentHub.htm"));
		assertNull(shadowOf(pay).peekNextStartedActivity());
	}

	@Test
	public void aPaymentTheServerRefusesShowsItsReason() {
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "Pay"));
		// Bill 201's default makePayment reply is a refusal, so no reply editing is needed here.
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();

		waitWithFrames(hub, "the failure screen", () -> shows(hub, "Your bank declined this payment"));
		// The failure screen carries the heading and the label for the refused payment.
		assertTrue(trimmed(hub).containsAll(List.of("Oops", "Completing this payment:")));
		assertFalse(shows(hub, "Your bill has been paid"));
	}

	@Test
	public void aHubWithoutARewardStillSendsThePayment() throws Exception {
		// Drops the payment-reward element from the hub reply.
		serveDataWith("paymentHub/paymentHub.htm.xml", hub -> hub.replaceAll("(?s)<payment-reward>.*</payment-reward>", ""));
		PaymentHubActivity hub = payByBank(methodsOf("201", "Riverside Savings Bank"));
		waitUntil("the hub", () -> shows(hub, "Pay"));
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();

		// the server declines this bill's payments, so the flow ends on the refusal
		waitWithFrames(hub, "the refusal", () -> shows(hub, "Your bank declined this payment"));
		// The payment request is still sent for bill 201.
		assertEquals("201", request("/billpayment/makePayment.htm").param("billAccountID"));
	}

	@Test
	public void aFeeOptionPickedFromTheHubIsSentForANewHub() throws Exception {
		// The search text must match the reply file exactly, tabs and line break included; if it
		// does not, nothing is replaced and the wait for the fee options times out. The edit makes
		// the fee row editable and adds a header and two options, 1.95 and 4.95.
		serveDataWith("paymentHub/paymentHub.htm.billAmount=50.0.xml", hub -> hub.replace(
				"<edit-enabled>false</edit-enabled>\n\t\t<first-line>$1.95 card fee</first-line>",
				"<edit-enabled>true</edit-enabled>\n\t\t<first-line>$1.95 card fee</first-line><service-fee-options-header>Pick how fast</service-fee-options-header>"
						+ "<service-fee-option><service-fee-amount>1.95</service-fee-amount><service-fee-description>Standard</service-fee-description></service-fee-option>"
						+ "<service-fee-option><service-fee-amount>4.95</service-fee-amount><service-fee-description>Overnight</service-fee-description></service-fee-option>"));
		PaymentHubActivity hub = payByCard(methodsOf("202", "Visa"), "50");
		waitUntil("the hub", () -> shows(hub, "$1.95 card fee"));
		// The fee row's edit button opens the list of fee options.
		hub.findViewById(R.id.confirm_payment_new_transaction_fee_edit_button).performClick();
		waitUntil("the fee options", () -> shows(hub, "Overnight"));
		tapRow((ListView) hub.findViewById(R.id.paymentFeesList), "Overnight");

		// the hub for the fee picked is asked for (or was, by the hub's prefetch of each option)
		waitUntil("the fee options to close", () -> !shows(hub, "Overnight"));
		// anyMatch accepts the wanted request among any other hub requests recorded.
		assertTrue(StubServer.requests().stream().anyMatch(request -> request.path.equals("/paymentHub/paymentHub.htm")
				&& "4.95".equals(request.param("serviceFeeAmount")) && "50.0".equals(request.param("billAmount"))));
	}

	@Test
	public void aBillerFoundAtSeveralAddressesIsSetUpWithTheOneTheUserPicks() throws Exception {
		// The whole inquiry reply is replaced with a userSelection status and two addresses, each
		// carrying an option-value.
		serveDataWith("billpayment/doBillerInquire.htm.xml", reply -> "<response><status-code>userSelection</status-code>"
				+ "<option><option-name>Harbor Gas North</option-name><option-street>1 Dock Rd</option-street><option-city>Portside</option-city><option-value>HGS-1</option-value></option>"
				+ "<option><option-name>Harbor Gas South</option-name><option-street>9 Bay Ave</option-street><option-city>Southport</option-city><option-value>HGS-2</option-value></option>"
				+ "</response>");
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=203&accountSubID=1", BillPayActivity.class);
		waitUntil("the set-up screen", () -> shows(pay, "Account number"));
		// The account number goes into the first EditText found under fieldsLayout.
		find(pay.findViewById(R.id.fieldsLayout), EditText.class).setText("5550001");
		pay.findViewById(R.id.goToInquireBtn).performClick();
		waitWithFrames(pay, "the addresses", () -> shows(pay, "Harbor Gas South"));
		assertTrue(trimmed(pay).containsAll(List.of("Harbor Gas North", "1 Dock Rd", "9 Bay Ave", "Southport")));
		// The row for the south address is the typeRow whose texts include its name.
		View south = find(pay.findViewById(R.id.addressesLayout), View.class, v -> v.getId() == R.id.typeRow && texts(v).contains("Harbor Gas South"));
		south.performClick();
		// Cleared after the pick so the inquiry checked below is the one sent by Done.
		StubServer.clearRequests();
		pay.findViewById(R.id.doneBtn).performClick();

		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		// The picked row's option-value, HGS-2, is sent as userSelectionValue along with the same
		// account number.
		assertParams(request("/billpayment/doBillerInquire.htm"), "accountID", "203", "AccountNumber", "5550001", "userSelectionValue", "HGS-2");
	}

	@Test
	public void theNextStepTheServerOffersAfterAPaymentOpensFromTheSuccessScreen() throws Exception {
		// Adds a post-payment link and button text to bill 202's payment reply.
		serveDataWith("billpayment/makePayment.htm.billAccountID=202.xml", reply -> reply.replace("</response>",
				"<post-payment-action>app://interupt/billpayreceipt?refID=R-1002</post-payment-action><post-payment-button-text>See the receipt</post-payment-button-text></response>"));
		PaymentHubActivity hub = payByCard(methodsOf("202", "Visa"), "50");
		waitUntil("the hub", () -> shows(hub, "Pay"));
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "See the receipt"));

		// The success screen's button shows the server's text; tapping it ends the hub with
		// PAYMENT_COMPLETED and opens the receipt from the server's link.
		hub.findViewById(R.id.screen_90_up_sale_button).performClick();
		assertEquals(ConfirmPaymentAnimation.PAYMENT_COMPLETED, shadowOf(hub).getResultCode());
		assertTrue(hub.isFinishing());
		ReceiptActivity receipt = next(hub, ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1002"));
	}

	@Test
	public void underTheTypeSelectionTestTheUserFirstPicksTheKindOfPaymentMethod() throws Exception {
		// Adds the type-selection flow, enabled, just before the landmine in the marketing data.
		serveDataWith("getMarketingData.htm.xml", data -> data.replace("<land-mine>",
				"<payment-method-type-selection-flow><should-enable>true</should-enable></payment-method-type-selection-flow><land-mine>"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=201&accountSubID=1", BillPayActivity.class);
		waitUntil("the kinds of payment method", () -> shows(pay, "Pay with a checking account"));
		assertTrue(shows(pay, "Pay by credit card"));
		// Under this flow the card is not listed until a kind is picked.
		assertFalse(shows(pay, "Visa"));
		pay.findViewById(R.id.screen_44_ach_type).performClick();

		// only the bank accounts are offered
		waitUntil("the bank accounts", () -> shows(pay, "Riverside Savings Bank"));
		assertFalse(shows(pay, "Visa"));
		StubServer.clearRequests();
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), "Riverside Savings Bank");
		next(pay, PaymentHubActivity.class);
		// The bank account's method id, 101, is the one the hub is asked for.
		assertEquals("101", request("/paymentHub/paymentHub.htm").param("paymentMethodAccountID"));
	}

	@Test
	public void aLocalBillWithoutALinkedBankAccountAsksToLinkOne() throws Exception {
		// the user's bank accounts are only set up for bill pay, none is linked
		serveDataWith("billpayment/getPaymentMethods.htm.xml", methods -> methods.replace("<payment-method>", "<payment-method><is-anonymous>true</is-anonymous>"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=204&accountSubID=1", BillPayActivity.class);
		waitUntil("the description screen", () -> pay.findViewById(R.id.lbstd_desc) != null);
		// Bill 204 first asks for a description before any payment method.
		type(pay, R.id.lbstd_desc, "Lawn, January");
		pay.findViewById(R.id.lbstd_submitBtn).performClick();

		waitUntil("the link screen", () -> shows(pay, "In order to pay your bill please add a bank account."));
		assertFalse(shows(pay, "Riverside Savings Bank"));
		pay.findViewById(R.id.link_your_payment_method_link).performClick();
		Intent banks = shadowOf(pay).getNextStartedActivity();
		// The link opens the providers list filtered by the "banks" category.
		assertEquals(PIAProvidersListActivity.class.getName(), banks.getComponent().getClassName());
		assertEquals("banks", banks.getStringExtra(PIAProvidersListActivity.CATEGORY_PARAM));
	}

	@Test
	public void aBillerLookupStartedOutsideBillPayReturnsTheServersReasonWhenItFails() throws Exception {
		serveDataWith("billpayment/doBillerInquire.htm.xml", reply -> "<response><status-code>failed</status-code>"
				+ "<description>We could not find this account number</description></response>");
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The gas bill 203, subaccount 1, is taken from the bills cached at sign-in.
		BillBean gas = ((BillsBean) DataProvider.getInstance(overview).getCachedData(Urls.BILLS)).getBean("203", "1");
		BillerVerificationBean lookup = new BillerVerificationBean();
		lookup.setLookupFlowName("SOLO");
		// Each parameter string is appended to the lookup; this one arrives at the server as the
		// AccountNumber parameter.
		lookup.setParameters(new ArrayList<String>(List.of("&AccountNumber=5550009")));
		// as the landmine's verify screen starts the lookup
		BillPayActivity inquiry = open(BillPayActivity.class,
				BillPayActivity.getCreationIntent(overview, "doInquireWithVerify", gas, null, lookup, "OUT_OF_BILL_PAY_INQUIRE"));

		// The lookup ends by finishing the screen rather than showing an error on it.
		waitWithFrames(inquiry, "the lookup to end", inquiry::isFinishing);
		assertEquals(InquiryButterfliesActivity.RESULT_INQUIRE_FAILED, shadowOf(inquiry).getResultCode());
		// The server's description is handed back in the result intent under errorInquire.
		assertEquals("We could not find this account number", shadowOf(inquiry).getResultIntent().getStringExtra("errorInquire"));
		assertParams(request("/billpayment/doBillerInquire.htm"), "accountID", "203", "inquiryType", "manual", "lookupFlowName", "SOLO", "AccountNumber", "5550009");
	}

	@Test
	public void aRoutingNumberIsCheckedBeforeAnythingIsSent() {
		// Lakeside Credit Union is not set up yet, so tapping it opens the routing number screen.
		BillPayActivity pay = newBankFor("Lakeside Credit Union");

		// The cases are mismatched numbers, a number starting with 9, an eight-digit number and
		// empty fields.
		assertEquals("Routing numbers do not match. Please try again.", routingError(pay, "021000021", "021000012"));
		assertEquals("Not a valid routing number. Please try again.", routingError(pay, "921000021", "921000021"));
		assertEquals("Not a valid routing number. Please try again.", routingError(pay, "02100002", "02100002"));
		assertEquals("You must enter routing number", routingError(pay, "", ""));
		// each failure clears both fields, and the account screen never opened
		assertEquals("", text(pay, R.id.rn_config_routingNum));
		// The account number screen never opened, so its field does not exist.
		assertNull(pay.findViewById(R.id.an_config_number));
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void aPaymentPastItsCancelTimeCannotBeCancelled() {
		BillPayReceiptsListActivity history = fromSettings("billHistory", BillPayReceiptsListActivity.class);
		waitUntil("the receipts", () -> shows(history, "Scheduled from Riverside Savings Bank ...6789"));
		// Receipt R-1003 is the scheduled payment from the bank account; the server answers its
		// cancel as too late.
		tapRow((ListView) history.findViewById(R.id.historyList), "Scheduled from Riverside Savings Bank ...6789");
		ReceiptActivity receipt = next(history, ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1003"));
		receipt.findViewById(R.id.cancelBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();

		// The answer dialog is told apart from the confirm dialog by its done button.
		waitUntil("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn) != null);
		Dialog tooLate = ShadowDialog.getLatestDialog();
		assertTrue(tooLate.isShowing());
		assertEquals("R-1003", request("/billpayment/cancelPayment.htm").param("referenceID"));
		// The receipt stays open with its cancel button still enabled.
		assertTrue(receipt.findViewById(R.id.cancelBtn).isEnabled());
	}

	@Test
	public void theLandmineTheMarketingDataPlacesOnThePaymentMethodsScreenShowsThere() throws Exception {
		// Changes the landmine's context in the marketing data from 152 to 40.
		serveDataWith("getMarketingData.htm.xml", data -> data.replace("<context>152</context>", "<context>40</context>"));
		// the landmine was not shown in the last 30 minutes
		Field shown = PayOneLandMineDialog.class.getDeclaredField("LAST_DATE_SHOWN");
		shown.setAccessible(true);
		shown.set(null, new Date(0));
		Field showing = PayOneLandMineDialog.class.getDeclaredField("IS_SHOWING");
		showing.setAccessible(true);
		showing.set(null, false);
		// The intent bean's showing flag is cleared through its own setter.
		LandMineIntentBean.setIsShowing(false);

		// Only opening the methods screen is needed; the landmine is then expected over it.
		methodsOf("202", "Visa");
		waitUntil("the landmine", () -> ShadowDialog.getLatestDialog() instanceof PayOneLandMineDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Pay it now"));
	}

	// ---- helpers

	static String routingError(BillPayActivity pay, String number, String again) {
		// Both fields are typed before Done, and the error is read before idling.
		type(pay, R.id.rn_config_routingNum, number);
		type(pay, R.id.rn_config_reenter_value, again);
		pay.findViewById(R.id.rn_config_doneBtnPayment).performClick();
		String error = text(pay, R.id.rn_config_error);
		// the button takes taps again after two seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return error;
	}

	/**
	 * Returns null both when the view is missing and when it is not shown, which lets callers
	 * assert absence with one check.
	 */
	static View visible(PaymentHubActivity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown() ? view : null;
	}

	/**
	 * Returns the first child whose texts include the day; GridView children are only the cells
	 * laid out, and a day shown twice returns the earlier cell.
	 */
	static View dayCell(GridView days, String day) {
		for (int i = 0; i < days.getChildCount(); i++) {
			if (texts(days.getChildAt(i)).contains(day)) {
				return days.getChildAt(i);
			}
		}
		// The failure message lists every text in the grid to show which days were present.
		throw new AssertionError("no day " + day + " in " + texts(days));
	}
}
