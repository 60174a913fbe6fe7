/*
 * Builds bill-pay interrupt URLs in two forms: one addressed by account id and sub id, the other
 * by provider id. Both share the "/BillPay" path and always carry the closeAppOnBack flag.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class BillPayInterruptBuilder extends InterruptBuilder {

    public BillPayInterruptBuilder(String trackingId, String accountID, String accountSubID, boolean closeAppOnBack) {
        // TextUtils.isEmpty covers both null and "", so an empty tracking id leaves the trackingID
        // key out entirely.
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("accountID", accountID);
        appendQueryParameter("accountSubID", accountSubID);
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
    }

    public BillPayInterruptBuilder(String trackingId, String providerId, boolean closeAppOnBack) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("providerID", providerId);
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
    }

    @Override
    protected String getPath() {
        return "/BillPay";
    }
}
