/*
 * Shows a tabbed offers screen. An OffersBean arrives as an Intent extra, and populateView maps up
 * to three tabs onto fixed top or bottom tab views, wires a click listener for each tab and loads
 * the first tab's HTML into a WebView. An impression and the first tab's selection are reported
 * before the page loads. A nested WebViewClient hides the page while it loads, shows it 200 ms
 * after loading finishes, and opens URLs containing be/t.htm in a WebPageActivity.
 */
package com.elrezo.check.offers;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.List;

public class SegmentedOffersActivity extends PIAAbstractWebActivity implements Reportable {

	private WebView _webView;
	private ProgressBar _progressBar;
	/**
	 * Layout view ids of the mapped tabs, in tab order. The selected and unselected lists hold
	 * text view ids at the same indexes, so index i in all three lists refers to tab i.
	 */
	private List<Integer> _tabsLayouts;
	private List<Integer> _selectedStateViewsList;
	private List<Integer> _unselectedStateViewsList;
	private int _tabsAmount = 0;
	private OffersBean _segmentedOffersList;
	/**
	 * Intent key shared by getCreationIntent and doOnCreate.
	 */
	private static final String OFFERS_EXTRA = "OFFERS_EXTRA";
	private static final String LOG_TAG = "SegmentedOffersActivity";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		// The content view is set before super.doOnCreate and before any findViewById call, which
		// would return null without it.
		setContentView(R.layout.tabbed_web_view);

		super.doOnCreate(savedInstanceState);
		_webView = (WebView) findViewById(R.id.tabbed_web_view_main_web_view);
		_progressBar = (ProgressBar) findViewById(R.id.tabbed_web_view_progress_bar);

