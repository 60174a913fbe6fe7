/*
 * Shows a marketing page in a WebView, driven by a WebResourceBean, tracking id, page type and
 * close flag that getCreationIntent packs into the launch intent. On create it either loads a
 * prefetched resource's URL directly, or fetches marketing data asynchronously and lets
 * MarketingDataUtils choose a local file or remote URL, finishing when nothing loads. A timer set
 * from the bean's timeout closes the page, and page views and exits are reported on resume and
 * pause. The static fields IS_SHOWING and LAST_DATE_SHOWN let shouldShow limit new launches across
 * instances.
 */
package com.elrezo.check.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.landmine.LandMineIntentBean;

import java.util.Date;
import java.util.LinkedHashMap;

public class MarketingWebViewActivity extends AbstractActivity implements Trackable
{

	private static final String SHOULD_CLOSE_ON_RESULT_EXTRA = "shouldClose";
	private static final String TRACKING_ID_EXTRA = "trackingId";
	private static final String PAGE_TYPE_EXTRA = "pageType";

	private boolean _backKeyEnabled = true;
	private boolean _settingsKeyEnabled = false;

	public static final String LANDING_PAGE_TYPE = "LandingPage";
	public static final String INTERSTITIAL_PAGE_TYPE = "interstitial";

	private String _analyticsName;
	protected static final String WEB_RESOURCE_EXTRA = "resourceExtra";

	private MarketingWebViewInteruptClient _webViewClient;

	private Runnable _timeDelayed;

	private static final String LOG_TAG = MarketingWebViewActivity.class.getSimpleName();

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		ClientLog.d(LOG_TAG, "finising MarketingWebViewActivity requestCode=" + requestCode + " resultCode=" + resultCode);
		// Closes with RESULT_OK after any child activity returns, unless the launch intent set
		// shouldClose to false; a missing extra counts as true.
		if (shouldCloseOnResult())
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void doOnCreate(Bundle savedInstanceState)
	{
		ClientLog.d(LOG_TAG, "doOnCreate started");

		// These static fields are shared by every instance; doOnStop clears IS_SHOWING, and
		// shouldShow reads both.
		IS_SHOWING = true;
		LAST_DATE_SHOWN = new Date();

		boolean shouldShowTitle = !TextUtils.isEmpty(getResourceBean().getTitleText());
		if (!shouldShowTitle)
		{
			getSupportActionBar().hide();
		}

		setTitle(getResourceBean().getTitleText());

		setContentView(R.layout.ad_interstitial);

		super.doOnCreate(savedInstanceState);

		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

		final WebView webView = (WebView) findViewById(R.id.webViewInterstitial);
		_webViewClient = new MarketingWebViewInteruptClient(this);
		webView.setWebViewClient(_webViewClient);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebChromeClient client = new WebChromeClient();
		webView.setWebChromeClient(client);

		WebResourceBean bean = getResourceBean();
		boolean wasPrefetched = bean == null ? false : bean.isPrefetched();

		// A prefetched bean goes straight to its remote URL, or to a fixed landing file on the
		// common server when that URL is empty; the local copy is not opened on this path.
		if (wasPrefetched)
		{
			String remote = LoginManager.commonServer + "/mobile/marketingfiles/CreditGuardLanding2_android.htm";

			String url = bean == null ? null : bean.getUrl();

			if (TextUtils.isEmpty(url))
				url = remote;

			webView.loadUrl(url);
		}
		else
		{
			ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>()
			{
				@Override
				public void success(MarketingDataBean marketingDataBean)
				{
					boolean populatedWithOffline = false;

					// A null result and a failed load both finish the activity, so a blank page is
					// closed rather than left open.
					if (marketingDataBean == null)
						populatedWithOffline = false;
					else
						populatedWithOffline = populateWebView(webView, marketingDataBean);

					if (!populatedWithOffline)
						finish();
				}

				@Override
				public void failure(Object object, String errorMessage)
				{
					// Failures reuse the null-data path, which finishes the activity.
					success(null);
				}
			};
			DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, caller, false);
		}

		_timeDelayed = new Runnable()
		{
			@Override
			public void run()
			{
				ClientLog.d(LOG_TAG, "Delay ended - will finish");
				needToFinish();
			}
		};

		// The timeout is in seconds, so a value of 5 posts the close runnable 5000 ms ahead; 0 or
		// less starts no timer.
		int duration = getResourceBean().getTimeout();
		if (duration > 0)
		{
			ClientLog.d(LOG_TAG, "starting timer of " + duration + "  seconds");
			getHandler().postDelayed(_timeDelayed, duration * 1000);
		}
		else
			ClientLog.d(LOG_TAG, "duration = " + duration);

		// Null flags keep the defaults, which are back enabled and settings disabled.
		if (getResourceBean().getBackEnabled() != null)
			_backKeyEnabled = getResourceBean().getBackEnabled();

		if (getResourceBean().getSettingsEnabled() != null)
			_settingsKeyEnabled = getResourceBean().getSettingsEnabled();

