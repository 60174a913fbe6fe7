/*
 * Drives the app's main overview screen, which holds a money tile, a bills tile and a tile strip,
 * with a navigation drawer on the left and an alerts drawer on the right. Creation restores a
 * persisted OverviewState, builds both drawers, shows placeholder tiles when no overview is
 * cached, and then requests the real overview from DataProvider. Many ContentObservers, run on the
 * activity handler, rebind tiles, alerts and the drawer header when cached data or settings
 * change. Alerts count as new when their timestamp is later than the one stored under
 * LATEST_ALERT_TIME_STAMP, and closing the alerts drawer moves that mark forward. Interrupt paths
 * from the launching intent or from settings are run once and then cleared in onPause.
 */
package com.elrezo.check.overview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.activities.SettingsActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.android.data.AlertsBean;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.data.preferences.StickyPreferences;
import com.elrezo.android.data.user.Credentials;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.ReplaceableTextManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.accounts.AccountBean;
import com.elrezo.check.data.accounts.AccountsBean;
import com.elrezo.check.data.accounts.AccountsListActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.oscar.OscarHelper;
import com.elrezo.check.oscar.ScanOrManualActivity;
import com.elrezo.check.overview.alertsDrawer.AlertsDrawerListAdapter;
import com.elrezo.check.overview.billsTile.BillsTileController;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.Text;
import com.elrezo.check.overview.data.TileMode;
import com.elrezo.check.overview.data.billsTile.BillsTileMode;
import com.elrezo.check.overview.data.billsTile.BillsTileType;
import com.elrezo.check.overview.data.billsTile.Dial;
import com.elrezo.check.overview.data.moneyTile.MoneyTileType;
import com.elrezo.check.overview.data.suggestions.Suggestion;
import com.elrezo.check.overview.moneyTile.MoneyTileController;
import com.elrezo.check.overview.navigationDrawer.NavigationDrawerListAdapter;
import com.elrezo.check.overview.navigationDrawer.compat.SherlockActionBarDrawerToggle;
import com.elrezo.check.overview.state.OverviewState;
import com.elrezo.check.overview.tilesStrip.TilesStripController;
import com.elrezo.check.overview.tour.TourActivity;
import com.elrezo.check.overview.tour.TourDialog;
import com.elrezo.check.paymentRewards.PaymentRewardDialog;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Reportable, so the getBatchReport* and getMixPanelSource methods below give the
 * reporting layer this screen's name, tracking id and source.
 */
public class OverviewActivity extends PIAAbstractActivity implements Reportable {
	
	/**
	 * Intent extra keys. getCreationIntent writes them, and isAfterRegister, raiseAlertsIfNeeded,
	 * isFromInterrupt and the interrupt handling read them back.
	 */
	private static final String AFTER_REGISTRATION_PARAM = "isAfterRegister";
	private static final String INTERUPT_PATH = "interuptPath";
	private static final String INTERUPT_OBJECT = "interuptObject";
	
	/**
	 * Boolean extra that opens the alerts drawer right after creation when it is true.
	 */
	private static final String SHOULD_ALERTS_BE_UP = "shouldAlertsUp";
	
	/** Intent extra for whether this instance was created by an interrupt */
	private static final String IS_FROM_INTERRUPT_EXTRA = "isFromInterrupt";
	
	protected static final String LOG_TAG = OverviewActivity.class.getSimpleName();
	
	/**
	 * the DARK_GRAY color as defined in the XML color resources file for
	 * dynamically setting this color.
	 */
	public static final String DARK_GRAY = "#5A5A5A";
	
	/**
	 * the settings key under which the serialized overview state object is persisted.
	 */
	private static final String OVERVIEW_STATE = "OVERVIEW_STATE";

	/** If the user logged in automatically */
	private static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";

	/**
	 * Analytics category reported on creation and also returned as the screen id.
	 */
	private static final String CATEGORY = "/Overview/Overview/Free";      
	
	private ListView _navigationDrawerList;
	
	/**
	 * Custom drawer layout that also allows each side to be locked separately through
	 * setLeftDrawerLockMode and setRightDrawerLockMode.
	 */
	private OverviewLayout _drawerLayout;
	private SherlockActionBarDrawerToggle _drawerToggle;
	private ListView _alertsDrawerList;
	private View _navigationDrawerHeaderView;
	private MoneyTileController _moneyTileController;
	private BillsTileController _billsTileController;
	private TilesStripController _tilesStripController;
	private ContentObserver _alertsObserver;
	private ContentObserver _accountsObserver;
	private ContentObserver _limitationsObserver;
	private ContentObserver _overviewObserver;
	private ContentObserver _userNameObserver;
	private ContentObserver _fetchObserver;
	private ContentObserver _offersObserver;
	private ContentObserver _cashRewardsObserver;
	private ContentObserver _creditGuardAccountDetailsObserver;
	private ContentObserver _marketingObserver;
	private Dialog _tourDialog = null;

	/**
	 * Lazily created by getOverviewState, restored from settings in restoreOverviewState and
	 * written back in onPause.
	 */
	private OverviewState _oveviewState;

	/**
	 * Screen name used both as the land-mine context and as the batch report screen name.
	 */
	private static final String NAME = "S1";

	/** The delay used for the fade animations;, or 0 if there is no delay */
	private long _fadeAnimationDelay = 0;

	/**
	 * Placeholder overview with "--" values. It is bound while no real overview is cached, and
	 * comparing against it sets the fade delay in initOverview.
	 */
	private static OverviewBean DUMMY_OVERVIEW = null;
	
	/**
	 * Last overview bound to the tiles. Because it is static it outlives any one activity
	 * instance, so a new instance compares fresh data against what an earlier instance showed.
	 */
	private static OverviewBean _oldOverview = null;
	
