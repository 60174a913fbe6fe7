/*
 * Checks the segmented offers screen of the signed-in app. The overview's offers tile shows the
 * offer count and opens the screen, and each tab click loads its HTML into one shared WebView. The
 * server's showOffers link opens the same screen, and an offer link inside it opens a web page
 * screen. Each test starts the stub server and signs in first.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.offers.SegmentedOffersActivity;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/**
 * The segmented offers screen, opened from the overview's offers tile and by the server's
 * showOffers link.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersJobsTest {

	private OverviewActivity _overview;

	@Before
	public void setUp() throws Exception {
		startServer();
		_overview = signIn("user@example.com", "secret1");
	}

	/**
	 * Returns the HTML last passed to loadDataWithBaseURL, or an empty string if nothing was
	 * loaded that way, so the contains() checks fail instead of throwing.
	 */
	static String loadedHtml(WebView webView) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	@Test
	public void theOffersTileCountsTheOffersAndOpensTheirTabs() {
		// The center item of the wide tile strip is the offers tile.
		android.view.View tile = _overview.findViewById(R.id.tiles_strip_wide).findViewById(R.id.tiles_strip_center_item);
		assertTrue(texts(tile).toString(), texts(tile).contains("2 offers for you"));
		tile.performClick();
		SegmentedOffersActivity offers = next(_overview, SegmentedOffersActivity.class);

		List<String> texts = texts(offers);
		assertTrue(texts.toString(), texts.containsAll(List.of("Offers for you", "Cards", "Savings")));
		WebView webView = (WebView) offers.findViewById(R.id.tabbed_web_view_main_web_view);
		assertTrue(loadedHtml(webView).contains("Cash back card"));

		// Tab 1 loads its HTML into the same WebView and moves the selection marker from tab 0 to
		// tab 1.
		offers.findViewById(R.id.top_tab_1_layout).performClick();
		assertTrue(loadedHtml(webView).contains("High yield savings"));
		assertTrue(offers.findViewById(R.id.top_tab_selected_1).isShown());
		assertFalse(offers.findViewById(R.id.top_tab_selected_0).isShown());
	}

	@Test
	public void theServersShowOffersLinkOpensTheOffersAndAnOfferLinkOpensItsPage() {
		interrupt(_overview, "app://interupt/showOffers");
		SegmentedOffersActivity offers = next(_overview, SegmentedOffersActivity.class);
		assertEquals("Offers for you", offers.getTitle().toString());

		WebView webView = (WebView) offers.findViewById(R.id.tabbed_web_view_main_web_view);
		// Calls the WebView client directly, as a tap on an offer link would; the client starts
		// WebPageActivity with that URL in its extras.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/be/t.htm?offer=11");
		Intent page = shadowOf(offers).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getExtras().toString().contains("be/t.htm?offer=11"));
	}
}
