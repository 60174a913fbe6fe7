/*
 * Drives the whole app under Robolectric against a local stub HTTP server, and checks the rules
 * beneath the screens by reading the requests that server logged. AppTestSupport helpers sign in,
 * launch screens, change a served XML file and wait for background work. The private helpers here
 * age the session, tap refresh-all, sign in again from the launcher and find aggregated requests.
 * Most checks clear the request log, act, wait, then compare the paths or parameters sent after
 * that point, so that order matters.
 */
package com.elrezo.core;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.cache.layers.Volatile;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.provider.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

/**
 * The rules the screens rest on: the session (renewed with the saved credentials), what the sign-in
 * sends and brings, cached against fresh data, the encrypted store, aggregated downloads and
 * aggregated links.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Compared against paths(), which drops a trailing slash, so these are written without one.
	 */
	private static final String REFRESH = "/api/android/user/accounts/refresh";
	private static final String LOGIN = "/mobile/userLogin";
	private static final String AGGREGATED = "/mobile/getAggregatedURLs.htm";
	private static final String PROVIDERS = "/mobile/getInitialProviderList.htm";

	@Before
	public void setUp() throws Exception {
		// Every test needs the server before it signs in. TestPIAApplication runs
		// AppTestSupport.afterTest once each test ends.
		startServer();
	}

	/** The paths the stand-in received, in order. */
	private static List<String> paths() {
		// Dropping a trailing slash makes refresh and refresh/ count as one path. The list keeps
		// the server's order, which the ordering checks rely on.
		return StubServer.requests().stream().map(r -> r.path.replaceAll("/$", "")).collect(Collectors.toList());
	}

	/** Lets the session lie idle for 29 minutes, as a phone left on the table. */
	private static void idle(LoginManager loginManager) throws Exception {
		// The field is private, so reflection sets it: 29 * 60 * 1000 = 1,740,000 ms before now.
		Field lastUse = LoginManager.class.getDeclaredField("_lastAuthenticatedClientUse");
		lastUse.setAccessible(true);
		lastUse.setLong(loginManager, System.currentTimeMillis() - 29 * 60 * 1000);
	}

	/** Taps refresh-all in the overview's drawer and waits for it to end. */
	private static void refreshAll(OverviewActivity overview) {
		View refresh = overview.findViewById(R.id.drawer_refresh_all_button);
		refresh.performClick();
		// Waits for both the refresh request and the button's return to visible, since the request
		// alone can be logged while the refresh still runs. The background wait then lets the
		// responses be taken in.
		waitUntil("the refresh to end", () -> requested(REFRESH) && refresh.getVisibility() == View.VISIBLE);
		waitForBackgroundWork();
	}

	private static StubServer.Request aggregatedWith(String path) {
		// Gives the first aggregated request whose url list holds the path, or null while none has
		// come; callers poll on that null.
		return StubServer.requests().stream().filter(request -> request.path.equals(AGGREGATED) && request.params.get("url").contains(path))
				.findFirst().orElse(null);
	}

	/** Signs the saved user in again from the launcher, to the overview, its downloads done. */
	private static void signInAgain() {
		// Clears the log so requested(LOGIN) and later checks see only this sign-in.
		StubServer.clearRequests();
		PIAFirstActivity first = launch();
		waitUntil("the login", () -> requested(LOGIN));
		next(first, OverviewActivity.class);
		waitForBackgroundWork();
	}

	@Test
	public void anIdleOrRefusedSessionSignsInAgainWithTheSavedCredentialsAndSendsTheRequestOnce() throws Exception {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The second element of the saved credentials is the password, compared below with the
		// j_password the renewed sign-in sends.
		String password = overview.getLoginManagerInstance().loadCredentials(overview, true)[1];

		// idle past the session's life: the app signs in again before the request goes out
		idle(overview.getLoginManagerInstance());
		StubServer.clearRequests();
		refreshAll(overview);
		List<String> paths = paths();
		// indexOf finds the first login and the first refresh. The login must be present and come
		// first, so the session is renewed before the request goes out, not after a refusal.
		assertTrue(paths.toString(), paths.indexOf(LOGIN) >= 0 && paths.indexOf(LOGIN) < paths.indexOf(REFRESH));
		assertParams(request(LOGIN), "appID", SettingsManager.CONSTANTS.APP_ID, "j_password", password);
		// Exactly one refresh: the request was not also sent before the renewal.
		assertEquals(1, paths.stream().filter(REFRESH::equals).count());

		// the server has dropped the session: one new sign-in and one more try, not more
		serveDataWith("api/android/user/accounts/refresh.xml",
				xml -> "<response><status-code>error</status-code><status-error-code>authentication-required</status-error-code></response>");
		StubServer.clearRequests();
		refreshAll(overview);
		paths = paths();
		// Filtered to refresh and login only, the exact sequence refresh, login, refresh allows
		// one retry after one renewal. The served file keeps refusing, so a second retry would add
		// another pair.
		assertEquals(paths.toString(), List.of(REFRESH, LOGIN, REFRESH), paths.stream().filter(p -> p.equals(REFRESH) || p.equals(LOGIN)).collect(Collectors.toList()));
	}

	@Test
	public void dataIsKeptEncryptedAndTheProvidersListIsFetchedAgainOnlyWhenTheServersStampIsNewer() throws Exception {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The first sign-in fetches the providers list; the later sign-ins are compared against
		// this.
		assertTrue(requested(PROVIDERS));

		// the overview is stored, but not readable, and comes back from the store without the server
		Cursor row = DatabaseHelper.getInstance(overview).getReadableDatabase().query("OBJECTS_CACHE", new String[] { "OBJECT" }, "KEY = ?",
				new String[] { Urls.OVERVIEW.toString() }, null, null, null);
		// The overview's row is keyed by its URL. Read as ISO-8859-1, each byte maps to one char,
		// and the balance text does not appear in plain form.
		assertTrue(row.moveToFirst());
		assertFalse(new String(row.getBlob(0), StandardCharsets.ISO_8859_1).contains("$1,234.56"));
		row.close();
		// Clearing the volatile layer makes getData read the stored row instead of answering from
		// memory.
		Volatile.getInstance(overview).clear();
		StubServer.clearRequests();
		// A one-element array lets the callback hand its value to the waitUntil lambda, since
		// captured locals must be effectively final.
		OverviewBean[] stored = new OverviewBean[1];
		DataProvider.getInstance(overview).getData(Urls.OVERVIEW, new ServiceCaller<OverviewBean>() {
			@Override
			public void success(OverviewBean data) {
				stored[0] = data;
			}

			@Override
			public void failure(Object data, String description) {
			}
		});
		waitUntil("the stored overview", () -> stored[0] != null);
		assertEquals("$1,234.56", stored[0].getMoneyTile().getModes().get(0).getText());
		// No overview request went out, so the value came back from the store.
		assertFalse(requested(Urls.OVERVIEW.getPath()));

		// the same stamp at the next sign-in: the list the app holds is used
		signInAgain();
		// Only requests since signInAgain cleared the log are seen, so this covers just the second
		// sign-in.
		assertFalse(requested(PROVIDERS));

		// a newer stamp: the list is fetched again
		serveDataWith("mobile/userLogin.xml", xml -> xml.replace("<linked-providers-list-timestamp>1797000000000", "<linked-providers-list-timestamp>1798000000000"));
		// The login reply's stamp now reads 1798000000000, greater than the 1797000000000 the app
		// holds, so the list is fetched again.
		signInAgain();
		assertTrue(requested(PROVIDERS));
	}

	@Test
	public void afterAnAccountsUpdateTheAppsDataIsFetchedInOneAggregatedRequestAndTakenIn() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The served overview now reads $2,000.00, so that value can reach the cache only through
		// a request made after the edit.
		serveDataWith("mobile/finance/getOverview.htm.xml", xml -> xml.replace("$1,234.56", "$2,000.00"));
		StubServer.clearRequests();

		AccountCredentialsActivity edit = open(AccountCredentialsActivity.class, AccountCredentialsActivity.getCreationIntentForEdit(first, "101", null));
		waitUntil("the account's provider", () -> texts(edit).contains("Riverside Savings Bank"));
		type(edit, R.id.credentials_username, "jane");
		type(edit, R.id.credentials_password, "n3wpass");
		// Tapping done sends the new credentials, and the update that follows starts the
		// aggregated download.
		edit.findViewById(R.id.doneBtn).performClick();

		// the accounts' detail pages are fetched in an aggregated request of their own
		waitUntil("the aggregated request", () -> aggregatedWith(Urls.OVERVIEW.getPath()) != null);
		// The url parameter is a list of paths. Its size equals Urls.getXMLAggrigateUrls().length,
		// so every aggregated URL goes in that one request.
		List<String> urls = aggregatedWith(Urls.OVERVIEW.getPath()).params.get("url");
		assertTrue(urls.toString(), urls.contains("/mobile/userLimitations.htm"));
		assertEquals(Urls.getXMLAggrigateUrls().length, urls.size());
		// Polls the cache until the overview taken from the aggregated reply shows the new
		// balance.
		waitUntil("the new overview", () -> {
			OverviewBean overview = DataProvider.getInstance(first).getCachedData(Urls.OVERVIEW);
			return overview != null && "$2,000.00".equals(overview.getMoneyTile().getModes().get(0).getText());
		});
		// The overview was not requested on its own; it came only inside the aggregated request.
		assertFalse(requested(Urls.OVERVIEW.getPath()));
		waitForBackgroundWork();
	}

	@Test
	public void aTextTheServerSendsAtSignInReplacesTheAppsOwn() throws Exception {
		// ReplacableText is an enum whose text setText changes for the whole process, so the app's
		// text is saved here and restored in finally for later tests.
		String own = ReplacableText.YOUR_ALERTS.getText();
		// The login reply gains an element named by the text's key, just before </login>, holding
		// the replacement.
		serveDataWith("mobile/userLogin.xml", xml -> xml.replace("</login>", "<" + ReplacableText.YOUR_ALERTS.getKey() + ">Alerts for you</"
				+ ReplacableText.YOUR_ALERTS.getKey() + "></login>"));
		try {
			OverviewActivity overview = signIn("user@example.com", "secret1");
			View header = overview.findViewById(R.id.alerts_drawer_header_title);
			assertEquals("Alerts for you", ((TextView) header).getText().toString());
		} finally {
			ReplacableText.YOUR_ALERTS.setText(own);
		}
	}

	@Test
	public void anAggregatedLinkRunsEachOfItsLinksInTurn() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The outer link carries two interrupt parameters, each a URL-encoded link: a popup first,
		// then the edit of account 101.
		interrupt(first, "app://interupt/aggregatedInterrupts?interrupt=" + Uri.encode("app://interupt/popup.?message=Account__updated") + "&interrupt="
				+ Uri.encode("app://interupt/editAccount.?accountID=101"));

		// The popup's message shows at once in an alert dialog, before the second link has opened
		// its screen.
		assertEquals("Account updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// peekNextStartedActivity does not consume the intent, so the next line can still take it.
		waitUntil("the edit screen", () -> shadowOf(first).peekNextStartedActivity() != null);
		Intent edit = shadowOf(first).getNextStartedActivity();
		// The edit link opens account details, with 101 passed as the accountID extra.
		assertEquals(PIAAccountDetailsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("101", edit.getStringExtra("accountID"));
	}

	@Test
	public void theSignInSendsTheDevicesAccountsAndSim() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One device account in the shadow AccountManager and a SIM operator name are the values
		// the sign-in must report.
		shadowOf(AccountManager.get(app)).addAccount(new Account("dana@example.com", "com.example.mail"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Metro Mobile");

		signIn("user@example.com", "secret1");
		StubServer.Request sent = request("/mobile/saveUserData.htm");
		// accountData must equal, as a string, a JSON object with the account's name and type.
		assertEquals(new JSONObject().put("name", "dana@example.com").put("type", "com.example.mail").toString(), sent.param("accountData"));
		assertEquals("Metro Mobile", sent.param("simOperatorName"));
	}
}
