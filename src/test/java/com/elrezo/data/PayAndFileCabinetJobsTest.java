/*
 * Robolectric tests of paying any bill and of the file cabinet. Payee search and pay-anyone links
 * lead to the bill payment screen. File-cabinet links list an account's statements, draw their
 * graph, open one statement or offer the cabinet first. Most tests follow a link from the
 * signed-in first screen, then check the started intents and the stub-server requests. The PDF
 * test registers a viewer with the package manager and uses deletion to find the alarm that later
 * overwrites the saved statement.
 */
package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.fileCabinet.FileCabinetDisabledDialog;
import com.elrezo.android.fileCabinet.FileCabinetGraphViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetOptInDialog;
import com.elrezo.android.fileCabinet.FileDeletionActivity;
import com.elrezo.android.fileCabinet.FileCabinetListViewActivity;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.accounts.PayeeSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.StubServer;

/** Jobs of paying any bill (payee search, pay anyone) and of the file cabinet. */
@RunWith(RobolectricTestRunner.class)
public class PayAndFileCabinetJobsTest {

	/**
	 * A search result is first added as a payee, then opened for payment.
	 */
	@Test
	public void payAnyBillSearchCreatesThePayeeAndGoesToPay() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PayeeSearchActivity search = open(PayeeSearchActivity.class, PayeeSearchActivity.getCreationIntent(first, null, PayeeCategory.ALL, false));
		// Before any search, the screen lists billers. 'Oakline Insurance' must be gone once the
		// results for 'water' replace the list.
		waitForText(search, "Oakline Insurance");

		type(search, R.id.anonymous_biller_search_edit_text, "water");
		search.searchButtonOnClick(null);
		waitForText(search, "Valley Water District");
		// The typed text is sent as searchPattern.
		assertEquals("water", request("/billpayment/searchPayableBillers.htm").param("searchPattern"));
		assertFalse(texts(search).contains("Oakline Insurance"));

