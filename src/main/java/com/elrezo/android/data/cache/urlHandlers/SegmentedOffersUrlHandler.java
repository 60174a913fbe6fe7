/*
 * Reads the segmented-offers response twice. It builds an OffersBean with
 * SegementedOffersSaxHandler, then parses the same XML as a DOM to collect the id attribute of
 * every offer element. processXml attaches those ids to the bean as a list, but only when the SAX
 * parse produced a bean. extractOfferIds is public and can be used on its own.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.offers.OffersBean;
import com.elrezo.check.offers.SegementedOffersSaxHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SegmentedOffersUrlHandler implements UrlHandler {
	
	private static final String LOG_TAG = SegmentedOffersUrlHandler.class.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.SEGMENTED_OFFERS;
	}

	@Override
	public Object processXml(PIAApplication application, String xml) {
		SegementedOffersSaxHandler handler = new SegementedOffersSaxHandler();
		OffersBean segmentedOffersList = (OffersBean) SaxUtil.parseXml(xml, handler);
		
		if(segmentedOffersList != null) {
			// HashSet order is not document order, so the resulting id list need not follow the
			// XML.
			Set<String> OffersIdsSet = extractOfferIds(xml); 
			ArrayList<String> offerIds = new ArrayList<String>(OffersIdsSet);
			segmentedOffersList.setOfferIds(offerIds);
		}
		
		return segmentedOffersList;
	}

	public Set<String> extractOfferIds(String offersHtml) {

		// Ids go into a set, so a repeated id appears once: offers with ids 7, 9, 7 yield {7, 9}.
		Set<String> offerIds = new HashSet<String>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities out of the parsed document; parsers that do not know these features are left as they are
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
		}
		DocumentBuilder db = null;
		try {
			db = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
			// Without a builder no ids can be read, so null is returned rather than an empty set.
			return null;
		}
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new StringReader(offersHtml));
		Document doc = null;

		try {
			doc = db.parse(inStream);
			// getElementsByTagName matches offer elements at any depth, in document order.
			NodeList nodeList = doc.getElementsByTagName("offer");
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String offerId = node.getAttributes().getNamedItem("id").getNodeValue();
				offerIds.add(offerId);
			}
			

		} catch (SAXException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
			// A parse or read failure also gives null, not an empty set.
			offerIds = null;
		} catch (IOException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
			offerIds = null;
		}

		return offerIds;
	}
}
