package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class ShowLandMineInterruptBuilder extends InterruptBuilder {

    
    /**
     * 
     * @param trackingId In case there is a tracking id in the app
     * @param name The dialog title
     * @param clickInterrupt- The interrupt to click on the positive button of the dialog
     * @param description - The description of the dialog body
     * @param context - An optional context that you can use to match a specific dialog in the android client spec
     * @param additionalData - An optional json represent the data to send to the server when triggering
     */
    public ShowLandMineInterruptBuilder(String trackingId, String name, String clickInterrupt, String description, String context, String additionalData) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("name", name);
        appendQueryParameter("clickInterrupt", clickInterrupt);
        appendQueryParameter("context", context);
        appendQueryParameter("description", description);
        appendQueryParameter("additionalData", additionalData);
    }

    @Override
    protected String getPath() {
        return "/showLandMine";
    }
}
