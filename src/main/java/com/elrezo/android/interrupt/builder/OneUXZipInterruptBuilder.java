/*
 * Builds the one-UX zip interrupt URL. Its parameters match the wizard builder's; only the path
 * differs.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class OneUXZipInterruptBuilder extends InterruptBuilder {

    public OneUXZipInterruptBuilder(String trackingId,  boolean closeAppOnBack,  boolean setRestorePointEnabled) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
        // Both flags are always present, since String.valueOf on a boolean never returns null.
        appendQueryParameter("setRestorePointEnabled", String.valueOf(setRestorePointEnabled));
    }

    @Override
    protected String getPath() {
        return "/oneUXZip";
    }
}
