/*
 * Reads and writes app settings in three private SharedPreferences files: the main user file, a
 * backed-up file and a non-user file. Each getter or setter opens its file by name on every call
 * and writes with a synchronous commit, so no state is cached here except the bad-device list and
 * the set of pending one-shot listeners. getDeviceID combines the telephony ID, a stored fallback
 * and an installation ID into one identifier. setSerializable and getSerializable turn objects
 * into Base64 strings through Crypto and PIASettingsManager. clearPreferences empties only the
 * main file but keeps one tracking value.
 */
package com.elrezo.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.ContentObserver;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InstallationID;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.check.PIASettingsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply app identity through the abstract methods, while all the preference helpers
 * are static and need only a Context, not an instance.
 */
public abstract class SettingsManager {

	/**
	 * Groups server paths, UI label texts and bundle keys; model and sdk are read from Build when
	 * the class is first loaded and, like APP_ID and PAY_MODE, are not final, so any code can
	 * reassign them for the whole process.
	 */
	public static class CONSTANTS {
		public static String model = Build.MODEL;
		public static String sdk = Build.VERSION.SDK;
		public static String APP_ID = "5000";
		public static String PAY_MODE = "100";

		public static final String ENCRIPTION_SEED = "Nfch<kTchcGukveldign";

		/**
		 * Each path starts with a slash and has no scheme or host, so a caller must join it to a
		 * base address.
		 */
		public static final String URL_USER_LOGIN = "/mobile/userLogin";
		public static final String URL_GET_ALL_ACCOUNTS = "/mobile/getAllUserAccountsHtml.htm";
		public static final String URL_GET_DETAILED_USER_ACCOUNTS = "/mobile/getDetailedUserAccounts.htm";
		public static final String URL_GET_MANUAL_ACCOUNT_DETAILS = "/mobile/bills/getPayableManualBillDetails.htm";
		public static final String URL_GET_USER_ACCOUNTS = "/android/getUserAccounts.htm";
		public static final String URL_GET_ACCOUNT_DETAILS = "/android/getAccountDetails.htm";
		public static final String URL_UPDATES = "/android/getUserFeeds.htm";
		public static final String URL_TRANSACTIONS = "/android/allTransactions.htm";
		public static final String URL_BALANCES = "/android/financeSummary.htm";
		public static final String URL_CREDIT_CARDS = "/android/creditCardSummary.htm";
		public static final String URL_ITINERARY = "/android/travelItinerarySummary.htm";
		public static final String URL_MARKET_ERROR = "/android/marketError.htm";
		public static final String URL_HELP = "/mobile/faq.htm";
		public static final String URL_UNIQUE_ACCESS = "/android/accessFromThisDeviceOnly.htm";

		/** top tab constants **/
		public static final String LBL_OVERVIEW = "Overview";

		/** Error Messages **/
		public static final String LBL_LOGIN_CAN_NOT_LOGIN = "Cannot login. Please try again later";
		public static final String LBL_LOGIN_UNDER_MAINTENANCE = "Acme site under maintenance";
		public static final String LBL_LOGIN_USER_DEVICE_LIMITED = "Acme server has instructed the application to remove the Acme account";

		public static final String LBL_ACTION_FOR_PREMIUM_ONLY = "This option is available only for premium users. Click Purchase to go premium";
		public static final String LBL_DIALOG_CONTINUE = "Continue";
		public static final String REGISTRATION_WAIT_MSG = "Creating your account";

		/** Other Messages **/
		public static final String PURCHASE_URL = "purchase_url";
		public static final String WELCOME_LOGIN_LBL = "Existing User - Log In Here";
		public static final String WELCOME_REGISTER_LBL = "New User - Register Here";

