/*
 * Builds a marketing land-mine bean from the interrupt url's query parameters and asks the current
 * activity to show it. The bean's name is fixed to "land-mine". Component, click interrupt,
 * description, tracking id, context and additional data are copied one to one from the query.
 */
package com.elrezo.android.interrupt;

import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.marketing.MarketingLandMineBean;

public class ShowLandMineInterruptHandler extends InterruptHandler {
    /**
     * Unlike most sibling handlers this path constant is private, so only getUrl exposes it.
     */
    private static final String URL = "/interupt/showLandMine";
    private static final InterruptHandler instance = new ShowLandMineInterruptHandler();

    private ShowLandMineInterruptHandler() {
    }

    @Override
    public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {
        Uri uri = Uri.parse(url); 
        MarketingLandMineBean marketingLandMineBean = new MarketingLandMineBean();
        marketingLandMineBean.setName("land-mine");
        String component = uri.getQueryParameter("name");
        String clickInterrupt = uri.getQueryParameter("clickInterrupt");
        String description = uri.getQueryParameter("description");
        // The tracking id is read straight from the query here, not through the inherited
        // getTrackingId, so an absent parameter simply yields null.
        String trackingId = uri.getQueryParameter("trackingID");
        String context = uri.getQueryParameter("context");
        String additionalData = uri.getQueryParameter("additionalData");
        
        marketingLandMineBean.setComponent(component);
        marketingLandMineBean.setClickInterrupt(clickInterrupt);
        marketingLandMineBean.setDescription(description);
        marketingLandMineBean.setTrackingId(trackingId);
        marketingLandMineBean.setContext(context);
        marketingLandMineBean.setAdditionalData(additionalData);

        abstractActivity.showLandMine(marketingLandMineBean, true);

        // Always reports true once the bean has been handed to showLandMine.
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
