package com.elrezo.check;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.cache.layers.Layer;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SaxUtil {
	
	private static final String LOG_TAG = "SaxUtil";

	/**
	 * Returns the handler's data only after a complete parse; any failure is reported and null is
	 * returned. The result takes the type the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseXml(String xml, AbstractSaxhandler _handler) {
		boolean hasBeenParsed = false;
		T data = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		StringReader listXmlStream = new StringReader(xml);
		try {
			XMLReader xr = spf.newSAXParser().getXMLReader();
			// keep external entities out where the parser supports it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception ignored) {
			}
			try {
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			xr.setContentHandler(_handler);
			xr.parse(new InputSource(listXmlStream));
			hasBeenParsed = true;
		} catch (Exception e) {

			Layer.reportParseFailure("/" + _handler.getClass().getSimpleName(), xml, e);

			ClientLog.e(LOG_TAG, "Error!", e);
			ClientLog.xml(null, "/parsing error", xml, SaxUtil.class, true);
		} finally {
			if (listXmlStream != null) {
				listXmlStream.close();
			}
		}

		if (hasBeenParsed) {
			data = (T) _handler.getData();
		}
		return data;
	}

}