		// Credentials Titles
		public static final String LBL_CREDENTIALS_TITLE = "Add ";
		public static final String LBL_EDIT_CREDENTIALS_TITLE = "Edit ";
		// Add Account
		public static final String LBL_ADD_ACCOUNT_SUBMIT_BUTTON = "Done";
		public static final String LBL_ADD_ACCOUNTS_MORE = "More...";
		public static final String ERROR_SEARCH_FIELD_EMPTY = "Enter search criteria";
		public static final String ERROR_field_too_long = "field is too long";
		public static final String ERROR_field_empty = "field is empty";
		public static final String ERROR_not_allowed_characters = "< > # % \" ' ( ) ; : + - and & characters are not allowed";
		public static final String LBL_ADD_ACCOUNT_POST_ACTION_MESSAGE_0 = "The requested account needs special configuration currently not provided in mobile devices.";
		public static final String LBL_ADD_ACCOUNT_POST_ACTION_MESSAGE_1 = "Please log into www.acme.example from a desktop browser to add this account.";
		public static final String LBL_ADVANCED_SECURITY = "This will enable access to your Acme account only from this specific device";
		// Edit Account
		public static final String LBL_EDIT_ACCOUNT_SUBMIT_BUTTON = "Done";
		public static final String ERROR_EDIT_ACCOUNT_FILL_CREDENTIALS = "You must update both user name and password";
		public static final String LBL_REFRESH_TIMEOUT = "We are currently experiencing some difficulties with adding/editing this account. Please try again later";
		// Delete Account
		public static final String LBL_DELETE_ACCOUNT_WARNING = "Are you sure you want to delete this account? Warning! all itineraries will be erased.";
		public static final String LBL_DELETE_ACCOUNT = "Delete";
		public static final String LBL_ACCOUNT_WAS_DELETED = "Account was successfully deleted";
		public static final String LBL_ACCOUNT_WAS_NOT_DELETED = "Account was not deleted:";
		public static final String LBL_DELETE_ITINERARY_WARNING = "Are you sure you want to delete this item?";
		public static final String LBL_ITINERARY_WAS_DELETED = "Itinerary was successfully deleted";
		public static final String LBL_ITINERARY_WAS_NOT_DELETED = "Itinerary was not deleted:";
		// UX
		public static final String LBL_EDIT_ACCOUNT_TITLE = "Edit Account";
		public static final String LBL_EDIT_ACCOUNT = "Edit";
		public static final String LBL_LINK_ACCOUNT = "Link Account";
		public static final String LBL_EDIT_ACCOUNT_MSG = "This functionality is currently not supported, delete the account provider and add it again";

		// error registration
		public static final String ERR_REGISTRATION_CONFIRM_PASSWORD_MISMATCH = "Your passwords didn't match.\nTry retyping them";
		public static final String ERR_REGISTRATION_DID_NOT_ACCEPT_TERMS = "You must agree to the terms of Service and Privacy Policy";
		public static final String ERR_REGISTRATION_FIELD_EMPTY = "field is required";
		public static final String ERR_REGISTRATION_USERNAME_EMPTY = "Email Address field is required";
		public static final String ERR_REGISTRATION_SECURITY_ANSWER_EMPTY = "Security answer is required";
		public static final String ERR_REGISTRATION_SECURITY_QUESTION_EMPTY = "Security question is required";
		public static final String ERR_REGISTRATION_ZIP_CODE_EMPTY = "Zip/Postal Code is required";
		/**
		 * These two aliases share their text with the ERROR_ constants above, so editing those
		 * also changes the registration messages.
		 */
		public static final String ERR_REGISTRATION_FIELD_TOO_LONG = ERROR_field_too_long;
		public static final String ERR_REGISTRATION_NOT_ALLOWED_CHARS = ERROR_not_allowed_characters;
		public static final String ERR_REGISTRATION_SEURITY_ANSWER_TOO_SHORT = "Your security answer must be at least 4 characters long";
		public static final String ERR_REGISTRATION_PASSWORD_LENGTH = "Password must be between 6 and 30 characters long";
		public static final String ERR_REGISTRATION_USERNAME_NOT_EMAIL = "Please provide a valid e-mail address";
		// refresh account
		public static final String LBL_REFRESH_ACCOUNT = "Refresh";
		// save data
		public static final String LBL_DATA_NOT_SAVED = "Data was not saved:";
		public static final String LBL_DATA_SAVED = "Data was saved successfully";
		// overview
		public static final String LBL_GOTO_SEARCH = "More Results...";
		public static final String LBL_GOTO_GRAPH = "History";
		// adding account
		public static final String LBL_ADDING_ACCOUNT_WAIT_MESSAGE = "Adding your Account";
		// edit account
		public static final String LBL_EDIT_ACCOUNT_WAIT_MESSAGE = "Editing your Account";
		// link account
		public static final String LBL_LINKING_ACCOUNT_WAIT_MESSAGE = "Linking your Account";
		public static final String LBL_AUTO_LOGIN_ACCOUNT = "Login";
		
