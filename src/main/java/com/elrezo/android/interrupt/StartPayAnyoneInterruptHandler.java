/*
 * Opens the pay-anyone screen in anonymous biller mode, carrying along the tracking id read from
 * the interrupt URL. Like the other handlers, it is reached through one shared instance and
 * reports its path through getUrl.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.PayAnyoneActivity;

public class StartPayAnyoneInterruptHandler extends InterruptHandler{
    public final static String URL = "/interupt/startPayAnyone";
    private final static InterruptHandler instance = new StartPayAnyoneInterruptHandler();

    private StartPayAnyoneInterruptHandler(){}

    @Override
    public boolean doInterrupt(AbstractActivity activity, String url) {
        final String trackingId = getTrackingId(activity, url, "trackingID");
        Intent intent = PayAnyoneActivity.getCreationIntent(activity, trackingId, PayAnyoneActivity.BigBillerType.ANONYMOUS);
        // Started without requesting a result, unlike the anonymous biller search handler.
        activity.startActivity(intent);
        return true;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    public static InterruptHandler getInstance(){
        return instance;
    }
}
