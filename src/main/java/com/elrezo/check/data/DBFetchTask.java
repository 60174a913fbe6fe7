/*
 * An AsyncTask that loads stored XML for a content URI. It builds a key from
 * LoginManager.commonServer plus the path mapped to that URI, or "loginXml", queries the matching
 * row, and decrypts its xml column. The XML is parsed with the given handler, and the result is
 * passed to the caller's success after the task finishes. The result is the raw XML when there is
 * no handler, the output of a GeneralXmlProcessor, or an AbstractSaxhandler's data. It is null
 * when no row matches. Subclasses can read the XML through parseAdditionalData.
 */
package com.elrezo.check.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.check.GeneralXmlProcessor;
import com.elrezo.check.PIASettingsManager;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DBFetchTask extends AsyncTask<Uri, Void, Object> {

	private static final String	LOG_TAG					= "DBFetchTask";

	/**
	 * Parsing reads column index 1 as the key and index 2 as the encrypted XML. A projection
	 * passed to setProjection must keep those positions.
	 */
	private String[]				_projection				= { "_id", "url", "xml" };
	private ServiceCaller			_caller;
	private Context					_context;
	private Object					_saxHandler;

	public DBFetchTask(ServiceCaller caller, Context context, Object saxHandler) {
		this._caller = caller;
		this._context = context;
		this._saxHandler = saxHandler;
	}

	public void setProjection(String[] projection) {
		this._projection = projection;
	}

	@Override
	protected Object doInBackground(Uri... params) {

		Uri dataUri = params[0];
		ClientLog.d(LOG_TAG, "setting fetching url " + PIASettingsManager.uri_to_url_map.get(dataUri) + "db");

		ClientLog.d(LOG_TAG, "doInBackground started with " + dataUri);
		String xml = null;
		Object result = null;
		Cursor c = null;
		try {
			String url = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(dataUri);
			String uriStr = dataUri.toString();
			// Any URI whose text contains "loginXml" is looked up by that literal key instead of a
			// server URL.
			if ((uriStr != null) && (uriStr.contains("loginXml"))) {
				url = "loginXml";
			}

			// Matches rows whose url column equals the computed key. No selection arguments are
			// used.
			String where = "url='" + url + "'";
			c = _context.getContentResolver().query(dataUri, _projection, where, null, null);
			
			ClientLog.d(LOG_TAG, "received " + (c == null ? 0 : c.getCount()) + " results for " + dataUri);
			// Only the first row is used, even if the query returns several.
			if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) 
			{
				try {

					ClientLog.d(LOG_TAG, "decript started");
					// If decryption throws, the error is logged, xml stays null, and parsing still
					// runs on that null value.
					xml = HTMLsProvider.decript(_context, c.getString(2));
		
					ClientLog.xml(_context, dataUri.toString(), xml, this);

				} catch (Exception e) {

					ClientLog.e(LOG_TAG, "Error!!", e);
				}

				result = parseXml(c.getString(1), xml, _saxHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ClientLog.d(LOG_TAG, "stopping fetching url " + PIASettingsManager.uri_to_url_map.get(dataUri) + "db");
		if ((result != null) && (result instanceof List<?>)) {
			int size = ((List<?>) result).size();
			ClientLog.d(LOG_TAG, "for uri " + dataUri + " result size is " + size);
		}
		// Called even when the result is null, with the decrypted XML or null.
		parseAdditionalData(result, xml);
		return result;
	}

	/**
	 * Does nothing here; it is a hook for subclasses.
	 */
	protected void parseAdditionalData(Object result, String xml) {
	}

	/**
	 * For example, a null handler returns the XML string unchanged. A GeneralXmlProcessor returns
	 * what its process method gives. Any other handler must be an AbstractSaxhandler, or the cast
	 * throws.
	 */
	public static Object parseXml(String key, String xml, Object saxHandler) {
		Object result = xml;
		ClientLog.d(LOG_TAG, "parsing xml of " + key);
		if (saxHandler == null) {
			ClientLog.d(LOG_TAG, "saxHandler is null for " + key + "  - not parsing. returning raw xml");
		} else if(saxHandler instanceof GeneralXmlProcessor){
			GeneralXmlProcessor xmlProcess = (GeneralXmlProcessor) saxHandler;
			result = xmlProcess.process(xml);
		} else {
			AbstractSaxhandler saxHandler_ = (AbstractSaxhandler) saxHandler;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			StringReader isr = new StringReader(xml);
			try {

				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(saxHandler_);
				ClientLog.d(LOG_TAG, "xml " + key + " parsing started");
				xr.parse(new InputSource(isr));
				ClientLog.d(LOG_TAG, "xml " + key + " parsing finished");
			} catch (Exception e) {
				// Parse errors are logged and not rethrown, so getData can still return data the
				// handler collected before the error.
				ClientLog.e(LOG_TAG, "caught an exception in url " + key, e);
			} finally {
				if (isr != null) {
					isr.close();
				}

			}
			result = saxHandler_.getData();

		}
		return result;
	}

	public ServiceCaller getCaller() {
		return _caller;
	}

	public void setCaller(ServiceCaller caller) {
		this._caller = caller;
	}

	@Override
	protected void onPostExecute(Object results) {

		// Cancellation is only logged; success is still called with the results.
		if (this.isCancelled()) {
			ClientLog.d(LOG_TAG, "isCancelled activated");
		}
		ClientLog.d(LOG_TAG, "calling success");
		try{
		_caller.success(results);}
		catch (Exception e) {
			// An exception thrown by the caller's success is logged along with the handler, and
			// not rethrown.
			ClientLog.e(LOG_TAG, "Error! with _saxHandler " + _saxHandler, e);
		}

	}
}
