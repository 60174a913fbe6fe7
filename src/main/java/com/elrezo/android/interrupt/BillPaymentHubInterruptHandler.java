package com.elrezo.android.interrupt;

import android.content.Intent;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;

public class BillPaymentHubInterruptHandler extends InterruptHandler {
	public static final String URL = "/interupt/BillPaymentHub";
	private static final InterruptHandler instance = new BillPaymentHubInterruptHandler();
	
	private BillPaymentHubInterruptHandler() {

	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {

		final String insightID = InterruptUtils.extractParameter(url, "insightId");
		final String billerName = InterruptUtils.extractParameter(url, "billerName");
		// The tracking id goes through the base class getTrackingId rather than extractParameter
		// like the other parameters.
		final String trackingID = getTrackingId(activity, url, "trackingID");
		final String accountId = InterruptUtils.extractParameter(url, "accountID");
		final String subAccountId = InterruptUtils.extractParameter(url, "subAccountID");
		
		// The last two arguments are always null and false here.
		Intent intent = PaymentHubActivity.getCreationIntent(activity, insightID, billerName, trackingID, accountId, subAccountId, null, false);
		activity.startActivity(intent);
		// Reports the url as handled on every call, once the payment hub has been started.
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
