/*
 * Base activity that the app's screens extend. It fixes the lifecycle order and exposes protected
 * hooks, which subclasses override because onCreate, onStart, onStop and onActivityResult are
 * final. It registers content observers so that app-wide signals reach every live screen: close
 * app, refresh state, landmine offers, site down and authentication failure. It sends screen and
 * event reports to Google Analytics, Facebook, AppsFlyer and a local report store. It drives
 * fragment navigation through one container and a back stack listener. It also passes special
 * result codes up the chain of activities started for result, so that one child can unwind all of
 * its parents.
 */
package com.elrezo.android.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.data.user.UserDataProvider;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.SiteDownWebActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.GreenAnimationFragment;
import com.elrezo.check.billpay.method.CCHolderInformation;
import com.elrezo.check.billpay.method.ConfigureCCPaymentMethod;
import com.elrezo.check.billpay.paymentHub.PaymentFinishFragment;
import com.elrezo.check.billpay.paymentHub.PaymentHubFragment;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.landmine.LandMineFactory;
import com.elrezo.check.landmine.LandMineIntentBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.provider.PIAContentProvider;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractActivity extends SherlockFragmentActivity {

	protected static final int MENU_ITEM_SEARCH = 4;
	protected static final int MENU_ITEM_HELP = 5;
	protected static final int MENU_ITEM_ABOUT = 6;

	/**
	 * Service ids passed to doOnServiceConnected; bindJobRunnerService is the only caller here,
	 * and it passes SERVICE_ID_JOB_RUNNER_SERVICE.
	 */
	protected static final int SERVICE_ID_IMAGE_SERVICE = 1;
	protected static final int SERVICE_ID_JOB_RUNNER_SERVICE = 2;
	public static final int MENU_ITEM_HOME = 3;

	/**
	 * Fade-in and fade-out for the loading bar, built in setUpdatingAnimation; they stay null when
	 * the layout has no loading_progress_bar view.
	 */
	protected Animation _updatingAnimationEnter;
	protected Animation _updatingAnimationExit;
	/**
	 * True only while the fade-out runs, because only the exit animation has a listener; both show
	 * and hide skip their work while it is set.
	 */
	protected boolean _isAnimating;
	/**
	 * Set by finish() and read through finished(); it is never reset.
	 */
	private boolean _finished;
	/**
	 * True between onResume and onPause, read through isForeground().
	 */
	private boolean _foreground;

	private static final String LOG_TAG = "AbstractActivity";
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Request codes exposed to subclasses; startActivity and startImplicitActivity in this class
	 * always use request code 1000.
	 */
	public static final int REQUEST_SET_REMINDER_OR_LINK = 2000;

	public static final int REQUEST_SET_REMINDER_OR_EDIT = 2001;
	public static final int REQUEST_SET_REMINDER = 2002;
	/**
	 * Result codes that travel up the activity chain. onActivityResult copies the code into this
	 * activity's own result and then runs the matching hook, which by default finishes. In this
	 * way one code set by a child closes each parent in turn.
	 */
	public static final int RESULT_CLOSE_ALL_ACTIVITIES = 1001;
	public static final int RESULT_CLOSE_APP = 1002;
	public static final int RESULT_RESUME_APP = 1003;
	public static final int RESULT_RESUME_APP_ON_REGISTER = 1004;
	public static final int RESULT_COLLAPSE_TO_DASHBOARD = 1005;
	public static final int RESULT_COLLAPSE_TO_REGISTER = 1006;
	public static final int RESULT_COLLAPSE_TO_LOGIN = 1007;
	public static final int RESULT_FAILED = 1007;
	/**
	 * The view with id loading_progress_bar, assigned in setUpdatingAnimation; the update handlers
	 * below read its visibility, so they are only reached through setUpdating, which first checks
	 * that the view exists.
	 */
	protected View _loading;
	protected View _mainLayout;

	/**
	 * Built in every onCreate and registered only from onResume to onPause, so site-down, landmine
	 * and login-collapse reactions happen only on the screen in the foreground.
	 */
	private ContentObserver _landMineObserver;
	private ContentObserver _siteDownObserver;
	private ContentObserver _authenticationFailObserver;

	/**
	 * Shows the bar while anything is updating, whether that is fetching or accounts refreshing.
	 * Example: isFetching false and isRefreshing true give isUpdating true, so a GONE bar fades
	 * in.
	 */
	protected final UpdateHandler _regularUpdateHandler = new UpdateHandler() {
		public void doAtRefreshStart() {
		};
		
		public CharSequence getRefreshText() {
			return ReplacableText.REFRESHING_BAR_TEXT.getText();
		}
		
		public void handleAnimationWhenUpdating(boolean isFetching, boolean isRefreshing, boolean isUpdating) {
			// Checking visibility first keeps a visible bar from restarting its fade-in and a
			// hidden bar from starting a fade-out.
			if (isUpdating && _loading.getVisibility() == View.GONE) {
				showUpdatingAnimation();
			}else if (!isUpdating && _loading.getVisibility() == View.VISIBLE) {
				hideUpdatingAnimation();
			}
		}

		public CharSequence getUpdateText() {
			return "Updating ";
		}
	};
	
	/**
	 * Starts each update by fading the bar out, then follows only isFetching, so account refreshes
	 * alone never show the bar through this handler.
	 */
	final UpdateHandler _autoUpdateHandler = new UpdateHandler() {
		public void doAtRefreshStart() {
			hideUpdatingAnimation();
		};
		
		public CharSequence getRefreshText() {
			return ReplacableText.REFRESHING_BAR_TEXT.getText();
		}
		
		public void handleAnimationWhenUpdating(boolean isFetching, boolean isRefreshing, boolean isUpdating) {
			if (isFetching && _loading.getVisibility() == View.GONE) {
				showUpdatingAnimation();
			}else if (!isFetching && _loading.getVisibility() == View.VISIBLE) {
				hideUpdatingAnimation();
			}
		}
		
		public CharSequence getUpdateText() {
			return "Updating ";
		}
	};

	/**
	 * Created once, in doOnCreate, and only when the layout has the progress bar; killObservers
	 * unregisters them in onDestroy.
	 */
	private ContentObserver _refreshChangesObserver;
	private ContentObserver _autoRefreshObserver;
	/**
	 * Registered on CLOSE_APP_URI in onCreate; when it fires it sets RESULT_CLOSE_APP and
	 * finishes, so every live activity that holds it closes.
	 */
	private ContentObserver _closeAppObserver;
	
	/**
	 * The single dialog owned by showWaitDialog(message, listener); each call cancels the previous
	 * dialog before replacing it.
	 */
	private ProgressDialog _waitDialog;
	
	/**
	 * Created with the activity and bound to the thread that constructs it; the refresh,
	 * auto-refresh and close-app observers deliver onChange through it.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Gates onBackPressed and the home button; setBackEnabled keeps the action bar in step with
	 * it.
	 */
	private boolean backEnabled = true;
	
	/**
	 * Order matters: doBeforeOnCreate runs before super.onCreate. Then the three resume-time
	 * observers are built, then doOnCreate, then action bar setup, optional service binding,
	 * fonts, the close-app observer and a Google page view. Exceptions from doBeforeOnCreate and
	 * from the doOnCreate block are logged and swallowed, so creation always continues.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		
		try{
			doBeforeOnCreate(savedInstanceState);
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		super.onCreate(savedInstanceState);
		// Enables the home-as-up arrow at first; the action bar block further down then applies
		// isDisplayHomeAsUpEnabled and isHomeButtonEnabled, which subclasses may turn off.
		setBackEnabled(true);
		ClientLog.i(LOG_TAG, "onCreate called for " + this.getClass().getSimpleName());
		
		// Each Handler is created on the calling thread, so onChange, and the UI work it starts,
		// runs there.
		_landMineObserver = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				getAndShowLandMine();
			}
		};
		_siteDownObserver = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				doShowSiteDown();
			}
		};
		_authenticationFailObserver = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				doCollapseToLogin();
			}
		};


		try{
			doOnCreate(savedInstanceState);
			// Runs after doOnCreate, so the title compared below is whatever the subclass set
			// there.
			if(this.getSupportActionBar()!= null){
				// When the title equals the app_label string, a logo replaces the title text; any
				// other title is shown beside the regular action bar icon.
				boolean appLableTitle = this.getResources().getString(R.string.app_label).equals(this.getTitle());
				if (appLableTitle){
					Drawable logo = this.getResources().getDrawable(R.drawable.actionbar_check_logo);
					Bitmap bitmap = ((BitmapDrawable) logo).getBitmap();
					// The logo is scaled to 80 by 20 dp, converted to pixels, and its alpha is set
					// to round(0.8 × 255) = 204; the cast requires the resource to be a bitmap
					// drawable, and any exception falls into the catch below.
					Drawable logo1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, ViewUtil.dpToPixels(this, 80), ViewUtil.dpToPixels(this, 20), true));
					logo1.setAlpha((int) Math.round(.8 * 255));
					this.getSupportActionBar().setLogo(logo1);
					// Both the action bar title and the activity title are cleared, so only the
					// logo is visible.
					this.getSupportActionBar().setTitle("");
					this.setTitle("");
					
				}
				else{
					this.getSupportActionBar().setLogo(this.getResources().getDrawable(R.drawable.actionbar_icon));
					this.getSupportActionBar().setTitle(this.getTitle());
				}
				
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
				this.getSupportActionBar().setHomeButtonEnabled(isHomeButtonEnabled());
			}
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		if(shouldBindServicesOnCreate()){
			bindJobRunnerService();
		}
		
		FontUtils.setRobotoFont(this, (ViewGroup)getWindow().getDecorView());
		
		// A subclass that overrides getClosAppObserver supplies its own observer;
		// _closeAppObserver is then left null and the subclass's observer is the one registered.
		if(getClosAppObserver() == null){
			_closeAppObserver = new ContentObserver(getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d("AbstractActivity", "getClosAppObserver() changed in " + AbstractActivity.this.getClass().getSimpleName());
					setResult(RESULT_CLOSE_APP);
					finish();
				}
			};
		}
		// Unregistering first keeps exactly one registration of this observer on CLOSE_APP_URI.
		getContentResolver().unregisterContentObserver(getClosAppObserver());
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.CLOSE_APP_URI, false, getClosAppObserver());
		Map<String, String> reportProperties = getMyApplication().getReportProperties();
		reportPageviewGoogle(reportProperties);	
	}
	
	protected boolean isHomeButtonEnabled() {
		return true;
	}
	
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	/**
	 * The empty value means reportAppsFlyerEvent adds no "value" sub-event parameter.
	 */
	public void reportAppsFlyerEvent(String eventName){
		reportAppsFlyerEvent(eventName,"");
	}
	
	/**
	 * Sends the event to AppsFlyer and mirrors it as the internal event "A-ReportToAppsFlyer" with
	 * name and optional value; Throwable is caught so analytics failures never reach the caller.
	 */
	public void reportAppsFlyerEvent(String eventName, String eventValue){
		try {
			AppsFlyerLib.sendTrackingWithEvent(this,eventName,eventValue);	   
			Event event = new Event("A-ReportToAppsFlyer").addSubEventParam("name", eventName);
			if(!TextUtils.isEmpty(eventValue))
				event.addSubEventParam("value", eventValue);
			Reporter.getInstance(this).reportEvent(event);
		} catch (Throwable e) {
			ClientLog.e(LOG_TAG, "reportAppsFlayerEvent error", e);
		}
	}
	
	protected void reportFacebookInstall() {
		try {
			AppEventsLogger.activateApp(this, FACEBOOK_APP_ID);
			Settings.setAppVersion(PIASettingsManager.getInstance().getVersionNumber());
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "error!", e);
		}
	}
	
	/**
	 * Logs a completed registration with method "email" and flushes at once rather than waiting
	 * for the SDK's batching.
	 */
	public void reportFacebookRegistration () {
		ClientLog.i(LOG_TAG, "reportFacebookRegistration");
		try {
			Bundle parameters = new Bundle();
			parameters.putString("fb_registration_method", "email");
			AppEventsLogger logger = AppEventsLogger.newLogger(this, FACEBOOK_APP_ID);
			logger.logEvent("fb_mobile_complete_registration",  parameters);
			logger.flush();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "error!", e);
		}
	}

	/**
	 * The success flag is sent as the string "1" or "0".
	 */
	public void reportFacebookPaymentMethodeAdded (boolean isSuccess) {
		ClientLog.i(LOG_TAG, "reportFacebookPaymentMethodeAdded");
		try {
			Bundle parameters = new Bundle();
			parameters.putString("fb_success", (isSuccess)?"1":"0");
			AppEventsLogger logger = AppEventsLogger.newLogger(this, FACEBOOK_APP_ID);
			logger.logEvent("fb_mobile_add_payment_info",  parameters);
			logger.flush();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "error!", e);
		}
	}
	
	/**
	 * The logger and bundle are created outside the try so the first-payment branch can reuse
	 * them. A zero fee is logged without a value sum. On success, the number of cached receipts
	 * decides the extra events.
	 */
	public void reportFacebookPayment (boolean isSuccess, String providerId, String itemType, double fee) {
		ClientLog.i(LOG_TAG, "reportFacebookPayment");
		AppEventsLogger logger = AppEventsLogger.newLogger(this, FACEBOOK_APP_ID);
		Bundle parameters = new Bundle();
		try {
			parameters.putInt("fb_num_items", 1);
			parameters.putString("fb_content_id", "null");
			parameters.putString("fb_content_type", (itemType==null)?"null":itemType);
			parameters.putString("fb_currency", "USD");
			parameters.putString("fb_success", (isSuccess)?"1":"0");
			if (fee == 0)
				logger.logEvent("fb_mobile_purchase",  parameters);
			else
				logger.logEvent("fb_mobile_purchase",  fee, parameters);
			logger.flush();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "error!", e);
		}
		// Exactly one cached receipt counts as the first payment: it also logs a wishlist event,
		// clears isFirstPay and sends "firstPayment". Any other count sends "returningPayment".
		// Example: fee 12.5 with one receipt sends "firstPayment" with value "12.5".
		if (isSuccess) {
			ReceiptsBean bean = (ReceiptsBean) DataProvider.getInstance(this).getCachedData(Urls.RECEIPTS);
			if (bean != null && bean.getReceiptsList() != null && bean.getReceiptsList().size() == 1) {
				if (fee == 0)
					logger.logEvent("fb_mobile_add_to_wishlist", parameters);
				else
					logger.logEvent("fb_mobile_add_to_wishlist", fee, parameters);
				logger.flush();
				PIASettingsManager.setBoolean(this, "isFirstPay", false);
				reportAppsFlyerEvent("firstPayment", "" +fee);
			} else {
				reportAppsFlyerEvent("returningPayment", "" +fee);
			}
			// The level name uses the count as digits below 3 and "3OrMore" from 3 upward.
			// Example: five receipts give "PaymentNumber_3OrMore"; a missing bean gives
			// "PaymentNumber_0".
			int payCount = 0;
			if (bean != null && bean.getReceiptsList() != null)
				payCount = bean.getReceiptsList().size();
			reportFacebookAchievedLevel("PaymentNumber_" + (payCount<3?(""+payCount):"3OrMore"));
		}
	}

	/**
	 * A null level is sent as the literal string "null".
	 */
	public void reportFacebookAchievedLevel(String levelString) {
		ClientLog.i(LOG_TAG, "reportFacebookAchievedLevel: " + levelString);
		try {
			Bundle parameters = new Bundle();
			parameters.putString("fb_level", (levelString==null)?"null":levelString);
			AppEventsLogger logger = AppEventsLogger.newLogger(this, FACEBOOK_APP_ID);
			logger.logEvent("fb_mobile_level_achieved",  parameters);
			logger.flush();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "error!", e);
		}
	}

	protected void doOnLoginSuccess() {
	}

	/**
	 * Default reaction to a failed login is to close this screen.
	 */
	protected void doOnLoginFailure() {
		finish();		
	}

	
	protected CharSequence getAppName() {
		return ReplacableText.APP_NAME.getText();
	}
	
	/**
	 * Relies on the default Object.toString form "package.Class@hash". Example:
	 * "com.x.MainActivity@41a2" gives the text between the last dot and "@", which is
	 * "MainActivity".
	 */
	protected String getActivityName(){
		String activityName = super.toString();
		int dotPos = activityName.lastIndexOf(".");
		int atPos = activityName.indexOf("@");
		activityName =  activityName.substring(dotPos + 1, atPos);
		return activityName;
	}


	/**
	 * Reached only through _siteDownObserver, so only while the activity is resumed.
	 */
	private void doShowSiteDown() {
		Intent intent = SiteDownWebActivity.getCreationIntent(this);
		startActivity(intent);	
	}

	/**
	 * Reads landmines from the DataProvider cache, not from the network. It is called on resume,
	 * on changes to the landmine URI and after each back stack change. A null or empty list shows
	 * nothing.
	 */
	public void getAndShowLandMine(){
		if (isShownOnLandMine()){
			DataProvider dataProvider = DataProvider.getInstance(this);
			@SuppressWarnings("unchecked")
			List<MarketingLandMineBean> landMindeBeans = (List<MarketingLandMineBean>) dataProvider.getCachedData(Urls.LAND_MINES_ONLY_FROM_WEB);
			if (landMindeBeans != null && landMindeBeans.size() > 0){
				ClientLog.d(LOG_TAG, "getAndShowLandMine - doShowLandMine");
				doShowLandMines(landMindeBeans);	
			}
			else
				ClientLog.d(LOG_TAG, "getAndShowLandMine - no landmines");
		}
		else
			ClientLog.d(LOG_TAG, "getAndShowLandMine - isShownOnLandMine returned false for " + this.getClass().getSimpleName());
	}
	
	/**
	 * Returns null for activities that are not Reportable, which makes doShowLandMines consider
	 * only landmines without a context.
	 */
	protected String getLandMineContext(){
		String screenLandMineContext = null;
		if (this instanceof Reportable){
			screenLandMineContext = ((Reportable)this).getBatchReportScreenName();
			screenLandMineContext = stripBatchReportScreenName(screenLandMineContext);
		}
		ClientLog.d(LOG_TAG, "getLandMineContext for " + this.getClass().getSimpleName() + " returning " + screenLandMineContext);
		return screenLandMineContext;
	}
	
	/**
	 * Example: "sBillsList" becomes "SBILLSLIST", then "BILLSLIST" without the leading S, then
	 * "BILLS", cut at LIST. LIST at index 0 is kept, because the check is greater than zero.
	 */
	protected String stripBatchReportScreenName(String screenLandMineContext) {
		if (!TextUtils.isEmpty(screenLandMineContext)){
			screenLandMineContext = screenLandMineContext.toUpperCase();
			if (screenLandMineContext.startsWith("S"))
				screenLandMineContext =screenLandMineContext.substring(1);
				
			if (screenLandMineContext.indexOf("LIST") > 0)
				screenLandMineContext = screenLandMineContext.substring(0,screenLandMineContext.indexOf("LIST"));							
		}
		return screenLandMineContext;
	}

	/**
	 * Picks one landmine: the first whose context matches this screen, otherwise the first without
	 * a context; a null pick shows nothing.
	 */
	private void doShowLandMines(List<MarketingLandMineBean> landMinds) {
		MarketingLandMineBean nativeLandMineBean = null; 
		String screenlandMineContext = getLandMineContext();
		if (!TextUtils.isEmpty(screenlandMineContext)){
			nativeLandMineBean = getLandMineForScreenWithContext(landMinds, screenlandMineContext);
		}
		else{
			nativeLandMineBean = getLandMineWithoutContext(landMinds);
		}
		
		showLandMine(nativeLandMineBean,false);
	}

	/**
	 * isShownNow is passed straight to LandMineIntentBean.show; doShowLandMines always passes
	 * false.
	 */
	public void showLandMine(MarketingLandMineBean nativeLandMineBean, boolean isShownNow){
		if(nativeLandMineBean != null){
			LandMineIntentBean landMineBean = LandMineFactory.getLandMineActivity(this, nativeLandMineBean);
			if (landMineBean != null)
				landMineBean.show(this, isShownNow);						
			else
				ClientLog.w(LOG_TAG, "doLandMind - not found activity!!! -  - "+ AbstractActivity.this.toString());
		}
	}
	
	/**
	 * List order decides between several matches; with no match, it falls back to the first
	 * landmine that has no context.
	 */
	private MarketingLandMineBean getLandMineForScreenWithContext(List<MarketingLandMineBean> landMinds, String screenlandMineContext) {
		MarketingLandMineBean nativeLandMineBean = null;
		
		for(MarketingLandMineBean marketingLandMineBean : landMinds){
			if (isLandMineContextMatchScreenContext(marketingLandMineBean.getContext(), screenlandMineContext)){
			
				nativeLandMineBean = marketingLandMineBean;
				break;
			}
		}
		if (nativeLandMineBean == null)
			nativeLandMineBean = getLandMineWithoutContext(landMinds);
		
		return nativeLandMineBean;
	}
	
	/**
	 * The context is a comma-separated list compared case-insensitively, entry by entry, without
	 * trimming. Example: "BILLS,ACCOUNTS" against "accounts" matches on the second entry.
	 */
	private boolean isLandMineContextMatchScreenContext(String landMineContext, String screenlandMineContext) {
		Boolean result = false;
		if (!TextUtils.isEmpty(landMineContext)){
			String[] landMineContexts = landMineContext.split(",");
			for(String  context : landMineContexts){
				if (context.equalsIgnoreCase(screenlandMineContext)){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when every landmine carries a context.
	 */
	private MarketingLandMineBean getLandMineWithoutContext(List<MarketingLandMineBean> landMinds){
		MarketingLandMineBean nativeLandMineBean = null;
		
		for(MarketingLandMineBean marketingLandMineBean : landMinds){
			if (TextUtils.isEmpty(marketingLandMineBean.getContext())){ 
				nativeLandMineBean = marketingLandMineBean;
				break;
			}
		}
		return nativeLandMineBean;
	}
	/**
	 * A stored ONE_UX_VARIANT is appended to the action. Example: action "back" with variant "B"
	 * becomes "back - B"; an empty variant leaves it unchanged. Failures are only logged as
	 * warnings.
	 */
	public void reportEventGoogle(String category, String action, String label, int value) {
		try {
			String variant = PIASettingsManager.getString(this, "ONE_UX_VARIANT");
			if( TextUtils.isEmpty(variant))
				variant = "";
			else
				variant = " - " + variant;
			Tracker defaultTracker = EasyTracker.getTracker();
			defaultTracker.trackEvent(category, action + variant, label, new Long(value));
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}
	
	/**
	 * Each report property is set on the shared tracker before the view hit for getScreenId() is
	 * sent.
	 */
	public void reportPageviewGoogle(Map<String, String> reportProperties) {
		try {
			Tracker defaultTracker = EasyTracker.getTracker();
            if (reportProperties != null) {
                Set<String> keys = reportProperties.keySet();
                for (String key : keys) {
                    String value = reportProperties.get(key);
                    defaultTracker.set(key, value);
                }
            }
                
            defaultTracker.trackView(getScreenId());
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}

    public void reportCheck(String eventName, Map<String, String> eventProperties) {
        reportCheck(eventName, null, eventProperties);
    }

    /**
     * Delegates to the application's APIManager, passing this activity and the application along
     * with the event data.
     */
    public void reportCheck(String eventName, String contextID,
                            Map<String, String> eventProperties) {
        APIManager apiManagerInstance = getAPIManagerInstance();
        apiManagerInstance.reportCheck(this, getMyApplication(), eventName, contextID, eventProperties);
    }
	
	/**
	 * Funnel for all local reports: writes the properties, stamped with the current date, through
	 * ReportWriter, and does nothing when shouldReport() is false.
	 */
	public void reportBillsPay(LinkedHashMap<String, String> properties){
		if(shouldReport()){
			ReportParser reportParser = new ReportParser();
			ReportWriter.AddReport(this, properties, new Date(), reportParser);
		}
	}
	

    /**
     * Returning false silences reportEvent, the page-state reports in onResume and after back
     * stack changes, and any direct reportBillsPay call.
     */
    protected boolean shouldReport() {
		return true;
	}

	public void reportEvent(String event, String trackingID) {
		reportEvent(event, trackingID, null, null);
	}
	
	/**
	 * Builds an ordered map in this order: event, tracking id and timestamp, then extraProperties,
	 * which can overwrite those keys through putAll. Sub-events are appended to any SUBEVENT value
	 * that came from extraProperties. Example: an extra SUBEVENT "a" and sub-events "b" give "ab".
	 */
	public void reportEvent(String event, String trackingID, SubEvent subEvents, LinkedHashMap<String, String> extraProperties) {
		if(shouldReport()){
			LinkedHashMap<String, String> reportStateProperties = new LinkedHashMap<String, String>();
			if(!TextUtils.isEmpty(event))
				reportStateProperties.put(Events.EVENT, event);
			if(!TextUtils.isEmpty(trackingID))
				reportStateProperties.put(Events.TRACKING_ID, trackingID);
			
			Calendar calendar = Calendar.getInstance();
			// Timestamp in epoch milliseconds, written as a decimal string.
			reportStateProperties.put("timestamp", new Long(calendar.getTimeInMillis()).toString());
			if (extraProperties != null)
				reportStateProperties.putAll(extraProperties);
			if (subEvents != null && (!subEvents.isEmpty())){
				String prevSubEvents = reportStateProperties.get(Events.SUBEVENT);
				if(prevSubEvents == null){
					prevSubEvents = "";
				}
				reportStateProperties.put(Events.SUBEVENT, prevSubEvents + subEvents.toString());
			}
			reportBillsPay(reportStateProperties);
		}
		
		
	}
	
	public void reportEvent(String event) {
		reportEvent(event, null);
	}

	protected boolean shouldBindServicesOnCreate() {
		return true;
	}

	protected void doBeforeOnCreate(Bundle savedInstanceState) {
	}

	/**
	 * Default setup that wires the refresh bar only when the layout contains loading_progress_bar;
	 * a subclass that overrides it without calling super gets no refresh observers and no bar
	 * animation.
	 */
	protected void doOnCreate(Bundle savedInstanceState) {
		View loadingProgress1 = findViewById(R.id.loading_progress_bar);
		if (loadingProgress1 == null){
			ClientLog.d(LOG_TAG, "loading image doesn't exist for " + this.getClass().getSimpleName());
		}
		else{
			ClientLog.d(LOG_TAG, "loading image exist for " + this.getClass().getSimpleName());
			setUpdatingAnimation();
			initRefreshChangesObserver();
			initAutoRefreshObserver();
		}
	}

	/**
	 * The null check makes repeated calls register only one observer; the false argument means
	 * changes to descendant URIs are not delivered.
	 */
	private void initRefreshChangesObserver() {
		if (_refreshChangesObserver == null) {
			_refreshChangesObserver = new ContentObserver(getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.logObserverChange("AbstractActivity", "_fetchObserver" + this);
					try{
						setUpdating(_regularUpdateHandler, null);
					}
					catch(Exception e){
						ClientLog.e(LOG_TAG, " Error!", e);
					}
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.EventURIs.REFRESH_CHANGES, false,
					_refreshChangesObserver);
		}
	}

	/**
	 * Account details screens use the regular handler and every other screen the auto handler, so
	 * only account details show the bar for account refreshes during an auto refresh.
	 */
	private void initAutoRefreshObserver() {
		if (_autoRefreshObserver == null) {
			_autoRefreshObserver = new ContentObserver(getHandler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					try{
						ClientLog.logObserverChange("AbstractActivity", "_autoRefreshObserver");	
						setUpdating(AbstractActivity.this instanceof PIAAccountDetailsActivity ? _regularUpdateHandler: _autoUpdateHandler , null);
					}
					catch(Exception e){
						ClientLog.e(LOG_TAG, " Error!", e);
					}
				}
			};
			
			getContentResolver().registerContentObserver(PIASettingsManager.EventURIs.AUTO_REFRESH_CHANGES, false,
					_autoRefreshObserver);
		}
	}

	/**
	 * doAtRefreshStart runs before anything else, even when there is no progress bar. Example: a
	 * fetch state of FETCH_ACTIVE with no refreshing accounts gives isFetching true, isRefreshing
	 * false and isUpdating true.
	 */
	protected void setUpdating(UpdateHandler updateHandler, Uri fetchUri) {
		boolean isUpdating;
		boolean isFetching;
		boolean isRefreshing;
		updateHandler.doAtRefreshStart();
		View loadingProgress1 = findViewById(R.id.loading_progress_bar);
		PIAApplication myApplication = getMyApplication();
		if (loadingProgress1 != null && myApplication != null) {			
			List<RefreshManager.AccountIDBean> refreshingAccounts;
			refreshingAccounts = RefreshManager.getInstance(this).getRefreshingAccounts(this);
			isFetching = myApplication.getFetchState(fetchUri).intValue() == CheckApplication.FETCH_ACTIVE;
			isRefreshing = refreshingAccounts != null && refreshingAccounts.size() > 0;
			isUpdating = isFetching || isRefreshing;

			updateHandler.handleAnimationWhenUpdating(isFetching, isRefreshing, isUpdating);
		}
	}

	/**
	 * The cast requires loading_progress_bar to be a ProgressBar. The bar starts GONE and both
	 * fades last 500 ms. The alpha animation does not change visibility, so the exit listener sets
	 * GONE when the fade-out ends.
	 */
	protected void setUpdatingAnimation() {
		_loading = findViewById(R.id.loading_progress_bar);
		_loading.setVisibility(View.GONE);
		ProgressBar pb = (ProgressBar) _loading;
		Drawable indeterminateDrawable = getResources().getDrawable(
				R.drawable.progress_indeterminate_horizontal_holo);
		pb.setIndeterminateDrawable(indeterminateDrawable);

		_updatingAnimationEnter = new AlphaAnimation(0.0f, 1.0f);
		_updatingAnimationEnter.setDuration(500);

		_updatingAnimationExit = new AlphaAnimation(1.0f, 0.0f);
		_updatingAnimationExit.setDuration(500);
		_updatingAnimationExit.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				setAnimating(true);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				_loading.setVisibility(View.GONE);
				setAnimating(false);
			}
		});
	}

	 public void setAnimating(boolean animating) {
		_isAnimating = animating;
	}


	protected boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	public String getUserAgent() {
		return PIASettingsManager.getInstance().getUserAgent(this);
	}
	
	public static String getUserAgent(AbstractActivity context) {
		return PIASettingsManager.getInstance().getUserAgent(context);
	}

	/**
	 * Final lifecycle step: the subclass hook runs after super.onStart, then EasyTracker starts
	 * tracking; onStop mirrors this with doOnStop and activityStop.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		doOnStart();
		try {
			EasyTracker.getInstance().activityStart(this);
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	protected final void onStop() {
		super.onStop();
		ClientLog.d(LOG_TAG, this + " onStop called");
		doOnStop();
		try {
			EasyTracker.getInstance().activityStop(this);
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}
	
	protected void doOnStop() {		
	}
	
	protected void doOnStart() {	
		}

	/**
	 * A Reportable screen first writes a page-state event, for example "PV-sBills", with its
	 * sub-events, tracking id and extra data. Landmine, site-down and auth-fail observers are then
	 * registered, matching the unregistration in onPause. getAndShowLandMine runs immediately, so
	 * cached landmines appear without waiting for a change.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ClientLog.d(LOG_TAG, "onResume called for " + this.getClass().getSimpleName());
		if (this instanceof Reportable){
			LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		
			Reportable reportable = (Reportable) this;
			if(reportable.shouldReportPageStates()){
				properties.put("event", "PV-" + reportable.getBatchReportScreenName());
				properties.put("timestamp", BillPayFragment.getNow());
				SubEvent batchReportSubEvents = reportable.getBatchReportSubEvents();
				if (batchReportSubEvents != null && !batchReportSubEvents.isEmpty())
					properties.put(Events.SUBEVENT, batchReportSubEvents.toString());
				String batchReportTrackingId = reportable.getBatchReportTrackingId();
				if (!TextUtils.isEmpty(batchReportTrackingId))
					properties.put(Events.TRACKING_ID, batchReportTrackingId);
				LinkedHashMap<String, String> additionalReportData = getAdditionalReportData();
				if (additionalReportData != null && additionalReportData.size() > 0)
					properties.putAll(additionalReportData);
				reportBillsPay(properties);
			}
		}
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.URL_LAND_MINE_ONLY_FROM_WEB_URI, false, _landMineObserver);
		getAndShowLandMine();		
		getContentResolver().registerContentObserver(PIAContentProvider.getSiteDownUri(), false, _siteDownObserver);
		getContentResolver().registerContentObserver(PIAContentProvider.getAuthenticationFail(), false, _authenticationFailObserver);
		
		_foreground = true;
	}



	/**
	 * Extra properties merged into the page-state report in onResume; null or empty adds nothing.
	 */
	public LinkedHashMap<String, String> getAdditionalReportData() {
		return null;
	}



	public boolean isShownOnLandMine() {
		return true;
	}
	


	/**
	 * Authentication counts as lost only when there is no authenticated client and none is being
	 * set up. Example: a null client while authenticating gives false.
	 */
	protected boolean isLostAuthentication() {
		boolean lostAuthentication = false;
		boolean isAuthenticating = getLoginManagerInstance().isAuthenticating(this + " onResume");
		boolean autheticatedClient = getLoginManagerInstance().getAuthenticatedHttpClient(this + " onResume") != null;
		lostAuthentication = !autheticatedClient && !isAuthenticating;
		ClientLog.d("AbstractActivity", "isLostAuthentication=" + lostAuthentication);
		return lostAuthentication;
	}

	/**
	 * Unregisters the three resume-time observers, so they never fire for a paused screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(_landMineObserver);
		getContentResolver().unregisterContentObserver(_siteDownObserver);
		getContentResolver().unregisterContentObserver(_authenticationFailObserver);
		_foreground = false;
	}

	/**
	 * Sets RESULT_CLOSE_ALL_ACTIVITIES so parents also close, and passes -1 as the request code
	 * because no child result started this.
	 */
	protected void doWhenNotConnected() {
		ClientLog.w(LOG_TAG, "doWhenNotConnected calling doOnCloseAllActivities. " + this.getClass().getSimpleName());
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		doOnCloseAllActivities(-1);
	}

	protected ViewGroup.LayoutParams getPromotionLayoutParams() {
		return null;
	}

	protected int getPromotionViewIndex() {
		return 0;
	}

	public PIAApplication getMyApplication() {
		PIAApplication application = (PIAApplication) getApplication();
		return application;
	}


	public JobRunnerService getJobRunnerService() {
	
		return JobRunnerService.getInstance(this);
	}

	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * Returns the view as a ViewGroup, except for ScrollView and WebView containers and
	 * non-groups, which give null.
	 */
	private ViewGroup getViewGroup(View view) {
		ViewGroup viewGroup = null;
		if (view instanceof ViewGroup) {
			viewGroup = (ViewGroup) view;
			if (viewGroup instanceof ScrollView
					|| viewGroup instanceof WebView) {
				viewGroup = null;
			}
		}
		return viewGroup;
	}

	/**
	 * Setting RESULT_CLOSE_APP before doOnCloseApp lets each parent repeat the close through
	 * onActivityResult.
	 */
	public void closeApplication() {
		ClientLog.d("AbstractActivity", "closeApplication started from " + this);
		setResult(RESULT_CLOSE_APP);
		doOnCloseApp();
	}

	public void showWaitIcon() {
		
	}

	public void showWaitDialog(String message) {
		showWaitDialog(message, null);
	}
	
	/**
	 * Only a dialog given a cancel listener can be cancelled by the user; exceptions from show()
	 * are swallowed, so no dialog may appear.
	 */
	protected void showWaitDialog(String message, DialogInterface.OnCancelListener listener) {
		hideWaitDialog();
		_waitDialog = new ProgressDialog(this);
		showWaitDialog(_waitDialog, message, listener);
	}

	protected void showWaitDialog(ProgressDialog dialog, String message,
			DialogInterface.OnCancelListener listener) {
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(listener == null ? false : true);
		dialog.setOnCancelListener(listener);
		try{
			dialog.show();
		}
		catch(Exception e){
		
		}
	}

	public void hideWaitDialog() {
		hideWaitDialog(_waitDialog);
	}

	public boolean isWaitDialogShowing() {
		boolean isShowing = false;
		if (_waitDialog != null){
			try{
				isShowing = _waitDialog.isShowing();
			}
			catch(Exception e){
				
			}
		}
		return isShowing;
	}
	/**
	 * Uses cancel(), so a cancel listener given to showWaitDialog also fires when the dialog is
	 * hidden by code; the field keeps its reference afterwards.
	 */
	protected void hideWaitDialog(ProgressDialog dialog) {
		if (dialog != null) {
			try{
				dialog.cancel();
			}
			catch(Exception e){
				
			}
		}
	}


	/**
	 * Binds nothing: it gets the JobRunnerService singleton and, when that exists, calls
	 * doOnServiceConnected synchronously.
	 */
	protected void bindJobRunnerService() {
		if (this.getJobRunnerService() == null){
			ClientLog.d(LOG_TAG, "getJobRunnerService() == null");
		}
		else{
			ClientLog.i(LOG_TAG, "doOnServiceConnected for "+ this.getClass().getSimpleName());
			doOnServiceConnected(SERVICE_ID_JOB_RUNNER_SERVICE);
		}
	}

	protected void doOnServiceConnected(int serviceId) {
	}
	
	protected Intent getSettingsIntent() {
		return null;
	}

	protected void doAbout() {
	}
	
	public String getVersionNumber(){
		return PIASettingsManager.getInstance().getVersionNumber();
	}

	/**
	 * Intents with a component go straight to startActivityForResult with code 1000, so their
	 * results come back through onActivityResult. Intents without a component are first offered to
	 * WebViewInteruptClient by data string and launched only when it does not handle them.
	 * Failures, such as no matching activity, are logged.
	 */
	@Override
	public void startActivity(Intent intent) {
		ClientLog.d(LOG_TAG, "startActivity started from this " + this.getClass().getSimpleName() + " to this " + intent.getComponent() + " data= " + intent.getData() + " dataString=" + intent.getDataString()) ;		
		try{
			if(intent.getComponent() != null){
				startActivityForResult(intent, 1000);	
			}
			else{
				WebViewInteruptClient interupter = new WebViewInteruptClient(this);
				boolean isInterrupted = interupter.doInterupt(null, intent.getDataString());
				if (!isInterrupted){
					startActivityForResult(intent, 1000);	
				}
			}
			
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
	}

	/**
	 * Launches with code 1000 directly, skipping the interrupt check that startActivity applies.
	 */
	public void startImplicitActivity(Intent intent){
		startActivityForResult(intent, 1000);
	}
	
	/**
	 * Every start, including the ones in this class, gets the push-left transition.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in_activity, R.anim.push_left_out_activity);
	}

	/**
	 * Each known cascade code is copied to this activity's result before its hook runs, so the
	 * parent sees the same code. Example: a child finishing with RESULT_CLOSE_APP makes
	 * doOnCloseApp finish this activity with RESULT_CLOSE_APP too. Any other code, RESULT_OK
	 * included, goes to doOnActivityResult; super runs last in every case.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		ClientLog.i(LOG_TAG, "onActivityResult called for " + this.getClass().getSimpleName() + " with requestCode: " + requestCode + 
				" resultCode: " + getPrintableResultCode(resultCode));
		if (resultCode == RESULT_CLOSE_ALL_ACTIVITIES) {
			setResult(RESULT_CLOSE_ALL_ACTIVITIES);
			doOnCloseAllActivities(requestCode);
		} else if (resultCode == RESULT_CLOSE_APP) {
			setResult(RESULT_CLOSE_APP);
			doOnCloseApp();
		} else if (resultCode == RESULT_COLLAPSE_TO_REGISTER){
			setResult(RESULT_COLLAPSE_TO_REGISTER);
			doCollapseToRegister();
		}else if (resultCode == RESULT_COLLAPSE_TO_LOGIN){
			setResult(RESULT_COLLAPSE_TO_LOGIN);
			doCollapseToLogin();
		}
			else if (resultCode == RESULT_RESUME_APP) {
			// Only RESULT_RESUME_APP forwards the returned Intent to the parent.
			setResult(RESULT_RESUME_APP, data);
			doOnResumeApp(data);
		} else if (resultCode == RESULT_RESUME_APP_ON_REGISTER) {
			setResult(RESULT_RESUME_APP_ON_REGISTER);
			doOnResumeAppOnRegister(); 
			}
		else {
			doOnActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void resumeAppOnRegister() {
		setResult(RESULT_RESUME_APP_ON_REGISTER);
		finish();
	}
	
	protected void doOnResumeAppOnRegister() {
		finish();
	}

	/**
	 * Only five codes are named. Example: 1005 prints as "un known yet (1005)".
	 */
	private String getPrintableResultCode(int resultCode) {
		String printableResultCode = null;
		if (resultCode == RESULT_CLOSE_ALL_ACTIVITIES)
			printableResultCode = "RESULT_CLOSE_ALL_ACTIVITIES";
		else if (resultCode == RESULT_CLOSE_APP)
			printableResultCode = "RESULT_CLOSE_APP";
		else if (resultCode == RESULT_RESUME_APP)
			printableResultCode = "RESULT_RESUME_APP";
		else if (resultCode == RESULT_CANCELED)
			printableResultCode = "RESULT_CANCELED";
		else if (resultCode == RESULT_OK)
			printableResultCode = "RESULT_OK";
		else{
			printableResultCode = "un known yet";
		}
		return printableResultCode + " (" + resultCode + ")";
	}

	
	/**
	 * Default cascade hooks all finish this activity; a subclass overrides one to stop the
	 * unwinding at its screen.
	 */
	protected void doOnCloseApp() {
		finish();
	}

	protected void doCollapseToRegister() {
		finish();
	}

	protected void doCollapseToLogin() {
		finish();
	}
	
	protected void doOnResumeApp(Intent data) {
		finish();
	}

	protected void doOnCloseAllActivities(int requestCode) {
		ClientLog.i("AbstractActivity", this.getClass().getSimpleName() + " doOnCloseAllActivities started");
		finish();
	}

	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	
	
	/**
	 * These casts require the application class to be a CheckApplication; getMyApplication
	 * likewise requires a PIAApplication.
	 */
	public LoginManager getLoginManagerInstance() {
		LoginManager loginManagerInstance = ((CheckApplication) getApplication())
				.getLoginManagerInstance();
		return loginManagerInstance;
	}
	
	public NetworkManager getNetworkManagerInstance() {
		NetworkManager networkManagerInstance = ((CheckApplication) getApplication())
				.getNetworkManagerInstance();
		return networkManagerInstance;
	}

	public APIManager getAPIManagerInstance() {
		APIManager apiManager = ((CheckApplication) getApplication()).getAPIManagerInstance();
		return apiManager;
	}
	

	public Handler getHandler() {
		return _handler;
	}

	public void hideKeyboard() {
		try {
			View focusView = getCurrentFocus();
			if (focusView != null) {
				ViewUtil.hideKeyboard(this, focusView);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "hideKeyboard failed", e);
		}

	}
	
	public void hideView(int viewID) {
		View view = findViewById(viewID);
		hideView(view);
	}

	public void hideView(View view) {
		if (view != null){
			view.setVisibility(View.GONE);
		}
	}

	public void showView(int viewID) {
		View view = findViewById(viewID);
		showView(view);
	}

	/**
	 * The Roboto font is applied each time a view is shown, before it becomes visible.
	 */
	public void showView(View view) {
		if(view != null){	
			FontUtils.setRobotoFont(this, view);
			view.setVisibility(View.VISIBLE);
		}
	}

	
	public void transparentView(int viewID) {
		View view = findViewById(viewID);
		transparentView(view);
	}

	/**
	 * INVISIBLE keeps the view's layout space, unlike hideView, which uses GONE.
	 */
	public void transparentView(View view) {
		if (view != null){
			view.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * When back is disabled nothing happens at all. Otherwise the current fragment may consume the
	 * press first. Only when it does not is a Google "back" event sent and default back run with
	 * the push-right transition.
	 */
	@Override
	public void onBackPressed() {
		if (isBackEnabled() && !handleBackFromChildFragment()) {
			reportEventGoogle(this.getScreenId(), "back", "Button", 0);
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in_activity, R.anim.push_right_out_activity);
		}
	}
	
	
	public boolean isBackEnabled() {
		return backEnabled;
	}

	/**
	 * Keeps the action bar home button and up arrow matched to the back flag.
	 */
	public void setBackEnabled(boolean backEnabled) {
		this.backEnabled = backEnabled;
		if (AbstractActivity.this.getSupportActionBar()!= null){
			AbstractActivity.this.getSupportActionBar().setHomeButtonEnabled(backEnabled);
			AbstractActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
		}
	}

	/**
	 * Returns true when the current fragment consumed the press; activities whose getFragmentId is
	 * not positive have no current fragment and always return false.
	 */
	protected boolean handleBackFromChildFragment() {
		ClientLog.d("AbstractActivity", "handleBackFromChildFragment called");
		
	
		boolean closedPage = false;
		AbstractFragment currFrag = getCurrentFragment();
		
		if(currFrag instanceof AbstractFragment)
			closedPage = currFrag.onBackPressed();
		return closedPage;
	}
	
	/**
	 * The push-right transition applies to every finish, including those from the cascade hooks.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in_activity, R.anim.push_right_out_activity);
		_finished = true;
	}
	
	/**
	 * Used as the Google page view name and as the event category for back and menu events.
	 */
	public abstract String getScreenId();
	
	/**
	 * Always returns true, so it can serve directly as a menu item's "handled" result even when
	 * the launch fails.
	 */
	protected boolean showAccountsCategoryActivity(String googleAction) {
		try {
			ClientLog.d("AbstractActivity", "add account menu clicked");
			reportEventGoogle(this.getScreenId(), googleAction, "Menu", 0);
			Intent intent = PIAAccountsCategoryTabActivity.getCreationIntent(this);
			startActivity(intent);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		return true;
	}
	
	protected boolean showActionBar() {
		return true;
	}
	
	/**
	 * The hook's return value is ignored; an exception in the hook or in super hides the menu by
	 * returning false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "onCreateOptionsMenu called for " + this.getClass().getSimpleName());
		boolean showOptionsMenu = true;
		try{
			doOnCreateOptionsMenu(menu);
			showOptionsMenu = super.onCreateOptionsMenu(menu);
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
			showOptionsMenu = false;
		}
		
		return showOptionsMenu;
	}

	/**
	 * The home button goes through onBackPressed, so it obeys the same back gating; other items
	 * return false and are left to subclasses.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			
			default:
				handled = false;
				break;
		}
		return handled;
	}
	
	/**
	 * Order: provider data, the files directory, preferences and limitations are cleared, then
	 * close-app is optionally signalled, then notifications are cancelled and the in-memory caches
	 * cleared. Close-app observers run their onChange later through their handlers, so this method
	 * completes first.
	 */
	public void doOnDeleteUser(boolean closeApp) {
		ClientLog.d(LOG_TAG, "doOnDeleteUser started");
		// delete all accounts data
		
		int xmlsDeleted = getContentResolver().delete(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null);
		
		ClientLog.d(LOG_TAG, "deleted ended");
		Log.d("AbstractActivity", "Database deletion: " + (xmlsDeleted != 0 && xmlsDeleted != 0 ? "Itins  Was deleted" : "Itins Not deleted"));
		deleteAppFiles();

		SettingsManager.clearPreferences(getApplication());
		LimitationsManager.clearLimitations();

		if(closeApp)
			getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		DataProvider.getInstance(this).clear();
		UserDataProvider.getInstance(this).clear();
		TempCacheManager.getInstance().clear();
	}
	
	
	/**
	 * Deletes only the direct entries of dataDir/files; File.delete does not remove a directory
	 * that still has contents.
	 */
	void deleteAppFiles() {
		String dataDir = this.getApplicationInfo().dataDir;
		String fileName = "/files";
		String fileLocation = dataDir + fileName;
		ClientLog.d("AbstractActivity", "fileLocation=" + fileLocation);
		File fileToOpen = new File(fileLocation);

		ClientLog.d("AbstractActivity", "fileToOpen.exists()=" + fileToOpen.exists() + " fileToOpen.isDirectory()=" + fileToOpen.isDirectory());
		if (fileToOpen.exists() && fileToOpen.isDirectory()) {
			ClientLog.d("AbstractActivity", "file exist and is directory");
			String[] filenames = fileToOpen.list();
			for (String string : filenames) {
				ClientLog.d("AbstractActivity", "filename=" + string);
				File fileToOpen2 = new File(fileLocation + "/" + string);
				fileToOpen2.delete();
			}
		}
	}

	/**
	 * Same path as a child returning RESULT_RESUME_APP: the result is set with data, then
	 * doOnResumeApp runs.
	 */
	public void resumeApp(Intent data) {
		setResult(RESULT_RESUME_APP, data);
		doOnResumeApp(data);
	}

	/**
	 * Passed to the current fragment's onFragmentResume after each back stack change and cleared
	 * once that call returns true; a BillPayFragment also reads an "accontError" extra from it.
	 */
	private Intent _lastFragmentIntent;
	/**
	 * Removed while popThenStartFragment pops, so intermediate pops do not each trigger the resume
	 * logic, then re-added.
	 */
	protected FragmentManager.OnBackStackChangedListener _onBackStackChangedListener;

	
	public Intent getLastFragmentIntent() {
		return _lastFragmentIntent;
	}

	public void setLastFragmentIntent(Intent lastFragmentIntent) {
		_lastFragmentIntent = lastFragmentIntent;
	}

	/**
	 * The default of -1 means there is no fragment container, so getCurrentFragment returns null.
	 */
	protected int getFragmentId() {
		return -1;
	}
	
	

	/**
	 * Uses add rather than replace. Its back stack entry, named by screen id, is the one whose
	 * removal in finishFragment makes the activity finish.
	 */
	protected void addFirstFragment(AbstractFragment firstFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction firstFragmentTransaction = fragmentManager.beginTransaction();
		try{
			setTransactionAnimation(firstFragmentTransaction, firstFragment);
			firstFragmentTransaction.add(getFragmentId(), firstFragment ,firstFragment.getTag());
			firstFragmentTransaction.addToBackStack(firstFragment.getScreenId());
			commitTransaction(firstFragmentTransaction);
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!",e);
		}
		
	}
	
	/**
	 * When the current fragment is not resumed yet, the start is stored on it and runs from its
	 * resume.
	 */
	public void startFragment(AbstractFragment nextFragment) {
		AbstractFragment currFragment = getCurrentFragment();
		if(currFragment != null && currFragment.isResumed() == false){
			//fragment is not resumed yet. store the next fragment so it would run when the curr fragment resume and run it on resume event.
			currFragment.setOnResumeActionStartFragment(nextFragment);
		}
		else{
			startFragmentNow(nextFragment);
		}
	}
	
	
	
	/**
	 * Ignores null. Replaces the fragment in the container, tagged with getMyTag, and pushes a
	 * back stack entry named by screen id.
	 */
	public void startFragmentNow(AbstractFragment nextFragment) {
		
		if(nextFragment != null){
			ClientLog.i(LOG_TAG, "startFragment nextFragment = " + nextFragment.getClass().getSimpleName());
			hideKeyboard();
			FragmentTransaction transaction = getFragmentTransaction(nextFragment);
			transaction.replace(getFragmentId(), nextFragment, nextFragment.getMyTag());
			transaction.addToBackStack(nextFragment.getScreenId());
			commitTransaction(transaction);
			
		}
	}

	public FragmentTransaction getFragmentTransaction(AbstractFragment nextFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setTransactionAnimation(transaction, nextFragment);
		return transaction;
	}

	/**
	 * The four-argument form also sets pop animations. Green animation and payment hub screens
	 * reuse the forward push-left for pop; the payment finish screen slides down with no pop
	 * animation; the credit card screens get none.
	 */
	public void setTransactionAnimation(FragmentTransaction transaction, AbstractFragment nextFragment) {
		
		if (nextFragment instanceof CCHolderInformation || nextFragment instanceof ConfigureCCPaymentMethod){
			//no custom animation for these fragments
		}
		else if (nextFragment instanceof GreenAnimationFragment || nextFragment instanceof PaymentHubFragment){
			transaction.setCustomAnimations(R.anim.push_left_in_activity, R.anim.push_left_out_fragment, R.anim.push_left_in_activity, R.anim.push_left_out_fragment);
		}
		else if(nextFragment instanceof PaymentFinishFragment) {
			transaction.setCustomAnimations(R.anim.pull_down_in_fragment, R.anim.do_nothing);

		}
		else{
			transaction.setCustomAnimations(R.anim.push_left_in_activity, R.anim.push_left_out_fragment, R.anim.push_right_in_activity, R.anim.push_right_out_fragment);
		}		
	}
	
	/**
	 * Commit failures, for example after the state is saved, are logged instead of thrown.
	 */
	public static void commitTransaction(FragmentTransaction transaction) {
		try{
			 transaction.commit();	
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!",e);
		}
	}
	
	public void doOnLastFragment(AbstractFragment abstractFragment) {
			this.finish();
	}

	/**
	 * Defers when not resumed. The entry count is read before the removal, and a count of 1 means
	 * this was the last fragment, so the activity finishes. The transaction uses the forward
	 * animations for the removed fragment.
	 */
	public void finishFragment(AbstractFragment currFragment) {
		if (currFragment != null && currFragment.isResumed() == false){
			currFragment.setOnResumeActionFinishFragment(currFragment);
		}
		else{
			ClientLog.i(LOG_TAG, "finishFragment currFragment " + currFragment.getClass().getSimpleName());
			int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
			FragmentTransaction fragmentTransaction = getFragmentTransaction(currFragment);
			fragmentTransaction.remove(currFragment);
			commitTransaction(fragmentTransaction);
			if(backStackEntryCount == 1)
				doOnLastFragment(currFragment);
		}
	}

	public void popFragment(int fragmentsToPop, boolean popAsync){
		popThenStartFragment(null,  fragmentsToPop, popAsync);
	}
	
	/**
	 * Casts whatever is in the container to AbstractFragment; null when there is no container or
	 * no fragment.
	 */
	public AbstractFragment getCurrentFragment() {
		FragmentManager fragmentManager;
		Fragment findFragmentById = null;
		int fragmentId = getFragmentId();
		if(fragmentId > 0){
			fragmentManager = getSupportFragmentManager();
			findFragmentById = fragmentManager.findFragmentById(fragmentId);
			if (findFragmentById != null)
				ClientLog.d(LOG_TAG, "getCurrentFragment returning " + findFragmentById.getClass().getSimpleName());
		}
		return (AbstractFragment) findFragmentById;
	}

	
	/**
	 * A negative count means pop every back stack entry.
	 */
	public void popAllThenStartFragment(BillPayFragment nextFragment){
		popThenStartFragment(nextFragment, -1);
	}
	
	public void popThenStartFragment(BillPayFragment nextFragment, int fragmentsToPop){
		popThenStartFragment(nextFragment, fragmentsToPop, false);
	}
	
	/**
	 * Pops immediately while more entries remain than requested and popAsync is false; otherwise
	 * the pop is queued. Example: pop 2 from 4 entries pops to 3, then to 2. Pop -1 from 3 pops
	 * immediately until the stack is empty or a pop fails. Each fragment about to be popped,
	 * counted from the end of getFragments, is marked popping first.
	 */
	@SuppressLint("CommitTransaction")
	public void popThenStartFragment(AbstractFragment nextFragment, int fragmentsToPop, boolean popAsync) {
		AbstractFragment currentFragment = getCurrentFragment();
		if (currentFragment == null || currentFragment.isResumed()){
			ClientLog.i(LOG_TAG, "popThenStartFragment popping " + (fragmentsToPop > 0 ?fragmentsToPop:  "all") + " framents");
			FragmentManager fragmentManager = getSupportFragmentManager();
			stopBackStackListener();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(currentFragment != null){
				currentFragment.setPopping(true);
			}
			
			List<Fragment> fragments = fragmentManager.getFragments();
			int i = 0;
			int backStackCount = fragmentManager.getBackStackEntryCount();
			// a negative count pops until the back stack is empty
			while(i < fragmentsToPop || (fragmentsToPop < 0 && i < backStackCount)){

				if (fragments.size() > i){
					AbstractFragment fragment = (AbstractFragment)fragments.get((fragments.size()-1)-i );
					if(fragment != null)
						fragment.setPopping(true);
				}
				if (fragmentManager.getBackStackEntryCount() > fragmentsToPop && popAsync == false){
					if (fragmentManager.popBackStackImmediate() == false)
						break;
				}
				else{
					fragmentManager.popBackStack();
				}
				i++;
			}
			// The empty transaction is committed, and the listener comes back before the next
			// fragment starts, so that start triggers the back stack callback.
			AbstractActivity.commitTransaction(transaction);
			startBackStackListener();
			 if(nextFragment != null){
				startFragmentNow(nextFragment);			
			}
			else{
				// With no next fragment the listener was off during the pops, so the resume logic
				// is run directly here.
				internalOnBackStackChanged();
			}
		}
		else{
			// Not resumed yet: the whole pop-and-start is stored on the current fragment and runs
			// from its resume.
			currentFragment.setOnResumeActionPopAndStartFragment(nextFragment, fragmentsToPop, popAsync);
		}
	}

	/**
	 * Removes any previous listener first, so only one is registered at a time.
	 */
	protected void startBackStackListener() {
		if (_onBackStackChangedListener != null){
			getSupportFragmentManager().removeOnBackStackChangedListener(_onBackStackChangedListener);	
		}
		_onBackStackChangedListener = getOnBackStackChangedListener();
		getSupportFragmentManager().addOnBackStackChangedListener(_onBackStackChangedListener);
	}

	private void stopBackStackListener() {
		if (_onBackStackChangedListener != null){
			getSupportFragmentManager().removeOnBackStackChangedListener(_onBackStackChangedListener);
			_onBackStackChangedListener = null;
		}
	}

	protected FragmentManager.OnBackStackChangedListener getOnBackStackChangedListener() {
		return new FragmentManager.OnBackStackChangedListener() {
		    public void onBackStackChanged() {
		        internalOnBackStackChanged();
		    }
		};
	}
	
	/**
	 * Order after each back stack change: the account error from the last intent goes to a
	 * BillPayFragment, a page-state report is written if allowed, a Google page view is sent, the
	 * fragment is resumed with the last intent, and landmines are rechecked.
	 */
	private void internalOnBackStackChanged(){
		ClientLog.d(LOG_TAG, "onBackStackChanged " + this.getClass().getSimpleName());
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null){
			AbstractFragment currFragment = getCurrentFragment();
			
			Intent lastFragmentIntent = getLastFragmentIntent();
			if(currFragment instanceof BillPayFragment){
				final BillPayFragment billPayFragment = (BillPayFragment) currFragment;
				String accountError = null;
				if(lastFragmentIntent != null){
					accountError = lastFragmentIntent.getStringExtra("accontError");
				}
				if(!TextUtils.isEmpty(accountError))
					billPayFragment.doAccountError(accountError);
			}
			
			ClientLog.d(LOG_TAG, "going to resume fragment " + currFragment);
			
			boolean shouldReport = true;
			if(currFragment instanceof Reportable){
				shouldReport = ((Reportable)currFragment).shouldReportPageStates();
			}
			if (shouldReport && currFragment instanceof BillPayFragment){
				BillPayFragment billPayFragment = (BillPayFragment) currFragment;
				LinkedHashMap<String, String> reportStateProperties = billPayFragment.getEnterProps();
				if(reportStateProperties!= null)
					reportBillsPay(reportStateProperties);
			}

			Map<String, String> reportProperties = getMyApplication().getReportProperties();
			reportPageviewGoogle(reportProperties);
			if(currFragment != null){	
				boolean onResume = currFragment.onFragmentResume(lastFragmentIntent);
				if (onResume)
					setLastFragmentIntent(null);
			}
			getAndShowLandMine();
		}else{
			ClientLog.d(LOG_TAG, "manager == null " + this);
		}
	}


	/**
	 * Fades out only a visible bar that is not already fading out; the view turns GONE when the
	 * animation ends.
	 */
	public void hideUpdatingAnimation() {
		ClientLog.d(LOG_TAG, "hideUpdatingAnimation from " + this.getClass().getSimpleName());
		if(_loading != null){
			if(_loading.getVisibility() == View.VISIBLE && isAnimating() == false ){
				_loading.startAnimation(_updatingAnimationExit);
			}
			else{
				ClientLog.d(LOG_TAG, "skipping hideUpdatingAnimation for " + this.getClass().getSimpleName());
			}
		}		
	}
	
	/**
	 * The bar becomes visible at once and fades in. A show that arrives during a fade-out is
	 * skipped, and the bar then ends GONE.
	 */
	public void showUpdatingAnimation() {
		if (_loading != null){
			if (_loading.getVisibility() != View.VISIBLE && isAnimating() == false ){
				_loading.setVisibility(View.VISIBLE);
				_loading.startAnimation(_updatingAnimationEnter);
			}
			else{
				ClientLog.d(LOG_TAG, "skipping animation because someone started it already");
			}
		}			
	}
	
	public boolean isAnimating(){
		return _isAnimating;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClientLog.i(LOG_TAG, "onDestroy called for " + this.getClass().getSimpleName());
		// Unregisters subclass observers, refresh observers and the close-app observer; the
		// resume-time observers were already removed in onPause.
		killObservers();
	}

	private void killObservers() {	
		ClientLog.d(LOG_TAG, "killObservers called for " + getClass().getSimpleName());
		List<ContentObserver> contentObservers = getContentObservers();
		if(contentObservers != null){
			for (ContentObserver contentObserver : contentObservers) {
				if (contentObserver != null){
					getContentResolver().unregisterContentObserver(contentObserver);
				}
			}
		}
		if (_refreshChangesObserver != null){
			getContentResolver().unregisterContentObserver(_refreshChangesObserver);
		}
		if (_autoRefreshObserver != null){
			getContentResolver().unregisterContentObserver(_autoRefreshObserver);
		}
		if(getClosAppObserver() != null){
			getContentResolver().unregisterContentObserver(getClosAppObserver());
		}
	}

	/**
	 * Subclasses list extra observers here so they are unregistered in onDestroy; null entries are
	 * skipped.
	 */
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	/**
	 * Overriding this replaces the close-app observer that onCreate registers and onDestroy
	 * unregisters.
	 */
	protected ContentObserver getClosAppObserver() {
		return _closeAppObserver;
	}

	/**
	 * Looks up the URI's path in url_to_fetchUri_map; gives null for a null URI or an unmapped
	 * path.
	 */
	protected Uri toFetchUri(Uri fetchUri) {
		return fetchUri == null ? null : PIASettingsManager.url_to_fetchUri_map.get(fetchUri.getPath());
	}

	protected abstract Intent getAccountCredentialsCreationIntent(int bankID, String userName);
	protected abstract Intent getAddAccountCreationIntent();
	protected abstract Interupter getWebViewInterupt();

	
	public boolean finished(){
		return _finished ;
	}
	
	public boolean isForeground() {
		return _foreground;
	}
	
	/**
	 * setUpdating calls doAtRefreshStart and then handleAnimationWhenUpdating with the computed
	 * states; the two text getters are not called in this class.
	 */
	public static interface UpdateHandler{
		public abstract void handleAnimationWhenUpdating(boolean isFetching, boolean isRefreshing, boolean isUpdating);
		public abstract CharSequence getUpdateText();
		public abstract CharSequence getRefreshText();
		void doAtRefreshStart();
	}

	/**
	 * Returns the runtime subclass's simple name, not "AbstractActivity".
	 */
	public String getMixPanelSource() {
		return AbstractActivity.this.getClass().getSimpleName();
	}
}
