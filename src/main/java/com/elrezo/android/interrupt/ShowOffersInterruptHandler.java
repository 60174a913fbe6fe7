/*
 * Shows a processing dialog, fetches the segmented offers from the web and, on success, opens the
 * segmented offers screen with the fetched bean. The dialog is created before the request and
 * dismissed in both callbacks, so every outcome of the fetch clears it. On failure, a short toast
 * with the generic difficulties text appears instead of the screen.
 */
package com.elrezo.android.interrupt;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.offers.OffersBean;
import com.elrezo.check.offers.SegmentedOffersActivity;

public class ShowOffersInterruptHandler extends InterruptHandler {

    public static final String URL = "/interupt/showOffers";

    private static final ShowOffersInterruptHandler instance = new ShowOffersInterruptHandler();

    private ShowOffersInterruptHandler() {
    }

    public static ShowOffersInterruptHandler getInstance() {
        return instance;
    }

    @Override
    public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {
        // Declared final so both anonymous callbacks below can close it.
        final Dialog dialog = new ProcessingDialog(abstractActivity, ReplacableText.PROCESSING.getText());
        dialog.show();

        ServiceCaller<OffersBean> caller = new ServiceCaller<OffersBean>() {
            @Override
            public void success(OffersBean data) {
                // The bean is passed to the creation intent exactly as received, without a null
                // check.
                Intent intent = SegmentedOffersActivity.getCreationIntent(abstractActivity, data);
                abstractActivity.startActivity(intent);
                // Dismissal comes after startActivity here, but before the toast in failure.
                dialog.dismiss();
            }

            @Override
            public void failure(Object data, String message) {
                dialog.dismiss();
                Toast.makeText(
                        abstractActivity,
                        ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
                                .getText(), Toast.LENGTH_SHORT).show();
            }
        };

        DataProvider.getInstance(abstractActivity).getDataFromWeb(Urls.SEGMENTED_OFFERS, caller);

        // True is reported immediately; the outcome of the fetch is only visible through the
        // callbacks.
        return true;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
