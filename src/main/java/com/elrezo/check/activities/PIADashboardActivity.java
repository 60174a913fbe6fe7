/*
 * Runs the overview screen: four fixed summary boxes (cash, bills, investments, credit cards), two
 * dynamic tiles filled by tile controllers, an alerts drawer with a new-alerts badge, and reward
 * entries in the options menu. All data arrives through DataProvider callbacks (ServiceCaller
 * success/failure), and ContentObservers on the settings URIs re-run those fetches whenever the
 * stored data changes. Setup happens in two stages: doOnCreate(Bundle) registers the money
 * summary, marketing and bills observers, and doOnCreate() later adds the accounts and alerts
 * observers, the drawer and the dynamic tiles, either at once or when the first money summary
 * change arrives. Tile clicks go through handleOnClick, which routes by view id and by whether the
 * box carries ADD_ACCOUNT_TAG. Intent extras hold the flow, the interrupt path and the alerts
 * flag, and lifecycle methods rewrite some of them.
 */
package com.elrezo.check.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.AlertsBean;
import com.elrezo.android.data.Feed;
import com.elrezo.android.interrupt.StartAnonymousBillerSearchInterruptHandler;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.ReplaceableTextManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.OverviewTileSubcontroller;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.ReviewsUtil;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.DBFetchTask;
import com.elrezo.check.data.accounts.AccountsListActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.cash.PIACashActivity;
import com.elrezo.check.data.investments.PIAInvestmentsActivity;
import com.elrezo.check.data.money.MoneySummaryBean;
import com.elrezo.check.data.money.MoneySummaryItemBean;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.data.payments.creditcard.PIACreditCardsActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingTileBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.marketing.ResourceBean;
import com.elrezo.check.oneux.Flow;
import com.elrezo.check.oneux.OneUXVariant;
import com.elrezo.check.overview.TileControllerFactory;
import com.elrezo.check.paymentRewards.PaymentRewardDialog;
import com.elrezo.check.paymentRewards.PaymentRewardMenuItem;
import com.elrezo.check.paymentRewards.PaymentRewardWithCPADialog;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Reportable methods near the end supply the batch report screen name, which depends on the
 * alerts drawer state, plus fixed null or false answers for the other report hooks.
 */
