/*
 * Drives the signed-in app through each kind of landmine with Robolectric. Each test starts the
 * stub server and signs in, then does one of two things: it lets the marketing data place a
 * landmine on a screen it opens, or it fires a showLandMine interrupt link. It then waits for the
 * dialog or activity that appears and checks its text, the screen its button opens and the
 * requests sent to the server. The throttles that stop landmines from repeating live in static
 * fields, so tests reset them by reflection before expecting a landmine. Some tests first rewrite
 * the served XML and refresh the marketing data.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.service.DownloadMarketingDataService;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.landmine.*;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.marketing.MarketingWebViewActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.reports.PIAReportsMainBillpay;
import com.elrezo.check.reports.PIATransactionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import server.StubServer;

/**
 * Landmines: the one the marketing data places on a screen, and each landmine screen or dialog
 * as the server's showLandMine interrupt link opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LandmineJobsTest {

	/**
	 * The overview screen reached by signing in; most interrupts are fired on it, and it starts
	 * most of the landmine activities checked below.
	 */
	private OverviewActivity _overview;

	/**
	 * Runs before each test; clearing the recorded requests after sign-in means request() and
	 * requested() later see only the calls the test itself triggered.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
		_overview = signIn("user@example.com", "secret1");
		StubServer.clearRequests();
	}

	static String showLandMine(String name, String clickInterrupt, String additionalData) {
		return "app://interupt/showLandMine?name=" + name + "&trackingID=9&clickInterrupt=" + Uri.encode(clickInterrupt)
				+ "&description=" + Uri.encode("Metro Electric") + "&additionalData=" + Uri.encode(additionalData);
	}

	/**
	 * Polls until the latest dialog is an instance of type and is showing, then returns it;
	 * polling is needed because some dialogs appear only after background work.
	 */
	static Dialog shownDialog(Class<?> type) {
		waitUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sets a static field through reflection, private or not; tests use it to reset the landmine
	 * throttles kept in static fields, which setUp does not touch.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Opens the transactions screen (reports menu, then transactions), its landmine not shown in the last 30 minutes. */
	PIATransactionsActivity openTransactionsWithItsLandmineDue() throws Exception {
		// A date at the epoch makes the last showing older than any interval, and clearing both
		// showing flags lets a new landmine open on the next screen.
		setStatic(PayOneLandMineDialog.class, "LAST_DATE_SHOWN", new Date(0));
		setStatic(PayOneLandMineDialog.class, "IS_SHOWING", false);
		LandMineIntentBean.setIsShowing(false);
		((ListView) _overview.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		// Drawer item 4 opens the reports menu; its transactions item then opens the transactions
		// screen, where the marketing data's landmine belongs.
		PIAReportsMainBillpay reports = next(_overview, PIAReportsMainBillpay.class);
		reports.findViewById(R.id.transItem).performClick();
		return next(reports, PIATransactionsActivity.class);
	}

	@Test
	public void theMarketingDataLandmineShowsOnItsScreenAndItsButtonPaysTheBill() throws Exception {
		// The landmine comes from the marketing data, not from an interrupt, so opening the screen
		// alone must show it.
		PIATransactionsActivity transactions = openTransactionsWithItsLandmineDue();

		// the marketing data's land-mine has context 152, the transactions screen's
		Dialog dialog = shownDialog(PayOneLandMineDialog.class);
		// Gathers every text in the dialog's window, so the due month, day and button label are
		// found whichever view holds them.
		List<String> texts = texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Your electric bill is due soon.", "DEC", "18", "Pay it now")));
		// The amount is matched as a substring because its view holds more than the bare number.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("84.20")));

		// One click must both dismiss the dialog and start bill pay for the marketing data's bill,
		// account 201.
		dialog.findViewById(R.id.pay_one_landmine_dialog_button).performClick();
		assertFalse(dialog.isShowing());
		// Bill pay starts only after background work, so the test waits for a started activity
		// before taking it.
		waitUntil("bill pay", () -> shadowOf(transactions).peekNextStartedActivity() != null);
		Intent billPay = shadowOf(transactions).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), billPay.getComponent().getClassName());
		assertEquals("201", ((BillBean) billPay.getSerializableExtra("billBean")).getAccountID());
	}

	@Test
	public void aPayOneLandmineWhoseBillHasNoDueDateStillShowsTheBill() {
		// The bill XML has a due month but no due-day element; the dialog must still open and show
		// the amount.
		interrupt(_overview, showLandMine("PayOneBill", "", "<pay-one-bill><bill-provider-name>Metro Electric Company</bill-provider-name>"
				+ "<due-month>DEC</due-month><bill-amount-due>84.20</bill-amount-due><bill-currency>USD</bill-currency></pay-one-bill>"));
		Dialog dialog = shownDialog(PayOneLandMineDialog.class);
		assertTrue(texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("84.20")));
	}

	@Test
	public void anInterstitialOnItsScreenShowsItsPageUntilItsTimeIsUpAndALandmineShowsAfterIt() throws Exception {
		// Inserts an interstitial for context 152 with a one-second timeout and a title ahead of
		// the first land-mine element, so the transactions screen gets both.
		serveDataWith("getMarketingData.htm.xml", xml -> xml.replaceFirst("<land-mine>", "<interstitial><name>promo</name>"
				+ "<url>http://127.0.0.1/mobile/intro.htm</url><timeout>1</timeout><context>152</context><title-text>Just for you</title-text></interstitial><land-mine>"));
		// Refetches the marketing data so the rewritten XML takes effect; waiting for background
		// work lets that fetch finish before the screen opens.
		DataProvider.getInstance(_overview).refreshData(Urls.MARKETING_DATA);
		waitForBackgroundWork();
		// The interstitial has its own throttle statics, reset just like the landmine's.
		setStatic(MarketingWebViewActivity.class, "LAST_DATE_SHOWN", new Date(0));
		setStatic(MarketingWebViewActivity.class, "IS_SHOWING", false);

		PIATransactionsActivity transactions = openTransactionsWithItsLandmineDue();
		// The transactions screen starts the interstitial; Robolectric only records the intent, so
		// the test builds and sets up the activity from it.
		waitUntil("the interstitial", () -> shadowOf(transactions).peekNextStartedActivity() != null);
		ActivityController<MarketingWebViewActivity> controller = Robolectric.buildActivity(MarketingWebViewActivity.class,
				shadowOf(transactions).getNextStartedActivity()).setup();
		MarketingWebViewActivity page = controller.get();
		assertEquals("Just for you", page.getTitle().toString());
		assertEquals("http://127.0.0.1/mobile/intro.htm", shadowOf((WebView) page.findViewById(R.id.webViewInterstitial)).getLastLoadedUrl());
		// the page closes itself after its second
		waitUntil("the timeout", page::isFinishing);
		// Takes the finished page through the rest of its lifecycle before asking the screen for
		// its landmine again.
		controller.pause().stop().destroy();

		// back on its screen, the screen's landmine shows
		transactions.getAndShowLandMine();
		shownDialog(PayOneLandMineDialog.class);
	}

	@Test
	public void paymentAndGoodFundsLandminesShowTheServersDetailsAndRunTheirFix() {
		// PaymentMethodConfig with empty additional data; its text names the provider from the
		// link's description, Metro Electric.
		interrupt(_overview, showLandMine("PaymentMethodConfig", "app://interupt/showbillslist", ""));
		PaymentConfigurationLandMineNativeActivity config = next(_overview, PaymentConfigurationLandMineNativeActivity.class);
		assertTrue(texts(config).toString(), texts(config).stream().anyMatch(t -> t.contains("using your Metro Electric bank account")));
		// The submit button follows the click interrupt, showbillslist, which opens the payments
		// screen.
		config.findViewById(R.id.submitBtn).performClick();
		next(config, PIAPaymentsActivity.class);

		// GoodFunds landmines read provider_name and amount_owned from additionalData as
		// query-style pairs.
		interrupt(_overview, showLandMine("GoodFundsNSF", "", "provider_name=City Water Utility&amount_owned=42.75"));
		GoodFundNSFLandMineActivity nsf = next(_overview, GoodFundNSFLandMineActivity.class);
		assertTrue(texts(nsf).toString(), texts(nsf).stream().anyMatch(t -> t.contains("City Water Utility")));
		assertTrue(texts(nsf).toString(), texts(nsf).stream().anyMatch(t -> t.contains("42.75")));
		// Back on the NSF screen ends with RESULT_CLOSE_APP as its result.
		nsf.onBackPressed();
		assertEquals(AbstractActivity.RESULT_CLOSE_APP, shadowOf(nsf).getResultCode());

		interrupt(_overview, showLandMine("GoodFundsInvalid", "app://interupt/showbillslist", "provider_name=City Water Utility&amount_owned=42.75"));
		GoodFundInvalidLandMineActivity invalid = next(_overview, GoodFundInvalidLandMineActivity.class);
		assertTrue(texts(invalid).toString(), texts(invalid).stream().anyMatch(t -> t.contains("City Water Utility")));
		invalid.findViewById(R.id.submitBtn).performClick();
		next(invalid, PIAPaymentsActivity.class);

		interrupt(_overview, showLandMine("GoodFundsBad", "", "provider_name=City Water Utility&amount_owned=42.75"));
		GoodFundBadLandMineActivity bad = next(_overview, GoodFundBadLandMineActivity.class);
		assertTrue(texts(bad).toString(), texts(bad).stream().anyMatch(t -> t.contains("42.75")));
		// The bad-funds screen keeps no visible submit button, unlike the invalid-funds one.
		assertFalse(bad.findViewById(R.id.submitBtn).isShown());
	}

	@Test
	public void thePaymentLandminesSupportNumberOpensTheDialer() {
		interrupt(_overview, showLandMine("PaymentMethodConfig", "app://interupt/showbillslist", ""));
		PaymentConfigurationLandMineNativeActivity config = next(_overview, PaymentConfigurationLandMineNativeActivity.class);
		// The second bullet ends with the support number taken from the replaceable text and
		// carries a link span.
		TextView bullet = (TextView) config.findViewById(R.id.secondBulletText);
		String tel = ReplacableText.PAYMENT_CONFIG_LANDMINE_PHONE_NUMBER.getText();
		assertTrue(bullet.getText().toString().endsWith(tel));
		((Spanned) bullet.getText()).getSpans(0, bullet.length(), URLSpan.class)[0].onClick(bullet);
		// Clicking the first URLSpan opens the dialer; the expected tel: URI has keypad letters
		// converted to digits, so a number written with letters still dials.
		Intent dial = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + PhoneNumberUtils.convertKeypadLettersToDigits(tel), dial.getDataString());
	}

	@Test
	public void theWebViewLandmineOpensItsPageOnlyOnce() {
		// For this landmine the additional data is the page URL itself.
		String link = showLandMine("webViewLandMine", "", "http://127.0.0.1/mobile/intro.htm");
		interrupt(_overview, link);
		waitUntil("the landmine", () -> shadowOf(_overview).peekNextStartedActivity() != null);
		ActivityController<WebViewLandMineActivity> controller = Robolectric.buildActivity(WebViewLandMineActivity.class,
				shadowOf(_overview).getNextStartedActivity()).setup();
		WebViewLandMineActivity landmine = controller.get();
		// The landmine starts the page as soon as it is set up, without any click.
		Intent page = shadowOf(landmine).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getExtras().toString().contains("http://127.0.0.1/mobile/intro.htm"));
		// the page covers the landmine, as on a device
		controller.pause();

		// a later landmine of this kind is not shown again
		shadowOf(landmine).receiveResult(page, Activity.RESULT_CANCELED, null);
		// A cancelled result from the page finishes the landmine.
		assertTrue(landmine.isFinishing());
		// Clearing the shared showing flag leaves only the landmine's own once-only rule in play,
		// so showing the same marketing bean again must start nothing.
		LandMineIntentBean.setIsShowing(false);
		_overview.showLandMine(landmine.getIntent().getSerializableExtra("marketingLandMine") == null ? null
				: (com.elrezo.check.marketing.MarketingLandMineBean) landmine.getIntent().getSerializableExtra("marketingLandMine"), false);
		assertNull(shadowOf(_overview).getNextStartedActivity());
	}

	@Test
	public void theEmailReviewAndFreeCreditGuardDialogsRunTheirButtonsAction() {
		// Each dialog's button runs its clickInterrupt; for the first two that is showbillslist,
		// which opens the payments screen.
		interrupt(_overview, showLandMine("InvalidEmail", "app://interupt/showbillslist", ""));
		Dialog email = shownDialog(InvalidEmailLandMineDialog.class);
		// The invalid-email dialog shows the signed-in user's address.
		assertTrue(texts(email.getWindow().getDecorView()).contains("user@example.com"));
		email.findViewById(R.id.invalid_email_landmine_dialog_button).performClick();
		assertFalse(email.isShowing());
		next(_overview, PIAPaymentsActivity.class);

		interrupt(_overview, showLandMine("GiveUsAReview", "app://interupt/showbillslist", ""));
		Dialog review = shownDialog(GiveUsAReviewLandMineDialog.class);
		assertTrue(texts(review.getWindow().getDecorView()).contains("Rate"));
		review.findViewById(R.id.give_us_a_review_landmine_button).performClick();
		assertFalse(review.isShowing());
		next(_overview, PIAPaymentsActivity.class);

		// FreeCreditGuardDialog gets no click interrupt; the test only checks that its button
		// starts some activity.
		interrupt(_overview, showLandMine("FreeCreditGuardDialog", "", ""));
		Dialog credit = shownDialog(com.elrezo.check.creditscore.FreeCreditGuardDialog.class);
		credit.findViewById(R.id.free_credit_guard_dialog_button).performClick();
		assertFalse(credit.isShowing());
		waitUntil("the bills", () -> shadowOf(_overview).peekNextStartedActivity() != null);
		assertNotNull(shadowOf(_overview).getNextStartedActivity());
	}

	@Test
	public void theWirelessLandmineAddsThePickedCarrierAndOpensItsBill() {
		interrupt(_overview, showLandMine("AddAnonymousBillerLandMineWireless", "", ""));
		Dialog dialog = shownDialog(AddAnonymousBillerLandMineWireless.class);
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(List.of("Verizon Wireless", "AT&T Wireless", "T-Mobile", "Sprint")));
		// Picking the second carrier asks the server to add an anonymous biller, then opens bill
		// pay for the new bill.
		dialog.findViewById(R.id.add_anonymous_biller_landmine_dialog_textView_prov2).performClick();

		waitUntil("bill pay", () -> shadowOf(_overview).peekNextStartedActivity() != null);
		// The add request must carry provider 34, and bill pay must receive account 206.
		StubServer.Request add = request("/billpayment/addNewAnonymousBiller.htm");
		assertEquals("34", add.param("providerId"));
		Intent billPay = shadowOf(_overview).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), billPay.getComponent().getClassName());
		assertEquals("206", ((BillBean) billPay.getSerializableExtra("billBean")).getAccountID());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCarrierWhoseNewBillIsNotInTheFreshBillsFreesTheScreen() {
		interrupt(_overview, showLandMine("AddAnonymousBillerLandMineWireless", "", ""));
		Dialog dialog = shownDialog(AddAnonymousBillerLandMineWireless.class);
		// the stand-in answers this carrier's add with account 801, which the bills list lacks
		dialog.findViewById(R.id.add_anonymous_biller_landmine_dialog_textView_prov3).performClick();
		// The latest dialog right after the click is the one shown while the add runs.
		Dialog processing = ShadowDialog.getLatestDialog();
		waitUntil("the add", () -> requested("/billpayment/addNewAnonymousBiller.htm"));
		// Once the add and its background work finish, that dialog is gone and the carrier dialog
		// stays open, so the user can pick again.
		waitForBackgroundWork();
		assertFalse(processing.isShowing());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void thePrePayLandmineListsTheUsersBillsAndPaysThePickedOne() {
		// Each item's button-action is a reportAndAction link whose actionUrl opens bill pay for
		// an account; the two %s fill in the provider name and the account.
		String item = "<item><bill-provider-name>%s</bill-provider-name><button-text>Pay now</button-text>"
				+ "<button-action>app://interupt/reportAndAction?event=Pay&&actionUrl=app://interupt/BillPay?accountID=%s&&accountSubID=1</button-action></item>";
		// 999 is no bill of this user and is left out
		String data = "<items>" + String.format(item, "Metro Electric Company", "201") + String.format(item, "Nobody", "999")
				+ String.format(item, "City Water Utility", "202") + "</items>";
		interrupt(_overview, showLandMine("PrePayStateGetRewardOrStop", "", data));
		// The pre-pay dialog is recognised by its root view id rather than by its class.
		waitUntil("the pre-pay landmine", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pre_pay_state_landmine_dialog_root) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = texts(dialog.getWindow().getDecorView());
		// The item for account 999 is dropped, so only the two real providers show, with the $5
		// reward text.
		assertTrue(texts.toString(), texts.containsAll(List.of("Metro Electric Company", "City Water Utility", "$5")));
		assertFalse(texts.contains("Nobody"));
		assertTrue(dialog.findViewById(R.id.pre_pay_landmine_dialog_discard_check_box).isShown());

		// The second button belongs to the second kept item: with 999 dropped that is City Water
		// Utility, so bill pay gets account 202.
		dialog.findViewById(R.id.second_button_layout).performClick();
		waitUntil("bill pay", () -> shadowOf(_overview).peekNextStartedActivity() != null);
		Intent billPay = shadowOf(_overview).getNextStartedActivity();
		assertEquals("202", ((BillBean) billPay.getSerializableExtra("billBean")).getAccountID());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aPrePayLandmineClosedWithBackLetsLandminesShowAgain() throws Exception {
		interrupt(_overview, showLandMine("PrePayStateGetRewardOrStop", "", "<items><item><bill-provider-name>Metro Electric Company</bill-provider-name>"
				+ "<button-action>app://interupt/reportAndAction?event=Pay&&actionUrl=app://interupt/BillPay?accountID=201&&accountSubID=1</button-action></item></items>"));
		waitUntil("the pre-pay landmine", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pre_pay_state_landmine_dialog_root) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling closes the dialog the way back does.
		dialog.cancel();
		waitForBackgroundWork();
		// half an hour later it may show again, and so may the next landmine
		setStatic(PrePayStateLandmineDialog.class, "LAST_DATE_SHOWN", new Date(0));
		assertTrue(PrePayStateLandmineDialog.shouldShow(_overview));
		// A bare bean naming GoodFundsNSF checks that the shared landmine flag was released too:
		// the overview must start that landmine.
		MarketingLandMineBean nsf = new MarketingLandMineBean();
		nsf.setComponent("GoodFundsNSF");
		shadowOf(_overview).clearNextStartedActivities();
		_overview.showLandMine(nsf, false);
		assertEquals(GoodFundNSFLandMineActivity.class.getName(), shadowOf(_overview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPrePayLandmineThatNamesNoBillOfTheUserClosesAndItsScreenStays() throws Exception {
		// the reports menu's landmine names only bill 999, which is no bill of this user
		serveDataWith("getMarketingData.htm.xml", xml -> xml.replaceFirst("(?s)<land-mine>.*</land-mine>", "<land-mine><name>PrePayStatePayYourBills</name>"
				+ "<context>130</context><additional-data>&lt;items&gt;&lt;item&gt;&lt;button-action&gt;app://interupt/reportAndAction?event=Pay&amp;&amp;"
				+ "actionUrl=app://interupt/BillPay?accountID=999&amp;&amp;accountSubID=1&lt;/button-action&gt;&lt;/item&gt;&lt;/items&gt;</additional-data></land-mine>"));
		// Refetches the marketing data, then resets every throttle so the reports menu will try
		// its landmine.
		DataProvider.getInstance(_overview).refreshData(Urls.MARKETING_DATA);
		waitForBackgroundWork();
		setStatic(PrePayStateLandmineDialog.class, "LAST_DATE_SHOWN", new Date(0));
		setStatic(PrePayStateLandmineDialog.class, "IS_SHOWING", false);
		LandMineIntentBean.setIsShowing(false);

		((ListView) _overview.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		PIAReportsMainBillpay reports = next(_overview, PIAReportsMainBillpay.class);
		// The dialog is built and then closes with nothing to list; the test waits for that, then
		// checks the reports screen stays open with its content.
		waitUntil("the landmine to close", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pre_pay_state_landmine_dialog_root) != null && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(reports.isFinishing());
		assertTrue(texts(reports).contains("Bills history"));
	}

	@Test
	public void theBillConfigurationLandmineTakesTheAccountNumberForTheBill() {
		// Account 203 is the bill being set up; the provider name on screen does not come from the
		// link.
		interrupt(_overview, showLandMine("BillConfigurationStateSetupYourBill", "", "<bill><account-id>203</account-id><bill-key>1</bill-key></bill>"));
		BillConfigurationStateLandMineActivity landmine = next(_overview, BillConfigurationStateLandMineActivity.class);
		assertFalse(landmine.isFinishing());
		List<String> texts = texts(landmine);
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Harbor Gas Service")));

		// The first EditText in the fields layout takes the account number.
		find(landmine.findViewById(R.id.fieldsLayout), EditText.class).setText("5550001");
		landmine.findViewById(R.id.goToInquireBtn).performClick();
		// the biller is looked up by that number in bill pay's set-up
		BillPayActivity pay = next(landmine, BillPayActivity.class);
		// Bill pay opens straight at the inquire-with-verify step, whose request carries the
		// bill's account ID and the typed number.
		assertEquals("doInquireWithVerify", pay.getIntent().getStringExtra(BillPayActivity.FIRST_FRAGMENT));
		waitUntil("the inquiry", () -> requested("/billpayment/doBillerInquire.htm"));
		assertEquals("203", request("/billpayment/doBillerInquire.htm").param("accountID"));
		assertEquals("5550001", request("/billpayment/doBillerInquire.htm").param("AccountNumber"));
	}

	@Test
	public void theBillConfigurationLandmineLinksTheBillersSiteAndPaysTheLinkedBill() throws Exception {
		// the linked account 601 comes back as a bill that is set up for payment
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", xml -> xml.replace("</items>",
				xml.substring(xml.indexOf("<item>"), xml.indexOf("</item>") + "</item>".length()).replace("201", "601") + "</items>"));
		interrupt(_overview, showLandMine("BillConfigurationStateSetupYourBill", "", "<bill><account-id>203</account-id><bill-key>1</bill-key></bill>"));
		BillConfigurationStateLandMineActivity landmine = next(_overview, BillConfigurationStateLandMineActivity.class);
		((RadioButton) landmine.findViewById(R.id.radioButton2)).setChecked(true);
		type(landmine, R.id.credentials_username, "dana.gas");
		type(landmine, R.id.credentials_password, "Sunny2day");
		landmine.findViewById(R.id.goToInquireBtn).performClick();

		waitUntil("bill pay", () -> shadowOf(landmine).peekNextStartedActivity() != null);
		// The add-and-refresh request carries provider 2003 and the typed credentials.
		assertParams(request("/api/android/accounts/addAndRefresh"), "provider_id", "2003", "a_username", "dana.gas", "a_password", "Sunny2day");
		// the anonymous bill the landmine was about is replaced by the linked one
		waitUntil("the delete", () -> requested("/api/android/accounts/delete/203"));
		Intent pay = shadowOf(landmine).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("601", ((BillBean) pay.getSerializableExtra("billBean")).getAccountID());
	}

	@Test
	public void aLandingPageIsDownloadedAheadAndItsLinkShowsItFromTheDevice() throws Exception {
		// the marketing data the sign-in fetched names a landing page: its download was started
		Intent download = shadowOf(_overview.getApplication()).getAllStartedServices().stream()
				.filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(DownloadMarketingDataService.class.getName())).findFirst().get();
		Robolectric.buildService(DownloadMarketingDataService.class, download).create().startCommand(0, 1);
		// The page is saved in the app's files directory under this name.
		File page = new File(_overview.getFilesDir(), "SummerPromo-summer.htm");
		waitUntil("the page to be saved", page::exists);
		assertTrue(Files.readString(page.toPath()).contains("Summer offer"));

		// backEnabled=false is what makes back leave the page open at the end.
		interrupt(_overview, "app://interupt/landingpage?landingPageMarketingName=SummerPromo&backEnabled=false&trackingID=31");
		MarketingWebViewActivity landing = next(_overview, MarketingWebViewActivity.class);
		WebView webView = (WebView) landing.findViewById(R.id.webViewInterstitial);
		waitUntil("the page", () -> shadowOf(webView).getLastLoadedUrl() != null);
		// The page loads from the saved file rather than from the network.
		assertEquals("file://" + page.getPath(), shadowOf(webView).getLastLoadedUrl());
		// the link asked to keep the user on the page
		landing.onBackPressed();
		assertFalse(landing.isFinishing());
	}
}
