/*
 * Shows the user's investment accounts with the cash screen's layout and list adapter, and opens
 * account details when a row is tapped. On creation it fetches the investments summary for the
 * list and the overview for the total. Observers on the investments summary and overview URIs
 * repeat each fetch when that data changes, and onDestroy unregisters them. Unlike the cash screen
 * it has no list header, and it reads its total from the investments mode of the money tile.
 */
package com.elrezo.check.data.investments;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.cash.AccountCashSummaryBean;
import com.elrezo.check.data.cash.CashSummaryBean;
import com.elrezo.check.data.cash.CashSummaryListAdapter;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.moneyTile.MoneyTileType;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.List;

public class PIAInvestmentsActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener, Reportable
{
	
	private static final String LOG_TAG = "PIAInvestmentsActivity";
	
	/**
	 * Created by the first successful reply and reused afterwards, with only its list replaced.
	 */
	CashSummaryListAdapter _adapter;
	protected ContentObserver _investmentsSummaryObserver;
	protected ContentObserver _moneySummaryObserver;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cash_layout);
		super.doOnCreate(savedInstanceState);
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		((TextView)(findViewById(R.id.money_title))).setText("Investments");
		setTitle("Investments");
		
		getList().setOnItemClickListener(this);
		
		// Exceptions from the refetch are caught and logged rather than thrown out of onChange.
		_investmentsSummaryObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				try {
					ClientLog.d(LOG_TAG, "_investmentsSummaryObserver onChange started");
					getInvestmentsSummary(true);
				} catch(Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};
		// notifyForDescendants is false, so only this exact URI fires the observer.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.INVESTMENTS_SUMMARY_URI, false,
				_investmentsSummaryObserver);
		
		
		_moneySummaryObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				try {
					ClientLog.d(LOG_TAG, "_moneySummaryObserver onChange started");
					updateTotal();
				} catch(Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.OVERVIEW_URI, false, _moneySummaryObserver);
		
		// Neither first fetch shows the updating animation. The total is fetched here because the
		// creation intent carries no total.
		getInvestmentsSummary(false);
		updateTotal();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		boolean toDisplay = super.onCreateOptionsMenu(menu);
		final MenuItem item = menu.findItem(R.id.action_bar_pie);
		item.setVisible(true);
		// The action view would otherwise consume the click; this routes it to
		// onOptionsItemSelected, which opens the billpay reports for this item's id.
		item.getActionView().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				menu.performIdentifierAction(item.getItemId(), 0);
				
			}
		});
		
		return toDisplay;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == R.id.action_bar_pie){
			showReportsMainBillpay();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both observers are removed so data changes no longer reach the destroyed screen.
		getContentResolver().unregisterContentObserver(_moneySummaryObserver);
		getContentResolver().unregisterContentObserver(_investmentsSummaryObserver);
	}
	
	private void getInvestmentsSummary(final boolean fromObserver)
	{
		final AbstractActivity activity = this;
		ClientLog.d(LOG_TAG, "getInvestmentsSummary started");
		ServiceCaller<CashSummaryBean> caller = new ServiceCaller<CashSummaryBean>() {
			
			public void success(CashSummaryBean data)
			{
				// The loading spinner is hidden once a reply, successful or not, arrives.
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				ClientLog.d(LOG_TAG, "success started with data != null");
				List<AccountCashSummaryBean> listXml = data.getCashSummaryList();
				// There is no header to add first, so the adapter is set on the first reply on
				// every release.
				if (_adapter != null) {
					_adapter.setList(listXml);
					_adapter.notifyDataSetChanged();
				} else {
					_adapter = new CashSummaryListAdapter(activity);
					_adapter.setList(listXml);
					getList().setAdapter(_adapter);
				}
				
				ClientLog.d(LOG_TAG, "investments list updated");
				// Only observer-driven refreshes hide the updating animation; the first load
				// leaves it alone.
				if (fromObserver) {
					hideUpdatingAnimation();
				}
			}
			
			public void failure(Object data, String errorMessage)
			{
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				ClientLog.e(LOG_TAG, "Error! " + errorMessage);
				if (fromObserver) {
					hideUpdatingAnimation();
				}
			}
		};
		DataProvider.getInstance(this).getDataFromWeb(Urls.INVESTMENTS_SUMMARY, caller);
	}
	
	private void updateTotal()
	{
		ServiceCaller<OverviewBean> caller = new ServiceCaller<OverviewBean>() {
			
			public void success(OverviewBean data)
			{
				
				// A null overview leaves the current total. Any exception while reading the
				// investments mode shows "N/A".
				if (data != null) {
					TextView total = (TextView)findViewById(R.id.cashTotal);
					try {
						total.setText(data.getMoneyTile().getMode(MoneyTileType.investments).getText());
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error in number format", e);
						total.setText("N/A");
					}
				}
			}
			
			public void failure(Object data, String errorMessage)
			{
				ClientLog.e(LOG_TAG, "Error in updateTotal! " + errorMessage);
			}
		};
		DataProvider.getInstance(this).getData(Urls.OVERVIEW, caller, false);
	}
	
	private ListView getList() {
		ListView cashList = (ListView)findViewById(R.id.cashItemsList);
		return cashList;
	}
	
	public static Intent getCreationIntent(Activity activity, String clientTrackingID)
	{
		// A missing or empty tracking ID is generated, so batch reports and detail screens always
		// receive one.
		if (TextUtils.isEmpty(clientTrackingID)) {
			clientTrackingID = ReportsUtils.generateClientTrackingId();
		}
		Intent intent = new Intent(activity, PIAInvestmentsActivity.class);
		intent.putExtra("trackingID", clientTrackingID);
		return intent;
	}

	public void onItemClick(final AdapterView<?> parent, View view, final int position,
			long id)
	{
		// instanceof is false for null, so selectedItem is never null past this check, and rows
		// that are not AccountCashSummaryBean are ignored.
		if (parent.getItemAtPosition(position) instanceof AccountCashSummaryBean) {
			final AccountCashSummaryBean selectedItem = (AccountCashSummaryBean)parent.getItemAtPosition(position);
			if (selectedItem != null) {
				reportEventGoogle(getScreenId(), "Account", selectedItem.getProviderName(), position);
			}
			final String trackingId = getIntent().getStringExtra("trackingID");

			final Activity activity = this;
			// On success, opens the native details screen with the sub-account ID from the reply.
			// On failure, opens PIAAccountDetailsActivity with CONTEXT_GET and the row's
			// sub-account ID.
			PIAAccountDetailsNativeActivity.checkShouldUseAccountDetailsNativeActivity(this, selectedItem.getAccountId(),
					selectedItem.getSubAccountId(), new ServiceCaller<BillBean>() {
				@Override
				public void success(BillBean data) {
					Intent intent = PIAAccountDetailsNativeActivity.getCreationIntent(activity, selectedItem.getAccountId(),
							data.getSubAccountID(), "finance", trackingId);
					startActivity(intent);
				}
				
				@Override
				public void failure(Object data, String errorMessage) {
					Intent intent = PIAAccountDetailsActivity.getCreationIntent(activity, selectedItem.getAccountId(),
							PIAAccountDetailsActivity.CONTEXT_GET, "finance", selectedItem.getSubAccountId(), trackingId);
					startActivity(intent);
				}
			});
		}
		
	}

	public String getScreenId()
	{
		// Passed as the screen name to reportEventGoogle when a row is tapped.
		return "Overview/Investments";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_investmentsSummaryObserver);
		result.add(_moneySummaryObserver);
		return result;
	}
	public String getBatchReportScreenName()
	{
		return "S3";
	}
	public boolean shouldReportPageStates()
	{
		return true;
	}

	public String getBatchReportTrackingId()
	{
		String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}

	public SubEvent getBatchReportSubEvents()
	{
		return null;
	}
	@Override
	public String getMixPanelSource() {
		// Fixed, unlike the cash screen, whose source changes after a row tap.
		return "investments view";
	}

}
