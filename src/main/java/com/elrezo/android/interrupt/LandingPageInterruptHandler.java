/*
 * Opens a marketing landing page in a web view. The method first loads the marketing data through
 * DataProvider. Inside the callback it reads the page url, names and flags from the interrupt url
 * and fills a WebResourceBean. The local file name for that bean comes from WebViewInteruptClient,
 * using the loaded data. It then starts MarketingWebViewActivity with a tracking id, which is
 * taken from the url or, failing that, from a Reportable activity.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.text.TextUtils;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingWebViewActivity;
import com.elrezo.check.marketing.WebResourceBean;

public class LandingPageInterruptHandler extends InterruptHandler {

	public static final String URL = "/interupt/landingpage";

	private static final InterruptHandler instance = new LandingPageInterruptHandler();

	private LandingPageInterruptHandler() {

	}

	@Override
	public boolean doInterrupt(final AbstractActivity abstractActivity,
			final String url) {

		// The interrupt url is read inside the callback, so parsing happens only after the data
		// request completes.
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {

				String landingPageUrl = InterruptUtils.extractParameter(url,
						"url");
				String originName = InterruptUtils.extractParameter(url,
						"landingPageMarketingName");
				String analitycsName = InterruptUtils.extractParameter(url,
						"analitycsName");


				String backEnabledStr = InterruptUtils.extractParameter(url,
						"backEnabled");

				// A missing backEnabled means true. Any present value other than "true" (ignoring
				// case), such as "yes", parses to false.
				Boolean backEnabled = TextUtils.isEmpty(backEnabledStr) ? true
						: Boolean.parseBoolean(backEnabledStr);

				String isPrefetchedStr = InterruptUtils.extractParameter(url,
						"isPrefetched");

				// A missing isPrefetched means false.
				Boolean isPrefetched = TextUtils.isEmpty(isPrefetchedStr) ? false
						: Boolean.parseBoolean(isPrefetchedStr);

				WebResourceBean bean = new WebResourceBean();

				bean.setUrl(landingPageUrl);
				bean.setName(originName);
				bean.setLocalFileName(WebViewInteruptClient
						.getLocalFileNameForLanding(landingPageUrl, originName,
								abstractActivity, data));
				bean.setAnaltyicsName(analitycsName);
				bean.setBackEnabled(backEnabled);
				bean.setPrefetched(isPrefetched);
				
				// Falls back to the activity's batch report tracking id when the url has no
				// trackingID and the activity is Reportable.
				String trackingID = LandingPageInterruptHandler.this.getTrackingId(abstractActivity, url, "trackingID");
				
				
				Intent intent = MarketingWebViewActivity.getCreationIntent(
						abstractActivity, bean, trackingID, "LandingPage", true);
				abstractActivity.startActivity(intent);
			}

			@Override
			public void failure(Object data, String description) {
				// A failed load still opens the page: the bean is built with null marketing data.
				success(null);
			}
		};
		DataProvider.getInstance(abstractActivity).getData(Urls.MARKETING_DATA,
				dataCaller, false);

		// True is returned before the page opens, since the work happens in the callback.
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static InterruptHandler getInstance() {
		return instance;
	}

}
