/*
 * Settings screen that lists the bills whose product config is marked configured, each with a
 * button to clear its billing details. Bills are fetched through DataProvider for Urls.BILLS. The
 * success callback filters them and pushes them into a BillerClearListAdapter, which is created on
 * the first result and reused afterwards. Two content observers drive updates: one on the bills
 * summary URI runs the fetch again, and one on the BILLS fetch URI updates the "updating" state.
 * Both observers are also handed to the base class through getContentObservers. The view event
 * PV-S249 is reported on create, and the exit event PE-S249 on pause.
 */
package com.elrezo.check.billpay.billers;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.data.payments.BillBean;

import java.util.ArrayList;
import java.util.List;

public class BillerClearActivity extends PIAAbstractActivity
{
	private final static String LOG_TAG = BillerClearActivity.class.getSimpleName();
	private ContentObserver _observer;
	private ContentObserver _fetchObserver;
	
	@Override
	protected void doOnCreate(Bundle bundle)
	{
		setContentView(R.layout.bill_pay_clear_payment_sources);
		super.doOnCreate(bundle);
		setTitle("Bill Pay Settings");
		((TextView)findViewById(R.id.billPayClearPaymentSecurityMajorTitle)).setText("Clear Biller Accounts:");
		((TextView)findViewById(R.id.billPayClearPaymentSecurityMinorTitle)).setText("Clearing the billing details will erase all Bill Pay information you enterted to set up the account.");
		// Runs on getHandler()'s thread; each change to the summary URI fetches again and
		// repopulates the list.
		_observer = new ContentObserver(getHandler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "onChange started");
				getConfiguredBillers();
			}

		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI,
				false, _observer);
		
		initFetchObserver();
		
		getConfiguredBillers();
		
		reportBillsPay(BillPayReceiptsListActivity.getProps("PV-S249"));
	}
	
	
	private void initFetchObserver()
	{
		// The null check keeps this observer from being created and registered twice if the method
		// runs again.
		if(_fetchObserver == null)
		{
			_fetchObserver = new ContentObserver(getHandler())
			{
				@Override
				public void onChange(boolean selfChange)
				{
					ClientLog.logObserverChange(LOG_TAG, "_fetchObserver");
					// Points the updating state at the same fetch URI this observer is registered
					// on.
					setUpdating(_regularUpdateHandler, toFetchUri(Urls.BILLS));
				};
						
			};
			getContentResolver().registerContentObserver(toFetchUri(Urls.BILLS),
					false, _fetchObserver);
		}
	}
	
	@Override
	protected void onPause()
	{
		reportBillsPay(BillPayReceiptsListActivity.getProps("PE-S249"));
		super.onPause();
	}
	
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	};

	public static Intent getCreationIntent(AbstractActivity activity)
	{
		Intent intent = new Intent(activity,BillerClearActivity.class);
		return intent;
	}

	private void getConfiguredBillers()
	{
		ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>()
		{
			@Override
			public void success(BillsBean data)
			{
				List<BillBean> list = data.getBillsList();
				// A null list, like any failure below, leaves the rows as they were.
				if(list != null)
				{
					populateViews(list);
				}
			}
			@Override
			public void failure(Object data, String description)
			{
			}
		};
		
		DataProvider.getInstance(this).getData(
				Urls.BILLS, caller, false);
	}

	private void populateViews(List<BillBean> unfillertedList)
	{
		List<BillBean> fillertedList = getConfiguredBillers(unfillertedList);
		ListView listView = (ListView)findViewById(R.id.billPayListView);
		BillerClearListAdapter adapter = (BillerClearListAdapter)listView.getAdapter();
		// The adapter is created and attached on the first result; later results replace its list
		// and notifyDataSetChanged redraws the rows.
		if(adapter == null)
		{
			adapter = new BillerClearListAdapter(this);
			adapter.setList(fillertedList);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.setList(fillertedList);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Keeps only bills that have a product config reporting isConfigured(), in their original
	 * order; for example, bills with a null config, a configured config and an unconfigured config
	 * give a single row.
	 */
	private List<BillBean> getConfiguredBillers(List<BillBean> unfillertedList)
	{
		List<BillBean> result = new ArrayList<BillBean>();
		for (BillBean paymentItemBean : unfillertedList)
		{
			if( (paymentItemBean.getProductConfigBean() != null) &&
			    (paymentItemBean.getProductConfigBean().isConfigured()))
			{
				result.add(paymentItemBean);
			}
		}
		return result;
	}


	@Override
	public String getScreenId()
	{
		return "/BillerClearActivity";
	}
	
	@Override
	protected boolean isScreenSupportPromotions()
	{
		return false;
	}
	
	@Override
	protected List<ContentObserver> getContentObservers()
	{
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		// The list is built from the fields, so an observer that has not been created yet is added
		// as null.
		result.add(_observer);
		result.add(_fetchObserver);
		return result;
	}
}
