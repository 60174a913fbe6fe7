package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.fileCabinet.FileCabinetGraphViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetListViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetOptInDialog;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.accounts.PayeeSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StubServer;

/** Jobs of paying any bill (payee search, pay anyone) and of the file cabinet. */
@RunWith(RobolectricTestRunner.class)
public class PayAndFileCabinetJobsTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void payAnyBillSearchCreatesThePayeeAndGoesToPay() throws Exception {
		PIAFirstActivity first = signedIn();
		PayeeSearchActivity search = open(PayeeSearchActivity.class, PayeeSearchActivity.getCreationIntent(first, null, PayeeCategory.ALL, false));
		waitForText(search, "Oakline Insurance");

		setText(search, R.id.anonymous_biller_search_edit_text, "water");
		search.searchButtonOnClick(null);
		waitForText(search, "Valley Water District");
		assertEquals("water", request("/billpayment/searchPayableBillers.htm").param("searchPattern"));
		assertFalse(texts(search).contains("Oakline Insurance"));

		clickRow((ListView) search.findViewById(R.id.anonymous_biller_search_list), "City Water Utility");
		StubServer.Request add = waitForRequest("/billpayment/addNewAnonymousBiller.htm");
		assertEquals("2001", add.param("providerId"));
		waitUntil("the payment to open", () -> shadowOf(search).peekNextStartedActivity() != null);
		Intent pay = shadowOf(search).peekNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("202", ((BillBean) pay.getSerializableExtra("billBean")).getAccountID());
	}

	@Test
	public void payAnyoneLinkOffersBigAndSmallBillers() throws Exception {
		PIAFirstActivity first = signedIn();
		new WebViewInteruptClient(first).doInterupt(null, "app://interupt/startPayAnyone?trackingID=t1");
		PayAnyoneActivity payAnyone = nextOf(first, PayAnyoneActivity.class);
		assertTrue(texts(payAnyone).containsAll(Arrays.asList("Big biller", "Small biller")));

		payAnyone.findViewById(R.id.pay_anyone_activity_big_biller_item).performClick();
		nextOf(payAnyone, PayeeSearchActivity.class);
		payAnyone.findViewById(R.id.pay_anyone_activity_small_biller_item).performClick();
		Intent small = shadowOf(payAnyone).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), small.getComponent().getClassName());
		assertTrue(((BillBean) small.getSerializableExtra("billBean")).isLocalBill());
	}

	@Test
	public void fileCabinetLinkListsStatementsAndShowsTheGraph() throws Exception {
		PIAFirstActivity first = signedIn();
		new WebViewInteruptClient(first).doInterupt(null, "app://interupt/fileCabinet?accountID=201");
		waitUntil("the file cabinet", () -> shadowOf(first).peekNextStartedActivity() != null);
		FileCabinetListViewActivity list = nextOf(first, FileCabinetListViewActivity.class);
		waitForText(list, "$91.35");
		assertTrue(texts(list).containsAll(Arrays.asList("Metro Electric Company", "November 2026", "Paid Nov 18", "$79.10", "October 2026")));

		list.fileCabinetGraphTabOnClick(null);
		FileCabinetGraphViewActivity graph = nextOf(list, FileCabinetGraphViewActivity.class);
		waitUntil("the graph", () -> graph.findViewById(R.id.graph_container).getVisibility() == android.view.View.VISIBLE);
		ViewGroup bars = (ViewGroup) graph.findViewById(R.id.history_bills_graph_amount_bars);
		assertEquals("Nov", ((TextView) bars.getChildAt(0).findViewById(R.id.history_bills_graph_bar_label)).getText().toString());
		assertEquals("Oct", ((TextView) bars.getChildAt(11).findViewById(R.id.history_bills_graph_bar_label)).getText().toString());
		assertEquals(1, ((ViewGroup) bars.getChildAt(11).findViewById(R.id.history_bills_graph_bar)).getChildCount());
		ViewGroup axis = (ViewGroup) graph.findViewById(R.id.history_bills_graph_amount_axis);
		assertEquals("$90", ((TextView) axis.getChildAt(0).findViewById(R.id.history_bills_graph_amount_label)).getText().toString());
		assertEquals("$0", ((TextView) axis.getChildAt(9).findViewById(R.id.history_bills_graph_amount_label)).getText().toString());
	}

	@Test
	public void fileCabinetOptInSendsTheChoice() throws Exception {
		PIAFirstActivity first = signedIn();
		FileCabinetOptInDialog dialog = new FileCabinetOptInDialog(first);
		dialog.show();
		dialog.findViewById(R.id.greenButton).performClick();
		assertEquals("true", waitForRequest("/mobile/bills/configFileCabinet.htm").param("optIn"));
	}
}
