/*
 * Caches payment-hub server responses per request key, so a screen can start a fetch early and
 * collect the answer later. One shared instance keeps a Holder per PaymentHubEditData. run
 * replaces the holder and starts the API call, whose callbacks fill the holder, open its latch and
 * report to the caller on the activity's handler. getResults either reuses a fresh holder or
 * starts a new call. Refresh notifications on two content URIs mark every holder stale.
 */
package com.elrezo.check.billpay.paymentHub;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.reports.Event;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class PaymentHubPreFetch {

	private static final String LOG_TAG = "PaymentHubPreFetch";
	private static volatile PaymentHubPreFetch _instance = null;
	/**
	 * Results stay fresh for 6 × 60 × 1000 = 360000 ms, six minutes after the success that stamped
	 * them.
	 */
	private static final long CACHE_VALID_TIME = 6 * 60 * 1000;

	/**
	 * Per-request state. The latch opens once, when the request finishes or is replaced.
	 * _lastDescrption is null only after a success, and _time stays 0 until a success stamps it.
	 */
	static class Holder {
		private CountDownLatch _countDownLatch;
		private String _lastData;
		private String _lastDescrption;
		private long _time;

		public Holder() {
			super();
			_countDownLatch = new CountDownLatch(1);
			_lastData = null;
			_lastDescrption = null;
			_time = 0;
		}
	}

	private ConcurrentHashMap<PaymentHubEditData, Holder> _map = new ConcurrentHashMap<PaymentHubEditData, PaymentHubPreFetch.Holder>();

	private PaymentHubPreFetch(final Context context) {
		super();
		final ContentObserver refreshContentObserver = new ContentObserver(
				new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// Zeroing times instead of removing entries keeps holders and their latches in
				// place while marking every result stale.
				clearCache();
				super.onChange(selfChange);
			}
		};
		context.getContentResolver().registerContentObserver(
				PIASettingsManager.EventURIs.REFRESH_CHANGES, false,
				refreshContentObserver);
		context.getContentResolver().registerContentObserver(
				PIASettingsManager.EventURIs.AUTO_REFRESH_CHANGES, false,
				refreshContentObserver);
	}

	/**
	 * The context is used only when the instance is first built; later calls ignore their
	 * argument.
	 */
	public static PaymentHubPreFetch getInstance(final Context context) {
		if (_instance == null) {
			synchronized (DataProvider.class) {
				if (_instance == null) {
					_instance = new PaymentHubPreFetch(context);
				}
			}
		}
		return _instance;
	}

	public void getResultsBackGround(final AbstractActivity activity,
			final PaymentHubEditData paymentHubEditData) {
		ClientLog.i(LOG_TAG, "configureServerInBackGround");

		// Starts a fetch when there is no holder or its result is older than six minutes. A holder
		// still at time 0, whether pending or failed, also counts as stale.
		if (_map.get(paymentHubEditData) == null
				|| _map.get(paymentHubEditData)._countDownLatch == null
				|| _map.get(paymentHubEditData)._time < System
						.currentTimeMillis() - CACHE_VALID_TIME) {
			run(activity, paymentHubEditData, null);
		}

	}

	public boolean containcsValidResults(final AbstractActivity activity,
			final PaymentHubEditData paymentHubEditData) {
		// True only for a holder whose last result was a success stamped within six minutes.
		return (_map.get(paymentHubEditData) != null
				&& _map.get(paymentHubEditData)._lastDescrption == null && _map
				.get(paymentHubEditData)._time > System.currentTimeMillis()
				- CACHE_VALID_TIME);
	}

	public void getResults(final AbstractActivity activity,
			final PaymentHubEditData paymentHubEditData,
			final ServiceCaller<String> caller) {
		ClientLog.i(LOG_TAG, "configureServer");
		// Reuses only a holder that a success stamped inside the valid window. Otherwise,
		// including for a pending or failed holder, it starts a new call.
		if (_map.get(paymentHubEditData) != null
				&& _map.get(paymentHubEditData)._countDownLatch != null
				&& _map.get(paymentHubEditData)._time >= System
						.currentTimeMillis() - CACHE_VALID_TIME) {
			waitAsync(activity, paymentHubEditData, caller);
		} else {
			run(activity, paymentHubEditData, caller);
		}
	}

	public void clearCache() {
		for (Holder holder : _map.values()) {
			holder._time = 0;
		}
	}

	/**
	 * Waits for the result, on a separate thread while the request is
	 * still pending.
	 */
	private void waitAsync(final AbstractActivity activity,
			final PaymentHubEditData paymentHubEditData,
			final ServiceCaller<String> caller) {
		ClientLog.i(LOG_TAG, "waitAsync");
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// The map is re-read after waking, because run may have replaced this key's
					// holder. Only a fresh success is reported as success.
					_map.get(paymentHubEditData)._countDownLatch.await();
					if (_map.get(paymentHubEditData) != null
							&& _map.get(paymentHubEditData)._lastDescrption == null
							&& _map.get(paymentHubEditData)._time > System
									.currentTimeMillis() - CACHE_VALID_TIME) {
						callSuccess(activity, caller, paymentHubEditData);
					} else {
						callFailure(activity, caller, paymentHubEditData);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					callFailure(activity, caller, paymentHubEditData);

				}
			}
		};
		// If the latch is already open, the check runs inline on the calling thread. Otherwise a
		// new thread blocks on await so the caller is not held up.
		if (_map.get(paymentHubEditData)._countDownLatch.getCount() > 0) {
			new Thread(runnable).start();
		} else {
			runnable.run();
		}
	}

	private void callSuccess(final AbstractActivity activity,
			final ServiceCaller<String> caller,
			final PaymentHubEditData paymentHubEditData) {

		// Nothing is delivered without a caller, an activity and a handler. Off the UI thread the
		// callback is posted so it runs on the activity's handler.
		if (caller != null && activity != null && activity.getHandler() != null) {
			if (ConcurrencyUtil.isUIThread()) {
				caller.success(_map.get(paymentHubEditData)._lastData);
			} else {
				activity.getHandler().post(new Runnable() {

					@Override
					public void run() {
						caller.success(_map.get(paymentHubEditData)._lastData);

					}
				});
			}
		}
	}

	private void callFailure(final AbstractActivity activity,
			final ServiceCaller<String> caller,
			final PaymentHubEditData paymentHubEditData) {
		ClientLog.i(LOG_TAG, "callFailure description "
				+ _map.get(paymentHubEditData)._lastDescrption
				+ " caller is null " + (caller == null));
		if (caller != null && activity != null && activity.getHandler() != null) {
			if (ConcurrencyUtil.isUIThread()) {
				caller.failure(_map.get(paymentHubEditData)._lastData,
						_map.get(paymentHubEditData)._lastDescrption);
				// Resetting the time makes the next getResults for this key fetch again instead of
				// reusing the failure.
				_map.get(paymentHubEditData)._time = 0;
			} else {
				activity.getHandler().post(new Runnable() {

					@Override
					public void run() {
						caller.failure(_map.get(paymentHubEditData)._lastData,
								_map.get(paymentHubEditData)._lastDescrption);
						_map.get(paymentHubEditData)._time = 0;
					}
				});
			}
		}
	}

	private void run(final AbstractActivity activity,
			final PaymentHubEditData paymentHubEditData,
			final ServiceCaller<String> caller) {

		ClientLog.i(LOG_TAG, "run");
		// Opening the old latch wakes any thread waiting on the holder that is about to be
		// replaced. That thread then sees the new, not yet successful holder and reports failure.
		if (_map.get(paymentHubEditData) != null
				&& _map.get(paymentHubEditData)._countDownLatch != null) {
			_map.get(paymentHubEditData)._countDownLatch.countDown();
		}

		final Holder holder = new Holder();
		_map.put(paymentHubEditData, holder);

		ServiceCaller<String> callHubCaller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				ClientLog.i(LOG_TAG, "run success");
				// Writes through the map, so the values land in whichever holder is current for
				// this key when the response arrives.
				_map.get(paymentHubEditData)._lastData = data;
				_map.get(paymentHubEditData)._lastDescrption = null;
				_map.get(paymentHubEditData)._time = System
						.currentTimeMillis();
				_map.get(paymentHubEditData)._countDownLatch.countDown();
				Reporter.getInstance(activity).reportEvent(
						new Event("A-hubBackGround-Success"));
				callSuccess(activity, caller, paymentHubEditData);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "run failure description " + description);
				// Writes to this request's own holder and turns nulls into empty strings, so the
				// non-null description marks the failure.
				holder._lastData = data == null ? ""
						: (String) data;
				holder._lastDescrption = description == null ? ""
						: description;
				holder._time = 0;
				holder._countDownLatch.countDown();
				final Event event = new Event("A-hubBackGround-Failure");
				event.addSubEventParam("description", description);
				Reporter.getInstance(activity).reportEvent(event);
				// Only the current holder goes through callFailure, which reads the map and resets
				// its time.
				if (_map.get(paymentHubEditData) == holder) {
					callFailure(activity, caller, paymentHubEditData);
				} else if (caller != null && activity != null && activity.getHandler() != null) {
					// This request was replaced, so its own result is delivered without touching the map.
					activity.getHandler().post(new Runnable() {

						@Override
						public void run() {
							caller.failure(holder._lastData, holder._lastDescrption);
						}
					});
				}
			}
		};
		APIManager.updateAndGetPaymentHubData(activity, callHubCaller,
				paymentHubEditData);

	}

}
