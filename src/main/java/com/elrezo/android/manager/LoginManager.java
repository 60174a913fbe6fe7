/*
 * Runs the login request on a background thread and keeps the resulting authenticated HTTP client,
 * which expires after 28 minutes without use. getAuthenticatedHttpClient restarts that idle timer
 * while the session is alive and drops the client once it has lapsed. The client, the timer and
 * the authenticating flag share one lock object. Credentials are stored through SettingsManager,
 * with the username encrypted by SimpleCrypto and the password by AsymetricParamEncryptor; older
 * simply encrypted passwords are upgraded as they load.
 */
package com.elrezo.android.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.crypto.SimpleCrypto;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.user.Credentials;
import com.elrezo.android.network.LoginJob;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.reports.Event;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoginManager {

	private static final String PARAMETER_CREDENTIALS_PAST_USERNAMES = "credentials_past_username";
	private static final String PARAMETER_CREDENTIALS_LAST_USERNAME = "credentials_last_username";
	public static final String PARAMETER_CREDENTIALS_SAVE = "credentials_save";
	private static final String PARAMETER_CREDENTIALS_PASSWORD = "credentials_password";
	private static final String PARAMETER_CREDENTIALS_USERNAME = "credentials_username";
	/**
	 * 28 minutes in milliseconds: 28 * 60 * 1000 = 1,680,000.
	 */
	private static final long AUTHENTICATION_TIMEOUT = 28 * 60 * 1000;
	private static final String LOG_TAG = "LoginManager";

	/* ip constants */
	static Server server = CheckApplication.getServer();
	/**
	 * Both addresses are read once, when the class initializes, from the server returned by
	 * CheckApplication.getServer().
	 */
	public static String commonServer = server.getCommonServer();
	public static String reportingServer = server.getReportingServer();

	private DefaultHttpClient _authenticatedHttpClient = null;
	private Handler _handler;
	/**
	 * Zero until the first login, so any expiry check before then sees a huge difference and
	 * clears state.
	 */
	private long _lastAuthenticatedClientUse = 0;
	private boolean _isAuthenticating = false;
	/**
	 * Guards the client, the timestamp and the authenticating flag. Java monitors are reentrant,
	 * so the nested locking among isSessionStillAlive, clearAuthenticatedHttpClient and
	 * setAuthenticatedHttpClient cannot block itself.
	 */
	private Object _lockObject = new Object();
	
	/**
	 * Hands a LoginJob the handler and a caller whose Runnable reports the outcome, starts the job
	 * on a new thread and returns at once. caller gets success with the response XML, or failure
	 * with the XML and the error description.
	 */
	public void authenticate(final Context context, String username, String password,
			String appID, final ServiceCaller<String> caller,
			String versionNumber, String userAgent) 
	{

		LoginJob.MyCaller jobCaller = new LoginJob.MyCaller() 
		{
			@Override
			public Runnable getRunnable() 
			{
				// An empty error description signals success. The client is stored here, on the
				// login thread before the login queues its own requests, which also clears the
				// authenticating flag and starts the idle timer, so those requests and the caller
				// already see a logged-in state.
				if ("".equals(getErrorDescription())) 
				{
					LoginManager.this.setAuthenticatedHttpClient(getHttpClient());
				}
				Runnable runnable = new Runnable() 
				{
					@Override
					public void run() 
					{
						if ("".equals(getErrorDescription())) 
						{
							caller.success(getResponseXml());
						} 
						else 
						{
							// An error code of UnknownHostException skips the event report but
							// still reaches caller.failure.
							if (!"UnknownHostException".equals(getErrorCode()))
							{
								Event event = new Event("authenticate Failure");
								event.addSubEventParam("IpAddress", LoginManager.this.getLocalIpAddress()).addSubEventParam("description", getErrorDescription());
								event.addSubEventParam("code", getErrorCode()).addSubEventParam("Context", context.getClass().getSimpleName());
								Reporter.getInstance(context).reportEvent(event);
							}

							caller.failure(getResponseXml(), getErrorDescription());
						}
					}
				};
				return runnable;
			}
		};
		if (_handler == null)
		{
			_handler = PIAApplication.getHandler();
		}
		LoginJob job = new LoginJob(context, _handler, username, password, appID, jobCaller, versionNumber, userAgent);
		new Thread(job).start();
	}

	/**
	 * Returns the first non-loopback address found across all interfaces in enumeration order,
	 * which may be IPv4 or IPv6. Returns null when there is none or the interface list cannot be
	 * read.
	 */
	public String getLocalIpAddress() 
	{
		String res = null;
		try 
		{

			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) 
					{
						res = inetAddress.getHostAddress();
						return res;
					}
				}
			}
		} 
		catch (SocketException ex) 
		{
			ClientLog.e(LOG_TAG, "getLocalIpAddress error", ex);
		}
		return res;
	}
	
	/**
	 * An array of two nulls skips both encryptions and writes null under both keys.
	 */
	public void clearCredentials(Context context)
	{
		saveCredentials(context, new String[2]);
	}
	
	/**
	 * Expects the username at index 0 and the password at index 1. Both values are encrypted
	 * before either is written, so an encryption failure is logged and leaves the stored
	 * credentials unchanged.
	 */
	public void saveCredentials(Context context, String[] credentials)
	{
		try 
		{
			String username = credentials[0];
			String password = credentials[1];
			if (password != null && !"".equals(password))
			{
				// A password that already parses as versioned JSON is stored as is, so saving
				// loaded credentials again does not encrypt them twice.
				boolean asymetricEncrypted = isAsymetricEncrypted(password);
				if (!asymetricEncrypted)
				{
					password = AsymetricParamEncryptor.getInstance(context).encrypt(password);
				}
			}
			
			if (username != null && !"".equals(username))
			{
				username = new SimpleCrypto(context).encrypt(username);
			}
			SettingsManager.setString(context, PARAMETER_CREDENTIALS_USERNAME, username);
			SettingsManager.setString(context, PARAMETER_CREDENTIALS_PASSWORD, password);
			// Observers of the credentials URI are notified only after both values are written.
			context.getContentResolver().notifyChange(PIASettingsManager.EventURIs.SAVE_USER_CREDENTIALS, null);
		} 
		catch (Exception e) 
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		} 
	}
	
	/**
	 * True only when param parses as a JSON object with a "version" key; any parse error,
	 * including plain ciphertext, gives false.
	 */
	protected boolean isAsymetricEncrypted(String param)
	{
		JSONObject jSONObject = null;
		try 
		{
			jSONObject = new JSONObject(param);
		} 
		catch (Exception e) 
		{
			
		}
		return jSONObject != null && jSONObject.has("version");
	}

	/**
	 * Returns null unless saving is enabled or loadAnyway is set, and unless both stored values
	 * are present. The password in the result stays encrypted, always in the asymmetric form.
	 */
	public String[] loadCredentials(Context context, boolean loadAnyway) 
	{
		boolean saveCredentials = shouldSaveCredentials(context);
		try {
			if (saveCredentials || loadAnyway) 
			{
				String username = SettingsManager.getString(context, PARAMETER_CREDENTIALS_USERNAME);
				String password = SettingsManager.getString(context, PARAMETER_CREDENTIALS_PASSWORD);
				if (username != null && password != null) 
				{
					boolean asymetricEncrypted = isAsymetricEncrypted(password);
					if (!asymetricEncrypted)
					{
						// if here, the password is currently simple encrypted
						// decrypt and then encrypt asymetrically
						String decryptedPassword = new SimpleCrypto(context).decrypt(password);
						// The upgraded value is only returned. Until saveCredentials is called
						// with it, the stored password keeps its old form and is upgraded again on
						// every load.
						password = AsymetricParamEncryptor.getInstance(context).encrypt(decryptedPassword);
					}
					
					try 
					{
						username = new SimpleCrypto(context).decrypt(username);
					} 
					catch (Exception e) 
					{
						// A username that fails to decrypt is returned in its stored, still
						// encrypted form.
						ClientLog.e(LOG_TAG, "Error, probably BC issue");
					}
					return new String[]
					{ username, password };
				}
			}
		} 
		catch (Exception e) 
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		return null;
	}

	
	public Credentials getCredentials(Context context, boolean loadAnyway) 
	{
		String[] strCredentials = loadCredentials(context, loadAnyway);
		return (strCredentials != null) && (strCredentials.length == 2) ? new Credentials(strCredentials[0],strCredentials[1]):null;
	}
	
	
	/***
	 * Saves all past usenames in comma seperated list
	 * @param usernames
	 */
	public void savePastUserNames(Context context,Set<String> usernames ){
		try
		{
			// Each name is followed by a comma, so {a, b} becomes "a,b," in the set's iteration
			// order before the whole string is encrypted.
			StringBuilder csvList = new StringBuilder();
			Iterator<String> iter = usernames.iterator();
			while (iter.hasNext()){
				String item = iter.next();
				csvList.append(item);
				csvList.append(",");
			}

			String en_usernames = new SimpleCrypto(context).encrypt(csvList.toString());
			SettingsManager.setNonUserString(context, PARAMETER_CREDENTIALS_PAST_USERNAMES,  en_usernames);
		} 
		catch (Exception e) {
			ClientLog.w(LOG_TAG, "Could not save usernames: " +e.getMessage());
		}

	}
	
	/**
	 * 
	 * @param context
	 * @return all past user names
	 */
	public HashSet<String> getPastUserNames(Context context){
		HashSet<String> res = new HashSet<String>();

		try {
			String en_usernames = SettingsManager.getNonUserString(context, PARAMETER_CREDENTIALS_PAST_USERNAMES);
			String usernames = new SimpleCrypto(context).decrypt(en_usernames);
			// split drops the trailing empty piece left by the final comma, so "a,b," yields a and
			// b.
			String[] items = usernames.split(",");
			for (int i = 0 ; i < items.length ; i++){
				res.add(items[i]);
			}
		} catch (Exception e) {
			// Any failure to read or decrypt yields the empty set.
			ClientLog.w(LOG_TAG, "Could not get usernames: " +e.getMessage());
		}
		return res;
	}
	
	/**
	 * 
	 * @param context
	 * @return last logged user name
	 */
	public String getLastLoginUserName(Context context){
		String userName = null;

		try {
			String temp = SettingsManager.getNonUserString(context, PARAMETER_CREDENTIALS_LAST_USERNAME);

			userName = new SimpleCrypto(context).decrypt(temp);
		} catch (Exception e) {
			// Null is returned when nothing can be read or decrypted.
			ClientLog.w(LOG_TAG, "Could not get last userName: " + e.getMessage());
		}
		return userName;
	}
	
	/**
	 * Saves last logged user name
	 * @param context
	 * @param userName
	 */
	public void saveLastUserName(Context context, String userName){

		try {
			String usernameEnc = new SimpleCrypto(context).encrypt(userName);
			SettingsManager.setNonUserString(context, PARAMETER_CREDENTIALS_LAST_USERNAME, usernameEnc);
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Could not save last username: " +e.getMessage());
		}
	}
	
	public boolean shouldSaveCredentials(Context context)
	{
		boolean saveCredentials = SettingsManager.getBoolean(context,PARAMETER_CREDENTIALS_SAVE, true);
		return saveCredentials;
	}
	
	public void setShouldSaveCredentials(Context context, boolean saveCredentials)
	{
		SettingsManager.setBoolean(context,PARAMETER_CREDENTIALS_SAVE, saveCredentials);
	}
	
    public void clearAuthenticatedHttpClient(String context)
    {
    	setAuthenticatedHttpClient(null);
    	setIsAuthenticating(false, context.toString());
    }
    
    /**
     * 
     * @return authenticated httphclient  
     */
    public DefaultHttpClient getAuthenticatedHttpClient(String context)
    {    
    	synchronized (_lockObject) 
    	{
	    	ClientLog.d("LoginManager","getAuthenticatedHttpClient " + context);    	
	        // This is a sliding window. An alive session has its timer restarted; an expired one
	        // is cleared inside isSessionStillAlive, so null is returned. For example, a client
	        // last used 27 minutes ago is kept and refreshed, while one used 29 minutes ago gives
	        // null. A null context skips the check.
	        if (context != null && isSessionStillAlive(context.toString()))
	        {
	        	setLastAuthenticatedClientUse();
	        }
	    	ClientLog.d("LoginManager","getAuthenticatedHttpClient returning " + _authenticatedHttpClient + " from " + context);    	

            return _authenticatedHttpClient;
    	}
    }
    
	/**
	 * 
	 * @return true if logged in
	 */
    public boolean isLoggedIn()
    {
        // No expiry check, so this can be true for a client that getAuthenticatedHttpClient would
        // drop.
        return (_authenticatedHttpClient != null);
    }
    
    public boolean hasAuthenticatedHttpClient(String context)
    {
    	// Called for its side effect: an expired session is cleared before the null check, but an
    	// alive one is not refreshed.
    	isSessionStillAlive(context);
        return (_authenticatedHttpClient != null);
    }
    
    
    private void setAuthenticatedHttpClient(DefaultHttpClient authenticatedHttpClient) 
    {
    	synchronized (_lockObject) 
    	{
    		this._authenticatedHttpClient = authenticatedHttpClient;
    		// A new client ends the authenticating state and starts the idle timer; null only
    		// drops the reference.
    		if (authenticatedHttpClient != null)
    		{
    			setIsAuthenticating(false, "setAuthenticatedHttpClient to new one");
    			setLastAuthenticatedClientUse();
    		}
    	}
    }

    public boolean isAuthenticating(String context)
    {
    	return _isAuthenticating;
    }

    
    /**
     * 
     * @return true if there is an authenticated client, without timestamp check
     */
    public boolean isAuthenticated()
    {
    	return getAuthenticatedHttpClientWithoutTimeStamp() != null;
    }
    
    private DefaultHttpClient getAuthenticatedHttpClientWithoutTimeStamp()
    {    
    	return _authenticatedHttpClient;
    }
    
    /**
     * 
     * @return true if last use of authenticated client was in a timeframe
     * monitoring constant
     */
    private boolean isSessionStillAlive(String context)
    {
    	synchronized (_lockObject) 
    	{
	    	long currentTime = System.currentTimeMillis();
	    	long diff = currentTime - getLastAuthenticatedClientUse();
	    	boolean result = (diff < AUTHENTICATION_TIMEOUT);
	    	if (result)
	    	{
		    	ClientLog.d("LoginManager","isSessionStillAlive currentTime " + currentTime + "getLastAuthenticatedClientUse() " + getLastAuthenticatedClientUse());    	
	    		
	    	}
	    	else
	    	{
	    		// Expiry also sets the authenticating flag to false, even while a login is
	    		// running.
	    		clearAuthenticatedHttpClient("isSessionStillAlive expired");
	    	}
	    	return result;
    	}
    }
    
    public void setIsAuthenticating(boolean isAuthenticating, String context)
    {
    	synchronized (_lockObject) 
    	{
    		_isAuthenticating = isAuthenticating;
    	}
    }
    
    private long getLastAuthenticatedClientUse()
    {
    	return _lastAuthenticatedClientUse;
    }
    
    private void setLastAuthenticatedClientUse() 
    {
    	synchronized (_lockObject) 
    	{
        	long currentTime = System.currentTimeMillis();
        	this._lastAuthenticatedClientUse = currentTime;
		}
    }
    
    /**
     * keyToName maps element names in loginXml to setting names. Non-empty values are written
     * under the setting name, with the emailAddress setting encrypted by SimpleCrypto first. Empty
     * values are skipped and earlier settings kept, except for the desert_water_supported element,
     * whose empty value is still written.
     */
    public static void storeLoginSettings(Context context, Map<String, String> keyToName, String loginXml)
	{
		for (String key : keyToName.keySet())
		{
			String value = PlainXmlParser.getElementValue(loginXml, key);
			if (!TextUtils.isEmpty(value))
			{
				// This test is on the setting name, while the desert_water_supported test below is
				// on the element name.
				if (keyToName.get(key).equals("emailAddress"))
				{
					try 
					{
						value = new SimpleCrypto(context).encrypt(value);
					} 
					catch (Exception e) 
					{
						ClientLog.e(LOG_TAG, "Error!", e);
					}
				}	
				SettingsManager.setString(context, keyToName.get(key), value);
			}
			else if ("desert_water_supported".equals(key))
			{
				SettingsManager.setString(context, keyToName.get(key), value);
			}
		}
	}
    
    /**
     * Loads even when saving is off; missing credentials give an empty name and therefore false.
     */
    public boolean isAnonymousUser(Context context)
    {
    	String[] credentials = loadCredentials(context, true);
    	String userName = (credentials != null && credentials.length > 0) ? credentials[0] : "";
    	return userName.startsWith("Anonymous-Check-");
    }

	/**
	 * A null Credentials object is ignored; otherwise its fields go through the array form.
	 */
	public void saveCredentials(Context context, Credentials credentials)
	{
		if (credentials != null)
		{
			saveCredentials(context, new String[]{credentials.getUserName(), credentials.getPassword()});
		}
	}
	
}
