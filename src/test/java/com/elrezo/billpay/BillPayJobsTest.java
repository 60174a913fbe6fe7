/*
 * Drives the main bill-pay jobs as a user reaches them: paying by card or bank account, adding
 * payment methods, setting up billers and reminders, paying anyone, payment history and cancels,
 * clearing saved details and the home screen widget. Each test signs in, opens the screen by an
 * interrupt link, the settings list or the widget, and works through it by taps and typing, then
 * checks the requests StubServer recorded. The static helpers at the end, also used by
 * BillPayBranchesTest, hold the shared routes into the flows; payByCard and payByBank expect the
 * methods screen opened by methodsOf.
 */
package com.elrezo.billpay;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.interrupt.ShowEditBillerOrRemindInterruptHandler;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.ConfirmPaymentAnimation;
import com.elrezo.check.billpay.MyProgressBar;
import com.elrezo.check.billpay.billers.BillerClearActivity;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.billpay.method.PaymentSourceClearActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;
import com.elrezo.check.billpay.widget.BillPayWidgetProvider;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The bill-pay jobs as a user meets them, started the way the app starts them (interrupt links,
 * settings, the widget), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPayJobsTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly started server with its default replies.
		startServer();
		// the success screen plays a sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void payABillWithACardAfterTheSecurityCodeAndAnAmountOfTheUsersChoice() {
		BillPayActivity pay = methodsOf("202", "Visa");
		// The methods screen shows the bill's name, the payment methods and their balances.
		assertTrue(texts(pay).containsAll(List.of("Choose how to pay this bill", "City Water Utility", "Riverside Savings Bank", "$1,235", "$512")));

		PaymentHubActivity hub = payByCard(pay, "50");
		// The security code typed by payByCard is sent as ccv when the card details are set.
		assertEquals("123", request("/billpayment/setCreditCardDetails.htm").param("ccv"));
		waitUntil("the hub", () -> shows(hub, "Confirm your payment"));
		// The untrimmed texts are the failure message, so a mismatch shows the raw screen.
		assertTrue(texts(hub).toString(), trimmed(hub).containsAll(List.of("City Water Utility", "Visa", "Credit card ...4242", "$50.00", "Send now", "$1.95 card fee", "Pay")));
		assertEquals("50.0", request("/paymentHub/paymentHub.htm").param("billAmount"));

		// Cleared so the payment request read below comes from the pay button alone.
		StubServer.clearRequests();
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "Your bill has been paid"));
		StubServer.Request payment = request("/billpayment/makePayment.htm");
		// Visa is method 501, and paying now sends paymentType sendNow.
		assertParams(payment, "billAccountID", "202", "paymentMethodAccountID", "501", "billAmount", "50.0", "paymentType", "sendNow");

		// The done action ends the hub with PAYMENT_COMPLETED for the screen that opened it.
		shadowOf(hub).clickMenuItem(R.id.action_bar_done);
		assertEquals(ConfirmPaymentAnimation.PAYMENT_COMPLETED, shadowOf(hub).getResultCode());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void addABankAccountWhilePayingABill() {
		BillPayActivity pay = newBankFor("Lakeside Credit Union");
		typeBankNumbers(pay);
		StubServer.clearRequests();
		// Cleared after typing so only the requests from Done are checked.
		pay.findViewById(R.id.an_config_doneBtnPayment).performClick();

		// Waits until any screen is started, which here is the hub.
		waitWithFrames(pay, "the hub to be asked for", () -> shadowOf(pay).peekNextStartedActivity() != null);
		StubServer.Request added = request("/billpayment/addNewPaymentMethod.htm");
		// The new bank account is registered under id 103.
		assertParams(added, "routingNumber", "021000021", "accountNumber", "987654321", "accountID", "103");
		// the bill's amount needs no amount screen: the hub is asked for with the new account
		StubServer.Request hub = request("/paymentHub/paymentHub.htm");
		assertEquals("103", hub.param("paymentMethodAccountID"));
		assertEquals("84.2", hub.param("billAmount"));
		assertNotNull(next(pay, PaymentHubActivity.class));
	}

	@Test
	public void aNewBillPayUserGivesTheirDetailsWhenAddingABankAccount() throws Exception {
		// The login reply says bill pay is not set up, which adds the details screen.
		serveDataWith("mobile/userLogin.xml", login -> login.replace("<bill-payment-configured>true", "<bill-payment-configured>false"));
		BillPayActivity pay = newBankFor("Pay with Any Bank");
		typeBankNumbers(pay);
		pay.findViewById(R.id.an_config_doneBtnPayment).performClick();
		waitUntil("the details screen", () -> pay.findViewById(R.id.kyc_firstName) != null);
		type(pay, R.id.kyc_firstName, "Dana");
		type(pay, R.id.kyc_lastName, "Reyes");
		type(pay, R.id.kyc_zipCodeValue, "94110");
		type(pay, R.id.kyc_phoneNumber, "(415) 555-0123");
		StubServer.clearRequests();
		pay.findViewById(R.id.kyc_submitUserProfileBtn).performClick();

		waitWithFrames(pay, "the hub to be asked for", () -> shadowOf(pay).peekNextStartedActivity() != null);
		// a bank the user had not linked is registered first; its new id gets the numbers
		assertNotNull(request("/billpayment/addNewAnonymousBank.htm"));
		assertParams(request("/billpayment/addNewPaymentMethod.htm"), "routingNumber", "021000021", "accountNumber", "987654321", "accountID", "104");
		// The phone is sent with its punctuation stripped: (415) 555-0123 becomes 4155550123.
		assertParams(request("/billpayment/setUserBillingConfiguration.htm"), "firstName", "Dana", "lastName", "Reyes", "zip", "94110", "phone", "4155550123");
		assertNotNull(next(pay, PaymentHubActivity.class));
	}

	@Test
	public void setUpACardFromAPaymentMethodLink() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/paymentMethodConfig?accountID=502&accountSubID=1", BillPayActivity.class);
		// the card scanner stand-in can't read cards, so the card is typed in
		waitUntil("the card screen", () -> shows(pay, "Enter your credit card information"));
		// Card 502 has no saved details, so the card and then the holder screens follow.
		typeCardAndHolder(pay);
		StubServer.clearRequests();
		pay.findViewById(R.id.cc_holder_submitUserProfileBtn).performClick();

		waitWithFrames(pay, "the set-up to end", pay::isFinishing);
		// set up on its own, without a bill: the screen ends with its own result
		assertEquals(2434, shadowOf(pay).getResultCode());
		StubServer.Request card = request("/billpayment/setCreditCardDetails.htm");
		// The expiration month, year and state come from the spinner selections made in
		// typeCardAndHolder.
		assertParams(card, "accountID", "502", "creditCardNumber", "5555555555554444", "expirationMonth", "07", "expirationYear", "2028",
				"ccv", "321", "lastName", "Reyes", "state", "CA");
		assertEquals("502", request("/billpayment/validateCreditCardNumberStripe.htm").param("paymentMethodAccountID"));
	}

	@Test
	public void aCardHolderWhoseSurnameHasAnApostropheSetsUpTheCard() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/paymentMethodConfig?accountID=502&accountSubID=1", BillPayActivity.class);
		waitUntil("the card screen", () -> shows(pay, "Enter your credit card information"));
		typeCardAndHolder(pay);
		// Overwrites the surname typed by typeCardAndHolder before submitting.
		type(pay, R.id.cc_holder_lastName, "O'Neil");
		pay.findViewById(R.id.cc_holder_submitUserProfileBtn).performClick();

		waitWithFrames(pay, "the set-up to end", pay::isFinishing);
		// The apostrophe reaches the server unchanged.
		assertEquals("O'Neil", request("/billpayment/setCreditCardDetails.htm").param("lastName"));
	}

	@Test
	public void addACardWhilePayingABill() {
		BillPayActivity pay = methodsOf("202", "Mastercard");
		// Mastercard on bill 202 is not set up, so its row opens the card screen.
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), "Mastercard");
		waitUntil("the card screen", () -> pay.findViewById(R.id.cc_config_routingNum) != null && pay.findViewById(R.id.cc_config_routingNum).isShown());
		typeCardAndHolder(pay);
		pay.findViewById(R.id.cc_holder_submitUserProfileBtn).performClick();

		// the new card pays this bill: on to its amount, then the hub
		waitWithFrames(pay, "the amount screen", () -> shows(pay, "How much would you like to pay?"));
		// The new card is saved as 502 before the amount screen opens.
		assertParams(request("/billpayment/setCreditCardDetails.htm"), "accountID", "502", "creditCardNumber", "5555555555554444");
		type(pay, R.id.amountEditBox, "50");
		pay.findViewById(R.id.screen_70_next_button).performClick();
		assertNotNull(next(pay, PaymentHubActivity.class));
		// anyMatch accepts the wanted hub request among any others recorded.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/paymentHub/paymentHub.htm")
				&& "502".equals(r.param("paymentMethodAccountID")) && "50.0".equals(r.param("billAmount"))));
	}

	@Test
	public void setUpABillerOnceByItsAccountNumberThenChooseHowToPay() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=203&accountSubID=1", BillPayActivity.class);
		waitUntil("the set-up screen", () -> shows(pay, "One-time setup: Provide your bill information"));
		assertTrue(shows(pay, "Account number"));
		EditText field = find(pay.findViewById(R.id.fieldsLayout), EditText.class);
		// Two digits is below the biller's minimum length.
		field.setText("12");
		pay.findViewById(R.id.goToInquireBtn).performClick();
		// too short for the biller's rule: nothing is sent
		assertFalse(requested("/billpayment/doBillerInquire.htm"));

		// The same field is reused with a valid number.
		field.setText("5550001");
		pay.findViewById(R.id.goToInquireBtn).performClick();
		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		StubServer.Request inquire = request("/billpayment/doBillerInquire.htm");
		assertParams(inquire, "accountID", "203", "inquiryType", "manual", "lookupFlowName", "SOLO", "AccountNumber", "5550001");
	}

	@Test
	public void setAReminderForABill() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity remind = follow(overview, "app://interupt/SetReminderOrLink?accountID=202&accountSubID=1", BillPayActivity.class);
		waitUntil("the reminder screen", () -> shows(remind, "Set bill's due date"));
		// The screen starts with the bill's name, its due date and a monthly repeat.
		assertTrue(trimmed(remind).containsAll(List.of("City Water Utility", "Sat, Jan 2", "Monthly")));
		// every two weeks instead of the monthly default
		((Spinner) remind.findViewById(R.id.datePickerFreq)).setSelection(1);
		remind.findViewById(R.id.goToInquireBtn).performClick();

		waitUntil("the reminder to be saved", remind::isFinishing);
		assertEquals(LinkBillerOrSetReminderFragment.RESULT_DUE_DATE_SET, shadowOf(remind).getResultCode());
		StubServer.Request saved = request("/billpayment/updateAnonymousBillerDueDate.htm");
		// The date is sent as month/day/two-digit year, and the second frequency is sent as every
		// 2 weeks.
		assertParams(saved, "accountID", "202", "dueDate", "01/02/27", "interval", "2", "repeatType", "WEEK");
	}

	@Test
	public void aReminderIsSavedAndItsScreenClosesThoughTheBillsThenFailToReload() throws Exception {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity remind = follow(overview, "app://interupt/SetReminderOrLink?accountID=202&accountSubID=1", BillPayActivity.class);
		waitUntil("the reminder screen", () -> shows(remind, "Set bill's due date"));
		// the server saves the reminder, but its bills can't be read just then
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", xml -> "");
		remind.findViewById(R.id.goToInquireBtn).performClick();

		waitUntil("the reminder screen to close", remind::isFinishing);
		// The screen still closes with RESULT_DUE_DATE_SET.
		assertEquals(LinkBillerOrSetReminderFragment.RESULT_DUE_DATE_SET, shadowOf(remind).getResultCode());
		assertTrue(requested("/billpayment/updateAnonymousBillerDueDate.htm"));
	}

	@Test
	public void editABillersAccountNumberFromItsDetails() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// the account details screen opens the edit screen through this handler
		ShowEditBillerOrRemindInterruptHandler.getInstance().doInterrupt(overview, "app://interupt/SetReminderOrEdit?accountID=203&accountSubID=1");
		BillPayActivity edit = next(overview, BillPayActivity.class);
		waitUntil("the edit screen", () -> shows(edit, "Edit your account"));
		assertTrue(trimmed(edit).containsAll(List.of("Set account's due date", "Edit account number", "Save")));
		// The new number goes into the first EditText under fieldsLayout.
		find(edit.findViewById(R.id.fieldsLayout), EditText.class).setText("7771234");
		edit.findViewById(R.id.goToEditBtn).performClick();

		waitWithFrames(edit, "the payment methods", () -> shows(edit, "Choose how to pay this bill"));
		StubServer.Request inquire = request("/billpayment/doBillerInquire.htm");
		assertEquals("7771234", inquire.param("AccountNumber"));
		assertEquals("203", inquire.param("accountID"));
		// the due date was not changed, so it was not sent again
		assertFalse(requested("/billpayment/updateAnonymousBillerDueDate.htm"));
	}

	@Test
	public void payAnyoneWhoIsNotABiller() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		PayAnyoneActivity payAnyone = follow(overview, "app://interupt/startPayAnyone", PayAnyoneActivity.class);
		// The small biller item opens the pay-anyone flow in the bill-pay screen.
		payAnyone.findViewById(R.id.pay_anyone_activity_small_biller_item).performClick();
		BillPayActivity pay = next(payAnyone, BillPayActivity.class);
		waitUntil("the receiver screen", () -> pay.findViewById(R.id.lbst_name) != null);
		type(pay, R.id.lbst_name, "Maple Landscaping");
		type(pay, R.id.lbst_email, "office@maple.example");
		pay.findViewById(R.id.lbst_submitBtn).performClick();
		waitUntil("the description screen", () -> pay.findViewById(R.id.lbstd_desc) != null);
		type(pay, R.id.lbstd_desc, "Hedge trimming, December");
		pay.findViewById(R.id.lbstd_submitBtn).performClick();
		// the sender's details come filled in from the user's data
		waitUntil("the contact screen", () -> pay.findViewById(R.id.lbci_firstName) != null);
		// The first name is filled in after the user's data loads, so the wait is needed before
		// reading it.
		waitUntil("the user's data", () -> "Dana".equals(text(pay, R.id.lbci_firstName)));
		assertEquals("Reyes", text(pay, R.id.lbci_lastName));
		// Cleared so the two requests below come from the contact screen's submit.
		StubServer.clearRequests();
		pay.findViewById(R.id.lbci_submitBtn).performClick();

		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		// The receiver is first added as a manual bill by name.
		assertEquals("Maple Landscaping", request("/api/iphone/accounts/manualBill/add").param("name"));
		// The local inquiry is then sent for account 204 with the receiver, description and
		// sender's first name.
		StubServer.Request inquire = request("/billpayment/doLocalBillerInquire.htm");
		assertParams(inquire, "accountID", "204", "billerName", "Maple Landscaping", "billerEmail", "office@maple.example",
				"paymentDescription", "Hedge trimming, December", "userFirstName", "Dana");
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void paymentHistoryIsGroupedByMonthAndOpensAReceiptWhosePaymentCanBeCancelled() {
		BillPayReceiptsListActivity history = fromSettings("billHistory", BillPayReceiptsListActivity.class);
		waitUntil("the receipts", () -> shows(history, "City Water Utility"));
		List<String> texts = trimmed(history);
		assertTrue(texts.toString(), texts.containsAll(List.of("Payment history", "Metro Electric Company", "Scheduled", "$42.75", "Paid")));
		// newest month first, one header per month
		assertTrue(texts.toString(), texts.indexOf("December 2026") < texts.indexOf("October 2026"));

		// The Visa scheduled payment opens receipt R-1002, which can be cancelled.
		tapRow((ListView) history.findViewById(R.id.historyList), "Scheduled from Visa ...4242");
		ReceiptActivity receipt = next(history, ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1002"));
		assertTrue(trimmed(receipt).toString(), trimmed(receipt).containsAll(List.of("City Water Utility", "Visa", "...4242", "Cancel payment")));
		StubServer.clearRequests();
		receipt.findViewById(R.id.cancelBtn).performClick();
		// The cancel button opens a confirm dialog, which is the latest dialog.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.yesBtn).performClick();

		// The button is enabled again once the cancel has been answered.
		waitUntil("the cancel to be answered", () -> receipt.findViewById(R.id.cancelBtn).isEnabled() && requested("/billpayment/cancelPayment.htm"));
		assertEquals("R-1002", request("/billpayment/cancelPayment.htm").param("referenceID"));
		// After a cancel the history is asked for again.
		assertTrue(requested("/billpayment/getBillsHistory.htm"));
	}

	@Test
	public void aPaymentHistoryThatCannotBeLoadedStopsLoadingAndSaysSo() throws Exception {
		// A reply that is not valid history data.
		serveDataWith("billpayment/getBillsHistory.htm.xml", xml -> "not a history");
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// Opened directly with null arguments rather than from settings.
		BillPayReceiptsListActivity history = open(BillPayReceiptsListActivity.class, BillPayReceiptsListActivity.getCreationIntent(overview, null, null));
		// The loading bar must be hidden even though the load failed.
		waitUntil("the history to stop loading", () -> !history.findViewById(R.id.loadingProgress).isShown());
		assertEquals("We are currently experiencing some difficulties with completing this action. Please try again later.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearABillersPaymentDetails() {
		BillerClearActivity clear = fromSettings("clear_biller", BillerClearActivity.class);
		clearRowAndConfirm(clear, "City Water Utility");
		waitUntil("the biller to be cleared", () -> requested("/billpayment/clearBiller.htm"));
		// City Water Utility is bill 202, subaccount 1.
		assertEquals("202", request("/billpayment/clearBiller.htm").param("accountID"));
		assertEquals("1", request("/billpayment/clearBiller.htm").param("subAccountID"));
	}

	@Test
	public void clearAPaymentMethodsDetails() {
		PaymentSourceClearActivity clear = fromSettings("clear_payment", PaymentSourceClearActivity.class);
		clearRowAndConfirm(clear, "Visa");
		waitUntil("the method to be cleared", () -> requested("/billpayment/clearPaymentMethod.htm"));
		// Visa is method 501.
		assertEquals("501", request("/billpayment/clearPaymentMethod.htm").param("accountID"));
	}

	@Test
	public void theHomeScreenWidgetShowsTheNextBillAndPaysIt() {
		signIn("user@example.com", "secret1");
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// A widget instance is made for the provider with its layout, then updated directly with
		// its id.
		int id = widgets.createWidget(BillPayWidgetProvider.class, R.layout.widget_layout);
		new BillPayWidgetProvider().onUpdate(context, AppWidgetManager.getInstance(context), new int[] { id });
		// The widget fills in after the bills load, so the test waits for the biller's name.
		waitUntil("the widget", () -> texts(widgets.getViewFor(id)).contains("Metro Electric Company"));

		View widget = widgets.getViewFor(id);
		// The widget offers the next bill, Metro Electric Company at $84.20.
		assertTrue(texts(widget).toString(), texts(widget).contains("Pay $84.20"));
		widget.findViewById(R.id.widgetPayBtn).performClick();
		Intent pay = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		// Only the end of the link is checked, so the scheme in front is left open.
		assertTrue(pay.getDataString(), pay.getDataString().endsWith("://interupt/BillPay?accountID=201&accountSubID=1"));
	}

	// ---- helpers

	/** Signs in and opens the screen from its item in the settings' Bill Pay section. */
	static <T extends Activity> T fromSettings(String item, Class<T> screen) {
		// Always signs in the same user before opening settings.
		OverviewActivity overview = signIn("user@example.com", "secret1");
		PIASettingsActivity settings = open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(overview));
		clickItem(settings, item);
		return next(settings, screen);
	}

	/** Signs in and opens the bill's payment methods from its pay link, as far as the method is shown. */
	static BillPayActivity methodsOf(String accountID, String method) {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// Opens subaccount 1 of the given bill; the wait is on the method text so the list is
		// loaded before callers tap it.
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=" + accountID + "&accountSubID=1", BillPayActivity.class);
		waitUntil("the payment methods", () -> shows(pay, method));
		return pay;
	}

	/** Pays with the card: its security code, then the amount; returns the hub that opens. */
	static PaymentHubActivity payByCard(BillPayActivity pay, String amount) {
		// Always taps the Visa row, whatever method methodsOf waited for.
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), "Visa");
		waitUntil("the security code screen", () -> shows(pay, "Enter your credit card security code"));
		// The code 123 is the ccv later checked in the card request.
		type(pay, R.id.setCvvValue, "123");
		pay.findViewById(R.id.setCvvNextBtn).performClick();
		waitUntil("the amount screen", () -> shows(pay, "How much would you like to pay?"));
		type(pay, R.id.amountEditBox, amount);
		// The hub opens after the amount is confirmed.
		pay.findViewById(R.id.screen_70_next_button).performClick();
		return next(pay, PaymentHubActivity.class);
	}

	/** Pays with the set-up bank account: the bill's amount needs no amount screen. */
	static PaymentHubActivity payByBank(BillPayActivity pay) {
		// The bill's own amount is used, so the hub opens straight after the tap.
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), "Riverside Savings Bank");
		return next(pay, PaymentHubActivity.class);
	}

	/** Types the routing number 021000021 and, on the screen that follows, the account number 987654321. */
	static void typeBankNumbers(BillPayActivity pay) {
		type(pay, R.id.rn_config_routingNum, "021000021");
		// Both entries match, so the routing check passes.
		type(pay, R.id.rn_config_reenter_value, "021000021");
		pay.findViewById(R.id.rn_config_doneBtnPayment).performClick();
		waitUntil("the account number screen", () -> pay.findViewById(R.id.an_config_number) != null);
		// The account number and its re-entry are typed but not submitted; callers press the done
		// button themselves.
		type(pay, R.id.an_config_number, "987654321");
		type(pay, R.id.an_config_reenter, "987654321");
	}

	/** On bill 201's payment methods, picks a bank account that isn't set up yet, which opens its routing number screen. */
	static BillPayActivity newBankFor(String bank) {
		// Always uses bill 201.
		BillPayActivity pay = methodsOf("201", bank);
		tapRow((ListView) pay.findViewById(R.id.screen_40_list), bank);
		waitUntil("the routing number screen", () -> pay.findViewById(R.id.rn_config_routingNum) != null);
		return pay;
	}

	/** Opens an interrupt link from a screen, as a tapped button or alert does, and follows it. */
	static <T extends Activity> T follow(Activity from, String link, Class<T> type) {
		interrupt(from, link);
		// Returns the screen the link starts, as next finds it.
		return next(from, type);
	}

	static boolean shows(Activity activity, String text) {
		// Matches whole trimmed texts, so a text that only contains the string does not count.
		return trimmed(activity).contains(text);
	}

	static List<String> trimmed(Activity activity) {
		// Trims each text so padding in layouts does not defeat exact matches.
		return texts(activity).stream().map(String::trim).toList();
	}

	static String text(Activity activity, int id) {
		// Fails with a cast or null error if the id is not a shown TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clears the row showing the text on a bill-pay clear screen, and confirms. */
	private static void clearRowAndConfirm(Activity clear, String text) {
		// Waits for the row before tapping, as the list loads after the screen opens.
		waitUntil(text, () -> shows(clear, text));
		tapButtonInRow(clear, R.id.billPayListView, text, R.id.clearItemButton);
		// The clear is sent only after the confirm dialog's yes button.
		ShadowDialog.getLatestDialog().findViewById(R.id.clearBillPayYes).performClick();
	}

	/** Taps a button inside the list row that shows the text. */
	static void tapButtonInRow(Activity activity, int listId, String text, int buttonId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Only the ListView's current children are searched, which are the rows laid out on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				row.findViewById(buttonId).performClick();
				return;
			}
		}
		// The failure lists the list's texts to show which rows were there.
		fail("no row shows " + text + ": " + texts(list));
	}

	/**
	 * Waits while the screen's progress bars are drawn frame by frame, as the display does; their
	 * drawing moves the payment animations on.
	 */
	static void waitWithFrames(Activity activity, String what, BooleanSupplier condition) {
		// The progress bars are drawn again on each check, before the condition is read.
		waitUntil(what, () -> {
			drawProgressBars(activity.getWindow().getDecorView());
			return condition.getAsBoolean();
		});
	}

	static void drawProgressBars(View view) {
		if (view instanceof MyProgressBar && view.isShown()) {
			// Only shown progress bars are drawn, each onto a Canvas with no bitmap.
			view.draw(new Canvas());
		}
		// Children are visited depth first, so progress bars nested at any depth are reached.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawProgressBars(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Types a card, then its holder, as the card screens ask for them. */
	private static void typeCardAndHolder(BillPayActivity pay) {
		// The card number goes into the card screen's cc_config_routingNum field.
		type(pay, R.id.cc_config_routingNum, "5555555555554444");
		((Spinner) pay.findViewById(R.id.expMonth)).setSelection(7);
		((Spinner) pay.findViewById(R.id.expYear)).setSelection(3);
		// The card's security code, sent as ccv 321.
		type(pay, R.id.cc_config_cvv, "321");
		// Done on the card screen opens the holder screen that the wait looks for.
		pay.findViewById(R.id.cc_config_doneBtnPayment).performClick();
		waitUntil("the card holder screen", () -> shows(pay, "Enter account holder information"));
		type(pay, R.id.cc_holder_firstName, "Dana");
		type(pay, R.id.cc_holder_lastName, "Reyes");
		type(pay, R.id.cc_holder_streetAdress, "12 Mill St");
		type(pay, R.id.cc_holder_city_value, "Springfield");
		((Spinner) pay.findViewById(R.id.cc_holder_stateSpinner)).setSelection(5);
		// The same zip and a digits-only phone as in the bank details test.
		type(pay, R.id.cc_holder_zipCodeValue, "94110");
		type(pay, R.id.cc_holder_phoneNumber, "4155550123");
	}
}
