/*
 * Registers a SharedPreferences backup helper so Android's backup service saves and restores the
 * "backed_up_settings_data" preferences file under the key "myprefs".
 */
package com.elrezo.android.app.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.elrezo.android.ClientLog;

public class PIABackupAgent extends BackupAgentHelper {
	
	final static String MY_PREFS_BACKUP_KEY = "myprefs";
	private static final String LOG_TAG = "PIABackupAgent";

    public void onCreate() {
    	ClientLog.i(LOG_TAG, "onCreate");
    	
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "backed_up_settings_data");
        addHelper(MY_PREFS_BACKUP_KEY, helper);
    }
}
