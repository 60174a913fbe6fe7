/*
 * Builds the one-UX reminders interrupt URL from an optional tracking id, the closeAppOnBack flag
 * and the current bill number.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class OneUXZipRemindersInterruptBuilder extends InterruptBuilder {

    public OneUXZipRemindersInterruptBuilder(String trackingId, int currentBill, boolean closeAppOnBack) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
        // The int is written in decimal, for example 3 gives currentBillNumber=3; zero and
        // negative numbers are written as they are.
        appendQueryParameter("currentBillNumber", String.valueOf(currentBill));
    }

    @Override
    protected String getPath() {
        return "/oneUXSetReminders";
    }
}
