/*
 * Builds the biller-program post-registration interrupt URL from a provider name and id.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class BillerProgramPostRegisterInterruptBuilder extends InterruptBuilder{

    public BillerProgramPostRegisterInterruptBuilder(String trackingId, String ProviderName, String providerId) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
        // A null provider name or id is dropped by appendQueryParameter, while an empty string is
        // still written.
        appendQueryParameter("providerName", ProviderName);
        appendQueryParameter("providerID", providerId);
    }

    @Override
    protected String getPath() {
        return "/billerProgramPostRegister";
    }
}
