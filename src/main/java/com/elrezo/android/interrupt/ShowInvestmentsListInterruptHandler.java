/*
 * Opens the investments list screen immediately, with no network call. It hands the screen the
 * tracking id that the inherited getTrackingId derives from the interrupt url under the key
 * "trackingID".
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.investments.PIAInvestmentsActivity;

public class ShowInvestmentsListInterruptHandler extends InterruptHandler {

    public static final String URL = "/interupt/showinvestmentslist";

    /**
     * A single eager instance; the private constructor leaves getInstance as the only access
     * point.
     */
    private static final ShowInvestmentsListInterruptHandler instance = new ShowInvestmentsListInterruptHandler();

    private ShowInvestmentsListInterruptHandler() {
    }

    public static ShowInvestmentsListInterruptHandler getInstance() {
        return instance;
    }

    @Override
    public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {
        String trackingId = getTrackingId(abstractActivity, url, "trackingID");
        Intent intent = PIAInvestmentsActivity.getCreationIntent(abstractActivity, trackingId);
        abstractActivity.startActivity(intent);

        return true;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
