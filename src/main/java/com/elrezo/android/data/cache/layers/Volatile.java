/*
 * Serves as the first, in-memory cache layer: a ConcurrentHashMap from Uri to the parsed object.
 * getData answers from the map, and on a miss it asks Persistent with a wrapping caller. A
 * Persistent hit is stored back in the map, and a Persistent failure hands the original caller on
 * to Web. setData notifies DataProvider observers only when the stored value changes, and Web uses
 * that result to detect unchanged downloads.
 */
package com.elrezo.android.data.cache.layers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.applicationContextSingeltons.DataProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Volatile extends CacheLayer {

	private final static String LOG_TAG = Volatile.class.getSimpleName();
	private static volatile Volatile _instance;
	private Map<Uri, Object> _map = new ConcurrentHashMap<Uri, Object>();

	private Volatile(Context context) {
		super(context);
	}

	@Override
	public <Data> boolean getData(final ServiceCaller<Data> caller, final Handler handler,
			final boolean foreground,
			final Uri... urls) {

		if (urls.length != 1) {
			throw new IllegalArgumentException("we support only one url param");
		}
		final Uri url = urls[0];
		ClientLog.v(LOG_TAG, "getData for: " + url);

		// Sits between Persistent and the real caller: a database hit is stored here, which may
		// notify observers, and a miss or error moves the request on to the network layer.
		ServiceCaller<Data> persistentCaller = new ServiceCaller<Data>() {
			@Override
			public void success(Data data) {
				Volatile.this.setData(url, data);
				if (caller != null) {
					caller.success(data);
				}
			}

			@Override
			public void failure(Object data, String failureMsg) {
				ClientLog.i(LOG_TAG, failureMsg);
				Web.getInstance(Volatile.this.getContext()).getData(caller, handler, foreground, url);
			}
		};

		try {
			// A hit calls the caller synchronously on the current thread, without the handler, and
			// returns true.
			Data data = getData(url);
			if (data != null) {
				if (caller != null) {
					caller.success(data);
				}
				ClientLog.v(LOG_TAG, "hit for: " + url);
				return true;
			} else {
				Persistent.getInstance(getContext()).getData(persistentCaller, handler, foreground, url);
				ClientLog.v(LOG_TAG, "miss for: " + url);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error: ", e);
			Persistent.getInstance(getContext()).getData(persistentCaller, handler, foreground, url);
		}
		return false;
	}

	@Override
	public <Data> boolean setData(Uri url, Data data) {
		ClientLog.v(LOG_TAG, "setData for: " + url);
		try {
			// ConcurrentHashMap rejects null values, so null data is never stored and returns
			// false.
			if (data != null) {
				Data oldData = (Data) _map.put(url, data);
				// if the objects are different notify to update observers
				if (oldData == null || !oldData.equals(data)) {
					// Equality uses the data class's equals; a class without its own equals
					// compares by identity, so every new object counts as a change.
					DataProvider.getInstance(getContext()).notifyChange(
							url);
					return true;
				}
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error: ", e);
		}
		// Returning false means null, unchanged or failed; Web treats false as a fetch that
		// brought the same data.
		return false;
	}

	public static Volatile getInstance(Context context) {
		if (_instance == null) {
			synchronized (Volatile.class) {
				if (_instance == null) {

					_instance = new Volatile(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	@Override
	public void clear(Uri url) {
		_map.remove(url);
	}

	@Override
	public void clear() {
		_map.clear();
	}

	public <Data> Data getData(Uri url) {

		// A null URI is checked first because ConcurrentHashMap.get(null) throws
		// NullPointerException.
		return url == null ? null : (Data) _map.get(url);
	}
	
	/**
	 * Asks the database only when the URI is not already in memory; the load itself runs later as
	 * a background job.
	 */
	public void loadFromDB(Uri url) {
		Object data = getData(url);
		if (data == null) {
			Persistent.getInstance(getContext()).loadFromDB(url);
		}
	}
}
