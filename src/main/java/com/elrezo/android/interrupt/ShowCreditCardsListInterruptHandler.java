/*
 * Opens the credit card list screen at once, with no network call. It passes the tracking id that
 * the inherited getTrackingId derives from the interrupt url under the key "trackingID"; the
 * handler is an eager singleton.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.payments.creditcard.PIACreditCardsActivity;

public class ShowCreditCardsListInterruptHandler extends InterruptHandler {

    public static final String URL = "/interupt/showcreditcardslist";

    private static final ShowCreditCardsListInterruptHandler instance = new ShowCreditCardsListInterruptHandler();

    private ShowCreditCardsListInterruptHandler() {
    }

    public static ShowCreditCardsListInterruptHandler getInstance() {
        return instance;
    }

    @Override
    public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {
        String trackingId = getTrackingId(abstractActivity, url, "trackingID");
        Intent intent = PIACreditCardsActivity.getCreationIntent(abstractActivity, trackingId);
        abstractActivity.startActivity(intent);

        // Reports true as soon as the activity has been started.
        return true;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
