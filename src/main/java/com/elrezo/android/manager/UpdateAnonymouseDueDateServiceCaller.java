/*
 * Wraps a String service call so that success and failure both clear the PaymentHubPreFetch cache
 * for the activity, then hand the result to the subclass hooks.
 */
package com.elrezo.android.manager;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubPreFetch;

public abstract class UpdateAnonymouseDueDateServiceCaller extends
		ServiceCaller<String> {

	public UpdateAnonymouseDueDateServiceCaller(AbstractActivity activity) {
		super();
		_activity = activity;
	}
	
	private AbstractActivity _activity;

	@Override
	public final void success(String data) {
		// The cache is cleared before the subclass hook, so the hook never reads pre-update data.
		PaymentHubPreFetch.getInstance(_activity).clearCache();
		doSuccess(data);
	}

	public abstract void doSuccess(String data);

	@Override
	public final void failure(Object data, String description) {
		// On failure the hook runs first and the cache is cleared after it, the opposite order to
		// success.
		doFailure(data, description);
		PaymentHubPreFetch.getInstance(_activity).clearCache();
	}

	public abstract void doFailure(Object data, String description);
}
