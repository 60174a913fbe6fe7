/*
 * Shows the cash-rewards page, loading HTML from DataProvider into a WebView whose "interupt"
 * client and script interface handle page links. Loading waits for login: an authenticated user
 * gets a cookie sync at once, otherwise an observer on the login-success URI starts it. A second
 * observer on the cash-rewards settings URI syncs again on each change. After the sync, showHtml
 * fetches the page, and a failure at either step swaps the spinner for an error text. The tab
 * buttons call the page's switchTab script with screen codes "751" and "754". The launch intent's
 * context picks offer details, a tab or a native screen over two passes: at create and at the
 * first finished page.
 */
package com.elrezo.check.cashRewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.CashRewardsBean;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.data.SyncWebCookiesTask;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.List;

public class CashRewardsActivity extends CashRewardsAbstractActivity implements Reportable {

	private static final String LOG_TAG = CashRewardsActivity.class.getSimpleName();
	/**
	 * Start-context values, compared case-insensitively against the CASH_REWARDS_CONTEXT extra.
	 */
	public static String OFFERS_CONTEXT = "offersContext";
	public static String OFFERS_DETAILS_CONTEXT = "offersDetialsContext";
	public static String REDEMPTIONS_CONTEXT = "redemptionsContext";
	public static String PAYPAL_CONTEXT = "payPalContext";
	private static String CASH_REWARDS_CONTEXT= "cashRewardsContext";
	private static String OFFER_ID = "offerID";
	
	/**
	 * Keeps the second start-context pass to the first finished page only.
	 */
	private boolean _pageAlreadyShown = false;
	/**
	 * Screen code of the selected tab, starting at the offers tab; onResume reports it, so "751"
	 * gives the event "PV-S751".
	 */
	private String _currentScreen = "751";
	private ContentObserver _observer;
	private ContentObserver _changeObserver;
	private WebView _webView;
	private TextView _offersButton;
	private TextView _cashRewardsButton;
	
