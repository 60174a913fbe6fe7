/*
 * Sends one POST to the given URL that names a fixed set of endpoint paths, reads the whole
 * response as a string and parses it with AggregatedDataSaxHandler into AggregatedDataItemBean
 * items. Each item whose path is in PIASettingsManager.url_to_uri_map and whose error is empty is
 * then stored in one of two ways. If UrlHandlersFactory has a handler for the path, the data goes
 * to the Web layer; otherwise it is inserted into the content provider at the mapped Uri. A parse
 * failure reports an "A-AndroidAggregatorBroken" event and logs the raw response, after which
 * storing continues with whatever the handler collected.
 */
package com.elrezo.check.data;

import android.content.ContentValues;
import android.net.Uri;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.cache.layers.UrlHandlersFactory;
import com.elrezo.android.data.cache.layers.Web;
import com.elrezo.android.data.cache.urlHandlers.UrlHandler;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.accounts.AggregatedDataSaxHandler;
import com.elrezo.check.reports.Event;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AggregatedXmlsDownloaderTask extends
		PersistantResourceDownloderTask {

	private static final String LOG_TAG = "AggregatedXmlsDownloaderTask";

	public AggregatedXmlsDownloaderTask(CheckApplication app,
			ServiceCaller serviceCaller) {
		super(app, serviceCaller);
	}

	@Override
	protected String doInBackground(String... xmlUrls) {

		// Only the first argument is read; any further URLs passed to the task are ignored.
		String xmlUrl = xmlUrls[0];

		ClientLog.d(LOG_TAG, "doInBackground started for url " + xmlUrl);

		LoginManager loginManager = _app.getLoginManagerInstance();

		// The body repeats the "url" parameter once per endpoint, giving fourteen "url=<path>"
		// pairs joined by "&" in a single text/plain request.
		String BODY = "url=/mobile/finance/getPaymentsList.htm";
		BODY += "&url=/billpayment/getPaymentMethods.htm";
		BODY += "&url=/getMarketingData.htm";
		BODY += "&url=/mobile/getFeedsXml.htm";
		BODY += "&url=/mobile/getDetailedUserAccounts.htm";
		BODY += "&url=/mobile/bills/getBillHistory.htm";
		BODY += "&url=/mobile/finance/getCashSummary.htm";
		BODY += "&url=/mobile/finance/getCreditCardsSummary.htm";
		BODY += "&url=/mobile/finance/getInvestmentsSummary.htm";
		BODY += "&url=/mobile/finance/getTransactions.htm";
		BODY += "&url=/mobile/bills/getBillsSummary.htm";
		BODY += "&url=/billpayment/getBillsHistory.htm";
		BODY += "&url=/mobile/getUserPrepopulateData.htm";
		BODY += "&url=/mobile/userLimitations.htm";

		// The target is the passed URL; the user-agent header comes from PIASettingsManager, so
		// requests match the app's other calls.
		HttpPost httpPost = new HttpPost(xmlUrl);

		httpPost.setHeader("user-agent", PIASettingsManager.getInstance()
				.getUserAgent(_app));

		httpPost.addHeader("Content-Type", "text/plain");

		StringEntity se = null;
		try {
			se = new StringEntity(BODY);
			ClientLog.d(LOG_TAG, "body: (" + BODY + ")");

		} catch (UnsupportedEncodingException e1) {
		}

		httpPost.setEntity(se);

		ClientLog.d(LOG_TAG, "going to the network with httpget: "
				+ httpPost.getURI() + " getRequestLine: "
				+ httpPost.getRequestLine());
		// The full response is read into memory as one string before parsing, because it is needed
		// again for the error dump below.
		String response = NetworkManager.readString(NetworkManager
				.getInstance(_app).getUrlStream(
						httpPost, loginManager, false));

		// The handler accumulates parsed items during xr.parse and hands them back through getData
		// afterwards.
		AbstractSaxhandler handler = new AggregatedDataSaxHandler();

		SAXParserFactory spf = SAXParserFactory.newInstance();
		StringReader reader = new StringReader(response);
		try {
			XMLReader xr = spf.newSAXParser().getXMLReader();
			xr.setContentHandler(handler);
			ClientLog.d(LOG_TAG, "xml " + xmlUrl + " parsing started");
			xr.parse(new InputSource(reader));
			ClientLog.d(LOG_TAG, "xml " + xmlUrl + " parsing finished");

		} catch (Exception e) {
			// The event is reported only when an application is available; logging and the
			// raw-response dump happen either way.
			if (_app != null) {
				Reporter reporter = Reporter.getInstance(_app);
				Event evt = new Event("A-AndroidAggregatorBroken");
				reporter.reportEvent(evt);
			}
			ClientLog.e(LOG_TAG, "caught an exception", e);
			ClientLog.xml(null, "/aggredator_error", response, this, true);
		} finally {
			if(reader != null){
				reader.close();
			}
		}

		@SuppressWarnings("unchecked")
		List<AggregatedDataItemBean> myDataList = (List<AggregatedDataItemBean>) handler.getData();

		// A null list is treated as zero items, so the loop below is skipped.
		int len = myDataList == null ? 0 : myDataList.size();
		ClientLog.d(LOG_TAG, "extraced " + len + " xmls from the aggregated");
		String myUrl;
		AggregatedDataItemBean xml;
		Uri uri;
		for (int i = 0; i < len; ++i) {
			xml = myDataList.get(i);

			// The full URL is the common server prefix plus the item's URL; it is used for logging
			// and as the "url" column of an inserted row.
			myUrl = LoginManager.commonServer + xml.getUrl();
			ClientLog.d(LOG_TAG, "inserting myUrl=" + myUrl);
			ClientLog.xml(_app, myUrl, xml.getData(), this);

			// insert into our providers, in case the url exists in the map!
			uri = PIASettingsManager.url_to_uri_map.get(xml.getUrl().getPath());
			// An item is stored only if its path is mapped and its error is exactly the empty
			// string; a null error also skips it, since "".equals(null) is false.
			if (uri != null && "".equals(xml.getError())) {

				// A registered UrlHandler takes priority over a direct provider insert for the
				// same path.
				final UrlHandler urlHandler = UrlHandlersFactory.getInstance()
						.get(xml.getUrl().getPath());
				if (urlHandler != null) {

					// This callback only logs the outcome; nothing waits on it.
					ServiceCaller<Object> serviceCaller = new ServiceCaller<Object>() {

						@Override
						public void success(Object data) {
							ClientLog.d(LOG_TAG, "processing "
									+ urlHandler.getUrl() + " success");
						}

						@Override
						public void failure(Object data, String errorMsg) {
							ClientLog.d(LOG_TAG, "processing "
									+ urlHandler.getUrl() + " failure");
						}

					};

					// The already downloaded XML is handed to the Web layer under the handler's
					// own URL, not under myUrl.
					Web wr = Web.getInstance(_app);
					wr.onDownloadCompleted(urlHandler.getUrl(), serviceCaller,
							xml.getData(), null, true);

				} else {
					// Without a handler, the row holds two columns, "url" (the full URL) and "xml"
					// (the item's raw data), and goes into the provider at the mapped Uri.
					ClientLog.d(LOG_TAG, "inserting " + uri);
					ContentValues values = new ContentValues();
					values.put("url", myUrl);
					values.put("xml", xml.getData());

					_app.getApplicationContext().getContentResolver()
							.insert(uri, values);
				}
			}
		}

		ClientLog.d(LOG_TAG, "doInBackground finished");
		// The requested URL is returned instead of any data; results reach the app only through
		// the provider inserts and the Web layer.
		return xmlUrl;
	}
}
