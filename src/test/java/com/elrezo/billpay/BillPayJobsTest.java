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
import com.elrezo.check.billpay.MyProgressBar;
import com.elrezo.check.billpay.billers.BillerClearActivity;
import com.elrezo.check.billpay.method.PaymentSourceClearActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;
import com.elrezo.check.billpay.widget.BillPayWidgetProvider;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.After;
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
		startServer();
		// the success screen plays a sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void payABillWithACardAfterTheSecurityCodeAndAnAmountOfTheUsersChoice() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		StubServer.clearRequests();
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=202&accountSubID=1", BillPayActivity.class);
		waitUntil("the payment methods", () -> shows(pay, "Visa"));
		assertTrue(texts(pay).containsAll(List.of("Choose how to pay this bill", "City Water Utility", "Riverside Savings Bank", "$1,235", "$512")));

		tapRow(pay, R.id.screen_40_list, "Visa");
		waitUntil("the security code screen", () -> shows(pay, "Enter your credit card security code"));
		type(pay, R.id.setCvvValue, "123");
		pay.findViewById(R.id.setCvvNextBtn).performClick();
		waitUntil("the amount screen", () -> shows(pay, "How much would you like to pay?"));
		assertEquals("123", request("/billpayment/setCreditCardDetails.htm").param("ccv"));
		type(pay, R.id.amountEditBox, "50");
		pay.findViewById(R.id.screen_70_next_button).performClick();

		PaymentHubActivity hub = started(pay, PaymentHubActivity.class);
		waitUntil("the hub", () -> shows(hub, "Confirm your payment"));
		assertTrue(texts(hub).toString(), trimmed(hub).containsAll(List.of("City Water Utility", "Visa", "Credit card ...4242", "$50.00", "Send now", "$1.95 card fee", "Pay")));
		assertEquals("50.0", request("/paymentHub/paymentHub.htm").param("billAmount"));

		StubServer.clearRequests();
		hub.findViewById(R.id.confirm_payment_new_pay_button).performClick();
		waitWithFrames(hub, "the success screen", () -> shows(hub, "Your bill has been paid"));
		StubServer.Request payment = request("/billpayment/makePayment.htm");
		assertEquals("202", payment.param("billAccountID"));
		assertEquals("501", payment.param("paymentMethodAccountID"));
		assertEquals("50.0", payment.param("billAmount"));
		assertEquals("sendNow", payment.param("paymentType"));

		shadowOf(hub).clickMenuItem(R.id.action_bar_done);
		assertEquals(873, shadowOf(hub).getResultCode());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void addABankAccountWhilePayingABill() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=201&accountSubID=1", BillPayActivity.class);
		waitUntil("the payment methods", () -> shows(pay, "Lakeside Credit Union"));
		tapRow(pay, R.id.screen_40_list, "Lakeside Credit Union");
		waitUntil("the routing number screen", () -> pay.findViewById(R.id.rn_config_routingNum) != null);
		type(pay, R.id.rn_config_routingNum, "021000021");
		type(pay, R.id.rn_config_reenter_value, "021000021");
		pay.findViewById(R.id.rn_config_doneBtnPayment).performClick();
		waitUntil("the account number screen", () -> pay.findViewById(R.id.an_config_number) != null);
		type(pay, R.id.an_config_number, "987654321");
		type(pay, R.id.an_config_reenter, "987654321");
		StubServer.clearRequests();
		pay.findViewById(R.id.an_config_doneBtnPayment).performClick();

		waitWithFrames(pay, "the hub to be asked for", () -> shadowOf(pay).peekNextStartedActivity() != null);
		StubServer.Request added = request("/billpayment/addNewPaymentMethod.htm");
		assertEquals("021000021", added.param("routingNumber"));
		assertEquals("987654321", added.param("accountNumber"));
		assertEquals("103", added.param("accountID"));
		// the bill's amount needs no amount screen: the hub is asked for with the new account
		StubServer.Request hub = request("/paymentHub/paymentHub.htm");
		assertEquals("103", hub.param("paymentMethodAccountID"));
		assertEquals("84.2", hub.param("billAmount"));
		assertNotNull(next(pay, PaymentHubActivity.class));
	}

	@Test
	public void setUpACardFromAPaymentMethodLink() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/paymentMethodConfig?accountID=502&accountSubID=1", BillPayActivity.class);
		// the card scanner stand-in can't read cards, so the card is typed in
		waitUntil("the card screen", () -> shows(pay, "Enter your credit card information"));
		type(pay, R.id.cc_config_routingNum, "5555555555554444");
		((Spinner) pay.findViewById(R.id.expMonth)).setSelection(7);
		((Spinner) pay.findViewById(R.id.expYear)).setSelection(3);
		type(pay, R.id.cc_config_cvv, "321");
		pay.findViewById(R.id.cc_config_doneBtnPayment).performClick();
		waitUntil("the card holder screen", () -> shows(pay, "Enter account holder information"));
		type(pay, R.id.cc_holder_firstName, "Dana");
		type(pay, R.id.cc_holder_lastName, "Reyes");
		type(pay, R.id.cc_holder_streetAdress, "12 Mill St");
		type(pay, R.id.cc_holder_city_value, "Springfield");
		((Spinner) pay.findViewById(R.id.cc_holder_stateSpinner)).setSelection(5);
		type(pay, R.id.cc_holder_zipCodeValue, "94110");
		type(pay, R.id.cc_holder_phoneNumber, "4155550123");
		StubServer.clearRequests();
		pay.findViewById(R.id.cc_holder_submitUserProfileBtn).performClick();

		waitWithFrames(pay, "the set-up to end", pay::isFinishing);
		// set up on its own, without a bill: the screen ends with its own result
		assertEquals(2434, shadowOf(pay).getResultCode());
		StubServer.Request card = request("/billpayment/setCreditCardDetails.htm");
		assertEquals("502", card.param("accountID"));
		assertEquals("5555555555554444", card.param("creditCardNumber"));
		assertEquals("07", card.param("expirationMonth"));
		assertEquals("2028", card.param("expirationYear"));
		assertEquals("321", card.param("ccv"));
		assertEquals("Reyes", card.param("lastName"));
		assertEquals("CA", card.param("state"));
		assertEquals("502", request("/billpayment/validateCreditCardNumberStripe.htm").param("paymentMethodAccountID"));
	}

	@Test
	public void setUpABillerOnceByItsAccountNumberThenChooseHowToPay() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity pay = follow(overview, "app://interupt/BillPay?accountID=203&accountSubID=1", BillPayActivity.class);
		waitUntil("the set-up screen", () -> shows(pay, "One-time setup: Provide your bill information"));
		assertTrue(shows(pay, "Account number"));
		EditText field = firstEditText(pay.findViewById(R.id.fieldsLayout));
		field.setText("12");
		pay.findViewById(R.id.goToInquireBtn).performClick();
		// too short for the biller's rule: nothing is sent
		assertFalse(requested("/billpayment/doBillerInquire.htm"));

		field.setText("5550001");
		pay.findViewById(R.id.goToInquireBtn).performClick();
		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		StubServer.Request inquire = request("/billpayment/doBillerInquire.htm");
		assertEquals("203", inquire.param("accountID"));
		assertEquals("manual", inquire.param("inquiryType"));
		assertEquals("SOLO", inquire.param("lookupFlowName"));
		assertEquals("5550001", inquire.param("AccountNumber"));
	}

	@Test
	public void setAReminderForABill() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		BillPayActivity remind = follow(overview, "app://interupt/SetReminderOrLink?accountID=202&accountSubID=1", BillPayActivity.class);
		waitUntil("the reminder screen", () -> shows(remind, "Set bill's due date"));
		assertTrue(trimmed(remind).containsAll(List.of("City Water Utility", "Sat, Jan 2", "Monthly")));
		// every two weeks instead of the monthly default
		((Spinner) remind.findViewById(R.id.datePickerFreq)).setSelection(1);
		remind.findViewById(R.id.goToInquireBtn).performClick();

		waitUntil("the reminder to be saved", remind::isFinishing);
		assertEquals(10004, shadowOf(remind).getResultCode());
		StubServer.Request saved = request("/billpayment/updateAnonymousBillerDueDate.htm");
		assertEquals("202", saved.param("accountID"));
		assertEquals("01/02/27", saved.param("dueDate"));
		assertEquals("2", saved.param("interval"));
		assertEquals("WEEK", saved.param("repeatType"));
	}

	@Test
	public void editABillersAccountNumberFromItsDetails() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// the account details screen opens the edit screen through this handler
		ShowEditBillerOrRemindInterruptHandler.getInstance().doInterrupt(overview, "app://interupt/SetReminderOrEdit?accountID=203&accountSubID=1");
		BillPayActivity edit = started(overview, BillPayActivity.class);
		waitUntil("the edit screen", () -> shows(edit, "Edit your account"));
		assertTrue(trimmed(edit).containsAll(List.of("Set account's due date", "Edit account number", "Save")));
		firstEditText(edit.findViewById(R.id.fieldsLayout)).setText("7771234");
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
		payAnyone.findViewById(R.id.pay_anyone_activity_small_biller_item).performClick();
		BillPayActivity pay = started(payAnyone, BillPayActivity.class);
		waitUntil("the receiver screen", () -> pay.findViewById(R.id.lbst_name) != null);
		type(pay, R.id.lbst_name, "Maple Landscaping");
		type(pay, R.id.lbst_email, "office@maple.example");
		pay.findViewById(R.id.lbst_submitBtn).performClick();
		waitUntil("the description screen", () -> pay.findViewById(R.id.lbstd_desc) != null);
		type(pay, R.id.lbstd_desc, "Hedge trimming, December");
		pay.findViewById(R.id.lbstd_submitBtn).performClick();
		// the sender's details come filled in from the user's data
		waitUntil("the contact screen", () -> pay.findViewById(R.id.lbci_firstName) != null);
		waitUntil("the user's data", () -> "Dana".equals(text(pay, R.id.lbci_firstName)));
		assertEquals("Reyes", text(pay, R.id.lbci_lastName));
		StubServer.clearRequests();
		pay.findViewById(R.id.lbci_submitBtn).performClick();

		waitWithFrames(pay, "the payment methods", () -> shows(pay, "Choose how to pay this bill"));
		assertEquals("Maple Landscaping", request("/api/iphone/accounts/manualBill/add").param("name"));
		StubServer.Request inquire = request("/billpayment/doLocalBillerInquire.htm");
		assertEquals("204", inquire.param("accountID"));
		assertEquals("Maple Landscaping", inquire.param("billerName"));
		assertEquals("office@maple.example", inquire.param("billerEmail"));
		assertEquals("Hedge trimming, December", inquire.param("paymentDescription"));
		assertEquals("Dana", inquire.param("userFirstName"));
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void paymentHistoryIsGroupedByMonthAndOpensAReceiptWhosePaymentCanBeCancelled() {
		signIn("user@example.com", "secret1");
		PIASettingsActivity settings = Robolectric.buildActivity(PIASettingsActivity.class).setup().get();
		BillPayReceiptsListActivity history = Robolectric.buildActivity(BillPayReceiptsListActivity.class,
				BillPayReceiptsListActivity.getCreationIntent(settings, null, null)).setup().get();
		waitUntil("the receipts", () -> shows(history, "City Water Utility"));
		List<String> texts = trimmed(history);
		assertTrue(texts.toString(), texts.containsAll(List.of("Payment history", "Metro Electric Company", "Scheduled", "$42.75", "Paid")));
		// newest month first, one header per month
		assertTrue(texts.toString(), texts.indexOf("December 2026") < texts.indexOf("October 2026"));

		tapRow(history, R.id.historyList, "Scheduled from Visa ...4242");
		ReceiptActivity receipt = started(history, ReceiptActivity.class);
		waitUntil("the receipt", () -> shows(receipt, "R-1002"));
		assertTrue(trimmed(receipt).toString(), trimmed(receipt).containsAll(List.of("City Water Utility", "Visa", "...4242", "Cancel payment")));
		StubServer.clearRequests();
		receipt.findViewById(R.id.cancelBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.yesBtn).performClick();

		waitUntil("the cancel to be answered", () -> receipt.findViewById(R.id.cancelBtn).isEnabled() && requested("/billpayment/cancelPayment.htm"));
		assertEquals("R-1002", request("/billpayment/cancelPayment.htm").param("referenceID"));
		assertTrue(requested("/billpayment/getBillsHistory.htm"));
	}

	@Test
	public void clearABillersPaymentDetails() {
		signIn("user@example.com", "secret1");
		PIASettingsActivity settings = Robolectric.buildActivity(PIASettingsActivity.class).setup().get();
		BillerClearActivity clear = Robolectric.buildActivity(BillerClearActivity.class, BillerClearActivity.getCreationIntent(settings)).setup().get();
		waitUntil("the billers", () -> shows(clear, "City Water Utility"));
		tapButtonInRow(clear, R.id.billPayListView, "City Water Utility", R.id.clearItemButton);
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.clearBillPayYes).performClick();
		waitUntil("the biller to be cleared", () -> requested("/billpayment/clearBiller.htm"));
		assertEquals("202", request("/billpayment/clearBiller.htm").param("accountID"));
		assertEquals("1", request("/billpayment/clearBiller.htm").param("subAccountID"));
	}

	@Test
	public void clearAPaymentMethodsDetails() {
		signIn("user@example.com", "secret1");
		PIASettingsActivity settings = Robolectric.buildActivity(PIASettingsActivity.class).setup().get();
		PaymentSourceClearActivity clear = Robolectric.buildActivity(PaymentSourceClearActivity.class, PaymentSourceClearActivity.getCreationIntent(settings)).setup().get();
		waitUntil("the payment methods", () -> shows(clear, "Visa"));
		tapButtonInRow(clear, R.id.billPayListView, "Visa", R.id.clearItemButton);
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.clearBillPayYes).performClick();
		waitUntil("the method to be cleared", () -> requested("/billpayment/clearPaymentMethod.htm"));
		assertEquals("501", request("/billpayment/clearPaymentMethod.htm").param("accountID"));
	}

	@Test
	public void theHomeScreenWidgetShowsTheNextBillAndPaysIt() {
		signIn("user@example.com", "secret1");
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = widgets.createWidget(BillPayWidgetProvider.class, R.layout.widget_layout);
		new BillPayWidgetProvider().onUpdate(context, AppWidgetManager.getInstance(context), new int[] { id });
		waitUntil("the widget", () -> texts(widgets.getViewFor(id)).contains("Metro Electric Company"));

		View widget = widgets.getViewFor(id);
		assertTrue(texts(widget).toString(), texts(widget).contains("Pay $84.20"));
		widget.findViewById(R.id.widgetPayBtn).performClick();
		Intent pay = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertTrue(pay.getDataString(), pay.getDataString().endsWith("://interupt/BillPay?accountID=201&accountSubID=1"));
	}

	// ---- helpers

	/** Opens an interrupt link from a screen, as a tapped button or alert does, and follows it. */
	static <T extends Activity> T follow(Activity from, String link, Class<T> type) {
		new WebViewInteruptClient((com.elrezo.android.activities.AbstractActivity) from).doInterupt(null, link);
		return started(from, type);
	}

	static <T extends Activity> T started(Activity from, Class<T> type) {
		waitUntil(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	static boolean shows(Activity activity, String text) {
		return trimmed(activity).contains(text);
	}

	static List<String> trimmed(Activity activity) {
		return texts(activity).stream().map(String::trim).toList();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a button inside the list row that shows the text. */
	static void tapButtonInRow(Activity activity, int listId, String text, int buttonId) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				row.findViewById(buttonId).performClick();
				return;
			}
		}
		fail("no row shows " + text + ": " + texts(list));
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the list row that shows the text. */
	static void tapRow(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).stream().anyMatch(t -> t.trim().equals(text))) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		fail("no row shows " + text + ": " + texts(list));
	}

	static StubServer.Request request(String path) {
		return StubServer.requests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b)
				.orElseThrow(() -> new AssertionError("no request to " + path));
	}

	/**
	 * Waits while the screen's progress bars are drawn frame by frame, as the display does; their
	 * drawing moves the payment animations on.
	 */
	static void waitWithFrames(Activity activity, String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			drawProgressBars(activity.getWindow().getDecorView());
			return condition.getAsBoolean();
		});
	}

	static void drawProgressBars(View view) {
		if (view instanceof MyProgressBar && view.isShown()) {
			view.draw(new Canvas());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawProgressBars(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
