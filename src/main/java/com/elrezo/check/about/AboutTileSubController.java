/*
 * Overview tile that inflates the about layout into the container it is given and opens
 * PIAAboutActivity when clicked; it does nothing on resume or pause.
 */
package com.elrezo.check.about;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.OverviewTileSubcontroller;
import com.elrezo.check.activities.PIAAboutActivity;

public class AboutTileSubController extends OverviewTileSubcontroller {

	private static final String LOG_TAG = "AboutTileSubController";
	public static final String CONTROLLER_NAME = "about";

	public AboutTileSubController(AbstractActivity context) {
		super(context);
	}

	@Override
	public void populateTile( final int tileContainerId ) {
		// Inflated with no parent, so the layout's own root size params are not applied; the
		// container's width and height are passed explicitly when the view is added.
		final ViewGroup aboutTileLayout = (ViewGroup) getContext().getLayoutInflater().inflate(R.layout.about_tile, null);
		final ViewGroup container = (ViewGroup) getContext().findViewById( tileContainerId );
		container.addView( aboutTileLayout, 
				container.getLayoutParams().width, 
				container.getLayoutParams().height );
	}

	@Override
	public void onClick(View v) {
		ClientLog.d(LOG_TAG, "about tile clicked");
		final Intent intent = new Intent( getContext(), PIAAboutActivity.class );
        getContext().startActivity( intent );
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public int getTileLayoutId() {
		return R.id.about_tile_layout;
	}

	@Override
	public String getReportingName() {
		return "OAbout";
	}

	@Override
	public String getConrollerName() {
		return CONTROLLER_NAME;
	}

	@Override
	public void doOnPause() {
	}
}
