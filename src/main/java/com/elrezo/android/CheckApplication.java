package com.elrezo.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.crypto.SimpleCrypto;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.ResourcesManager;
import com.elrezo.android.manager.Server;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Reads manifest meta-data into static settings at startup. Subclasses handle account deletion and
 * opening the market.
 */
public abstract class CheckApplication extends Application {

	public static final int LOGIN_ACTIVE = 1;
	public static final int LOGIN_NOT_ACTIVE = 0;
	public static final int FETCH_ACTIVE = 1;
	public static final int FETCH_NOT_ACTIVE = 0;
	public static final int APP_IS_ACTIVE = 1;
	public static final int APP_NOT_ACTIVE = 0;

	
	/**
	 * PageOnce action category prefix, and the category used for notifications.
	 */
	public final static String PAGEONCE_CATEGORY_PREFIX = "com.elrezo.android.category";
	public final static String PAGEONCE_CATEGORY_NOTIFICATION = PAGEONCE_CATEGORY_PREFIX+".notification";
	private static final String LOG_TAG = "CheckApplication";

	/**
	 * used for save state
	 */
	public static final String SERVER_LOG_LEVER = "server_log_level";

	/**
	 * gets server log level, for example can be used when we want to add some
	 * extra data to the log according to the level
	 * 
	 * @param context
	 * @return
	 */
	public static int getServerLogLevel(Context context) {
		// Falls back to 10 when there is no context or no stored level.
		return context == null ? 10 : SettingsManager.getInt(context,
				SERVER_LOG_LEVER, 10);
	}

	/**
	 * when login response with this "server_log_level" setting. this method will
	 * called for set it
	 * 
	 * @param serverLogLevel
	 * @param context
	 */
	public static void setServerLogLevel(int serverLogLevel, Context context) {
		SettingsManager.setInt(context, SERVER_LOG_LEVER, serverLogLevel);
	}

	private static String s_inviterCode;

	private static int s_publicKeyVersion;
	
	private static Server s_server;
	
	private MixpanelAPI _mixpanel;

	private RefreshManager _refreshManager;

	/**
	 * application Developer Mode Flag
	 */
	private static boolean s_developerMode = false;
	private static boolean s_debugMode = false;

	/**
	 * keep reference for ResourcesManager
	 */
	private ResourcesManager _resourcesManager;

	@Override
	public void onCreate() {
		// Runs first. The time is written only while the stored value is negative (default -1), so
		// later launches keep the first value.
		initAppOpenFirtTime();
		initAppsFlyer();

		setResourcesManager(new ResourcesManager());
		setVersionNumber();

		ClientLog clientLog = ClientLog.getInstance();
		clientLog.init(this);

		try {
			// get application info
			ApplicationInfo app = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Extract Developer Mode from manifest meta data
			Bundle bundle = app.metaData;
			s_developerMode = bundle.getBoolean("DEVELOPER_MODE");
			// Defaults to 474 when the key is absent. It is kept as a string.
			s_inviterCode = String.valueOf(bundle.getInt("INVITER_CODE",474));
			
			s_debugMode = isAppDebugSigned();

			String server = bundle.getString("SERVER");
			s_server = Server.getServerByName(server);

			s_publicKeyVersion = bundle.getInt("PUBLIC_KEY_VERSION");

			// The handler and Crashlytics are set up only when the package info was found. The
			// catch below skips both.
			CustomExceptionHandler customHandler = new CustomExceptionHandler(getLoginManagerInstance());
			
			Thread.setDefaultUncaughtExceptionHandler(customHandler);
			initCrashlytics();

		} catch (PackageManager.NameNotFoundException nnfe) {
			// set to default, developer mode to off, inviter code
			// to first code - 474 and server to production

			s_developerMode = false;
			s_inviterCode = "474";
			s_debugMode = false;
			s_server = Server.PRODUCTION;
		} 

	}
	
