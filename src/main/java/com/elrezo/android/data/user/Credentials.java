package com.elrezo.android.data.user;

import java.io.Serializable;

/**
 * A user name and password pair, in the form LoginManager stores them.
 */
public class Credentials implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _userName;
    private String _password;

    public Credentials(String userName, String password) {
        _userName = userName;
        _password = password;
    }

    public String getUserName() {
        return _userName;
    }

    public String getPassword() {
        return _password;
    }
}
