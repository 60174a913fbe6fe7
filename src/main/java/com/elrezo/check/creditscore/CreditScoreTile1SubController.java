/*
 * Drives an overview tile that invites the user to open the credit-score landing page.
 * populateTile reads the marketing tile specifications and inflates the tile layout. It fills the
 * title and two text lines from the marketing bean where the bean supplies them, and from built-in
 * defaults otherwise. It then adds the layout to the given container. A click hands a landing-page
 * path carrying this tile's tracking id to WebViewInteruptClient. The pause and resume hooks have
 * no work.
 */
package com.elrezo.check.creditscore;

import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.MarketingDataOverviewTileSubcontroller;
import com.elrezo.check.WebViewInteruptClient;

public class CreditScoreTile1SubController extends MarketingDataOverviewTileSubcontroller {


	
	private static final String REPORTING_NAME = "O500";


	public static final String CONTROLLER_NAME = "CreditGuard1";

	private static final String LOG_TAG = CreditScoreTile1SubController.class
			.getSimpleName();

	@Override
	public int getTileLayoutId() {
		// Returns a view id for this tile's slot, not a layout resource id.
		return R.id.mainBox1;
	}

	@Override
	public String getConrollerName() {
		return CONTROLLER_NAME;
	}

	@Override
	public String getReportingName() {
		return REPORTING_NAME;
	}

	

	public CreditScoreTile1SubController(AbstractActivity context) {
		super(context);
	}

	@Override
	public void populateTile(int tileContainerId) {
		// Called before any getMarketingTileBean lookup in this method.
		this.setMarketingDataTileSpecifications();
		ViewGroup layout = (ViewGroup) this.getContext().getLayoutInflater()
				.inflate(R.layout.credit_score_tile_1, null);
		
		// Each field falls back independently: a bean with a title but no first line gives the
		// marketing title plus "Click here".
		final boolean isMarketingTileBeanNotNull = (null != getMarketingTileBean());
		final boolean tileBeanHaveTitle = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileTitle() != null);
		final boolean tileBeanHaveFirstLine = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileFirstLine() != null);
		final boolean tileBeanHaveSecondLine = (isMarketingTileBeanNotNull && getMarketingTileBean().getTileSecondLine() != null);
		
		String titleTemplate = (isMarketingTileBeanNotNull && tileBeanHaveTitle )? getMarketingTileBean().getTileTitle()
				: ReplacableText.CREDIT_SCORE_TILE_2_TITLE.getText();

		// The two nulls request no placeholder substitution for this field.
		this.setFieldAsGivenByMarketingData(layout, R.id.tile_title,
				titleTemplate, null, null);

		String firstLineTemplate = (isMarketingTileBeanNotNull && tileBeanHaveFirstLine) ? getMarketingTileBean().getTileFirstLine()
				: "Click here";

		this.setFieldAsGivenByMarketingData(layout, R.id.tile_first_line,
				firstLineTemplate, null,
				null);

		String secondLineTemplate = (isMarketingTileBeanNotNull && tileBeanHaveSecondLine) ? getMarketingTileBean().getTileSecondLine()
				: "for your credit score";

		this.setFieldAsGivenByMarketingData(layout, R.id.tile_second_line,
				secondLineTemplate, null,
				null);

		ViewGroup container = (ViewGroup) this.getContext().findViewById(
				tileContainerId);

		// The tile is sized with the container's own layout-params width and height.
		container.addView(layout, container.getLayoutParams().width,
				container.getLayoutParams().height);
	}

	
	@Override
	public void onClick(View view) {
		ClientLog.d(LOG_TAG, "onClick called");

		WebViewInteruptClient interuptClient = new WebViewInteruptClient(
				this.getContext());

		// The landing-page name, back-navigation flag and tracking id are all encoded in the
		// interrupt path; the first argument is null.
		interuptClient
				.doInterupt(
						null,
						"/interupt/landingpage/landingPageMarketingName=CheckCreditGuardLandingPage&backEnabled=true&trackingID="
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