	public void initCrashlytics(){

		// The work runs as a background job, so the decrypt and encrypt steps stay off the
		// caller's thread.
		final Context applicationContext = getApplicationContext();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// isDebugMode() returns false, so this block always runs.
				if (!isDebugMode()) {
					Crashlytics.start(applicationContext);
					
					String userId = "";
					
					String encryptedUserId = PIASettingsManager.getString(applicationContext, "userID");
					try {
						// An empty stored ID is passed on as null. A failed decrypt leaves userId
						// as "".
						if (TextUtils.isEmpty( encryptedUserId )){
							userId = null;
						}else{
							SimpleCrypto crypt = new SimpleCrypto(applicationContext);
							userId = crypt.decrypt(encryptedUserId);

						}
					} catch (Exception e) {
						 ClientLog.e(LOG_TAG, "Error decrypting userID", e, false); //$NON-NLS-1$
					}
					
					// Only the encrypted form of the ID is handed to Crashlytics, AppsFlyer and
					// Mixpanel.
					String asymmetricEncryptedUserId = AsymetricParamEncryptor.getInstance(applicationContext).encrypt(userId);

					Crashlytics.setString("UserId", asymmetricEncryptedUserId);
					AppsFlyerLib.setAppUserId(asymmetricEncryptedUserId);
					Reporter.getInstance(applicationContext).identifyMixpanel(asymmetricEncryptedUserId);
					
				}
			}
		};
		
		JobRunnerService.getInstance(this).handleBackgroundJob( runnable );

	}

	private void initAppsFlyer() {
		
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY"); 
		AppsFlyerLib.setUseHTTPFalback(true);

		MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
		
	}

	private void initAppOpenFirtTime() {
		long timeAppOpenFirtTime = SettingsManager.getLong(this, "FIRST_APP_OPEN_TIME", -1L);
		if(timeAppOpenFirtTime<0){
			SettingsManager.setLong(this, "FIRST_APP_OPEN_TIME" , System.currentTimeMillis());
		}
	}

	private boolean isAppDebugSigned(){
		try {
		    Signature[] sigs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;

		    boolean debug = false;

		    // The app counts as debug-signed if any signing certificate's subject equals DEBUG_DN.
		    // A failed lookup or parse counts as not debug-signed.
		    for(int index = 0; index < sigs.length; index++) {
		        CertificateFactory cf = CertificateFactory.getInstance("X.509");
		        ByteArrayInputStream stream = new ByteArrayInputStream(sigs[index].toByteArray());
		        X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);

		        debug = cert.getSubjectX500Principal().equals(DEBUG_DN);

		        if (debug) {
		            break;
		        }
		    }
		    return debug;
		} catch (Exception e) {
		    return false;
		}
	}


	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");


	public abstract void onDeleteAccount(AbstractActivity context, String message);

	/**
	 * 
	 * @return InviterCode
	 */
	public static String getInviterCode() {
		return s_inviterCode;
	}

	public static int getPublicKeyVersion() {
		return s_publicKeyVersion;
	}

	/**
	 * Developer Mode from AndroidManifest, active only when logs are enabled by the server
	 * 
	 * @return developer mode
	 */
	public static boolean isDeveloperMode() {
		return s_developerMode && _logsEnabledByServer;
	}

	/**
	 * Debug mode is always off.
	 * 
	 * @return debug mode
	 */
	public static boolean isDebugMode() {
		return false;
	}

	/**
	 * 
	 * @return The specified Check server
	 */
	public static Server getServer() {
		return s_server;
	}

	/**
	 * set the versionNumber setting value get from this app about library.
	 * setting get number & text.
	 */
	private void setVersionNumber() {
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			PIASettingsManager.getInstance().setVersionNumber(pi.versionName);
			PIASettingsManager.getInstance().setVersionCode(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
		}
	}

	/**
	 * get properties map that should use with every report. Generic properties
	 * should be placed over here.
	 */
	public Map<String, String> getReportProperties() {
		Map<String, String> reportProps = new HashMap<String, String>();
		reportProps.put("deviceID", SettingsManager.getDeviceID(this));
		// Subclass properties go in before userName, so a subclass "userName" entry is overwritten
		// when credentials exist.
		getAdditionalReportProps(reportProps);
		String[] loginParams = getLoginManagerInstance().loadCredentials(this,
				true);
		// userName is taken from the first credential element, and only when one is present.
		if (loginParams != null && loginParams.length > 0) {
			reportProps.put("userName", loginParams[0]);
		}
		return reportProps;
	}

	/**
	 * additional report properties
	 * 
	 * @param reportProps
	 */
	protected void getAdditionalReportProps(Map<String, String> reportProps) {

	}

	public ResourcesManager getResourcesManager() {
		return _resourcesManager;
	}

	private void setResourcesManager(ResourcesManager resourcesManager) {
		_resourcesManager = resourcesManager;
	}

	private LoginManager _loginManager;

	/**
	 * Synchronized so that concurrent first calls share one LoginManager.
	 */
	public synchronized LoginManager getLoginManagerInstance() {
		if (_loginManager == null) {
			_loginManager = new LoginManager();
		}

		return _loginManager;
	}

	public NetworkManager getNetworkManagerInstance() {
		return NetworkManager.getInstance(this);
	}

	/**
	 * 
	 * @return ApiManager instance service
	 */
	public APIManager getAPIManagerInstance() {
		return APIManager.getInstance(this);
	}
	
	/**
	 * 
	 * @return _loginXml the login xml
	 */
	public String getLoginXml(){
		return _loginXml;
	}

	private static String _loginXml;
	public static void setLoginXml(String loginXml){
		_loginXml = loginXml;
	}

	/**
	 * This method will be called when the application
	 * is terminated. We should override this to by our job
	 * to release any resources that we don't need. 
	 */
	@Override
	public void onTerminate() {
		JobRunnerService.getInstance(this).onDestroy();
	}

	public static Uri getLoginSuccessUri(Context context){
		ClientLog.d(LOG_TAG, "getLoginSuccessUri called from " + context);	
		String spaceFreeAppName = PIASettingsManager.getInstance().getAppName().replace(" ", "");
		return Uri
				.parse("content://com.elrezo.android.provider.login." + spaceFreeAppName + "/success");
	}
	
	public  Uri getLoginFailureUri(Context context){
		ClientLog.d(LOG_TAG, "getLoginFailureUri called from " + context);	
		String spaceFreeAppName = PIASettingsManager.getInstance().getAppName().replace(" ", "");
		return Uri
				.parse("content://com.elrezo.android.provider.login." + spaceFreeAppName + "/failure");
	}
	
	public  Uri getAddUserFailureUri(Context context){
		ClientLog.d(LOG_TAG, "getLoginFailureUri called from " + context);
		String spaceFreeAppName = PIASettingsManager.getInstance()
				.getAppName().replace(" ", "");
		return Uri.parse("content://com.elrezo.android.provider.register."
				+ spaceFreeAppName + "/failure");
	}
	
	public Uri getClearScreensUri(Context context){
		ClientLog.d(LOG_TAG, "getClearScreensUri called from " + context);	
		String spaceFreeAppName = PIASettingsManager.getInstance().getAppName().replace(" ", "");
		return Uri
				.parse("content://com.elrezo.android.provider.login." + spaceFreeAppName + "/clearScreens");
	}
	
	private int _appState;
	
	/**
	 * @param activeState could be only 0 or 1 - either active or non active
	 * @param context the context it was triggered
	 */
	public void setAppState(int activeState, Context context) {
			ClientLog.d(LOG_TAG, "setAppState to " + activeState + " from " + context);
			_appState = activeState;
	}
	
	public int getAppState(Context context){
		ClientLog.d(LOG_TAG, "getAppState is " + _appState + " from " + context);
		return _appState;
	}

	public static void setLogEnabled(boolean isChecked) {
		// This replaces the manifest DEVELOPER_MODE value. isDeveloperMode() still also needs the
		// server flag.
		s_developerMode = isChecked;
	}

	private long _lastPauseTime = -1;
	/**
	 * check if time from pause was elapsed and the need for auto check is acceptable
	 * 
	 * @return true in case auto login should be started, false otherwise
	 */
	public boolean isTimeElapsed() {
		boolean result = false;
		long now = Calendar.getInstance().getTimeInMillis();
		//5 minutes
		if(_lastPauseTime > 0 && now > _lastPauseTime + 5 * 1000 * 60){
			ClientLog.d(LOG_TAG, "time elapsed now="+now + " lastTime="+_lastPauseTime);
			result = true;
		}
		else{
			ClientLog.d(LOG_TAG, "time not elapsed");
		}
		return result;
	}
	
	/**
	 * set and save the last pause time
	 */
	public void setTimeStamp() {
		_lastPauseTime = Calendar.getInstance().getTimeInMillis();
		ClientLog.d(LOG_TAG, "time is set to " +_lastPauseTime);
	}
	
	public abstract void runAndroidMarket(Context context, String url);

	/**
	 * Maps each category action name to its notification ID. Every key starts with
	 * PAGEONCE_CATEGORY_PREFIX.
	 */
	public final static HashMap<String, Integer> notificationsIdsMap = new HashMap<String, Integer>();
	static {
		notificationsIdsMap.put("com.elrezo.android.category.pia", 888);
		notificationsIdsMap.put("com.elrezo.android.category.cmt", 999);
		notificationsIdsMap.put("com.elrezo.android.category.travel", 777);
		notificationsIdsMap.put("com.elrezo.android.category.bills", 555);
	}
	
	private static boolean _logsEnabledByServer;
	public static void setLogsEnabledByServer(Boolean logsEnabled){
		// Unboxes the argument, so passing null throws NullPointerException.
		_logsEnabledByServer = logsEnabled;
		
	}
	
	public static boolean isLogsEnabledByServer(){
		return _logsEnabledByServer;
		
	}

	public static Uri FETCHING_URI = Uri
			.parse("content://com.elrezo.android.provider.fetching");
	
}
