/*
 * Configures the shared offers tile controller for segmented offers by returning its controller
 * name, reporting name, log tag, content URI and server URL.
 */
package com.elrezo.check.offers;

import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.check.PIASettingsManager;

public class SegmentedOffersTileSubController extends AbstractOffersTileSubController {

	public static final String CONTROLLER_NAME = "segmentedOffers";
	private String _title = "Offers";
	
	public SegmentedOffersTileSubController(AbstractActivity context) {

		super(context);
	}

	@Override
	public String getReportingName() {

		return "O241";
	}

	@Override
	public String getLogTag() {

		return "SegmentedOffersTileSubController";
	}

	@Override
	public Uri getUri() {

		return PIASettingsManager.XML_URIs.SEGMENTED_OFFERS_URI;
	}

	@Override
	public String getConrollerName() {

		return CONTROLLER_NAME;
	}

	@Override
	public String getUrl() {

		// Reads LoginManager.commonServer at each call, so the URL follows any later change to
		// that value.
		return LoginManager.commonServer + "/mobile/offer/segmentedOffersList.htm";
	}

	

}
