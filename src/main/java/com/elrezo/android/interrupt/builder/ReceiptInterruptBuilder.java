package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class ReceiptInterruptBuilder extends InterruptBuilder {

    /**
     * @param trackingID may be empty or null if tracking id is not being tracked
     * @param refID this is a reference id to the original billpay transactions
     */
    public ReceiptInterruptBuilder(String trackingID, String refID) {
        if(!TextUtils.isEmpty(trackingID)) {
            appendQueryParameter("trackingID", trackingID);
        }
        appendQueryParameter("refID", refID);
    }

    @Override
    protected String getPath() {
        return "/billpayreceipt";
    }
}
