/*
 * Supplies a lazily built, cached UserData for the app. getInstance creates one provider bound to
 * the application context. The first getUserData call gathers an empty profile, the telephony
 * identifiers and the device accounts, then caches the result. The same object is returned until
 * clear drops it, and the next call rebuilds it.
 */
package com.elrezo.android.data.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.LinkedList;
import java.util.List;

public class UserDataProvider {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile UserDataProvider _instance = null;

    private Context _context;
    private UserData _cachedUserData;

    private UserDataProvider(Context context) {
        setContext(context);
    }

    public static UserDataProvider getInstance(Context context) {
        if (_instance == null) {
            synchronized (UserDataProvider.class) {
                if (_instance == null) {
                    // Stores the application context, not the caller's, so the singleton does not
                    // hold on to an Activity. Later calls ignore their context argument.
                    _instance = new UserDataProvider(context.getApplicationContext());
                }
            }
        }

        return _instance;
    }

    /**
     * Not synchronized: two threads that find the cache empty at the same time may each build a
     * UserData, and the last one to set the cache wins.
     */
    public UserData getUserData() {
        UserData userData = this.getCachedUserData();
        if (userData == null) {
            userData = new UserData();

            ProfileData profile = this.getUserProfile();
            userData.setProfileData(profile);

            TelephonyServicesData telephonyData = getTelephonyServicesData();
            userData.setTelephonyServicesData(telephonyData);

            List<AccountData> userAccounts = this.getUserAccounts();
            userData.setUserAccounts(userAccounts);

            this.setCachedUserData(userData);
        }

        return userData;
    }

    private List<AccountData> getUserAccounts() {
        List<AccountData> userAccounts = new LinkedList<AccountData>();
        // Lists the accounts AccountManager exposes to this app. Each becomes an AccountData with
        // only its name and type copied.
        Account[] accounts = AccountManager.get(this.getContext()).getAccounts();
        if (accounts != null) {
            for (Account account:accounts) {
                AccountData accountData = new AccountData();
                accountData.setName(account.name);
                accountData.setType(account.type);

                userAccounts.add(accountData);
            }
        } else {
            return userAccounts;
        }
        return userAccounts;
    }

    public void clear() {
        this.setCachedUserData(null);
    }

    /**
     * Returns a new ProfileData with no display name set.
     */
    private ProfileData getUserProfile() {
        ProfileData profile = new ProfileData();

        return profile;
    }

    private TelephonyServicesData getTelephonyServicesData() {
        TelephonyServicesData telephonyServicesData = new TelephonyServicesData();
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        telephonyServicesData.setDeviceId(telephonyManager.getDeviceId());
        // The phone number is left null rather than read from TelephonyManager.
        telephonyServicesData.setPhoneNumber(null);
        telephonyServicesData.setSimSerialNumber(telephonyManager.getSimSerialNumber());
        telephonyServicesData.setSubscriberId(telephonyManager.getSubscriberId());
        telephonyServicesData.setSimOperatorName(telephonyManager.getSimOperatorName());

        return telephonyServicesData;
    }

    public Context getContext() {
        return _context;
    }

    public void setContext(Context context) {
        this._context = context;
    }

    public UserData getCachedUserData() {
        return _cachedUserData;
    }

    public void setCachedUserData(UserData cachedUserData) {
        this._cachedUserData = cachedUserData;
    }
}
