/*
 * A background task that downloads an XML document from the URL passed as the first parameter and
 * parses it into AggregatedHtmlBean entries. Each entry's HTML is then handed to the Web cache
 * layer under the account-details URI for its account ID. Errors are logged and not rethrown, and
 * the task returns the input URL whether or not it succeeded.
 */
package com.elrezo.check.data;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.cache.layers.Web;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import android.net.Uri;

import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AggregatedHtmlsDownloaderTask extends PersistantResourceDownloderTask {

	private static final String	LOG_TAG				= "AggregatedHtmlsDownloaderTask";

	public AggregatedHtmlsDownloaderTask(CheckApplication application, ServiceCaller caller) {
		super(application, caller);

	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is read outside the try block, so an empty parameter array throws instead of
		// being logged.
		String url = params[0];
		InputStream in = null;
		try {
			ClientLog.d(LOG_TAG, "doInBackground started for url " + url);
			LoginManager loginMgr = _app.getLoginManagerInstance();
			// The request carries the user agent from the settings. The stream is opened through
			// the login manager.
			HttpGet request = NetworkManager.createGetRequest(url, PIASettingsManager.getInstance().getUserAgent(_app));
			in = NetworkManager.getInstance(_app).getUrlStream(request, loginMgr, false);
			String xml = NetworkManager.readString(in);
			// If the parser fails before the document starts, the handler's list is null. The loop
			// then throws, and the catch below logs it.
			List<AggregatedHtmlBean> list = parseXml(xml);

			for (AggregatedHtmlBean bean : list) {
				String id = bean.getAccountId();

				ClientLog.d(LOG_TAG, "got details of account id: " + id);
				// This callback only logs. Nothing is done with the cached result.
				ServiceCaller<Object> caller = new ServiceCaller<Object>() {

					@Override
					public void success(Object results) {
						ClientLog.d(LOG_TAG, "processing ACCOUNT_DETAILS success");
					}

					@Override
					public void failure(Object data2, String userMessage) {
						ClientLog.d(LOG_TAG, "processing ACCOUNT_DETAILS failure");
					}
				};
				Uri accountDetailsUrl = PIAAccountDetailsActivity.getUrl(id);
				Web.getInstance(_app).onDownloadCompleted(accountDetailsUrl, caller, bean.getHtml(), null, true);
			}

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error with url " + url, e);
		}

		finally {
			// The stream is closed even after a failure. A close error is logged and does not
			// change the return value.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ClientLog.e(LOG_TAG, "Error closing input stream", e);
				}
			}

		}
		return url;

	}

	/**
	 * Parses the XML with an AggregatedHtmlsSaxHandler and returns its list. Parse errors are
	 * logged, so the list can hold only the items completed before the error.
	 */
	private List<AggregatedHtmlBean> parseXml(String xml) {

		AggregatedHtmlsSaxHandler saxHandler = new AggregatedHtmlsSaxHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		StringReader isr = new StringReader(xml);
		try {
			SAXParser sp;
			sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(saxHandler);
			ClientLog.d(LOG_TAG, "xml parsing started");
			xr.parse(new InputSource(isr));
			ClientLog.d(LOG_TAG, "xml parsing finished");
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "caught an exception", e);
		} finally {
			if (isr != null) {
				isr.close();
			}
		}
		return saxHandler.getDataList();
	}
}
