/*
 * Shows the user's bills as a list with a total above it, and sends taps on rows, menu items and
 * an optional marketing header row to detail, calendar, scan, reward and web-interrupt screens.
 * Data arrives through DataProvider fetches whose ServiceCaller callbacks fill the views; the
 * list, total and menu reload whenever content observers registered in doOnCreate fire for the
 * bills, overview, marketing or credentials URIs. On a fresh start the activity first launches any
 * Intent forwarded in its extras, and only if none was launched does it start the bill-pay flow.
 * The lazily built adapter is shared by every refresh, so header and footer setup happens once.
 */
package com.elrezo.check.data.payments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.data.payments.calendar.PIACalendarActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.marketing.RowAdBean;
import com.elrezo.check.oscar.OscarHelper;
import com.elrezo.check.oscar.ScanOrManualActivity;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.billsTile.BillsTileType;
import com.elrezo.check.paymentRewards.PaymentRewardDialog;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PIAPaymentsActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener,Reportable {

	private static final String LOG_TAG = "PIAPaymentsActivity";
	/**
	 * Stays null until the first bills fetch that returns a list; that first pass adds the footer
	 * and header and sets the adapter, and later fetches only swap the list into this same
	 * adapter.
	 */
	private PaymentsListAdapter _adapter;
	private static final String SHOULD_START_BILL_PAY = "shouldStartBillPay";
	private static final String ACCOUNT_ID = "accountID";
	private static final String SUB_ACCOUNT_ID = "subAccountID";
	public static final String CLOSE_APP_ON_BACK_PARAM = "CLOSE_APP_ON_BACK_PARAM";
	public static final String INTENT_TO_OPEN_PARAM = "INTENT_TO_OPEN_PARAM";
	public static final String TRACKING_ID_PARAM = "trackingID";
	/**
	 * A plain menu id rather than a resource id; onOptionsItemSelected checks it before any other
	 * id and handles it alone.
	 */
	private static final int MENU_ITEM_CALENDAR = 78;	
	/**
	 * Returned by getScreenId and used as the screen name in reportEventGoogle calls.
	 */
	private String _screenId = "/Overview/PaymentsDue/List";
	/**
	 * All four observers are created and registered in doOnCreate and returned by
	 * getContentObservers, so they are null before doOnCreate runs.
	 */
	private ContentObserver _billsObserver;
	private ContentObserver _moneySummaryObserver;
	private ContentObserver _saveUserCredentialsObserver;
	private ContentObserver _marketingObserver;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout is set first, because everything below looks up views from it.
		setContentView(R.layout.payments_summary);
		super.doOnCreate(savedInstanceState);
		boolean intentOpened = false;
		// The flag is written by onSaveInstanceState, so it marks a recreation from saved state;
		// then the forwarded Intent is not launched again, and setting intentOpened also skips
		// bill pay.
		if(savedInstanceState != null && savedInstanceState.getBoolean(PIAPaymentsActivity.DO_NOTHING_ON_CREATE_KEY, false)){
			ClientLog.i(LOG_TAG, "android just killed us for the for memory");
			intentOpened = true;
		} else {
			intentOpened = startIntentToOpen();
		}

		hideView(com.elrezo.R.id.gray_left_pipe);			
		// The spinner shows and the list stays hidden until a bills fetch succeeds with a non-null
		// list.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.paymentItemsList).setVisibility(View.GONE);
		setTitle("Bills");
		getList().setOnItemClickListener(this);				
		getList().setOnScrollListener(getOnScrollListener());		
		_billsObserver = new ContentObserver(this.getHandler()){
			@Override
			public void onChange(boolean selfChange) {
				getPaymentsSummary();			
			}
		};
		// Marketing data drives both the header row ad and the reward menu item, so the list
		// reloads and the menu is rebuilt, which runs addPaymentRewardMenu again.
		_marketingObserver = new ContentObserver(this.getHandler()){
			@Override
			public void onChange(boolean selfChange) {
				getPaymentsSummary();
				invalidateOptionsMenu();
			}
		};
		
		
		Button calendarViewButton = (Button) findViewById(R.id.buttonCalendarView);
		final PIAPaymentsActivity activity = this;
		calendarViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.getInstance(activity).reportEvent(new MixpanelEvent("Bills/calendar"));
				// The tracking id from the creation Intent is passed on so calendar events share
				// it.
				String trackingID = getIntent().getStringExtra(TRACKING_ID_PARAM);
				Intent intent = PIACalendarActivity.getCreationIntent(activity, trackingID);
				startActivityForResult(intent, 0);

			}
		});

		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, false, _billsObserver);
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MARKETING_DATA_URI, false, _marketingObserver);
		// A change on the overview URI only refreshes the total text, not the list.
		_moneySummaryObserver = new ContentObserver(this.getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "MONEY_SUMMARY_URI onChange started");
				updateTotal();
			}

		};

		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.OVERVIEW_URI, false, _moneySummaryObserver);
		// This event only rebuilds the options menu.
		_saveUserCredentialsObserver = new ContentObserver(this.getHandler()) {
			@SuppressLint("NewApi")
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "_saveUserCredentialsObserver.onChange started");
				invalidateOptionsMenu();
			}
		};
		getContentResolver().registerContentObserver(PIASettingsManager.EventURIs.SAVE_USER_CREDENTIALS, false, _saveUserCredentialsObserver);

		// Both calls start asynchronous fetches; their callbacks update the total and the list
		// later.
		updateTotalFromIntent();
		getPaymentsSummary();
		// Bill pay starts only on a fresh creation where no forwarded Intent was launched.
		if(!intentOpened){
			startBillPayIfNeeded();
		}
	}
	
	private static final String DO_NOTHING_ON_CREATE_KEY = "doNothingOnCreate";
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ClientLog.d(LOG_TAG, "in onSaveInstanceState");
		// Always true, so every recreation from a saved state takes the restore branch in
		// doOnCreate.
		outState.putBoolean(DO_NOTHING_ON_CREATE_KEY, true);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Returns true only when the INTENT_TO_OPEN_PARAM extra is present and startActivity returns
	 * without throwing; any exception leaves the result false, which lets bill pay start.
	 */
	private boolean startIntentToOpen() {
		boolean intentOpened = false;
		Intent intentToOpen = getIntent().getParcelableExtra(INTENT_TO_OPEN_PARAM);
		if(intentToOpen != null ){
			try{
				startActivity(intentToOpen);
				intentOpened = true;
			}catch(Exception ex){

			}
		}
		return intentOpened;
	}

	/**
	 * The reward header is hidden when this layout contains it; a null lookup means the layout has
	 * no such view and nothing changes.
	 */
	protected void initPaymentRewardTopLabel() {
		ClientLog.d(LOG_TAG,"initPaymentRewardTopLabel " + this.getClass().getSimpleName());
		View paymentRewardLayout = findViewById(R.id.billpay_header_payment_reward_layout);
		if(paymentRewardLayout != null){
			paymentRewardLayout.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected boolean isHomeButtonEnabled() {
		return !isCloseAppOnBack();
	}
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return !isCloseAppOnBack();
	}

	@Override
	public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuItem scanMenuItem = menu.findItem(R.id.action_bar_scan);
		OscarHelper oscarHelper = OscarHelper.getInstance(this);
		boolean visible = oscarHelper.isOscarEnabled();	
		scanMenuItem.setVisible(visible);
		if (visible) {
			Reporter.getInstance(this).reportEvent(new Event("PV-"+ getBatchReportScreenName() + "-oscarButton"));
		}
		addPaymentRewardMenu(this, menu, getBatchReportScreenName());
		MenuItem pieItem = menu.findItem(R.id.action_bar_pie);
		pieItem.setVisible(true);
		// route clicks on each item's action view to the item's menu action
		for (int i = 0; i < menu.size(); i++) {
			final com.actionbarsherlock.view.MenuItem item = menu.getItem(i);
			item.getActionView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menu.performIdentifierAction(item.getItemId(), 0);
				}
			});
		}
		return result;
	}

	/**
	 * Loads marketing data, which may come from cache, and forwards a non-null result; a failure
	 * is mapped to success(null), so it does nothing.
	 */
	public void billsRowAdOnClick(View view) {
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean result) {
				if (result != null) {
					billsRowAdOnClickWithMarketing(result);
				}
			}

			@Override
			public void failure(Object returnObj, String errorMsg) {
				// Just do the success(null) code-inner even though it is an
				// ugly code.
				success(null);
			}
		};
		DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller, false);	}

	/**
	 * Returns the bills row ad from the marketing data, or null when the data or the ad is
	 * missing.
	 */
	public RowAdBean getRowAdBean(MarketingDataBean marketingData) {
		RowAdBean rowAdBean = null;
		if (marketingData != null) {
			RowAdBean billsRowAdBean = marketingData.getBillsRowAdBean();
			if (billsRowAdBean != null) {
				rowAdBean = billsRowAdBean;
			}
		}
		return rowAdBean;
	}

	@Override
	public boolean isShownOnLandMine() {
		Intent creationIntent = this.getIntent();
		boolean shouldStartBillPay = creationIntent.getBooleanExtra(SHOULD_START_BILL_PAY, false);
		return !shouldStartBillPay;
	}

	/**
	 * Chains two web fetches, bills and then payment methods, and finds the bill by account and
	 * sub-account id in the first result. If either fetch fails or no bill matches, the activity
	 * finishes, so a bill-pay launch never leaves the user on an empty list.
	 */
	private void startBillPayIfNeeded() {
		Intent creationIntent = this.getIntent();
		boolean shouldStartBillPay = creationIntent.getBooleanExtra(SHOULD_START_BILL_PAY, false);
		final String accountID = creationIntent.getStringExtra(ACCOUNT_ID);
		final String subAccountID = creationIntent.getStringExtra(SUB_ACCOUNT_ID);
		final String trackingID = creationIntent.getStringExtra(TRACKING_ID_PARAM);
		if(shouldStartBillPay){
			DataProvider.getInstance(this).getDataFromWeb(Urls.BILLS, new ServiceCaller<BillsBean>() {
				@Override
				public void success(final BillsBean data) {
					ServiceCaller<PaymentMethodsBean>  callback = new ServiceCaller<PaymentMethodsBean>() {

						@Override
						public void success(PaymentMethodsBean paymentMethodsBean ) {
							BillBean billBean = data.getBean(accountID,subAccountID);
							if(billBean != null){
								PaymentHelper.payBillInterupt(PIAPaymentsActivity.this, billBean, paymentMethodsBean,trackingID);
							}else{
								// A missing bill takes the same path as a failed fetch and closes
								// the activity.
								failure(null, null);
							}
						}

						@Override
						public void failure(Object returnObj, String errorMsg) {
							PIAPaymentsActivity.this.finish();
						}
					};
					
					DataProvider.getInstance(PIAPaymentsActivity.this).getDataFromWeb(Urls.PAYMENT_METHODS, callback);
				}

				@Override
				public void failure(Object returnObj, String errorMsg) {
					PIAPaymentsActivity.this.finish();
				}
			});
		}

	}

	private void updateTotalFromIntent() {
		// No Intent data is read here; it just runs the same overview fetch as the observer.
		updateTotal();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(_moneySummaryObserver);
		getContentResolver().unregisterContentObserver(_billsObserver);
	}

	private void updateTotal() {
		// A null overview is taken as a signal to close the whole stack: the result is set to
		// RESULT_CLOSE_ALL_ACTIVITIES and doOnCloseAllActivities runs. Otherwise the total text
		// comes from the "all" mode of the bills tile.
		ClientLog.d(LOG_TAG,"updateTotal started");
		ServiceCaller<OverviewBean> caller = new ServiceCaller<OverviewBean>() {

			@Override
			public void success(OverviewBean overviewBean) {
				if(overviewBean == null) {
					ClientLog.d(LOG_TAG, "updateTotal got null in caller");
					PIAPaymentsActivity.this.setResult(RESULT_CLOSE_ALL_ACTIVITIES);
					doOnCloseAllActivities(RESULT_OK);
				} else {
					ClientLog.d(LOG_TAG,"going to update total");
					TextView paymentsTotal = (TextView) findViewById(R.id.paymentsTotal);
					try {
						paymentsTotal.setText(overviewBean.getBillsTile().getMode(BillsTileType.all).getText());
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error in number format", e);
						paymentsTotal.setText("N/A");
					}
				}
			}

			@Override
			public void failure(Object returnObj, String errorMsg) {
				ClientLog.e(LOG_TAG, "Error in updateTotal! " + errorMsg);
			}
		};
		DataProvider.getInstance(PIAPaymentsActivity.this).getData(Urls.OVERVIEW, caller, false);
	}


	/**
	 * Always fetches bills from the web rather than the cache. Null data or a null list only logs
	 * or leaves the spinner as it is; a list updates the adapter and switches the view from
	 * loading to the list.
	 */
	private void getPaymentsSummary() {

		final PIAPaymentsActivity activity = this;
		ServiceCaller<BillsBean> serverCaller = new ServiceCaller<BillsBean>() {

			@Override
			public void success(BillsBean data) {
				ClientLog.d(LOG_TAG, "BillsDBFetchTask success called");
				if(data == null) {
					ClientLog.d(LOG_TAG, "data is null");
				} else {
					List<BillBean>billsList = data.getBillsList();
					if(billsList != null) {
						ListView paymentsList = getList();
						if(_adapter == null) {
							// Header and footer are added before setAdapter, as older ListView
							// versions require; the count checks stop duplicates if the adapter is
							// rebuilt.
							if(paymentsList.getFooterViewsCount() == 0) {
								LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View footer =inflater.inflate(R.layout.tabbed_list_footer_layout, null, false);
								paymentsList.addFooterView(footer);
							}


							if (paymentsList.getHeaderViewsCount() == 0) {
								// Only cached marketing data is read here, so no header appears if
								// marketing data has not been fetched yet.
								MarketingDataBean marketingData = (MarketingDataBean) DataProvider.getInstance(PIAPaymentsActivity.this).getCachedData(Urls.MARKETING_DATA);
								initRowAdBean(activity, paymentsList, marketingData);
							}
							_adapter = new PaymentsListAdapter(activity);
							_adapter.setList(billsList);
							paymentsList.setAdapter(_adapter);
						} else{
							// Later refreshes reuse the adapter so the header, footer and scroll
							// position are kept.
							_adapter.setList(billsList);
							_adapter.notifyDataSetChanged();
						}

						hideView(R.id.loadingProgress);
						showView(R.id.gray_left_pipe);	
						showView(R.id.paymentItemsList);
						// Runs on each successful refresh and hides the reward header again.
						initPaymentRewardTopLabel();
					}
				}
			}

			@Override
			public void failure(Object returnObj, String errorMsg) {
				ClientLog.e(LOG_TAG, "error, something happened " + errorMsg);
			}

		};
		DataProvider.getInstance(this).getDataFromWeb(Urls.BILLS, serverCaller);	
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// Header and footer rows are not BillBean items, so taps on them are ignored here.
		if (adapterView.getItemAtPosition(position) instanceof BillBean) {
			BillBean bean = (BillBean) adapterView.getItemAtPosition(position);
			if (bean!=null){
				
				reportEventGoogle(getScreenId(),"Account",bean.getTitle(),position);
			}
			String trackingId = getIntent().getStringExtra(TRACKING_ID_PARAM);
			// The first matching case wins: manual bills, then scanned, then payees, then the web
			// details screen. For example, getManual() "TRUE" parses as true and opens the manual
			// screen even when the bill is also scanned; a null or "no" value parses as false.
			if (Boolean.parseBoolean(bean.getManual())) {
				Intent intent=PIAManualBillDetailsActivity.getCreationIntent(this, bean.getAccountID());
				startActivity(intent);

			} else if (bean.isScanned()) {
				Intent intent=OscarAccountDetailsActivity.getCreationIntent(this, bean.getAccountID(),bean.getSubAccountID(), trackingId);
				startActivity(intent);
			} else if (bean.isPayee()) {
				String operationType="finance";
				Intent intent=PIAAccountDetailsNativeActivity.getCreationIntent(this, bean.getAccountID(), bean.getSubAccountID(), operationType, trackingId);
				startActivity(intent);
			} else {
				String operationType="finance";
				int showContext = PIAAccountDetailsActivity.CONTEXT_GET;
				Intent intent=PIAAccountDetailsActivity.getCreationIntent(this, bean.getAccountID(), showContext, operationType, bean.getSubAccountID(), trackingId);
				startActivity(intent);
			} 
		}
	}

	/**
	 * 
	 * @param closeAppOnBack the app close (HomeScreen) when isCloseAppOnBack == true
	 * @return PIA bills list Intent
	 */
	public static Intent getCreationIntent(Context activity, String trackingID, boolean closeAppOnBack, Intent intentToOpen){
		// A null or empty tracking id is replaced by a newly generated one, so the extra is always
		// set.
		String trackingId = TextUtils.isEmpty(trackingID) ? ReportsUtils.generateClientTrackingId() : trackingID;

		Intent intent = new Intent(activity, PIAPaymentsActivity.class);
		intent.putExtra(TRACKING_ID_PARAM,trackingId);
		intent.putExtra(CLOSE_APP_ON_BACK_PARAM, closeAppOnBack);
		// A null intentToOpen is allowed; startIntentToOpen then launches nothing and returns
		// false.
		intent.putExtra(INTENT_TO_OPEN_PARAM, intentToOpen);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// The flag comes from the creation Intent and defaults to false.
		boolean closeAppOnBack = isCloseAppOnBack();
		if (closeAppOnBack) {
			closeApplication();
		} else{
			super.onBackPressed();
		}
	}

	/**
	 * 
	 * @return close the app (HomeScreen) when isCloseAppOnBack == true
	 */
	private boolean isCloseAppOnBack() {		
		boolean closeAppOnBack = getIntent().getBooleanExtra(CLOSE_APP_ON_BACK_PARAM, false);
		return closeAppOnBack;
	}

	/**
	 * Looks the view up on every call; no reference is kept.
	 */
	private ListView getList(){
		ListView paementsList = (ListView)findViewById(R.id.paymentItemsList);
		return paementsList;
	}

	/**
	 * Both callbacks are empty, so scrolling has no effect here.
	 */
	private AbsListView.OnScrollListener getOnScrollListener(){
		findViewById(R.id.View01);
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


			}
		};
		return onScrollListener;
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == MENU_ITEM_CALENDAR) {
			try {
				ClientLog.d(LOG_TAG, "calendar menu clicked");
				reportEventGoogle(getScreenId(), "Menu_Calendar", "Menu", 0);
				Intent intent = new Intent(this, PIACalendarActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		} else {
			if (item.getItemId() == R.id.one_ux_to_overview) {
				// Clears the stored open interrupt before finishing with
				// RESULT_COLLAPSE_TO_DASHBOARD, so it does not fire again after the collapse.
				PIASettingsManager.setString(this, "ON_OPEN_INTERRUPT",null);
				setResult(RESULT_COLLAPSE_TO_DASHBOARD);
				finish();
			} else if (item.getItemId() == R.id.action_bar_present) {
				showRewardPopup();
			} else if (item.getItemId() == R.id.action_bar_pie) {
				showReportsMainBillpay();
			} else if (item.getItemId() == R.id.action_bar_scan) {
				MixpanelEvent.setSource(getMixPanelSource());
				Reporter.getInstance(getApplicationContext()).reportEvent(new MixpanelEvent("Camera",true));
				startActivityForResult(ScanOrManualActivity.getCreationIntent(this), 0);
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The dialog opens only when the marketing data has a reward bean; a missing bean and a failed
	 * fetch both do nothing, and the rewards event is reported only when the dialog opens.
	 */
	private void showRewardPopup() {
		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean result) {
				PaymentRewardBean paymentRewardBean = null;

				if (result != null) {
					paymentRewardBean = result.getPaymentRewardBean();
				} 

				if (paymentRewardBean != null) {
					String eventKey =  "A-" + getBatchReportScreenName() + "-rewardsButton";
					SubEvent subEvents = new SubEvent();
					reportEvent(eventKey, paymentRewardBean.getTrackingId(), subEvents, null);
					PaymentRewardDialog paymentRewardDialog = new PaymentRewardDialog(PIAPaymentsActivity.this, paymentRewardBean, false);
					paymentRewardDialog.show();

				}
			}

			@Override
			public void failure(Object returnObj, String errorMsg) {
				// Just do the success(null) code-inner even though it is an
				// ugly code.
				success(null); 
			}
		};
		DataProvider.getInstance(PIAPaymentsActivity.this).getData(Urls.MARKETING_DATA, dataCaller, false);
	}

	/**
	 * Groups bills by their getGroup value; the first bill of a group creates its bucket, later
	 * ones join it, and bills with an equal group end up in one list.
	 */
	private void addToDueDateMap(Map<String, DueDateBills> billsByDueDaye, BillBean bean) {
		String dueDate = bean.getGroup();
		DueDateBills bills = null;
		if(billsByDueDaye.containsKey(dueDate)) {
			bills = billsByDueDaye.get(dueDate);

		} else {
			bills = new DueDateBills(dueDate);
			billsByDueDaye.put(dueDate, bills);
		}
		bills.addBill(bean);
	}

	/**
	 * Holds one group label and its bills; the list is created at the first addBill, so getBills
	 * returns null until then.
	 */
	private class DueDateBills {
		private String _group;
		private List<BillBean> _bills;

		DueDateBills(String date) {
			this.setGroup(date);
		}

		public void addBill(BillBean billBean) {
			if(this.getBills() == null) {
				this.setBills(new ArrayList<BillBean>());
			}
			this.getBills().add(billBean);
		}

		public List<BillBean> getBills() {
			return _bills;
		}

		private void setBills(List<BillBean> bills) {
			this._bills = bills;
		}

		public String getGroup() {
			return _group;
		}

		public void setGroup(String date) {
			this._group = date;
		}
		
	}

	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public String getScreenId() {
		return _screenId;
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver>  result= new ArrayList<ContentObserver>();
		result.add(_billsObserver);
		result.add(_moneySummaryObserver);
		result.add(_saveUserCredentialsObserver);
		result.add(_marketingObserver);
		return result;
	}

	@Override
	public LinkedHashMap<String, String> getAdditionalReportData() {
		LinkedHashMap <String,String> additionalReportData = new LinkedHashMap <String,String>();
		Reporter reporter = Reporter.getInstance(this); 
		SubEvent subEvent = reporter.getNumOfPayableBillsSubEvents();
		if (subEvent != null) {
			additionalReportData.put("subevent", subEvent.toString());
		}
		return additionalReportData;
	}
	
	@Override
	protected String getLandMineContext() {
		ClientLog.d(LOG_TAG,"getLandMineContext for " + this.getClass().getSimpleName() + " returning S10List");
		return "S10List";
	}


	@Override
	public String getBatchReportScreenName() {
		return "S10List";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}
	/**
	 * Factory for the bill-pay launch. It sets no INTENT_TO_OPEN_PARAM, so startIntentToOpen
	 * returns false and startBillPayIfNeeded can run; the tracking id falls back the same way as
	 * in the other factory.
	 */
	public static Intent getCreationIntent(AbstractActivity _context, boolean shouldStartBillPay,
			String accountID, String subAccountID, String trackingID, boolean closeAppOnBack) {
		String trackingId = TextUtils.isEmpty(trackingID) ? ReportsUtils.generateClientTrackingId() : trackingID;

		Intent intent = new Intent(_context, PIAPaymentsActivity.class);
		intent.putExtra(SHOULD_START_BILL_PAY, shouldStartBillPay);
		intent.putExtra(ACCOUNT_ID, accountID);
		intent.putExtra(SUB_ACCOUNT_ID, subAccountID);
		intent.putExtra(TRACKING_ID_PARAM,trackingId);
		intent.putExtra(CLOSE_APP_ON_BACK_PARAM, closeAppOnBack);
		return intent;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {

		return null;
	}
	
	@Override
	public String getBatchReportTrackingId() {
		String trackingId = getIntent().getStringExtra(TRACKING_ID_PARAM);
		return trackingId;
	}


	/**
	 * The header is added only when the click interrupt, row text and tracking id are all
	 * non-empty, and the page view is reported before it is attached.
	 */
	public void initRowAdBean(final PIAPaymentsActivity context, ListView paymentsList, MarketingDataBean marketingData) {
		if (marketingData != null) {
			RowAdBean billsRowAdBean = marketingData.getBillsRowAdBean();
			if (billsRowAdBean != null) {
				String rowClickInterrupt = billsRowAdBean.getRowClickInterrupt();
				String rowText = billsRowAdBean.getRowText();
				String trackingId = billsRowAdBean.getTrackingId();
				if (!TextUtils.isEmpty(rowClickInterrupt) && !TextUtils.isEmpty(rowText) && !TextUtils.isEmpty(trackingId)) {
					reportbillsRowAdBeanHeader(context, billsRowAdBean);
					View headerView = getBillsRowAddHeaderView(context, billsRowAdBean);
					paymentsList.addHeaderView(headerView);
				}
			}
		}
	}

	/**
	 * Sub-events combine the payable-bills counts, when present, with a testName that defaults to
	 * "ValidateFastPayDemand" unless the ad supplies a non-empty one.
	 */
	private void reportbillsRowAdBeanHeader(PIAPaymentsActivity context,	RowAdBean billsRowAdBean) {
		String trackingId = billsRowAdBean.getTrackingId();
		SubEvent subEvents = new SubEvent();
		SubEvent payableBillsSubEvents = Reporter.getInstance(context).getNumOfPayableBillsSubEvents();
		if(payableBillsSubEvents != null){
			subEvents.addSubEvents(payableBillsSubEvents);
		}
		// default test name, replaced by the server's one when present
		String  testName = "ValidateFastPayDemand";
		String serverTestName = billsRowAdBean.getTestName();
		if(!TextUtils.isEmpty(serverTestName)){
			testName = serverTestName;
		}
		subEvents.addSubEvent("testName", testName);
		String eventKey = "PV-OBillsRowAD";
		LinkedHashMap<String, String> eventAddData = null;
		reportEvent(eventKey, trackingId, subEvents, eventAddData);
	}


	private View getBillsRowAddHeaderView(PIAPaymentsActivity context, RowAdBean billsRowAdBean) {
		// A component equal to PAY_ANY_ONE_TEST_A picks the pay-anyone button layout and adds
		// "-TEST_A" to the click event key; any other value, null included, picks the plain ad
		// layout with the ad's row text.
		final boolean isTestA = (billsRowAdBean.getComponent() != null && billsRowAdBean.getComponent().equals(RowAdBean.PAY_ANY_ONE_TEST_A));
		String testName = "";
		if (isTestA) {
			testName = "-TEST_A";
		}
		View.OnClickListener payAnyoneOnClick = getPayAnyoneOnClick(context, billsRowAdBean, testName);
		View headerView;
		if(isTestA){
			headerView =  ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bills_row_pay_anyone_button, null, false);
			TextView payAnyoneTextView = (TextView) headerView.findViewById(R.id.bills_row_pay_anyone_TextView);
			payAnyoneTextView.setText(ReplacableText.PAY_ANYONE.getText());
			View payAnyoneButton = headerView.findViewById(R.id.bills_row_pay_anyone_button);
			payAnyoneButton.setOnClickListener(payAnyoneOnClick);
		} else {
			headerView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bills_row_ad_layout, null, false);
			String rowText = billsRowAdBean.getRowText();
			TextView textView = (TextView) headerView.findViewById(R.id.bills_row_ad_text);
			textView.setText(rowText);
		}
		// The same listener is on the whole header, so in the button layout both the button and
		// the row around it open the interrupt.
		headerView.setOnClickListener(payAnyoneOnClick);
		return headerView;
	}


	/**
	 * Reports the click, then opens the ad's interrupt with the tracking id appended; for example,
	 * interrupt "X" and id "T1" give "X&trackingID=T1". The Mixpanel source is set before the
	 * Mixpanel event is sent.
	 */
	private View.OnClickListener getPayAnyoneOnClick(final PIAPaymentsActivity context, final RowAdBean billsRowAdBean, final String testName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String rowClickInterrupt = billsRowAdBean.getRowClickInterrupt();
				String trackingId = billsRowAdBean.getTrackingId();
				String eventKey = "A-OBillsRowAD-Clicked" +testName;
				reportEvent(eventKey, trackingId,null,null);
				WebViewInteruptClient webViewInteruptClient = new WebViewInteruptClient(context);
				if (webViewInteruptClient != null) {
					webViewInteruptClient.doInterupt(null, (rowClickInterrupt +"&trackingID="+trackingId));
				}
				
				MixpanelEvent.setSource(getMixPanelSource());
				Reporter.getInstance(context).reportEvent(new MixpanelEvent("Pay any bill",true));
			}

		};
	}

	/**
	 * Same as the header click but with no test suffix and no Mixpanel event, and the interrupt is
	 * skipped when the ad's interrupt string is empty.
	 */
	public void billsRowAdOnClickWithMarketing(MarketingDataBean marketingUtil) {
		RowAdBean rowAdBean = getRowAdBean(marketingUtil);
		if (rowAdBean != null) {
			String trackingId = rowAdBean.getTrackingId();
			String eventKey = "A-OBillsRowAD-Clicked";
			LinkedHashMap<String, String> addData = null;
			reportEvent(eventKey, trackingId,null,addData);
			WebViewInteruptClient webViewInteruptClient = new WebViewInteruptClient(this);
			if (webViewInteruptClient != null) {
				String rowClickInterrupt = rowAdBean.getRowClickInterrupt();
				if (!TextUtils.isEmpty(rowClickInterrupt)) {
					webViewInteruptClient.doInterupt(null, (rowClickInterrupt + "&trackingID=" + trackingId));
				}
			}
		}
	}
	

	/**
	 * Reads only cached marketing data and shows the reward item only when the reward amount is
	 * non-empty; otherwise the item keeps its visibility from the menu resource. The page view is
	 * reported each time the menu is built, so one is sent on every invalidateOptionsMenu.
	 */
	public static void addPaymentRewardMenu(final AbstractActivity activity, final Menu menu, String batchReportScreenName) {
		MarketingDataBean data = (MarketingDataBean) DataProvider.getInstance(activity).getCachedData(Urls.MARKETING_DATA);
		PaymentRewardBean paymentRewardBean = null;
		if (data != null) {
			paymentRewardBean = data.getPaymentRewardBean();
		} 
		String rewardText = null;
		if (paymentRewardBean != null) {
			rewardText = paymentRewardBean.getAmount();
		}
		if (!TextUtils.isEmpty(rewardText)) {
			String trackingId = null;
			if (paymentRewardBean != null) {
				trackingId = paymentRewardBean.getTrackingId();
			} 
			String eventKey =  "PV-" + batchReportScreenName + "-rewardsButton";
			SubEvent subEvents = new SubEvent();
			activity.reportEvent(eventKey, trackingId, subEvents, null);
			final MenuItem item = menu.findItem(R.id.action_bar_present);
			item.setVisible(true);
			item.getActionView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menu.performIdentifierAction(item.getItemId(), 0);
				}
			});
		}
	}

	@Override
	public String getMixPanelSource() {
		return "bills list";
	}

}
