/*
 * Exercises the reports menu reached from the overview's drawer. setUp signs in and taps drawer
 * item 4, so every test starts on PIAReportsMainBillpay, which is held in _reports. Tests move on
 * by clicking menu items and following started activities. Two tests change the served marketing
 * data and refresh it through DataProvider while the menu stays open, to check that the menu
 * reacts to data that arrives later.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.FileCabinetGraphViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetListViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetOptInDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.reports.PIAHistoryListActivity;
import com.elrezo.check.reports.PIAReportsMainBillpay;
import com.elrezo.check.reports.PIATransactionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The reports menu, bills history and transactions as a signed-in user reaches them from the
 * overview's drawer, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

	private PIAReportsMainBillpay _reports;

	@Before
	public void setUp() throws Exception {
		startServer();
		OverviewActivity overview = signIn("user@example.com", "secret1");
		((ListView) overview.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		// The drawer click just before this uses position and id 4, the reports entry, with no row
		// view passed.
		_reports = next(overview, PIAReportsMainBillpay.class);
	}

	@Test
	public void theReportsMenuEnablesTheReportsTheServersDataHas() {
		assertTrue(texts(_reports).containsAll(List.of("Bills history", "Transactions", "Payment history")));
		// history, transactions and receipts came with the sign-in data
		waitUntil("the reports to be enabled", () -> _reports.findViewById(R.id.transItem).isEnabled()
				&& _reports.findViewById(R.id.graphItem).isEnabled() && _reports.findViewById(R.id.billItem).isEnabled());
		// These are checked again after the wait so that a failure points to the one item that
		// stayed disabled.
		assertTrue(_reports.findViewById(R.id.graphItem).isEnabled());
		assertTrue(_reports.findViewById(R.id.transItem).isEnabled());
		assertTrue(_reports.findViewById(R.id.billItem).isEnabled());
	}

	@Test
	public void billsHistoryListsTheAccountsAndOpensTheGraphOrTheList() {
		_reports.findViewById(R.id.graphItem).performClick();
		PIAHistoryListActivity history = next(_reports, PIAHistoryListActivity.class);
		ListView list = (ListView) history.findViewById(R.id.list);
		// Both rows must be laid out before they can be clicked by index.
		waitUntil("the history list", () -> list.getAdapter() != null && list.getChildCount() == 2);

		assertTrue(texts(history).containsAll(List.of("Bills History", "Metro Electric Company", "City Water Utility")));
		// the first account has a graph, the second has none
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil("the graph", () -> shadowOf(history).peekNextStartedActivity() != null);
		Intent graph = shadowOf(history).getNextStartedActivity();
		assertEquals(FileCabinetGraphViewActivity.class.getName(), graph.getComponent().getClassName());
		// An account ID of 201 in PARAMETER_GRAPH_ACCOUNT_ID identifies the first row's account.
		assertEquals("201", graph.getStringExtra("PARAMETER_GRAPH_ACCOUNT_ID"));
		// The second row has no graph, so tapping it opens the list view instead.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil("the list", () -> shadowOf(history).peekNextStartedActivity() != null);
		assertEquals(FileCabinetListViewActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void transactionsAreGroupedByTheWeekTheyFallIn() {
		_reports.findViewById(R.id.transItem).performClick();
		PIATransactionsActivity transactions = next(_reports, PIATransactionsActivity.class);
		waitUntil("the transactions", () -> texts(transactions).contains("Grocery Market"));

		List<String> texts = texts(transactions);
		// a future date counts as this week, 2020 as over two weeks ago
		assertTrue(texts.toString(), texts.indexOf("This week") < texts.indexOf("Grocery Market"));
		assertTrue(texts.toString(), texts.indexOf("Grocery Market") < texts.indexOf("Over two weeks"));
		assertTrue(texts.toString(), texts.indexOf("Over two weeks") < texts.indexOf("Payroll Deposit"));
		// No transaction falls in the week before this one, so that heading is never shown.
		assertFalse(texts.contains("Last week"));
		assertTrue(texts.containsAll(List.of("First Community Bank Everyday Checking", "-USD54.30")));
	}

	@Test
	public void aTransactionsRowOpensItsAccountsDetails() {
		_reports.findViewById(R.id.transItem).performClick();
		PIATransactionsActivity transactions = next(_reports, PIATransactionsActivity.class);
		waitUntil("the transactions", () -> texts(transactions).contains("Grocery Market"));
		// tapRow picks the row by its text, not its position.
		tapRow((ListView) transactions.findViewById(R.id.transactionsItemsList), "Grocery Market");
		// the bank account is no bill: its account page opens
		PIAAccountDetailsActivity details = next(transactions, PIAAccountDetailsActivity.class);
		// The bank account's ID, 301, must be among the extras of the opened details screen.
		assertTrue(details.getIntent().getExtras().toString(), details.getIntent().getExtras().toString().contains("301"));
	}

	@Test
	public void aUserWhoJoinedTheFileCabinetGetsItInPlaceOfTheHistory() throws Exception {
		// Changing UserDeclined to UserJoined in the served marketing data is what makes the file
		// cabinet item appear.
		serveDataWith("getMarketingData.htm.xml", xml -> xml.replace("UserDeclined", "UserJoined"));
		// the marketing data arrives anew while the menu is open
		DataProvider.getInstance(_reports).refreshData(Urls.MARKETING_DATA);
		waitUntil("the file cabinet item", () -> _reports.findViewById(R.id.fileCabinetItem).isShown());
		// The file cabinet item takes the place of the bills history item, which is hidden.
		assertFalse(_reports.findViewById(R.id.graphItem).isShown());
		_reports.findViewById(R.id.fileCabinetItem).performClick();
		next(_reports, PIAHistoryListActivity.class);
	}

	@Test
	public void theFileCabinetOfferTappedTwiceOpensTheHistoryOnce() throws Exception {
		// ShouldOffer makes the item show an opt-in offer before it opens the history.
		serveDataWith("getMarketingData.htm.xml", xml -> xml.replace("UserDeclined", "ShouldOffer"));
		DataProvider.getInstance(_reports).refreshData(Urls.MARKETING_DATA);
		waitUntil("the file cabinet item", () -> _reports.findViewById(R.id.fileCabinetItem).isShown());
		// the offer is left unanswered, and the item tapped again
		_reports.findViewById(R.id.fileCabinetItem).performClick();
		waitUntil("the offer", () -> ShadowDialog.getLatestDialog() instanceof FileCabinetOptInDialog);
		Dialog first = ShadowDialog.getLatestDialog();
		// Dismissing without an answer leaves the offer open to be made again, so the second tap
		// brings a new dialog.
		first.dismiss();
		_reports.findViewById(R.id.fileCabinetItem).performClick();
		waitUntil("the second offer", () -> ShadowDialog.getLatestDialog() != first);
		// Notifying the opt-in-ended URI is how the end of the offer reaches the menu; one
		// notification must lead to exactly one history screen.
		_reports.getContentResolver().notifyChange(PIASettingsManager.EventURIs.FILE_CABINET_OPT_IN_FROM_REPORTS_MAIN_ENDED, null);
		next(_reports, PIAHistoryListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper has gone idle, no second start is queued, so the two taps did not open
		// the history twice.
		assertNull(shadowOf(_reports).peekNextStartedActivity());
	}
}
