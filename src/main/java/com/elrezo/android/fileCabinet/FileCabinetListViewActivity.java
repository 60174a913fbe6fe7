/*
 * Shows the monthly bill history of one account, picked by the account ID in the creation intent,
 * as a sectioned list with one header and sub-list per month. doOnCreate sets the title, shows the
 * spinner, registers two content observers and requests the bills history; the success callback
 * picks the account, fills the header and calls bindList. The same load reruns whenever the
 * bills-history or marketing-data URI changes, so bindList must cope with being called again on an
 * already filled list. Title and subtitle wording switch on whether the user declined the file
 * cabinet or has an unknown status.
 */
package com.elrezo.android.fileCabinet;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.list.MultiAdapter.NamedList;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.payments.BillsHeaderViewController;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.reports.bills.history.data.AccountBillsHistory;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;
import com.elrezo.check.reports.bills.history.data.MonthlyBills;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileCabinetListViewActivity extends PIAAbstractActivity implements
		Reportable {

	private MultiAdapter _multiAdapter;
	private ContentObserver _billsHistoryObserver;
	private static final String PARAMETER_GRAPH_ACCOUNT_ID = "PARAMETER_GRAPH_ACCOUNT_ID";
	private ContentObserver _marketingDataObserver;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.file_cabinet_list);
		super.doOnCreate(savedInstanceState);

		initMarketingDataObserver();

		initTitle();

		// The spinner stays up until bindList hides it. failure only shows a toast, so in that case
		// it stays visible.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.gray_left_pipe).setVisibility(View.GONE);

		initBillsHistoryObserver();
		getData();
	}

	public void initBillsHistoryObserver() {

		// Built with the activity's handler, so onChange is delivered through that handler; each
		// change reruns the full fetch and rebind.
		_billsHistoryObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				getData();
			}
		};

		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, false,
				_billsHistoryObserver);
	}

	public void initMarketingDataObserver() {

		_marketingDataObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				// The title is refreshed here because it reads the cached marketing data directly;
				// the subtitle is refreshed by getData's success path through initHeader.
				initTitle();
				getData();
			}
		};

		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false,
				_marketingDataObserver);
	}

	protected void initHeader(AccountBillsHistory accountBillsHistory) {

		String title = accountBillsHistory.getTitle();

		MarketingDataBean marketingData = (MarketingDataBean) DataProvider
				.getInstance(this).getCachedData(Urls.MARKETING_DATA);

		boolean userDeclineFileCabinet = FileCabinetUtils
				.userDeclinedFileCabinet(this, marketingData);

		boolean userStatusUnknown = FileCabinetUtils.userStatusUnknown(this,
				marketingData);

		// Declined and unknown status both select the month-to-month wording; only a known,
		// non-declined status gets the statement wording.
		String subTitle = userDeclineFileCabinet || userStatusUnknown ? ReplacableText.BILLS_DUE_MONTH_TO_MONTH
				.getText() : ReplacableText.MONTHLY_BILL_STATEMENTS.getText();

		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.subTitle)).setText(subTitle);
	}

	private void getData() {

		ServiceCaller<AccountsBillsHistory> caller = new ServiceCaller<AccountsBillsHistory>() {

			public void success(AccountsBillsHistory accountsBillsHistory) {

				String accountID = FileCabinetListViewActivity.this.getIntent().getStringExtra(
						PARAMETER_GRAPH_ACCOUNT_ID);

				// The account ID comes from the intent extra set by getCreationIntent; an account
				// missing from the response goes to bindList(null) and shows the no-history view.
				AccountBillsHistory accountBillsHistory = accountsBillsHistory
						.get(accountID);

				if (accountBillsHistory != null) {

					// With no graph data the tabs are made INVISIBLE, which hides them but keeps
					// their layout space.
					if ((accountBillsHistory.getGraph() == null)
							|| (accountBillsHistory.getGraph().isEmpty())) {

						FileCabinetListViewActivity.this.findViewById(R.id.file_cabinet_tabs).setVisibility(
								View.INVISIBLE);
					}

					FileCabinetListViewActivity.this.initHeader(accountBillsHistory);
					FileCabinetListViewActivity.this.bindList(accountBillsHistory);
				} else {
					FileCabinetListViewActivity.this.bindList(null);
				}
			}

			public void failure(Object object, String message) {

				Toast.makeText(FileCabinetListViewActivity.this,
						"Failure: " + message, Toast.LENGTH_LONG).show();

			}
		};

		DataProvider.getInstance(this).getData(Urls.BILLS_HISTORY, caller, true);
	}

	private void bindList(AccountBillsHistory accountBillsHistory) {

		if ((accountBillsHistory == null) || (accountBillsHistory.isEmpty())) {

			showView(R.id.noHistory);
			hideView(R.id.list);

			hideView(R.id.loadingProgress);
			hideView(R.id.gray_left_pipe);

		} else {

			showView(R.id.list);
			ListView listView = ((ListView) findViewById(R.id.list));

			// Checked because bindList runs again on every observer change; without it each reload
			// would add another footer.
			if (listView.getFooterViewsCount() == 0) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View footer = inflater.inflate(R.layout.tabbed_list_footer_layout,
				null, false);

				listView.addFooterView(footer);
			}
			
			List<NamedList> lists = new ArrayList<MultiAdapter.NamedList>();
			// Each month becomes its own section: an adapter over that month's bills paired with a
			// header showing the month's title, so three months give three NamedLists.
			for (MonthlyBills monthlyBills : accountBillsHistory) {

				FileCabinetListAdapter adapter = new FileCabinetListAdapter(this);
				adapter.setAccountBillsHistory(monthlyBills);
				BillsHeaderViewController headerViewController = new BillsHeaderViewController(
						this, monthlyBills.getTitle());
				NamedList ccNamedList = new NamedList(headerViewController,
						adapter);
				lists.add(ccNamedList);
			}

			// On a reload the existing MultiAdapter is reset and given the new sections instead of
			// being replaced, so the ListView keeps the same adapter instance.
			if (_multiAdapter != null) {
				_multiAdapter.setData(new ArrayList<>());
				_multiAdapter.setSources(lists);
				_multiAdapter.notifyDataSetChanged();
			} else {

				_multiAdapter = new MultiAdapter(this, lists);
				listView.setAdapter(_multiAdapter);
			}

			hideView(R.id.loadingProgress);
			hideView(R.id.noHistory);
			showView(R.id.gray_left_pipe);
		}
	}

	private void initTitle() {

		MarketingDataBean marketingData = (MarketingDataBean) DataProvider
				.getInstance(this).getCachedData(Urls.MARKETING_DATA);

		boolean userDeclineFileCabinet = FileCabinetUtils
				.userDeclinedFileCabinet(this, marketingData);

		boolean userStatusUnknown = FileCabinetUtils.userStatusUnknown(this,
				marketingData);

		String title = userDeclineFileCabinet || userStatusUnknown ? ReplacableText.BILLS_HISTORY
				.getText() : ReplacableText.FILE_CABINET.getText();

		setTitle(title);
	}

	@Override
	protected List<ContentObserver> getContentObservers() {

		// Returns both observers registered in doOnCreate so the base class can act on them.
		return Arrays.asList(new ContentObserver[] { _billsHistoryObserver,
				_marketingDataObserver });
	}

	public String getScreenId() {
		return null;
	}

	public void fileCabinetGraphTabOnClick(View view) {

		String accountID = getIntent().getStringExtra(
				PARAMETER_GRAPH_ACCOUNT_ID);
		
		// Opens the graph view for the same account and finishes this activity, so switching tabs
		// replaces the screen rather than stacking it.
		startActivityForResult(FileCabinetGraphViewActivity.getCreationIntent(this, accountID), 0);
		finish();
	}

	/**
	 * The only shown place the account-ID extra is set; getData and the graph tab both read it
	 * back from the intent.
	 */
	public static Intent getCreationIntent(Context context, String accountID) {

		Intent intent = new Intent(context, FileCabinetListViewActivity.class);
		intent.putExtra(PARAMETER_GRAPH_ACCOUNT_ID, accountID);

		return intent;
	}

	public String getBatchReportScreenName() {
		return "S131";
	}

	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	public String getBatchReportTrackingId() {
		return null;
	}

	public boolean shouldReportPageStates() {
		return true;
	}
}
