/*
 * Gathers a user's profile, telephony identifiers and device accounts, as assembled by
 * UserDataProvider. It also offers a filter that returns the accounts of a single type.
 */
package com.elrezo.android.data.user;

import java.util.LinkedList;
import java.util.List;

public class UserData {
    private ProfileData _profileData;
    private TelephonyServicesData _telephonyServicesData;
    /**
     * Starts as an empty list, but setUserAccounts can replace it with null. The getter returns
     * this live list, not a copy.
     */
    private List<AccountData> _userAccounts = new LinkedList<AccountData>();

    public ProfileData getProfileData() {
        return _profileData;
    }

    public void setProfileData(ProfileData profileData) {
        _profileData = profileData;
    }

    public TelephonyServicesData getTelephonyServicesData() {
        return _telephonyServicesData;
    }

    public void setTelephonyServicesData(TelephonyServicesData telephonyServicesData) {
        _telephonyServicesData = telephonyServicesData;
    }

    public List<AccountData> getUserAccounts() {
        return _userAccounts;
    }

    public void setUserAccounts(List<AccountData> userAccounts) {
        _userAccounts = userAccounts;
    }

    /**
     * Returns a new list, so callers may change it freely, and a null account list gives an empty
     * result. type must be non-null whenever accounts exist. For example, accounts of types a, b,
     * a filtered by "a" give two entries.
     */
    public List<AccountData> getUserAccounts(String type) {
        List<AccountData> result = new LinkedList<AccountData>();
        if (this.getUserAccounts() != null) {
            for (AccountData accountData:this.getUserAccounts()) {
                if (type.equals(accountData.getType())) {
                    result.add(accountData);
                }
            }
        } else {
            return result;
        }
        return result;
    }

}
