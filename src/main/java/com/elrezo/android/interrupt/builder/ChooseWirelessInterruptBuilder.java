/*
 * Builds the choose-wireless interrupt URL. For example, ("t1", false) yields path /chooseWireless
 * with query trackingID=t1&closeAppOnBack=false.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class ChooseWirelessInterruptBuilder extends InterruptBuilder {

    public ChooseWirelessInterruptBuilder(String trackingId, boolean closeAppOnBack) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        // Always written, since the boolean's string form is "true" or "false" and never null.
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
    }

    @Override
    protected String getPath() {
        return "/chooseWireless";
    }
}
