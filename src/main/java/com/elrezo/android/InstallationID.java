/*
 * Hands out two random UUID strings, an installation ID and a first-successful-login ID. Each is
 * stored in its own private SharedPreferences file and cached in a static field after first use.
 * The synchronized getters read the stored value and, when it is missing or empty, generate and
 * commit a new one, so concurrent first calls within one process agree on a single ID.
 * clearFirstSuccessfulLogin empties the login file.
 */
package com.elrezo.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class InstallationID {
    private static final String LOG_TAG = "InstallationID";

	private static final String INSTALLATION = "installation.id";
	private static final String FIRST_SUCCESSFUL_LOGIN = "first_successful_login.id";
    /**
     * Once set it is kept for the life of the process, and later calls skip SharedPreferences.
     */
    private static String sID = null;
    private static String firstSuccessfulLoginID = null;

    public synchronized static String id(Context context) {
        if (sID == null) {  
        	sID = readInstallationFile(context);
            // An empty stored string counts as missing and is replaced by a new UUID.
            if (TextUtils.isEmpty(sID))
            	sID = writeInstallationFile(context);
        }
        
        return sID;
    }

    public static String readInstallationFile(Context context) 
    {
    	// Returns null when nothing has been stored. It is public and reads the file directly,
    	// bypassing the cached value.
    	String result = getString(context, "install_id", INSTALLATION);
    	ClientLog.d(LOG_TAG, "readInstallationFile - installation id = " + result);
    	return result;
    }

    private static String writeInstallationFile(Context context) 
    {
        String ID = UUID.randomUUID().toString();
        // A fresh random UUID is written under its key, so each new install gets a different ID.
        setString(context, "install_id", ID, INSTALLATION);
        ClientLog.d(LOG_TAG, "writeInstallationFile - installation id = " + ID);
        return ID;
    }    
    
    public synchronized static String firstSuccessfulLoginId(Context context) {
        if (firstSuccessfulLoginID == null) {  
        	firstSuccessfulLoginID = readFirstSuccessfulLoginId(context);
            if (TextUtils.isEmpty(firstSuccessfulLoginID))
            	firstSuccessfulLoginID = writeFirstSuccessfulLoginId(context);
        }
        
        return firstSuccessfulLoginID;
    }    
    
    public static String readFirstSuccessfulLoginId(Context context) 
    {
    	String result = getString(context, "first_successful_login_id", FIRST_SUCCESSFUL_LOGIN);
    	ClientLog.d(LOG_TAG, "readFirstSuccessfulLoginId - first_successful_login_id = " + result);
    	return result;
    }    
    
    private static String writeFirstSuccessfulLoginId(Context context) 
    {
        String ID = UUID.randomUUID().toString();
        setString(context, "first_successful_login_id", ID, FIRST_SUCCESSFUL_LOGIN);
        ClientLog.d(LOG_TAG, "writeInstallationFile - first_successful_login_id = " + ID);
        return ID;
    }
    
    private static void setString(Context context, String key, String value, String fileName) {
    	// commit writes before returning, so the ID is stored by the time
    	// the caller receives it.
    	SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    private static String getString(Context context, String key, String fileName) {
    	SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	return settings.getString(key, null);
    }

	/**
	 * Clears the file but leaves the static firstSuccessfulLoginID in place, so
	 * firstSuccessfulLoginId keeps returning the cached value in this process. A new ID is
	 * generated only once that cache is empty, as in a new process.
	 */
	public static void clearFirstSuccessfulLogin(Context context) {
	    	ClientLog.d(LOG_TAG, "clearPreferences");
	    	SharedPreferences settings = context.getSharedPreferences(FIRST_SUCCESSFUL_LOGIN, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.clear();
	    	editor.commit();		
	}
}
