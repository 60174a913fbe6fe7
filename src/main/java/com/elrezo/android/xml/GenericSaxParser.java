/*
 * Parses XML from a string or an input stream with SAX and returns what the caller's handler built
 * from the events. Both entry points create a fresh parser on each call and turn off external
 * entity resolution before parsing. Any parse failure is logged and swallowed, so the handler's
 * data is still returned, possibly partial. Empty or null input returns null without calling the
 * handler. Each parse closes its reader or stream afterwards.
 */
package com.elrezo.android.xml;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.GenericAbstractSaxhandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GenericSaxParser<Data> {

	private static final String LOG_TAG = "SaxParser";

	public GenericSaxParser() {
	}

	public Data parseXml(String xml,
			GenericAbstractSaxhandler<Data> saxHandler) {
		Data parsedData = null;
		// A null or empty string skips parsing entirely, so the result is null rather than the
		// handler's current data.
		if (TextUtils.isEmpty(xml) == false) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			StringReader listXmlStream = new StringReader(xml);

			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// This has to run before parse so the settings apply to this document.
				disableExternalEntities(xr);
				xr.setContentHandler(saxHandler);
				xr.parse(new InputSource(listXmlStream));

			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "caught an exception xml=" + xml, e);
			} finally {
				if (listXmlStream != null) {
					listXmlStream.close();
				}
			}
			// This runs even when parse threw, so the caller gets whatever the handler had
			// collected up to the failure.
			parsedData = saxHandler.getData();

		}

		return parsedData;
	}

	public Data parseInputStream(InputStream inputStream,
			GenericAbstractSaxhandler<Data> saxHandler) {
		Data parsedData = null;
		if (inputStream != null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				disableExternalEntities(xr);
				xr.setContentHandler(saxHandler);
				xr.parse(new InputSource(inputStream));

			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error", e);
			} finally {
				// The caller's stream is closed here whether or not parsing succeeded, so it
				// cannot be read again after this call.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						ClientLog.e(LOG_TAG, "Error", e);
					}
				}
			}
			parsedData = saxHandler.getData();

		}

		return parsedData;
	}

	// keeps the reader from resolving external entities; parsing goes on if the reader doesn't support it
	private static void disableExternalEntities(XMLReader xr) {
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "could not disable external entities");
		}
	}
}
