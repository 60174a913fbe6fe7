/*
 * Reports menu for bill pay. Four items, pie, graph, transactions and bills, are enabled and
 * coloured from four boolean settings, and a shared observer reapplies them whenever one of those
 * settings changes. If any item is disabled at creation, a refresh observer watches four data URIs
 * and re-checks them until all are enabled, then hides the updating animation and unregisters
 * itself. Marketing data decides whether the graph item or the file-cabinet item is shown, and
 * this is re-evaluated on marketing-data changes. handleOnClick reports each click and starts the
 * matching screen. The file-cabinet item may first show an opt-in interrupt and open the history
 * list only after its end event.
 */
package com.elrezo.check.reports;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.FileCabinetUtils;
import com.elrezo.android.interrupt.FileCabinetInterruptHandler;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.data.payments.PIAPieActivity;
import com.elrezo.check.marketing.MarketingDataBean;

import java.util.Arrays;
import java.util.List;

public class PIAReportsMainBillpay extends PIAAbstractActivity	implements Reportable 	{

    /**
     * Settings keys for the four items; every read below defaults to false, so a key with no
     * stored value leaves its item disabled.
     */
    public static final String IS_PIE_ENABLED = "isPieEnabled";
    public static final String IS_GRAPH_ENABLED = "isGraphEnabled";
    public static final String IS_TRANS_ENABLED = "isTransEnabled";
    public static final String IS_RECEIPTS_ENABLED = "isReceiptsEnabled";
    private static final String LOG_TAG = "PIAReportsMain";

    private ContentObserver _refreshObserver;
    /**
     * Created in doOnCreate only when still null, then registered on the marketing-data URI.
     */
    ContentObserver _mrketingDataObserver;
    private ContentObserver _fileCabinetObserver;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        ClientLog.d(LOG_TAG, "doOnCreate started");
        setContentView(R.layout.reports_main_billpay_layout);
        super.doOnCreate(savedInstanceState);

        setTitle("Reports");

