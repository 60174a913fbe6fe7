/*
 * Drives the overview tile that asks the user to finish credit-score enrollment. populateTile
 * fills the title and two lines the same way as the first credit-score tile, taking marketing data
 * where present and defaults otherwise. It then sets a faded credit-score icon at the bottom and
 * adds the layout to the given container. A click passes an authentication interrupt path with
 * this tile's tracking id to WebViewInteruptClient. Pause and resume do nothing.
 */
package com.elrezo.check.creditscore;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.MarketingDataOverviewTileSubcontroller;
import com.elrezo.check.WebViewInteruptClient;

public class CreditScoreTile2SubController extends MarketingDataOverviewTileSubcontroller {


	
	private static final String REPORTING_NAME = "O516";


	public static final String CONTROLLER_NAME = "CreditGuard2";

	private static final String LOG_TAG = CreditScoreTile1SubController.class
			.getSimpleName();

	@Override
	public int getTileLayoutId() {
		// View id of this tile's slot, distinct from the other credit-score tiles.
		return R.id.mainBox2;
	}

	@Override
	public String getReportingName() {
		return REPORTING_NAME;
	}

	@Override
	public String getConrollerName() {
		return CONTROLLER_NAME;
	}


	public CreditScoreTile2SubController(AbstractActivity context) {
		super(context);
	}

	@Override
	public void populateTile(int tileContainerId) {
		this.setMarketingDataTileSpecifications();
		ViewGroup layout = (ViewGroup) this.getContext().getLayoutInflater()
				.inflate(R.layout.credit_score_tile_2, null);
		
		// Defaults are chosen field by field; with no bean at all the tile shows the replaceable
		// title, "Complete" and "your enrollment...".
		final boolean isMarketingTileBeanNotNull = (null != getMarketingTileBean());
		final boolean tileBeanHaveTitle = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileTitle() != null);
		final boolean tileBeanHaveFirstLine = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileFirstLine() != null);
		final boolean tileBeanHaveSecondLine = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileSecondLine() != null);
		
		String titleTemplate = (isMarketingTileBeanNotNull && tileBeanHaveTitle )? getMarketingTileBean().getTileTitle()
				: ReplacableText.CREDIT_SCORE_TILE_2_TITLE.getText();

		this.setFieldAsGivenByMarketingData(layout, R.id.tile_title,
				titleTemplate, null, null);

		String firstLineTemplate = (isMarketingTileBeanNotNull && tileBeanHaveFirstLine) ? getMarketingTileBean().getTileFirstLine()
				: "Complete";

		this.setFieldAsGivenByMarketingData(layout, R.id.tile_first_line,
				firstLineTemplate, null,
				null);

		String secondLineTemplate = (isMarketingTileBeanNotNull && tileBeanHaveSecondLine) ? getMarketingTileBean().getTileSecondLine()
				: "your enrollment...";

		this.setFieldAsGivenByMarketingData(layout, R.id.tile_second_line,
				secondLineTemplate, null,
				null);



		
		Drawable d = this.getContext().getResources().getDrawable(R.drawable.tile_icon_credit_score);

		// The inflated credit_score_tile_2 layout must contain a bottomImage ImageView, or the
		// cast result is null and the next call fails.
		ImageView bottomImage = (ImageView)layout.findViewById(R.id.bottomImage);
		
		
		// Drawable alpha runs from 0 to 255, so 80 leaves the icon about 31% opaque.
		d.setAlpha(80);
		bottomImage.setImageDrawable(d);
		

		
		ViewGroup container = (ViewGroup) this.getContext().findViewById(
				tileContainerId);

		// The tile takes the container's layout-params width and height.
		container.addView(layout, container.getLayoutParams().width,
				container.getLayoutParams().height);
	}

	
	@Override
	public void onClick(View view) {
		ClientLog.d(LOG_TAG, "onClick called");

		WebViewInteruptClient interuptClient = new WebViewInteruptClient(
				this.getContext());

		// Unlike the first tile, no landing-page name is sent; the path carries only the tracking
		// id.
		interuptClient.doInterupt(null,
				"/interupt/creditguardauthentication/trackingID="
						+ getTrackingID());
	}



	@Override
	public void doOnPause() {
		// do nothing
	}



	@Override
	public void doOnResume() {
		// do nothing
		
	}

}