		// about
		public final static String ABOUT_TITLE = "About";
		public static final String LBL_ABOUT = "Acme is a Service Mark of Acme, Inc. 2007-2010 All rights reserved";

		public static final String TT_URL_GET_ITINERARIES = "/mobile/triptracker/getIteneraries.htm";
		public static final String TT_URL_GET_HOTEL_DETAILS = "/mobile/triptracker/ttGetHotelItineraryDetails.htm";
		public static final String TT_URL_GET_CAR_DETAILS = "/mobile/triptracker/ttGetCarItineraryDetails.htm";
		public static final String TT_URL_GET_FLIGHT_DETAILS = "/mobile/triptracker/ttGetFlightItineraryDetails.htm";
		public static final String TT_URL_DELETE_ITINERARY = "/mobile/triptracker/deleteItinerary.htm";
		public static final String TT_URL_SEARCH_HOTELS = "/mobile/triptracker/searchHotels.htm";
		public static final String TT_URL_SEARCH_CARS = "/mobile/triptracker/searchCars.htm";
		public static final String TT_URL_SEARCH_FLIGHTS = "/mobile/triptracker/searchFlights.htm";
		public static final String TT_URL_GET_USER_REWARDS = "/mobile/triptracker/getRewardsXml.htm";
		public static final String TT_GET_USER_ACCOUNTS = "/mobile/triptracker/getUserAccounts.htm";
		public static final String TT_ADD_DEMO_FLIGHT = "/mobile/triptracker/addDemoFlight.htm";

		/**
		 * Every id is wrapped in commas, so a lookup of ",1," matches only the whole id 1 and not
		 * the 1 inside 1001.
		 */
		public static final String AMERICAN_COUNTRIES = ",1,165,32,7,84,1001,";
		public static final String TT_ITINERARY_BUNDLE = "itineraryBundle";
		public static final String TT_ACCOUNT_ID = "accountID";
		public static final String TT_ITINERARY_ID = "itineraryID";
		public static final String TT_ITINERARY_BEAN = "itineraryBean";
		public static final String TT_TYPE = "type";
		
		public static final String SITE_UNDER_MAINTENANCE = "Globex Maintenance";

		/**
		 * Content provider authorities must match the ones declared in the manifest, or resolving
		 * their URIs fails.
		 */
		public static final String HTMLS_AUTHORITY = "com.elrezo.android.provider.pia.free.htmls";

	}

	/** special content providers constants */
	public static final String EXTERNAL_PROGRAMS_CONTENT_AUTHORITY = "com.elrezo.check.provider.ExternalProgramsContentProvider";
	/**
	 * Renaming any of these authorities must be matched in the manifest and in every URI built
	 * from them.
	 */
	public static final String REPORTS_AUTHORITY = "com.elrezo.android.provider.pia.free.reports";
	public static final String DATA_AUTHORITY = "com.elrezo.android.provider.pia.free";
	public static final String SUGGESTION_AUTHORITY = "com.elrezo.check.provider.PIASuggestionProvider";

