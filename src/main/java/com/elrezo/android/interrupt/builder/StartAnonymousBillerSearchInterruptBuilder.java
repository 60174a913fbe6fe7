/*
 * Builds a biller-search URL that writes the same keys StartAnonymousBillerSearchInterruptHandler
 * extracts: trackingID, closeAppOnBack, payeeCategory and blockSkip.
 */
package com.elrezo.android.interrupt.builder;

import android.text.TextUtils;

public class StartAnonymousBillerSearchInterruptBuilder extends InterruptBuilder {

	private static final String LOG_TAG = StartAnonymousBillerSearchInterruptBuilder.class.getSimpleName();

	public StartAnonymousBillerSearchInterruptBuilder(String trackingId, boolean closeAppOnBack,  String payeeCategory, boolean blockSkip) {
        if(!TextUtils.isEmpty(trackingId)) {
            appendQueryParameter("trackingID", trackingId);
        }
		appendQueryParameter("closeAppOnBack", String.valueOf(closeAppOnBack));
        // A null category is left out of the query, while the flags around it are always written.
        appendQueryParameter("payeeCategory", payeeCategory);
        appendQueryParameter("blockSkip", String.valueOf(blockSkip));
	}

	@Override
	protected String getPath() {
		return "/startAnonymousBillerSearch";
	}
}
