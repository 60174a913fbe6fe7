/*
 * Shows one entry per account's bill history, fetched from the web, under a title and subtitle
 * chosen from the cached marketing data. On creation it registers two content observers. A change
 * to the bills-history URI re-runs the fetch, and a change to the marketing data recomputes the
 * titles; getContentObservers returns both. A successful fetch hides the progress view and binds
 * the list, creating the adapter on the first bind and updating it afterwards. Tapping a row first
 * requests the marketing data, then opens either the file-cabinet list or the graph screen for
 * that account.
 */
package com.elrezo.check.reports;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.FileCabinetGraphViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetGraphsAdapter;
import com.elrezo.android.fileCabinet.FileCabinetListViewActivity;
import com.elrezo.android.fileCabinet.FileCabinetUtils;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.bills.history.data.AccountBillsHistory;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PIAHistoryListActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener, Reportable	{

	/**
	 * Result code passed back by child screens; when one arrives, this screen repeats it with
	 * setResult and finishes, so the code keeps unwinding toward the screen that started this one.
	 */
	public static final int NAVIGATE_TO_REPORTS_MAIN = 1983;
	/**
	 * Null until bindList gets its first non-empty result; bindList uses the null check to tell
	 * the first bind from later refreshes.
	 */
	private FileCabinetGraphsAdapter _listAdapter;
	private ContentObserver _marketingDataObserver;

    private ContentObserver _billsHistoryObserver;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bills_history_list);
		super.doOnCreate(savedInstanceState);
		initMarketingDataObserver();
		
		initTitles();

		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        // Registered before getData, so a bills-history change that arrives while the first
        // request is running triggers another fetch.
        initBillsHistoryObserver();
		getData();
	}

    public void initBillsHistoryObserver() {
        // Each change calls getData again with a new ServiceCaller; because bindList reuses the
        // adapter, repeated refreshes do not replace the list's adapter.
        _billsHistoryObserver = new ContentObserver(getHandler()) {

            @Override
            public void onChange(boolean selfChange) {
                getData();
            }
        };
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, false, _billsHistoryObserver);
    }


	public void initMarketingDataObserver() {
		_marketingDataObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				initTitles();
			}
		};
		
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false, _marketingDataObserver);
	}
	
	public void initTitles() {
		// Read from the cache without a web request, and passed to FileCabinetUtils without a null
		// check.
		MarketingDataBean data = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(Urls.MARKETING_DATA);
		List<TextReplacement> tr = new LinkedList<TextReplacement>();
		setTitle(ReplacableText.REPORTS.getText());

		String title;
        String subTitle;

        boolean userDeclinedFileCabinet = FileCabinetUtils.userDeclinedFileCabinet(this, data);
        boolean userStatusUnknown = FileCabinetUtils.userStatusUnknown(this, data);

        // If either check is true, the bills-history wording is used; the file-cabinet wording
        // appears only when both are false.
        if (userDeclinedFileCabinet || userStatusUnknown) {
            title = ReplacableText.BILLS_HISTORY.getText();
            subTitle = ReplacableText.BILLS_DUE_MONTH_TO_MONTH.getText();
        } else {
            title = ReplacableText.FILE_CABINET.getText();
            subTitle = ReplacableText.MONTHLY_BILL_STATEMENTS.getText();
        }
		
		tr.add(new TextReplacement(R.id.title, title));
		tr.add(new TextReplacement(R.id.subTitle, subTitle));
				
		// Each replacement pairs a view id with its text, so title and subTitle are set on those
		// two views together.
		ReplacableTextUtils.applyTextReplacements(this, tr);
		
	}
	
	private void getData() {
		// On success the progress view is hidden and the list bound. Failure only shows a long
		// toast with the error text, so the progress view stays visible and any list already shown
		// is left as it was.
		ServiceCaller<AccountsBillsHistory> serviceCaller = new ServiceCaller<AccountsBillsHistory>() {
			
			@Override
			public void success(AccountsBillsHistory result) {
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				bindList(result);
			}
			
			@Override
			public void failure(Object code, String error) {
				Toast.makeText(PIAHistoryListActivity.this, "Failure: " + error, Toast.LENGTH_LONG).show();
			}
		};
		
		DataProvider.getInstance(this).getDataFromWeb(Urls.BILLS_HISTORY, serviceCaller);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code goes to the superclass handling unchanged.
		if (resultCode == NAVIGATE_TO_REPORTS_MAIN) {
			setResult(resultCode);
			finish();
		} else	{
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)	{

		// Declared final so the asynchronous marketing-data callback below can reach the tapped
		// row.
		final AccountBillsHistory accountBillsHistory = (AccountBillsHistory) parent.getItemAtPosition(position);

        if (accountBillsHistory != null) {
            // The event carries the account title as its label and the row position as its value.
            reportEventGoogle(getScreenId(), "Account", accountBillsHistory.getTitle(), position);
        }

        ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
			@Override
			public void success(MarketingDataBean result) {
				onItemClick(accountBillsHistory, result);
			}

			@Override
			public void failure(Object code, String error) {
				// A failed marketing-data request still navigates, by handing null data to the
				// same path as success.
				success(null);
			}
		};

		DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller, false);
	}

	/**
	 * Without a graph, the file-cabinet list always opens. With a graph, the choice matches the
	 * titles: declined or unknown status opens the graph view, otherwise the list. Example: an
	 * account with a non-empty graph and a declined status opens FileCabinetGraphViewActivity,
	 * while the same account with an empty graph opens FileCabinetListViewActivity.
	 */
	public void onItemClick(AccountBillsHistory accountBillsHistory, MarketingDataBean data) {
		Intent intent;

        if (accountBillsHistory.getGraph() == null || accountBillsHistory.getGraph().isEmpty()) {
            intent = FileCabinetListViewActivity.getCreationIntent(this, accountBillsHistory.getAccountID());
        }  else {
            if (FileCabinetUtils.userStatusUnknown(this, data) || FileCabinetUtils.userDeclinedFileCabinet(this, data)) {
                intent = FileCabinetGraphViewActivity.getCreationIntent(this, accountBillsHistory.getAccountID());
            } else {
                intent = FileCabinetListViewActivity.getCreationIntent(this, accountBillsHistory.getAccountID());
            }
        }

		startActivity(intent);
	}

	/**
	 * An empty result shows the noHistory view and hides the list; a non-empty one does the
	 * reverse. The first non-empty result creates the adapter and sets this activity as the click
	 * listener. Later results swap the data into the same adapter and call notifyDataSetChanged.
	 */
	private void bindList(AccountsBillsHistory result) {
		if (result.isEmpty()) {
            findViewById(R.id.noHistory).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.GONE);
		}	else {
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            findViewById(R.id.noHistory).setVisibility(View.GONE);
            ListView list = (ListView)findViewById(R.id.list);
			if (_listAdapter == null) {
				_listAdapter = new FileCabinetGraphsAdapter(this, result);
				list.setAdapter(_listAdapter);
				list.setOnItemClickListener(this);
			} else	{	
				_listAdapter.setAccountsBillsHistory(result);
				_listAdapter.notifyDataSetChanged();
			}					
		}
	}

	public static Intent getCreationIntent(Activity from) {
	    return new Intent(from, PIAHistoryListActivity.class);
	}

	@Override
	public String getScreenId() {
		return "/Reports/History/AccountList";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// Both fields are assigned in doOnCreate, so after creation neither entry is null.
		return Arrays.asList(_billsHistoryObserver, _marketingDataObserver);
	}



	/**For Batchtracker reporting**/
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportScreenName() {
		// Batch-tracker screen name; the two methods around it report no sub-events and no
		// tracking id.
		return "S134";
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
