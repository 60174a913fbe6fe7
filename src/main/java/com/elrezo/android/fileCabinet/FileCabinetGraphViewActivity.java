/*
 * Activity that shows one account's bill history as a stacked bar chart. doOnCreate sets the
 * layout, registers two content observers, sets the title, shows the loading view and starts a
 * BILLS_HISTORY fetch through DataProvider. On success the account named by the intent extra is
 * picked out, its header is filled and its graph is drawn, and drawing swaps the loading view for
 * the graph. A change on the bills-history URI fetches again; a change on the marketing-data URI
 * also recomputes the title first. Both the title and the subtitle switch on whether the user
 * declined the file cabinet or has an unknown status.
 */
package com.elrezo.android.fileCabinet;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.history.CalendarAdapter;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.reports.bills.history.data.AccountBillsHistory;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;
import com.elrezo.check.reports.bills.history.data.Bar;
import com.elrezo.check.reports.bills.history.data.Graph;
import com.elrezo.check.reports.bills.history.data.Segment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FileCabinetGraphViewActivity extends PIAAbstractActivity implements Reportable {

    private static final String LOG_TAG = "PIAAccountHistoryActivity";
    private static final String PARAMETER_GRAPH_ACCOUNT_ID = "PARAMETER_GRAPH_ACCOUNT_ID";
    private static final String PARAMETER_GRAPH_SUB_ACCOUNT_ID = "PARAMETER_GRAPH_SUB_ACCOUNT_ID";

    /** {@inheritDoc} */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // The layout is set before base setup and before any findViewById call in this method.
        setContentView(R.layout.reports_graph_layout);
        super.doOnCreate(savedInstanceState);
        
        initMarketingDataObserver();
        
        initTitle();
        
        // The loading view stays up until drawGraph() finishes. A failed fetch leaves it showing.
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        findViewById(R.id.graph_container).setVisibility(View.GONE);
        
        // getContentObservers returns these observer fields, so they stay null until this point
        // has run.
        initBillsHistoryObserver();
        getData();
    }
   
    private void initTitle() {
    	MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
        // Declined or unknown status gives the BILLS_HISTORY title; every other status gives
        // FILE_CABINET.
        boolean userDeclinedFileCabinet = FileCabinetUtils.userDeclinedFileCabinet(this, marketingDataBean);
        boolean isUnknown = FileCabinetUtils.userStatusUnknown(this, marketingDataBean);
        if (userDeclinedFileCabinet || isUnknown) {
    	   setTitle(ReplacableText.BILLS_HISTORY.getText());
        } else {
        	   setTitle(ReplacableText.FILE_CABINET.getText());
        }
    }

    private ContentObserver _billsHistoryObserver;
    
    public void initBillsHistoryObserver() {
    	// onChange is delivered through the activity's handler and refetches the whole history,
    	// not just the changed part.
    	_billsHistoryObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
            	getData();
            }
        };
        // notifyForDescendants is false, so only changes to this exact URI trigger a refetch.
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, false, _billsHistoryObserver);
    }
    
    private ContentObserver _marketingDataObserver;

    public void initMarketingDataObserver() {
    	
        _marketingDataObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
            	
            	// The title and the header both depend on marketing data, so the title is reset
            	// here and getData rebuilds the header.
            	initTitle();
            	
                getData();
            }
        };
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false, _marketingDataObserver);
    }
    
    private void getData() {
        final ServiceCaller<AccountsBillsHistory> callerBack = new ServiceCaller<AccountsBillsHistory>() {

            @Override
            public void success(AccountsBillsHistory accountBillsHistory) {

                ClientLog.i(LOG_TAG, "getData caller success");

                try {

                    // Any exception while reading the extras, finding the account or drawing is
                    // logged, the loading view is hidden and an error message is shown.
                    final Bundle extras = getIntent().getExtras();
                    // getExtras returns null when the intent carries no extras; the resulting
                    // exception goes to the catch below, like any failure to find or draw the
                    // account.
                    String account_id = extras.getString(PARAMETER_GRAPH_ACCOUNT_ID);
                    AccountBillsHistory updatedBillHistory = accountBillsHistory.get(account_id);
                    
                    initHeader(updatedBillHistory);
                    drawGraph(updatedBillHistory.getGraph());
                    
                } catch (Exception e) {
                    ClientLog.e(LOG_TAG, "Error!", e);
                    findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                    Toast.makeText(FileCabinetGraphViewActivity.this, "Failure: the graph could not be shown", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(Object errorModel, String friendlyMessage) {
                Toast.makeText(FileCabinetGraphViewActivity.this, "Failure: " + friendlyMessage, Toast.LENGTH_LONG).show();
            }

        };
        
        // The result comes back through callerBack, either as success or as failure with a message
        // for the user.
        DataProvider.getInstance(this).getDataFromWeb(Urls.BILLS_HISTORY, callerBack);
    }
    
    protected void initHeader(AccountBillsHistory updatedBillHistory) {
        String accountTitle = updatedBillHistory.getTitle();
        String viewBillsDescription = "";
        MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
        boolean userDeclinedFileCabinet = FileCabinetUtils.userDeclinedFileCabinet(this, marketingDataBean);
        boolean isUnknown = FileCabinetUtils.userStatusUnknown(this, marketingDataBean);
        // The subtitle uses the same declined-or-unknown test as initTitle, so the title and
        // subtitle always match.
        if (userDeclinedFileCabinet || isUnknown) {
        	viewBillsDescription = ReplacableText.BILLS_DUE_MONTH_TO_MONTH.getText();
        } else {
        	viewBillsDescription = ReplacableText.MONTHLY_BILL_STATEMENTS.getText();
        }

        ((TextView) this.findViewById(R.id.title)).setText(accountTitle);
        ((TextView) this.findViewById(R.id.subTitle)).setText(viewBillsDescription);
    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }
    
    public void drawGraph(Graph graph) {

        // Amount axis labels, filled from the bottom up
        List<String> axis = graph.getAmountAxis();
        ViewGroup lines = (ViewGroup) this.findViewById(R.id.history_bills_graph_amount_axis);
        // Exactly 10 axis labels are expected and written in reverse child order: i = 0 goes to
        // child 9, i = 9 to child 0. A shorter list throws inside the success handler and shows
        // the error toast.
        for (int i = 0; i < 10; i++) {
            View line = lines.getChildAt(9 - i);
            String amount = axis.get(i);
            TextView amount_label = (TextView) line.findViewById(R.id.history_bills_graph_amount_label);
            amount_label.setText(amount);
        }

        // Draw bars
        List<Bar> bars = graph.getBars();
        ViewGroup bars_container = (ViewGroup) this.findViewById(R.id.history_bills_graph_amount_bars);
        // Exactly 13 bars are expected; fewer bars or fewer child containers throw and land in the
        // same catch.
        for (int i = 0; i < 13; i++) {

            View bar_container = bars_container.getChildAt(i);
            Bar bar = bars.get(i);

            TextView label = (TextView) bar_container.findViewById(R.id.history_bills_graph_bar_label);
            label.setText(bar.getLabel());

            LinearLayout bar_graph = (LinearLayout) bar_container.findViewById(R.id.history_bills_graph_bar);

            // Old segments are removed so that a redraw after an observer refetch does not stack
            // new segments on top of old ones.
            bar_graph.removeAllViews();

            List<Segment> segments = bar.getSegments();
            // Segments are added from last to first, so the final segment in the list becomes
            // bar_graph's first child.
            for (int segmentIndex = segments.size() - 1; segmentIndex >= 0; segmentIndex--) {

                Segment segment = segments.get(segmentIndex);
                View segmentView = new View(this);
                // With a height of 0, a vertical LinearLayout splits its height by weight; for
                // example, weights 1 and 3 get a quarter and three quarters of the bar.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        0,
                        (float) segment.getWeight());
                segmentView.setLayoutParams(params);

                String color = segment.getColor();

                // Color.parseColor throws on an unrecognised string, and that exception is caught
                // by the success handler.
                segmentView.setBackgroundColor(Color.parseColor(color));
                bar_graph.addView(segmentView);
            }
        }
        
        // The graph is only revealed once every label and bar has been drawn without error.
        findViewById(R.id.loadingProgress).setVisibility(View.GONE);
        findViewById(R.id.graph_container).setVisibility(View.VISIBLE);
    }
    
    /**
     * Starts from the two-argument overload and adds the sub-account id extra.
     */
    public static Intent getCreationIntent(Context context, String accountId, String subAcountId) {
    	Intent intent = getCreationIntent(context, accountId);
        intent.putExtra(PARAMETER_GRAPH_SUB_ACCOUNT_ID, subAcountId);
        return intent;
    }
    
	public static Intent getCreationIntent(Context context, String accountId) {
		Intent intent = new Intent(context, FileCabinetGraphViewActivity.class);
        intent.putExtra(PARAMETER_GRAPH_ACCOUNT_ID, accountId);
        return intent;
	}
    
    public Date parseDate(String sDate) {
        Date date = null;
        try {
            // Returns null after logging when the string does not match the formatter.
            date = CalendarAdapter._internalMonthNameFormatter.parse(sDate);
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error", e);
        }
        return date;
    }

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return this.view;
    }

    @Override
    public String getScreenId() {
        return "/Reports/History/Chart";
    }

    @Override
    protected List<ContentObserver> getContentObservers() {
        // Lists the two observer fields as they are; before doOnCreate runs, both entries are
        // null.
        return Arrays.asList(_billsHistoryObserver, _marketingDataObserver);
    }

    public void fileCabinetListTabOnClick(View view) {
    	String accountId = getIntent().getStringExtra(PARAMETER_GRAPH_ACCOUNT_ID);
    	// The same account id is passed to the list screen, and this activity then finishes, so
    	// the list screen takes its place.
    	startActivityForResult(FileCabinetListViewActivity.getCreationIntent(this, accountId), 0);
    	finish();
	}
    
    @Override
    public String getBatchReportScreenName() {
        return "S132";
    }

    @Override
    public boolean shouldReportPageStates() {
        return true;
    }

    @Override
    public SubEvent getBatchReportSubEvents() {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getBatchReportTrackingId() {
        return null;
    }

}
