/*
 * Fills the cash rewards tile on an overview screen and handles taps on it. populateTile inflates
 * a new tile or reuses the existing box, requests a content update, registers a change observer
 * that repopulates the tile, and loads the offer ids through DataProvider, trying getData first
 * and then the web. processOffersHtml counts new offers by comparing them with the comma-joined
 * ids saved in settings, and setOffersNumbers writes the two tile lines from the marketing
 * templates. The first tap opens a landing page; later taps save the current ids as seen and open
 * the rewards activity. doOnPause unregisters the observer and doOnResume registers it again.
 */
package com.elrezo.check.cashRewards;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.CashRewardsBean;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.MarketingDataOverviewTileSubcontroller;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingTileBean;
import com.elrezo.check.marketing.MarketingWebViewActivity;
import com.elrezo.check.marketing.WebResourceBean;

import java.util.Arrays;
import java.util.List;

public class CashRewardsTileSubController extends MarketingDataOverviewTileSubcontroller {
    private static final String LOG_TAG = "CashRewardsTileSubController";
    /**
     * Creation time of this instance; used only in log messages to tell instances apart.
     */
    private long _stamp = System.currentTimeMillis();

    public static final String CONTROLLER_NAME = "cashRewards";

    /**
     * Settings key for the flag that records whether the landing page has already been opened.
     */
    private static final String CASH_OFFERS_SHOWN = "cashOfferShown";
    /**
     * Settings key for the comma-joined offer ids the user last saw.
     */
    private static final String CASH_OFFER_IDS = "cashOfferIds";

    private ContentObserver _changeObserver;
    @SuppressWarnings("unused")
    private ContentObserver _loginObserver;

    public CashRewardsTileSubController(AbstractActivity context) {
        super(context);
    }

