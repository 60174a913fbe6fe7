/*
 * Runs one login round trip and then applies the server's login XML to local state. run holds the
 * static LOCK for the whole job, calls doRun, and then wakes threads waiting on LOCK and signals
 * LOGIN_END to content observers. doRun builds an HTTP client with its own HTTPS socket factory
 * and posts form fields to the user login endpoint. It turns the outcome into an error code and
 * description, hands them to the MyCaller together with the response XML and the client, and posts
 * the caller's Runnable to the Handler. Only when no error description was set does
 * doLoginResponse cache the XML, store settings and the user id, and fetch the initial lists.
 */
package com.elrezo.android.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InstallationID;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.android.crypto.PasswordBasedCrypto;
import com.elrezo.android.crypto.SimpleCrypto;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.cache.layers.Persistent;
import com.elrezo.android.data.cache.layers.Volatile;
import com.elrezo.android.data.user.UserAttribute;
import com.elrezo.android.data.user.UserDataProvider;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.ReplaceableTextManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.receiver.ServicesStarterIntentReceiver;
import com.elrezo.android.util.Stopper;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.LoginXMLUserAttributesSaxHandler;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoginJob implements Runnable {

	private static final String LOG_TAG = "LoginJob";
	private final Context _context;
	private final Handler _handler;
	/**
	 * Receives doRun's results; its runnable is posted to _handler, so the caller's code runs on
	 * the handler's thread, not on the thread running this job.
	 */
	private final MyCaller _caller;
	private String _userAgent;
	private String _appVersionNumber;
	private final String _username;
	private final String _password;
	private final String _appID;
	/**
	 * Shared by every LoginJob, so two logins never overlap; threads that wait on it are woken by
	 * run's notifyAll once doRun returns.
	 */
	public static final Object LOCK = new Object();

	public LoginJob(Context context, Handler handler, String username,
			String password, String appID, MyCaller caller,
			String appVersionNumber, String userAgent) {
		this._context = context;
		this._handler = handler;
		this._username = username;
		this._password = password;
		this._appID = appID;
		this._caller = caller;
		this._appVersionNumber = appVersionNumber;
		this._userAgent = userAgent;

		ClientLog.i(LOG_TAG, "LoginJob ctor called");
	}

	public void run() {
		ClientLog.d(LOG_TAG, "httpClient == null" + " =>  acquiring lock");
		synchronized (LOCK) {
			ClientLog.d(LOG_TAG, "httpClient == null"
					+ " =>  got lock");
			doRun();
			ClientLog.d(LOG_TAG, "httpClient == null"
					+ " =>  login ended");
			// notifyAll is only legal while holding LOCK, so it stays inside the synchronized
			// block; waiters resume after this thread leaves the block.
			LOCK.notifyAll();
			_context.getContentResolver().notifyChange(
					PIASettingsManager.EventURIs.LOGIN_END, null);
			ClientLog.d(LOG_TAG, "httpClient == null" + " =>  notify waiting threads");
		}
	}

	/**
	 * Tries the platform SSL factory backed by a session cache for this context, with a handshake
	 * timeout of 120 * 1000 = 120000 ms. If that throws, it reports an A-NoSSLSessionCache event
	 * with the message and falls back to the library's default factory. Either factory then gets
	 * the verifier below.
	 */
	protected SSLSocketFactory getHttpsSocketFactory() {
		SSLSocketFactory factory = null;
		try {
			SSLSessionCache sslSessionCache = new SSLSessionCache(_context);
			factory = SSLCertificateSocketFactory.getHttpSocketFactory(120 * 1000, sslSessionCache);
		} catch (Exception e) {

			Reporter.getInstance(_context).reportEvent(new Event("A-NoSSLSessionCache").addSubEventParam("Error", e.getMessage()));
			factory = SSLSocketFactory.getSocketFactory();
		}
		// Each overload delegates to the browser-compatible verifier, so its host-matching rules
		// decide acceptance; the SSLSession overload first changes the session context settings.
		factory.setHostnameVerifier(new X509HostnameVerifier() {

			public boolean verify(String hostname, SSLSession ssl) {
				// clear session cache
				ssl.getSessionContext().setSessionTimeout(0);
				ssl.getSessionContext().setSessionCacheSize(0);
				return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, ssl);
			}

			public void verify(String host, String[] cns, String[] subjectAlts)
					throws SSLException {
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
			}

			public void verify(String host, X509Certificate cert)
					throws SSLException {
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
			}

			public void verify(String host, SSLSocket ssl) throws IOException {
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
			}
		});
		return factory;
	}

	private void doRun() {
		ClientLog.d(LOG_TAG, "start run");
		String loginXml = "";
		String errorCode = "";
		String errorDesc = "";
		DefaultHttpClient httpClient = null;
		// Compares the current version with the stored one; a missing stored value also counts as
		// different. In that case the new version is recorded and SettingsManager.resetValues runs
		// before the login request. _appVersionNumber must be non-null here.
		if (_context != null) {
			String lastVersion = SettingsManager.getString(_context, "PARAMETER_LAST_VERSION_NUMBER");
			if (!_appVersionNumber.equals(lastVersion)) {
				SettingsManager.setString(_context, "PARAMETER_LAST_VERSION_NUMBER", _appVersionNumber);
				SettingsManager.resetValues(_context);
			}
		}

		ClientLog.i(LOG_TAG, "doLogin started");

		// Built on every login, so each job gets its own registry and connection manager: plain
		// sockets for http on 80, getHttpsSocketFactory for https on 443.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", getHttpsSocketFactory(), 443));

		BasicHttpParams allParams = new BasicHttpParams();

		// Read once and captured by the anonymous ConnPerRoute, so each route allows 6 connections
		// on a low-memory device and 10 otherwise, under a total cap of 20.
		final boolean lowMemory = DataProvider.getInstance(_context).isLowMemory();
		ConnManagerParams.setMaxConnectionsPerRoute(allParams, new ConnPerRoute() {
			public int getMaxForRoute(HttpRoute httproute) {
				return lowMemory ? 6 : 10;
			}
		});
		ConnManagerParams.setMaxTotalConnections(allParams, 20);
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(allParams, schemeRegistry);
		// The stored count plus one, so a first login with nothing stored (default -1) sends 0,
		// and a stored 4 sends 5. Without a context it stays -1.
		int loginCount = -1;
		if (_context != null) {
			loginCount = SettingsManager.getInt(_context, "PARAMETER_LOGIN_COUNT", -1) + 1;
		}

		HttpPost httpPost = null;
		// Created before the try so that it reaches the caller even when the request fails.
		httpClient = new DefaultHttpClient(ccm, allParams);

		try {
			httpPost = NetworkManager.createPostRequest(LoginManager.commonServer + "/mobile/userLogin", _userAgent);
			// 9 is only the starting capacity; up to ten fields are added, and the list grows as
			// needed.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
			nameValuePairs.add(new BasicNameValuePair("j_username", AsymetricParamEncryptor.getInstance(_context).encrypt(_username)));
			nameValuePairs.add(new BasicNameValuePair("j_password", _password));
			nameValuePairs.add(new BasicNameValuePair("payMode", "100"));
			// appID is sent only when non-null; the server receives no appID field otherwise.
			if (_appID != null)
				nameValuePairs.add(new BasicNameValuePair("appID", _appID));
			nameValuePairs.add(new BasicNameValuePair("deviceUniqueID", SettingsManager.getRealDeviceID(_context)));

			// getAdvertisingIdInfo blocks and the library rejects calls from the main thread, so
			// this job must run on a background thread.
			nameValuePairs.add(new BasicNameValuePair("advertiserID", getAdvertiserID()));
			nameValuePairs.add(new BasicNameValuePair("ionceVersion", getVersionNumber()));
			nameValuePairs.add(new BasicNameValuePair("ionceVersionCode", String.valueOf(getVersionCode())));

			nameValuePairs.add(new BasicNameValuePair("generatedID", SettingsManager.getDeviceID(_context)));

			nameValuePairs.add(new BasicNameValuePair("loginCount", String.valueOf(loginCount)));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Times only the execute call; the elapsed time is logged as a perf entry keyed by the
			// request line.
			Stopper stopper = new Stopper().start();
			HttpResponse response = httpClient.execute(httpPost);
			String dataId = "";
			dataId += httpPost.getRequestLine();
			ClientLog.perf(dataId, stopper.elapsedTime(), dataId, true);
			// The whole body is read into one string; it is the source of the status, what the
			// caller receives, and what doLoginResponse parses.
			loginXml = NetworkManager
					.readString(response.getEntity().getContent());
			ClientLog.xml(_context, httpPost.toString(), loginXml, this);

			// Any status other than "OK", including a missing element, counts as failure and
			// becomes the error code. For example, <status>1003</status> gives errorCode "1003".
			// The description comes from user_description, or from the default text when that
			// element is absent.
			String status = PlainXmlParser.getElementValue(loginXml, "status");
			if (!"OK".equals(status)) {
				errorCode = status;
				errorDesc = PlainXmlParser.getElementValue(loginXml,
						"user_description");
				if (errorDesc == null) {
					errorDesc = "Cannot login. Please try again later";
				}

				// Except for appID "5002", a body containing the maintenance marker replaces
				// whatever description was chosen above.
				if (!"5002".equals(_appID)) {
					if (loginXml.contains("Pageonce Maintenance")) {
						errorDesc = "Check site under maintenance";
					}
				}
			} else {
				// On success the password is saved as a raw key only when the Crypto instance is
				// password-based; then the first-successful-login id is recorded.
				Crypto crypto = Crypto.getInstance(_context);
				if (crypto instanceof PasswordBasedCrypto) {
					((PasswordBasedCrypto) crypto).saveRawKey(_password);
				}
				InstallationID.firstSuccessfulLoginId(_context);
			}

			// Read on success and failure alike. A present value equal to "true" in any case (e.g.
			// "TRUE") sets EXCLUSIVE_LOCKED true, any other present value sets it false, and an
			// absent element leaves the stored flag unchanged.
			String mobileAccessById = PlainXmlParser.getElementValue(loginXml, "mobile_access_by_id");
			ClientLog.d(LOG_TAG, "setting mobileAccessById to " + mobileAccessById);
			try {
				if (mobileAccessById != null && _context != null) {
					if("true".equals(mobileAccessById.toLowerCase())) {
						SettingsManager.setBoolean(_context, EXCLUSIVE_LOCKED, true);
					} else {
						SettingsManager.setBoolean(_context, EXCLUSIVE_LOCKED, false);
					}
				}
			} catch (Exception e) {
				ClientLog.d(LOG_TAG, "Error!", e);
			}
		} catch (UnknownHostException e) {
			ClientLog.d(LOG_TAG, "UnknownHostException Error in login", e);
			errorCode = "UnknownHostException";
			errorDesc = "An internet connection is required in order to log into this application. Please connect to a network and re-enter the application.";
		} catch (SocketException e) {			
			ClientLog.d(LOG_TAG, "SocketException Error in login", e);
			errorCode = "SocketException";
			errorDesc = "An internet connection is required in order to log into this application. Please connect to a network and re-enter the application.";
		} catch (SSLException e) {
			ClientLog.d(LOG_TAG, "SSLException Error in login", e);
			errorCode = "SSLException";
			errorDesc = "It seems that our servers are unreachable at this time. Please make sure you are connected to the internet.";
		} catch (Exception e) {
			ClientLog.d(LOG_TAG, "Exception Error in login", e);
			errorCode = e.getClass().getSimpleName() + " message" + e.getMessage();
			errorDesc = "There seems to be a problem with the connection to Check servers. Please try again later.";
		}

		// Every '=' in the code becomes a space, so "a=b" reaches the caller as "a b"; a null code
		// stays null.
		_caller.setErrorCode(errorCode == null ? null : errorCode.replace("=", " "));
		_caller.setErrorDescription(errorDesc);
		_caller.setResponseXml(loginXml);
		_caller.setHttpClient(httpClient);
		// Posting happens before doLoginResponse, so the caller's runnable may run while this
		// thread is still storing login data; it cannot assume that work is done.
		_handler.post(_caller.getRunnable());

		// Success is judged by the description, not the status: only the OK path leaves errorDesc
		// as "", which lets doLoginResponse run.
		if (TextUtils.isEmpty(errorDesc)) {
			doLoginResponse(-1, loginXml);
		}
	}

	/**
	 * Any Throwable from the lookup is logged and reported with its class name. A null Info or a
	 * null id both yield "", so the form field is never null.
	 */
	public String getAdvertiserID() {

		String id = null;
		AdvertisingIdClient.Info info = null;

		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(_context);
		} catch (Throwable ex) {
			String TAG = "LoginJob";
			ClientLog.e(TAG, "Error!", ex);
			Reporter.getInstance(_context).reportEvent(
					new Event("A-GetAdvertiserID-Failure").addSubEventParam("type", ex.getClass().getSimpleName()));
		}

		id = info == null ? "" : info.getId();
		id = id == null ? "" : id;

		return id;
	}

	/**
	 * Starts the list fetches first, then stores the XML in both cache layers and in
	 * CheckApplication, loads replacement texts, and registers analytics properties. It then
	 * stores the listed settings and the user id.
	 */
	private void doLoginResponse(int resultCode, String loginXml) {

		fetchInitialData(loginXml);

		ClientLog.d(LOG_TAG, "doLoginResponse started");

		insertLoginXmlToDb(loginXml);

		CheckApplication.setLoginXml(loginXml);
		ReplaceableTextManager.loadReplacements(loginXml);
		SetMixpanelSuperProperties(loginXml);
		LoginManager.storeLoginSettings(_context, getKeysToStore(), loginXml);
		storeUserID(loginXml);

		// For appID "5002" this block is skipped: server log level, log upload, background service
		// relaunch and user data saving are left alone.
		if (!"5002".equals(_appID)) {
			String level = PlainXmlParser.getElementValue(loginXml, "logger_level");
			int logLevel = getServerLogLevel(level);
			CheckApplication.setServerLogLevel(logLevel, _context);
			String logUpload = PlainXmlParser.getElementValue(loginXml, "logs-enabled");
			CheckApplication.setLogsEnabledByServer(Boolean.valueOf(logUpload));

			ServicesStarterIntentReceiver.reLaunchBackgroundService(_context, getVersionNumber());
			
			APIManager.getInstance(_context).saveUserData(UserDataProvider.getInstance(_context).getUserData());

		}

		// A missing or non-numeric accounts_num makes parseInt throw, leaving -1, so hasAccounts
		// is false; "3" gives true, "0" gives false.
		String numOfAccountsStr = PlainXmlParser.getElementValue(loginXml, "accounts_num");
		Integer numOfAccounts = -1;
		try {
			numOfAccounts = Integer.parseInt(numOfAccountsStr);
		}catch (Exception e){
			ClientLog.d(LOG_TAG,"Error!",e);
		}
		PIASettingsManager.setHasAccounts(_context, numOfAccounts > 0);
	}

	/**
	 * Parses the XML with LoginXMLUserAttributesSaxHandler and collects each UserAttribute name
	 * into a JSONArray. For attributes A and B it registers "Test Variants" = ["A","B"] as a super
	 * property. On any parse failure the error is logged and nothing is registered.
	 */
	private void SetMixpanelSuperProperties(String loginXml) {

		StringReader inputString = new StringReader(loginXml);
		SAXParserFactory spf = SAXParserFactory.newInstance();

		try {
			XMLReader xr = spf.newSAXParser().getXMLReader();
			// the XML comes from the network, so external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			LoginXMLUserAttributesSaxHandler saxHandler = new LoginXMLUserAttributesSaxHandler();
			xr.setContentHandler(saxHandler);
			xr.parse(new InputSource(inputString));
			List<UserAttribute> userAttributesList = saxHandler.getData();
			JSONArray userAttributes = new JSONArray();
			for(UserAttribute userAttribute : userAttributesList) {
				userAttributes.put(userAttribute.getAttributeName());
			}

			MixpanelEvent superProps = new MixpanelEvent(null).addProp("Test Variants", userAttributes);
			Reporter.getInstance(_context).registerSuperProperties(superProps);

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error in replaceable texts! ", e);
		} finally {
			if(inputString != null)
				inputString.close();
		}


	}

	/**
	 * Starts both list fetches; each applies the same timestamp rule under its own settings key.
	 */
	public void fetchInitialData(String loginXml) {
		fetchInitialProvidersList(loginXml);
		fetchInitialAnonymouseList(loginXml);
	}

	/**
	 * When the server timestamp is non-zero and the stored one is at least as new, the plain
	 * getData path is used. Otherwise the list is fetched fresh and the server timestamp is stored
	 * only on success. Stored 100 and server 100 takes the plain path; server 120 forces a fresh
	 * fetch and stores 120 on success. A failed fetch keeps the old timestamp, so the next login
	 * fetches fresh again.
	 */
	private void fetchInitialProvidersList(String loginXml) {
		final long currentTimeStamp = PlainXmlParser.getElementLongValue(loginXml, "linked-providers-list-timestamp");
		long previousTimeStamp = PIASettingsManager.getLong(_context, "linked-providers-list-timestamp", 0);

		if (currentTimeStamp != 0 && previousTimeStamp >= currentTimeStamp) {
			DataProvider.getInstance(_context).getData(Urls.INITIAL_PROVIDERS_LIST, null, false);
		} else {
			DataProvider.getInstance(_context).getFreshData(Urls.INITIAL_PROVIDERS_LIST, new ServiceCaller<Object>() {

				@Override
				public void success(Object r) {
					PIASettingsManager.setLong(_context, "linked-providers-list-timestamp", currentTimeStamp);
				}

				@Override
				public void failure(Object r, String errorDescription) {
				}
			});
		}
	}

	/**
	 * Same rule as the providers list, but for the anonymous billers list and its own timestamp
	 * key; a zero timestamp always forces a fresh fetch.
	 */
	public void fetchInitialAnonymouseList(String loginXml) {
		final long currentTimeStamp = PlainXmlParser.getElementLongValue(loginXml, "anonymous-billers-list-timestamp");
		long previousTimeStamp = PIASettingsManager.getLong(_context, "anonymous-billers-list-timestamp", 0);

		if (currentTimeStamp != 0 && previousTimeStamp >= currentTimeStamp) {
			DataProvider.getInstance(_context).getData(Urls.INITIAL_ANONYMOUSE_LIST, null, false);
		} else {
			DataProvider.getInstance(_context).getFreshData(Urls.INITIAL_ANONYMOUSE_LIST, new ServiceCaller<Object>() {

				@Override
				public void success(Object r) {
					PIASettingsManager.setLong(_context, "anonymous-billers-list-timestamp", currentTimeStamp);
				}

				@Override
				public void failure(Object r, String errorDescription) {
				}
			});
		}
	}

	/**
	 * Writes the same XML under LOGIN_XML_URI to both the persistent and the volatile cache layer.
	 */
	private void insertLoginXmlToDb(String loginXml) {
		ClientLog.d(LOG_TAG, "insertLoginXmlToDb started");
		ContentValues values = new ContentValues();
		values.put("url", "loginXml");
		values.put("xml", loginXml);
		Persistent.getInstance(_context).setData(
				PIASettingsManager.XML_URIs.LOGIN_XML_URI, loginXml);
		Volatile.getInstance(_context).setData(
				PIASettingsManager.XML_URIs.LOGIN_XML_URI, loginXml);
	}

	/**
	 * Eight fixed pairs, built anew on each call and passed with the XML to
	 * LoginManager.storeLoginSettings.
	 */
	private Map<String, String> getKeysToStore() {
		ClientLog.d(LOG_TAG, "getKeysToStore started");
		Map<String, String> map = new HashMap<String, String>();
		map.put("has_sq", "has_sq");
		map.put("email_address", "emailAddress");
		map.put("email_verification_status", "emailVerificationStatus");
		map.put("is-in-beta", "is-in-beta");
		map.put("bill-payment-configured", "billPaymentUserConfigred");
		map.put("reports_interval", "reports_interval");
		map.put("reports_url", "reports_url");
		map.put("credit_guard_monthly_fee", "credit_guard_monthly_fee");
		ClientLog.d(LOG_TAG, "returning " + map.size() + " login settings");
		return map;
	}

	/**
	 * A null level and "FATAL" both give 10. Matching is case-sensitive, so unknown strings such
	 * as "debug" or "VERBOSE" fall to Log.ERROR.
	 */
	private int getServerLogLevel(String serverLogLevel) {
		int returnLogLevel = 10;
		if (serverLogLevel == null)
			return returnLogLevel;

		if (serverLogLevel.equals("ERROR")) {
			returnLogLevel = Log.ERROR;
		}else if (serverLogLevel.equals("FATAL")) {
			returnLogLevel = 10;
		}else if (serverLogLevel.equals("DEBUG")){
			returnLogLevel = Log.DEBUG;
		}else if (serverLogLevel.equals("WARNING")){
			returnLogLevel = Log.WARN;
		}else if (serverLogLevel.equals("INFO")){
			returnLogLevel = Log.INFO;
		}else {
			returnLogLevel = Log.ERROR;
		}

		return returnLogLevel;
	}

	/**
	 * The user id is encrypted twice. The AsymetricParamEncryptor form goes to the attribution
	 * library and the Mixpanel identity, and the SimpleCrypto form is stored under "userID". If
	 * any step throws, the later steps are skipped and only a log entry remains.
	 */
	private void storeUserID(String loginXml) {
		String userID = PlainXmlParser.getElementValue(loginXml, "user_id");
		try {
			String encryptedUserID = AsymetricParamEncryptor.getInstance(_context).encrypt(userID);
			AppsFlyerLib.setAppUserId(encryptedUserID);
			Reporter.getInstance(_context).identifyMixpanel(encryptedUserID);
			SimpleCrypto crypto = new SimpleCrypto(_context);
			encryptedUserID = crypto.encrypt(userID);
			PIASettingsManager.setString(_context, "userID", encryptedUserID);
		} catch (Exception e) {
			String TAG = "LoginJob";
			ClientLog.e(TAG, "Error encrypting userID", e);
		}
	}

	/**
	 * Returns "" for a null value or an empty string. Otherwise it returns the key followed
	 * directly by the URL-encoded value with no separator added, e.g. ("&a=", "x y") gives
	 * "&a=x+y". It returns null if the encoding exception is caught.
	 */
	protected String addParam(String key, Object value) {
		if (value == null)
			return "";
		if (value instanceof String && value.equals(""))
			return "";
		String result = null;
		try {
			result = key + URLEncoder.encode(value.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * "1.0" is returned only when there is no context; otherwise the value comes from the
	 * PIASettingsManager singleton.
	 */
	private String getVersionNumber() {
		String version = "1.0";
		if(_context != null){
			PIASettingsManager settings = PIASettingsManager.getInstance();
			version = settings.getVersionNumber();
		}
		return version;
	}

	/**
	 * 1 is returned only when there is no context; otherwise the code comes from the
	 * PIASettingsManager singleton.
	 */
	private int getVersionCode() {
		int version = 1;
		if(_context != null){
			PIASettingsManager settings = PIASettingsManager.getInstance();
			version = settings.getVersionCode();
		}
		return version;

	}

	/**
	 * Carries one login's results from the job thread to the handler thread. doRun calls all four
	 * setters before posting getRunnable, so a subclass's runnable reads the values through the
	 * protected getters.
	 */
	public static abstract class MyCaller {
		private String _errorCode;
		private String _errorDescription;
		private DefaultHttpClient _httpClient;
		private String _responseXml;

		/**
		 * Called once per login after the setters, on the job's thread; the returned Runnable is
		 * what runs on the handler.
		 */
		public abstract Runnable getRunnable();

		public void setErrorCode(String errorCode) {
			_errorCode = errorCode;
		}

		protected String getErrorCode() {
			return _errorCode;
		}

		protected String getErrorDescription() {
			return _errorDescription;
		}

		public void setErrorDescription(String errorDescription) {
			_errorDescription = errorDescription;
		}

		protected DefaultHttpClient getHttpClient() {
			return _httpClient;
		}

		public void setHttpClient(DefaultHttpClient httpClient) {
			_httpClient = httpClient;
		}

		protected String getResponseXml() {
			return _responseXml;
		}

		public void setResponseXml(String responseXml) {
			_responseXml = responseXml;
		}
	}

	/**
	 * Settings key for the flag set from mobile_access_by_id.
	 */
	public static final String EXCLUSIVE_LOCKED = "exclusiveLock";
}
