package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class ReceiptsListInterruptBuilder extends InterruptBuilder {

    /**
     * @param accountID this is the parent account id
     * @param subAccountID this is optional and may be empty
     * @param providerName this is an optional value - if not empty this is the specific list title to display
     * @param trackingID may be empty or null if tracking id is not being tracked
     */
    public ReceiptsListInterruptBuilder(String accountID, String subAccountID, String providerName, String trackingID) {
        appendQueryParameter("accountID", accountID);
        appendQueryParameter("accountSubID", subAccountID);
        if(!TextUtils.isEmpty(providerName)) {
            appendQueryParameter("providerName", providerName);
        }
        if(!TextUtils.isEmpty(trackingID)) {
            appendQueryParameter("trackingID", trackingID);
        }
    }

    @Override
    protected String getPath() {
        return "/receiptsList";
    }
}