		// The analytics name falls back to the URL when the bean has no name; it feeds the report
		// strings and getScreenId.
		if (getResourceBean().getName() != null)
			_analyticsName = getResourceBean().getName();
		else
			_analyticsName = getResourceBean().getUrl();

	}

	private void doOnPageFinished(WebView webView, String url)
	{
		findViewById(R.id.progressBar1).setVisibility(View.GONE);

		// Only when the inviter code equals the literal "484" does this call a JavaScript
		// function, which the loaded page must define.
		if (CheckApplication.getInviterCode().equals("484"))
		{
			ClientLog.d(LOG_TAG, "do finished called amazon");
			String js = "javascript:doAmazon()";
			webView.loadUrl(js);
		}
		else
			ClientLog.d(LOG_TAG, "do finished called not amazon");
	}

	@Override
	protected Interupter getWebViewInterupt()
	{
		return null;
	}

	protected boolean populateWebView(WebView webViewCompleteMessage, MarketingDataBean marketingDataBean)
	{
		return MarketingDataUtils.populateWebViewWithBean(webViewCompleteMessage, getResourceBean(), this, LOG_TAG, marketingDataBean);
	}

	@Override
	protected Intent getAddAccountCreationIntent()
	{
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int accountID, String accountName)
	{
		return null;
	}

	protected WebResourceBean getResourceBean()
	{
		return (WebResourceBean) getIntent().getSerializableExtra(WEB_RESOURCE_EXTRA);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		report("PV");
	}

	/**
	 * Builds the event as state-pageType-reportString, so a landing page named promo reports
	 * "PV-LandingPage-promo" on resume. The tracking id and the current timestamp are sent as
	 * separate properties.
	 */
	private void report(String state)
	{
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		String event = state + "-" + getPageType() + "-" + getReportString();
		props.put("event", event);
		props.put("trackingID", getTrackingID());
		props.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(props);
	}

	private String getReportString()
	{
		// Interstitials are reported by URL and other page types by the analytics name; the type
		// match ignores case.
		return getPageType().equalsIgnoreCase(MarketingWebViewActivity.INTERSTITIAL_PAGE_TYPE) ? getResourceBean().getUrl() : _analyticsName;
	}

	@Override
	public String getTrackingID()
	{
		return getIntent().getStringExtra(TRACKING_ID_EXTRA);
	}

	private String getPageType()
	{
		return getIntent().getStringExtra(PAGE_TYPE_EXTRA);
	}

	@Override
	protected void onPause()
	{
		ClientLog.d(LOG_TAG, "onPause");
		report("PE");
		// Cancelling here means a pause stops the countdown for good: onResume does not post it
		// again, so the timeout applies only to an uninterrupted first showing.
		getHandler().removeCallbacks(_timeDelayed);
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		ClientLog.d(LOG_TAG, "_backKeyEnabled = " + _backKeyEnabled);
		// With back disabled, the key press is ignored entirely.
		if (_backKeyEnabled)
			super.onBackPressed();
	}

	protected static boolean IS_SHOWING = false;

	/**
	 * Starts at the epoch so that the first shouldShow check passes the 30-minute test.
	 */
	private static Date LAST_DATE_SHOWN = new Date(0);

	@Override
	protected void doOnStop()
	{
		IS_SHOWING = false;
		LandMineIntentBean.setIsShowing(false);
	}

	private Boolean shouldCloseOnResult()
	{
		return getIntent().getBooleanExtra(SHOULD_CLOSE_ON_RESULT_EXTRA, true);
	}

	/**
	 * Packs the extras that getResourceBean, getTrackingID, getPageType and shouldCloseOnResult
	 * read back; the bean travels as a Serializable extra.
	 */
	public static Intent getCreationIntent(Context context, WebResourceBean resourceBean, String trackingID, String pageType, boolean shouldCloseOnResult)
	{
		Intent intent = new Intent(context, MarketingWebViewActivity.class);
		intent.putExtra(WEB_RESOURCE_EXTRA, resourceBean);
		intent.putExtra(TRACKING_ID_EXTRA, trackingID);
		intent.putExtra(PAGE_TYPE_EXTRA, pageType);
		intent.putExtra(SHOULD_CLOSE_ON_RESULT_EXTRA, shouldCloseOnResult);
		return intent;
	}

	@Override
	public String getScreenId()
	{
		return _analyticsName;
	}

	/**
	 * On the timeout path, reports an A-name-TIMEOUT event before removing the runnable and
	 * finishing.
	 */
	private void needToFinish()
	{
		ClientLog.d(LOG_TAG, "Closing activity");

		LinkedHashMap<String, String> props = BillsPayUtils.getProps("A-" + _analyticsName + "-TIMEOUT", this);
		reportBillsPay(props);

		getHandler().removeCallbacks(_timeDelayed);
		finish();
	}

	/**
	 * Routes page-finished events to the activity and adds the YouTube override on top of the
	 * shared interrupt client.
	 */
	private class MarketingWebViewInteruptClient extends WebViewInteruptClient
	{
		public MarketingWebViewInteruptClient(AbstractActivity activity)
		{
			super(activity);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			doOnPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean retVal = super.shouldOverrideUrlLoading(view, url);

			// YouTube links are loaded inside this same WebView and marked as handled, whatever
			// the parent client decided.
			if (url.contains("www.youtube.com"))
			{
				view.loadUrl(url);
				retVal = true;
			}

			return retVal;
		}
	}

	public static boolean shouldShow(Context context)
	{
		boolean lastShownOver30Min = false;

		if (LAST_DATE_SHOWN != null)
		{
			long lastshown = LAST_DATE_SHOWN.getTime();
			Date date = new Date();
			long now = date.getTime();
			long timeDiff = now - lastshown;
			// Counts whole minutes since the last creation: 30 min 59 s gives 30 and fails the
			// test. shouldShow returns true only after at least 31 full minutes and only when no
			// instance is currently showing.
			long timeDiffMinutes = timeDiff / (60000L);
			lastShownOver30Min = timeDiffMinutes > 30;
		}
		return !IS_SHOWING && lastShownOver30Min;
	}
}
