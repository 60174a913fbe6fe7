/*
 * Holds a single display name for the user profile, stored and returned exactly as given.
 */
package com.elrezo.android.data.user;

public class ProfileData {
    private String _displayName;

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }
}
