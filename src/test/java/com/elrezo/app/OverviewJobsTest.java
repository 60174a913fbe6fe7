/*
 * Drives the signed-in overview screen under Robolectric and checks which screen each tap starts.
 * One test takes the first-run tour offer through its dialog and its web page, then reopens the
 * tour from the drawer. Another taps drawer rows, the drawer header's accounts and refresh
 * controls, and an alert's Pay button. The last taps overview tiles and a bill suggestion. Every
 * test uses the _overview field that setUp fills by signing in after starting the stub server.
 */
package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.data.accounts.AccountsListActivity;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.data.cash.PIACashActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.overview.tour.TourActivity;
import com.elrezo.check.overview.tour.TourDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

/** The overview's own jobs: the tour it offers, its navigation drawer's rows and header, and its alerts. */
@RunWith(RobolectricTestRunner.class)
public class OverviewJobsTest {

	private OverviewActivity _overview;

	@Before
	public void setUp() throws Exception {
		startServer();
		_overview = signIn("user@example.com", "secret1");
	}

	/**
	 * Looks the drawer's list up on each call instead of keeping it, and casts it to ListView, so
	 * a left_drawer of another view type fails here with ClassCastException.
	 */
	private ListView drawer() {
		return (ListView) _overview.findViewById(R.id.left_drawer);
	}

	@Test
	public void theTourIsOfferedOnTheFirstOverviewAndTheDrawerOpensItAgain() throws Exception {
		// get() throws NoSuchElementException when no TourDialog was shown, so the test fails at
		// this line if the overview does not offer the tour.
		Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TourDialog).findFirst().get();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.tour_dialog_button).performClick();
		assertFalse(offer.isShowing());

		TourActivity tour = next(_overview, TourActivity.class);
		WebView page = (WebView) tour.findViewById(R.id.webView1);
		// The WebView must have loaded the tour page from the app's assets; the next block opens
		// the same asset to check that it exists and holds the tour's text.
		assertEquals("file:///android_asset/web/check.me/7a/index.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream asset = tour.getAssets().open("web/check.me/7a/index.html")) {
			assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("A quick tour"));
		}
		// the page's "Got it" link, resolved against the asset's address, closes the tour
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///interupt/DismissScreen"));
		// Returning true from shouldOverrideUrlLoading means the client handled the link itself,
		// and the tour screen must then be finishing.
		assertTrue(tour.isFinishing());

		// Position 7 of the left drawer is the tour row. Position and id are both passed as 7,
		// with a null view, because only the list's item listener is exercised.
		drawer().performItemClick(null, 7, 7);
		next(_overview, TourActivity.class);
	}

	@Test
	public void theDrawersRowsHeaderAndAlertsOpenTheirScreens() {
		// Drawer positions 2 and 3 are the accounts and bills rows, as the screens they open show.
		drawer().performItemClick(null, 2, 2);
		next(_overview, PIAAccountsCategoryTabActivity.class);
		// the user has bills, so the bills row opens the bills list rather than pay-any-bill
		drawer().performItemClick(null, 3, 3);
		next(_overview, PIAPaymentsActivity.class);

		View accounts = drawer().findViewById(R.id.drawer_accounts_layout);
		// The header shows its count only once the accounts are loaded, so the click waits for the
		// text "4 accounts".
		waitUntil("the accounts", () -> texts(accounts).contains("4 accounts"));
		accounts.performClick();
		next(_overview, AccountsListActivity.class);
		View refresh = drawer().findViewById(R.id.drawer_refresh_all_button);
		refresh.performClick();
		// Right after the click the refresh button is no longer visible. It must become visible
		// again only after the refresh request has reached the server.
		assertNotEquals(View.VISIBLE, refresh.getVisibility());
		waitUntil("the refresh to end", () -> requested("/api/android/user/accounts/refresh") && refresh.getVisibility() == View.VISIBLE);

		// the alerts drawer: an alert's button runs its action, here paying the bill
		View alerts = _overview.findViewById(R.id.right_drawer);
		// Matches an alert row's button by both its id and its "Pay" text, so a button with the
		// same id in another alert is not taken.
		Predicate<View> payButton = v -> v.getId() == R.id.alerts_drawer_list_item_button && texts(v).contains("Pay");
		waitUntil("the alerts", () -> find(alerts, View.class, payButton) != null);
		find(alerts, View.class, payButton).performClick();
		BillPayActivity pay = next(_overview, BillPayActivity.class);
		// The bill handed to the pay screen must be account 201.
		assertEquals("201", ((BillBean) pay.getIntent().getSerializableExtra("billBean")).getAccountID());
	}

	/**
	 * Returns a view under the whole drawer layout that has a click listener, is shown, and
	 * contains the text. Requiring isShown skips copies of the same text in hidden views.
	 */
	private View tapTarget(String text) {
		return find(_overview.findViewById(R.id.drawer_layout), View.class, v -> v.hasOnClickListeners() && v.isShown() && texts(v).contains(text));
	}

	@Test
	public void theMoneyAndBillsTilesOpenTheirListsAndASuggestionPaysItsBill() {
		tapTarget("Cash").performClick();
		next(_overview, PIACashActivity.class);
		tapTarget("Bills due").performClick();
		next(_overview, PIAPaymentsActivity.class);
		// The suggestion row is found by its biller's name, and its own suggestion_button is
		// clicked; this must open bill pay for account 201.
		tapTarget("Metro Electric Company").findViewById(R.id.suggestion_button).performClick();
		BillPayActivity pay = next(_overview, BillPayActivity.class);
		assertEquals("201", ((BillBean) pay.getIntent().getSerializableExtra("billBean")).getAccountID());
	}

}
