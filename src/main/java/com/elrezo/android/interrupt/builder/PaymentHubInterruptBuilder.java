/*
 * Builds a payment-hub interrupt URL on the "/BillPay" path. It uses the same keys, in the same
 * order, as BillPayInterruptBuilder's account constructor, so both yield identical URLs for
 * identical input.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class PaymentHubInterruptBuilder extends InterruptBuilder {

    public PaymentHubInterruptBuilder(String trackingId, String accountID, String accountSubID, boolean closeAppOnBack) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("accountID", accountID);
        appendQueryParameter("accountSubID", accountSubID);
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
    }

    @Override
    protected String getPath() {
        return "/BillPay";
    }
}
