/*
 * Shows the details page of one linked account: HTML fetched from the server is rendered in one or
 * more WebViews inside a ViewPager, one page per sub account listed in that HTML. Intents carry an
 * account ID, a show-context code and flag keys (refresh, edit, auto login, after refresh), which
 * doOnCreate, onNewIntent, doPageFinished and the overridden startActivity route to doRefresh,
 * doEdit, doAutoLogin or doWork. doWork asks DataProvider for the page, and _caller stores the
 * HTML, parses its metadata to rebuild the options menu, and rebuilds the pager. Two
 * ContentObservers reload the page when its cached copy changes and re-check RefreshManager when
 * refresh state changes. A two-value state field keeps a second refresh from starting while one
 * runs.
 */
package com.elrezo.check.data.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServerLogger;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fileCabinet.FileCabinetGraphViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetUtils;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.CirclePageIndicator;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.AutoLoginActivity;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.data.accounts.add.ClassificationActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PIAAccountDetailsActivity extends PIAAbstractWebActivity implements Reportable {
	/**
	 * Set to true only when the user picks Refresh from the menu; onResume and onPause set it back
	 * to false. doRefresh's success callback requires both this and its own user-invoked flag
	 * before it asks the server for the account status and may show an error dialog.
	 */
	protected boolean								activityDidNotClosedSinceRefreshInvokedByUser	= false;

	@Override
	public String getMixPanelSource() { return "account details"; }

	/**
	 * Only the presence of the key is checked, not its value, so an intent carrying
	 * do_refresh=false still counts as a refresh intent.
	 */
	private static boolean isRefreshIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		return bundle == null ? false : bundle.containsKey(PARAMETER_REFRESH);
	}

	/**
	 * Marks an intent whose PARAMETER_AFTER_REFRESH_DATA extra holds a refresh response;
	 * doAfterRefreshIntent replays that text through the refresh caller as if the refresh had just
	 * succeeded.
	 */
	public static final String			PARAMETER_AFTER_REFRESH			= "after_refresh";

	public static final String			PARAMETER_AFTER_REFRESH_DATA	= "after_refresh_data";

	private static boolean isAfterRefreshIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		return bundle == null ? false : bundle.containsKey(PARAMETER_AFTER_REFRESH);
	}

	/**
	 * Show-context codes read from PARAMETER_SHOW_CONTEXT. doPageFinished acts on ADD, REFRESH,
	 * AFTER_REFRESH and AUTO_LOGIN and then resets to CONTEXT_GET; CONTEXT_EDIT_ACCOUNT is handled
	 * in webActivityDoOnCreate instead.
	 */
	public static final int					CONTEXT_GET						= 0;

	public static final int					CONTEXT_ADD_ACCOUNT				= 1;

	public static final int					CONTEXT_REFRESH_ACCOUNT			= 2;

	public static final int					CONTEXT_AFTER_REFRESH_ACCOUNT	= 3;

	public static final int					CONTEXT_EDIT_ACCOUNT			= 4;

	public static final int					CONTEXT_AUTO_LOGIN				= 5;

	public static final String			PARAMETER_REFRESH				= "do_refresh";

	public static final String			PARAMETER_AUTO_LOGIN			= "do_auto_login";

	public static final String			PARAMETER_EDIT					= "do_edit";

	public static final String			PARAMETER_SHOW_CONTEXT			= "show_context";

	private static final String			LOG_TAG							= "PIAAccountDetailsActivity";

	public static final String			PARAMETER_ACCOUNT_ID			= "accountID";

	/**
	 * Menu item IDs matched in onOptionsItemSelected; together with MENU_ITEM_OVERVIEW (5) they
	 * must stay distinct, or two menu entries would take the same switch branch.
	 */
	public static final int					MENU_ITEM_DELETE				= 3;

	public static final int					MENU_ITEM_REFRESH				= 11;

	public static final int					MENU_ITEM_EDIT					= 2;

	public static final int					MENU_ITEM_HISTORY				= 12;

	private static final int				MENU_ITEM_AUTO_LOGIN			= 4;

	public static final String			PARAMETER_CATEGORY				= "category";

	public static final String			TRACKING_ID_PARAM					= "trackingID";

	/**
	 * Current show-context code. It is loaded from the latest intent in webActivityDoOnCreate and
	 * reset to CONTEXT_GET after the first finished page load, so its action runs once.
	 */
	private int									_showContext;

	/**
	 * Refresh state. doRefresh starts only while the state is not STATE_REFRESHING, which keeps
	 * two refresh requests for this account from overlapping.
	 */
	public static final int					STATE_IDLE						= 1;

	public static final int					STATE_REFRESHING				= 2;

	public static final int					SUB_ACTIVITY_AUTO_LOGIN			= 4;

	/**
	 * Request code for the edit screen; doOnActivityResult matches it to choose between a full
	 * refresh and a plain reload.
	 */
	public static final int					SUB_ACTIVITY_EDIT_ACCOUNT		= 3;

	private int									_state;

	/**
	 * Newest intent received through onNewIntent. getLatestIntent falls back to getIntent() while
	 * this is null, so account ID, context and category reads follow the most recent delivery.
	 */
	private Intent								_latestIntent;

	private ViewPager							_webViewPager;

	private WebViewPagerAdapter						_webViewPageAdapter;

	/**
	 * One WebView per pager page, rebuilt on each new page text; the pager adapter reads this list
	 * directly, so it must be replaced before setPager creates the new adapter.
	 */
	private List<WebView>						_webViews;

	private ContentObserver							_observer;

	/**
	 * Last page text shown. _caller compares new data against it to skip rebuilding unchanged
	 * pages, and the provider name for menus and reports is read from it.
	 */
	private String									_currentHtml;

	private ContentObserver							_refreshObserver;

	/**
	 * Sub account IDs in document order, so entry i belongs to pager page i. It is null when the
	 * page has no sub_accounts element or the XML parser cannot be created.
	 */
	private List<String>							_subAccountsList;

	/**
	 * Intent extra key; when present, getFixedUrl returns that URL instead of the account details
	 * URL, which also changes the content URI observed for changes.
	 */
	private final static String						REQUESTED_URL			= "requestedUrl";

	// result code on which this screen closes itself
	private final static int						H_AND_R_DELETE			= 2011;

	private String									_accountID;

	/**
	 * Request codes for the question screens started from doRefresh; doOnActivityResult refreshes
	 * again only when these return RESULT_OK.
	 */
	private final static int						SUB_ACTIVITY_CLASSIFICATION			= 2;
	private final static int						SUB_ACTIVITY_SECURITY_QUESTIONS		= 1;

	/**
	 * Sets the Mixpanel source only when the caller is an AbstractActivity and generates a client
	 * tracking ID when none is given. The sub account ID is later read in
	 * prepareWebViewDisplayAndPager to choose which pager page opens first.
	 */
	public static Intent getCreationIntent(Activity context, String accountID, int showContext, String category, String subaccount, String trackingID) {

		if (context instanceof AbstractActivity){
			MixpanelEvent.setSource(((AbstractActivity) context).getMixPanelSource());
		}
		
		if (TextUtils.isEmpty(trackingID))
		{
			trackingID = ReportsUtils.generateClientTrackingId();
		}

		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		intent.putExtra(PARAMETER_CATEGORY, category);
		intent.putExtra(PARAMETER_SUB_ACCOUNT, subaccount);
		intent.putExtra(TRACKING_ID_PARAM, trackingID);
		return intent;
	}

	/**
	 * Same as the six-argument variant but without a sub account, so the pager opens on its first
	 * page, and without setting a Mixpanel source.
	 */
	public static Intent getCreationIntent(Activity context, String accountID, int showContext, String category, String trackingID) {
		
		if (TextUtils.isEmpty(trackingID))
		{
			trackingID = ReportsUtils.generateClientTrackingId();
		}
		
		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		intent.putExtra(PARAMETER_CATEGORY, category);
		intent.putExtra(TRACKING_ID_PARAM, trackingID);
		return intent;
	}

	/**
	 * Always creates a fresh tracking ID. The do_refresh key makes onNewIntent or this activity's
	 * startActivity call doRefresh instead of just reloading.
	 */
	public static Intent getRefreshIntent(AbstractActivity context, String accountID, int showContext) {

		if (context instanceof AbstractActivity){
			MixpanelEvent.setSource(context.getMixPanelSource());
		}
		
		String clientTrackingId;
		
		clientTrackingId = ReportsUtils.generateClientTrackingId();
		
		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_REFRESH, true);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		intent.putExtra(TRACKING_ID_PARAM, clientTrackingId);
		return intent;
	}

	/**
	 * The show context is fixed to CONTEXT_AUTO_LOGIN, so doPageFinished starts AutoLoginActivity
	 * once the first page finishes, besides the do_auto_login key used by onNewIntent and
	 * startActivity.
	 */
	public static Intent getAutoLoginIntent(AbstractActivity context, String accountID) {
		String clientTrackingId = ReportsUtils.generateClientTrackingId();
		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_AUTO_LOGIN, true);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, CONTEXT_AUTO_LOGIN);
		intent.putExtra(TRACKING_ID_PARAM, clientTrackingId);
		return intent;
	}

	/**
	 * Accepts any Context, not only an activity; the do_edit key routes to doEdit in onNewIntent
	 * and startActivity, and CONTEXT_EDIT_ACCOUNT as show context triggers doEdit in
	 * webActivityDoOnCreate.
	 */
	public static Intent getEditIntent(Context context, int showContext, String accountID) {
		
		String clientTrackingId;

		clientTrackingId = ReportsUtils.generateClientTrackingId();
		
		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_EDIT, true);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		intent.putExtra(TRACKING_ID_PARAM, clientTrackingId);

		return intent;
	}

	/**
	 * No show context is stored, so getContextFromIntent reads Bundle.getInt's default 0, which is
	 * CONTEXT_GET. The requested URL replaces the account URL in getFixedUrl.
	 */
	public static Intent getCreationIntent(Activity context, String requestedUrl, String category, String accountID) {
		String clientTrackingId = ReportsUtils.generateClientTrackingId();
		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(REQUESTED_URL, requestedUrl);
		intent.putExtra(PARAMETER_CATEGORY, category);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(TRACKING_ID_PARAM, clientTrackingId);
		return intent;
	}

	public static final String	PARAMETER_SUB_ACCOUNT	= "sub_account";
	private AccountMetaDataBean _accountMetaDataBean;

	/**
	 * Shared handler for page text. On new text it stores the HTML, parses metadata, rebuilds the
	 * menu and the pager; identical text skips the rebuild, yet still clears the focus highlight
	 * and ends a running refresh state.
	 */
	private ServiceCaller<String> _caller = new ServiceCaller<String>() {

		@SuppressLint("NewApi")
		@Override
		public void success(String data) {
			// The URI is only used in the log line below.
			Uri uri = getUri(getAccountID(), PIASettingsManager.getInstance(), PIAAccountDetailsActivity.this);
			ClientLog.d(LOG_TAG, "received success from fetch uri " + uri);
			if (data == null) {
				ClientLog.d(LOG_TAG, "data is null");
			} else {
				if (!data.equals(getCurrentHtml())) {
					String html = data;
					setCurrentHtml(html);
					AccountMetaDataBean accountMetaDataBean = getAccountMetaDataBean(getCurrentHtml());
					setAccountMetaDataBean(accountMetaDataBean);
					// Makes the framework call onCreateOptionsMenu again, so the Refresh, Edit and
					// Login items follow the newly parsed metadata.
					invalidateOptionsMenu();
					prepareWebViewDisplayAndPager(html);
				} else {
					ClientLog.w(LOG_TAG, "PIAAccountDetailsActivity _caller::success Data did not change");
				}

				removeOrangeRectangle();

				// Only a refreshing state is cleared here; a null response leaves both the state
				// and any animation unchanged.
				if (getState() == STATE_REFRESHING) {
					hideUpdatingAnimation();
					setState(STATE_IDLE);
				}
			}
		}

		@Override
		public void failure(Object data, String description) {
			ClientLog.e(LOG_TAG, "Error! " + description);
			hideUpdatingAnimation();
			setState(STATE_IDLE);
			String message = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
			Toast.makeText(PIAAccountDetailsActivity.this, message, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById call below, or those lookups would
		// return null.
		setContentView(R.layout.pia_account_details);
		
		ClientLog.d(LOG_TAG, "doOnCreate");
		findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
		super.doOnCreate(savedInstanceState);
		
		MixpanelEvent mixpanelEvent = new MixpanelEvent("Account details", true).addProp("type", "linked");

		Reporter.getInstance(PIAAccountDetailsActivity.this).reportEvent(mixpanelEvent);
		
		setTitle("Account Details");

		// The loading indicator stays visible and the web view layout hidden until
		// webViewFinishedLoading sees the current page's view finish.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		LinearLayout webViewLayout = (LinearLayout) this.findViewById(R.id.webViewLayout);
		webViewLayout.setVisibility(View.GONE);

		// Must run before getUri below, because it stores the account ID that getAccountID
		// returns; registering first would observe a URI built from a null ID.
		webActivityDoOnCreate(savedInstanceState);

		final Uri uriToRegister = getUri(getAccountID(), PIASettingsManager.getInstance(), this);
		// A change to the cached page marks the activity as refreshing and reloads; _caller's
		// success or failure brings the state back to idle.
		_observer = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started for uri " + uriToRegister);
				setState(STATE_REFRESHING);
				doWork();
			}
		};
		ClientLog.d(LOG_TAG, "registering on " + uriToRegister);
		getContentResolver().registerContentObserver(uriToRegister, false, _observer);

		// Refresh-state changes only re-check RefreshManager, which can show the updating
		// animation but does not reload the page.
		_refreshObserver = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "refreshChange changed");
				checkRefreshManager();
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.EventURIs.REFRESH_CHANGES, false, _refreshObserver);

		// Covers a refresh already running for this account before the activity opened, since the
		// observer only fires on later changes.
		checkRefreshManager();

		// Must run before the menu is first built, since the History item depends on the flag it
		// sets.
		checkHistoryData();

		doWork();

		syncCookies(this);

	}

	/**
	 * True when the cached bills history has an entry for this account; the History menu item also
	 * requires the user to have joined the file cabinet.
	 */
	private boolean	_containsHistory	= false;

	/**
	 * Reads only DataProvider's cache and never fetches; with nothing cached the flag stays false.
	 */
	private void checkHistoryData() {
		_containsHistory = false;
		DataProvider dataProvider = DataProvider.getInstance(this);
		AccountsBillsHistory billsHistoryBean = (AccountsBillsHistory) dataProvider.getCachedData(Urls.BILLS_HISTORY);

		if (billsHistoryBean != null) {

			String accountId = getAccountIDFromIntent();
			_containsHistory = billsHistoryBean.get(accountId) != null;

		}
	}

	@SuppressWarnings({ "deprecation" })
	private void setPager() {

		_webViewPageAdapter = new WebViewPagerAdapter();

		_webViewPager = (ViewPager) this.findViewById(R.id.webViewPager);

		_webViewPager.setAdapter(_webViewPageAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// The page indicator appears only with two or more pages; a single page hides it.
		if (_webViews.size() > 1) {
			indicator.setVisibility(View.VISIBLE);
			indicator.setViewPager(_webViewPager);
			float density = getResources().getDisplayMetrics().density;

			indicator.setBackgroundColor(0xFFFFFFFF);
			// The radius is given in dp and scaled to pixels: at density 2.0, 6 * 2.0 gives a 12
			// px radius.
			indicator.setRadius(6 * density);
			indicator.setFillColor(0xFF6B6B6B);
			indicator.setStrokeBackColor(0xFFC5C5C5);
			indicator.setShouldDrawStroke(false);
			indicator.setSnap(true);
		} else {
			indicator.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView(WebView webView) {

		WebSettings webSettings = webView.getSettings();
		AccountDetailsWebViewInteruptClient webViewClient = new AccountDetailsWebViewInteruptClient(this);
		webView.setWebViewClient(webViewClient);

		webView.addJavascriptInterface(webViewClient, "interupt");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		webView.setPictureListener(webViewClient);
	}

	/**
	 * Only shows the updating animation when this account is in RefreshManager's list; it does not
	 * hide it otherwise. A null list counts as no refresh running, and the first match ends the
	 * search.
	 */
	private void checkRefreshManager() {
		ClientLog.d(LOG_TAG, "checkRefreshManager started");
		List<RefreshManager.AccountIDBean> refreshingAccounts = RefreshManager.getInstance(this).getRefreshingAccounts(this);
		if (refreshingAccounts != null) {
			ClientLog.d(LOG_TAG, "recieved " + refreshingAccounts.size() + " refreshing");
			for (RefreshManager.AccountIDBean refreshingAccount : refreshingAccounts) {
				if (refreshingAccount.getAccountId().equals(getAccountID())) {
					ClientLog.d(LOG_TAG, "this account is refreshing!");
					showUpdatingAnimation();
					return;
				}
			}
		}

		ClientLog.d(LOG_TAG, "this account is not refreshing...");
	}

	public void doWork() {
		doWork(true);
	}

	/**
	 * With true, the result goes to _caller after the animation is hidden, so the page is rebuilt.
	 * With false, DataProvider.getFreshData is asked for the page and this caller only hides the
	 * animation; it does not render the result.
	 */
	public void doWork(boolean fromDb) {
		if (fromDb) {
			showUpdatingAnimation();
			ServiceCaller<String> doOnceCaller = new ServiceCaller<String>() {

				@Override
				public void success(String data) {
					hideUpdatingAnimation();
					_caller.success(data);
				}

				@Override
				public void failure(Object data, String description) {
					hideUpdatingAnimation();
					_caller.failure(data, description);
				}

			};
			DataProvider.getInstance(this).getDataFromWeb(getUrl(), doOnceCaller);
		} else {
			ServiceCaller<String> hideAnimCaller = new ServiceCaller<String>() {

				@Override
				public void success(String data) {
					ClientLog.d(LOG_TAG, "received success from getFreshData");
					hideUpdatingAnimation();
				}

				@SuppressLint("NewApi")
				@Override
				public void failure(Object data, String description) {
					ClientLog.e(LOG_TAG, "Error! from getFreshData " + description);
					hideUpdatingAnimation();
				}
			};
			DataProvider.getInstance(this).getFreshData(getUrl(), hideAnimCaller);
		}
	}

	/**
	 * Returns null for a null or empty ID; for "123" it returns Urls.ACCOUNT_DETAILS with the
	 * query parameter accountID=123 appended.
	 */
	public static Uri getUrl(String accountId) {

		Uri result = null;

		if (!TextUtils.isEmpty(accountId)) {
			result = Urls.ACCOUNT_DETAILS.buildUpon().appendQueryParameter("accountID", accountId).build();
		}

		return result;

	}

	/**
	 * Creates one web view per sub account (at least one) and sets up the pager.
	 */
	private void prepareWebViewDisplayAndPager(String currentHtml) {
		// With no list or a single sub account one page is built; with IDs [a, b, c] three
		// WebViews each load the same full HTML, and webViewFinishedLoading later tells each which
		// sub account to show.
		_subAccountsList = getSubAccountsFromHTML(currentHtml);
		int size = 1;
		if (_subAccountsList != null && _subAccountsList.size() > 1) {
			// We have more than one sub account...
			size = _subAccountsList.size();
		}
		// The old views are kept until the new pager is set up, then destroyed, so the adapter
		// never hands a destroyed view to the pager.
		List<WebView> oldWebViews = _webViews;
		_webViews = new ArrayList<WebView>(size);

		for (int i = 0; i < size; i++) {
			WebView web = new WebView(this);
			initWebView(web);
			// The base URL is the common server, so relative links and resources in the page
			// resolve against it.
			web.loadDataWithBaseURL(LoginManager.commonServer, currentHtml, "text/html", "utf-8", null);

			_webViews.add(web);
		}

		setPager();

		if (oldWebViews != null) {
			for (WebView oldWebView : oldWebViews) {
				oldWebView.destroy();
			}
		}

		// An empty requested ID selects page 0 unless the list itself holds an empty ID, in which
		// case that page is looked up; a non-empty ID is looked up by position, and an ID not in
		// the list (index -1) leaves the pager where it is.
		if (_webViews.size() > 1) {
			String requestedSubAccount = getIntent().getStringExtra(PARAMETER_SUB_ACCOUNT);
			if (TextUtils.isEmpty(requestedSubAccount) && !_subAccountsList.contains(requestedSubAccount)) {

				if (TextUtils.isEmpty(requestedSubAccount)) {
					// no requested sub account, show the first item in our list.
					if (_subAccountsList != null && _subAccountsList.size() > 0) {
						CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
						indicator.setCurrentItem(0);
					}
				}

			} else {
				int subAccountIndex = _subAccountsList.indexOf(requestedSubAccount);
				ClientLog.d(LOG_TAG, "should set ViewPager index to - " + subAccountIndex);
				if (subAccountIndex > -1) {

					if (_webViewPager.getCurrentItem() != subAccountIndex) {
						CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
						indicator.setCurrentItem(subAccountIndex);
					}

				}
			}

		}
	}

	/**
	 * Takes the text from the first opening sub_accounts tag up to the end of the last closing
	 * tag, so several blocks are parsed together; without an opening tag the result is null.
	 */
	private List<String> getSubAccountsFromHTML(String currentHtml) {
		List<String> result = null;

		int subAccountsTagStart = currentHtml.indexOf("<sub_accounts>");
		int subAccountsTagEnd = currentHtml.lastIndexOf("</sub_accounts>") + "</sub_accounts>".length();

		if (subAccountsTagStart >= 0 && subAccountsTagEnd >= 0) {
			String accountsSubString = currentHtml.substring(subAccountsTagStart, subAccountsTagEnd);
			ClientLog.d(LOG_TAG, "accountsSubString=" + accountsSubString);
			result = extractSubAccountIds(accountsSubString);
		}

		return result;
	}

	/**
	 * Parses the fragment with a DOM parser and collects every sub_account_id element in document
	 * order. An empty element adds "" so positions still match pager pages. A parse error yields
	 * an empty list; a parser configuration error yields null.
	 */
	private List<String> extractSubAccountIds(String accountsSubString) {

		ClientLog.d(LOG_TAG, "extractAlertsIds " + "extractSubAccountIds=" + accountsSubString);

		ArrayList<String> result = new ArrayList<String>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
			return null;
		}
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new StringReader(accountsSubString));
		Document doc;
		try {
			doc = db.parse(inStream);

			NodeList ids = doc.getElementsByTagName("sub_account_id");

			for (int subAccount = 0; subAccount < ids.getLength(); subAccount++) {
				Node id = ids.item(subAccount);

				// Only the first child node's value is taken, so an ID whose text the parser
				// splits into several nodes keeps just its first part.
				if (id.getFirstChild() != null) {
					String idValue = id.getFirstChild().getNodeValue();
					result.add(idValue);
				} else {
					result.add("");
				}
			}

		} catch (SAXException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
		} catch (IOException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
		}

		return result;
	}

	/**
	 * Runs for each finished page load and for early pictures of each view. With several pages it
	 * calls showSubAccount in the page's script with the ID at the view's own index; for IDs [a,
	 * b, c] the view at index 2 gets "javascript:showSubAccount('c')". Only the view of the
	 * pager's current page reveals the layout.
	 */
	synchronized private void webViewFinishedLoading(WebView webView) {

		boolean isCurrentWebView = false;

		int index = _webViews.indexOf(webView);

		// Throws if the pager's current item is outside _webViews, so _webViews and the adapter
		// must be kept in step.
		isCurrentWebView = _webViews.get(_webViewPager.getCurrentItem()).equals(webView);

		if (_webViews.size() > 1) {
			String subAccountId = "";
			try {
				// A view no longer in _webViews has index -1, and a list shorter than the views
				// gives an out-of-range index; both leave the ID empty instead of failing.
				subAccountId = _subAccountsList.get(index);
			} catch (IndexOutOfBoundsException e) {
				ClientLog.w(LOG_TAG, "Error " + e);
			}

			String javascriptToCall = "javascript:showSubAccount('" + subAccountId + "')";
			try {
				webView.loadUrl(javascriptToCall);

				ClientLog.d(LOG_TAG, "webViewFinishedLoading - calling javascript -" + javascriptToCall);
			} catch (Exception e) {
				// The event name embeds the batch screen name, giving "A-S100-ErrorLoading"; after
				// the report and a toast the screen closes.
				Event event = new Event("A-" + getBatchReportScreenName() + "-ErrorLoading");
				event.addSubEventParam("error", e.getMessage());
				event.addSubEventParam("subAccount", subAccountId);
				Reporter.getInstance(this).reportEvent(event);

				String message = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();

				Toast.makeText(this, message, Toast.LENGTH_LONG).show();

				finish();
			}

		}

		if (isCurrentWebView) {
			ClientLog.d(LOG_TAG, "Showing webviews");
			LinearLayout webViewLayout = (LinearLayout) this.findViewById(R.id.webViewLayout);
			findViewById(R.id.loadingProgress).setVisibility(View.GONE);
			webViewLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		removeOrangeRectangle();
		activityDidNotClosedSinceRefreshInvokedByUser = false;
	}

	/**
	 * This is an inline piece of code to remove orange rectangle that may appear when loading a webview.
	 */
	private void removeOrangeRectangle() {
		// The highlight is cleared by giving focus to the loading view; the null check skips this
		// when the layout lacks that view.
		View view = findViewById(R.id.loadingProgress);
		if (view != null){
			view.setFocusableInTouchMode(true);
			view.requestFocus();
		}
	}

	/**
	 * Maps the page URL into the HTML content provider by encoding it into the path; doOnCreate
	 * registers its observer on this URI and _caller logs the same value.
	 */
	public static android.net.Uri getUri(String accountId, SettingsManager settingsManager, Context context) {

		String url = getFixedUrl(getRequestedUrl(accountId, settingsManager), context);

		return android.net.Uri.parse("content://com.elrezo.android.provider.pia.free.htmls/html/" + HTMLsProvider.encodeUrl(url));
	}

	/**
	 * A REQUESTED_URL extra on the activity's intent wins. Otherwise a URL not starting with
	 * "http" (which also covers "https") gets the common server prefixed, so "/android/x.htm"
	 * becomes commonServer + "/android/x.htm".
	 */
	public static String getFixedUrl(String baseUrl, Context context) {
		String result;
		if (PIAAccountDetailsActivity.getUrlFromIntent(context) == null) {
			if (!baseUrl.startsWith("http") && !baseUrl.startsWith("https")) {
				result = LoginManager.commonServer + baseUrl;
			} else {
				result = baseUrl;
			}
		} else {
			result = PIAAccountDetailsActivity.getUrlFromIntent(context);
		}

		ClientLog.d(LOG_TAG, "getFixedUrl returning " + result);
		return result;
	}

	/**
	 * Contexts that are not activities have no intent to read, so the result is null for them.
	 */
	private static String getUrlFromIntent(Context context) {
		String requestedUrl;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			Intent intent = activity.getIntent();
			requestedUrl = intent.getStringExtra(REQUESTED_URL);
		} else {
			requestedUrl = null;
		}
		return requestedUrl;
	}

	/**
	 * Resets to idle and reloads account ID and show context from the latest intent. It is also
	 * used by onNewIntent when no flag key matches, so a plain new intent can switch the shown
	 * account before doWork reloads.
	 */
	protected void webActivityDoOnCreate(Bundle savedInstanceState) {

		setState(STATE_IDLE);

		String accountID = getAccountIDFromIntent();
		setAccountID(accountID);

		int showContext = getContextFromIntent();
		setShowContext(showContext);

		String category = getCategoryFromIntent();

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("Category", category);

		// Edit is the one context acted on immediately; the others wait for doPageFinished.
		if (getShowContext() == CONTEXT_EDIT_ACCOUNT) {
			doEdit();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		activityDidNotClosedSinceRefreshInvokedByUser = false;
		if (_aliveEntity != null) {
			_aliveEntity.kill();
		}
	}

	@Override
	protected String getActivityName() {
		return "ShowAccount";
	}

	@Override
	protected void onNewIntent(Intent intent) {

		ClientLog.d(LOG_TAG, "onNewIntent started");

		setLatestIntent(intent);

		if (isRefreshIntent(intent)) {

			ClientLog.d(LOG_TAG, "onNewIntent isRefreshIntent");
			doRefresh(this, false);

		} else if (isEditIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isEditIntent");
			doEdit();
		} else if (isAutoLoginIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isAutoLoginIntent");
			doAutoLogin();
		} else if (isAfterRefreshIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isAfterRefreshIntent");
			doAfterRefreshIntent(intent);
		} else {
			ClientLog.d(LOG_TAG, "onNewIntent webActivityDoOnCreate");
			webActivityDoOnCreate(null);
			doWork();
		}
	}

	/**
	 * Expects extras to be present. The stored response text runs through the same success path as
	 * a completed refresh.
	 */
	private void doAfterRefreshIntent(Intent intent) {
		ServiceCaller<String> refreshAccountCaller = createRefreshAccountCaller(this);
		Bundle extras = intent.getExtras();
		String currentHtml = extras.getString(PARAMETER_AFTER_REFRESH_DATA);
		refreshAccountCaller.success(currentHtml);
	}

	@Override
	protected void doPageFinished(WebView view, String url) {
		if (getShowContext() == CONTEXT_REFRESH_ACCOUNT) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_REFRESH_ACCOUNT");
			doRefresh(this, false);
		}
		if (getShowContext() == CONTEXT_ADD_ACCOUNT) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_ADD_ACCOUNT");
			doRefresh(this, false);
		}

		// We need to do auto login. Go for it!
		if (getShowContext() == CONTEXT_AUTO_LOGIN) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_AUTO_LOGIN");
			doAutoLogin();
		}

		if (getShowContext() == CONTEXT_AFTER_REFRESH_ACCOUNT) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_AFTER_REFRESH_ACCOUNT");
			doAfterRefreshIntent(getIntent());
		}

		setShowContext(CONTEXT_GET);

	}

	public static String getRequestedUrl(String accountId, SettingsManager settingsManager) {

		String textUrl = createAccountUrl(accountId, settingsManager);

		return textUrl;
	}

	public static String createAccountUrl(String accountID, SettingsManager settingsManager) {
		// The settings manager is not read; for ID "42" the result is commonServer +
		// "/android/getAccountDetails.htm?accountID=42", with the ID appended as given.
		return LoginManager.commonServer + "/android/getAccountDetails.htm" + "?accountID=" + accountID;
	}


	/**
	 * Handled in onOptionsItemSelected by closing all activities with RESULT_OK.
	 */
	private static final int	MENU_ITEM_OVERVIEW	= 5;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createAdditionalMenuItems(menu);
		return true;
	}

	@Override
	public void createAdditionalMenuItems(Menu menu) {

		AccountMetaDataBean accountMetaDataBean = getAccountMetaDataBean();

		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
		boolean joinedFileCabinet = FileCabinetUtils.userJoinedFileCabinet(this, marketingDataBean);

		if (_containsHistory && joinedFileCabinet) {

			menu.add(Menu.NONE, MENU_ITEM_HISTORY, Menu.NONE, "History").setIcon(R.drawable.history);
		}

		if (accountMetaDataBean != null && accountMetaDataBean.isRefreshEnabled()) {
			menu.add(Menu.NONE, MENU_ITEM_REFRESH, Menu.NONE, "Refresh").setIcon(R.drawable.ic_menu_refresh);
		}

		if (accountMetaDataBean != null && accountMetaDataBean.isEditEnabled()) {
			menu.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE, "Edit").setIcon(R.drawable.edit);
		}

		menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, "Delete").setIcon(R.drawable.delete);

		if (accountMetaDataBean != null && accountMetaDataBean.isLoginEnabled()) {
			menu.add(Menu.NONE, MENU_ITEM_AUTO_LOGIN, Menu.NONE, "Login").setIcon(R.drawable.login);
		}
	}

	/**
	 * Extracts the inner text of account-meta-data-xml, wraps it again in that tag and parses it
	 * into a bean; a missing or empty element gives null.
	 */
	private AccountMetaDataBean getAccountMetaDataBean( String currentHtml) {
		AccountMetaDataBean result = null;
		String elementValue = PlainXmlParser.getElementValue(currentHtml, "account-meta-data-xml");

		if (!TextUtils.isEmpty(elementValue)) {
			elementValue = "<account-meta-data-xml>" + elementValue + "</account-meta-data-xml>";
			GenericSaxParser<AccountMetaDataBean> parser = new GenericSaxParser<AccountMetaDataBean>();
			result = parser.parseXml(elementValue, new AccountMetaDataXmlParser());

		}
		return result;
	}

	/**
	 * The account name comes from the current HTML and is "" before any page is loaded; the source
	 * property is added only when non-empty.
	 */
	private void reportMixPanelEvent(String eventName, String source) {
		String accountName = getProviderNameFromHtml();

		MixpanelEvent mixpanelEvent = new MixpanelEvent(eventName).addProp("account name", accountName).addProp("type", "linked");
		
		if (!TextUtils.isEmpty(source)){
			mixpanelEvent.addProp("source", source);
		}

		Reporter.getInstance(PIAAccountDetailsActivity.this).reportEvent(mixpanelEvent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String category = getCategoryFromIntent();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Category", category);

		boolean result=false;
		
		switch (item.getItemId()) {

			case MENU_ITEM_EDIT: {
				reportEventGoogle(getScreenId(), "Menu_Edit", "", 0);
				doEdit();
				result=true;
				break;
			}
			case MENU_ITEM_DELETE: {
				
				reportEventGoogle(getScreenId(), "Menu_Delete", "", 0);

				reportMixPanelEvent("Account delete", null);

				String providerNameFromHtml = getProviderNameFromHtml();

				String confirmDeleteMessage = "";

				// With provider name "A & B" the prompt reads "Are you sure you want to delete A &
				// B? This will remove all of your A & B accounts."; with no name the generic
				// question below is used.
				if (!TextUtils.isEmpty(providerNameFromHtml)) {
					confirmDeleteMessage = MessageFormat.format("Are you sure you want to delete {0}? This will remove all of your {0} accounts.", providerNameFromHtml);
				}

				if (TextUtils.isEmpty(confirmDeleteMessage)) {
					confirmDeleteMessage = "Are you sure you want to delete this account?";
				}

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final PIAAccountDetailsActivity activity = this;
				builder.setMessage(confirmDeleteMessage).setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						showWaitDialog("Deleting...");

						reportMixPanelEvent("Account delete approval", null);

						// On success the application is told about the deletion before every
						// activity is closed; on failure the wait dialog is hidden and the
						// server's description is shown.
						final ServiceCaller<Object> caller = new ServiceCaller<Object>() {

							@Override
							public void success(Object responseObject) {
								hideWaitDialog();
								Toast.makeText(activity, "Account was successfully deleted", Toast.LENGTH_LONG).show();

								getMyApplication().onDeleteAccount(activity, getAccountID());

								setResult(RESULT_CLOSE_ALL_ACTIVITIES);
								doOnCloseAllActivities(RESULT_OK);
							}

							@Override
							public void failure(Object data, String description) {

								Toast.makeText(activity, "Account was not deleted: " + description, Toast.LENGTH_LONG).show();
								hideWaitDialog();
							}
						};

						getAPIManagerInstance().deleteAccount(activity, getHandler(), getAccountID(), caller);

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.cancel();
						}
					}
				});
				AlertDialog alert = builder.create();

				alert.show();

				result=true;
				break;
			}
			case MENU_ITEM_OVERVIEW: {

				PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, this);
				doOnCloseAllActivities(RESULT_OK);

				result=true;
				break;
			}
			case MENU_ITEM_REFRESH: {
				Reporter.getInstance(this).reportEvent(new Event("A-" + getBatchReportScreenName() + "-Refresh"));
				reportMixPanelEvent("Account refresh", null);


				// Stores the ID of the page being viewed in the intent, so the pager reopens on it
				// after the refresh; on page 1 of [a, b] the extra becomes "b".
				int currentItem = -1;
				if (_webViewPager != null) {
					currentItem = _webViewPager.getCurrentItem();
				}

				if (_subAccountsList != null) {
					if (currentItem >= 0 && currentItem < _subAccountsList.size()) {
						getIntent().putExtra(PARAMETER_SUB_ACCOUNT, _subAccountsList.get(currentItem));
					}
				}

				reportEventGoogle(getScreenId(), "Menu_Refresh", "", 0);
				
				showUpdatingAnimation();

				// Set before doRefresh, whose success callback checks it. If a refresh is already
				// running, doRefresh does nothing and the animation shown above stays.
				activityDidNotClosedSinceRefreshInvokedByUser = true;

				doRefresh(this, true);

				result=true;
				break;
			}

			case MENU_ITEM_AUTO_LOGIN: {
				reportEventGoogle(getScreenId(), "Menu_Login", "", 0);

				doAutoLogin();
				result=true;
				break;
			}

			case MENU_ITEM_HISTORY: {
				reportEventGoogle(getScreenId(), "Menu_History", "", 0);
				
				Intent creationIntent;

				// With several sub accounts the history screen gets the ID of the page now shown;
				// otherwise only the account ID is passed.
				if (_subAccountsList != null && _subAccountsList.size() > 1) {

					int currentPagerItem =_webViewPager.getCurrentItem();

					String subAccount = _subAccountsList.get(currentPagerItem);
					
					creationIntent = FileCabinetGraphViewActivity.getCreationIntent(this, _accountID, subAccount);

				} else {

					creationIntent = FileCabinetGraphViewActivity.getCreationIntent(this, _accountID);

				}

				startActivity(creationIntent);

				result=true;
				break;
			}

			default: {
				result=super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	/**
	 * Passes only the account ID, so this activity's startActivity override sees no flag keys and
	 * forwards the intent to the framework. Failures are shown to the user and sent to the server
	 * log.
	 */
	private void doAutoLogin() {

		try {

			Intent creationIntent = new Intent(this, AutoLoginActivity.class);
			creationIntent.putExtra(PARAMETER_ACCOUNT_ID, getAccountID());

			startActivity(creationIntent);

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			String message = "An error has occured; unable to login.";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			ServerLogger.log(message + ". " + e.getClass().getName() + ":" + e.getMessage());
		}

	}

	/**
	 * Started for a result so doOnActivityResult can choose between a refresh and a plain reload
	 * once editing ends.
	 */
	private void doEdit() {


		try {
			Intent creationIntent = AccountCredentialsActivity.getCreationIntentForEdit(this, getAccountID(), null);

			startActivityForResult(creationIntent, SUB_ACTIVITY_EDIT_ACCOUNT);
		} catch (Exception e) {
			String message = "An error has occured; unable to edit account.";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			ServerLogger.log(message + ". " + e.getClass().getName() + ":" + e.getMessage());
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

	/**
	 * Runs only when no refresh is marked as running: sets STATE_REFRESHING and asks
	 * RefreshManager to refresh this account. The callback then routes the server's answer to
	 * question screens, a fresh-data fetch or a full reload.
	 */
	private void doRefresh(final AbstractActivity context, final boolean accountRefreshInvokedByUser) {

		ClientLog.d(LOG_TAG, "doRefresh started");

		if (mayStartRefresh()) {

			ClientLog.d(LOG_TAG, "doRefresh started");

			setState(STATE_REFRESHING);

			ServiceCallerWithAccountID caller = new ServiceCallerWithAccountID() {
				public void success(String data) {
					// Once finished() reports true, the response is ignored, so no dialogs or
					// screens open after this activity has closed.
					if (!finished()) {
						try {

							// The status lookup happens only for a refresh the user started and
							// while the user has not left the screen since.
							if (accountRefreshInvokedByUser && activityDidNotClosedSinceRefreshInvokedByUser) {
								ServiceCaller<Object> caller = new ServiceCaller<Object>() {

									@Override
									public void success(Object responseObject) {
										// nothing at all needs to be done here
										// refresh happened, but as the user is
										// still in this activity, this request
										// will not affect the user, so we are
										// done, no reaction needed

									}

									@Override
									public void failure(Object data, String description) {
										try {
											String dataAsString = (String) data;

											// An error is shown only when the status response
											// names this same account and has a non-empty
											// description; any exception, such as a non-String
											// payload, is swallowed so the user sees nothing.
											String accountIdFromData = PlainXmlParser.getElementTextValue(dataAsString, "account-id");
											String errorMsgFromData = PlainXmlParser.getElementTextValue(dataAsString, "status-description");
											// we can simply show it to the user
											// as it is not for some other
											// account...
											if (accountIdFromData.equals(getAccountID())) {
												// this is a empty string or non
												// empty string that might
												// contain error message...
												if (!TextUtils.isEmpty(errorMsgFromData)) {

													AlertDialog.Builder builder = new AlertDialog.Builder(context);

													
													builder.setMessage(errorMsgFromData).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog, int id) {
															dialog.cancel();

														}
													});

													AlertDialog alert = builder.create();
													alert.show();

												}

											}
										} catch (Exception e) {
											// do not affect the user!
										}

									}
								};

								HttpGet statusRequest = NetworkManager.createGetRequest(LoginManager.commonServer + "/mobile/getAccountStatusXml.htm" + "?accountID=" + getAccountID(), PIASettingsManager.getInstance().getUserAgent(getMyApplication()));

								getMyApplication().getNetworkManagerInstance().runUrl(getMyApplication(), getHandler(), statusRequest, "status-code", "status-ok", caller, false, false);

							}
						} catch (Exception e) {
							// do not affect the user!
						}

						String responseText = data;
						
						ClientLog.i(LOG_TAG, "IsRunningWait is over with data=" + responseText);

						// Null or "harvesting-additional-data-required" checks for question
						// screens; "harvesting-provider-configuration-required" reloads through
						// _caller; any other code fetches fresh data. Outside the question branch
						// the state stays STATE_REFRESHING until _caller next handles a success or
						// failure.
						String errorCode = PlainXmlParser.getElementValue(responseText, "status-error-code");

						if (errorCode == null || "harvesting-additional-data-required".equals(errorCode)) {
							ClientLog.d(LOG_TAG, "no error OR additional data required");
							String questionsType = PlainXmlParser.getElementValue(responseText, "questions-type");
							ClientLog.d(LOG_TAG, "questionsType=" + questionsType);
							// Before a question screen opens, the state returns to idle so the
							// refresh that doOnActivityResult starts on RESULT_OK is allowed.
							if (hasExtendedQuestions(questionsType)) {
								setState(STATE_IDLE);
								hideWaitDialog();

								hideUpdatingAnimation();

								if ("Security Question".equals(questionsType)) {

									Intent creationIntent = PIASecurityQuestionsActivity.getCreationIntent(context, getAccountIDFromCaller(), responseText);

									startActivityForResult(creationIntent, SUB_ACTIVITY_SECURITY_QUESTIONS);

								} else if ("Accounts Classification".equals(questionsType)) {

									String accountId = getAccountIDFromCaller();

									Intent creationIntent = ClassificationActivity.getCreationIntent(context, accountId, responseText);

									startActivityForResult(creationIntent, SUB_ACTIVITY_CLASSIFICATION);
								}
							} else {
								ClientLog.d(LOG_TAG, "going to do work(false)");
								doWork(false);
							}
						} else if ("harvesting-provider-configuration-required".equals(errorCode)) {
							ClientLog.d(LOG_TAG, "harvesting-additional-data-required - going to do work(true)");
							doWork(true);
						} else {
							ClientLog.d(LOG_TAG, "no additional data required - doWork(false)");
							doWork(false);
						}

					}
				}

				// The state goes back to idle even after the activity has finished; otherwise the
				// page is hidden behind the loading indicator with an error toast.
				public void failure(Object data, String description) {
					setState(STATE_IDLE);
					if (!finished()) {

						hideWaitDialog();
						
						hideUpdatingAnimation();

						ClientLog.e(LOG_TAG, "Error " + description);
						Toast.makeText(context, "Error! your request had failed. please try again later...", Toast.LENGTH_LONG).show();

						findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
						findViewById(R.id.webViewLayout).setVisibility(View.GONE);
					}

				}

				@Override
				public String getAccountIDFromCaller() {
					ClientLog.d(LOG_TAG,"getAccountID=" + getAccountID());
					return getAccountID();
				}
			};

			RefreshManager.getInstance(this).refresh(getAccountID(), getHandler(), caller);

			ClientLog.d(LOG_TAG, "doRefresh ended");
		} else {
			ClientLog.d(LOG_TAG, "not allowed to refresh");
		}

	}


	/**
	 * Used by doAfterRefreshIntent. Without pending questions it invalidates the cached account
	 * details page and the aggregate XML URLs before reloading; with questions it only returns to
	 * idle.
	 */
	private ServiceCaller<String> createRefreshAccountCaller(final AbstractActivity context) {
		return new ServiceCaller<String>() {
			public void success(String responseText) {
				setState(STATE_IDLE);
				ClientLog.d(LOG_TAG, "refreshAccountCaller - " + responseText);
				String questionsType = PlainXmlParser.getElementValue(responseText, "questions-type");

				if (!hasExtendedQuestions(questionsType)) {

					Uri uri = getUrl(getAccountID());

					DataProvider.getInstance(context).refreshData(uri);

					DataProvider.getInstance(context).refreshData(Urls.getXMLAggrigateUrls());

					// the data's HTML might be not in updated format
					// so, always after refresh account from account's details we do work
					doWork();
				}
			}

			public void failure(Object data, String description) {
				// The failure description is shown as given and the state returns to idle.
				Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
				setState(STATE_IDLE);
			}
		};
	}
	
	/**
	 * Empty hook that subclasses may override; nothing in this class calls it.
	 */
	protected void doOnRefreshFinish(){}

	/**
	 * Only the exact, case-sensitive strings "Accounts Classification" and "Security Question"
	 * count; null or any other value gives false.
	 */
	private boolean hasExtendedQuestions(String questionsType) {
		boolean result = false;

		if (questionsType != null) {
			if ("Accounts Classification".equals(questionsType)) {
				result = true;
			} else if ("Security Question".equals(questionsType)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected void doOnActivityResult(int subActivityCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult with subActivityCode=" + subActivityCode + " resultCode=" + resultCode);

		if (resultCode == H_AND_R_DELETE){
			finish();
			return;
		}

		if (subActivityCode == SUB_ACTIVITY_SECURITY_QUESTIONS || subActivityCode == SUB_ACTIVITY_CLASSIFICATION) {
			if (resultCode == RESULT_OK) {
				doRefresh(this, false);
			}

		} else if (resultCode != RESULT_CANCELED) {

			if (SUB_ACTIVITY_EDIT_ACCOUNT == subActivityCode) {
				boolean requireRefresh = AccountCredentialsActivity.isIntentRequiresRefresh(data);

				if (requireRefresh) {
					doRefresh(this, false);
				}else{
					DataProvider.getInstance(this).getFreshData(getUrl(), _caller);
				}

			} else {
				doRefresh(this, false);
			}
		}

	}

	/**
	 * Returns null until webActivityDoOnCreate has stored an account ID.
	 */
	public Uri getUrl() {
		return getUrl(getAccountID());
	}

	@Override
	public void startActivity(Intent intent) {
		String accountIDFromIntent = getAccountIDFromIntent(intent);

		String accountID = getAccountID();
		if (accountID.equals(accountIDFromIntent) || isEditIntent(intent)) {
			if (isRefreshIntent(intent)) {
				ClientLog.d(LOG_TAG, "activity started as a refresh one");
				doRefresh(this, false);
			} else if (isEditIntent(intent)) {
				doEdit();
			} else if (isAutoLoginIntent(intent)) {
				doAutoLogin();
			} else {
				super.startActivity(intent);
			}
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	protected String getAccountID() {
		return _accountID;
	}

	private void setAccountID(String accountID) {
		_accountID = accountID;
	}

	private int getShowContext() {
		return _showContext;
	}

	private void setShowContext(int showContext) {
		_showContext = showContext;
	}

	/**
	 * Only the presence of the key matters, as with the other flag checks.
	 */
	private static boolean isAutoLoginIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		return bundle == null ? false : bundle.containsKey(PARAMETER_AUTO_LOGIN);
	}

	private static boolean isEditIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		return bundle == null ? false : bundle.containsKey(PARAMETER_EDIT);
	}

	/**
	 * Reads from the newest delivered intent, so after onNewIntent the account ID follows that
	 * intent.
	 */
	private String getAccountIDFromIntent() {
		Intent intent = getLatestIntent();
		return getAccountIDFromIntent(intent);
	}

	private String getAccountIDFromIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String accountIdFromIntent = bundle == null ? null : bundle.getString(PARAMETER_ACCOUNT_ID);
		return accountIdFromIntent;
	}

	/**
	 * This returns "" when the element is missing. HTML entities in the name are decoded, so "A
	 * &amp; B" becomes "A & B".
	 */
	private String getProviderNameFromHtml() {
		String elementValue = PlainXmlParser.getElementValue(getCurrentHtml(), "providerName");
		String elementTextValue = "";
		if (elementValue != null) {
			// Html.fromHtml also drops any markup, so "<b>A</b>" yields "A".
			elementTextValue = Html.fromHtml(elementValue).toString();

		}
		return elementTextValue;
	}

	protected String getCurrentHtml() {
		return _currentHtml;
	}

	private void setCurrentHtml(String currentHtml) {
		_currentHtml = currentHtml;
	}

	protected String getCategoryFromIntent() {
		Intent intent = getLatestIntent();
		return getCategoryFromIntent(intent);
	}

	private String getCategoryFromIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String category = bundle == null ? null : bundle.getString(PARAMETER_CATEGORY);
		return category;
	}

	/**
	 * A missing show-context key gives 0, which is CONTEXT_GET; the intent must carry extras or
	 * this throws.
	 */
	private int getContextFromIntent() {
		Intent intent = getLatestIntent();
		int showContext = intent.getExtras().getInt(PARAMETER_SHOW_CONTEXT);
		return showContext;
	}

	private boolean mayStartRefresh() {
		return getState() != STATE_REFRESHING;
	}

	private Intent getLatestIntent() {
		return _latestIntent != null ? _latestIntent : getIntent();
	}

	private void setLatestIntent(Intent intent) {
		_latestIntent = intent;
	}

	private int getState() {
		return _state;
	}

	private void setState(int state) {
		_state = state;
	}

	/**
	 * Hides the pages behind the loading indicator; webViewFinishedLoading reverses this for the
	 * current page.
	 */
	public void showLoadingProgress() {
		ClientLog.d(LOG_TAG, "showLoadingProgress");
		this.findViewById(R.id.webViewLayout).setVisibility(View.GONE);
		this.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
	}

	/**
	 * One client per WebView. It shows the loading view when a page starts, opens matching links
	 * in a separate screen, and reports finished loads and early pictures to
	 * webViewFinishedLoading.
	 */
	private class AccountDetailsWebViewInteruptClient extends WebViewInteruptClient implements WebView.PictureListener {

		public AccountDetailsWebViewInteruptClient(AbstractActivity context) {
			super(context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// With several pages only the view on the pager's current page hides the content; with
			// one page every start shows the loading view.
			if (_subAccountsList != null && _subAccountsList.size() > 1) {
				// only relevant to multiple sub accounts
				int index = _webViewPager.getCurrentItem();

				WebView webView = _webViews.get(index);

				if (view.equals(webView)) {
					showLoadingProgress();
				}

			} else {
				// we are not monitoring the others anyway
				showLoadingProgress();
			}

		}

		@Override
		public boolean doInterupt(WebView view, String url) {
			boolean result = super.doInterupt(view, url);

			// Links the base client did not handle and whose URL contains "be/t.htm", compared in
			// lower case, open in WebPageActivity with the in-app offer title.
			if (!result && url.toLowerCase().contains("be/t.htm".toLowerCase())) {
				String title = ReplacableText.IN_APP_OFFER_TITLE.getText();
				Intent creationIntent = WebPageActivity.getCreationIntent(_context, title, url, true, null, false);
				_context.startActivity(creationIntent);
				result = true;
			}

			return result;
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView webView, String url) {

			super.onPageFinished(webView, url);

			webViewFinishedLoading(webView);
		}

		/**
		 * Counts pictures for this client only; since each WebView has its own client, each view
		 * reports at most four pictures to webViewFinishedLoading.
		 */
		private int	_shownCounter	= 0;
		
		@SuppressLint("NewApi")
		@Override
		public void onNewPicture(WebView view, Picture pic) {
			if (_shownCounter < 4) {
				ClientLog.d(LOG_TAG, "in onNewPicture " + " " + view.hashCode());
				// now hide the progress and show the webview!
				webViewFinishedLoading(view);

				_shownCounter++;
			}
		}

	}

	/**
	 * Serves pages straight from _webViews. Views are added to and removed from the pager on
	 * demand, matched by identity, and no pager state is saved or restored.
	 */
	private class WebViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return _webViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			WebView web = _webViews.get(position);

			((ViewPager) container).addView(web, 0);

			return web;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();

		result.add(_observer);
		result.add(_refreshObserver);

		return result;
	}

	private APIManager.OperationAliveEntity	_aliveEntity;

	@Override
	public String getScreenId() {
		return "/AccountDetails/" + getCategoryFromIntent(getIntent()) ;
	}


	@Override
	public String getBatchReportScreenName() {
		return "S100";
	}
	
	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	@Override
	public String getBatchReportTrackingId() {
		return getIntent().getStringExtra(TRACKING_ID_PARAM);
	}

	/**
	 * Null until the first page with metadata has been parsed by _caller.
	 */
	public AccountMetaDataBean getAccountMetaDataBean() {
		return _accountMetaDataBean;
	}

	public void setAccountMetaDataBean(AccountMetaDataBean accountMetaDataBean) {
		_accountMetaDataBean = accountMetaDataBean;
	}



}