	public static final String REQUEST_PROVIDER_CATEGORY_FILTER = "com.elrezo.android.category.requestProvider";

	/** shared preferences file names */
	public static final String PREFERENCES_BACKED_UP_FILE_NAME = "backed_up_settings_data";
	/**
	 * Stored values live in files named by these constants, so renaming one leaves its existing
	 * data unread.
	 */
	private static final String PREFERENCES_NON_USER_FILE_NAME = "non_user_settings_data";
	private static final String PREFERENCES_FILE_NAME = "settings_data";

	/** registration constants */
	public static final String SELECTION_REGISTER = "register";

	/** preference keys */
	public static final String PARAMETER_LOGIN_COUNT = "PARAMETER_LOGIN_COUNT";
	/**
	 * Keys for the main preferences file; GOOD_DEVICE_ID holds the first acceptable telephony ID
	 * that getDeviceID saw.
	 */
	public static final String PARAMETER_LAST_VERSION_NUMBER = "PARAMETER_LAST_VERSION_NUMBER";
	public static final String PARAMETER_SELECTION = "PARAMETER_SELECTION";
	public static final String PARAMETER_SUPPORT_PUSH = "support_push";
	public static final String PARAMETER_LAST_PUSH_TIME = "last_push_time";
	public static final String GOOD_DEVICE_ID = "device_id";
	public static final String FIRST_APP_OPEN_TIME = "FIRST_APP_OPEN_TIME";
	public static final String FIRST_PIA_FIRST_OPEN_TIME = "FIRST_PIA_FIRST_OPEN_TIME";
	private static final String LOG_TAG = "SettingsManager"; 

	/** The application id */
	public abstract String getAppId();

	/** The application name */
	public abstract String getAppName();

	/** The version number */
	public abstract String getVersionNumber();

	/** Sets the version number */
	public abstract void setVersionNumber(String version);

	/** Gets the user agent */
	public abstract String getUserAgent(Context context);

	/** The version code */
	public abstract int getVersionCode();

	/** Sets the version code */
	public abstract void setVersionCode(int version);

	public abstract String getFreePackageName();

	public abstract String getPremuimPackageName();

	/** Sets the android id */
	public void setAndroidId(String id) {
	}

	/**
	 * Calls contentObserver.onChange(true) once, the first time keyToListen changes in the main
	 * settings file; the later helpers do the same for the backed-up and non-user files.
	 */
	public static void setOnChangeListener(Context context,
			final String keyToListen, final ContentObserver contentObserver) {
		setOnChangeListenerForFile(context, keyToListen, contentObserver,
				PREFERENCES_FILE_NAME);
	}

	public static void setOnBackedUpChangeListener(Context context,
			final String keyToListen, final ContentObserver contentObserver) {
		setOnChangeListenerForFile(context, keyToListen, contentObserver,
				PREFERENCES_BACKED_UP_FILE_NAME);
	}

	public static void setOnNonUserChangeListener(Context context,
			final String keyToListen, final ContentObserver contentObserver) {
		setOnChangeListenerForFile(context, keyToListen, contentObserver,
				PREFERENCES_NON_USER_FILE_NAME);
	}

	/**
	 * SharedPreferences keeps registered listeners only weakly, so this set holds each pending
	 * one-shot listener strongly until it fires; without it the anonymous listener could be
	 * collected first and the observer would never be called.
	 */
	private static final Set<OnSharedPreferenceChangeListener> sOneShotListeners = Collections
			.synchronizedSet(new HashSet<OnSharedPreferenceChangeListener>());