	@Override
	@SuppressLint("NewApi")
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cash_rewards_main_page);
		super.doOnCreate(savedInstanceState);
		setTitle("Cash Rewards Beta");
		// The spinner stays until a page finishes or showFailure replaces it.
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);

		_webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		WebViewInteruptClient client = new WebViewInteruptClient(this);
		_webView.addJavascriptInterface(client, "interupt");
		_webView.setWebViewClient(client);
		_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		LoginManager loginManager = getLoginManagerInstance();
		if (loginManager.isAuthenticated()) {
			syncCookiesAndShow();
		} else {
			// A user who is not logged in waits for a login-success notification before cookies
			// are synced.
			_observer = new ContentObserver(getHandler()) {			
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d(LOG_TAG, "onChange started");
					syncCookiesAndShow();
				}
			};			
			getContentResolver().registerContentObserver(CheckApplication.getLoginSuccessUri(this), false, _observer);
		}
		
		_offersButton = (TextView)findViewById(R.id.offersButton);
		_offersButton.setOnClickListener(buttonPressed("751"));
		_cashRewardsButton = (TextView)findViewById(R.id.cashRewardsButton);
		_cashRewardsButton.setOnClickListener(buttonPressed("754"));
		
		// The null check inside keeps this at one change observer.
		registerObserver();
		// The create pass handles only offer details; tab switches wait for doPageFinished because
		// they need the loaded page's script.
		loadAccordingToStartContext(true);
	}

	private void registerObserver() {
		if (_changeObserver == null) {
			final Uri uri = PIASettingsManager.XML_URIs.CASH_REWARDS_URI;
			_changeObserver = new ContentObserver(getHandler()) {			
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d(LOG_TAG, "onChange started " + String.valueOf(uri));
					syncCookiesAndShow();
				}
			};
			ClientLog.d(LOG_TAG, "registering on " + uri);
			getContentResolver().registerContentObserver(uri, false, _changeObserver);
		}
	}
	
	@Override
	protected void doPageFinished(WebView webView, String url) {
		ClientLog.d(LOG_TAG, "doPageFinished");
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutMain).setVisibility(View.VISIBLE);

		// Later page loads do not apply the start context again.
		if (!_pageAlreadyShown) {
			loadAccordingToStartContext(false);
			_pageAlreadyShown = true;
		}
	}

	private View.OnClickListener buttonPressed(final String tab) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				ClientLog.d(LOG_TAG, "buttonPressed tab = " + tab);
				// Tapping the tab already shown does nothing; any other tab swaps the button
				// backgrounds and runs the page script.
				if (_currentScreen.equals(tab)) {
					ClientLog.d(LOG_TAG, "buttonPressed same tab, doing nothing");
				}
				else {
					changeButtonsAccodringToDetailsTab(tab);
				}
			}
		};
	}

	private void changeButtonsAccodringToDetailsTab(String tab) {
		// "754" selects the right-hand rewards button; any other code selects the left-hand offers
		// button.
		if (tab.equals("754")) {
			Drawable leftNoSelected = getResources().getDrawable(R.drawable.cash_green_left_unselected);
			Drawable rightSelected = getResources().getDrawable(R.drawable.cash_green_right_selected);
			_offersButton.setBackgroundDrawable(leftNoSelected);
			_cashRewardsButton.setBackgroundDrawable(rightSelected);
		} else {
			Drawable rightNoSelected = getResources().getDrawable(R.drawable.cash_green_right_unselected);
			Drawable leftSelected = getResources().getDrawable(R.drawable.cash_green_left_selected);
			_offersButton.setBackgroundDrawable(leftSelected);
			_cashRewardsButton.setBackgroundDrawable(rightNoSelected);
		}

		doTabPressed(tab);
	}
	
	private void doTabPressed(final String tabName) {
		// For "754" this builds javascript:switchTab('754').
		final String javascript = "javascript:switchTab('" +  tabName + "')";
		ClientLog.d(LOG_TAG, "loading javascript = " + javascript);
		_webView.loadUrl(javascript);
		// The tab is recorded after the script is sent, so the next onResume reports the new
		// screen.
		_currentScreen = tabName;
	}
	
	@Override
	public void reportHelpClicked() {
		final String javascript = "javascript:reportHelpClicked()";
		_webView.loadUrl(javascript);
	}

	@Override
	protected void onResume() {
		reportEvent("PV-S" + _currentScreen);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The exit script is sent before pausing; errors from unregistering either observer are
		// logged and ignored.
		final String javascript = "javascript:reportOnExit()";
		_webView.loadUrl(javascript);
		super.onPause();
		if (_observer != null) {
			try {
				getContentResolver().unregisterContentObserver(_observer);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
		
		if (_changeObserver != null) {
			try {
				getContentResolver().unregisterContentObserver(_changeObserver);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
	}
	
	private void showHtml() {
		final ServiceCaller<CashRewardsBean> caller = new ServiceCaller<CashRewardsBean>() {

			public void success(CashRewardsBean data) {
				try {
					// Any exception here, such as from null data, is only logged, and the error
					// view is not shown.
					final String html = data.getHtml();
					ClientLog.d(LOG_TAG, "html is " + data);
					// The common server is the base URL, so relative links in the HTML resolve
					// against it.
					_webView.loadDataWithBaseURL(LoginManager.commonServer, html, "text/html", "utf-8", null);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error! in success", e);
				}
			}

			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
				showFailure(description);
			}
		};
		DataProvider.getInstance(this).getData(Urls.CASH_REWARDS, caller, false);
	}

	private void showFailure(String description) {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
		final TextView errorTextView = (TextView)findViewById(R.id.error);
		errorTextView.setVisibility(View.VISIBLE);
		errorTextView.setText(description);
	}

	private void syncCookiesAndShow() {
		ServiceCaller caller = new ServiceCaller() {
			@SuppressWarnings("unchecked")
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "syncCookies ended");
				// The HTML is fetched only after cookies are synced. On failure the spinner is
				// replaced by the failure message.
				showHtml();
			}

			public void failure(Object data, String failureMessage) {
				ClientLog.e(LOG_TAG, "Error! " + failureMessage);
				showFailure(failureMessage);
			}
		};

		ClientLog.d(LOG_TAG, "syncCookies was called");
		// The task runs asynchronously, and the page HTML is fetched only once the cookies are
		// synced.
		SyncWebCookiesTask task = new SyncWebCookiesTask(this, caller);
		task.execute();
	}
	
	private void loadAccordingToStartContext(boolean fromOnCreate) {
		final Intent intent = getIntent();
		String cashRewardsContext = intent.getStringExtra(CASH_REWARDS_CONTEXT);
		if (!TextUtils.isEmpty(cashRewardsContext)) {
			ClientLog.d(LOG_TAG, "Start context = " + cashRewardsContext);
			// Offers is the tab shown by default, so this context needs no action.
			if (cashRewardsContext.equalsIgnoreCase(OFFERS_CONTEXT)) {
			} else if (fromOnCreate) {
				// For offer "42" the link becomes "/interupt/showCashRewardOfferDetails?url=" plus
				// the common server plus "/retail/offerDetails.htm?offerID=42", passed straight to
				// a new client with no view.
				if (cashRewardsContext.equalsIgnoreCase(OFFERS_DETAILS_CONTEXT)) {
					String offerID = intent.getStringExtra(OFFER_ID);
					if (!TextUtils.isEmpty(offerID)) {
						WebViewInteruptClient client = new WebViewInteruptClient(this);
						String url = "/interupt/showCashRewardOfferDetails?url="
								+ LoginManager.commonServer
								+ "/retail/offerDetails.htm?offerID="
								+ offerID;
						client.doInterupt(null, url);
					}
				}
			} else {
				// Redemptions and PayPal both select the rewards tab after the first page load;
				// PayPal also opens the native rewards screen.
				if (cashRewardsContext.equalsIgnoreCase(REDEMPTIONS_CONTEXT)) {
					changeButtonsAccodringToDetailsTab("754");
				} else if (cashRewardsContext.equalsIgnoreCase(PAYPAL_CONTEXT)) {
					changeButtonsAccodringToDetailsTab("754");
					startActivity(CashRewardsNativeActivity.getCreationIntent(this));
				}
			}
		}
	}

	public static Intent getCreationIntent(final Activity activity, String cashRewardsContext) {
        Intent intent = new Intent(activity, CashRewardsActivity.class);
        intent.putExtra(CASH_REWARDS_CONTEXT, cashRewardsContext);
        return intent;
    }
	
	/**
	 * Same as the other factory, but it also carries the offer id read by the offer-details start
	 * context.
	 */
	public static Intent getCreationIntent(final Activity activity, String cashRewardsContext, final String offerID) {
        Intent intent = new Intent(activity, CashRewardsActivity.class);
        intent.putExtra(CASH_REWARDS_CONTEXT, cashRewardsContext);
        intent.putExtra(OFFER_ID,  offerID);
        return intent;
    }

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public String getBatchReportScreenName() {
		// The report screen name follows whether the support panel is open.
		return CashRewardsUtils.isCustomerSupportvisible() ? "S765" : "S751";
	}

	@Override
	public String getScreenId() {
		return "/CashRewards";
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public boolean shouldReportPageStates() {
		return false;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		// _observer stays null when the user was already logged in at create, so the list can hold
		// null entries.
		result.add(_observer);
		result.add(_changeObserver);
		return result;
	}
}
