/*
 * Builds the set-reminder-or-link interrupt URL for one account, appending tracking id, account
 * id, sub id and title in that order.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class ShowLinkBillerOrRemindInterruptBuilder extends InterruptBuilder {

    public ShowLinkBillerOrRemindInterruptBuilder(String trackingId, String accountID, String accountSubID, String title) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        // These ids pass only the null check in appendQueryParameter, so "" is sent as an empty
        // value.
        appendQueryParameter("accountID", accountID);
        appendQueryParameter("accountSubID", accountSubID);
        if(!TextUtils.isEmpty(title)) {
            appendQueryParameter("title", title);
        }
    }

    @Override
    protected String getPath() {
        return "/SetReminderOrLink";
    }
}
