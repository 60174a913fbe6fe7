/*
 * Builds the bills-or-any-bill interrupt URL, whose only query value is the tracking id.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class ShowBillsListOrAnyBillInterruptBuilder extends InterruptBuilder {

    public ShowBillsListOrAnyBillInterruptBuilder(String trackingId) {
        // With a null or empty tracking id, the URL has no query at all.
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
    }

    @Override
    protected String getPath() {
        return "/showbillsoranybill";
    }
}
