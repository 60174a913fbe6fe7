/*
 * Pushes a registration ID to the server once the stored user has been authenticated, then records
 * the result locally. The flow runs onStartCommand to login; the login success callback calls
 * sendAdditionalData, which builds the result callback and hands it to setUserAdditionalData,
 * which posts the request through the application's network manager. The ID from the start intent
 * is kept in a field so these asynchronous callbacks can read it later. The empty-credentials path
 * and every callback end with stopSelf, so the service only lives for one round of calls.
 */
package com.elrezo.c2dm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class SendAdditionalDataService extends Service {

	private static final String LOG_TAG = SendAdditionalDataService.class.getSimpleName();
	/**
	 * Created in onCreate and passed to runUrl together with the request, so it exists before any
	 * start command arrives.
	 */
	private Handler _handler;
	private LoginManager _loginManager;
	/**
	 * Holds the ID from the most recent start intent only; a second start before the first round
	 * finishes overwrites it for both rounds.
	 */
	private String _registrationID;
	
	/**
	 * Application ID sent with the authentication request.
	 */
	public static final String APP_ID_BACKGROUND_SERVICE = "5002";
	public static final String REGISTRATION_ID = "registration_id";
	
	@Override
	public void onCreate() {
		_handler = new Handler();
		_loginManager = new LoginManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ClientLog.d(LOG_TAG, "onStartCommand started");
		
		// Stored before any network call because the callbacks and the request body both read this
		// field.
		_registrationID = intent.getStringExtra(REGISTRATION_ID);

		String[] credentials = _loginManager.loadCredentials(getApplicationContext(), true);

		// The credentials array is read as index 0 for the user name and index 1 for the password;
		// a null array counts as missing credentials.
		String userName = credentials == null ? null : credentials[0];
		String password = credentials == null ? null : credentials[1];

		// TextUtils.isEmpty treats both null and "" as empty, so either case stops the service
		// without a network call.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			ClientLog.d(LOG_TAG, "onStartCommand ended - empty username or password");
			SendAdditionalDataService.this.stopSelf();
		}
		else {
			login(userName, password);
			ClientLog.d(LOG_TAG, "onStartCommand ended");
		}
		
		// START_NOT_STICKY means the system does not restart the service after killing it, so an
		// unfinished update is dropped.
		return START_NOT_STICKY;
	}

	
	/**
	 * Authenticates with the stored credentials; success chains into sendAdditionalData and
	 * failure stops the service.
	 */
	private void login(String userName, String password) {
		ServiceCaller loginServiceCaller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				Log.i(LOG_TAG, "Authnetication success");
				sendAdditionalData();

			}

			@Override
			public void failure(Object data, String message) {
				ClientLog.d(LOG_TAG, "Authnetication failure");
				SendAdditionalDataService.this.stopSelf();
			}
		};

		_loginManager.authenticate(getApplication(), userName, password, APP_ID_BACKGROUND_SERVICE, loginServiceCaller,
				getVersionNumber(), getUserAgent());
	}
	
	
	private void sendAdditionalData() {
		
		ServiceCaller sendAdditionalDataCaller = new ServiceCaller(){
			final Context c = SendAdditionalDataService.this;

			@Override
			public void success(Object data) {
				Log.i(LOG_TAG, "sendAdditionalData ok");
				// The literal text "null" marks removal: getCreationIntent(c, "null") deletes the
				// saved key instead of storing the string.
				if (!_registrationID.equals("null")){
			        SettingsManager.setString(c, "c2dm_registration", _registrationID);
					ClientLog.d(LOG_TAG, "sendAdditionalData ok - set C2DM_REGISTRATIONID to - " + _registrationID);
			        }
				else {
					SettingsManager.removeKey(c, "c2dm_registration");
					ClientLog.d(LOG_TAG, "sendAdditionalData ok - removed C2DM_REGISTRATIONID");
				}
				SendAdditionalDataService.this.stopSelf();
			}

			@Override
			public void failure(Object data,String message) {
				ClientLog.d(LOG_TAG, "sendAdditionalData failed");
				SendAdditionalDataService.this.stopSelf();
			}
			
		};
		
		setUserAdditionalData(sendAdditionalDataCaller);
		
	}
	
	
	public void setUserAdditionalData(ServiceCaller sendAdditionalDataCaller) {

		String url = LoginManager.commonServer + "/api/iphone/user/application/set/additionalData";
		HttpPost postMethod = NetworkManager.createPostRequest(url, getUserAgent());

		// Form-encodes the ID into the body, for example "a b:c" becomes "additionalData=a+b%3Ac".
		String postQuery = "additionalData=" + URLEncoder.encode(_registrationID.toString());
		StringEntity stringEntity = null;

		try {
			stringEntity = new StringEntity(postQuery);
		} catch (UnsupportedEncodingException e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
		postMethod.setEntity(stringEntity);

		// Passed to runUrl as the XML tag name and the value expected in it.
		String xmlTagStatusCode = "status-code";
		String expectedStatus = "success-update";

		getMyApplication().getNetworkManagerInstance().runUrl(getMyApplication(), _handler, postMethod, 0L, xmlTagStatusCode, expectedStatus,
				sendAdditionalDataCaller, _loginManager, false, false);
	}
	
	
	/**
	 * Only started with intents, never bound, so no binder is returned.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private PIAApplication getMyApplication() {
		return (PIAApplication) getApplication();
	}

	private String getUserAgent() {
		return PIASettingsManager.getInstance().getUserAgent(this.getApplicationContext());
	}
	

	private String getVersionNumber() {
		return PIASettingsManager.getInstance().getVersionNumber();
	}
	
	/**
	 * Builds the start intent; the extra set here is what onStartCommand reads.
	 */
	public static Intent getCreationIntent(Context c, String regisrationID){
		Intent i = new Intent(c, SendAdditionalDataService.class);
		i.putExtra(REGISTRATION_ID, regisrationID);
		return i;
	}
}
