/*
 * Shows a credit guard account in a WebView with two tabs, Alerts and Details, switched by calling
 * the page's showAlerts() or showDetails() JavaScript. On resume, if no account ID was passed, it
 * loads the overview data and takes the ID from the creditGuard3 tile. Otherwise it starts a
 * cookie sync, fetches the account HTML and registers a content observer that fetches it again on
 * change. doPageFinished shows the start tab, reveals the WebView and sets a flag so later resumes
 * do not reload. Tab switches, resume and pause report S801/S802 events, and all of these are
 * skipped while the customer support overlay is visible; the overlay also takes over back and
 * home.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.data.SyncWebCookiesTask;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.marketing.Trackable;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.tilesStrip.CreditGuard3Tile;
import com.elrezo.check.overview.data.tilesStrip.Tile;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;

import java.util.ArrayList;
import java.util.List;

public class CreditScoreAccountDetailsActivity extends PIAAbstractWebActivity
		implements Trackable {

	private  static final String LOG_TAG = CreditScoreAccountDetailsActivity.class
			.getSimpleName();

	private WebView _detailsWebView;
	private TextView _alertsButton;
	private TextView _detailsButton;
	/**
	 * Tab currently shown, "Alerts" or "Details"; any value other than "Alerts" reports as S801,
	 * and "Alerts" reports as S802.
	 */
	private String _currentTab;
	/**
	 * Tab shown once the page finishes loading; defaults to "Alerts" and accepts only "Alerts" or
	 * "Details" from the "tab" extra.
	 */
	private String _startTab;
	/**
	 * Comes from the "accountID" extra, or from the overview tiles when that extra is empty.
	 */
	private String _accountID;
	/**
	 * Fetches the account details again when the account URI notifies; registered in onResume and
	 * unregistered in onPause.
	 */
	private ContentObserver _observer;
	private String _trackingID;
	/**
	 * True when getCreationIntent was called from the success or authentication questions screen.
	 */
	private boolean _fromSuccess = false;
	/**
	 * Last HTML loaded; a response equal to it is not loaded again.
	 */
	protected String _currentHtml;
	/**
	 * Set after the first page load finishes; from then on onResume neither fetches nor registers
	 * the observer.
	 */
	private boolean _alreadyShownContent = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.credit_score_account_details);

		setTitle(CreditScoreAbstractActivity.TITLE_TEXT);
		super.doOnCreate(savedInstanceState);

		_alertsButton = (TextView) findViewById(R.id.alertsButton);
		_alertsButton.setOnClickListener(alertsPressed());
		_detailsButton = (TextView) findViewById(R.id.detailsButton);
		_detailsButton.setOnClickListener(detailsPressed());

		_accountID = getIntent().getStringExtra("accountID");
		_detailsWebView = (WebView) findViewById(R.id.detailsWebView);
		// The progress bar stays visible and the WebView hidden until doPageFinished or
		// showLoadFailure changes them.
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		_detailsWebView.setVisibility(View.GONE);
		// JavaScript must be on because tabs are switched through javascript: URLs.
		_detailsWebView.getSettings().setJavaScriptEnabled(true);

		WebViewClient wvClient = new WebViewInteruptClient(this);
		_detailsWebView.setWebViewClient(wvClient);
		_startTab = "Alerts";
		String tab = getIntent().getStringExtra("tab");
		// Any other value, for example "Summary", leaves the start tab as "Alerts".
		if (!(TextUtils.isEmpty(tab))
				&& (tab.equals("Alerts") || tab.equals("Details"))) {
			ClientLog.d(LOG_TAG, "Setting startup tab to: " + tab);
			_startTab = tab;
		}
		_currentTab = _startTab;

		_observer = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				getAccountDetails();
			}
		};
		_trackingID = getIntent().getStringExtra("trackingID");
		_fromSuccess = getIntent().getBooleanExtra("fromSuccess", false);
		// After enrollment, the welcome alert screen opens on top at once, with an empty string as
		// its first argument.
		if (_fromSuccess) {
			Intent i = CreditScoreWelcomeAlertDetailsActivity
					.getCreationIntent(this, "", _trackingID);
			startActivity(i);
		}
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		getSupportMenuInflater().inflate(R.menu.credit_guard, menu);
		Drawable shieldDrawable = getResources().getDrawable(
				R.drawable.actionbar_shield);
		// Full opacity (255); pressing the shield dims the icon to 100 while support is shown.
		shieldDrawable.setAlpha(255);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isHandled = true;

		switch (item.getItemId()) {
		// Home closes the support overlay if it is open; otherwise it goes back only when
		// isBackEnabled allows it.
		case android.R.id.home:
			if (CreditScoreUtils.isCustomerSupportvisible()) {
				CreditScoreUtils.closeCustomerSupport(this, true);
			} else {
				if (isBackEnabled()) {
					super.onBackPressed();
				}
			}
			break;
		// Ignored while the overlay is already open; otherwise the icon is dimmed and the overlay
		// is shown.
		case R.id.credit_guard_menu_shield:
			if (!CreditScoreUtils.isCustomerSupportvisible()) {
				Drawable shieldDrawable = getResources().getDrawable(
						R.drawable.actionbar_shield);
				shieldDrawable.setAlpha(100);
				item.setIcon(shieldDrawable);
				CreditScoreUtils.showCustomerSupport(this);
			}
			break;
		// Unknown items go to super, but this method returns false whatever super returns.
		default:
			isHandled = false;
			super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	protected void onResume() {
		// A null current tab takes the else branch and reports S802.
		if (!CreditScoreUtils.isCustomerSupportvisible()) {
			CreditScoreUtils.setUpCustomerSupport(this);
			CreditScoreUtils.setTrackingID(_trackingID);
			if (_currentTab != null && !_currentTab.equals("Alerts")) {
				CreditScoreUtils.report("PV-S801", _trackingID, this);
			} else {
				CreditScoreUtils.report("PV-S802", _trackingID, this);
			}
		}
		// Nothing is reloaded once content has been shown, so coming back to this screen keeps the
		// current page.
		if (!_alreadyShownContent) {
			if (TextUtils.isEmpty(_accountID)) {
				getMoneySummary();
			} else {
				// The cookie sync runs as an async task while the details fetch starts right away;
				// the observer watches only the exact account URI (notifyForDescendants is false).
				SyncWebCookiesTask task = new SyncWebCookiesTask(this, null);
				task.execute();
				getAccountDetails();
				this.getContentResolver().registerContentObserver(
						PIAAccountDetailsActivity.getUri(_accountID,
								PIASettingsManager.getInstance(), this), false,
						_observer);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: while the overlay is visible, neither the exit event nor observer
		// unregistration happens; an exception from unregistering is logged and swallowed.
		if (!CreditScoreUtils.isCustomerSupportvisible()) {
			if (_currentTab != null && !_currentTab.equals("Alerts")) {
				CreditScoreUtils.report("PE-S801", _trackingID, this);
			} else {
				CreditScoreUtils.report("PE-S802", _trackingID, this);
			}
			if (_observer != null) {
				try {
					this.getContentResolver().unregisterContentObserver(
							_observer);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!",e);
				}
			}
		}
		super.onPause();
	}

	private View.OnClickListener alertsPressed() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CreditScoreUtils.isCustomerSupportvisible()) {
					ClientLog.d(LOG_TAG, "alertsPressed");
					changeButtonsAccodringToAlertsTab();
					doTabPressed("Alerts");
				}
			}
		};
	}

	/**
	 * Both tab buttons use the same two drawables; the pressed tab gets the selected one.
	 */
	private void changeButtonsAccodringToAlertsTab() {
		Drawable notPressedDr = getResources().getDrawable(
				R.drawable.button_credit_guard_center_unselected);
		Drawable alertsPressedDr = getResources().getDrawable(
				R.drawable.button_credit_guard_center_selected);

		_alertsButton.setBackgroundDrawable(alertsPressedDr);
		_detailsButton.setBackgroundDrawable(notPressedDr);
	}

	private View.OnClickListener detailsPressed() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CreditScoreUtils.isCustomerSupportvisible()) {
					ClientLog.d(LOG_TAG, "detailsPressed");
					changeButtonsAccodringToDetailsTab();
					doTabPressed("Details");
				}
			}
		};
	}

	private void changeButtonsAccodringToDetailsTab() {
		Drawable notPressedDr = getResources().getDrawable(
				R.drawable.button_credit_guard_center_unselected);
		Drawable detailsPressedDr = getResources().getDrawable(
				R.drawable.button_credit_guard_center_selected);
		_detailsButton.setBackgroundDrawable(detailsPressedDr);
		_alertsButton.setBackgroundDrawable(notPressedDr);
	}

	/**
	 * The exit/view pair depends only on the tab left, so going from Alerts to Details reports
	 * PE-S802 then PV-S801, and the page then runs "javascript:showDetails()".
	 */
	private void doTabPressed(String pressed) {
		if (_currentTab.equals("Alerts")) {
			CreditScoreUtils.report("PE-S802", _trackingID, this);
			CreditScoreUtils.report("PV-S801", _trackingID, this);
		} else {
			CreditScoreUtils.report("PE-S801", _trackingID, this);
			CreditScoreUtils.report("PV-S802", _trackingID, this);
		}
		_currentTab = pressed;
		_detailsWebView.loadUrl("javascript:show" + pressed + "()");
	}

	/**
	 * Runs when the WebView finishes a page and calls show plus the start tab, for example
	 * "javascript:showAlerts()"; only a Details start tab restyles the buttons here.
	 */
	@Override
	protected void doPageFinished(WebView view, String url) {
		ClientLog.d(LOG_TAG, "doPageFinished");
		view.loadUrl("javascript:show" + _startTab + "()");
		if (_startTab.equals("Details")) {
			changeButtonsAccodringToDetailsTab();
		}
		_alreadyShownContent = true;
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		_detailsWebView.setVisibility(View.VISIBLE);
	}

	/**
	 * On null data only a log line is written, and the progress bar stays visible.
	 */
	private void getMoneySummary() {
		ClientLog.d(LOG_TAG, "getMoneySummary started");
		ServiceCaller<OverviewBean> caller = new ServiceCaller<OverviewBean>() {

			@Override
			public void success(OverviewBean data) {
				if (data == null) {
					ClientLog.d(LOG_TAG, "getMoneySummary got null in caller");
				} else {
					ClientLog
							.d(LOG_TAG, "getMoneySummary received success");
					populateCreditScoreTile(data.getTilesStrip().getTiles());
				}
			}

			@Override
			public void failure(Object result, String errorMessage) {
				ClientLog.e(LOG_TAG, "Error! " + errorMessage);
				showLoadFailure(errorMessage);
			}
		};

		DataProvider.getInstance(this).getData(Urls.OVERVIEW, caller, false);
	}

	/**
	 * The ID comes from the first creditGuard3 tile; if no tile supplies one and _accountID is
	 * still empty, the user sees a toast and the screen finishes.
	 */
	private void populateCreditScoreTile(List<Tile> tiles) {
		for (Tile tile : tiles) {
			if (TilesStripItemType.creditGuard3.equals(tile.getType())) {
				_accountID = ((CreditGuard3Tile) tile).getAccountID();
				break;
			}
		}
		if (!TextUtils.isEmpty(_accountID)) {
			getAccountDetails();
		} else {
			Toast.makeText(this,
					"You are not enrolled to credit guard service",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Fetches the HTML from PIAAccountDetailsActivity.getUrl(_accountID); a response identical to
	 * _currentHtml is only logged, so observer refetches redraw only on change.
	 */
	private void getAccountDetails() {
		ClientLog.d(LOG_TAG, "getAccountDetails started");
		ServiceCaller<String> caller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				if (data == null) {
					ClientLog.d(LOG_TAG, "data is null");
				} else if (!data.equals(_currentHtml)) {
					_currentHtml = data;
					// Relative references in the HTML resolve against LoginManager.commonServer.
					_detailsWebView.loadDataWithBaseURL(LoginManager.commonServer, data,
							"text/html", "utf-8", null);

					// The "accountNumber" element of the response is stored as the membership ID
					// for CreditScoreUtils.
					String membershipID = PlainXmlParser.getElementValue(data,
							"accountNumber");
					CreditScoreUtils.setMembershipID(membershipID);
				} else {
					ClientLog
							.w(LOG_TAG,
									"CreditScoreAccountDetailsActivity getAccountDetails.caller::success Data did not change");
				}
			}

			@Override
			public void failure(Object result, String errorMessage) {
				// With no message, result is cast to String and its "status-description" element
				// is used as the message.
				if (errorMessage == null) {
					errorMessage = PlainXmlParser.getElementValue(
							(String) result, "status-description");
				}
				ClientLog.e(LOG_TAG, "Error! " + errorMessage);
				showLoadFailure(errorMessage);
			}
		};
		Uri url = PIAAccountDetailsActivity.getUrl(_accountID);
		DataProvider.getInstance(this).getDataFromWeb(url, caller);
	}

	/**
	 * The WebView stays hidden after a failure; a toast appears only for a non-empty message.
	 */
	private void showLoadFailure(String errorMessage) {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		if (!TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Back closes the overlay with false, where the home button passes true.
	 */
	@Override
	public void onBackPressed() {
		if (CreditScoreUtils.isCustomerSupportvisible()) {
			CreditScoreUtils.closeCustomerSupport(this, false);
		} else {
			super.onBackPressed();
		}
	}

	public static Intent getCreationIntent(Activity thisActivity,
			String accountID, String trackingID) {
		Intent i = new Intent(thisActivity, CreditScoreAccountDetailsActivity.class);
		i.putExtra("accountID", accountID);
		i.putExtra("trackingID", trackingID);
		// fromSuccess is added only for these two caller types; every other caller leaves it
		// absent, which reads as false.
		if (thisActivity instanceof CreditScoreSuccessActivity
				|| thisActivity instanceof CreditScoreAuthenticationQuestionsActivity) {
			i.putExtra("fromSuccess", true);
		}

		return i;
	}

	@Override
	public String getTrackingID() {
		return _trackingID;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}
	
	/**
	 * Exposes _observer as a one-element list.
	 */
	@Override
    protected List<ContentObserver> getContentObservers() {
        List<ContentObserver> observerList = new ArrayList<ContentObserver>();
        observerList.add(_observer);
        return observerList;
    }
}