    private void registerObserver() {
        // The null check keeps the observer to one registration; doOnPause resets it to null so a
        // later resume can register again.
        if (_changeObserver == null) {
            final Uri uri = getUri();
            _changeObserver = new ContentObserver(getContext().getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    ClientLog.logObserverChange(LOG_TAG, "cashRewardObserver");
                    // Passing -1 makes populateTile reuse the existing cashRewardsBox instead of
                    // inflating another tile.
                    populateTile(-1);

                }
            };
            ClientLog.d(LOG_TAG, "registering on " + uri);
            getContext().getContentResolver().registerContentObserver(uri,
                    false, _changeObserver);
        }
    }

    @Override
    public void populateTile(int tileContainerId) {
        setMarketingDataTileSpecifications();

        // Runs on every populate, including the ones the observer starts, before the observer is
        // registered.
        update();
        registerObserver();
        View offersLayout;
        // A positive container id inflates a fresh tile, sized to the container's layout params,
        // with the progress spinner shown. Otherwise the tile already on screen is used.
        if (tileContainerId > 0) {
            offersLayout = (ViewGroup) getContext().getLayoutInflater()
                    .inflate(R.layout.cash_rewards_tile, null);
            ViewGroup container = (ViewGroup) getContext().findViewById(
                    tileContainerId);
            container.addView(offersLayout, container.getLayoutParams().width,
                    container.getLayoutParams().height);
            offersLayout.findViewById(R.id.cashRewardsOffersProgress)
                    .setVisibility(View.VISIBLE);
        } else {
            offersLayout = getContext().findViewById(R.id.cashRewardsBox);
        }
        if (offersLayout != null) {
            TextView titleView = (TextView) offersLayout
                    .findViewById(R.id.offersLabel);
            // Falls back to a fixed title when there is no marketing tile bean or it has no title.
            titleView.setText(getMarketingTileBean() == null || 
                    getMarketingTileBean().getTileTitle() == null? "Cash Rewards Beta" :
                		getMarketingTileBean().getTileTitle());
            getOffers(offersLayout, getMarketingTileBean());
        }
    }

    protected void update() {
        getContext().getContentResolver().update(getUri(), null, null, null);
    }

    private Uri getUri() {
        return PIASettingsManager.XML_URIs.CASH_REWARDS_URI;
    }

    private void getOffers(final View offersLayout, final MarketingTileBean marketingTileBean) {
        ClientLog.d(LOG_TAG, "getOffers started I'm " + _stamp);

        ServiceCaller<CashRewardsBean> caller = new ServiceCaller<CashRewardsBean>() {
            // only the first successful result is processed
            boolean doOnce = true;

            @SuppressWarnings("boxing")
            @Override
            public void success(CashRewardsBean data) {
                if (doOnce) {
                    doOnce = false;
                    List<String> offerIds = data.getOfferIds();
                    processOffersHtml(offerIds, offersLayout, marketingTileBean);
                }

            }

            @Override
            public void failure(Object data, String description) {
                ClientLog.e(LOG_TAG, "Error! " + description);
                processOffersHtml(null, offersLayout, null);
            }
        };

        // If getData returns false, the same caller is passed to getDataFromWeb; doOnce makes sure
        // only one success updates the tile.
        if (!DataProvider.getInstance(getContext()).getData(Urls.CASH_REWARDS,
                caller)) {
            DataProvider.getInstance(getContext()).getDataFromWeb(
                    Urls.CASH_REWARDS, caller);
        }
    }

    @SuppressWarnings("boxing")
    private void processOffersHtml(List<String> offerIds, View offersLayout, MarketingTileBean marketingTileBean) {
        // Both counts stay 0 when offerIds is null, which is the failure case, so the tile shows
        // the no-new text and "0 total".
        Integer numOfNew = 0;
        Integer totalOffers = 0;

        if (offerIds != null) {

            // Joins the ids with commas and no trailing comma; for example ["a","b","c"] becomes
            // "a,b,c".
            StringBuffer offerIdsStr = new StringBuffer();
            for (int i = 0; i < offerIds.size(); i++) {
                offerIdsStr.append(offerIds.get(i));
                if (i != offerIds.size() - 1) {
                    offerIdsStr.append(",");
                }
            }

            ClientLog.d(LOG_TAG, "processOffersHtml offerIdsStr = "
                    + offerIdsStr);

            String oldOffers = PIASettingsManager.getString(getContext(),
                    CASH_OFFER_IDS);
            ClientLog.d(LOG_TAG, "oldOffers=" + oldOffers);

            totalOffers = offerIds.size();
            numOfNew = 0;
            // Example: stored "a,b" and incoming [b,c,d] gives 2 new out of 3. With nothing
            // stored, every incoming id counts as new.
            if (oldOffers != null) {
                String[] oldOfferIDsArray = oldOffers.split(",");
                List<String> oldOfferIDsList = Arrays.asList(oldOfferIDsArray);
                for (String newId : offerIds) {
                    if (!oldOfferIDsList.contains(newId)) {
                        numOfNew++;
                    }
                }
            } else {
                numOfNew = totalOffers;
            }
            // The joined ids are kept on the layout's tag so onClick can save them as seen.
            offersLayout.setTag(offerIdsStr.toString());
        }
        // The total is also tagged on the total view; it is 0 when no ids arrived.
        offersLayout.findViewById(R.id.totalCashOffers).setTag(totalOffers);

        setOffersNumbers(numOfNew, totalOffers, offersLayout, marketingTileBean);
    }

    private void setOffersNumbers(Integer numOfNew, Integer totalOffers, View offersLayout, MarketingTileBean marketingTileBean) {
        ClientLog.d(LOG_TAG, "setOffersNumbers started " + "numOfNew="
                + numOfNew + " totalOffers=" + totalOffers);

        // Hides the spinner that populateTile shows for a freshly inflated tile.
        offersLayout.findViewById(R.id.cashRewardsOffersProgress)
                .setVisibility(View.GONE);
        TextView firstLineView = (TextView) offersLayout
                .findViewById(R.id.cash_rewards_tile_first_line);
        firstLineView.setVisibility(View.VISIBLE);

        if (numOfNew == 0) {
            firstLineView.setText(marketingTileBean == null || marketingTileBean.getTileFirstLineNoData() == null ?
                    "No new offers" : marketingTileBean.getTileFirstLineNoData());
        } else {
            // Replaces the {new} placeholder in the template or the default; for example 2 gives
            // "2 new offers".
            String firstLineAfterReplacements = (marketingTileBean == null || marketingTileBean.getTileFirstLine() == null ?
                    "{new} new offers" : marketingTileBean.getTileFirstLine()).replaceAll("\\{new\\}", numOfNew.toString());
            firstLineView.setText(firstLineAfterReplacements);
        }
        // A negative total, as passed by onClick, leaves the total line as it was.
        if (totalOffers >= 0) {
            TextView offersTotal = (TextView) offersLayout.findViewById(R.id.totalCashOffers);
            offersTotal.setVisibility(View.VISIBLE);
            String secondLineAfterReplacements = (marketingTileBean == null || marketingTileBean.getTileSecondLine() == null ?
                    "{total} total" : marketingTileBean.getTileSecondLine()).replaceAll("\\{total\\}", totalOffers.toString());
            offersTotal.setText(secondLineAfterReplacements);
        }
    }

    @Override
    public void onClick(final View view) {
        ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

            @Override
            public void success(MarketingDataBean data) {
                // failure calls success(null), so a failed marketing load still reaches onClick,
                // with no marketing data.
                onClick(view, data);
            }

            @Override
            public void failure(Object data, String description) {
                success(null);
            }
        };
        DataProvider.getInstance(getContext()).getData(Urls.MARKETING_DATA,
                dataCaller);
    }

    /**
     * With null marketing data there is no tile bean and no landing page, so only the
     * already-shown path does anything.
     */
    public void onClick(View view, MarketingDataBean marketingBeansUtil) {

        MarketingTileBean marketingTileBean = null;
        if(marketingBeansUtil == null) {
            ClientLog.e(LOG_TAG, "marketingBeansUtil == null !");
        } else {
            marketingTileBean = getMarketingTileBean(marketingBeansUtil);
        }
        
        
        // The flag is only set once a landing page was actually opened; until then every tap tries
        // the landing page.
        boolean alreadyShown = PIASettingsManager.getBoolean(getContext(),
                CASH_OFFERS_SHOWN, false);
        if (alreadyShown) {
            ClientLog.d(LOG_TAG, "onClick called getTotalOffers()");

            // Reads the tapped view's tag, which processOffersHtml sets to the comma-joined ids,
            // and saves it so those ids no longer count as new.
            String newOfferIDs = (String) view.getTag();
            PIASettingsManager.setString(getContext(), CASH_OFFER_IDS,
                    newOfferIDs);

            Intent intent = CashRewardsActivity.getCreationIntent(getContext(),
                    CashRewardsActivity.OFFERS_CONTEXT);
            getContext().startActivity(intent);

            // Resets the first line to the no-new text; the -1 total leaves the total line
            // unchanged.
            setOffersNumbers(0, -1, (ViewGroup) getContext().findViewById(R.id.cashRewardsBox), marketingTileBean);

        } else {
            WebResourceBean webBean;
            if(marketingBeansUtil == null) {
                webBean = null;
            } else {
                webBean = marketingBeansUtil.getLandingPageBean("CheckCashRewardsLandingPage");
            }

            if (webBean != null) {
                Intent intent = MarketingWebViewActivity.getCreationIntent(
                        getContext(),
                        webBean,
                        null,
                        "LandingPage",
                        true
                    );

                getContext().startActivity(intent);

                PIASettingsManager.setBoolean(getContext(), CASH_OFFERS_SHOWN,
                        true);
            } else {
                // With no landing page available the flag stays false, so the next tap tries
                // again.
                PIASettingsManager.setBoolean(getContext(), CASH_OFFERS_SHOWN,
                        false);

            }
        }
    }

    @Override
    public int getTileLayoutId() {
        return R.id.cashRewardsBox;
    }

    @Override
    public String getReportingName() {
        return "O750";
    }

    @Override
    public String getConrollerName() {
        return CONTROLLER_NAME;
    }

    @Override
    public void doOnPause() {
        if (_changeObserver != null) {
            ClientLog.d(LOG_TAG, "unregistering");

            // Unregisters and clears the field so doOnResume can register a fresh observer without
            // duplicating it.
            getContext().getContentResolver().unregisterContentObserver(
                    _changeObserver);
            _changeObserver = null;
        }
    }

    @Override
    public void doOnResume() {
        registerObserver();
    }
}
