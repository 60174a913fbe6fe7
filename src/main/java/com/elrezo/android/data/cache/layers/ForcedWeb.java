/*
 * Fetches data over the network without reading any cache, parses it, and feeds the results into
 * the Volatile and Persistent layers. A single Uri is fetched by GET through NetworkManager. Its
 * body goes to onDownloadCompleted, which parses it with the path's UrlHandler and answers through
 * the caller. Several Uris are fetched in one POST to the aggregation endpoint. That combined
 * response is split per document and routed either to a UrlHandler or into the content provider.
 * Fetch states on the shared application are set active before requests and set back to not active
 * in several of the completion paths.
 */
package com.elrezo.android.data.cache.layers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Failure;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.cache.urlHandlers.UrlHandler;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.provider.PIAContentProvider;
import com.elrezo.check.data.AggregatedDataItemBean;
import com.elrezo.check.data.accounts.AggregatedDataSaxHandler;
import com.elrezo.check.reports.Event;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ForcedWeb extends Layer {

	private final static String LOG_TAG = ForcedWeb.class.getSimpleName();

	/**
	 * Lazily created singleton; it is volatile so the double-checked locking in getInstance
	 * publishes a fully constructed instance.
	 */
	private static volatile ForcedWeb _instance;

	private ForcedWeb(Context context) {
		super(context);

	}
	
	/**
	 * The request is routed by Uri count. With none, nothing happens and false is returned. With
	 * one, it goes to getSingleUriData, which always returns false because the result arrives
	 * through caller. With several, the aggregated POST is used. On the UI thread that POST, which
	 * reads its response on the calling thread, is queued on JobRunnerService's foreground or
	 * background queue and true is returned at once. Off the UI thread it runs here and its own
	 * result is returned.
	 */
	@Override
	public <Data> boolean getData(ServiceCaller<Data> caller, Handler handler,
			boolean foreground, Uri... urls) {
		boolean res = false;

		ClientLog.i(LOG_TAG, "getData for: " + Arrays.toString(urls));
		
		if (urls.length == 0) {
		} else if (urls.length == 1) {
			Uri url = urls[0];
			res = getSingleUriData(caller, handler, url, foreground);	   
		} else {
			
			ClientLog.w(LOG_TAG, "getData for: " + Arrays.toString(urls));
			if(ConcurrencyUtil.isUIThread()){
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						runAggrigated(caller, handler, urls);
					}
				};
				if(foreground){
					JobRunnerService.getInstance(getContext()).handleForegroundJob(runnable);
				}
				else{
					JobRunnerService.getInstance(getContext()).handleBackgroundJob(runnable);
				}
				
				res = true;
			}
			else{
				res = runAggrigated(caller, handler, urls);
			}
		}

		return res;
	}

	/**
	 * Returns false; the outcome reaches caller only through webCaller. The foreground flag only
	 * chooses runUrlForeGround over runUrl.
	 */
	public <Data> boolean getSingleUriData(final ServiceCaller<Data> caller, final Handler handler, final Uri url, boolean foreground){
		PIAApplication application = getApplication();
		HttpGet mGet = NetworkManager.createGetRequest(url.toString(),
				PIASettingsManager.getInstance().getUserAgent(application));

		ServiceCaller<String> webCaller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				// A body that is empty or carries the server's error status-code counts as a WEB
				// failure, just like a transport failure, so the parser never sees it.
				if (!TextUtils.isEmpty(data)
						&& !data.contains("<status-code>error</status-code>")) {
					onDownloadCompleted(url, caller, data, handler,false);
				} else {
					callFailure(caller, handler, Failure.WEB, url);
				}
			}

			@Override
			public void failure(Object data, String description) {
				callFailure(caller, handler, Failure.WEB, url);
			}
		};
		
		// The state is marked before the request is issued, so a quickly finishing callback that
		// resets it cannot be overwritten by this write.
		setFetchState(url, CheckApplication.FETCH_ACTIVE);
		if(foreground){
			NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), null, mGet, null, null, webCaller,
					false, false);
		}
		else{
			NetworkManager.getInstance(getContext()).runUrl(getContext(), null, mGet, null, null, webCaller,
					false, false);
		}
		return false;
	}
	
	/**
	 * Same as getSingleUriData with foreground set, except that any non-empty body is accepted.
	 * That includes one carrying the error status-code, which then goes to the UrlHandler.
	 */
	public <Data> boolean getDataForeGround(final Uri url,
			final ServiceCaller<Data> caller, final Handler handler) {
		ClientLog.i(LOG_TAG, "getData for: " + url);
		PIAApplication application = getApplication();
		HttpGet mGet = NetworkManager.createGetRequest(url.toString(),
				PIASettingsManager.getInstance().getUserAgent(application));

		ServiceCaller<String> webCaller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				if (!TextUtils.isEmpty(data)) {
					onDownloadCompleted(url, caller, data, handler,false);
				} else {
					callFailure(caller, handler, Failure.WEB, url);
				}
			}

			@Override
			public void failure(Object data, String description) {
				callFailure(caller, handler, Failure.WEB, url);
			}
		};
		
		setFetchState(url, CheckApplication.FETCH_ACTIVE);
		NetworkManager.getInstance(getContext()).runUrlForeGround(getContext(), null, mGet, null, null, webCaller,
				false, false);
		return false;
	}

	public void setFetchState(Uri url, int fetchState) {
		ClientLog.d(LOG_TAG, "fetch for " + url + " is now " + fetchState);
		getApplication().setFetchState(url, fetchState);
	}

	/**
	 * Parses xml with the UrlHandler registered for the Uri's path. When that yields data, it is
	 * stored in Volatile, delivered to caller, then written to Persistent. A null parse result
	 * becomes a PARSER failure. fromAggregation suppresses the same-data report and the change
	 * notification, so these fire only for direct fetches.
	 */
	public <Data> void onDownloadCompleted(final Uri url,
			final ServiceCaller<Data> caller, final String xml,
			final Handler handler, boolean fromAggregation) {
		ClientLog.d(LOG_TAG, "proccessXml for: " + url);

		long downloadFinish = System.currentTimeMillis();

		@SuppressWarnings("unchecked")
		final Data data = (Data) UrlHandlersFactory.getInstance()
				.get(url.getPath()).processXml(getApplication(), xml);

		long processFinish = System.currentTimeMillis();

		if (data != null) {
			boolean dataChanged = Volatile.getInstance(getContext()).setData(url,
					data);
			
			// When Volatile reports the data unchanged, the fetch is recorded with the response
			// size in bytes, measured in the platform default charset. Observers of the path's
			// downloaded Uri are still notified, if the path has a mapping.
			if(!dataChanged && !fromAggregation){
				reportSameDataFetch(url,xml.getBytes().length);
				Uri xmlUri = PIASettingsManager.url_to_uri_map.get(url.getPath());
				if (xmlUri != null) {
					getContext().getContentResolver().notifyChange(PIAContentProvider.getDownloadedUri(xmlUri), null);
				}
			}

			// caller.success and the reset to FETCH_NOT_ACTIVE run together: on the handler's
			// thread when one is given, otherwise inline on this thread.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					caller.success(data);
					setFetchState(url, CheckApplication.FETCH_NOT_ACTIVE);
				}
			};

			if (handler != null) {
				handler.post(r);
			} else {
				r.run();
			}

			// This runs after the success delivery is posted, so with a handler the caller may see
			// the data before it has reached the Persistent layer.
			Persistent.getInstance(getContext()).setData(url, data);
		} else {
			callFailure(caller, handler, Failure.PARSER, url);
		}
	}

	/**
	 * Keeps the application context so the singleton holds no Activity; the context passed on any
	 * later call is ignored.
	 */
	public static ForcedWeb getInstance(Context context) {
		if (_instance == null) {
			synchronized (ForcedWeb.class) {
				if (_instance == null) {
					_instance = new ForcedWeb(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	/**
	 * Sends every Uri's path and query as a repeated url form field in one POST, then parses the
	 * aggregated XML into one bean per returned document and dispatches each bean.
	 * caller.success(null) is called once for the whole batch and true is returned. A
	 * form-encoding or parse error calls caller.failure(null, null) and returns false. The whole
	 * exchange runs on the calling thread.
	 */
	public <Data> boolean runAggrigated(ServiceCaller<Data> caller,
			Handler handler, Uri... urls) {
		boolean res = false;
		final String url = LoginManager.commonServer + "/mobile/getAggregatedURLs.htm";
		ClientLog.i(LOG_TAG,
				"doInBackground started for url /mobile/getAggregatedURLs.htm");

		LoginManager loginManager = getApplication()
				.getLoginManagerInstance();
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();

		// For example, a Uri with path /a/b and query x=1 is sent as url=/a/b?x=1; without a query
		// it is just /a/b.
		for (Uri uri : urls) {
			nameValuePairs.add(new BasicNameValuePair("url", uri.getPath()
					+ ((uri.getQuery() == null) ? "" : "?" + uri.getQuery())));
			setFetchState(uri, CheckApplication.FETCH_ACTIVE);

		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("user-agent", PIASettingsManager.getInstance().getUserAgent(getApplication()));

		InputStream is;
		try {
			// An encoding failure ends the batch before any request is sent.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error: ", e);
			caller.failure(null, null);
			return res;
		}

		ClientLog.d(LOG_TAG, "going to the network with httpget: "
				+ httpPost.getURI() + " getRequestLine: " + httpPost.getRequestLine());
		is = NetworkManager.getInstance(getApplication()).getUrlStream(httpPost,
				loginManager, false);
		String responseText = NetworkManager.readString(is);

		AbstractSaxhandler saxHandler = new AggregatedDataSaxHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();

		StringReader stringReader = new StringReader(responseText);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the response; ignore parsers that lack these features
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			xr.setContentHandler(saxHandler);
			ClientLog
					.d(LOG_TAG,
							"xml /mobile/getAggregatedURLs.htm parsing started");
			xr.parse(new InputSource(stringReader));
			ClientLog
					.d(LOG_TAG,
							"xml /mobile/getAggregatedURLs.htm parsing finished");
		} catch (Exception e) {
			// On parse failure the raw response is logged, every requested Uri is marked not
			// active, and the batch fails as a whole, so nothing from a partly parsed response is
			// used.
			if (getApplication() != null) {
				Reporter.getInstance(getApplication()).reportEvent(
						new Event("A-AndroidAggregatorBroken"));
			}

			ClientLog.e(LOG_TAG, "caught an exception", e);
			ClientLog.xml(null, "/aggredator_error", responseText, this, true);
			for (Uri uri : urls) {
				setFetchState(uri, CheckApplication.FETCH_NOT_ACTIVE);
			}
			caller.failure(null, null);
			return res;
		} finally {
			if (stringReader != null) {
				stringReader.close();
			}
		}

		List<AggregatedDataItemBean> myDataList = (List<AggregatedDataItemBean>) saxHandler
				.getData();

		// A handler that returns null is treated as an empty list, so the batch still ends in
		// success with nothing dispatched.
		int len = (myDataList == null) ? 0 : myDataList.size();

		ClientLog.d(
				LOG_TAG,
				"extraced " + len + " xmls from the aggregated");

		for (int i = 0; i < len; i++) {
			AggregatedDataItemBean bean = myDataList.get(i);
			// The common server is prefixed to the bean's relative url to rebuild the absolute Uri
			// used for fetch state, logging and dispatch.
			String myUrl = LoginManager.commonServer + bean.getUrl();
			ClientLog.d(LOG_TAG, "inserting myUrl=" + myUrl);
			ClientLog.xml(getApplication(), myUrl, bean.getData(), this);

			UrlHandler urlHandler = UrlHandlersFactory.getInstance().get(
					bean.getUrl().getPath());
			Uri uri = PIASettingsManager.url_to_uri_map.get(bean.getUrl()
					.getPath());
			// A bean fails when its error field is anything but an empty string, or when its XML
			// carries the error status-code. Only its fetch state is reset and the loop moves on,
			// so one failed document does not fail the batch.
			if (!"".equals(bean.getError())
					|| (bean.getData() != null && bean.getData().contains(
							"<status-code>error</status-code>"))) {

				ClientLog.e(LOG_TAG, "error " + bean.getError() + " for "
						+ bean.getUrl().getPath());
				setFetchState(Uri.parse(myUrl), CheckApplication.FETCH_NOT_ACTIVE);

			} else {
				// A path with a UrlHandler is parsed through the Web layer with no caller and
				// fromAggregation true. Otherwise a path listed in url_to_uri_map has its raw XML
				// inserted at that content Uri. A path with neither is dropped.
				if (urlHandler != null) {
					Web.getInstance(getApplication()).onDownloadCompleted(
							Uri.parse(myUrl), null, bean.getData(), handler,true);
					// Using the uri_map
				} else if (uri != null) {

					ClientLog.d(LOG_TAG, "inserting " + uri);
					ContentValues values = new ContentValues();
					values.put("url", myUrl);
					values.put("xml", bean.getData());
					getApplication().getApplicationContext().getContentResolver()
							.insert(uri, values);
				}
			}
		}
		caller.success(null);
		return !res;
	}
}
