/*
 * Wraps the cash-rewards response in a CashRewardsBean, keeping the full text as HTML. It also
 * extracts the ids of the offer elements found inside the offers block. Extraction cuts out the
 * substring from the first "<offers" to the end of the last "</offers>" and parses only that part
 * with a DOM parser. Any parse error yields an empty id list.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.CashRewardsBean;
import com.elrezo.check.PIAApplication;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CashRewardsUrlHandler implements UrlHandler {

	private static final String LOG_TAG = CashRewardsUrlHandler.class.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.CASH_REWARDS;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		// The whole response is kept as HTML; only the offer ids are derived from it.
		CashRewardsBean cashBean = new CashRewardsBean();
		cashBean.setHtml(xml);
		cashBean.setOfferIds(getOffersFromHtml(xml));
		return cashBean;
	}
	
    /**
     * Parse html to get offers
     */
    private List<String> getOffersFromHtml(String html) {
        // The +9 is the length of "</offers>", so the substring ends just after the closing tag.
        // Example: a tag starting at index 100 gives an end index of 109.
        int firstOfferIndex = html.indexOf("<offers"); //$NON-NLS-1$
        int lastOfferIndex = html.lastIndexOf("</offers>") + 9; //$NON-NLS-1$
        // If there is no opening offers tag, no parsing is attempted and the result is an empty
        // list.
        if (firstOfferIndex < 0) {
            return new ArrayList<String>();
        }

		String offersSubString = html.substring(firstOfferIndex, lastOfferIndex);

        return extractOfferIds(offersSubString);
    }

    private List<String> extractOfferIds(String sub) {

		ClientLog.d(LOG_TAG, "extractOfferIds offers SubString=" + sub); //$NON-NLS-1$

        // A block without any "id=" text cannot hold offer ids, so the DOM parse is skipped.
        if (sub != null && !sub.contains("id=")) { //$NON-NLS-1$
			return new ArrayList<String>();
        }

        ArrayList<String> result = new ArrayList<String>();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();

        } catch (ParserConfigurationException e) {
			ClientLog.e(LOG_TAG, "Error ", e); //$NON-NLS-1$
            return result;
        }

        InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(sub));

        Document doc;
        try {
            // The substring must be well-formed XML on its own; the HTML around it is cut away so
            // the parser sees only the offers block.
            doc = db.parse(is);
            // Ids are collected in document order, one per offer element, duplicates kept.
            NodeList nodes = doc.getElementsByTagName("offer"); //$NON-NLS-1$

            // iterate the offers
            for (int i = 0; i < nodes.getLength(); i++) {

                Node node = nodes.item(i);
                String offerId = node.getAttributes().getNamedItem("id") //$NON-NLS-1$
                        .getNodeValue();
                result.add(offerId);

            }

        } catch (SAXException e) {
			ClientLog.e(LOG_TAG, "Error ", //$NON-NLS-1$
                    e);
        } catch (IOException e) {
			ClientLog.e(LOG_TAG, "Error ", //$NON-NLS-1$
                    e);
        }

        return result;
    }

}
