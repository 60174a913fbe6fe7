/*
 * Builds the one-UX wizard interrupt URL from an optional tracking id plus the closeAppOnBack and
 * setRestorePointEnabled flags. Each flag is always written as "true" or "false".
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class OneUXWizardInterruptBuilder extends InterruptBuilder {

    public OneUXWizardInterruptBuilder(String trackingId, boolean closeAppOnBack, boolean setRestorePointEnabled) {
        // Empty or null tracking ids are omitted rather than sent blank.
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
        appendQueryParameter("setRestorePointEnabled", String.valueOf(setRestorePointEnabled));
    }

    @Override
    protected String getPath() {
        return "/oneUXWizard";
    }
}