		tapRow((ListView) search.findViewById(R.id.anonymous_biller_search_list), "City Water Utility");
		StubServer.Request add = waitForRequest("/billpayment/addNewAnonymousBiller.htm");
		// Tapping a result adds it as a payee with its providerId, 2001, before payment opens.
		assertEquals("2001", add.param("providerId"));
		// The payment screen starts only after the add reply, so started intents are peeked, which
		// leaves them in the queue, until one appears.
		waitUntil("the payment to open", () -> shadowOf(search).peekNextStartedActivity() != null);
		Intent pay = shadowOf(search).peekNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), pay.getComponent().getClassName());
		// The BillBean handed to payment carries account id 202.
		assertEquals("202", ((BillBean) pay.getSerializableExtra("billBean")).getAccountID());
	}

	/**
	 * The pay-anyone link offers big billers through search and small ones straight to payment.
	 */
	@Test
	public void payAnyoneLinkOffersBigAndSmallBillers() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		interrupt(first, "app://interupt/startPayAnyone?trackingID=t1");
		PayAnyoneActivity payAnyone = next(first, PayAnyoneActivity.class);
		assertTrue(texts(payAnyone).containsAll(Arrays.asList("Big biller", "Small biller")));

		payAnyone.findViewById(R.id.pay_anyone_activity_big_biller_item).performClick();
		// The big biller item must start the payee search. The small biller item instead starts
		// payment directly.
		next(payAnyone, PayeeSearchActivity.class);
		payAnyone.findViewById(R.id.pay_anyone_activity_small_biller_item).performClick();
		Intent small = shadowOf(payAnyone).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), small.getComponent().getClassName());
		// The small biller's BillBean is marked as a local bill.
		assertTrue(((BillBean) small.getSerializableExtra("billBean")).isLocalBill());
	}

	/**
	 * Account 201's statements, then the graph built from them.
	 */
	@Test
	public void fileCabinetLinkListsStatementsAndShowsTheGraph() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		interrupt(first, "app://interupt/fileCabinet?accountID=201");
		FileCabinetListViewActivity list = next(first, FileCabinetListViewActivity.class);
		// The list loads from the server, so one statement amount is awaited before the other
		// texts are compared.
		waitForText(list, "$91.35");
		assertTrue(texts(list).containsAll(Arrays.asList("Metro Electric Company", "November 2026", "Paid Nov 18", "$79.10", "October 2026")));

		// The graph tab handler is called with a null view, in place of a tab tap.
		list.fileCabinetGraphTabOnClick(null);
		FileCabinetGraphViewActivity graph = next(list, FileCabinetGraphViewActivity.class);
		waitUntil("the graph", () -> graph.findViewById(R.id.graph_container).getVisibility() == android.view.View.VISIBLE);
		ViewGroup bars = (ViewGroup) graph.findViewById(R.id.history_bills_graph_amount_bars);
		assertEquals("Nov", ((TextView) bars.getChildAt(0).findViewById(R.id.history_bills_graph_bar_label)).getText().toString());
		assertEquals("Oct", ((TextView) bars.getChildAt(11).findViewById(R.id.history_bills_graph_bar_label)).getText().toString());
		// The bars are checked by index: the first and twelfth month labels, and one child in the
		// twelfth bar's column.
		assertEquals(1, ((ViewGroup) bars.getChildAt(11).findViewById(R.id.history_bills_graph_bar)).getChildCount());
		ViewGroup axis = (ViewGroup) graph.findViewById(R.id.history_bills_graph_amount_axis);
		assertEquals("$90", ((TextView) axis.getChildAt(0).findViewById(R.id.history_bills_graph_amount_label)).getText().toString());
		// The amount axis is checked at both ends: $90 in the first label and $0 in the tenth.
		assertEquals("$0", ((TextView) axis.getChildAt(9).findViewById(R.id.history_bills_graph_amount_label)).getText().toString());
	}

	/**
	 * Account 203 has no statements.
	 */
	@Test
	public void aFileCabinetLinkForABillWithNoStatementsSaysSo() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		interrupt(first, "app://interupt/fileCabinet?accountID=203");
		FileCabinetListViewActivity list = next(first, FileCabinetListViewActivity.class);
		waitUntil("the no-history view", () -> list.findViewById(R.id.noHistory).getVisibility() == android.view.View.VISIBLE);
		// The empty history must also end the loading state, not just add the no-history view.
		assertEquals(android.view.View.GONE, list.findViewById(R.id.loadingProgress).getVisibility());
	}

	/**
	 * A statement row opens that statement in the web page screen.
	 */
	@Test
	public void aFileCabinetRowOpensItsStatement() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		interrupt(first, "app://interupt/fileCabinet?accountID=201");
		FileCabinetListViewActivity list = next(first, FileCabinetListViewActivity.class);
		waitForText(list, "Paid Oct 18");
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Rows are matched by their texts among the laid-out child views, and only the matching
		// row is clicked.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains("Paid Oct 18")) {
				rows.getChildAt(i).performClick();
			}
		}
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
		// The page title is the statement's month, and the url ends with the statement path for
		// account 201.
		assertEquals("October 2026", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/mobile/bills/getStatement.htm?accountID=201"));
	}

	/**
	 * A user not yet offered the cabinet gets the opt-in dialog instead of the list.
	 */
	@Test
	public void fileCabinetLinkOffersTheCabinetFirst() throws Exception {
		// The marketing data is served with UserDeclined replaced by ShouldOffer before sign-in,
		// so the link shows the offer.
		serveDataWith("getMarketingData.htm.xml", xml -> xml.replace("UserDeclined", "ShouldOffer"));
		PIAFirstActivity first = signedIn("user@example.com");
		interrupt(first, "app://interupt/fileCabinet?accountID=201");
		waitUntil("the offer", () -> ShadowDialog.getLatestDialog() instanceof FileCabinetOptInDialog);
		// The gray button declines. The expected results are an optIn=false request and the
		// disabled dialog showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.grayButton).performClick();
		waitUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof FileCabinetDisabledDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("false", request("/mobile/bills/configFileCabinet.htm").param("optIn"));
		// Declining opens no statement list.
		assertNull(shadowOf(first).peekNextStartedActivity());
	}

	/**
	 * A PDF statement is saved and opened in a viewer, and overwritten when its time runs out.
	 */
	@Test
	public void aPdfStatementIsSavedForThePdfViewerAndOverwrittenWhenItExpires() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// the device has a PDF viewer
		ComponentName viewer = new ComponentName("com.adobe.reader", "com.adobe.reader.Viewer");
		// The filter matches ACTION_VIEW of content: URIs typed application/pdf. This lets the
		// app's view intent resolve to the registered viewer.
		IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
		pdf.addDataScheme("content");
		pdf.addDataType("application/pdf");
		shadowOf(first.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(first.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

		// The url and fileType are encoded because their '/', '?' and '=' would otherwise break
		// the link's own query. expirationTime is in milliseconds.
		interrupt(first, "app://interupt/showStatement?title=November&url="
				+ Uri.encode("/mobile/bills/getStatement.htm?accountID=201") + "&fileType=" + Uri.encode("application/pdf") + "&expirationTime=60000");
		waitUntil("the viewer", () -> shadowOf(first).peekNextStartedActivity() != null);
		Intent view = shadowOf(first).getNextStartedActivity();
		assertEquals(viewer, view.getComponent());
		assertEquals("application/pdf", view.getType());
		// The read grant lets the viewer open the app's content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The saved file sits in the app's files directory under the URI's last path segment.
		File saved = new File(first.getFilesDir(), view.getData().getLastPathSegment());
		assertTrue(new String(first.getContentResolver().openInputStream(view.getData()).readAllBytes()).contains("statement for November 2026"));

		// once it expires, an alarm has the statement overwritten
		AlarmManager alarms = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);
		waitUntil("the deletion alarm", () -> deletion(alarms) != null);
		ShadowAlarmManager.ScheduledAlarm alarm = deletion(alarms);
		// The alarm should fire about 60000 ms from now, matching expirationTime. The 5000 ms
		// tolerance absorbs the time the test itself takes.
		assertEquals(60000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
		// Creating FileDeletionActivity with the alarm's saved intent runs what the alarm would
		// start, without waiting for it.
		Robolectric.buildActivity(FileDeletionActivity.class, shadowOf(alarm.operation).getSavedIntent()).create();
		// The file is still readable but no longer holds the statement.
		assertFalse(Files.readString(saved.toPath()).contains("November"));
	}

	/**
	 * Returns the first scheduled alarm whose pending intent starts FileDeletionActivity, skipping
	 * any other alarms, or null when there is none.
	 */
	private static ShadowAlarmManager.ScheduledAlarm deletion(AlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (FileDeletionActivity.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}
}
