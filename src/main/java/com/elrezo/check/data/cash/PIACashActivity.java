/*
 * Shows the user's cash accounts in a list under a total, and opens an account's detail screen
 * when a row is tapped. The list and an optional header come from the cash summary web call. The
 * total starts from an intent extra and is refreshed from the overview data. Content observers on
 * the cash summary, marketing data and overview URIs re-run these fetches when that data changes,
 * and onDestroy unregisters them. The screen also describes itself for reporting through the
 * Reportable methods and getMixPanelSource.
 */
package com.elrezo.check.data.cash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.moneyTile.MoneyTileType;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PIACashActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener, Reportable
{
	private static final String LOG_TAG = "PIACashActivity";
	
	/**
	 * Intent extra key for the preformatted total text; getCreationIntent writes it and
	 * updateTotalFromIntent reads it.
	 */
	private static final String TOTAL_INTENT_PARAM = "total";
	
	/**
	 * Created by the first successful cash summary reply; later replies only swap its list, so the
	 * ListView keeps a single adapter.
	 */
	private CashSummaryListAdapter _adapter;
	protected ContentObserver _cashSummaryObserver;
	protected ContentObserver _marktingDataObserver;
	protected ContentObserver _moneySummaryObserver;
	/**
	 * Unregistered in onDestroy and returned by getContentObservers together with the three fixed
	 * observers.
	 */
	protected List<ContentObserver> _marktingDataLandingPagesContentObservers = new LinkedList<ContentObserver>();
	/**
	 * Inflated header row, kept so later replies can update or remove it; null until a configured
	 * header is first added.
	 */
	private View _headerView;
	/**
	 * Returned by getMixPanelSource; becomes "money view" once an account row is tapped.
	 */
	private String _mixPanelSuarce = "money tile suggestion";
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The loading spinner is hidden by the first cash summary reply, successful or not.
		setContentView(R.layout.cash_layout);
		((TextView)(findViewById(R.id.money_title))).setText("Total Cash");
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		
		super.doOnCreate(savedInstanceState);
		setTitle("Cash");
		getList().setOnItemClickListener(this);
		
		// Observers run on the activity's handler. A change to either the cash summary or the
		// marketing data refetches the whole cash summary with the updating animation.
		_cashSummaryObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "onChange started");
				getCashSummary(true);
			}
		};
		// notifyForDescendants is false, so only a change to this exact URI fires the observer.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.CASH_SUMMARY_URI, false, _cashSummaryObserver);
		
		_moneySummaryObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "onChange started");
				updateTotal();
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.OVERVIEW_URI, false, _moneySummaryObserver);
		
		_marktingDataObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "marktingDataObserver onChange started");
				getCashSummary(true);
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false, _marktingDataObserver);
		
		// The first load passes false, so only the loading spinner shows, not the updating
		// animation; the total comes from the intent rather than a fetch.
		getCashSummary(false);
		updateTotalFromIntent();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		boolean toDisplay = super.onCreateOptionsMenu(menu);
		final MenuItem item = menu.findItem(R.id.action_bar_pie);
		item.setVisible(true);
		// A custom action view consumes its own clicks, so the click is routed through
		// performIdentifierAction, which ends in onOptionsItemSelected with this item's id.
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
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops data change callbacks from reaching this destroyed activity.
		getContentResolver().unregisterContentObserver(_moneySummaryObserver);
		getContentResolver().unregisterContentObserver(_cashSummaryObserver);
		getContentResolver().unregisterContentObserver(_marktingDataObserver);
		for (ContentObserver observer : _marktingDataLandingPagesContentObservers) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}
	
	private void updateTotalFromIntent() {
		// An absent extra gives null, and the total field then shows empty text until an overview
		// change triggers updateTotal.
		String totalStr = getIntent().getStringExtra(TOTAL_INTENT_PARAM);
		TextView total = (TextView)findViewById(R.id.cashTotal);
		total.setText(totalStr);
	}
	
	private void getCashSummary(final boolean fromObserver)
	{
		ClientLog.d(LOG_TAG, "getCashSummary started");
		ServiceCaller<CashSummaryBean> caller = new ServiceCaller<CashSummaryBean>() {
			
			public void success(CashSummaryBean data)
			{
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				List<AccountCashSummaryBean> listXml = data.getCashSummaryList();
				ListView list = getList();
				// On a refresh the header is updated before notifyDataSetChanged. On the first
				// reply initHeader runs before setAdapter because, before KitKat, a ListView
				// accepts header views only while no adapter is set.
				if (_adapter != null) {
					_adapter.setList(listXml);
					initHeader(data, list);
					_adapter.notifyDataSetChanged();
				} else {
					_adapter = new CashSummaryListAdapter(PIACashActivity.this);
					_adapter.setList(listXml);

					initHeader(data, list);
					list.setAdapter(_adapter);
				}
				// Pairs with the showUpdatingAnimation call made before the request, so the
				// animation is hidden on success and on failure alike.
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
		
		if (fromObserver) {
			showUpdatingAnimation();
		}
		DataProvider.getInstance(this).getDataFromWeb(Urls.CASH_SUMMARY, caller);
	}
	
	private void updateTotal()
	{
		ClientLog.d(LOG_TAG, "updateTotal started");
		ServiceCaller<OverviewBean> caller = new ServiceCaller<OverviewBean>() {
			
			public void success(OverviewBean data)
			{
				// A null overview leaves the total that is currently shown.
				if (data == null) {
					ClientLog.d(LOG_TAG, "updateTotal got null in caller");
					return;
				}
				ClientLog.d(LOG_TAG, "going to update total");
				TextView total = (TextView)findViewById(R.id.cashTotal);

				// Any exception in this chain, such as a missing money tile or mode, shows "N/A"
				// and is logged instead of escaping the callback.
				try {
					total.setText(data.getMoneyTile().getMode(MoneyTileType.money).getText());
				} catch (Exception e) {
					total.setText("N/A");
					ClientLog.e(LOG_TAG, "Error in number format", e);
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
	
	public static Intent getCreationIntent(Activity activity, String total, String clientTrackingID)
	{
		// Null or empty IDs are replaced, so every instance carries a tracking ID for batch
		// reports and for the account details screens.
		if (TextUtils.isEmpty(clientTrackingID)) {
			clientTrackingID = ReportsUtils.generateClientTrackingId();
		}
		Intent intent = new Intent(activity, PIACashActivity.class);
		intent.putExtra(TOTAL_INTENT_PARAM, total);
		intent.putExtra("trackingID", clientTrackingID);
		return intent;
	}

	public void onItemClick(final AdapterView<?> parent, View view, final int position,
			long id)
	{
		ClientLog.d(LOG_TAG, "onItemClick started");
		// Header rows were added with null data, so getItemAtPosition returns null for them and
		// instanceof rejects them. The position also counts header rows.
		if (parent.getItemAtPosition(position) instanceof AccountCashSummaryBean) {
			final AccountCashSummaryBean selectedItem = (AccountCashSummaryBean)parent.getItemAtPosition(position);
			if (selectedItem != null) {
				reportEventGoogle(getScreenId(), "Account", selectedItem.getProviderName(), position);
				final String trackingId = getIntent().getStringExtra("trackingID");
				// Set before navigating, so from now on getMixPanelSource reports this screen as
				// "money view".
				_mixPanelSuarce = "money view";
				final Activity activity = this;
				// The check picks the detail screen. Success opens the native screen with the
				// sub-account ID from the reply. Failure opens PIAAccountDetailsActivity with
				// CONTEXT_GET and the row's own sub-account ID.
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
		
	}

	public String getBatchReportScreenName()
	{
		return "S2";
	}

	public String getScreenId()
	{
		return "/Overview/Cash";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		// Hands the base class every observer this screen registers, including those in the
		// landing-page list.
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_cashSummaryObserver);
		result.add(_moneySummaryObserver);
		result.add(_marktingDataObserver);
		result.addAll(_marktingDataLandingPagesContentObservers);
		return result;
	}

	public boolean shouldReportPageStates()
	{
		return true;
	}

	public SubEvent getBatchReportSubEvents()
	{
		// No sub-events are attached to this screen's batch reports.
		return null;
	}

	public String getBatchReportTrackingId()
	{
		// The ID set by getCreationIntent, or null if the screen was started by another intent.
		String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}
	
	protected void initHeader(final CashSummaryBean bean, ListView list) {
		Header headerBean = bean.getHeader();
		// A configured header is shown or updated; otherwise any existing header row is removed.
		if (headerBean != null && headerBean.isConfigured()) {
			// The header is added only once. Before KitKat it can be added only while no adapter
			// is set, so a header that first appears on a later refresh is not added on those
			// releases, and initHeader(Header) then does nothing because _headerView is still
			// null.
			if (list.getHeaderViewsCount() == 0 && (list.getAdapter() == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
				LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				_headerView = inflater.inflate(R.layout.cash_list_header, null, false);
				initHeader(headerBean);
				// Null data and isSelectable false keep the header out of selection and out of
				// onItemClick.
				list.addHeaderView(_headerView, null, false);
			} else {
				initHeader(headerBean);
			}
			
		} else if (list.getHeaderViewsCount() == 1 && _headerView != null) {
			// _headerView keeps the removed view. A later configured header inflates a fresh one
			// when no header row is present.
			list.removeHeaderView(_headerView);
		} 
	}
	
	protected void initHeader(final Header headerBean) {
		// Does nothing until the header view exists. Each call replaces the click listener, so the
		// button runs the action from the latest reply.
		if (_headerView != null) {
			((TextView)_headerView.findViewById(R.id.cash_list_header_text)).setText(headerBean.getText());
			final ButtonConfiguration button = headerBean.getButton();
			TextView buttonTxt = (TextView)_headerView.findViewById(R.id.cash_list_header_button);
			buttonTxt.setText(button.getText());
			buttonTxt.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					new WebViewInteruptClient(PIACashActivity.this).doInterupt(null, button.getAction());					
				}
			});
		}
	}
	
	@Override
	public String getMixPanelSource() {
		return _mixPanelSuarce;
	}

}
