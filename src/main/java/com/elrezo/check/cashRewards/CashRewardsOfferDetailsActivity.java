/*
 * Shows one cash rewards offer page in a WebView, with the page URL passed as an intent extra.
 * Before loading the page, it fetches the cash rewards data through DataProvider and checks that
 * the URL's offerID is among the known offer ids. An unknown offer or a failed fetch closes the
 * activity, the first with a toast. A progress bar is shown until doPageFinished swaps in the
 * WebView.
 */
package com.elrezo.check.cashRewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.CashRewardsBean;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.reports.SubEvent;

import java.util.List;

public class CashRewardsOfferDetailsActivity extends CashRewardsAbstractActivity implements Reportable {
	private static final String LOG_TAG = CashRewardsOfferDetailsActivity.class.getSimpleName();
	/**
	 * Extra key written by getCreationIntent and read back in doOnCreate.
	 */
	private static final String OFFER_DETAILS_URL = "offer_details";

	WebView _webView;

	@SuppressLint("NewApi")
	@Override
	protected void doOnCreate(Bundle bundle) {
		// The layout is set before super.doOnCreate so that the base class's creation logic finds
		// these views.
		setContentView(R.layout.cash_rewards_web_page);

		super.doOnCreate(bundle);

		setTitle(CashRewardsUtils.CASH_TITLE_HEADER);
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.GONE);

		_webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The same object is both the page client and the JavaScript interface named "interupt".
		WebViewClient jsInterface = new WebViewInteruptClient(this);
		_webView.addJavascriptInterface(jsInterface, "interupt");
		_webView.setWebViewClient(jsInterface);
		_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		String offerUrl = getIntent().getStringExtra(OFFER_DETAILS_URL);
		findIfOfferExists(offerUrl);
	}

	// Loads the offer page only if its offerID is among the currently known cash rewards offers
	private void findIfOfferExists(final String offerURL) {
		final Activity activity = this;
		ServiceCaller<CashRewardsBean> caller = new ServiceCaller<CashRewardsBean>() {

			@Override
			public void success(CashRewardsBean data) {
				// For a URL carrying offerID=42, the string "42" must appear in the bean's list; a
				// null list also counts as not found.
				String offerID = WebViewInteruptClient.extractParameter(offerURL, "offerID");
				List<String> offerIds = data.getOfferIds();
				if (offerIds == null || !offerIds.contains(offerID)) {
					Toast.makeText(activity, "Offer not found", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					_webView.loadUrl(offerURL);
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.d(LOG_TAG, "Error! " + description);
				// A failed data fetch also closes the activity, so no page is shown without the
				// offer list.
				finish();
			}

		};

		DataProvider.getInstance(this).getData(Urls.CASH_REWARDS, caller, false);
	}

	/**
	 * Swaps the spinner for the WebView once a page finishes loading.
	 */
	@Override
	protected void doPageFinished(WebView webView, String url) {
		ClientLog.d(LOG_TAG, "doPageFinished");
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.VISIBLE);
	}

	public static Intent getCreationIntent(Activity context, String url) {
		Intent intent = new Intent(context, CashRewardsOfferDetailsActivity.class);
		intent.putExtra(OFFER_DETAILS_URL, url);
		return intent;
	}

	@Override
	public void reportHelpClicked() {
		reportEvent("A-S753-ClickHelp");
	}

	@Override
	public String getScreenId() {
		return "/CashRewardsOfferDetails";
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	/**
	 * Reads CashRewardsUtils' static flag: "S765" while the customer-support panel is shown,
	 * "S753" otherwise.
	 */
	@Override
	public String getBatchReportScreenName() {
		return CashRewardsUtils.isCustomerSupportvisible() ? "S765" : "S753";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

}
