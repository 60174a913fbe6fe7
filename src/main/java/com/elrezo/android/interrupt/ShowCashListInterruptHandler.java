/*
 * Fetches the overview data from the web and, when its money tile has money-mode text, opens the
 * cash screen with that text as the total and a tracking id taken from the interrupt url. The
 * fetch is asynchronous: doInterrupt registers a ServiceCaller, starts the request and returns at
 * once, and the callback later either starts the activity or shows an error toast.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.data.cash.PIACashActivity;
import com.elrezo.check.overview.data.MultiModeTile;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.TileMode;
import com.elrezo.check.overview.data.moneyTile.MoneyTileType;

public class ShowCashListInterruptHandler extends InterruptHandler {

    protected static final String LOG_TAG = "ShowCashListInterruptHandler";

    public static final String URL = "/interupt/showcashlist";

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach the
     * handler.
     */
    private static final ShowCashListInterruptHandler instance = new ShowCashListInterruptHandler();

    private ShowCashListInterruptHandler() {
    }

    public static ShowCashListInterruptHandler getInstance() {
        return instance;
    }

    @Override
    public boolean doInterrupt(final AbstractActivity abstractActivity, final String url) {

        ServiceCaller<OverviewBean> caller = new ServiceCaller<OverviewBean>() {
            @Override
            public void success(OverviewBean data) {
                // Each step of the chain tolerates a null from the one before, so a missing bean,
                // tile or mode leaves totalCash null instead of throwing.
                MultiModeTile moneyTile = data == null ? null : data.getMoneyTile();
                TileMode moneyTileMode = moneyTile == null ? null : moneyTile.getMode(MoneyTileType.money);

                String totalCash = moneyTileMode == null ? null : moneyTileMode.getText();

                // Null or empty text means no activity is started and the user sees nothing.
                if (!TextUtils.isEmpty(totalCash)) {
                    String trackingId = getTrackingId(abstractActivity, url, "trackingID");
                    Intent intent = PIACashActivity.getCreationIntent(abstractActivity, totalCash, trackingId);
                    abstractActivity.startActivity(intent);
                }
            }

            @Override
            public void failure(Object data, String message) {
                // Logs the message and shows the generic difficulties text as a long toast.
                ClientLog.e(LOG_TAG, "Error! " + message); //$NON-NLS-1$
                String replacableText = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
                Toast.makeText(abstractActivity, replacableText, Toast.LENGTH_LONG).show();
            }
        };

        DataProvider.getInstance(abstractActivity).getDataFromWeb(Urls.OVERVIEW, caller);

        // True is returned before the fetch completes, whatever its outcome.
        return true;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
