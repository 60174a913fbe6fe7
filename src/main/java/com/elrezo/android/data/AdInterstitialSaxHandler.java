/*
 * Builds one AdInterstitialBean from the startup-ad section of an ad XML document as a SAX parser
 * walks it. As each child element closes, its value is stored in a field, using the text the base
 * class buffered. When the enclosing startup_ads element closes, all stored values are packed into
 * the bean that getData returns. Only the resource builder is reset for each startup_ads element;
 * the other fields keep values from earlier ones.
 */
package com.elrezo.android.data;

import com.elrezo.check.AdInterstitialBean;

import org.xml.sax.Attributes;

/**
 * Extract interstitial settings from ad xml
 *
 */
public class AdInterstitialSaxHandler extends AbstractSaxhandler {
	private static final String ELEMENT_STARTUP_AD_ANALYTICS_NAME = "startup_ad_analytics_name";
	private static final String ELEMENT_STARTUP_AD_MAX_TIMES_SHOWN = "startup_ad_max_times_shown";
	private static final String ELEMENT_STARTUP_AD_LAUNCH_INTERVAL = "startup_ad_launch_interval";
	private static final String ELEMENT_STARTUP_AD_DURATION_TIMEOUT_INTERUPT = "startup_ad_duration_timeout_interupt";
	private static final String ELEMENT_STARTUP_AD_TRACKING_ID = "startup_ad_tracking_ID";
	private static final String ELEMENT_STARTUP_AD_DURATION = "startup_ad_duration";
	private static final String ELEMENT_STARTUP_AD_BACK_SUPPORTED = "startup_ad_back_supported";
	private static final String ELEMENT_STARTUP_AD_URL = "startup_ad_url";
	private static final String ELEMENT_STARTUP_AD_RESOURCES = "startup_ad_resources";
	private static final String ELEMENT_STARTUP_AD = "startup_ads";

	private AdInterstitialBean _adInterstitialBean;
	private String _startUpUrl;
	private boolean _isBackKeySupported;
	private int _duration;
	private StringBuilder _startUpUrlRawResources;
	private String _durationInterupt;
	private int _launchInterval;
	private String _analyticsName;
	private int _maxTimeShown;
	private String _trackingID;
	
	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// A new builder here discards resources gathered under any earlier startup_ads element,
		// and it must exist before the resource and URL children append to it.
		if (ELEMENT_STARTUP_AD.equals(localName)) {
			_startUpUrlRawResources = new StringBuilder();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		// The container closes after its children, so by now every child value seen inside it has
		// been stored; elementName is the SAX local name passed on by the base class.
		if (ELEMENT_STARTUP_AD.equals(elementName)) {
			_adInterstitialBean = new AdInterstitialBean(_startUpUrl, _startUpUrlRawResources.toString(),
					_isBackKeySupported, _duration, _durationInterupt, _launchInterval, _maxTimeShown,
					_analyticsName, _trackingID);
		}
		// Integer.parseInt throws NumberFormatException for text that is not a whole number, which
		// stops the parse; the same holds for max times shown and duration below.
		if (ELEMENT_STARTUP_AD_LAUNCH_INTERVAL.equals(elementName)) {
			_launchInterval = Integer.parseInt(value);
		}
		if (ELEMENT_STARTUP_AD_DURATION_TIMEOUT_INTERUPT.equals(elementName)) {
			_durationInterupt = value;
		}
		if (ELEMENT_STARTUP_AD_ANALYTICS_NAME.equals(elementName)) {
			_analyticsName = value;
		}
		if (ELEMENT_STARTUP_AD_MAX_TIMES_SHOWN.equals(elementName)) {
			_maxTimeShown = Integer.parseInt(value);
		}
		if (ELEMENT_STARTUP_AD_TRACKING_ID.equals(elementName)) {
			_trackingID = value;
		}
		if (ELEMENT_STARTUP_AD_DURATION.equals(elementName)) {
			_duration = Integer.parseInt(value);
		}
		// Resource and URL entries share one semicolon-terminated list in document order, so a
		// resources value ad.png followed by a URL value ad.html yields ad.png;ad.html;.
		if (ELEMENT_STARTUP_AD_RESOURCES.equals(elementName)) {
			_startUpUrlRawResources.append(value).append(";");
		}
		if (ELEMENT_STARTUP_AD_URL.equals(elementName)) {
			_startUpUrlRawResources.append(value).append(";");
			_startUpUrl = value;
		}
		if (ELEMENT_STARTUP_AD_BACK_SUPPORTED.equals(elementName)) {
			_isBackKeySupported = Boolean.parseBoolean(value);
		}
	}

	@Override
	public Object getData() {
		return _adInterstitialBean;
	}
}
