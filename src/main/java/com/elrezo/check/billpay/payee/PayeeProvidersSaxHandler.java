/*
 * Builds a PayeeProvidersBean from provider XML during SAX parsing. Each provider start tag
 * creates a fresh bean and appends it at once. Each later end tag of a known child element writes
 * its text into that most recent bean, so child values belong to the provider element opened last.
 */
package com.elrezo.check.billpay.payee;

import android.graphics.Color;

import com.elrezo.android.data.GenericAbstractSaxhandler;

import org.xml.sax.Attributes;

public class PayeeProvidersSaxHandler extends GenericAbstractSaxhandler<PayeeProvidersBean>{
	private static final String ELEMENT_PROVIDER = "provider";
	private static final String ELEMENT_ID = "id";
	private static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_MODEL = "model";
	private static final String ELEMENT_SUGGEST_LINK_ACCOUNT = "suggest-link-account";
	private static final String ELEMENT_OFFER = "offer";
	private static final String ELEMENT_BACK_GROUND_COLOR = "background-color";
	private PayeeProvidersBean _data = new PayeeProvidersBean();
	/**
	 * Target for child values; values that end before the first provider tag go into this initial
	 * bean, which is never added to the result.
	 */
	private PayeeProviderBean _providerBean = new PayeeProviderBean();
	
	@Override
	public PayeeProvidersBean getData() {
		return _data;
	}
	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_PROVIDER.equals(localName)) {
			_providerBean = new PayeeProviderBean();
			getData().add(_providerBean);
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_ID.equals(elementName)) {
			// A non-numeric id makes Integer.valueOf throw NumberFormatException.
			_providerBean.setId(Integer.valueOf(value));
		} else if (ELEMENT_NAME.equals(elementName)) {
			_providerBean.setName(value);
		} else if (ELEMENT_MODEL.equals(elementName)) {
			_providerBean.setModel(value);
		} else if (ELEMENT_SUGGEST_LINK_ACCOUNT.equals(elementName)) {
			// Only the text "true", ignoring case, gives true; anything else gives false.
			_providerBean.setSuggestLinkAccount(Boolean.valueOf(value));
		} else if (ELEMENT_OFFER.equals(elementName)) {
			_providerBean.setOffer(value);
		} else if (ELEMENT_BACK_GROUND_COLOR.equals(elementName)) {
			// Color.parseColor accepts forms such as #RRGGBB, e.g. #FF0000 becomes 0xFFFF0000;
			// text it cannot parse throws, and the color stays null.
			try {
				int color = Color.parseColor(value);
				_providerBean.setBackgroundColor(color);
			} catch (Exception e) {
			}
		}
	}

}
