/*
 * Builds one OffersBean from a SAX parse. The tabs start tag reads location and colour attributes
 * into a TabsData and creates an empty tab list. End tags route element text either into the bean
 * or into the Tab being filled, and each closing tab tag appends that Tab and starts a fresh one.
 * A tab end tag relies on the tabs start tag having run first, since the list is only created
 * there.
 */
package com.elrezo.check.offers;

import android.graphics.Color;
import android.text.TextUtils;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SegementedOffersSaxHandler extends AbstractSaxhandler {

	private OffersBean _segmentedOffers = new OffersBean();
	/**
	 * Tab being built. The tab-title, tab-click-id and tab-html end tags set its fields, and it is
	 * replaced after each tab end tag.
	 */
	private Tab _tab = new Tab();
	
	private static final String ELEMENT_TABS = "tabs";
	private static final String ATTRIBUTE_LOCATION = "location";
	private static final String ATTRIBUTE_SELECTED_COLOR = "selected-color";
	private static final String ATTRIBUTE_UNSELECTED_COLOR = "unselected-color";
	private static final String ELEMENT_TAB = "tab";
	private static final String ELEMENT_TAB_TITLE = "tab-title";
	private static final String ELEMENT_TAB_CLICK_ID = "tab-click-id";
	private static final String ELEMENT_HTML = "tab-html";
	private static final String CREDIT_CARD_WIDGET_TRACKING_ID = "credit-card-widget-tracking-id";
	private static final String ELEMENT_SCREEN_TITLE = "screen-title";
	
	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		if (ELEMENT_TABS.equals(localName)) {
			String location = atts.getValue("", ATTRIBUTE_LOCATION);
			String selectedColor = atts.getValue("", ATTRIBUTE_SELECTED_COLOR);
			String unSelectedColor = atts.getValue("", ATTRIBUTE_UNSELECTED_COLOR);
			
			// Missing or empty attributes fall back to location top and colour 0xFFFFFF.
			if (TextUtils.isEmpty(location)) {
				location = "top";
			}
			
			if (TextUtils.isEmpty(selectedColor)) {
				selectedColor = "0xFFFFFF";
			}
			
			if (TextUtils.isEmpty(unSelectedColor)) {
				unSelectedColor = "0xFFFFFF";
			}
			
			_segmentedOffers.setTabsList(new ArrayList<Tab>(3));
			TabsData tabsData = new TabsData();
			tabsData.setLocation(location);
			
			// Color.parseColor needs a leading #, so 0x1A2B3C becomes #1A2B3C. Any value not
			// starting with 0x is replaced by #FFFFFF instead of being parsed. A value such as
			// 0xZZ still reaches parseColor and throws IllegalArgumentException.
			if (selectedColor.startsWith("0x")) {
				selectedColor = selectedColor.replaceFirst("0x", "#");	
			} else {
				selectedColor = "#FFFFFF";
			}
			
			if (unSelectedColor.startsWith("0x")) {
				unSelectedColor = unSelectedColor.replaceFirst("0x", "#");	
			} else {
				unSelectedColor = "#FFFFFF";
			}
			
			tabsData.setSelectedColor(Color.parseColor(selectedColor));
			tabsData.setUnselectedColor(Color.parseColor(unSelectedColor));
			_segmentedOffers.setTabsData(tabsData);
		}
	}
	

	@Override
	protected void doEndElement(String localName, String currentValue) {
		
		if (CREDIT_CARD_WIDGET_TRACKING_ID.equals(localName)) {
			// Only all-digit text is parsed, so "42" gives 42 while null, empty, "-1" or "4a" give
			// 0. A digit string beyond the Long range makes Long.valueOf throw
			// NumberFormatException.
			if (currentValue != null && currentValue.matches("\\d+")) {
				_segmentedOffers.setTrackingId(Long.valueOf(currentValue));	
			}else {
				_segmentedOffers.setTrackingId(0L);
			}
		}else if (ELEMENT_SCREEN_TITLE.equals(localName)) {
			
			_segmentedOffers.setScreenTitle(currentValue);
		
		}else if (ELEMENT_TAB_TITLE.equals(localName)) {
			_tab.setTitle(currentValue);
		} else if(ELEMENT_TAB_CLICK_ID.equals(localName)){
			
			_tab.setClickId(currentValue);
			
		} else if (ELEMENT_HTML.equals(localName)) {
			_tab.setHtml(currentValue);
		} else if (ELEMENT_TAB.equals(localName)) {
			_segmentedOffers.getTabsList().add(_tab);
			_tab = new Tab();
		}
	}


	@Override
	public OffersBean getData() {
		return _segmentedOffers;
	}

}
