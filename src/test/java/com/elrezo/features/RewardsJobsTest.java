/*
 * Checks the cash rewards screens and the payment-reward pop-up reached from the overview's tile,
 * menu items and app links. setUp signs in and clears requests. Each test then opens a screen
 * through interrupt, a tile or menu click, or directly with Robolectric.buildActivity. Web content
 * is checked through ShadowWebView's record of the last URL or data loaded. The WebViewClient is
 * called by hand to act out page events, such as a finished load or a page asking to close.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.cashRewards.CashRewardDialog;
import com.elrezo.check.cashRewards.CashRewardsActivity;
import com.elrezo.check.cashRewards.CashRewardsNativeActivity;
import com.elrezo.check.cashRewards.CashRewardsOfferDetailsActivity;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.paymentRewards.PaymentRewardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import server.StubServer;

/**
 * Cash rewards (tile, offers page, offer details, PayPal payout, pop-up) and the payment-reward
 * pop-up, from the overview and the server's links.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

	private OverviewActivity _overview;

	@Before
	public void setUp() throws Exception {
		startServer();
		_overview = signIn("user@example.com", "secret1");
		StubServer.clearRequests();
	}

	@Test
	public void theCashRewardsTileOpensTheRewardsPage() {
		// The cash rewards tile is the right item of the wide tiles strip.
		View tile = _overview.findViewById(R.id.tiles_strip_wide).findViewById(R.id.tiles_strip_right_item);
		assertTrue(texts(tile).toString(), texts(tile).contains("2 ways to earn"));
		tile.performClick();
		CashRewardsActivity rewards = next(_overview, CashRewardsActivity.class);

		WebView webView = (WebView) rewards.findViewById(R.id.webView1);
		waitUntil("the rewards page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertTrue(page.data.contains("Earn $5.00 when you pay a bill with your Visa card."));
		// The page is loaded as data with the common server as base URL, so relative links in it
		// resolve against that server.
		assertEquals(LoginManager.commonServer, page.baseUrl);
	}

	@Test
	public void thePayPalLinkOpensTheRewardsOnTheCashRewardsTabAndThePayPalPopUp() {
		interrupt(_overview, "app://interupt/showCashRewardPayPalPopUp");
		CashRewardsActivity rewards = next(_overview, CashRewardsActivity.class);
		WebView webView = (WebView) rewards.findViewById(R.id.webView1);
		waitUntil("the rewards page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		// the web view tells when the page has loaded
		shadowOf(webView).getWebViewClient().onPageFinished(webView, LoginManager.commonServer);
		// Once the page has finished loading, the activity switches tabs by loading a javascript:
		// URL, and it also starts the payout pop-up.
		assertEquals("javascript:switchTab('754')", shadowOf(webView).getLastLoadedUrl());
		next(rewards, CashRewardsNativeActivity.class);

		// An inner-offer link goes through the rewards page, which then opens the offer details
		// with that offer's URL.
		interrupt(_overview, "app://interupt/showCashRewardInnerOfferDetails?offerID=21");
		CashRewardsActivity inner = next(_overview, CashRewardsActivity.class);
		CashRewardsOfferDetailsActivity details = next(inner, CashRewardsOfferDetailsActivity.class);
		assertTrue(details.getIntent().getExtras().toString(), details.getIntent().getExtras().toString().contains("/retail/offerDetails.htm?offerID=21"));
	}

	@Test
	public void theRewardsHelpOpensTheSupportPageAndCloses() {
		interrupt(_overview, "app://interupt/showCashRewardOffersList");
		CashRewardsActivity rewards = next(_overview, CashRewardsActivity.class);
		View help = rewards.findViewById(R.id.cashRewardsCustomerSupport);
		// The support panel's web view is loaded from the replaceable text's URL as soon as the
		// screen opens, before Help is tapped.
		assertEquals(ReplacableText.CASH_REWARDS_CUSTOMER_SUPPORT_URL.getText(), shadowOf((WebView) rewards.findViewById(R.id.webViewSupport)).getLastLoadedUrl());
		assertEquals(List.of("Help"), menuTexts(rewards));
		shadowOf(rewards).clickMenuItem(R.id.cash_reward_menu_info);
		assertTrue(help.isShown());
		rewards.findViewById(R.id.billpay_customer_support_close_button).performClick();
		// the panel goes once it has slid up
		waitUntil("the panel to close", () -> !help.isShown());
	}

	@Test
	public void anOfferLinkOpensTheOffersDetailsOnlyForAKnownOffer() {
		// Offer 21 is known, and its URL is loaded as given; offer 99 is unknown, and that screen
		// finishes itself.
		interrupt(_overview, "app://interupt/showCashRewardOfferDetails?url=" + LoginManager.commonServer + "/retail/offerDetails.htm?offerID=21");
		CashRewardsOfferDetailsActivity details = next(_overview, CashRewardsOfferDetailsActivity.class);
		WebView webView = (WebView) details.findViewById(R.id.webView1);
		waitUntil("the offer", () -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals(LoginManager.commonServer + "/retail/offerDetails.htm?offerID=21", shadowOf(webView).getLastLoadedUrl());

		interrupt(_overview, "app://interupt/showCashRewardOfferDetails?url=" + LoginManager.commonServer + "/retail/offerDetails.htm?offerID=99");
		CashRewardsOfferDetailsActivity unknown = next(_overview, CashRewardsOfferDetailsActivity.class);
		waitUntil("the screen to close", unknown::isFinishing);
	}

	@Test
	public void thePayPalPopUpSendsTheAddressAndShowsTheServersRefusal() {
		interrupt(_overview, "app://interupt/showCashRewardNativePopUp");
		CashRewardsNativeActivity payPal = next(_overview, CashRewardsNativeActivity.class);
		// The add-address layout shows only after the payout settings have been fetched.
		waitUntil("the settings", () -> payPal.findViewById(R.id.addPayPalLayout).isShown());
		assertTrue(requested("/retail/getPayoutSettings.htm"));
		// Done stays disabled until an address has been typed.
		assertFalse(payPal.findViewById(R.id.addPayPalDoneBtn).isEnabled());

		EditText email = (EditText) payPal.findViewById(R.id.addPayPalEmailEditBox);
		email.setText("nobody@example.com");
		payPal.findViewById(R.id.addPayPalDoneBtn).performClick();
		waitUntil("the refusal", () -> texts(payPal).contains("No PayPal account uses this e-mail address"));
		// A refusal keeps the screen open so that the address can be corrected.
		assertFalse(payPal.isFinishing());

		email.setText("dana@example.com");
		StubServer.clearRequests();
		payPal.findViewById(R.id.addPayPalDoneBtn).performClick();
		waitUntil("the screen to close", payPal::isFinishing);
		// A second attempt with an accepted address closes the screen, and that address is sent as
		// payoutEmail.
		assertEquals("dana@example.com", request("/retail/submitPayoutSettings.htm").param("payoutEmail"));
	}

	@Test
	public void thePayPalPopUpClosesWhileItsSettingsStillLoad() {
		// up and resumed, the settings' answer not yet handled
		CashRewardsNativeActivity payPal = Robolectric.buildActivity(CashRewardsNativeActivity.class, CashRewardsNativeActivity.getCreationIntent(_overview)).create().start().resume().get();
		// The progress bar still showing means the settings answer has not been handled; closing
		// now must still finish the screen.
		assertEquals(View.VISIBLE, payPal.findViewById(R.id.cashProgressBar).getVisibility());
		payPal.findViewById(R.id.closeButton).performClick();
		assertTrue(payPal.isFinishing());
	}

	@Test
	public void theCashRewardPopUpShowsItsPageUntilThePageClosesIt() {
		interrupt(_overview, "app://interupt/showCashRewardPopUp?url=" + LoginManager.commonServer + "/retail/offerDetails.htm?offerID=21");
		// The pop-up link opens a dialog over the overview straight away instead of starting an
		// activity.
		Dialog popUp = ShadowDialog.getLatestDialog();
		assertTrue(popUp instanceof CashRewardDialog && popUp.isShowing());
		WebView webView = (WebView) popUp.findViewById(R.id.webView);
		assertEquals(LoginManager.commonServer + "/retail/offerDetails.htm?offerID=21", shadowOf(webView).getLastLoadedUrl());
		// The page's close link is handed to the client's shouldOverrideUrlLoading, as a page
		// would trigger it, and the dialog must dismiss in response.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://interupt/closePopUp");
		assertFalse(popUp.isShowing());
	}

	@Test
	public void theRewardGiftShowsTheServersRewardAndTryItOpensTheBills() {
		shadowOf(_overview).clickMenuItem(R.id.action_bar_present);
		waitUntil("the reward", () -> ShadowDialog.getLatestDialog() instanceof PaymentRewardDialog);
		Dialog reward = ShadowDialog.getLatestDialog();
		List<String> texts = texts(reward.getWindow().getDecorView());
		// The full text list is the assert message, so a failure shows what the dialog held.
		assertTrue(texts.toString(), texts.containsAll(List.of("$5", "Pay your first bill in the app and we take $5 off the fee.", "Try it now")));

		reward.findViewById(R.id.payment_reward_dialog_try_it_button).performClick();
		next(_overview, PIAPaymentsActivity.class);
		// Try it opens the bills list and closes the dialog as well.
		assertFalse(reward.isShowing());
	}

	@Test
	public void withoutBillsTheRewardsTryItOpensThePayeeSearch() throws Exception {
		// the reward is offered to a user who has no bills yet
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", xml -> xml.replaceFirst("(?s)<items>.*</items>", "<items></items>"));
		// The bills are refreshed and waited for before the gift is tapped, because with no bills
		// present Try it leads to payee search instead of the bills list.
		DataProvider.getInstance(_overview).refreshData(Urls.BILLS);
		waitForBackgroundWork();
		shadowOf(_overview).clickMenuItem(R.id.action_bar_present);
		waitUntil("the reward", () -> ShadowDialog.getLatestDialog() instanceof PaymentRewardDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.payment_reward_dialog_try_it_button).performClick();
		next(_overview, PayeeSearchActivity.class);
	}
}
