/*
 * Answers the segmented offers list interrupt URL by passing the current screen's offers box to a
 * new SegmentedOffersTileSubController's onClick. The URL's contents are ignored.
 */
package com.elrezo.android.interrupt;

import android.view.View;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.offers.SegmentedOffersTileSubController;

public class ShowSegmentedOffersListInterruptHandler extends InterruptHandler {
	public static final String URL = "/interupt/showsegmentedofferslist";
	private static final ShowSegmentedOffersListInterruptHandler instance = new ShowSegmentedOffersListInterruptHandler();
	
	private ShowSegmentedOffersListInterruptHandler() {

	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {
		SegmentedOffersTileSubController controller = new SegmentedOffersTileSubController(activity);
		// When the current layout has no offersBox view, nothing opens, yet true is still
		// returned, so the URL counts as handled.
		View offersBox = activity.findViewById(R.id.offersBox);
		if(offersBox != null) {
			controller.onClick(offersBox);
		}
		
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static ShowSegmentedOffersListInterruptHandler getInstance() {
		return instance;
	}

}