		// The extra is read without a null check, so the activity must be started with an Intent
		// built by getCreationIntent.
		OffersBean offersList = (OffersBean) getIntent().getSerializableExtra(OFFERS_EXTRA);
		setTitle(offersList.getScreenTitle());
		populateView(offersList);
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		return true;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return "/Overview/SegmentedOffers";
	}

	/**
	 * Stores the bean under OFFERS_EXTRA, the same key doOnCreate reads back.
	 */
	public static Intent getCreationIntent(Activity aActivity, OffersBean segmentedOffersModel) {
		Intent intent = new Intent(aActivity, SegmentedOffersActivity.class);
		intent.putExtra(OFFERS_EXTRA, segmentedOffersModel);
		return intent;
	}

	@Override
	public String getBatchReportScreenName() {
		return "S242";
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	private void populateView(OffersBean segmentedOffers) {

		_segmentedOffersList = segmentedOffers;

		ClientLog.d(LOG_TAG, "_segmentedOffersList is " + segmentedOffers);

		String location = _segmentedOffersList.getTabsData().getLocation();
		List<Tab> tabsList = _segmentedOffersList.getTabsList();

		this._tabsAmount = tabsList.size();
		_tabsLayouts = new ArrayList<Integer>(_tabsAmount);
		_selectedStateViewsList = new ArrayList<Integer>(_tabsAmount);
		_unselectedStateViewsList = new ArrayList<Integer>(_tabsAmount);

		// With a single tab, both tab bars and both place holders are hidden and no view ids are
		// mapped, so the three loops below do nothing and only the web content shows. Any location
		// other than bottom, including top, uses the top bar.
		if (_tabsAmount == 1) {
			findViewById(R.id.top_tabs_layout).setVisibility(View.GONE);
			findViewById(R.id.top_place_holder).setVisibility(View.GONE);
			findViewById(R.id.bottom_tabs_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_place_holder).setVisibility(View.GONE);
		} else if (location.equals("top")) {
			hadleTopTabs(tabsList);
		} else if (location.equals("bottom")) {
			handleBottomTAbs(tabsList);
		} else { // default location is top
			hadleTopTabs(tabsList);
		}

		// Iterates the mapped layouts rather than the tab list, so with four tabs only the first
		// three get a visible, clickable tab view and the fourth is never shown.
		for (int i = 0; i < _tabsLayouts.size(); i++) {
			Tab currentTabObject = tabsList.get(i);

			findViewById(_tabsLayouts.get(i)).setVisibility(View.VISIBLE);
			// Each listener gets its index, both text id lists, the tab's html, click id and
			// title, and the shared WebView.
			findViewById(_tabsLayouts.get(i))
					.setOnClickListener(
							new TabbedWebViewClickListener(i, _selectedStateViewsList, _unselectedStateViewsList,
									currentTabObject.getHtml(), currentTabObject.getClickId(), currentTabObject.getTitle(),
									_webView, this));
		}

		// The selected and unselected text views of a tab show the same title and differ only in
		// the text colour taken from TabsData.
		for (int i = 0; i < _selectedStateViewsList.size(); i++) {
			((TextView) findViewById(_selectedStateViewsList.get(i))).setText(tabsList.get(i).getTitle());
			((TextView) findViewById(_selectedStateViewsList.get(i))).setTextColor(_segmentedOffersList.getTabsData().getSelectedColor());
		}

		for (int i = 0; i < _unselectedStateViewsList.size(); i++) {
			((TextView) findViewById(_unselectedStateViewsList.get(i)))
			.setTextColor(_segmentedOffersList.getTabsData().getUnselectedColor());
			((TextView) findViewById(_unselectedStateViewsList.get(i))).setText(tabsList.get(i).getTitle());
		}

		// report to custom impression to galaxy server
		reportImpressionToGalaxy();

		// The first tab is shown on start, so the list must hold at least one tab.
		Tab firstTabObject = tabsList.get(0);
		String html = firstTabObject.getHtml();

		// No click happens for the initial tab, so its selection is reported here through the
		// listener class's static helper.
		TabbedWebViewClickListener.reportTabSelected(this, firstTabObject.getClickId());

		initWebView(html);
	}

	/**
	 * Builds a relative URL with interruptData=1 and the tracking id. For example, tracking id 42
	 * adds interruptData=1 and trackingID=42, formatted by APIManager.addParam. The URL goes to a
	 * new WebViewInteruptClient with no WebView.
	 */
	private void reportImpressionToGalaxy() {

		String interruptDataParam = "1"; // default value for interruptData
		Long trackingId = _segmentedOffersList.getTrackingId();
		// A missing tracking id is sent as "0", the same as the parser's fallback of 0.
		String trackingIdParam = trackingId == null ? "0" : trackingId.toString();
		
		final String reportUrl = "/interupt/htmlInterrupt.htm?"
				+ APIManager.addParam("interruptData=", interruptDataParam) +
				APIManager.addParam("&trackingID=", trackingIdParam);
				
		WebViewInteruptClient interuptClient = new WebViewInteruptClient(this);
		interuptClient.doInterupt(null, reportUrl);
	}

	/**
	 * Shows the bottom bar and place holder, hides the top ones, and appends ids for tabs 0 to 2;
	 * indexes from 3 up hit the default case and add nothing.
	 */
	private void handleBottomTAbs(List<Tab> tabsList) {

		findViewById(R.id.top_tabs_layout).setVisibility(View.GONE);
		findViewById(R.id.top_place_holder).setVisibility(View.GONE);

		findViewById(R.id.bottom_tabs_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_place_holder).setVisibility(View.VISIBLE);

		for (int i = 0; i < tabsList.size(); i++) {
			switch (i) {
			case 0:
				_tabsLayouts.add(R.id.bottom_tab_0_layout);
				_selectedStateViewsList.add(R.id.bottom_tab_selected_0);
				_unselectedStateViewsList.add(R.id.bottom_tab_unselected_0);

				break;

			case 1:
				_tabsLayouts.add(R.id.bottom_tab_1_layout);
				_selectedStateViewsList.add(R.id.bottom_tab_selected_1);
				_unselectedStateViewsList.add(R.id.bottom_tab_unselected_1);

				break;

			case 2:
				_tabsLayouts.add(R.id.bottom_tab_2_layout);
				_selectedStateViewsList.add(R.id.bottom_tab_selected_2);
				_unselectedStateViewsList.add(R.id.bottom_tab_unselected_2);

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same mapping as handleBottomTAbs, but using the top bar ids with the bottom bar hidden.
	 */
	private void hadleTopTabs(List<Tab> tabsList) {

		findViewById(R.id.top_tabs_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.top_place_holder).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_place_holder).setVisibility(View.GONE);
		findViewById(R.id.bottom_tabs_layout).setVisibility(View.GONE);

		for (int i = 0; i < tabsList.size(); i++) {
			switch (i) {
			case 0:
				_tabsLayouts.add(R.id.top_tab_0_layout);
				_selectedStateViewsList.add(R.id.top_tab_selected_0);
				_unselectedStateViewsList.add(R.id.top_tab_unselected_0);

				break;

			case 1:
				_tabsLayouts.add(R.id.top_tab_1_layout);
				_selectedStateViewsList.add(R.id.top_tab_selected_1);
				_unselectedStateViewsList.add(R.id.top_tab_unselected_1);

				break;

			case 2:
				_tabsLayouts.add(R.id.top_tab_2_layout);
				_selectedStateViewsList.add(R.id.top_tab_selected_2);
				_unselectedStateViewsList.add(R.id.top_tab_unselected_2);

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Enables JavaScript and DOM storage and installs the nested client. The HTML string is loaded
	 * with LoginManager.commonServer as base URL, so relative links in it resolve against that
	 * server. Wide viewport together with overview mode fits wide pages to the screen width.
	 */
	private void initWebView(String html) {

		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		WebViewClient client = new SegmentedOffersWebViewInteruptClient(this);
		_webView.setWebViewClient(client);
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webSettings.setDomStorageEnabled(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		_webView.loadDataWithBaseURL(LoginManager.commonServer, html, "text/html", "utf-8", null);
	}

	@Override
	protected void doPageFinished(WebView view, String url) {

		// Swaps the progress bar for the WebView; showWaitIcon does the reverse.
		_progressBar.setVisibility(View.GONE);
		_webView.setVisibility(View.VISIBLE);
	}

	private class SegmentedOffersWebViewInteruptClient extends WebViewInteruptClient {

		public SegmentedOffersWebViewInteruptClient(AbstractActivity abstractActivity) {
			super(abstractActivity);
		}

		@Override
		public boolean doInterupt(WebView view, String url) {

			// The parent client sees the URL first, and only URLs it does not handle are checked
			// here. The match ignores case, so a URL ending in BE/T.HTM also opens in a
			// WebPageActivity.
			boolean ret = super.doInterupt(view, url);
			if (!ret) {
				String be = "be/t.htm";
				if (url.toLowerCase().contains(be.toLowerCase())) {
					ret = true;

					// The tracked event name and the new screen's title come from
					// ReplacableText.IN_APP_OFFER_TITLE, not from the tab.
					String name = ReplacableText.IN_APP_OFFER_TITLE.getText();

					// report log to mixpanel
					Reporter.getInstance(_context).reportEvent(new MixpanelEvent("Offers/get offer").addProp("name", name));

					// create WebPageActivity intent and start it
					Intent intent = WebPageActivity.getCreationIntent(_context, name, url, true, null, false);
					_context.startActivity(intent);
				}
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// prevent web page to be displayed till its loading is completed
			view.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(final WebView view, String surl) {

			// if we will display the loaded data immediately, we will still
			// see some chaos that are caused by redrawing of the page in the
			// end of loading, so we add delay in order to hid these miss shaped
			// rendering
			Handler mainThreadHandler = ConcurrencyUtil.getMainThreadHandler();
			// Posted to the main thread handler so the visibility change runs on the UI thread;
			// 200 is the delay in milliseconds.
			mainThreadHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
				}
			}, 200);
		}
	}

	@Override
	public void showWaitIcon() {

		// Hides the WebView and shows the progress bar; doPageFinished reverses this.
		_webView.setVisibility(View.GONE);
		_progressBar.setVisibility(View.VISIBLE);
	}
}
