/*
 * Turns an anonymous-biller-search interrupt URL into a payee search screen. doInterrupt reads the
 * tracking id, payee category and back-behaviour flag from the URL and passes them to
 * PayeeSearchActivity's creation intent. One shared instance is exposed through getInstance, and
 * getUrl supplies the path this handler answers to.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;

public class StartAnonymousBillerSearchInterruptHandler extends InterruptHandler {

	public static final String URL = "/interupt/startAnonymousBillerSearch";
	/**
	 * Eager singleton; the private constructor below keeps it the only instance.
	 */
	private static final StartAnonymousBillerSearchInterruptHandler instance = new StartAnonymousBillerSearchInterruptHandler();

	private StartAnonymousBillerSearchInterruptHandler() {
	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {
		final String trackingId = getTrackingId(activity, url, "trackingID");
		final String payeeCategory = InterruptUtils.extractParameter(url, "payeeCategory");
		final PayeeCategory category = PayeeCategory.getByName(payeeCategory);
		final String closeAppOnBack = InterruptUtils.extractParameter(url, "closeAppOnBack");
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing parameter
		// (null) or a value like "yes" both give false.
		final boolean closeAppOnBackBoolean = Boolean.valueOf(closeAppOnBack);
        final String blockSkip = InterruptUtils.extractParameter(url, "blockSkip");
        final boolean blockSkipBoolean = Boolean.valueOf(blockSkip);
        final Intent intent = PayeeSearchActivity.getCreationIntent(activity, trackingId, category, closeAppOnBackBoolean);
		// Request code 0 is passed, so the outcome is delivered to the calling activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 0);
		// No parameter value makes this method return false.
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static StartAnonymousBillerSearchInterruptHandler getInstance() {
		return instance;
	}
}
