/*
 * Fetches data over HTTP as the last cache layer, parses the XML with the handler
 * UrlHandlersFactory returns for the URI path, then stores the object in Volatile and Persistent.
 * In getData, requests for the same URI are merged: every caller is queued in _pendingActions, but
 * only a URI not yet in _onNetwork starts a GET. The overridden callSuccess and callFailure clear
 * _onNetwork and deliver the one outcome to every queued caller. Each fetch also sets the
 * application's fetch state to active, and to not active when it ends. getDataForeGround and
 * getByteArray skip the queue and notify only their own caller.
 */
package com.elrezo.android.data.cache.layers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Failure;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIASettingsManager;

import java.io.InputStream;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class Web extends Layer {

	private final static String LOG_TAG = Web.class.getSimpleName();
	private static volatile Web _instance;
	/**
	 * Per URI, the callers waiting for the response of the request in flight.
	 */
	private Map<Uri, Queue<PendingAction<?>>> _pendingActions;
	/**
	 * URIs with a request in flight. ConcurrentSkipListSet needs ordered elements, which Uri
	 * provides by implementing Comparable; CopyOnWriteArraySet is used below Gingerbread.
	 */
	private Set<Uri> _onNetwork;

	private Web(Context context) {
		super(context);
		_pendingActions = new ConcurrentHashMap<Uri, Queue<PendingAction<?>>>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			_onNetwork = new ConcurrentSkipListSet<Uri>();
		} else {
			_onNetwork = new CopyOnWriteArraySet<Uri>();
		}
	}

	@Override
	public <Data> boolean getData(final ServiceCaller<Data> caller, final Handler handler, boolean foreGround,
			final Uri... urls) {

		if (urls.length != 1) {
			throw new IllegalArgumentException("we support only one url param");
		}
		final Uri url = urls[0];
		ClientLog.d(LOG_TAG, "getData for: " + url);

		// The caller is queued before the in-flight check, so a second call during a fetch sends
		// no request and is answered by the first response.
		addPendingAction(url, caller, handler);

		if (_onNetwork.contains(url) == false) {
			_onNetwork.add(url);
			HttpGet httpGet = NetworkManager.createGetRequest(
					url.toString(),
					PIASettingsManager.getInstance().getUserAgent(getApplication()));

			ServiceCaller<String> webCaller = new ServiceCaller<String>() {

				@Override
				public void failure(Object self, String message) {
					Web.this.setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
					Web.this.callFailure(caller, handler, Failure.WEB, url);
				}

				@Override
				public void success(String xml) {
					// An empty body, or a body holding the error status-code element, counts as a
					// failure rather than being parsed.
					if (TextUtils.isEmpty(xml) == false && !xml.contains("<status-code>error</status-code>")) {
						Web.this.onDownloadCompleted(url, caller, xml, handler, false);
					} else {
						Web.this.setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
						Web.this.callFailure(caller, handler, Failure.WEB, url);
					}
				}
			};
			// The state becomes active before the request starts; every success and failure path
			// sets it back to not active.
			setFetchState(url, CheckApplication.FETCH_ACTIVE);
			if (foreGround) {
				NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(),
						null,
						httpGet,
						null,
						null,
						webCaller,
						false,
						false);
			} else {
				NetworkManager.getInstance(getContext()).runUrl(getContext(),
						null,
						httpGet,
						null,
						null,
						webCaller,
						false,
						false);
			}
		}
		return false;
	}

	/**
	 * Always sends a new request: it neither queues the caller nor checks _onNetwork, and it uses
	 * Web.super so that only this caller is notified and queued callers stay waiting.
	 */
	public <Data> void getDataForeGround(final Uri url, final ServiceCaller<Data> caller, final Handler handler) {

		ClientLog.d(LOG_TAG, "getDataForeGround for: " + url);

		HttpGet httpGet = NetworkManager.createGetRequest(
				url.toString(),
				PIASettingsManager.getInstance().getUserAgent(getApplication()));

		ServiceCaller<String> webCaller = new ServiceCaller<String>() {

			@Override
			public void failure(Object self, String message) {
				Web.super.callFailure(caller, handler, Failure.WEB, url);
				Web.this.setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
			}

			@Override
			public void success(String xml) {
				if (TextUtils.isEmpty(xml) == false) {

					long blobDownloadTime = System.currentTimeMillis();

					// Assumes the path is registered in UrlHandlersFactory, since the handler is
					// used directly.
					Data data = (Data) UrlHandlersFactory.getInstance().get(url.getPath()).processXml(Web.this.getApplication(),
							xml);
					blobDownloadTime = System.currentTimeMillis() - blobDownloadTime;

					if (data != null) {

						Web.super.callSuccess(caller, data, handler, url);

						// Here the caller is notified before the caches are updated; a false
						// result from Volatile means the parsed value equals the cached one.
						if (Volatile.getInstance(Web.this.getContext()).setData(url, data) == false) {
							Web.this.reportSameDataFetch(url, xml.getBytes().length);
						}

						Persistent.getInstance(Web.this.getContext()).setData(url, data);
					} else {
						Web.super.callFailure(caller, handler, Failure.PARSER, url);
					}
					Web.this.setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
				} else {
					Web.super.callFailure(caller, handler, Failure.WEB, url);
					Web.this.setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
				}
			}
		};

		setFetchState(url, CheckApplication.FETCH_ACTIVE);
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(),
				null,
				httpGet,
				null,
				null,
				webCaller,
				false,
				false);
	}

	/**
	 * Synchronized so two callers cannot each create a queue for the same URI, where the second
	 * put would drop the first caller.
	 */
	private synchronized <Data> void addPendingAction(final Uri url, final ServiceCaller<Data> caller, final Handler handler) {

		Queue<PendingAction<?>> urlPendingActions = _pendingActions.get(url);
		if (urlPendingActions == null) {
			urlPendingActions = new ConcurrentLinkedQueue<PendingAction<?>>();
		}
		urlPendingActions.add(new PendingAction<Data>(caller, handler));
		_pendingActions.put(url, urlPendingActions);
	}

	public void setFetchState(Uri url, int state) {

		String path = url.getPath();
		ClientLog.d(LOG_TAG, "fetch for " + url + " is now " + state);
		getApplication().setFetchState(url, state);
	}

	/**
	 * fromAggregation set to true suppresses the same-data report. Volatile is updated before
	 * callSuccess, so callers and notified observers see the new value, and the Persistent write
	 * then runs synchronously on this thread.
	 */
	public <Data> void onDownloadCompleted(final Uri url, ServiceCaller<Data> caller, final String xml,
			final Handler handler, boolean fromAggregation) {
		ClientLog.d(LOG_TAG, "proccessXml for: " + url);
		long blobDownloadTime = System.currentTimeMillis();

		Data data = (Data) UrlHandlersFactory.getInstance().get(url.getPath()).processXml(getApplication(), xml);
		blobDownloadTime = System.currentTimeMillis() - blobDownloadTime;

		if (data != null) {

			if (Volatile.getInstance(getContext()).setData(url, data) == false && fromAggregation == false) {
				reportSameDataFetch(url, xml.getBytes().length);
			}
			callSuccess(caller, data, handler, url);

			// update persistent cache as well
			Persistent.getInstance(getContext()).setData(url, data);
		} else {
			callFailure(caller, handler, Failure.PARSER, url);
		}

		setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
	}

	@Override
	public <Data> void callSuccess(ServiceCaller<Data> caller, Data result, Handler handler, Uri url) {

		// Removed first, so a getData arriving while callers are being notified starts a fresh
		// request.
		_onNetwork.remove(url);

		Queue<PendingAction<?>> urlPendingActions = _pendingActions.get(url);
		if (urlPendingActions != null) {
			// Ignores the caller argument and drains the queue instead; the caller was already
			// queued by addPendingAction, so it is notified once, through its own queued handler.
			while (true) {
				PendingAction<?> pendingAction = urlPendingActions.poll();
				if (pendingAction == null) {
					break;
				} else {
					super.callSuccess((ServiceCaller<Data>) pendingAction.getCaller(), result, pendingAction.getHandler(), url);
				}
			}
		}
	}

	@Override
	public <Data> void callFailure(ServiceCaller<Data> caller, Handler handler, Failure failure, Uri url) {

		_onNetwork.remove(url);

		_onNetwork.remove(url);

		// Delivers the same failure kind to every queued caller, each with the handler it was
		// queued with.
		Queue<PendingAction<?>> urlPendingActions = _pendingActions.get(url);
		if (urlPendingActions != null) {
			while (true) {
				PendingAction<?> pendingAction = urlPendingActions.poll();
				if (pendingAction == null) {
					break;
				} else {
					super.callFailure(pendingAction.getCaller(), pendingAction.getHandler(), failure, url);
				}
			}
		}
	}

	public static Web getInstance(Context context) {
		if (_instance == null) {
			synchronized (Web.class) {
				if (_instance == null) {

					_instance = new Web(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	/**
	 * Sends a synchronous POST on the calling thread and lets exceptions reach the caller. The
	 * bytes go to this caller and to Persistent, but not to Volatile or the pending queue.
	 */
	public void getByteArray(final Uri url,
			final Handler handler,
			boolean anonymous,
			ServiceCaller<byte[]> caller) throws Exception {

		NetworkManager networkManager = NetworkManager.getInstance(getContext());
		HttpPost httpMethod = networkManager.createPostRequest(url.toString());

		InputStream answer = networkManager.getUrlStream(httpMethod,
				getApplication().getLoginManagerInstance(),
				anonymous);

		byte[] byteArray = NetworkManager.readByteArray(answer);

		super.callSuccess(caller, byteArray, handler, url);

		Persistent.getInstance(getContext()).setData(url, byteArray);

	}

}
