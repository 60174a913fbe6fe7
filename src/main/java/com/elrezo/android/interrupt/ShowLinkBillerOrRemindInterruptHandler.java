/*
 * Parses the account id, account sub id and title from the interrupt url's query, takes the
 * tracking id from the inherited getTrackingId with the key "trackingID", and passes all four to
 * PaymentHelper.setReminderOrLink. The activity overload sends a null fragment and the fragment
 * overload forwards its own. Otherwise the two bodies match, so parsing changes must be kept in
 * step.
 */
package com.elrezo.android.interrupt;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.data.payments.PaymentHelper;

public class ShowLinkBillerOrRemindInterruptHandler extends InterruptHandler {

    public static final String URL = "/interupt/SetReminderOrLink";

    private static final String LOG_TAG = "ShowLinkBillerOrRemindInterruptHandler";

    private static final InterruptHandler instance = new ShowLinkBillerOrRemindInterruptHandler();

    private ShowLinkBillerOrRemindInterruptHandler() {
    }

    @Override
    public boolean doInterrupt(AbstractActivity abstractActivity, final String url) {
        Uri uri = Uri.parse(url);

        String trackingID = getTrackingId(abstractActivity, url, "trackingID");
        // A parameter missing from the url comes back from Uri.getQueryParameter as null and is
        // forwarded unchanged.
        String accountID = uri.getQueryParameter("accountID");
        String accountSubID = uri.getQueryParameter("accountSubID");
        String setReminderActivityTitles = uri.getQueryParameter("title");

        PaymentHelper.setReminderOrLink(abstractActivity, null, trackingID, accountID, accountSubID,
        	setReminderActivityTitles);

        // Both overloads return true as soon as PaymentHelper has been called, without waiting on
        // its outcome.
        return true;
    }

    @Override
    public boolean doInterrupt(AbstractActivity abstractActivity, Fragment fragment, String url) {
        Uri uri = Uri.parse(url);
        String trackingID = getTrackingId(abstractActivity, url, "trackingID");
        String accountID = uri.getQueryParameter("accountID");
        String accountSubID = uri.getQueryParameter("accountSubID");
        String setReminderActivityTitles = uri.getQueryParameter("title");

        PaymentHelper.setReminderOrLink(abstractActivity, fragment, trackingID, accountID, accountSubID,
        	setReminderActivityTitles);

        return true;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    public static InterruptHandler getInstance() {
        return instance;
    }
}