	/**
	 * Builds a listener that ignores other keys, and on the first matching key unregisters itself,
	 * drops out of sOneShotListeners and then notifies the observer.
	 */
	private static void setOnChangeListenerForFile(Context context,
			final String keyToListen, final ContentObserver contentObserver,
			String preferencesFile) {
		SharedPreferences settings = context.getSharedPreferences(
				preferencesFile, Context.MODE_PRIVATE);
		OnSharedPreferenceChangeListener listener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				ClientLog.i("Settings Manager","onSharedPreferenceChanged key - " + key); 
				// Unregistering before onChange means a write made inside the observer cannot fire
				// this listener again.
				if (key.equals(keyToListen)) {
					sharedPreferences
							.unregisterOnSharedPreferenceChangeListener(this);
					sOneShotListeners.remove(this);
					contentObserver.onChange(true);
				}

			}
		};
		// Adding to the set before registering keeps the listener reachable from the moment it can
		// be called.
		sOneShotListeners.add(listener);
		settings.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * The backed-up and non-user accessors mirror the main ones; they differ only in the file
	 * opened.
	 */
	public static boolean getBackedupBoolean(Context context, String key,
			boolean defaultValue) {

		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_BACKED_UP_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	public static void setBackedupBoolean(Context context, String key,
			boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_BACKED_UP_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes to disk on the calling thread before it returns, and its success flag is
		// ignored.
		editor.commit();
	}

	public static boolean getNonUserBoolean(Context context, String key,
			boolean defaultValue) {

		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_NON_USER_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	public static void setNonUserBoolean(Context context, String key,
			boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_NON_USER_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * contains tells an absent key apart from one stored with a value equal to the default.
	 */
	public static boolean contains(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return settings.contains(key);
	}

	public static boolean backupContains(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_BACKED_UP_FILE_NAME, Context.MODE_PRIVATE);
		return settings.contains(key);
	}

	public static boolean nonUserContains(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_NON_USER_FILE_NAME, Context.MODE_PRIVATE);
		return settings.contains(key);
	}

	/**
	 * Sets only the login count to 0; every other key in the main file is kept.
	 */
	public static void resetValues(Context context) {
		SettingsManager.setInt(context, PARAMETER_LOGIN_COUNT, 0);
	}

	/** Sets the last registration key to be used */
	public static void setRegistrationKey(Context context, String key) {
		// The key is a literal here, so any reader must use the same "Registration_key" spelling.
		setString(context, "Registration_key", key);
	}

	public static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// A missing key yields null, as there is no default parameter.
		return settings.getString(key, null);
	}
	
	public static String getBackedupString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_BACKED_UP_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	
	public static String getNonUserString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_NON_USER_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}	
	
	/**
	 * defaultValue is returned only when the key is absent.
	 */
	public static int getInt(Context context, String key, int defaultValue){
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	public static long getLong(Context context, String key, long defaultValue){
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}
	
	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {

		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {

		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void setString(Context context, String key, String value) {		
		// A null value removes the key, so a later getString returns null, the same as for a key
		// never set.
		if (value == null){
			removeKey(context, key);
		}
		else {
			SharedPreferences settings = context.getSharedPreferences(
					PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Serializes value with Java object streams, encodes the bytes as Base64 through Crypto and
	 * stores the text through PIASettingsManager.setString; on IOException the trace is printed
	 * and nothing is stored.
	 */
	public static void setSerializable(Context context, String key, Serializable value) {		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream os = new ObjectOutputStream(bos); 
			os.writeObject(value);
			os.close();
			
			byte[] data = bos.toByteArray();
			String str = Crypto.getInstance(context).toBase64(data);
			PIASettingsManager.setString(context, key, str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses setSerializable: reads the string through PIASettingsManager, decodes the Base64
	 * and deserializes it, and any exception (such as a missing key, undecodable text or an
	 * unknown class) leaves the result null.
	 */
	public static Serializable getSerializable(Context context, String key) {		
		Serializable result = null;
		String str = PIASettingsManager.getString(context, key);
		try {
			byte[] data = Crypto.getInstance(context).fromBase64(str);
			InputStream in = new ByteArrayInputStream(data);
			ObjectInputStream is = new ObjectInputStream(in);
			result = (Serializable)is.readObject();
			is.close();
		} catch (Exception e) {			
		}
		
		return result;
	}
	
	public static void setBackedupString(Context context, String key,
			String value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_BACKED_UP_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Removal and put share one editor, so a null value deletes the key in the same commit.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();

	}
	
	public static void setNonUserString(Context context, String key,
			String value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_NON_USER_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();

	}

	public static void setInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void removeKey(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * The listener stays registered until the caller unregisters it and sees only the main file;
	 * the caller must keep a strong reference, since SharedPreferences holds it weakly.
	 */
	public static void register(Context context,
			OnSharedPreferenceChangeListener listener) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		settings.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Loaded from resources on the first call to getIsBadDevice and kept for the life of the
	 * process, so resource changes after that are not seen.
	 */
	private static List<String> sBadDevices = null;

	/**
	 * Returns true when deviceID is null, empty or listed in the bad_devices array, and false only
	 * for a non-empty ID that is not listed.
	 */
	private static boolean getIsBadDevice(Context context, String deviceID) {
		boolean isBad = true;

		if (sBadDevices == null) {
			String[] badDeviceIds = context.getResources().getStringArray(
					R.array.bad_devices);
			sBadDevices = Arrays.asList(badDeviceIds);
		}

		if (!TextUtils.isEmpty(deviceID) && !sBadDevices.contains(deviceID)){
			isBad = false;
		}

		return isBad;
	}

	/**
	 * With a context, returns the telephony ID when it is acceptable, else the stored good ID,
	 * else the installation ID; for example a listed ID with "A1" stored returns "A1", and with
	 * nothing stored returns InstallationID.id.
	 */
	public static String getDeviceID(Context applicationContext) {

		String savedDeviceID = null;
		String deviceID = null;
		if (applicationContext != null) {
			deviceID = getRealDeviceID(applicationContext);
			savedDeviceID = getString(applicationContext, GOOD_DEVICE_ID);
			if (getIsBadDevice(applicationContext, deviceID)) {
				deviceID = getString(applicationContext, GOOD_DEVICE_ID);
				if (!TextUtils.isEmpty(deviceID)) {
					ClientLog.d(LOG_TAG,
							"bad deviceID - but found old good device id - " + deviceID);
				} else {
					ClientLog.d(LOG_TAG,
							"bad deviceID - will return installationID");
					deviceID = InstallationID.id(applicationContext);
				}
			} else {
				// Only the first acceptable ID is stored; a later different acceptable ID is
				// returned but does not replace the stored one.
				if (TextUtils.isEmpty(savedDeviceID)) {
					setString(applicationContext, GOOD_DEVICE_ID, deviceID);
					ClientLog.d(LOG_TAG,
							"saved good device id - " + deviceID);
				}
			}
		} else {
			// Without a context the fixed text "NO_CONTEXT" is returned and nothing is read or
			// saved.
			deviceID = "NO_CONTEXT";
		}

		return deviceID;
	}

	/**
	 * TelephonyManager.getDeviceId may return null where no ID is available, and getIsBadDevice
	 * treats null as bad.
	 */
	public static String getRealDeviceID(Context context) {
		String deviceID;

		if (context != null) {
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tManager.getDeviceId();
		
		} else {
			deviceID = "NO_CONTEXT";
		}

		return deviceID;
	}

	/**
	 * Clears only the main settings file, so backed-up and non-user values survive, and the
	 * ONE_UX_TRACKING value read before the clear is written back after it.
	 */
	public static void clearPreferences(Application application) {
		ClientLog.d(LOG_TAG, "clearPreferences");
		String uxTracking = getString(application, "ONE_UX_TRACKING");
		SharedPreferences prefs = application.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

		// If the value was absent, setString gets null and removes the key, so it stays absent.
		setString(application, "ONE_UX_TRACKING", uxTracking);
	}

}