public class PIADashboardActivity extends PIAAbstractActivity implements
		Reportable {
	public static final String NUM_OF_ERROR_ACCOUNTS = "numErrorAccounts";
	/**
	 * Intent extra keys read by doOnCreate, isShownOnLandMine and onResume; onPause overwrites the
	 * path and object with "" after the first pause.
	 */
	private static final String INTERUPT_PATH = "interuptPath";
	private static final String SHOULD_ALERTS_BE_UP = "shouldAlertsUp";
	private static final String INTERUPT_OBJECT = "interuptObject";
	private static final String LOG_TAG = "PIADashboardActivity";
	/**
	 * Settings flag read by dataRecievedForTheFirstTime; when it is true, the second setup stage
	 * runs straight from doOnCreate(Bundle) instead of waiting for a money summary change.
	 */
	public static final String RECEIVED_DATA_PARAM = "recievedData";
	private static final String AFTER_REGISTRATION_PARAM = "isAfterRegister";
	public static final String TAX_SEASON = "isTaxSeason";
	/**
	 * Id of the view last passed to handleOnClick; both switches there branch on it.
	 */
	private int _selectedTileId;
	private TileControllerFactory _tilesControllerFactory;
	/**
	 * Controllers currently drawing tiles 5 and 6, or null when the tile has none; onResume and
	 * onPause forward lifecycle calls to them and report PV-/PE- events under their reporting
	 * names.
	 */
	private OverviewTileSubcontroller _tile5Controller;
	private OverviewTileSubcontroller _tile6Controller;
	/**
	 * Observers created during setup. Some stay null until their stage runs (_accountObserver only
	 * when setup is deferred), and getContentObservers returns them all as they stand.
	 */
	private ContentObserver _alertsObserver;
	private ContentObserver _accountObserver;
	private ContentObserver _accountsObserver;
	private ContentObserver _marketingObserver;
	private ContentObserver _moneySummaryObserver;
	private ContentObserver _allBillsObserver;
	private ContentObserver _fetchObserver;
	private static final String ADD_ACCOUNT_TAG = "addAcountTag";
	protected static final String LAST_NEW_BLOG_POSTS = "lastNewBlogPosts";
	protected static final String LAST_TOTAL_BLOG_POSTS = "nomTotalPosts";
	/**
	 * Settings key for the newest alert date saved when the drawer closed; calculateNewAlerts
	 * counts only feeds dated after it.
	 */
	public static final String LATEST_ALERT_TIME_STAMP = "latest_alert";
	/**
	 * Notified on drawer close and open so other observers of these URIs can react to the drawer
	 * state.
	 */
	public static final Uri ALERTS_DRAWER_CLOSED_URI = Uri
			.parse("content://com.elrezo.android.provider.pia.free/alertsDrawerClosed");
	public static final Uri ALERTS_DRAWER_OPENED_URI = Uri
			.parse("content://com.elrezo.android.provider.pia.free/alertsDrawerOpen");
	private static final String IS_FROM_INTERRUPT_EXTRA = "isFromInterrupt";
	/**
	 * true on auto login
	 */
	private static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
	/**
	 * True while the one-UX overlay is shown after a cancelled pay-a-bill result;
	 * isShownOnLandMine returns false while it is set.
	 */
	private boolean _oneUX  = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.i(LOG_TAG, "doOnCreate started (Bundle bundle)");
		setTitle(ReplacableText.APP_NAME.getText());
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		processLoginXml();
		// The layout must be set before any findViewById below, including the one in
		// toggleAllBoxes.
		setContentView(R.layout.overview_layout);
		// Hides the boxes and shows the loading spinner until a money summary is populated or the
		// "let's get started" state is applied.
		toggleAllBoxes(View.GONE);
		setOnCLickForBoxes();
		super.doOnCreate(savedInstanceState);
		findViewById(R.id.clickableView).setOnClickListener(
				handleAddAccountTestClick());
		// A factory already set through setTilesControllerFactory is kept; one is created only
		// when none exists.
		if (getTilesControllerFactory() == null) {
			setTilesControllerFactory(new TileControllerFactory(this));
		}
		// Re-reads the money summary each time its stored data changes; errors are logged so a
		// failing refresh does not escape the observer callback.
		_moneySummaryObserver = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				try {
					ClientLog.logObserverChange(LOG_TAG, "_moneySummaryObserver");
					getMoneySummary("dbChange");
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};
		_marketingObserver = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				ClientLog.logObserverChange(LOG_TAG, "_marketingObserver");
				getMarketing();
			}
		};
		// A change in the bills data can flip between the payments box and the pay-anyone tile,
		// and can change whether the add-account sticker shows.
		_allBillsObserver = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				ClientLog.logObserverChange(LOG_TAG, "_allBillsObserver");
				initPayAnyoneTile();
				tryShowAddAccountTest2("_allBillsObserver onChange");
			}
		};
		// Registered with notifyForDescendants false, so only changes to these exact URIs trigger
		// the observers.
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false,
				_marketingObserver);
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, false,
				_moneySummaryObserver);
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, false, _allBillsObserver);
		// Both calls run before the second setup stage, so raiseAlerts may open the drawer before
		// initAlertsDrawer has set its open and close listeners.
		initPayAnyoneTile();
		raiseAlertsIfNeeded();
		try {
			getMoneySummary("doOnCreate");

			getMarketing();
			// Runs the second stage at once after registration or once data has already been
			// received. Otherwise the boxes stay hidden and a one-shot observer on the same money
			// summary URI runs it on the first change.
			if (isAfterRegister() || dataRecievedForTheFirstTime()) {
				doOnCreate();
			} else {
				findViewById(R.id.boxesContainer).setVisibility(
						View.GONE);

				_accountObserver = new ContentObserver(getHandler()) {
					public void onChange(boolean selfChange) {
						ClientLog.logObserverChange(LOG_TAG, "_accountObserver");
						doOnCreate();
						// Unregisters itself so this path runs doOnCreate() once; a second run
						// would register the accounts and alerts observers again.
						getContentResolver().unregisterContentObserver(this);
					}
				};
				getContentResolver()
						.registerContentObserver(
								PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI,
								false, _accountObserver);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		Intent intent = getIntent();
		// A stored on-open interrupt takes precedence: the intent's interrupt path is dropped here
		// because onResume runs the stored interrupt instead.
		String onOpenInterrupt = PIASettingsManager.getString(this, "ON_OPEN_INTERRUPT");
		String interuptPath = intent.getStringExtra(INTERUPT_PATH);
		if (!TextUtils.isEmpty(onOpenInterrupt)) {
			interuptPath = null;
		}
		Flow flow = getFlow();
		// The pay-a-bill flow starts the anonymous biller search and ignores any interrupt path;
		// other flows run the intent's interrupt with its serialized object when a path is
		// present.
		if (Flow.PAY_A_BILL.equals(flow)) {
			StartAnonymousBillerSearchInterruptHandler.getInstance().doInterrupt(this, "/interupt/startAnonymousBillerSearch");
		} else if (!TextUtils.isEmpty(interuptPath)) {
			Serializable interuptObject = intent
					.getSerializableExtra(INTERUPT_OBJECT);
			WebViewInteruptClient interuptClient = new WebViewInteruptClient(
					this);
			interuptClient.doInterupt(null, interuptPath, interuptObject);
		}
	}

	/**
	 * Wires the four fixed boxes and both dynamic boxes to handleOnClick; populateTile5 and
	 * populateTile6 wire the dynamic boxes again after repopulating them.
	 */
	private void setOnCLickForBoxes() {
		setOnCLickForBox(findViewById(R.id.cashBox));
		setOnCLickForBox(findViewById(R.id.paymentsBox));
		setOnCLickForBox(findViewById(R.id.investmentsBox));
		setOnCLickForBox(findViewById(R.id.creditCardsBox));

		setOnCLickForBox(findViewById(R.id.fifthBox));
		setOnCLickForBox(findViewById(R.id.sixthBox));
	}

	/**
	 * Boxes missing from the layout come back as null from findViewById and are skipped.
	 */
	public void setOnCLickForBox(View view) {
		if (view != null) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleOnClick(view);
			}
		});
	}
	}

	/**
	 * True only when there is no interrupt path, the one-UX overlay is off, and the add-account
	 * sticker is missing or not visible. For example, after onPause sets the path to "" and with
	 * the sticker gone, this returns true unless one-UX is on.
	 */
	@Override
	public boolean isShownOnLandMine() {
		Intent intent = getIntent();
		String interuptPath = intent.getStringExtra(INTERUPT_PATH);
		boolean noSticker = findViewById(R.id.addAccountTest2) == null
			|| findViewById(R.id.addAccountTest2).getVisibility() != View.VISIBLE;
		boolean isShown = ((TextUtils.isEmpty(interuptPath))
					   && !isOneUX() && noSticker);
		
		return isShown;
	}
	
    /**
     * Asks DataProvider for the bills. A non-null, empty BillsBean swaps the payments box for the
     * pay-anyone tile; a null or non-empty result, or a failure, shows the payments box and hides
     * the pay-anyone tile.
     */
    private void initPayAnyoneTile() {
    	ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>(){

			@Override
			public void success(BillsBean data) {
				// A null result counts as not empty, so it keeps the regular payments box.
				boolean shouldShowPayAnyoneTile = data == null ? false : data.isEmpty();
				if (shouldShowPayAnyoneTile){
					findViewById(R.id.paymentsBox).setVisibility(View.GONE);
					View payAnyoneTile = findViewById(R.id.pay_anyone_tile);
					TextView textView = (TextView) payAnyoneTile.findViewById(R.id.tile_first_line);
					textView.setText(ReplacableText.PAY_ANYONE_TILE.getText());
					payAnyoneTile.setVisibility(View.VISIBLE);
					payAnyoneTile.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	// The tracking id comes from the current screen name (S1 or S222, per
					    	// getBatchReportScreenName), and the same id goes into both the report
					    	// and the pay-anyone intent.
					    	String trackingId = ReportsUtils.generateClientTrackingId(getBatchReportScreenName());
					        reportEventGoogle("BillPay", "PayAnyone", "", 0);
					        reportEvent("A-OPayAnyone-Tile", trackingId);
					    	Intent creationIntent = PayAnyoneActivity.getCreationIntent(PIADashboardActivity.this, trackingId, PayAnyoneActivity.BigBillerType.ANONYMOUS);
					    	PIADashboardActivity.this.startActivityForResult(creationIntent, 0);
					    }
					});	
					// The page view is reported on every call that shows the tile, with the
					// marketing second-tile tracking id attached by reportSecondTileEvent.
					reportSecondTileEvent("PV-OPayAnyone");
				} else {
					findViewById(R.id.paymentsBox).setVisibility(View.VISIBLE);
					findViewById(R.id.pay_anyone_tile).setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(Object data, String description) {
				findViewById(R.id.paymentsBox).setVisibility(View.VISIBLE);
				findViewById(R.id.pay_anyone_tile).setVisibility(View.GONE);
			}
    	};
    	DataProvider.getInstance(this).getData(Urls.BILLS, caller);
	}


	private void reportBillsTileView() {
		String eventName = "PV-OBills";
		reportSecondTileEvent(eventName);
	}

	/**
	 * Reports eventName with the tracking id of the marketing second tile. Failure goes through
	 * success(null), so the event is still reported, with an empty tracking id.
	 */
	private void reportSecondTileEvent(final String eventName) {
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
			@Override
			public void success(MarketingDataBean data) {
				String trackingId = getSecondTileTrackingId(data);
				reportEvent(eventName, trackingId);
			}

			public void failure(Object data, String description) {
				success(null);
			}
		};
		DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller);
	}

	/**
	 * Returns "" rather than null when the marketing bean or its second tile is missing.
	 */
	private String getSecondTileTrackingId(MarketingDataBean marketingDataBean) {
		String trackingId ="";
		if (marketingDataBean != null){
			MarketingTileBean secondTileBean = marketingDataBean.getSecondTileBean();
			if (secondTileBean != null){
				trackingId = secondTileBean.getTrackingId();
			}
		}
		return trackingId;
	}

	/**
	 * Shows the sticker only when all four hold: no accounts, the account flag already initiated,
	 * no add-account test resource in the marketing data, and "let's get started" not disabled. A
	 * null marketing bean counts as having no test resource.
	 */
	private boolean shouldShowAddAccountTest2(MarketingDataBean marketingDataBean) {
		boolean hasAccounts = PIASettingsManager.getHasAccounts(this);
		boolean hasAccountInitiated = PIASettingsManager.getBoolean(this, "HAS_ACCOUNT_PARAM_INITIATED", false);
		ResourceBean addAccountTestBean = marketingDataBean == null ? null : marketingDataBean.getAddAccountTestBean();
		boolean letsGetStartedEnabled = !PIASettingsManager.getBoolean(this, "DISABLE_LETS_GET_STARTED", false);
		boolean showAddAccountTest2 = !hasAccounts && addAccountTestBean == null && hasAccountInitiated && letsGetStartedEnabled;
		return showAddAccountTest2;
	}

	private void raiseAlertsIfNeeded() {
		// The extra comes from getCreationIntent's shouldAlertsBeUp; absent or null reads as
		// false.
		boolean shouldAlertsUp = getIntent().getBooleanExtra(SHOULD_ALERTS_BE_UP, false);
		if (shouldAlertsUp){
			raiseAlerts();
		}
	}

	/**
	 * Reads the stored login XML asynchronously through DBFetchTask. A non-null string loads the
	 * replaceable texts and may trigger a review request; a failure is only logged.
	 */
	private void processLoginXml() {
		final PIADashboardActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {
			@Override
			public void success(Object data) {
				String startupXml = (String) data;
				if (startupXml != null) {
					ReplaceableTextManager.loadReplacements(startupXml);
					ReviewsUtil.askForReview(startupXml, activity );
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		DBFetchTask task = new DBFetchTask(caller, getMyApplication(), null);
		task.execute(PIASettingsManager.XML_URIs.LOGIN_XML_URI);
	}

	/**
	 * After registration the updating indicator is not set, because the base implementation is
	 * skipped.
	 */
	@Override
	protected void setUpdating(
			UpdateHandler updateHandler, Uri fetchUri) {
		if (!isAfterRegister()) {
			super.setUpdating(updateHandler, fetchUri);
		}
	}

	@Override
	protected String getActivityName() {
		return "OverviewScreen";
	}

	/**
	 * Every dialog id gets the same refresh-all confirmation. Continue starts a refresh of all
	 * accounts, and Cancel only dismisses the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final PIADashboardActivity activity = this;
		return new AlertDialog.Builder(PIADashboardActivity.this)
				.setIcon(R.drawable.refresh_all)
				.setTitle("Refresh All")
				.setMessage(ReplacableText.REFRESH_ALERT_DIALOG_MESSAGE.getText())
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AccountsListActivity.callRefreshAll(activity, null);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null) {
									dialog.cancel();
								}
							}
						}).create();
	}

	/**
	 * Adds the reward menu item only when the cached marketing data has a regular or CPA reward
	 * amount. It reports a page view for it and picks the icon for the pie item by its position.
	 */
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		boolean res = super.doOnCreateOptionsMenu(menu);
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
		PaymentRewardBean paymentRewardBean = marketingDataBean != null ? marketingDataBean.getPaymentRewardBean() : null;
		PaymentRewardBean paymentRewardCPABean = marketingDataBean != null ? marketingDataBean.getPaymentRewardCPABean() : null;

		String amount = paymentRewardBean != null ? paymentRewardBean.getAmount() : null;
		String cpaAmount = paymentRewardCPABean != null ? paymentRewardCPABean.getAmount() : null;

		if (!TextUtils.isEmpty(amount) || !TextUtils.isEmpty(cpaAmount)) {
			String trackingId = paymentRewardBean != null ? paymentRewardBean.getTrackingId() : null;
			String cpaTrackingId = paymentRewardCPABean != null ? paymentRewardCPABean.getTrackingId() : null;
			String eventName = "PV-O-rewardsButton";
			// With exactly one non-empty amount, the CPA tracking id and amount replace the
			// regular ones only when the regular tracking id is empty; for example, a regular
			// amount of "" with no regular bean gives the CPA id and amount. With both amounts
			// present, the amount becomes "" and the regular tracking id is kept.
			if (!(!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(cpaAmount))) {
				if (TextUtils.isEmpty(trackingId)) {
					trackingId = cpaTrackingId;
					amount = cpaAmount;					
				}
			} else {
				amount = "";
			}
			SubEvent subEvents = new SubEvent();
			super.reportEvent(eventName, trackingId, subEvents, null);
			String reward = PaymentRewardBean.getFormattedAmount(amount);
			PaymentRewardMenuItem.addPaymentRewardMenu(this, menu, reward);
		}
		// The pie item gets the action-bar icon when isMenuPieItemInActionBar says it sits in the
		// bar, and the overflow-menu icon otherwise.
		if (isMenuPieItemInActionBar(menu)) {
			menu.findItem(R.id.overview_menu_pie)
					.setIcon(R.drawable.actionbar_pie);
		} else {
			menu.findItem(R.id.overview_menu_pie).setIcon(
					R.drawable.actionbar_pie_menu);
		}
		return res;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refresh-all starts hidden and is shown only when LimitationsManager returns status 1 for
		// "refreshAll".
		menu.findItem(R.id.overview_menu_refresh_all).setVisible(false);
		int screenStatus = LimitationsManager.getScreenStatus(
				"refreshAll", 2);
		final int ENABLED_STATUS = 1;
		if (ENABLED_STATUS == screenStatus) {
			menu.findItem(R.id.overview_menu_refresh_all).setVisible(true);

		}
		if (isMenuPieItemInActionBar(menu)) {
			menu.findItem(R.id.overview_menu_pie)
					.setIcon(R.drawable.actionbar_pie);
		} else {
			menu.findItem(R.id.overview_menu_pie).setIcon(
					R.drawable.actionbar_pie_menu);
		}
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);

		// Uses the cached marketing data, which may be null; while the add-account sticker
		// conditions hold, the pie and accounts items are hidden. tryShowAddAccountTest2
		// invalidates the menu so this runs again.
		if (shouldShowAddAccountTest2(marketingDataBean)){
			menu.findItem(R.id.overview_menu_pie).setVisible(false);
			menu.findItem(R.id.overview_menu_accounts).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Answers true unless the reward item is present. With the reward item present, a laid-out pie
	 * view counts as in the bar when its window y is at most the action bar height; for example, y
	 * 0 with a height of 48 gives true, and y 300 gives false. Without a pie view, the answer is
	 * false on SDK 10 or lower and true above it.
	 */
	private boolean isMenuPieItemInActionBar(Menu menu) {
		boolean res = true;
		View pieMenuView = findViewById(R.id.overview_menu_pie);
		// The reward item is looked up with R.drawable.actionbar_gift as its item id, the same id
		// onOptionsItemSelected matches.
		MenuItem rewardMenuItem = menu.findItem(R.drawable.actionbar_gift);
		boolean isSDKBelow10 = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD);
		if (rewardMenuItem != null) {
			if (pieMenuView != null) {
				int[] location = new int[2];
				pieMenuView.getLocationInWindow(location);
				if (location[1] <= getSupportActionBar().getHeight()) {
					res = true;
				} else {
					res = false;
				}
			} else if (isSDKBelow10) {
				res = false;
			} else {
				res = true;
			}
		}
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Both ids open dialog 0, the refresh-all confirmation from onCreateDialog.
		case R.id.overview_menu_refresh_all:
		case 11:
			showDialog(0);
			handled = true;
			break;
		case R.drawable.actionbar_gift:
			showRewardPopup();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Fetches the marketing data and shows the CPA reward dialog when a CPA bean exists, otherwise
	 * the regular one. The click is reported first under a name such as "A-S1-rewardsButton" with
	 * the chosen bean's tracking id. Failure goes to success(null), which shows nothing.
	 */
	private void showRewardPopup() {
		ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>(){

			@Override
			public void success(MarketingDataBean marketingDataBean) {
				final PaymentRewardBean paymentRewardBean = marketingDataBean != null ? marketingDataBean.getPaymentRewardBean() : null;
				final PaymentRewardBean paymentRewardCPABean = marketingDataBean != null ? marketingDataBean.getPaymentRewardCPABean() : null;
				if (paymentRewardBean != null || paymentRewardCPABean != null) {
					String eventName = "A-" + getBatchReportScreenName() + "-rewardsButton";
					SubEvent subEvents = new SubEvent(); 
					if (paymentRewardCPABean != null) {
						reportEvent(eventName, paymentRewardCPABean.getTrackingId(), subEvents, null);
						// The regular bean, possibly null, is passed along with the CPA bean.
						PaymentRewardWithCPADialog cpaRewardDialog = new PaymentRewardWithCPADialog(PIADashboardActivity.this, paymentRewardCPABean, paymentRewardBean, false);
						cpaRewardDialog.show();
					} else {

						reportEvent(eventName, paymentRewardBean.getTrackingId(), subEvents, null);
						PaymentRewardDialog rewardDialog = new PaymentRewardDialog(PIADashboardActivity.this, paymentRewardBean, false);
						rewardDialog.show();
					}
				}
				}

			@Override
			public void failure(Object data, String description) {
				success(null);
			}};
			DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, caller);
		}

	private boolean isAfterRegister() {
		return getIntent().getBooleanExtra(AFTER_REGISTRATION_PARAM, false);
	}

	/**
	 * Second setup stage, reached from doOnCreate(Bundle) or from the one-shot _accountObserver.
	 * It registers the accounts, alerts and fetch observers, loads the alert badge, fills the
	 * dynamic tiles and wires the drawer. With no accounts, it shows the add-account state.
	 */
	private void doOnCreate() {
		_accountsObserver = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				ClientLog.logObserverChange(LOG_TAG, "_accountsObserver");
				try {
					setErrorAccounts();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.DETAILED_USER_ACCOUNTS_URI, false,
				_accountsObserver);
		setErrorAccounts();
		_alertsObserver = new ContentObserver(getHandler()) {
			public void onChange(boolean selfChange) {
				ClientLog.logObserverChange(LOG_TAG, "_alertsObserver");
				try {
					getAlerts();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.ALERTS_URI, false,
				_alertsObserver);
		// getFetchObserver creates the observer lazily, so the same instance is registered here
		// and returned by getContentObservers.
		if (getFetchObserver() != null) {
			getContentResolver().registerContentObserver(
					PIASettingsManager.FETCH_URIs.MONEY_SUMMARY_URI, false,
					getFetchObserver());
		}
		getAlerts();
		populateDynamicTiles();
		initAlertsDrawer();
		if (!hasAccounts()){
			doLetsGetStartedGeneral();
			tryShowAddAccountTest2("do on create");
		}
	}

	/**
	 * Shows the fifth/sixth row, fills both tiles, then applies the Roboto font to the whole
	 * window so the freshly added tile views get it too; the font step must come after populating.
	 * getMarketing also calls this when marketing data arrives.
	 */
	private void populateDynamicTiles() {
		findViewById(R.id.fifthSixRow)
				.setVisibility(View.VISIBLE);
		populateTile5();
		populateTile6();
		FontUtils.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
	}

	/**
	 * The close bar and the close button each write a report and animate the drawer closed. The
	 * close listener then saves the alerts timestamp, and the open listener resets the badge.
	 */
	private void initAlertsDrawer() {
		final SlidingDrawer alertsDrawer = (SlidingDrawer) findViewById(R.id.alertsStreamDrawer);
		View upperBlueBar = findViewById(R.id.alertsHeaderLayout);
		if (upperBlueBar != null) {
			upperBlueBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
					eventProperties.put("event", "A-S222-AlertsCloseBarClicked");
					eventProperties.put("timestamp", BillPayFragment.getNow());
					ReportWriter.AddReport(PIADashboardActivity.this,
							eventProperties, new Date(),
							new ReportParser());
					alertsDrawer.animateClose();
					reportEventGoogle("/Overview/Alerts/Alerts", "CloseBar", "", 0);
				}
			});
		}
		View upperBlueBtn = findViewById(R.id.closeAlertsBtn);
		if (upperBlueBtn != null) {
			upperBlueBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
					eventProperties.put("event",
							"A-S222-AlertsCloseButtonClicked");
					eventProperties.put("timestamp", BillPayFragment.getNow());
					ReportWriter.AddReport(PIADashboardActivity.this,
							eventProperties, new Date(),
							new ReportParser());
					alertsDrawer.animateClose();
					reportEventGoogle("/Overview/Alerts/Alerts", "CloseButton", "", 0);
				}
			});
		}
		alertsDrawer.setOnDrawerOpenListener(getOnDrawerOpenListener());
		alertsDrawer.setOnDrawerCloseListener(getOnDrawerCloseListener());
	}

	/**
	 * On close, saves the newest date from the cached alerts (when any are cached) as the seen
	 * mark, then notifies ALERTS_DRAWER_CLOSED_URI.
	 */
	private SlidingDrawer.OnDrawerCloseListener getOnDrawerCloseListener() {
		final PIADashboardActivity activity = this;
		return new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				AlertsBean alertsBean = (AlertsBean) DataProvider.getInstance(PIADashboardActivity.this).getCachedData(Urls.ALERTS);
				List<Feed> list = alertsBean == null ? null : alertsBean.getAlertsList();
				if (list != null) {
					saveTimeStamp(list);
				}
				activity.getContentResolver().notifyChange(ALERTS_DRAWER_CLOSED_URI, null);
			}
		};
	}
	
	/**
	 * Stores the largest feed date as the new "seen" mark. getAlerts later
	 * compares against it, so alerts shown when the drawer closed stop counting as new. With no
	 * feeds, 0 is stored. A date that fails to parse ends the scan, and the largest value found
	 * before it is still stored.
	 */
	private void saveTimeStamp(List<Feed> list) {
		Long latest = 0L;
		try{
			for (Feed feed : list) {
				String dateStr = feed.getDateLongStr();
				Long dateTimeInMillis = Long.parseLong(dateStr);
				if (dateTimeInMillis > latest){
					latest = dateTimeInMillis;
				}
			}
		}catch(NumberFormatException e){
			ClientLog.e(LOG_TAG, "Error!", e);
		};
		// Written even when parsing stopped early, so a partial scan still advances the seen mark.
		SettingsManager.setLong(this, LATEST_ALERT_TIME_STAMP, latest);
	}

	/**
	 * On open, the badge shows "0" with the zero background at once, and two reports are written:
	 * the open click and a page view whose name depends on isFromInterrupt.
	 */
	private SlidingDrawer.OnDrawerOpenListener getOnDrawerOpenListener() {
		final PIADashboardActivity activity = this;
		return new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				TextView alertsCount = (TextView) findViewById(R.id.alertsCount);
				alertsCount.setText("0");
				alertsCount.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.zero_alerts));
				LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
				eventProperties.put("event", "A-S221-AlertsOpenClicked");
				eventProperties.put("timestamp", BillPayFragment.getNow());
				ReportWriter.AddReport(PIADashboardActivity.this,
						eventProperties, new Date(),
						new ReportParser());

				LinkedHashMap<String, String> eventProperties2 = new LinkedHashMap<String, String>();
				eventProperties2.put("event", getAlertsPVName());
				eventProperties2.put("timestamp", BillPayFragment.getNow());
				ReportWriter.AddReport(PIADashboardActivity.this,
						eventProperties2, new Date(),
						new ReportParser());
				activity.getContentResolver().notifyChange(ALERTS_DRAWER_OPENED_URI, null);
				reportEventGoogle("/Overview/Alerts/Alerts",
						"AlertsBar", "", 0);

			}
		};
	}

	private String getAlertsPVName() {
		// "PV-S222-Interrupt" when the screen was started from an interrupt, per the
		// IS_FROM_INTERRUPT_EXTRA extra; otherwise "PV-S222".
		return isFromInterrupt() ? "PV-S222-Interrupt" : "PV-S222";
	}

	/**
	 * Back first closes an open alerts drawer and reports it; only with the drawer closed or
	 * missing does it fall through to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		final SlidingDrawer alertsDrawer = (SlidingDrawer) findViewById(R.id.alertsStreamDrawer);
		if (alertsDrawer != null && alertsDrawer.isOpened()) {
			LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
			eventProperties.put("event", "A-S222-AlertsCloseBackClicked");
			eventProperties.put("timestamp", BillPayFragment.getNow());
			ReportWriter.AddReport(PIADashboardActivity.this,
					eventProperties, new Date(), new ReportParser());
			alertsDrawer.animateClose();
			reportEventGoogle("/Overview/Alerts/Alerts", "CloseBack", "", 0);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Clears the tile's old children so a repopulated controller does not stack its views on the
	 * previous ones.
	 */
	private void removeChildViewsFromTile(int boxId) {
		ViewGroup tile = (ViewGroup) findViewById(boxId);
		tile.removeAllViews();
	}

	private void setErrorAccounts() {
	}

	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.MONEY_SUMMARY_URI;
	}

	/**
	 * Re-applies the updating indicator whenever the money summary fetch URI changes.
	 */
	private ContentObserver getFetchObserver() {
		// Created on first request and reused afterwards; a change re-applies setUpdating with the
		// money summary fetch URI, which setUpdating skips after registration.
		if (_fetchObserver == null) {
			_fetchObserver = new ContentObserver(getHandler()) {
				public void onChange(boolean selfChange) {
					ClientLog.logObserverChange(LOG_TAG, "_fetchObserver");
					setUpdating(_regularUpdateHandler, getFetchUri());
				}
			};
		}
		return _fetchObserver;
	}

	private void toggleLoadingProgress(int visibility) {
		findViewById(R.id.loadingProgress).setVisibility(visibility);
	}

	private boolean dataRecievedForTheFirstTime() {
		// Reads the RECEIVED_DATA_PARAM settings flag; it defaults to false when never stored.
		return SettingsManager.getBoolean(this, RECEIVED_DATA_PARAM, false);
	}

	/**
	 * Shows all boxes and puts each of the four fixed boxes into the add-account state: "$0" text
	 * and ADD_ACCOUNT_TAG, or the bills-due text for payments in variant B1.
	 */
	private void doLetsGetStartedGeneral() {
		toggleLoadingProgress(View.GONE);
		toggleAllBoxes(View.VISIBLE);
		findViewById(R.id.boxesContainer)
				.setVisibility(View.VISIBLE);
		doLetsGetStartedCash(View.GONE);
		doLetsGetStartedCredit(View.GONE);
		doLetsGetStartedInvest(View.GONE);
		doLetsGetStartedPayments(View.GONE);
	}

	private boolean hasAccounts() {
		boolean hasAccounts = PIASettingsManager.getHasAccounts(this);
		ClientLog.d(LOG_TAG,"has account returning " + hasAccounts);
		return hasAccounts;
	}
	
	/**
	 * The loading spinner always takes the opposite state: GONE boxes show it, and any other
	 * visibility hides it.
	 */
	private void toggleAllBoxes(int visibility) {
		findViewById(R.id.boxesContainer).setVisibility(visibility);
		if (visibility == View.GONE){
			toggleLoadingProgress(View.VISIBLE);
		}else{
			toggleLoadingProgress(View.GONE);
		}
	}

	/**
	 * On each resume, this runs the stored test impression report, reports page views for the
	 * dynamic tiles and resumes them, refreshes the variant B1 bills text, and runs the stored
	 * on-open interrupt. The on-open interrupt repeats on every resume while that setting is
	 * non-empty.
	 */
	protected void onResume() {
		super.onResume();
		try {
			String testImpressiontString = SettingsManager.getString(this, "testReportsString");			
			String marketingTrackingId = SettingsManager.getString(this, "testTrackingId");
			if (!TextUtils.isEmpty(testImpressiontString)) {
				// With test string "X" and tracking id "T", this builds
				// "/interupt/htmlInterrupt?interruptData=PV-X&trackingID=T".
				String urlToReport = "/interupt/htmlInterrupt?interruptData=PV-" + testImpressiontString + "&trackingID=" + marketingTrackingId;
				new WebViewInteruptClient(this).doInterupt(null, urlToReport);
			}
			if (_tile5Controller != null) {
				LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
				eventProperties.put("event",
						"PV-" + _tile5Controller.getReportingName());
				reportBillsPay(eventProperties);

				_tile5Controller.doOnResume();
			}
			if (_tile6Controller != null) {
				LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
				eventProperties.put("event",
						"PV-" + _tile6Controller.getReportingName());
				reportBillsPay(eventProperties);
				_tile6Controller.doOnResume();
			}
			doOneUxVariantB1((TextView) findViewById(R.id.paymentsValue));

			reportFacebookInstall();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		Intent intent = getIntent();
		String onOpenInterrupt = PIASettingsManager.getString(this, "ON_OPEN_INTERRUPT");
		if (!TextUtils.isEmpty(onOpenInterrupt)) {
			Serializable interuptObject = intent
					.getSerializableExtra(INTERUPT_OBJECT);
			WebViewInteruptClient interuptClient = new WebViewInteruptClient(
					this);
			interuptClient.doInterupt(null, onOpenInterrupt, interuptObject);
		}

	}

	/**
	 * Invalidates the menu first so onPrepareOptionsMenu re-applies the sticker rule to the pie
	 * and accounts items. It then fetches the marketing data and shows or hides the sticker;
	 * failure is treated as null marketing data.
	 */
	private void tryShowAddAccountTest2(String from) {
		invalidateOptionsMenu();
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				{
					if (shouldShowAddAccountTest2(data)) {
						int visibility = findViewById(R.id.addAccountTest2).getVisibility();
						// PV-S1Hover is reported only when the sticker goes from GONE to visible,
						// not each time it is confirmed visible.
						if (visibility == View.GONE){
							reportEvent("PV-S1Hover");
						}
						findViewById(R.id.addAccountTest2).setVisibility(View.VISIBLE);	
					} else {
						findViewById(R.id.addAccountTest2).setVisibility(View.GONE);	
					}
				}

			}

			@Override
			public void failure(Object data, String description) {
				success(null);
			}
		};
		DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller);
	}

	/**
	 * Fills tile 5 from the controller named under "tile5ControllerName". Without a controller,
	 * the box becomes INVISIBLE, which keeps its space in the row, and _tile5Controller is
	 * cleared. If populating throws, the error is logged and _tile5Controller keeps its earlier
	 * value.
	 */
	private void populateTile5() {
        final OverviewTileSubcontroller tile5Controller = getTilesControllerFactory().getTileController("tile5ControllerName");
		removeChildViewsFromTile(R.id.fifthBox);
		if (tile5Controller != null) {
			try {
				findViewById(R.id.fifthBox).setVisibility(View.VISIBLE);
				tile5Controller.populateTile(R.id.fifthBox);
				setOnCLickForBox(findViewById(R.id.fifthBox));
				_tile5Controller = tile5Controller;
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		} else {
			findViewById(R.id.fifthBox).setVisibility((View.INVISIBLE));
			_tile5Controller = null;
		}
	}

	private void populateTile6() {
		OverviewTileSubcontroller tile6Controller = null;
		tile6Controller = getTilesControllerFactory().getTileController("tile6ControllerName");
		removeChildViewsFromTile(R.id.sixthBox);
		// A duplicate means both controllers exist with names equal ignoring case; any other case
		// fills tile 6 normally. For example, "bills" in tile 5 and "Bills" in tile 6 send tile 6
		// to the "about" controller.
		if (_tile5Controller == null || tile6Controller == null || !_tile5Controller.getConrollerName().equalsIgnoreCase(tile6Controller.getConrollerName())){
			if (tile6Controller != null) {
				findViewById(R.id.sixthBox).setVisibility((View.VISIBLE));
				tile6Controller.populateTile(R.id.sixthBox);
				setOnCLickForBox(findViewById(R.id.sixthBox));
				_tile6Controller = tile6Controller;
			} else {
				findViewById(R.id.sixthBox).setVisibility((View.INVISIBLE));	
				_tile6Controller = null;
			}
		} else {
			// the same controller as tile 5, fall back to "about"
			getTilesControllerFactory().setControllerString("tile6ControllerName", "about");
			tile6Controller = getTilesControllerFactory().getTileController("tile6ControllerName");
			findViewById(R.id.sixthBox).setVisibility((View.VISIBLE));
			tile6Controller.populateTile(R.id.sixthBox);
			setOnCLickForBox(findViewById(R.id.sixthBox));
			_tile6Controller = tile6Controller;
		}
	}

	/**
	 * Reports PE- events and pauses tile 6 before tile 5, which is the reverse of onResume's
	 * order.
	 */
	protected void onPause() {
		super.onPause();
		if (_tile6Controller != null) {
			LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
			eventProperties.put("event",
					"PE-" + _tile6Controller.getReportingName());
			reportBillsPay(eventProperties);
			_tile6Controller.doOnPause();
		}
		if (_tile5Controller != null) {
			LinkedHashMap<String, String> eventProperties = new LinkedHashMap<String, String>();
			eventProperties.put("event",
					"PE-" + _tile5Controller.getReportingName());
			reportBillsPay(eventProperties);
			_tile5Controller.doOnPause();
		}
		// Overwriting with "" keeps a recreated activity from replaying the interrupt and lets
		// isShownOnLandMine treat the path as empty.
		getIntent().putExtra(INTERUPT_PATH, "");
		getIntent().putExtra(INTERUPT_OBJECT, "");
	}

	/**
	 * Reads the stored seen mark before the fetch starts, then counts newer alerts in the
	 * callback; a failed fetch only logs and leaves the badge unchanged.
	 */
	private void getAlerts() {
		long currentTimeStamp = SettingsManager.getLong(this,
				LATEST_ALERT_TIME_STAMP, 0);
		ServiceCaller<AlertsBean> caller = new ServiceCaller<AlertsBean>() {

			@Override
			public void success(AlertsBean data) {
				if (data != null) {
					calculateNewAlerts(currentTimeStamp, data.getAlertsList());
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG,
						"Error in setAlertsInfo! " + description);
			}
		};
		DataProvider.getInstance(this).getData(Urls.ALERTS, caller);
	}

	/**
	 * Counts feeds dated after the seen mark; for example, a mark of 1000 with feeds at 900, 1200
	 * and 1500 gives 2. A null list while the alerts fetch is active returns early so the badge
	 * keeps its value. A null list otherwise shows 0. A parse error stops counting and shows the
	 * count reached so far.
	 */
	private void calculateNewAlerts(long currentTimeStamp, List<Feed> list) {
		Integer newAlerts = 0;
		try {
			if (list != null) {
				for (Feed feed : list) {
					String feedDate = feed.getDateLongStr();
					long feedDateLng = Long.parseLong(feedDate);
					if (feedDateLng > currentTimeStamp) {
						newAlerts++;
					}
				}
			} else {
				if (getMyApplication().getFetchState(PIASettingsManager.FETCH_URIs.ALERTS_URI) == CheckApplication.FETCH_ACTIVE) {
					return;
				}
			}
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
		TextView alertsCount = (TextView) findViewById(R.id.alertsCount);
		ClientLog.d(LOG_TAG, "found " + newAlerts + " new alerts");
		alertsCount.setText(newAlerts.toString());
		if (newAlerts == 0) {
			alertsCount.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zero_alerts));
		} else {
			// Only the non-zero badge has its padding cleared before the numbered background is
			// applied.
			alertsCount.setPadding(0, 0, 0, 0);
			alertsCount.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.alerts_num_bg));
		}
	}

	@Override
	protected void doOnCloseAllActivities(int requestCode) {
		// Reloads the money summary whenever the base class reports that activities were closed.
		getMoneySummary("doOnCloseAllActivities");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ClientLog.d(LOG_TAG, "in onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ClientLog.d(LOG_TAG, "in onRestoreInstanceState");
	}

	/**
	 * True only when the marketing bar origin name equals the fixed name in the code, ignoring
	 * case; a null bean or an empty name gives false.
	 */
	protected boolean isScreenSupportPromotions(MarketingDataBean marketingDataBean) {
		boolean result = false;
		if (marketingDataBean != null){
			String overviewBarOriginName = marketingDataBean.getOverviewBarOriginName();
			if (!TextUtils.isEmpty(overviewBarOriginName)){
				result = overviewBarOriginName.equalsIgnoreCase("adwhirl") ? true : false;
			}
		}
		return result;
	}

	@Override
	public void doWhenNotConnected() {
	}

	/**
	 * Uses DataProvider's data when getData accepts the request, and falls back to a web fetch
	 * when it returns false. A null bean or an empty item list shows the add-account state, and a
	 * non-empty list fills the boxes. Failure only logs, so the spinner from doOnCreate stays.
	 */
	private void getMoneySummary(String origin) {
		ClientLog.d(LOG_TAG, "getMoneySummary started from: " + origin);
		ServiceCaller<MoneySummaryBean> caller = new ServiceCaller<MoneySummaryBean>() {

			@Override
			public void success(MoneySummaryBean data) {
				ClientLog.i(LOG_TAG, "getMoneySummary success called");
				// The sticker is re-checked on every success, before the summary is handled.
				tryShowAddAccountTest2("getMoneySummary");
				if (data == null) {
					ClientLog.d(LOG_TAG, "getMoneySummary got null in caller");
					doLetsGetStartedGeneral();
				} else {
					ClientLog
							.d(LOG_TAG, "getMoneySummary received success");
					List<MoneySummaryItemBean> listXml = data
							.getMoneySummaryBeans();
					if (listXml == null || listXml.size() == 0) {
						doLetsGetStartedGeneral();
					} else {
						populateMoneySummaryList(listXml);
					}
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		if (!DataProvider.getInstance(this).getData(Urls.MONEY_SUMMARY, caller)) {
			DataProvider.getInstance(this).getDataFromWeb(Urls.MONEY_SUMMARY, caller);
		}
	}

	/**
	 * Fetches the marketing data, using DataProvider's data when possible and the web otherwise.
	 * On success, it refills the dynamic tiles, rebuilds the menu and may force the CPA reward
	 * popup.
	 */
	public void getMarketing() {
		ClientLog.d(LOG_TAG, "getMarketing");
		ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>() {
			// only the first result is handled
			boolean doOnce = true;

			@Override
			public void success(MarketingDataBean data) {
				if (doOnce) {
					doOnce = false;
					ClientLog.d(LOG_TAG, "getMarketing success called");
					populateDynamicTiles();
					invalidateOptionsMenu();
					popupCpaOnce(data);
				}
			}

			// Shows the CPA popup only while the stored "cpaRewardsForcePopup" counter is 0, then
			// sets it to 1, so the forced popup appears once for as long as the setting is kept.
			public void popupCpaOnce(MarketingDataBean data) {
				if (data != null && data.getPaymentRewardCPABean() != null) {
					int cpaRewardsForcePopup = SettingsManager
							.getInt(PIADashboardActivity.this,
									"cpaRewardsForcePopup", 0);
					if (cpaRewardsForcePopup == 0) {
						SettingsManager.setInt(PIADashboardActivity.this,
								"cpaRewardsForcePopup",
								cpaRewardsForcePopup + 1);
						showRewardPopup();
					}
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		if (!DataProvider.getInstance(this).getData(Urls.MARKETING_DATA,
				caller)) {
			DataProvider.getInstance(this).getDataFromWeb(Urls.MARKETING_DATA,
					caller);
		}
	}

	/**
	 * Matches each item by its exact name ("Bank", "Bills", "Investments", "Credit Cards") to a
	 * box value; other names are skipped. Only a balance that parses as a number gets formatted
	 * text, color, add-account state and the min payment, and only that path reveals the boxes
	 * through toggleAllBoxes.
	 */
	private void populateMoneySummaryList(List<MoneySummaryItemBean> listXml) {
		toggleLoadingProgress(View.GONE);
		findViewById(R.id.boxesContainer).setVisibility(View.VISIBLE);
		TextView cashValue = (TextView) findViewById(R.id.cashValue);
		TextView paymentsValue = (TextView) findViewById(R.id.paymentsValue);
		TextView investValue = (TextView) findViewById(R.id.investmentsValue);
		TextView creditValue = (TextView) findViewById(R.id.creditValue);
		ClientLog.d(LOG_TAG, "populateMoneySummaryList with "
				+ listXml.size());
		for (MoneySummaryItemBean bean : listXml) {
			TextView view = null;
			ClientLog.d(LOG_TAG, "bean is " + bean.getName());
			if (bean.getName().equals("Bank")) {
				view = cashValue;
			}
			if (bean.getName().equals("Bills")) {
				view = paymentsValue;
				// A "Bills" item reports the bills tile page view on every populate, whatever its
				// balance.
				reportBillsTileView();
			}
			if (bean.getName().equals("Investments")) {
				view = investValue;
			}
			if (bean.getName().equals("Credit Cards")) {
				view = creditValue;
			}
			if (view != null) {
				// A balance with a comma is shown raw as currency plus balance; for example, "$"
				// and "1,234.50" give "$1,234.50". A parse failure falls back to the same raw
				// text.
				if (bean.getBalance().indexOf(",") < 0) {
					try {
						Double balance = Double.parseDouble(bean.getBalance());
						ClientLog.d(LOG_TAG, "balance=" + balance);
						setTileValueText(bean, view, balance);
						setTileValueTextColor(bean, view, balance);
						doTilesLetsGetStarted(bean, balance);
						if (view == paymentsValue) {
							doOneUxVariantB1(paymentsValue);
						}
						setBillsTileMinPayment(bean, balance);
						toggleAllBoxes(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG,
								"Error in number format " + bean.getBalance(), e);
						String value = bean.getCurrency() + bean.getBalance();
						view.setText(value);
					}
				} else {
					String value = bean.getCurrency() + bean.getBalance();
					view.setText(value);
				}
			}
		}
	}

	/**
	 * Acts only for the "Bills" item. Variant B1 hides the minimum. Otherwise the text is "min "
	 * plus a sign and the formatted absolute minimum; for example, a balance of 50 and a minimum
	 * of "-25" give "min -" plus the formatted "25.0". A minimum that does not parse is formatted
	 * as it stands.
	 */
	private void setBillsTileMinPayment(MoneySummaryItemBean bean, Double balance) {
		if (bean.getName().equals("Bills")) {
			TextView minPayment = (TextView) findViewById(R.id.minPayment);
			final boolean isVariantB1 = OneUXVariant.VARIANT_B1.equals(PIASettingsManager.getOneUXVariant(this));
			if(isVariantB1){
				minPayment.setVisibility(View.INVISIBLE);
			}else {
				String sign = "";
				// The sign is "-" for a positive non-zero balance and "" for a negative or zero
				// one.
				if ((balance != 0 && bean.getName().equals("Credit Cards"))
						|| (balance != 0 && bean.getName().equals("Bills"))) {
					if (balance * -1 > 0) {
						sign = "";
					} else {
						sign = "-";
					}
				}
				Double minimum = null;
				try {
					minimum = Double.parseDouble(bean.getMinimum());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String minStr;
				if (minimum != null) {
					minStr = ((Double) Math.abs(minimum)).toString();
				} else {
					minStr = bean.getMinimum();
				}
				String minValue = sign
						+ ViewUtil.formatCurrencyValue(minStr,
								bean.getCurrency());
				minPayment.setText("min " + minValue);
			}
			// The tag holds the formatted raw minimum, without the sign handling; getPaymentsMin
			// reads it back.
			minPayment.setTag(ViewUtil.formatCurrencyValue(bean.getMinimum(),
					bean.getCurrency()));
		}
	}

	/**
	 * Bills and credit cards are shown through putMinusIfPositive, and other boxes as the
	 * formatted balance. The tag always holds the formatted signed balance, which getCashTotal
	 * passes to the cash screen.
	 */
	private void setTileValueText(MoneySummaryItemBean bean, TextView view, Double balance) {
		String modifiedBalance;
		if (bean.getName().equals("Bills") || bean.getName().equals("Credit Cards")) {
			modifiedBalance = putMinusIfPositive(bean);
		} else {
			modifiedBalance = ViewUtil.formatCurrencyValue(
					balance.toString(), bean.getCurrency());
		}
		view.setText(modifiedBalance);
		view.setTag(ViewUtil.formatCurrencyValue(balance.toString(),
				bean.getCurrency()));
	}

	private void setTileValueTextColor(MoneySummaryItemBean bean, TextView view, Double balance) {
		// Only a positive Bank balance gets the highlight color, the same one doLetsGetStartedCash
		// uses; everything else is black.
		if (balance > 0 && bean.getName().equals("Bank")) {
			view.setTextColor(Color.argb(255, 0x8b, 0xbe, 0x01));
		} else {
			view.setTextColor(Color.BLACK);
		}
	}

	/**
	 * A GONE visibility here puts the box into the add-account state and does not hide it. That
	 * happens only when the balance is exactly 0.0 and the item reports no accounts.
	 */
	private void doTilesLetsGetStarted(MoneySummaryItemBean bean, Double balance) {
		int visibility = ((balance == 0.0) && (bean.isHasAccounts() == false)) ? View.GONE
				: View.VISIBLE;
		if (bean.getName().equals("Bank")) {
			doLetsGetStartedCash(visibility);
		} else if (bean.getName().equals("Bills")) {
			doLetsGetStartedPayments(visibility);
		} else if (bean.getName().equals("Investments")) {
			doLetsGetStartedInvest(visibility);
		} else if (bean.getName().equals("Credit Cards")) {
			doLetsGetStartedCredit(visibility);
		}
	}

	/**
	 * Flips the displayed sign for Credit Cards and Bills: 120.0 gives "-" plus the formatted
	 * "120.0", -120.0 gives the formatted "120.0", and 0 gives no sign. Other names get the
	 * absolute value with no sign. Parses the balance again, so a non-numeric balance throws
	 * NumberFormatException.
	 */
	public static String putMinusIfPositive(MoneySummaryItemBean bean) {
		Double balance = Double.parseDouble(bean.getBalance());
		String sign = "";
		if ((balance != 0 && bean.getName().equals("Credit Cards"))
				|| (balance != 0 && bean.getName().equals("Bills"))) {
			if (balance * -1 > 0) {
				sign = "";
			} else {
				sign = "-";
			}
		}
		Double balanceAfter = Math.abs(balance);
		String modifiedBalance = sign
				+ ViewUtil.formatCurrencyValue(balanceAfter.toString(),
						bean.getCurrency());
		return modifiedBalance;
	}

	/**
	 * With GONE, the box is tagged ADD_ACCOUNT_TAG so handleOnClick opens the provider list, and
	 * it shows "$0". Any other visibility clears the tag so a click opens the credit card screen.
	 * The background selector is reset either way.
	 */
	private void doLetsGetStartedCredit(int visibility) {
		if (visibility == View.GONE) {
			findViewById(R.id.creditCardsBox).setTag(
					ADD_ACCOUNT_TAG);
			TextView creditValue = (TextView) findViewById(R.id.creditValue);
			String value = "$0";
			creditValue.setText(value);
		} else {
			findViewById(R.id.creditCardsBox).setTag(null);
		}
		findViewById(R.id.creditCardsBox).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.overview_box_selector));
	}

	private void doLetsGetStartedPayments(int visibility) {
		if (visibility == View.GONE) {
			TextView paymentsValue = (TextView) findViewById(R.id.paymentsValue);
			// In variant B1, doOneUxVariantB1 has already set the bills-due text, so the box is
			// neither tagged nor given "$0".
			if(!doOneUxVariantB1(paymentsValue)){
				findViewById(R.id.paymentsBox).setTag(
						ADD_ACCOUNT_TAG);
				String value = "$0";
				paymentsValue.setText(value);
			}
		} else {
			findViewById(R.id.paymentsBox).setTag(null);
		}
		findViewById(R.id.paymentsBox).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.overview_box_selector));
	}

	/**
	 * Returns whether the stored one-UX variant is B1. Only in B1, and only when bills are cached,
	 * it writes the bill count, such as "1 Bill Due" or "3 Bills Due", and hides the add-account
	 * sticker when the count is above 0. A null bills list counts as 0.
	 */
	private boolean doOneUxVariantB1(TextView textView) {
		final boolean isVariantB1 = OneUXVariant.VARIANT_B1.equals(PIASettingsManager.getOneUXVariant(this));
		if(isVariantB1){
			BillsBean billsBean = (BillsBean) DataProvider.getInstance(this).getCachedData(Urls.BILLS);
			if (billsBean != null){
				int billAmount = billsBean.getBillsList() != null ? billsBean.getBillsList().size() : 0;
				textView.setText(billAmount + (billAmount == 1 ? " Bill" : " Bills") + " Due");
				if (billAmount > 0){
					findViewById(R.id.addAccountTest2).setVisibility(View.GONE);
				}
			}
		}
		return isVariantB1;
	}

	private void doLetsGetStartedInvest(int visibility) {
		if (visibility == View.GONE) {
			findViewById(R.id.investmentsBox).setTag(
					ADD_ACCOUNT_TAG);
			TextView investValue = (TextView) findViewById(R.id.investmentsValue);
			String value = "$0";
			investValue.setText(value);
		} else {
			findViewById(R.id.investmentsBox).setTag(null);
		}
		findViewById(R.id.investmentsBox).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.overview_box_selector));
	}

	/**
	 * Unlike the other boxes, the cash "$0" also gets the highlight color used for positive bank
	 * balances.
	 */
	private void doLetsGetStartedCash(int visibility) {
		if (visibility == View.GONE) {
			findViewById(R.id.cashBox).setTag(ADD_ACCOUNT_TAG);
			TextView cashValue = (TextView) findViewById(R.id.cashValue);
			cashValue.setTextColor(Color.argb(255, 0x8b, 0xbe, 0x01));
			cashValue.setText("$0");
		} else {
			findViewById(R.id.cashBox).setTag(null);
		}
		findViewById(R.id.cashBox).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.overview_box_selector));
	}

	private Flow getFlow() {
		// A missing extra falls back to TRACK_MY_MONEY_AND_BILLS; trackMyMoneyAndBillsOnClick and
		// doPaymentCompleted rewrite the same extra.
		Flow storedFlow = (Flow) getIntent().getSerializableExtra("FLOW_EXTRA");
		if (storedFlow == null){
			storedFlow = Flow.TRACK_MY_MONEY_AND_BILLS;
		}
		return storedFlow;
	}

	/**
	 * Builds the intent whose extras the getters above read back. A null shouldAlertsBeUp or
	 * isFromInterrupt reads back as false, and a null interrupt path counts as empty.
	 */
	public static Intent getCreationIntent(Context context,
			boolean isAfterRegister, String interuptPath,
			Serializable interupObject, Boolean shouldAlertsBeUp,
			Boolean isFromInterrupt, boolean isAutoLogin, Flow flow) {
		ClientLog.i(LOG_TAG, "getCreationIntent");
		Intent intent = new Intent(context, PIADashboardActivity.class);
		intent.putExtra(AFTER_REGISTRATION_PARAM, isAfterRegister);
		intent.putExtra(INTERUPT_PATH, interuptPath);
		intent.putExtra(INTERUPT_OBJECT, interupObject);
		intent.putExtra(SHOULD_ALERTS_BE_UP, shouldAlertsBeUp);
		intent.putExtra(IS_FROM_INTERRUPT_EXTRA, isFromInterrupt);
		intent.putExtra(IS_AUTO_LOGIN, isAutoLogin);
		intent.putExtra("FLOW_EXTRA", flow);
		return intent;
	}
	
	public Boolean isFromInterrupt(){
		return getIntent().getBooleanExtra(IS_FROM_INTERRUPT_EXTRA, false);
	}

	/**
	 * Attached to clickableView in doOnCreate(Bundle): reports the click and starts the
	 * add-account interrupt.
	 */
	public View.OnClickListener handleAddAccountTestClick() {
		final PIADashboardActivity activity = this;
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportEvent("A-S1Hover-Add");
				new WebViewInteruptClient(activity).doInterupt(null,
						"/interupt/addAccount.");
			}
		};
	}

	public void handleOnClick(View view) {
		try {
			_selectedTileId = view.getId();
			// A box tagged ADD_ACCOUNT_TAG opens the provider list filtered to its category and,
			// in a native test, reports that box's fixed recommendation id. A tagged view missing
			// from the switch passes a null selection.
			if (view.getTag() != null
					&& view.getTag().equals(ADD_ACCOUNT_TAG)) {
				String selectionId = null;
				String recommendationId = "";
				switch (_selectedTileId) {
				case R.id.creditCardsBox:
					selectionId = "credit_cards";
					recommendationId = "6327733360215135999";
					break;
				case R.id.cashBox:
					selectionId = "banks";
					recommendationId = "8321553242451590496";
					break;
				case R.id.paymentsBox:
					selectionId = "bills_utilities";
					recommendationId = "8195783562482353284";
					break;
				case R.id.investmentsBox:
					selectionId = "investments";
					recommendationId = "4978735402707504374";
					break;
				}

				Intent intent = PIAProvidersListActivity.getCreationIntent(this, selectionId, null, true);
				startActivity(intent);
				if (isNativeTest()){
					reportAddAccount(recommendationId);
				}
			} else {
				Intent intent;
				switch (_selectedTileId) {
				case R.id.creditCardsBox:
					intent = PIACreditCardsActivity.getCreationIntent(this, "");
					startActivity(intent);
					break;
				case R.id.cashBox:
					intent = PIACashActivity.getCreationIntent(this, getCashTotal(), "");
					startActivity(intent);
					break;
				// Reports the bills tile click, then opens the payments screen with the
				// second-tile tracking id from the cached marketing data, which is "" when nothing
				// is cached.
				case R.id.paymentsBox:
					String eventName = "A-OBills-Tile";
					reportSecondTileEvent(eventName);
					MarketingDataBean data = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
					view.setEnabled(true);
					String trackingId = getSecondTileTrackingId(data);
					intent = PIAPaymentsActivity.getCreationIntent(this, trackingId, false, null);
					startActivity(intent);
					break;
				case R.id.investmentsBox:
					intent = PIAInvestmentsActivity.getCreationIntent(this, "");
					startActivity(intent);
					break;
				// Any other id is looked up as a dynamic tile controller and gets a tracking id
				// built from its reporting name; ids with no controller do nothing.
				default:
					final OverviewTileSubcontroller tileController = getTilesControllerFactory().getTileController(_selectedTileId);
					if (tileController != null) {
						String controllerName = tileController.getReportingName();
						trackingId = ReportsUtils.generateInterTrackingId(controllerName);
						tileController.tileClicked(view, trackingId);
					}
				}
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	protected void doReportAddAccount() {
		// Add-account reports go out only in a native test, with a fixed recommendation id for
		// this path.
		if (isNativeTest()){
			reportAddAccount("3502315475762737720");
		}
	}

	private boolean isNativeTest() {
		String testType = SettingsManager.getString(this, "testType");
		// True only when the stored "testType" equals "native", ignoring case.
		return !TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("native");
	}

	protected void reportAddAccount(String recommendationId) {
		String marketingTrackingId = SettingsManager.getString(this, "testTrackingId");
		WebViewInteruptClient interrupt = new WebViewInteruptClient(
				this);
		String testString = SettingsManager.getString(this, "testReportsString");
		// With test string "X", tracking id "T" and recommendation "R", this builds
		// "/interupt/htmlInterrupt?interruptData=X&trackingID=T-R"; unlike onResume, there is no
		// "PV-" prefix.
		String urlToReport = "/interupt/htmlInterrupt?interruptData=" + testString + "&trackingID=" + marketingTrackingId + "-" + recommendationId;
		interrupt.doInterupt(null, urlToReport);
	}

	/**
	 * These read back the tags set by setBillsTileMinPayment and setTileValueText. Before a money
	 * summary has been populated the tags are null; getCashTotal then returns null.
	 */
	private String getPaymentsMin() {
		TextView minPayment = (TextView) findViewById(R.id.minPayment);
		return minPayment.getTag().toString();
	}

	private String getCashTotal() {
		TextView cashValue = (TextView) findViewById(R.id.cashValue);
		return (String) cashValue.getTag();
	}

	private String getPaymentsTotal() {
		TextView paymentsValue = (TextView) findViewById(R.id.paymentsValue);
		return paymentsValue.getTag().toString();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Returns all seven observer fields in a fixed order; any observer not yet created appears as
	 * null.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_accountObserver);
		result.add(_accountsObserver);
		result.add(_alertsObserver);
		result.add(_marketingObserver);
		result.add(_moneySummaryObserver);
		result.add(_allBillsObserver);
		result.add(_fetchObserver);
		return result;
	}

	@Override
	public String getScreenId() {
		return "/Overview/Overview/Free";
	}

	public TileControllerFactory getTilesControllerFactory() {
		return _tilesControllerFactory;
	}

	public void setTilesControllerFactory(
			TileControllerFactory tilesControllerFactory) {
		this._tilesControllerFactory = tilesControllerFactory;
	}

	/**
	 * Opens without animation; when called from doOnCreate(Bundle), the drawer listeners are not
	 * yet set.
	 */
	public void raiseAlerts() {
		final SlidingDrawer alertsDrawer = (SlidingDrawer) findViewById(R.id.alertsStreamDrawer);
		alertsDrawer.open();
	}

	@Override
	public String getBatchReportScreenName() {
		SlidingDrawer alertsDrawer = (SlidingDrawer) findViewById(R.id.alertsStreamDrawer);
		// Reports under S222 while the alerts drawer is open and S1 otherwise, which also changes
		// the pay-anyone tracking id and the reward event names.
		return alertsDrawer.isOpened() ? "S222" : "S1";
	}
	
	/**
	 * Leaves the one-UX overlay: the flow extra is switched, so a later cancelled result no longer
	 * restores the overlay, and isShownOnLandMine can return true again.
	 */
	public void trackMyMoneyAndBillsOnClick(View view){
		Event event = new Event("A-S1-Track");
		Reporter.getInstance(this).reportEvent(event);
		getIntent().putExtra("FLOW_EXTRA", (Serializable) Flow.TRACK_MY_MONEY_AND_BILLS);
		findViewById(R.id.overview_one_ux).setVisibility(View.GONE);
		setOneUX(false);
		getSupportActionBar().show();
	}
	
	public void payMyBillNowOnClick(View view) {
		Event event = new Event("A-S1-Pay");
		Reporter.getInstance(this).reportEvent(event);
		StartAnonymousBillerSearchInterruptHandler.getInstance().doInterrupt(this, "/interupt/startAnonymousBillerSearch");
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.doOnActivityResult(requestCode, resultCode, data);
		// A cancelled result in the pay-a-bill flow shows the one-UX overlay, hides the action bar
		// and sets the one-UX flag, which suppresses isShownOnLandMine.
		if (resultCode == RESULT_CANCELED && Flow.PAY_A_BILL.equals(getFlow())) {
			findViewById(R.id.overview_one_ux).setVisibility(View.VISIBLE);
			findViewById(R.id.underInvoice).setVisibility(View.INVISIBLE);
			getSupportActionBar().hide();
			setOneUX(true);
		}
	}

	@Override
	protected void doPaymentCompleted(int resultCode) {
		// After a payment, the flow becomes tracking, so getFlow no longer reports PAY_A_BILL and
		// cancelled results stop restoring the overlay.
		getIntent().putExtra("FLOW_EXTRA", (Serializable) Flow.TRACK_MY_MONEY_AND_BILLS);
	}
	
	@Override
	public boolean shouldReportPageStates() {
		return false;
	}
	
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	/**
	 * The screen always reports its context as S1, even while the alerts drawer is open.
	 */
	@Override
	protected String getLandMineContext() {
		ClientLog.d(LOG_TAG, "getLandMineContext for " + this.getClass().getSimpleName() + " returning S1");
		return "S1";
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
	
	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}

	/**
	 * Set by doOnActivityResult and trackMyMoneyAndBillsOnClick, and read by isShownOnLandMine.
	 */
	public boolean isOneUX() {
		return this._oneUX;
	}

	public void setOneUX(boolean oneUX) {
		this._oneUX = oneUX;
	}

}
