/*
 * Shows a bundled HTML tour in a WebView and reports a page view when the screen is created.
 * doOnCreate installs the web_page layout and configures the WebView. It then loads the tour from
 * the app's assets, swaps the progress bar for the WebView, and sends both an Event and an
 * AnalyticsEvent. The analytics category string also serves as the screen id.
 */
package com.elrezo.check.overview.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

public class TourActivity extends PIAAbstractActivity {

	/**
	 * Joined with the "PV-" prefix below to form the page-view event name
	 * "PV-interstitial-SNewOverviewTour".
	 */
	private static final String NAME = "interstitial-SNewOverviewTour";
	private static final String CATEGORY = "/NewOverviewIntro/Tour";
	private static final String LOG_TAG = TourActivity.class.getSimpleName();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass step, so every findViewById below resolves
		// against web_page.
		setContentView(R.layout.web_page);
		super.doOnCreate(savedInstanceState);

		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.GONE);
		
		showUpdatingAnimation();

		WebView web = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = web.getSettings();
		// The tour page gets JavaScript and DOM storage. With wide viewport and overview mode it
		// is laid out at its own viewport width and zoomed out to fit the screen.
		webSettings.setJavaScriptEnabled(true);
		final WebViewClient webViewClient = new WebViewInteruptClient(this);
		web.setWebViewClient(webViewClient);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		// The page is read from the APK's assets folder rather than over the network.
		web.loadUrl("file:///android_asset/web/check.me/7a/index.html");
		
		hideUpdatingAnimation();
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.VISIBLE);


		Reporter.getInstance(TourActivity.this).reportEvent(
				new Event("PV-" + NAME, null));
		Reporter.getInstance(TourActivity.this).reportEvent(
				new AnalyticsEvent(CATEGORY));
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		// Returns true and adds no items of its own to the menu.
		return true;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	/**
	 * Explicit intent with no extras; TourDialog starts it for a result.
	 */
	public static Intent getCreationIntent(Activity abstractActivity) {
		Intent intent = new Intent(abstractActivity, TourActivity.class);
		return intent;
	}
}
