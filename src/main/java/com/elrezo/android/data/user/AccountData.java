/*
 * Holds the name and type of one device account, set through setters, and toJson renders them as a
 * JSON object string.
 */
package com.elrezo.android.data.user;

import com.elrezo.android.ClientLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One account registered on the device (AccountManager): its name and type.
 */
public class AccountData {
    private static final String LOG_TAG = "AccountData";

    private String _name;
    private String _type;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /**
     * {"name":...,"type":...}; a null field is left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        // Any JSONException is only logged, and the object built so far is still serialized, so
        // toJson returns a string rather than throwing.
        try {
            json.put("name", getName());
            json.put("type", getType());
        } catch (JSONException e) {
            ClientLog.e(LOG_TAG, "Error: " + e.getMessage(), e);
        }
        return json.toString();
    }
}
