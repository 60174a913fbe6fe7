package com.elrezo.check;

import android.view.View;
import android.widget.TextView;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingTileBean;

/**
 * Keeps the marketing tile bean found under this controller's name in the marketing data.
 */
public abstract class MarketingDataOverviewTileSubcontroller extends OverviewTileSubcontroller {

	private MarketingTileBean _marketingTileBean;
	
	public MarketingDataOverviewTileSubcontroller(AbstractActivity context) {
		super(context);
	}

	protected void setMarketingTileBean(final MarketingTileBean marketingTileBean) {
		_marketingTileBean = marketingTileBean;
	}

	public MarketingTileBean getMarketingTileBean() {
		return _marketingTileBean;
	}

	/**
	 * Null data gives a null bean.
	 */
	protected MarketingTileBean getMarketingTileBean(final MarketingDataBean marketingBeansUtil) {
		return marketingBeansUtil == null ? null : marketingBeansUtil.getTileAdBean(getConrollerName());
	}

	/**
	 * Failure is routed to success(null), which keeps the previously stored bean.
	 * getMarketingTileBean may return null until the callback has run.
	 */
	protected void setMarketingDataTileSpecifications() {
		final ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				if (data != null) {
					final MarketingTileBean marketingTileBean = getMarketingTileBean(data);
					setMarketingTileBean(marketingTileBean);
				}
			}

			@Override
			public void failure(Object data, String description) {
				success(null);
			}

		};

		DataProvider.getInstance(getContext()).getData(Urls.MARKETING_DATA, dataCaller, false);
	}

	// ////////////// BEGIN GENERIC METHODS ///////////////////////////////
	private static final String[] emptySources = new String[0];
	private static final CharSequence[] emptyDestinations = new CharSequence[0];

	/**
	 * Sets the given text on the field, replacing each occurrence of
	 * sources[i] with destinations[i] first.
	 * 
	 * @param tileLayout
	 *            layout that holds the field
	 * @param fieldId
	 *            id of the TextView to fill
	 * @param resourceStringValueToTakeFromBean
	 *            the text to set; nothing is done if null
	 * @param sources
	 *            the strings to replace
	 * @param destinations
	 *            the strings to replace them with
	 */
	public static void setFieldAsGivenByMarketingData(final View tileLayout, final int fieldId, final String resourceStringValueToTakeFromBean, final String[] sources,
			final CharSequence[] destinations) {

		// Null arrays count as empty. destinations must be at least as long as sources.
		// Replacements run in order, so {"a","b"}→{"b","c"} turns "a" into "c". String.replace
		// uses the toString of each destination.
		final String[] paramSources = sources == null ? emptySources : sources;
		final CharSequence[] paramDestinations = destinations == null ? emptyDestinations : destinations;
		final TextView titleView = (TextView) tileLayout.findViewById(fieldId);

		// A null text or a missing field leaves the view unchanged.
		if ((resourceStringValueToTakeFromBean == null) || (titleView == null) || !(titleView instanceof TextView)) {
			return;
		}

		String content = resourceStringValueToTakeFromBean;
		for (int i = 0; i < paramSources.length; i++) {
			content = content.replace(paramSources[i], paramDestinations[i]);
		}
		titleView.setText(content);
	}
	// ////////////// END GENERIC METHODS ///////////////////////////////

}
