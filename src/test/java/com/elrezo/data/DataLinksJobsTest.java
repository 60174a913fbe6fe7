package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.check.activities.AutoLoginActivity;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.data.cash.PIACashActivity;
import com.elrezo.check.data.investments.PIAInvestmentsActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.data.payments.creditcard.PIACreditCardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The server's links (interrupts) that open the data area's screens or act on an account. */
@RunWith(RobolectricTestRunner.class)
public class DataLinksJobsTest {

	/** The details page as the pager shows it, loaded to its end. */
	private static void pageFinished(PIAAccountDetailsActivity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.webViewPager);
		// The adapter is null until the page list exists, so the wait checks both that it is set
		// and that it holds a page.
		waitUntil("the account page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		// instantiateItem gives the pager's first page, cast to the WebView the screen shows.
		WebView page = (WebView) pager.getAdapter().instantiateItem(pager, 0);
		// Robolectric's WebView never finishes a real load, so the screen's own WebViewClient is
		// told directly that the page finished; whatever the screen does on page finish then runs.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
	}

	@Test
	public void moneyListLinksOpenCashCardsAndInvestments() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// Each link is handed to the first screen, which starts the screen the link names.
		interrupt(first, "app://interupt/showcashlist?trackingID=t1");
		PIACashActivity cash = next(first, PIACashActivity.class);
		// the total is the overview's money tile
		waitForText(cash, "Checking ...6789");
		assertTrue(texts(cash).contains("$1,234.56"));
		// the header's button links another bank
		cash.findViewById(R.id.cash_list_header_button).performClick();
		next(cash, PIAAccountsCategoryTabActivity.class);

		// The card and investment links carry no parameters; each opened list is checked by its
		// first loaded provider.
		interrupt(first, "app://interupt/showcreditcardslist");
		waitForText(next(first, PIACreditCardsActivity.class), "Summit Card Services");
		interrupt(first, "app://interupt/showinvestmentslist");
		waitForText(next(first, PIAInvestmentsActivity.class), "Harbor Brokerage");
	}

	@Test
	public void billsOrAnyBillAndBillerSearchLinks() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// the user has bills: the bills list
		interrupt(first, "app://interupt/showbillsoranybill");
		waitForText(next(first, PIAPaymentsActivity.class), "Metro Electric Company");

		// The search link carries a payee category; the search screen it opens must load and show
		// results.
		interrupt(first, "app://interupt/startAnonymousBillerSearch?payeeCategory=UTILITY&trackingID=t2");
		waitForText(next(first, PayeeSearchActivity.class), "Oakline Insurance");
	}

	@Test
	public void accountDetailsLinkOpensTheScreenOfTheAccountsKind() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// accountType picks the details screen: manual opens the manual bill screen, anonymous
		// opens the native details screen, and auto, a linked account, opens the web details
		// screen.
		interrupt(first, "app://interupt/showAccountDetails?accountID=501&accountType=manual");
		waitForText(next(first, PIAManualBillDetailsActivity.class), "Rent");

		interrupt(first, "app://interupt/showAccountDetails?accountID=202&accountSubID=1&accountType=anonymous");
		waitForText(next(first, PIAAccountDetailsNativeActivity.class), "$42.75");

		// a linked account that is no bill: the web details
		interrupt(first, "app://interupt/showAccountDetails?accountID=101&accountSubID=1&accountType=auto");
		PIAAccountDetailsActivity details = next(first, PIAAccountDetailsActivity.class);
		// The account ID from the link reaches the web details screen as the accountID extra.
		assertEquals("101", details.getIntent().getStringExtra("accountID"));
	}

	@Test
	public void accountLinksRefreshLogInAndDelete() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The refresh link opens the web details screen; once its page is marked finished, both a
		// refresh request and an isRunning request for the same account are awaited.
		interrupt(first, "app://interupt/refreshAccount.?accountID=101");
		pageFinished(next(first, PIAAccountDetailsActivity.class));
		waitForRequest("/api/android/account/refresh/101");
		waitForRequest("/api/android/account/isRunning/101");

		interrupt(first, "app://interupt/autoLogin.?accountID=101");
		PIAAccountDetailsActivity details = next(first, PIAAccountDetailsActivity.class);
		pageFinished(details);
		// peek leaves the started intent in place, so the wait does not use it up;
		// getNextStartedActivity then removes it and returns it.
		waitUntil("the sign-in page", () -> shadowOf(details).peekNextStartedActivity() != null);
		Intent login = shadowOf(details).getNextStartedActivity();
		assertEquals(AutoLoginActivity.class.getName(), login.getComponent().getClassName());
		// The sign-in screen receives the same account ID as the link.
		assertEquals("101", login.getStringExtra("accountID"));

		interrupt(first, "app://interupt/deleteAccount.?accountID=201");
		// Deletion is reported only through a toast, so the latest toast text is polled; by then
		// the delete request for the linked account ID must have been made.
		waitUntil("the deletion", () -> "Account was successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(request("/api/android/accounts/delete/201"));
	}

	@Test
	public void addAccountLinksOpenAProvidersSignInOrACategory() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The provider list is awaited before the add link is sent, so the link is handled with
		// that list already loaded.
		waitForProviderList(first);
		interrupt(first, "app://interupt/addAccount.?providerID=2002");
		AccountCredentialsActivity credentials = next(first, AccountCredentialsActivity.class);
		waitForText(credentials, "Link Account");
		// The credentials screen fetches the provider named in the link.
		waitForRequest("/api/android/provider/2002");

		// A category link lists only that category's providers: a utility provider appears and a
		// bank does not.
		interrupt(first, "app://interupt/addCategoryAccount?category=bills_utilities");
		PIAProvidersListActivity providers = next(first, PIAProvidersListActivity.class);
		waitForText(providers, "Metro Electric Company");
		assertFalse(texts(providers).contains("Riverside Savings Bank"));
	}

	@Test
	public void receiptsListLinkShowsTheBillersReceipts() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// providerName is form-encoded, with + standing for a space; the link also names the
		// account and sub-account whose receipts are listed.
		interrupt(first, "app://interupt/receiptsList?accountID=202&accountSubID=1&providerName=City+Water+Utility");
		BillPayReceiptsListActivity receipts = next(first, BillPayReceiptsListActivity.class);
		// The list view is polled for rows because the receipts arrive after the screen starts.
		waitUntil("the receipts", () -> ((ListView) receipts.findViewById(R.id.historyList)).getChildCount() > 0);
		// The on-screen texts serve as the failure message, so a failing run shows what was
		// displayed.
		assertTrue(texts(receipts).toString(), texts(receipts).containsAll(Arrays.asList("City Water Utility", "$42.75")));
		// Receipts of other billers are left out.
		assertFalse(texts(receipts).contains("Metro Electric Company"));
	}
}