	/** Latest alert timestamp shared pref key */
	public static final String LATEST_ALERT_TIME_STAMP = "latest_alert";
	static {
		// Builds two money modes and two bills modes, one for all bills and one for this week,
		// each with an empty dial, empty suggestions and "--" amounts.
		DUMMY_OVERVIEW = new OverviewBean();
		DUMMY_OVERVIEW.getMoneyTile().add(new TileMode(MoneyTileType.emptyMoney.name(), "Money", "--", null));
		DUMMY_OVERVIEW.getMoneyTile().add(new TileMode(MoneyTileType.emptyInvestments.name(), "Investments", "--", null));
		List<String> emptyList = Collections.emptyList();
		Dial dial = new Dial(emptyList, "--", new Text("due", null, null), null);
		List<Suggestion> suggestion = Collections.emptyList();
		DUMMY_OVERVIEW.getBillsTile().add(new BillsTileMode(BillsTileType.all.name(), "Bills", "--", null, dial, suggestion));
		
		emptyList = Collections.emptyList();
		dial = new Dial(emptyList, "--", new Text("due", null, null), new Text("this week", OverviewActivity.DARK_GRAY, null));
		suggestion = Collections.emptyList();
		DUMMY_OVERVIEW.getBillsTile().add(new BillsTileMode(BillsTileType.week.name(), "This week's bills", "--", null, dial, suggestion));
	}
	
	
	/**
	 * Sets up the whole screen. The order matters: the layout must be in place before the base
	 * class runs, the overview state must be restored before initDrawers reads its first-show
	 * time, and the drawers must exist before raiseAlertsIfNeeded opens one.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.i(LOG_TAG, "creation started");
		setContentView(R.layout.overview);
		
		super.doOnCreate(savedInstanceState);
		setTitle(ReplacableText.APP_NAME.getText());
		
		// Loads replacement UI texts from the cached login XML, delivered on the handler.
		processLoginXml();
		
		// Runs before initDrawers, because the navigation adapter's "recent" flag depends on
		// getOverviewState().getFirstShow().
		restoreOverviewState();
		
		initDrawers();
		
		initFetchObserver();
		// Shows or hides the updating indicator from the current fetch state of the overview URL.
		// The fetch observer registered just above repeats this call whenever that fetch state
		// changes.
		setUpdating(_regularUpdateHandler, toFetchUri(Urls.OVERVIEW));
		
		initOffersObserver();
		
		initCashRewardsObserver();
		
		// Creates the three tile controllers. The offers and cash-rewards observers registered
		// above use _tilesStripController, which first exists here.
		initOverview();
		
		initMarketingObserver();
		
		initHubPreFetch();
		
		// Needs _drawerLayout and both lists, so it must come after initDrawers.
		raiseAlertsIfNeeded();
		
		// A marketing fetch failure must not abort creation, so any exception is only logged.
		try {
			getMarketing();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		final Intent intent = getIntent();

		//if we're supposed to perform interrupt:
		String onOpenInterrupt = PIASettingsManager.getOnOpenInterrupt(this);
		// An on-open interrupt stored in settings takes priority. When one is set, the intent's
		// interrupt path is dropped here and onResume runs the settings interrupt instead.
		String interruptPathFromRootActivity = intent.getStringExtra(INTERUPT_PATH);
		if(!TextUtils.isEmpty(onOpenInterrupt)) {
			interruptPathFromRootActivity = null;
		}
		// Runs the interrupt passed by the launching activity together with its optional
		// serializable payload. onPause later blanks these extras so that this happens once.
		if (!TextUtils.isEmpty(interruptPathFromRootActivity)) {
			final Serializable interuptObject = intent.getSerializableExtra(INTERUPT_OBJECT);
			final WebViewInteruptClient interuptClient = new WebViewInteruptClient(this);
			interuptClient.doInterupt(null, interruptPathFromRootActivity, interuptObject);
		}
		
		// Page-view reports. shouldReport below decides whether the base class also reports, and
		// it suppresses that when an interrupt is pending.
		Reporter.getInstance(this).reportEvent(new Event("PV-S1", null));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));
	}

	/**
	 * Rebinds only the tile strip, without fading, from the cached overview whenever segmented
	 * offers change. The guard keeps repeated calls from registering a second observer.
	 */
	protected void initOffersObserver() {
		if (_offersObserver == null) {
			_offersObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					
					_tilesStripController.init(((OverviewBean)DataProvider.getInstance(OverviewActivity.this).getCachedData(Urls.OVERVIEW)), false);
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.SEGMENTED_OFFERS_URI,
					false, _offersObserver);
		}
	}

	/**
	 * Same pattern as the offers observer, triggered by the cash rewards URI.
	 */
	protected void initCashRewardsObserver() {
		if (_cashRewardsObserver == null) {
			_cashRewardsObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					
					_tilesStripController.init(((OverviewBean)DataProvider.getInstance(OverviewActivity.this).getCachedData(Urls.OVERVIEW)), false);
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.CASH_REWARDS_URI,
					false, _cashRewardsObserver);
		}
	}
	
	/**
	 * On each resume, runs an optional test interrupt from settings, then shows the tour dialog
	 * once or runs the on-open interrupt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// When testReportsString is set, an html interrupt path is built from it and the
			// tracking id. For example "X" and "T" give
			// "/interupt/htmlInterrupt?interruptData=PV-X&trackingID=T".
			String testReportsString = SettingsManager.getString(this, "testReportsString");
			String testTrackingId = SettingsManager.getString(this, "testTrackingId");
			if (!TextUtils.isEmpty(testReportsString)) {
				String testInterupt = "/interupt/htmlInterrupt?interruptData=PV-" +	testReportsString + "&trackingID=" + testTrackingId;
				new WebViewInteruptClient(this).doInterupt(null, testInterupt);
			}
			
			reportFacebookInstall();
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		final Intent intent = getIntent();
		String onOpenInterrupt = PIASettingsManager.getOnOpenInterrupt(this);
		
		// The tour is shown only if this launch is not right after registration, the saved state
		// does not block it, it was never shown before according to StickyPreferences, and
		// DataProvider does not report low memory.
		boolean shouldShowDialog = !isAfterRegister() 
				&& !getOverviewState().isBlockTourDialog() 
				&& !StickyPreferences.getInstance(this).getBoolean("TOUR_DIALOG_SHOWN", false) 
				&& !DataProvider.getInstance(this).isLowMemory();
		
		if (shouldShowDialog) {
			// Kept in a field so isShownOnLandMine can check whether the dialog is still showing.
			_tourDialog = new TourDialog(this);
			_tourDialog.show();
			// The sticky flag is set as soon as the dialog is shown, so it never appears again
			// even if it is dismissed at once.
			StickyPreferences.getInstance(this).put("TOUR_DIALOG_SHOWN", true);
		} else if (!TextUtils.isEmpty(onOpenInterrupt)) {
			final Serializable interuptObject = intent.getSerializableExtra(INTERUPT_OBJECT);
			WebViewInteruptClient interuptClient = new WebViewInteruptClient(OverviewActivity.this);
			interuptClient.doInterupt(null, onOpenInterrupt, interuptObject);
		}
		
		// After the first resume the state blocks the tour. onPause persists this, so later
		// instances restored from settings also skip it.
		getOverviewState().setBlockTour(true);
		
	}

	@Override
	protected void doPaymentCompleted(int requestCode) {
		
	}
	
	@Override
	public void doWhenNotConnected() {
		
	}

	@Override
	protected String getLandMineContext() {
		return NAME;
	}
	
	/**
	 * Reads the boolean extra set by getCreationIntent and returns false when it is absent.
	 */
	public Boolean isFromInterrupt () {
		return getIntent().getBooleanExtra(IS_FROM_INTERRUPT_EXTRA, false);
	}

	/**
	 * Opens the alerts drawer only when the launch intent requested it through
	 * SHOULD_ALERTS_BE_UP.
	 */
	private void raiseAlertsIfNeeded() {
		if (getIntent().getBooleanExtra(SHOULD_ALERTS_BE_UP, false)) {
			raiseAlerts();
		}
	}
	
	/**
	 * Opens the alerts drawer and closes the navigation drawer if it is open, so that only one
	 * side is showing. Nothing happens if alerts are already open.
	 */
	public void raiseAlerts() {
		if (!_drawerLayout.isDrawerOpen(_alertsDrawerList)) {
			_drawerLayout.openDrawer(_alertsDrawerList);
			
			if (_drawerLayout.isDrawerOpen(_navigationDrawerList)) {
				_drawerLayout.closeDrawer(_navigationDrawerList);
			}
		}
	}
	
	/**
	 * Each change to marketing data triggers a fresh web fetch through getMarketing, which in turn
	 * refreshes the menu and runs the user state rules.
	 */
	private void initMarketingObserver() {
		if (_marketingObserver == null) {
			_marketingObserver = new ContentObserver(getHandler()) {
	
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.logObserverChange(LOG_TAG, "_marketingObserver");
					getMarketing();
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI,
					false, _marketingObserver);
		}
	}
	
	/**
	 * Chains two fetches: bills first, then payment methods, and only once both succeed does it
	 * prefetch the hub for bills. Failures at either step end the chain without a message.
	 */
	private void initHubPreFetch() {
		final OverviewActivity activity = this;
		ServiceCaller<BillsBean> billsServiceCaller = new ServiceCaller<BillsBean>() {
			
			@Override
			public void success(final BillsBean billsBean) {
				ServiceCaller<PaymentMethodsBean> serviceCaller = new ServiceCaller<PaymentMethodsBean>() {

					@Override
					public void success(PaymentMethodsBean paymentMethodBean) {
						// Counter for the bills already prefetched.
						int i = 0;
						for (BillBean bill : billsBean.getBillsList()) {
							// The loop stops once i passes 5, so bills at indexes 0 through 6 are
							// prefetched, up to seven in all. With three bills all three are
							// prefetched.
							if (i > 5) {
								break;
							}
							BillPayActivity.tryToPreFetchHub(activity, bill);
							i++;
						}
					}

					@Override
					public void failure(Object result, String responseMsg) {
						return;
					}
				};
				// The payment methods result is not read. Its success only decides that the
				// prefetch goes ahead.
				DataProvider.getInstance(activity).getData(Urls.PAYMENT_METHODS, serviceCaller, false);
			}
			
			@Override
			public void failure(Object result, String responseMsg) {
				return;
			}
		};
		DataProvider.getInstance(this).getData(Urls.BILLS, billsServiceCaller, false);
	}

	/**
	 * Watches the fetch-state URI for the overview and refreshes the updating indicator on each
	 * change. The indicator is first set in doOnCreate.
	 */
	private void initFetchObserver() {
		if (_fetchObserver == null) {
			_fetchObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					ClientLog.logObserverChange(LOG_TAG, "_fetchObserver");
					setUpdating(_regularUpdateHandler, toFetchUri(Urls.OVERVIEW));
				}
			};
			getContentResolver().registerContentObserver(toFetchUri(Urls.OVERVIEW),
					false, _fetchObserver);
		}
	}
	
	/**
	 * Always fetches from the web rather than the cache. On success it refreshes the options menu,
	 * where the reward item depends on this data, and evaluates the user-state rule.
	 */
	public void getMarketing() {
		ClientLog.d(LOG_TAG, "getMarketing");
		ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>() {
	
			@SuppressLint("NewApi")
			@Override
			public void success(MarketingDataBean data) {
				ClientLog.d(LOG_TAG, "getMarketing success called");
				// Rebuilds the menu so that addPaymentRewardMenu sees the new marketing data.
				invalidateOptionsMenu();
				runUserStateRules(data);
			}
	
			@Override
			public void failure(Object result, String messageResourse) {
				ClientLog.e(LOG_TAG, "Error! " + messageResourse);
			}
		};
		DataProvider.getInstance(this).getDataFromWeb(Urls.MARKETING_DATA, caller); 
	}
	
	private void showRewardPopup() {
		// Uses cached-or-fetched marketing data and shows the reward dialog only when that data
		// holds a payment reward bean.
		ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean marketingDataBean) {
				
				// A null bean, which also comes in from the failure path, leaves paymentRewardBean
				// null, so no event is reported and no dialog opens.
				PaymentRewardBean paymentRewardBean = marketingDataBean != null ? marketingDataBean.getPaymentRewardBean() : null;
			
				if (paymentRewardBean != null){
					String eventName = "A-S1-rewardsButton";
					SubEvent subEvents = new SubEvent();
					
					reportEvent(eventName, paymentRewardBean.getTrackingId(), subEvents, null);
		
					PaymentRewardDialog paymentRewardDialog = new PaymentRewardDialog(OverviewActivity.this, paymentRewardBean, false);
					paymentRewardDialog.show();
				}
			}
	
			@Override
			public void failure(Object result, String messageResourse) {
				// Failure reuses the null-data path, which shows nothing.
				success(null);
			}
		};
		DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, caller, false); 
	}


	/**
	 * Reads the Base64 string saved by onPause and decodes it with Crypto into bytes, which Java
	 * deserialization turns back into an OverviewState.
	 */
	protected void restoreOverviewState() {
		String overviewState = PIASettingsManager.getString(this, OVERVIEW_STATE);
		// When nothing was saved, the field stays null and getOverviewState creates a fresh state
		// on first use.
		if(!TextUtils.isEmpty(overviewState)) {
			OverviewState stateObj = null;
			try {
				byte[] stateBytes = Crypto.getInstance(this).fromBase64(overviewState);
				InputStream bais = new ByteArrayInputStream(stateBytes);

				ObjectInputStream ois = new ObjectInputStream(bais);
				// Any failure in decoding, reading or casting is caught below, and a new empty
				// state is used in its place.
				stateObj = (OverviewState) ois.readObject();
				ois.close();
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error", e);
			}
			if (stateObj != null) {
				setOverviewState(stateObj);
			} else {
				setOverviewState(new OverviewState());
			}
		}
	}

	/**
	 * Persists the overview state on every pause: Java serialization to bytes, Base64 through
	 * Crypto, then a settings string. restoreOverviewState reverses these steps.
	 */
	@Override
	protected void onPause() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(getOverviewState());
			oos.close();
			byte[] stateBytes = out.toByteArray();
			// Errors are only logged, so a failed save keeps the previous stored state.
			PIASettingsManager.setString(this, OVERVIEW_STATE, Crypto.getInstance(this).toBase64(stateBytes));
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error", e);
		}
		
		super.onPause();
		//	We "consume" the interrupt object and path, so that we wont perform this interrupt on left -> right  
		getIntent().putExtra(INTERUPT_PATH, "");
		getIntent().putExtra(INTERUPT_OBJECT, "");
	}

	/**
	 * Builds the tile controllers, shows placeholder tiles when nothing is cached, and requests
	 * the real overview.
	 */
	private void initOverview() {
		_moneyTileController = new MoneyTileController(this);
		_billsTileController = new BillsTileController(this);
		_tilesStripController = new TilesStripController(this);

		// The placeholder is bound only on a cache miss, so cached data is not briefly replaced by
		// "--" values.
		if(!DataProvider.getInstance(this).isCached(Urls.OVERVIEW)) {
			initOverview(DUMMY_OVERVIEW);
		}

		// The overview observer is registered only after this first result, whether it succeeds or
		// fails, so no rebind from the cache happens before the initial bind.
		DataProvider.getInstance(this).getData(Urls.OVERVIEW, new ServiceCaller<OverviewBean>() {

			@Override
			public void success(OverviewBean overview) {
				initOverview(overview);
				// Registering after the bind is harmless to repeat, because initOverviewObserver
				// does nothing once the observer exists.
				initOverviewObserver();
			}

			@Override
			public void failure(Object result, String message) {
				Reporter.getInstance(OverviewActivity.this).reportEvent(new Event("Overview fetch failed"));
				// On failure, any placeholder stays on screen, and later overview changes are
				// still picked up through the observer.
				initOverviewObserver();
			}
		}, true);
	}

	/**
	 * Rebinds all tiles from the cached overview whenever the overview URI changes, and also
	 * refreshes the updating indicator.
	 */
	public void initOverviewObserver() {
		if (_overviewObserver == null) {
			_overviewObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					// A null cached overview is ignored by initOverview, so the tiles keep their
					// last data.
					setUpdating(_regularUpdateHandler, toFetchUri(Urls.OVERVIEW));
					OverviewBean overview = (OverviewBean) DataProvider.getInstance(OverviewActivity.this).getCachedData(Urls.OVERVIEW);
					initOverview(overview);
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.OVERVIEW_URI,
					false, _overviewObserver);
		}
	}

	/**
	 * Back closes an open drawer before leaving the screen. The alerts drawer is checked first,
	 * and closing it also marks its alerts as seen.
	 */
	@Override
	public void onBackPressed() {
		if (_drawerLayout.isDrawerOpen(_alertsDrawerList)) {
			 // Stores the newest alert timestamp before the drawer closes, so the counters drop to
			 // zero.
			 noNewAlerts();	
			_drawerLayout.closeDrawer(_alertsDrawerList);
		} else if (_drawerLayout.isDrawerOpen(_navigationDrawerList)) {
			_drawerLayout.closeDrawer(_navigationDrawerList);
		} else {
			super.onBackPressed(); // default Activity onBackPress behavior
		}
	}
	
	/**
	 * Finds the drawer views, adds the list headers, sets the navigation adapter, registers the
	 * alerts, accounts and limitations observers, binds the alerts and wires the drawer toggle.
	 */
	protected void initDrawers() {
		_drawerLayout = (OverviewLayout) findViewById(R.id.drawer_layout);
		// make sure that the CONTENT of the app stays in it initial focused state and doesn't have to regain focus. 
		_drawerLayout.setFocusableInTouchMode(false);
		
		_navigationDrawerList = (ListView) findViewById(R.id.left_drawer);
		_alertsDrawerList = (ListView) findViewById(R.id.right_drawer);
		
		
		initNavigationDrawerHeader();
		initAlertsDrawerHeader();
		// The navigation adapter gets a "recent" flag for the first 30 days after the state's
		// first-show time. A first show 29 days ago gives true, and one 31 days ago gives false.
		boolean isRecent = System.currentTimeMillis() < getOverviewState().getFirstShow() + DateUtils.DAY_IN_MILLIS * 30L;
		_navigationDrawerList.setAdapter(new NavigationDrawerListAdapter(OverviewActivity.this, isRecent));
		// Alerts changes rebuild the alerts list and its counters. Each observer is created once
		// thanks to its null check.
		if (_alertsObserver == null) {
			_alertsObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					bindAlerts();
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALERTS_URI,
					false, _alertsObserver);
		}
		// Both the accounts and limitations changes redraw the accounts section of the navigation
		// header, since it shows the account count and the refresh-all button allowed by
		// limitations.
		if (_accountsObserver == null) {
			_accountsObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					initNavigationDrawerHeaderAccounts();
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.DETAILED_USER_ACCOUNTS_URI,
					false, _accountsObserver);
		}
		if (_limitationsObserver == null) {
			_limitationsObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					initNavigationDrawerHeaderAccounts();
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.USER_LIMITATIONS_URI,
					false, _limitationsObserver);
		}
		bindAlerts();
		_navigationDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The toggle links the action bar icon to the drawers. Its callbacks lock the opposite
        // drawer while one is open, so both can never be open at once.
        _drawerToggle = new SherlockActionBarDrawerToggle(OverviewActivity.this, _drawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
            	
               // Closing the alerts drawer unlocks the navigation drawer and marks all current
               // alerts as seen.
               if(drawerView == _alertsDrawerList) {
            	   // unlock the other drawer
            	   _drawerLayout.setLeftDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            	   noNewAlerts();
               } else if (drawerView == _navigationDrawerList) {
            	   _drawerLayout.setRightDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
               }
			   // The menu is rebuilt because onCreateOptionsMenu leaves it empty while the
			   // navigation drawer is open. Any exception from the rebuild is ignored.
			   try {
					invalidateOptionsMenu();
				} catch (Exception ignore) {}
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {

               // Opening a drawer locks the other one closed and reports a page view for the
               // drawer that opened.
               if(drawerView == _alertsDrawerList) {
            	   // keep the other drawer locked closed
            	   _drawerLayout.setLeftDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                   Reporter.getInstance(OverviewActivity.this).reportEvent(new Event("PV-S222"));
                   Reporter.getInstance(OverviewActivity.this).reportEvent(new AnalyticsEvent("/Overview/Alerts/Alerts"));
                   
               } else if (drawerView == _navigationDrawerList) {
            	   _drawerLayout.setRightDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            	   Reporter.getInstance(OverviewActivity.this).reportEvent(new Event("PV-S9"));
            	   Reporter.getInstance(OverviewActivity.this).reportEvent(new AnalyticsEvent("/ActionsTray/"));
               }
               try {
                  invalidateOptionsMenu();
               } catch (Exception ne) {};
                
            }

        };
        // Registers the toggle as the drawer listener, which is what makes the open and close
        // callbacks above run.
        _drawerLayout.setDrawerListener(_drawerToggle);
        getSupportActionBar().setIcon(R.drawable.ic_drawer);

	}
	
	
	
	/**
	 * Rebuilds the alerts drawer from the cached alerts. It flags each alert as new or seen,
	 * refreshes the menu badge, updates the header's new counter and switches the "no alerts"
	 * message.
	 */
	protected void bindAlerts() {
		
		AlertsDrawerListAdapter alertsDrawerListAdapter = new AlertsDrawerListAdapter(this);
		List<Feed> alerts = getAlerts();
		// Must run before the adapter gets the list, because the adapter shows each alert's new
		// flag.
		setIsNew(alerts);
		invalidateOptionsMenu();
		// getAlerts returns an empty list rather than null, so a cache miss counts as having no
		// alerts.
		boolean alertsExist = alerts != null && alerts.size() > 0;
		long currentTimeStamp = SettingsManager.getLong(this, LATEST_ALERT_TIME_STAMP, 0);
		// Counts alerts later than the stored mark. With the mark at 1000 and alerts at 900, 1200
		// and 1500, this gives 2.
		int newAlerts = calculateNewAlerts(currentTimeStamp, alerts);
		
		TextView headerNewCounter = (TextView) findViewById(R.id.alerts_drawer_header_new_counter);
		if (headerNewCounter != null) {
			headerNewCounter.setVisibility(alertsExist ? View.VISIBLE : View.GONE);
			headerNewCounter.setText(MessageFormat.format(ReplacableText._0_NEW.getText(), newAlerts));
		}
		alertsDrawerListAdapter.setList(alerts);
		// initAlertsDrawerHeader adds a header before this runs, so ListView wraps the adapter in
		// a HeaderViewListAdapter. This branch therefore replaces the adapter on every call
		// instead of notifying the old one.
		if (_alertsDrawerList.getAdapter() == null || _alertsDrawerList.getAdapter() instanceof HeaderViewListAdapter) {
			_alertsDrawerList.setAdapter(alertsDrawerListAdapter);
		} else {
			try {
				((BaseAdapter)_alertsDrawerList.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
		
		// The header is found through the list because it was added as a list header view.
		LinearLayout headerLayout = (LinearLayout) _alertsDrawerList.findViewById(R.id.alerts_drawer_header);

		if (!alertsExist) {
			headerLayout.findViewById(R.id.alerts_drawer_header_no_alerts).setVisibility(View.VISIBLE);
		} else {
			headerLayout.findViewById(R.id.alerts_drawer_header_no_alerts).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Returns the cached alerts, or an immutable empty list when nothing is cached.
	 */
	protected List<Feed> getAlerts() {
		AlertsBean alertsBean = (AlertsBean) DataProvider.getInstance(this).getCachedData(Urls.ALERTS);
		List<Feed> emptyList = Collections.emptyList();
		List<Feed> alertsData = alertsBean == null ? emptyList	: alertsBean.getAlertsList(); 
		return alertsData;
	}
	
	/** Saves the timestamp of the latest alert, marking all current alerts as seen */
	private void saveTimeStamp(List<Feed> alerts) {
		// Keeps the largest timestamp. For alerts at 1200 and 1500 it stores 1500, so neither
		// counts as new afterwards. An empty list stores 0.
		long latest = 0;
		try {
			for (Feed item : alerts) {
				String dateStr = item.getDateLongStr();
				Long dateTimeInMillis = Long.parseLong(dateStr);
				if (dateTimeInMillis > latest) {
					latest = dateTimeInMillis;
				}
			}
		} catch (NumberFormatException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		// If a timestamp fails to parse, the loop stops there and the largest value seen so far is
		// still saved.
		SettingsManager.setLong(this, LATEST_ALERT_TIME_STAMP, latest);
		
	}

	/**
	 * Marks each alert as new or seen by comparing its timestamp with the stored mark. A null list
	 * is skipped.
	 */
	private void setIsNew(List<Feed> alerts) {
		if (alerts != null) {
			for (Feed item : alerts) {
				item.setNew(getIsNew(item));
			}
		}
	}

	/**
	 * An alert is new when its parsed timestamp is strictly greater than the stored mark. The mark
	 * is read again from settings for each alert.
	 */
	private boolean getIsNew(Feed feed) {
		long currentTimeStamp = SettingsManager.getLong(this, LATEST_ALERT_TIME_STAMP, 0);
		ClientLog.d(LOG_TAG, "currentTimeStamp " + currentTimeStamp);
		String feedDateStr = feed.getDateLongStr();
		long feedDateLng = Long.parseLong(feedDateStr);
		return feedDateLng > currentTimeStamp;
	}

	
	/**
	 * Builds the navigation header only once. The header-count guard keeps a repeat call from
	 * adding a second header or a second observer.
	 */
	protected void initNavigationDrawerHeader() {
		if (_navigationDrawerList.getHeaderViewsCount() == 0) {
			ClientLog.i(LOG_TAG, "initNavigationDrawerHeader");
			LayoutInflater navigationDrawerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated header is kept in a field, because the user-name and accounts methods
			// update it later.
			_navigationDrawerHeaderView = navigationDrawerInflater.inflate(R.layout.navigation_drawer_header, null, false);
			final LoginManager loginManager = getMyApplication().getLoginManagerInstance();
			
			if (_userNameObserver == null) {
				_userNameObserver = new ContentObserver(getHandler()) {

					@Override
					public void onChange(boolean selfChange) {
						initUserNameInDrawer(loginManager, true);
					}
				};
				getContentResolver().registerContentObserver(PIASettingsManager.EventURIs.SAVE_USER_CREDENTIALS,
						false, _userNameObserver);
			}
			// The header takes list position 0, so drawer items start at position 1 in selectItem.
			_navigationDrawerList.addHeaderView(_navigationDrawerHeaderView);

			if (loginManager.isAnonymousUser(this)) {
				_navigationDrawerHeaderView.findViewById(R.id.drawer_user_name_top_border).setVisibility(View.GONE);
				_navigationDrawerHeaderView.findViewById(R.id.drawer_user_name).setVisibility(View.GONE);
			} else {
				initUserNameInDrawer(loginManager, false);
			}	
			/** The appearance will change according to whether or not the user has accounts */
			_navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_layout).setVisibility(View.GONE);
			// The accounts block is hidden until this method finds cached accounts, and then it is
			// shown.
			initNavigationDrawerHeaderAccounts();
		} else {
			ClientLog.i(LOG_TAG, "initNavigationDrawerHeader not need");
		}
	}

	/**
	 * Shows the saved user name and its border when credentials with a non-empty name exist, and
	 * hides both otherwise. The fromObserver flag does not change the result.
	 */
	public void initUserNameInDrawer(LoginManager loginManager, boolean fromObserver) {
		Credentials credentials = loginManager.getCredentials(this, true);
		
		if( credentials != null && !TextUtils.isEmpty(credentials.getUserName()) ) {
			((TextView) _navigationDrawerHeaderView.findViewById(R.id.drawer_user_name)).setText(credentials.getUserName());
			_navigationDrawerHeaderView.findViewById(R.id.drawer_user_name).setVisibility(View.VISIBLE);
			_navigationDrawerHeaderView.findViewById(R.id.drawer_user_name_top_border).setVisibility(View.VISIBLE);
		} else {
			_navigationDrawerHeaderView.findViewById(R.id.drawer_user_name_top_border).setVisibility(View.GONE);
			_navigationDrawerHeaderView.findViewById(R.id.drawer_user_name).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Draws all text and changes display according to whether the user has accounts
	 */
	protected void initNavigationDrawerHeaderAccounts() {
		// With no cached accounts the whole section is left as it is, hidden on first build. The
		// accounts observer calls this method again once data arrives.
		final AccountsBean accountsBean = (AccountsBean) DataProvider.getInstance(this).getCachedData(Urls.ACCOUNTS);
		
		if (accountsBean != null) {
			_navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_layout).setVisibility(View.VISIBLE);
			final int size = accountsBean.getAccounts().size();
			// Passes the count and a plural suffix to the replaceable text: 1 account gives an
			// empty suffix, and 3 accounts give "s".
			String firstLine = MessageFormat.format(ReplacableText._0_ACCOUNTS.getText(), size, size == 1 ? "" : "s");
			TextView firstLineView = (TextView) _navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_first_line);
			firstLineView.setText(firstLine);
			
			// Counts accounts whose status is not OK. Zero hides the second line, and for example
			// 2 shows the "need attention" text with 2.
			int attentionCounter = 0;
			Iterator<AccountBean> iterator = accountsBean.iterator();
			while (iterator.hasNext()) {
				AccountBean account = iterator.next();
				if (!account.isStatusOk()) {
					attentionCounter ++; 
				}
			}
			TextView secondLineTextView = (TextView) _navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_second_line);
			if (attentionCounter == 0) {
				secondLineTextView.setVisibility(View.GONE);
			} else {
				secondLineTextView.setVisibility(View.VISIBLE);
				String secondLine = MessageFormat.format(ReplacableText._0_ACCOUNTS_NEED_ATTENTION.getText(), attentionCounter);
				secondLineTextView.setText(secondLine);
			}
			final View accountsButton = _navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_layout);
			// With no accounts the section is not clickable and shows no arrow. Otherwise it uses
			// the button selector background and opens the accounts list.
			if (accountsBean.isEmpty()) {
				accountsButton.setClickable(false);
				accountsButton.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
				_navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_action_arrow).setVisibility(View.GONE);
			} else {
				accountsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigation_drawer_header_button_selector));
				accountsButton.setClickable(true);
				accountsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The error count is read when the section is clicked, from the bean
						// captured at bind time.
						final int errorSize = accountsBean.getAccountsInError().size(); 
						MixpanelEvent event = new MixpanelEvent("Menu/Accounts")
								.addProp("number of linked accounts in error state", errorSize);
								Reporter.getInstance(OverviewActivity.this).reportEvent(event); 
						showAccountListActivity();
						Reporter.getInstance(OverviewActivity.this).reportEvent(new Event("A-S9-Accounts"));
						Reporter.getInstance(OverviewActivity.this).reportEvent(new AnalyticsEvent("/ActionsTray/", "Accounts"));

					}
				});

				_navigationDrawerHeaderView.findViewById(R.id.drawer_accounts_action_arrow).setVisibility(View.VISIBLE);
			}
			final View refreshAllButton = _navigationDrawerHeaderView.findViewById(R.id.drawer_refresh_all_button);
			final ProgressBar refreshAllProgressBar = (ProgressBar) _navigationDrawerHeaderView.findViewById(R.id.drawer_refresh_all_progress_bar);
			refreshAllProgressBar.setVisibility(View.GONE);
			// Asks the limitations for the "refreshAll" screen status with 2 as the default. Only
			// a status of 1 shows the button, so a missing entry hides it.
			int screenStatus = LimitationsManager.getScreenStatus("refreshAll", 2);
			if (1 == screenStatus) {
				refreshAllButton.setVisibility(View.VISIBLE);
			} else {
				refreshAllButton.setVisibility(View.GONE);
			}
			// While a refresh runs, the button is swapped for a progress bar. Both success and
			// failure swap them back.
			refreshAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshAllButton.setVisibility(View.GONE);
					refreshAllProgressBar.setVisibility(View.VISIBLE);
					
					MixpanelEvent event = new MixpanelEvent("Menu/Refresh all")
							.addProp("number of accounts", size);
					Reporter.getInstance(OverviewActivity.this).reportEvent(event);
					
					AccountsListActivity.callRefreshAll(OverviewActivity.this, new ServiceCaller<Object>() {

						@Override
						public void success(Object result) {
							refreshAllButton.setVisibility(View.VISIBLE);
							refreshAllProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void failure(Object result, String messageResourse) {
							// Failure reuses the success path, so the button comes back either
							// way.
							success(null);
						}
					});
					Reporter.getInstance(OverviewActivity.this).reportEvent(new Event("A-S9-RefreshAll"));
					Reporter.getInstance(OverviewActivity.this).reportEvent(new AnalyticsEvent("/ActionsTray/", "RefreshAll"));

				}
			});
		}
		
	}
	

	/**
	 * Adds a header to the alerts list once, as a non-selectable view, with the title, a hidden
	 * new counter and today's date.
	 */
	protected void initAlertsDrawerHeader() {
		if (_alertsDrawerList.getHeaderViewsCount() == 0) {
			LayoutInflater alertsDrawerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertsDrawerHeaderView = alertsDrawerInflater.inflate(R.layout.alerts_drawer_header, null, false);
			// Passing false as isSelectable keeps header taps from acting like alert clicks.
			_alertsDrawerList.addHeaderView(alertsDrawerHeaderView, null, false);
			((TextView) alertsDrawerHeaderView.findViewById(R.id.alerts_drawer_header_title)).setText(ReplacableText.YOUR_ALERTS.getText());
			
			TextView newCounter = (TextView) alertsDrawerHeaderView.findViewById(R.id.alerts_drawer_header_new_counter);
			newCounter.setVisibility(View.GONE);
			TextView date = (TextView) alertsDrawerHeaderView.findViewById(R.id.alerts_drawer_header_date);
			Date currentDate = new Date();
			// Builds the date from an uppercased weekday abbreviation followed by ", ", the month
			// abbreviation and a two-digit day, in the default locale.
			String formatedDate = new SimpleDateFormat("EEE").format(currentDate).toUpperCase() + new SimpleDateFormat(", MMM dd").format(currentDate);
			date.setText(formatedDate);
		}
	}
	
	/**
	 * Gets the cached login XML asynchronously and loads its text replacements. A null XML is
	 * skipped, and failures are only logged.
	 */
	private void processLoginXml(){
		ServiceCaller<String> caller = new ServiceCaller<String>() {
			@Override
			public void success(String loginXml) {
				if(loginXml != null) {
					ReplaceableTextManager.loadReplacements(loginXml);
				}
			}
			@Override
			public void failure(Object result, String messageResourse) {
				ClientLog.e(LOG_TAG, "Error! " + messageResourse);
			}
		};
		DataProvider.getInstance(this).getCachedData(PIASettingsManager.XML_URIs.LOGIN_XML_URI, getHandler(), caller);
	}
	
	/**
	 * Counts alerts with a timestamp later than currentTimeStamp. A null list gives 0, and a parse
	 * error stops the count and returns what was counted so far.
	 */
	private int calculateNewAlerts(long currentTimeStamp, List<Feed> alerts) {
		int newAlerts = 0;
		try {
			if (alerts != null) {
				for (Feed data : alerts) {
					String feedDateStr = data.getDateLongStr();
					long feedDateLng = Long.parseLong(feedDateStr);
					if (feedDateLng > currentTimeStamp) {
						newAlerts++;
					}
				}
			} else if (getMyApplication().getFetchState(toFetchUri(Urls.ALERTS)).intValue() == CheckApplication.FETCH_ACTIVE) {
				// Both this branch and a null list with no active fetch lead to 0.
				return 0;
			}
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
		return newAlerts;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	/**
	 * Syncing the toggle after the activity is restored gets the drawer indicator right for the
	 * current drawer state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		_drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Passes configuration changes to the toggle so its icon stays right after rotation.
	  _drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles the home icon as the navigation drawer toggle, the alerts item as the alerts drawer
	 * toggle, and the scan and present items. Any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { 
            if (_drawerLayout.isDrawerOpen(_navigationDrawerList)) {
                _drawerLayout.closeDrawer(_navigationDrawerList);
            } else {
            	_drawerLayout.openDrawer(_navigationDrawerList);
				Reporter.getInstance(getApplicationContext()).
				reportEvent(new MixpanelEvent("Overview/Menu"));
                
                if (_drawerLayout.isDrawerOpen(_alertsDrawerList)) {
                	_drawerLayout.closeDrawer(_alertsDrawerList);
                }
                
            }
        } else if (item.getItemId() == R.id.action_bar_alerts) {
        	if (_drawerLayout.isDrawerOpen(_alertsDrawerList)) {
        		_drawerLayout.closeDrawer(_alertsDrawerList);
                noNewAlerts();
        	} else {
        		_drawerLayout.openDrawer(_alertsDrawerList);

                if (_drawerLayout.isDrawerOpen(_navigationDrawerList)) {
                	_drawerLayout.closeDrawer(_navigationDrawerList);
                }
 
        		// The reported count uses the stored mark before it is updated. The mark only
        		// moves when the drawer closes, so this is the number of unseen alerts.
        		long currentTimeStamp = SettingsManager.getLong(this, LATEST_ALERT_TIME_STAMP, 0);
        		List<Feed> alerts = getAlerts();
				int newAlerts = calculateNewAlerts(currentTimeStamp, alerts);

				MixpanelEvent event = new MixpanelEvent("Overview/Alerts")
						.addProp("number of alerts", newAlerts);
				Reporter.getInstance(getApplicationContext()).reportEvent(event);
        	}
        }
		else if(item.getItemId() == R.id.action_bar_scan) {
			// launch the activity for scanning
			startActivityForResult(ScanOrManualActivity.getCreationIntent(this), 0);
		    Reporter.getInstance(getApplicationContext()).reportEvent(new MixpanelEvent("Camera")
		    .addProp("source", "overview")
		    );
		}
		else if(item.getItemId() == R.id.action_bar_present) {
			// launch the dialog for rewards
			showRewardPopup();
		}
		else return super.onOptionsItemSelected(item);
		
		// Every item handled above is reported as consumed.
		return true;
	}
	
	/**
	 * Inflates the action bar menu only while the navigation drawer is closed. The drawer
	 * callbacks rebuild the menu on open and close, so the items disappear while that drawer is
	 * showing.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (!((_drawerLayout != null && _navigationDrawerList != null) && _drawerLayout.isDrawerOpen(_navigationDrawerList))) {
			getSupportMenuInflater().inflate(R.menu.action_bar, menu);
			MenuItem scanItem = menu.findItem(R.id.action_bar_scan);
			// Only show oscar button is enabled, otherwise, disable it
			boolean isOscaraEnabled = OscarHelper.getInstance(this).isOscarEnabled();
			scanItem.setVisible(isOscaraEnabled);
			if(isOscaraEnabled) {
				Reporter.getInstance(this).reportEvent(new Event("PV-S1-oscarButton"));
			}
			// Adds the payment reward item for screen "S1". invalidateOptionsMenu after a
			// marketing fetch rebuilds the menu so this step runs again.
			PIAPaymentsActivity.addPaymentRewardMenu(this, menu, "S1");
			for (int i = 0 ; i < menu.size(); i++) {
				final MenuItem menuItem = menu.getItem(i);
				// Items use custom action views, which do not trigger menu selection on their own.
				// Each click is sent back through performIdentifierAction, so it reaches
				// onOptionsItemSelected.
				menuItem.getActionView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.performIdentifierAction(menuItem.getItemId(), 0);
					}
				});
			}
		}
		
		return true;
	}
	
	/**
	 * Updates the alerts badge on every menu preparation. It shows the unseen count over one
	 * background, or hides it over another when there are none.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_bar_alerts);
		long currentTimeStamp = SettingsManager.getLong(this,LATEST_ALERT_TIME_STAMP, 0);
		List<Feed> alerts = getAlerts();
		
		// The alerts item is missing while the navigation drawer is open, because the menu is then
		// empty, so the null check skips the badge.
		if (item != null && alerts != null) {
			int newAlerts = calculateNewAlerts(currentTimeStamp, alerts);
			View actionView = item.getActionView();
			TextView actionBarAlerts = (TextView) actionView.findViewById(R.id.action_bar_alerts_amount);
			
			if (newAlerts > 0) {
				actionBarAlerts.setVisibility(View.VISIBLE);
				actionBarAlerts.setText(String.valueOf(newAlerts));

				Drawable drawable = getResources().getDrawable(R.drawable.actionbar_alerts_background);
				// Both backgrounds are set to 80% opacity: round(255 × 0.8) = 204.
				int opacity = (int) Math.round(255 * 0.8);
				drawable.setAlpha(opacity);
				actionView.findViewById(R.id.action_bar_alerts_background).setBackgroundDrawable(drawable);
			} else {
				actionBarAlerts.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable((R.drawable.actionbar_no_alerts_background));
				int opacity = (int) Math.round(255 * 0.8);
				drawable.setAlpha(opacity);

				actionView.findViewById(R.id.action_bar_alerts_background).setBackgroundDrawable(drawable);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Positions count the header at 0, so the menu items are 1 to 7. Position 0 and any other
	 * value fall to the default and do nothing.
	 */
	private void selectItem(int position) {
		switch (position) {
		// Home only marks the item and closes the drawer, because this screen is already home.
		case 1:
			_navigationDrawerList.setItemChecked(position, true);
			_drawerLayout.closeDrawer(_navigationDrawerList);
			Reporter.getInstance(this).reportEvent(new MixpanelEvent("Menu/Home"));
			break;
		// Sets the analytics source before opening the add-account flow.
		case 2:
			MixpanelEvent.setSource("main menu");
			showAccountsCategoryActivity("NavigationDrawer_AddAccount");
			break;
		case 3:
			BillsBean bills = (BillsBean) DataProvider.getInstance(this).getCachedData(Urls.BILLS);
			Intent intent;
			// With cached bills that are not empty this opens the payments list. Otherwise,
			// including a cache miss, it opens the pay-anyone flow as an anonymous biller.
			if (bills != null && !bills.isEmpty()) {
				Reporter.getInstance(this).reportEvent(new MixpanelEvent("Bills list", true));
				intent = PIAPaymentsActivity.getCreationIntent(this, getBatchReportTrackingId(), false, null);
			} else {
				Reporter.getInstance(this).reportEvent(new MixpanelEvent("Pay any bill", true));
				intent = PayAnyoneActivity.getCreationIntent(this, null, PayAnyoneActivity.BigBillerType.ANONYMOUS);
			}
			startActivityForResult(intent, 0);
			MixpanelEvent.setSource("main menu");
			break;

		case 4:
			showReportsMainBillpay();
			break;
		case 5:
			Reporter.getInstance(OverviewActivity.this).reportEvent(new MixpanelEvent("Menu/Share"));
			SettingsActivity.doShareAppWithFriend(this);
			break;
		case 6:
			Reporter.getInstance(OverviewActivity.this).reportEvent(new MixpanelEvent("Menu/Settings"));
			showSettingsActivity();
			break;
		case 7:
			Reporter.getInstance(OverviewActivity.this).reportEvent(new MixpanelEvent("Menu/Tour"));
			tour();
			break;
		default:
			break;
		}
	}

	protected void tour() {
		Intent intent = TourActivity.getCreationIntent(this);
		startActivityForResult(intent, 0);
	}

	/**
	 * Sends drawer item clicks to selectItem with the raw list position, header included.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Gives the base class every observer this screen may register. Entries stay null when their
	 * init method has not run yet, for example the overview observer before the first fetch
	 * returns, or the credit guard observer before initCreditGuardAccountDetailsObserver is
	 * called.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		// Arrays.asList returns a fixed-size list backed by these values, which may include nulls.
		return Arrays.asList(
			_alertsObserver,
			_accountsObserver,
			_limitationsObserver,
			_overviewObserver,
			_marketingObserver,
			_fetchObserver,
			_offersObserver,
			_cashRewardsObserver,
			_creditGuardAccountDetailsObserver,
			_userNameObserver);
	}

	/**
	 * Binds the given overview to all three tile controllers and runs any interrupt it carries. A
	 * null overview leaves the screen unchanged.
	 */
	protected void initOverview(OverviewBean overview) {
		// bind UI to fetched data
		if (overview != null) {
			// Fades only when the activity is in the foreground and the data differs from what was
			// last bound.
			boolean fadeNewData = isForeground() && overview != null && !overview.equals(_oldOverview);
			// The delay is 0 only when the previously bound overview equals the placeholder, so
			// real data replaces the "--" tiles at once. Otherwise it is 1000 ms.
			_fadeAnimationDelay = DUMMY_OVERVIEW.equals(_oldOverview) ? 0 : 1000;
			// Must be updated after the two checks above, because both compare against the
			// previous value.
			_oldOverview = overview;
			_moneyTileController.init(overview, fadeNewData);
			_billsTileController.init(overview, fadeNewData);
			_tilesStripController.init(overview, fadeNewData);
			// An interrupt inside the overview runs each time this overview is bound, including
			// rebinds from the observer.
			final String interrupt = overview.getInterrupt();
			if (!TextUtils.isEmpty(interrupt)) {
				new WebViewInteruptClient(this).doInterupt(null, interrupt);
			}
		}
	}
	
	/**
	 * Registers one observer for a single account's details URI, and it rebinds the tile strip on
	 * changes. Only the first accountId passed is used, because later calls see the observer
	 * already set.
	 */
	public void initCreditGuardAccountDetailsObserver(String accountId) {
		if (_creditGuardAccountDetailsObserver == null) {
			_creditGuardAccountDetailsObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					_tilesStripController.init(((OverviewBean)DataProvider.getInstance(OverviewActivity.this).getCachedData(Urls.OVERVIEW)), false);
				}
			};
			getContentResolver().registerContentObserver(PIAAccountDetailsActivity
					.getUri(accountId, PIASettingsManager.getInstance(), this),
					false, _creditGuardAccountDetailsObserver);
		}
	}

	/**
	 * Used only by restoreOverviewState, with either the decoded state or a fresh one.
	 */
	private void setOverviewState(OverviewState oveviewState) {
		_oveviewState = oveviewState;
	}

	/**
	 * Never returns null. A missing state is created here on first use and kept, so later calls
	 * share the same object.
	 */
	public OverviewState getOverviewState() {
		_oveviewState = _oveviewState == null ? new OverviewState() : _oveviewState;
		return _oveviewState;
	}
	
	/**
	 * Init text view with data of specified Text object. If there is no Text object, then set empty
	 * text. Use the text's color if specified, otherwise the default color. Set bold typeface if
	 * style explicitly specify bold
	 * 
	 * @param textView
	 * @param textData
	 */
	public void initTextView(TextView textView, Text textData) {
		// A null Text clears the view but leaves its color and typeface as they were.
		if(textData == null) {
			// If textData in not set, then set empty text view.
			textView.setText(null);
		}
		else {
			textView.setText(textData.getText());
			String color = textData.getColor();
			// Set default color for text, if color specified 
			if (!TextUtils.isEmpty(color)) {
				// Color.parseColor throws IllegalArgumentException for an unparseable string, such
				// as "#5A5A5A" without the '#'.
				textView.setTextColor(Color.parseColor(color));
			}
			else {
				textView.setTextColor(getResources().getColor(R.color.DarkGray));
			}
            
			String style = textData.getStyle();
            // Only the exact lowercase string "bold" gives a bold typeface. Any other value, or
            // null, resets to the default.
            textView.setTypeface("bold".equals(style) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}
	
    /**
     * Shows the left indicator for page 0 and the right one for page 1. Any other position leaves
     * both indicators unchanged.
     */
    protected void indicatePageSelected(int position, int tileLeftIndicator,  int tileRightIndicator) {
		switch (position) {
			case 0:
				findViewById(tileLeftIndicator).setVisibility(View.VISIBLE);
				findViewById(tileRightIndicator).setVisibility(View.INVISIBLE);
				break;
			case 1:
				findViewById(tileLeftIndicator).setVisibility(View.INVISIBLE);
				findViewById(tileRightIndicator).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
    
	/**
	 * Land-mine content shows only when both drawers exist and are closed, no interrupt path is
	 * pending in the intent, and the tour dialog is not showing.
	 */
	@Override
	public boolean isShownOnLandMine() {
		final Intent intent = getIntent();
		String interruptPathFromRootActivity = intent.getStringExtra(INTERUPT_PATH);

		// On LandMine item is shown only if no drawer is open
        boolean isShownOnLandMine = _drawerLayout != null
				&& _alertsDrawerList != null
				&& _navigationDrawerList != null
				&& !_drawerLayout.isDrawerOpen(_alertsDrawerList)
				&& !_drawerLayout.isDrawerOpen(_navigationDrawerList);
     		// onPause blanks the interrupt path, so after the first pause a pending interrupt no
     		// longer blocks this.
     		return isShownOnLandMine && TextUtils.isEmpty(interruptPathFromRootActivity) && !(_tourDialog != null && _tourDialog.isShowing());
	}

	/**
	 * Suppresses the base class's automatic reporting while an interrupt is pending, either from
	 * the intent or from the on-open setting.
	 */
	@Override
	protected boolean shouldReport() {
		boolean shouldReport = true;
		// A null intent does not block reporting.
		shouldReport &= (getIntent() != null) ? TextUtils.isEmpty(getIntent().getStringExtra(INTERUPT_PATH)) : true;
		shouldReport &= TextUtils.isEmpty(PIASettingsManager.getOnOpenInterrupt(this)); 
		return shouldReport;
	}

	/**
	 * True only when the launch intent set the after-registration flag, and this suppresses the
	 * tour dialog.
	 */
	private boolean isAfterRegister() {
		return getIntent().getBooleanExtra(AFTER_REGISTRATION_PARAM, false);
	}

	/**
	 * Builds the launch intent that carries every extra this screen reads. The Boolean arguments
	 * are stored as Serializable values, and getBooleanExtra reads a null one back as false.
	 */
	public static Intent getCreationIntent(Context context, boolean isAfterRegister, String interuptPath, Serializable interupObject, Boolean shouldAlertsBeUp, Boolean isFromInterrupt, boolean isAutoLogin) {
		ClientLog.i(LOG_TAG, "getCreationIntent");
		Intent intent = new Intent(context, OverviewActivity.class);
		intent.putExtra(AFTER_REGISTRATION_PARAM, isAfterRegister);
		intent.putExtra(INTERUPT_PATH, interuptPath);
		intent.putExtra(INTERUPT_OBJECT, interupObject);
		// Read back by raiseAlertsIfNeeded. Null or false leaves the alerts drawer closed.
		intent.putExtra(SHOULD_ALERTS_BE_UP, shouldAlertsBeUp);
		intent.putExtra(IS_FROM_INTERRUPT_EXTRA, isFromInterrupt);
		intent.putExtra(IS_AUTO_LOGIN, isAutoLogin);
		return intent;
	}
	
	@Override
	protected void doOnCloseAllActivities(int requestCode) {
	}

	@Override
	public String getBatchReportScreenName() {
		return NAME;
	}

	@Override
	public boolean shouldReportPageStates() {
		return false;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	/**
	 * Marks every cached alert as seen by saving the newest timestamp, then rebinds so that the
	 * counter and new flags reset.
	 */
	public void noNewAlerts() {
		AlertsBean alertsBean = (AlertsBean) DataProvider.getInstance(this).getCachedData(Urls.ALERTS);
		List<Feed> data = alertsBean == null ? null : alertsBean.getAlertsList();
		if (data != null) {
			// With no cached alerts the stored mark stays as it is, and only the rebind happens.
			saveTimeStamp(data);
		}
		bindAlerts();
	}	
	/**
	 * @return delay the delay used in fade in animations 
	 */
	public long getFadeAnimationDelay() {
		return _fadeAnimationDelay;
	}
	
	/**
	 * Runs the user-state-0 check only when the marketing data has a rule, its flag is true, and
	 * its name matches USER_STATE_0 ignoring case.
	 */
	private void runUserStateRules(MarketingDataBean marketingDataBean) {
		Pair<String, Boolean> userStateRule = marketingDataBean != null ? marketingDataBean.getUserCommuncationRule() : null;
		// run when the rule is set, its flag is on and the rule is user state 0
		if ( userStateRule != null && userStateRule.second && Events.USER_STATE_0.equalsIgnoreCase(userStateRule.first)) {
			runUserState0Update();
		}
	}
	
	/** reports an event if the user is in state 0 */
	public void runUserState0Update() {
		// Captured for the nested callbacks, where "this" would mean the anonymous caller.
		final OverviewActivity activity = this;
		
		// Last step of the chain: the event is reported only if the receipts list exists and is
		// empty.
		final ServiceCaller<ReceiptsBean> receiptsCaller = new ServiceCaller<ReceiptsBean>() {
			
			@Override
			public void success(ReceiptsBean data) {
				// A null receipts list counts as unknown rather than empty, so no event is sent.
				if ( data != null && data.getReceiptsList() != null && data.getReceiptsList().size() == 0) {
					Reporter.getInstance(activity).reportEvent(new Event(Events.USER_STATE_0));
				}
			}
			
			@Override
			public void failure(Object result, String messageResourse) {
			}
		};
		
		// Middle step: receipts are fetched only when no bill has a configured product config. A
		// null bills list ends the chain.
		final ServiceCaller<BillsBean> BillsBeanCaller = new ServiceCaller<BillsBean>() {
			
			@Override
			public void success(BillsBean data) {
				
				if ( data != null && data.getBillsList() != null) {
					boolean hasConfigures = false;
					List<BillBean> billsList = data.getBillsList();
					for (BillBean billBean : billsList) {
						// Bills without a product config bean count as not configured.
						if (billBean.getProductConfigBean() != null && billBean.getProductConfigBean().isConfigured()) {
							hasConfigures = true;
							break;
						}
					}
					// One configured bill is enough to stop, so the user is not counted as state
					// 0.
					if (!hasConfigures) {
						DataProvider.getInstance(activity).getData(Urls.RECEIPTS, receiptsCaller, false);
					} else {
						return;
					}
				} else {
					return;
				}
			}
			
			@Override
			public void failure(Object result, String messageResourse) {
			}
		};
		
		// First step: the chain goes on to bills only when at least one account exists. Failures
		// at any step end the chain quietly.
		ServiceCaller<AccountsBean> accountsCaller = new ServiceCaller<AccountsBean>() {
			
			@Override
			public void success(AccountsBean data) {
				if ( data != null && data.getAccounts() != null) {
					if (data.getAccounts().size() > 0) {
						DataProvider.getInstance(activity).getData(Urls.BILLS, BillsBeanCaller, false);
					}
				}
			}
			
			@Override
			public void failure(Object result, String messageResourse) {
			}
		};
		// Starts the chain from the accounts data, so the steps run in order: accounts, then
		// bills, then receipts.
		DataProvider.getInstance(this).getData(Urls.ACCOUNTS, accountsCaller, false);
	}
	
	/**
	 * Returns the source shared through MixpanelEvent, which selectItem sets to "main menu" before
	 * opening some flows.
	 */
	@Override
	public String getMixPanelSource() {
		return MixpanelEvent.getSource();
	}


}
