/*
 * Parses the segmented offers screen into a SegmentedOffersList. The tabs start element sets tab
 * placement and the selected and unselected colors, and it starts an empty tab list. Text elements
 * set the screen title, tracking ID and the current tab's title, click ID and HTML, and each tab
 * end appends the current Tab and starts a new one. The tab list is created only when tabs starts,
 * so tab elements are read as its children.
 */
package com.elrezo.check.offers;

import android.graphics.Color;
import android.text.TextUtils;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SegementedOffersListSaxHandler extends AbstractSaxhandler {
	private static final String ATTRIBUTE_UNSELECTED_COLOR = "unselected-color";
	private static final String ATTRIBUTE_SELECTED_COLOR = "selected-color";
	private static final String ATTRIBUTE_LOCATION = "location";
	private static final String CREDIT_CARD_WIDGET_TRACKING_ID = "credit-card-widget-tracking-id";
	private static final String ELEMENT_SCREEN_TITLE = "screen-title";
	private static final String ELEMENT_TAB_TITLE = "tab-title";
	private static final String ELEMENT_TAB_CLICK_ID = "tab-click-id";
	private static final String ELEMENT_HTML = "tab-html";
	private static final String ELEMENT_TAB = "tab";
	private static final String ELEMENT_TABS = "tabs";

	private SegmentedOffersList _segmentedOffersList = new SegmentedOffersList();
	private Tab _tab = new Tab();

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_TABS.equals(localName)) {
			String inLocation = atts.getValue("", ATTRIBUTE_LOCATION);
			String location;
			// A missing or empty location defaults to "top".
			if (TextUtils.isEmpty(inLocation)) {
				location = "top";
			} else {
				location = inLocation;
			}

			String inSelectedColor = atts.getValue("",
					ATTRIBUTE_SELECTED_COLOR);
			String selectedColor;

			if (TextUtils.isEmpty(inSelectedColor)) {
				// Colors are expected as 0xRRGGBB. A missing color falls back to white in that
				// form before the prefix is converted.
				selectedColor = "0xFFFFFF";
			} else {
				selectedColor = inSelectedColor;
			}

			String inUnselectedColor = atts.getValue("",
					ATTRIBUTE_UNSELECTED_COLOR);
			String unselectedColor;
			if (TextUtils.isEmpty(inUnselectedColor)) {
				unselectedColor = "0xFFFFFF";
			} else {
				unselectedColor = inUnselectedColor;
			}

			// Each tabs element installs a new list, replacing tabs collected before it.
			_segmentedOffersList.setTabsList(new ArrayList<Tab>(3));
			TabsData tabsData = new TabsData();
			tabsData.setLocation(location);
			String formattedSelectedColor;
			// The 0x prefix becomes # for Color.parseColor, so "0x336699" becomes "#336699"; any
			// other form is replaced by white.
			if (selectedColor.startsWith("0x")) {
				formattedSelectedColor = selectedColor.replaceFirst("0x", "#");
			} else {	// malformed color in the xml, use white
				formattedSelectedColor = "#FFFFFF";
			}
			tabsData.setSelectedColor(Color.parseColor(formattedSelectedColor));

			tabsData.setUnselectedColor(Color.parseColor(unselectedColor
					.startsWith("0x") ? unselectedColor.replaceFirst("0x", "#")
					: "#FFFFFF"));

			_segmentedOffersList.setTabsData(tabsData);

		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (CREDIT_CARD_WIDGET_TRACKING_ID.equals(elementName)) {
			final String trackingIdStr = value;
			// Only all-digit text becomes the tracking ID; values such as "-5", "12a" or a missing
			// value store 0.
			if (trackingIdStr != null && trackingIdStr.matches("\\d+")) {
				_segmentedOffersList.setTrackingId(Long.valueOf(trackingIdStr));
			} else {
				_segmentedOffersList.setTrackingId(0L);
			}
		} else if (ELEMENT_SCREEN_TITLE.equals(elementName)) {
			_segmentedOffersList.setScreenTitle(value);
		} else if (ELEMENT_TAB_TITLE.equals(elementName)) {
			_tab.setTitle(value);
		} else if (ELEMENT_TAB_CLICK_ID.equals(elementName)) {
			_tab.setClickId(value);
		} else if (ELEMENT_HTML.equals(elementName)) {
			_tab.setHtml(value);
		} else if (ELEMENT_TAB.equals(elementName)) {
			// The finished tab is appended and replaced by a new one, so the next tab's fields
			// start empty instead of inheriting this one's.
			_segmentedOffersList.getTabsList().add(_tab);
			_tab = new Tab();
		}
	}

	@Override
	public SegmentedOffersList getData() {
		return _segmentedOffersList;
	}
}