        // One observer instance is attached to all four keys, so a change to any single key
        // reapplies the state of all four items.
        ContentObserver _changeSettingsObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                ClientLog.logObserverChange(LOG_TAG, "Settings observer");
                super.onChange(selfChange);
                setDisabledEnabled();
            }
        };

        SettingsManager.setOnChangeListener(this, IS_PIE_ENABLED, _changeSettingsObserver);
        SettingsManager.setOnChangeListener(this, IS_GRAPH_ENABLED, _changeSettingsObserver);
        SettingsManager.setOnChangeListener(this, IS_TRANS_ENABLED, _changeSettingsObserver);
        SettingsManager.setOnChangeListener(this, IS_RECEIPTS_ENABLED, _changeSettingsObserver);

        // setDisabledEnabled returns true while at least one item is disabled. In that case the
        // updating animation stays and the refresh observer is installed; when all four are
        // enabled, the animation is hidden at once and no refresh observer is created.
        boolean hideUpdateAnimation = setDisabledEnabled();
        if (hideUpdateAnimation) {
            _refreshObserver = new ContentObserver(getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    ClientLog.logObserverChange(LOG_TAG, "Refresh Observer");
                    // Once every report is enabled this observer unregisters and the field is null,
                    // and getContentObservers then lists null in its place.
                    super.onChange(selfChange);
                    // Besides returning the flag, setDisabledEnabled re-enables and recolours the
                    // items on every change, so items light up one by one as their data arrives.
                    if (!setDisabledEnabled()) {
                        hideUpdatingAnimation();
                        getContentResolver().unregisterContentObserver(this);
                        _refreshObserver = null;
                    }
                }
            };
            // The same observer instance is attached to four URIs, so an update to any of them
            // triggers the re-check.
            getContentResolver().registerContentObserver(Urls.BILLS_HISTORY, false, _refreshObserver);
            getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.TRANSACTIONS_URI, false, _refreshObserver);
            getContentResolver().registerContentObserver(Urls.RECEIPTS, false, _refreshObserver);
            getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_PIE_URI, false, _refreshObserver);
        } else {
            hideUpdatingAnimation();
        }

        // Sets the initial item from marketing data now; the observer below repeats this on every
        // later marketing-data change.
        switchFileCabinetAndGraphsItem();

        if (_mrketingDataObserver == null) {
            _mrketingDataObserver = new ContentObserver(getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    switchFileCabinetAndGraphsItem();
                }
            };
        }
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false, _mrketingDataObserver);

        ClientLog.d(LOG_TAG, "doOnCreate ended");
    }

    private void switchFileCabinetAndGraphsItem() {
        ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
            @Override
            public void success(MarketingDataBean result) {
                switchFileCabinetAndGraphsItem(result);
            }

            @Override
            public void failure(Object code, String error) {
                // On failure, FileCabinetUtils decides with null data, so the menu still ends up
                // showing one of the two items.
                success(null);
            }
        };

        DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller, false);
    }

    /**
     * Exactly one of the two items is shown. The graph item is shown when the user declined or the
     * status is unknown; otherwise the file-cabinet item is shown. This is the same rule
     * PIAHistoryListActivity uses for its titles.
     */
    public void switchFileCabinetAndGraphsItem(MarketingDataBean data) {
        boolean userDeclinedFileCabinet = FileCabinetUtils.userDeclinedFileCabinet(this, data);
        boolean userStatusUnknown = FileCabinetUtils.userStatusUnknown(this, data);

        if (userDeclinedFileCabinet || userStatusUnknown) {
            hideView(R.id.fileCabinetItem);
            showView(R.id.graphItem);
        } else {
            hideView(R.id.graphItem);
            showView(R.id.fileCabinetItem);
        }
    }

    /**
     * Applies each setting to its item's enabled state and text colour, then returns whether any
     * item is still disabled. Example: pie, graph and transactions true but receipts false makes
     * res false, so the method returns true and the refresh observer keeps waiting.
     */
    private boolean setDisabledEnabled() {
        boolean res;
        boolean isPieEnabled;
        boolean isGraphEnabled;
        boolean isTransEnabled;
        boolean isReceiptsEnabled;

        isPieEnabled = SettingsManager.getBoolean(this, IS_PIE_ENABLED, false);
        isGraphEnabled = SettingsManager.getBoolean(this, IS_GRAPH_ENABLED, false);
        isTransEnabled = SettingsManager.getBoolean(this, IS_TRANS_ENABLED, false);
        isReceiptsEnabled = SettingsManager.getBoolean(this, IS_RECEIPTS_ENABLED, false);

        findViewById(R.id.pieItem).setEnabled(isPieEnabled);
        findViewById(R.id.graphItem).setEnabled(isGraphEnabled);
        findViewById(R.id.transItem).setEnabled(isTransEnabled);
        findViewById(R.id.billItem).setEnabled(isReceiptsEnabled);

        TextView text;
        text = (TextView) findViewById(R.id.pieItemTextView);
        text.setTextColor(getTextColor(isPieEnabled));
        text = (TextView) findViewById(R.id.graphItemTextView);
        text.setTextColor(getTextColor(isGraphEnabled));
        text = (TextView) findViewById(R.id.transItemTextView);
        text.setTextColor(getTextColor(isTransEnabled));
        text = (TextView) findViewById(R.id.billItemTextView);
        text.setTextColor(getTextColor(isReceiptsEnabled));

        // True only when all four settings are true.
        res = isPieEnabled && isGraphEnabled && isTransEnabled && isReceiptsEnabled;

        return !res;
    }

    private int getTextColor(boolean enabled) {
        // Enabled items use the black colour resource; disabled ones use disabled_text_color.
        return getResources().getColor(enabled? R.color.Black : R.color.disabled_text_color);
    }

    public static Intent getCreationIntent(Activity from) {
        Intent intent = new Intent(from, PIAReportsMainBillpay.class);
        return intent;
    }

    /**
     * Dispatches on the clicked view's id. Each case reports a tracking event and a Google event
     * before navigating, and ids not listed are ignored. Every case but the file-cabinet one
     * starts its screen directly; the file-cabinet case waits for marketing data first.
     */
    public void handleOnClick(View v) {
        Intent intent;
        int seletctedId = v.getId();
        switch (seletctedId) {
            case R.id.pieItem:
                reportEvent("A-S130-PieSummary");
                reportEventGoogle(getScreenId(), "Money", "", 0);
                intent = PIAPieActivity.getCreationIntent(this);
                startActivity(intent);
                break;

            case R.id.graphItem:
                reportEvent("A-S130-BillsHistory");
                reportEventGoogle(getScreenId(), "History", "", 0);
                intent = PIAHistoryListActivity.getCreationIntent(this);
                startActivity(intent);
                break;

            case R.id.fileCabinetItem:
                reportEvent("A-S130-FileCabinet");
                // Reports the same "History" action as the graph item, since both lead to the
                // history list.
                reportEventGoogle(getScreenId(), "History", "", 0);
                ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
                    @Override
                    public void success(MarketingDataBean result) {
                        fileCabinetItemOnClick(result);
                    }

                    @Override
                    public void failure(Object code, String error) {
                        // A failed request falls through to the success path with null data, so
                        // the click is never dropped.
                        success(null);
                    }
                };

                DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller, false);
                break;

            case R.id.transItem:
                reportEvent("A-S130-Transactions");
                reportEventGoogle(getScreenId(), "Transactions", "", 0);
                intent = PIATransactionsActivity.getCreationIntent(this, "");
                // The transactions and bills screens are started inside a try, so a failure to
                // start them is logged instead of propagating out of the click handler.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ClientLog.e(LOG_TAG, "Error!", e);
                }
                break;

            case R.id.billItem:
                reportEvent("A-S130-PaymentHistory");
                reportEventGoogle(getScreenId(), "BillsHistory", "", 0);
                intent = BillPayReceiptsListActivity.getCreationIntent(this, null, null);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ClientLog.e(LOG_TAG, "Error!", e);
                }
                break;
        }
    }

    /**
     * When FileCabinetUtils says to offer the file cabinet, the interrupt is shown and the history
     * list opens only after the opt-in-ended event URI changes. Otherwise the list opens
     * immediately. Both paths report the same "History" event.
     */
    public void fileCabinetItemOnClick(MarketingDataBean data) {
        boolean shouldOfferFileCabinet = FileCabinetUtils.userShouldOfferFileCabinet(this, data);

        if (shouldOfferFileCabinet) {
            FileCabinetInterruptHandler.getInstance().doInterrupt(this, "interupt/fileCabinet");

            // Captured because inside the anonymous observer, this refers to the observer rather
            // than the activity.
            final PIAReportsMainBillpay billpay = this;

            if (_fileCabinetObserver != null) {
                getContentResolver().unregisterContentObserver(_fileCabinetObserver);
            }
            ContentObserver observer = new ContentObserver(getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // Unregistering first makes this a one-shot, so a single event opens the
                    // history list once. A later click replaces any observer still waiting.
                    getContentResolver().unregisterContentObserver(this);
                    _fileCabinetObserver = null;
                    reportEventGoogle(getScreenId(), "History", "", 0);
                    Intent intent = PIAHistoryListActivity.getCreationIntent((Activity) billpay);
                    startActivity(intent);

                }
            };

            Uri observedUri = PIASettingsManager.EventURIs.FILE_CABINET_OPT_IN_FROM_REPORTS_MAIN_ENDED;
            // Kept in the field so a later click can unregister it and getContentObservers can
            // return it.
            _fileCabinetObserver = observer;
            getContentResolver().registerContentObserver(observedUri, false, observer);

        } else {
            reportEventGoogle(getScreenId(), "History", "", 0);
            Intent intent = PIAHistoryListActivity.getCreationIntent(this);
            startActivity(intent);
        }
    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }

    @Override
    public String getScreenId() {
        return "/Reports/Menu";
    }

    @Override
    protected List<ContentObserver> getContentObservers() {
        // Any entry may be null. _refreshObserver is null when all reports were enabled at
        // creation or once they all became enabled; Arrays.asList accepts null elements.
        return Arrays.asList(_mrketingDataObserver, _refreshObserver, _fileCabinetObserver);
    }


    @Override
    public String getMixPanelSource() {
        // Source name reported for this screen.
        return "reports";
    }

    /**For Batchtracker reporting**/

    @Override
    public SubEvent getBatchReportSubEvents() {
        return null;
    }

    @Override
    public String getBatchReportScreenName() {
        // Batch-tracker screen name; as in PIAHistoryListActivity, no sub-events or tracking id
        // are reported.
        return "S130";
    }

    @Override
    public String getBatchReportTrackingId() {
        return null;
    }

    @Override
    public boolean shouldReportPageStates() {
        return true;
    }


}
