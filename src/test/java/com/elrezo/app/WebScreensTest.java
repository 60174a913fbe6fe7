package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.app.AppJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.AutoLoginActivity;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.activities.SiteDownWebActivity;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.security.SecurityWizardStep3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/** The web screens and the interrupt router that web pages and links go through. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * The signed-in first screen, rebuilt before every test and used as the context for creation
	 * intents and as the starting screen.
	 */
	private PIAFirstActivity _first;

	@Before
	public void setUp() throws Exception {
		_first = signedIn("user@example.com");
	}

	@Test
	public void showWebPageLinkOpensThePageWhoseLinksAndScriptGoThroughTheRouter() throws Exception {
		PIASettingsActivity host = open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(_first));
		// The %20 in titleText decodes to the space in the title asserted below, while webUrl is
		// passed unencoded and must reach the WebView unchanged.
		interrupt(host, "app://interupt/showWebPage?titleText=Offer%20terms&webUrl=https://offers.example/terms.html");
		WebPageActivity page = next(host, WebPageActivity.class);
		assertEquals("Offer terms", page.getTitle().toString());
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView1));
		assertEquals("https://offers.example/terms.html", web.getLastLoadedUrl());

		// the page's script reports through the bridge, which must be exposed to JavaScript
		assertTrue(WebViewInteruptClient.class.getMethod("reportEventFromJavaScript", String.class).isAnnotationPresent(JavascriptInterface.class));
		((WebViewInteruptClient) web.getJavascriptInterface("interupt")).reportEventFromJavaScript("A-OfferTermsRead");
		// a tapped link reports and then runs its action
		WebViewClient client = web.getWebViewClient();
		// A true return means the client handled the link itself and the WebView does not load it;
		// this link both records HelpTapped and opens its actionUrl.
		assertTrue(client.shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webView1),
				"app://interupt/reportAndAction?event=HelpTapped&actionUrl=mailto:help@offers.example"));
		// The mailto actionUrl is started as a plain ACTION_VIEW intent whose data is the whole
		// URL.
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:help@offers.example", mail.getDataString());

		// Background work is drained before the requests are cleared, so that no earlier request
		// can arrive after the clear; the single trackReports request then comes from this flush.
		waitForBackgroundWork();
		StubServer.clearRequests();
		Reporter.getInstance(page).flush();
		waitUntil("the reports upload", () -> requested("/mobile/trackReports.htm"));
		// Both events, the one from the script bridge and the one from the tapped link, are
		// expected in the same report parameter.
		String reports = request("/mobile/trackReports.htm").params.get("report").toString();
		assertTrue(reports.contains("event=A-OfferTermsRead;"));
		assertTrue(reports.contains("HelpTapped"));

		// DismissScreen also returns true and finishes the page that holds the WebView.
		assertTrue(client.shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webView1), "app://interupt/DismissScreen"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aWebPageClosesOnAResultOnlyOnceAnInterruptPageHasStarted() {
		WebPageActivity page = open(WebPageActivity.class, WebPageActivity.getCreationIntent(_first, "Offer terms", "https://offers.example/terms.html", false, null, false));
		WebView view = (WebView) page.findViewById(R.id.webView1);
		// The sub-screen is started for a result with request code 1 so that receiveResult below
		// finds a matching request.
		Intent sub = new Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.example/more"));
		page.startActivityForResult(sub, 1);
		// A page that starts on an ordinary URL leaves the page open when the result comes back,
		// as the assertion after it checks.
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://offers.example/terms.html", null);
		shadowOf(page).receiveResult(sub, Activity.RESULT_OK, null);
		assertFalse(page.isFinishing());
		// Once a page under the /interupt/ path has started, the same OK result finishes the page.
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://offers.example/interupt/offer.htm", null);
		shadowOf(page).receiveResult(sub, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void routerLinksOpenTheirScreens() {
		PIASettingsActivity host = open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(_first));
		// A router built directly on the host, so doInterupt gets a null WebView; each route
		// tested here works without one.
		WebViewInteruptClient router = new WebViewInteruptClient(host);

		assertTrue(router.doInterupt(null, "app://interupt/changeUserName"));
		// changeUserName opens the third wizard step with the mail field shown and the
		// verification layout hidden.
		SecurityWizardStep3Activity change = next(host, SecurityWizardStep3Activity.class);
		assertTrue(change.findViewById(R.id.editMail).isShown());
		assertFalse(change.findViewById(R.id.verifyEmailLayout).isShown());

		assertTrue(router.doInterupt(null, "app://interupt/support.?bodyPrefix=My%20bill%20is%20missing"));
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; the body
		// only has to begin with the decoded bodyPrefix.
		Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("My bill is missing"));

		// The double underscores in the message come out as single spaces in the dialog text.
		assertTrue(router.doInterupt(null, "app://interupt/popup.?message=Your__payment__was__sent"));
		assertEquals("Your payment was sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(router.doInterupt(null, "https://elsewhere.example/page"));
	}

	@Test
	public void autoLoginLoadsTheProviderPageAndRunsItsLoginScript() {
		// Account 301 is one the server answers with a provider page and login script.
		AutoLoginActivity login = open(AutoLoginActivity.class, new Intent(_first, AutoLoginActivity.class).putExtra("accountID", "301"));
		WebView webView = (WebView) login.findViewById(R.id.loginWebView);
		waitUntil("the provider page", () -> shadowOf(webView).getLastLoadedUrl() != null);
		// The page is loaded only after the autologin request for that account; its URL and the
		// screen title come from that answer.
		assertEquals("301", request("/iphone/iphoneAutologin.htm").param("accountID"));
		assertEquals("https://bank.example/login", shadowOf(webView).getLastLoadedUrl());
		assertEquals("First Community Bank", login.getTitle().toString());
		// Finishing the first page updates the top text and sends the login script to the WebView
		// as a javascript: URL.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://bank.example/login");
		assertEquals("Signing you in to First Community Bank", ((TextView) login.findViewById(R.id.TopText)).getText().toString());
		assertEquals("javascript:invokeLogin();  document.getElementById(\"user\").value=\"jdoe\";", shadowOf(webView).getLastLoadedUrl());

		// The dialog shown for account 301 is kept so the wait below can tell when a new dialog
		// replaces it.
		AlertDialog signInWait = ShadowAlertDialog.getLatestAlertDialog();
		AutoLoginActivity unsupported = open(AutoLoginActivity.class, new Intent(_first, AutoLoginActivity.class).putExtra("accountID", "302"));
		waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != signInWait);
		assertEquals("Login is not supported for this provider.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// For the unsupported account 302 the screen shows the server's message and never loads a
		// page.
		assertNull(shadowOf((WebView) unsupported.findViewById(R.id.loginWebView)).getLastLoadedUrl());
	}

	@Test
	public void autoLoginRunsItsLoginScriptOnlyOnTheFirstPage() {
		AutoLoginActivity login = open(AutoLoginActivity.class, new Intent(_first, AutoLoginActivity.class).putExtra("accountID", "301"));
		WebView webView = (WebView) login.findViewById(R.id.loginWebView);
		waitUntil("the provider page", () -> shadowOf(webView).getLastLoadedUrl() != null);
		// The first finished page runs the script, as the previous test checks.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://bank.example/login");
		// the script signs in and the provider opens its next page
		webView.loadUrl("https://bank.example/accounts");
		// A second finished page must not run the script again, so the last loaded URL stays the
		// accounts page rather than another javascript: URL.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://bank.example/accounts");
		assertEquals("https://bank.example/accounts", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void siteDownNoticeOpensTheMaintenancePageOverTheShownScreen() {
		PIASettingsActivity shown = open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(_first));
		// The maintenance notice is passed as HTML text rather than a URL, which is why the check
		// below reads the loadDataWithBaseURL data.
		SiteDownWebActivity.notifySiteDown(shown, "<html><body>We are down for maintenance until 6am.</body></html>");
		SiteDownWebActivity down = next(shown, SiteDownWebActivity.class);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) down.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL();
		assertTrue(page.data.contains("down for maintenance until 6am"));
		// Going back from the maintenance page finishes it with RESULT_CLOSE_APP.
		down.onBackPressed();
		assertTrue(down.isFinishing());
		assertEquals(AbstractActivity.RESULT_CLOSE_APP, shadowOf(down).getResultCode());
	}

	@Test
	public void aMarketLinkOpensTheStore() {
		PIASettingsActivity host = open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(_first));
		// The url value holds its own ?id= query; the whole text after url= becomes the store
		// intent's data.
		interrupt(host, "app://interupt/market.?url=market://details?id=com.example.other");
		assertEquals("market://details?id=com.example.other", shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void anAlertsLinkOpensTheOverviewWithItsAlerts() {
		PIASettingsActivity host = open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(_first));
		// trackingID is passed with the ShowAlerts link that opens the overview.
		interrupt(host, "app://interupt/ShowAlerts?trackingID=push-9");
		OverviewActivity overview = next(host, OverviewActivity.class);
		ListView alerts = (ListView) overview.findViewById(R.id.right_drawer);
		// The alerts arrive after loading, so the wait needs a second row (index 1) showing the
		// biller; the first row is not checked.
		waitUntil("the alerts", () -> alerts.getChildCount() > 1 && texts(alerts.getChildAt(1)).contains("Metro Electric Company"));
	}
}
