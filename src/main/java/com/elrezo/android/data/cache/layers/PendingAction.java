/*
 * Pairs a ServiceCaller with the Handler on which its result is to be posted, in the form
 * Layer.callSuccess and callFailure take them. Both are settable after construction and neither is
 * checked for null.
 */
package com.elrezo.android.data.cache.layers;

import android.os.Handler;

import com.elrezo.android.ServiceCaller;

public class PendingAction<Data> {
	private ServiceCaller<Data> _caller;
	private Handler _handler;

	public PendingAction(ServiceCaller<Data> caller, Handler handler) {
		this._caller = caller;
		this._handler = handler;
	}

	public ServiceCaller<Data> getCaller() {
		return _caller;
	}

	public void setCaller(ServiceCaller<Data> caller) {
		this._caller = caller;
	}

	public Handler getHandler() {
		return _handler;
	}

	public void setHandler(Handler handler) {
		this._handler = handler;
	}
}
