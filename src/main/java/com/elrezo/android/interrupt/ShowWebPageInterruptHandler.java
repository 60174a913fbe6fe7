/*
 * Opens the in-app web page screen for a url carried inside the interrupt url. It adds an optional
 * wide-viewport flag and a decoded title that falls back to "Offer".
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.text.TextUtils;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.activities.WebPageActivity;

import java.net.URLDecoder;

public class ShowWebPageInterruptHandler extends InterruptHandler {

    public static final String URL = "/interupt/showWebPage";

    private static final InterruptHandler instance = new ShowWebPageInterruptHandler();

    private ShowWebPageInterruptHandler() {
    }

    @Override
    public boolean doInterrupt(AbstractActivity abstractActivity, String url) {
        String webUrl = InterruptUtils.extractUrl(url, "webUrl");
        String text = InterruptUtils.extractParameter(url, "userWideViewPort");
        // Stays null when the parameter is absent or empty, so the screen gets no flag rather than
        // false; otherwise Boolean.valueOf gives true only for "true" in any case, e.g. "yes"
        // becomes false.
        Boolean userWideViewPort = null;
        if (!TextUtils.isEmpty(text)) {
            userWideViewPort = Boolean.valueOf(text);
        }
        // The single-argument URLDecoder.decode uses the platform default charset; an encoded
        // title "My%20Offer" becomes "My Offer".
        String titleText = URLDecoder.decode(InterruptUtils.extractParameter(url, "titleText"));
        if (TextUtils.isEmpty(titleText)) {
            titleText = "Offer";
        }

        Intent intent = WebPageActivity.getCreationIntent(abstractActivity, titleText, webUrl, true, userWideViewPort,
                false);
        abstractActivity.startActivity(intent);

        // Always reports true once the activity has been started.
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
