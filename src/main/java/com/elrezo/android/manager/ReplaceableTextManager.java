/*
 * Applies text overrides from XML: a SAX handler parses the document into key/replacement pairs,
 * and each pair's text is set on the ReplacableText entry for its key, changing that text for the
 * rest of the process. Any exception is logged and stops the remaining work.
 */
package com.elrezo.android.manager;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.KeyReplacement;
import com.elrezo.android.data.ReplaceableTextsSaxHandler;
import com.elrezo.android.replaceableText.ReplacableText;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReplaceableTextManager {

	private static final String LOG_TAG = "ReplaceableTextManager";

	public static void loadReplacements(String xml) {

		StringReader is = new StringReader(xml);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			ReplaceableTextsSaxHandler myHandler = new ReplaceableTextsSaxHandler();
			xr.setContentHandler(myHandler);
			xr.parse(new InputSource(is));

			// Replacements are applied only after the whole document has parsed, so a parse error
			// applies none of them; an error in the loop keeps the pairs already applied.
			List<KeyReplacement> replacements = myHandler.getData();
			for (KeyReplacement keyReplacement : replacements) {
				String key = keyReplacement.getKey();
				String replacement = keyReplacement.getReplacement();

				ReplacableText.getReplaceableText(key).setText(replacement);
			}

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error in replaceable texts! ", e);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
}
