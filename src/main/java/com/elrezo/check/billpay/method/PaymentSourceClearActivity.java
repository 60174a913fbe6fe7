/*
 * Bill-pay settings screen that lists the user's configured payment methods through
 * PaymentMethodClearListAdapter. Two content observers drive it: one reloads the list when stored
 * payment methods change, and the other marks the screen as updating when a fetch of the
 * payment-methods URL is signalled. Both observers are handed to the base class through
 * getContentObservers.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.data.payments.PaymentMethodsBean;

import java.util.ArrayList;
import java.util.List;

public class PaymentSourceClearActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = PaymentSourceClearActivity.class.getSimpleName();
	private ContentObserver _observer;
	private ContentObserver _fetchObserver;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The list is loaded once here, just after both observers are registered, so that any
		// later change to stored methods triggers a reload through _observer.
		setContentView(R.layout.bill_pay_clear_payment_sources);
		super.doOnCreate(savedInstanceState);
		setTitle("Bill Pay Settings");
		_observer = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				getPaymentMethodsList();
			}
		};

		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.PAYMENT_METHODS_URI, false, _observer);
		initFetchObserver();
		getPaymentMethodsList();
		// The page-view event here and the page-exit event in onPause share the S210 screen code.
		reportBillsPay(BillPayReceiptsListActivity.getProps("PV-S210"));
	}
	
	private void initFetchObserver() {
		// The guard keeps a second call from registering a duplicate observer.
		if (_fetchObserver == null) {
			_fetchObserver = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					ClientLog.logObserverChange(LOG_TAG, "_fetchObserver");
					// This only flags the update state; the list itself is reloaded by _observer.
					setUpdating(_regularUpdateHandler, toFetchUri(Urls.PAYMENT_METHODS));
				}
			};
			getContentResolver().registerContentObserver(toFetchUri(Urls.PAYMENT_METHODS), false, _fetchObserver);
		}
	}
	
	
	@Override
	protected void onPause() {
		reportBillsPay(BillPayReceiptsListActivity.getProps("PE-S210"));
		super.onPause();
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static Intent getCreationIntent(AbstractActivity parent) {
		Intent intent = new Intent(parent, PaymentSourceClearActivity.class);
		return intent;
	}

	@Override
	public String getScreenId() {
		return "/PaymentSourceClearActivity";
	}
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	private void getPaymentMethodsList() {
		ClientLog.d(LOG_TAG, "getPaymentMethodsList started");
		// On failure only an error is logged, and the list on screen stays as it was.
		ServiceCaller<PaymentMethodsBean> paymentMethodsCaller = new ServiceCaller<PaymentMethodsBean>() {
			@Override
			public void success(PaymentMethodsBean data) {
				List<PaymentMethodBean> list = data.getAllPaymentMethodBeans();
				populateViews(list);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		
		DataProvider.getInstance(this).getData(Urls.PAYMENT_METHODS, paymentMethodsCaller, false);
	}

	/**
	 * Reuses the existing adapter, so a refresh only swaps its list and notifies the view; the
	 * first call creates the adapter and attaches it.
	 */
	private void populateViews(List<PaymentMethodBean> unfillertedList) {
		List<PaymentMethodBean> fillertedList = getConfiguredPaymentMethods(unfillertedList);
		ListView list = (ListView) findViewById(R.id.billPayListView);

		PaymentMethodClearListAdapter adapter = (PaymentMethodClearListAdapter) list.getAdapter();
		if (adapter == null) {
			adapter = new PaymentMethodClearListAdapter(this);
			adapter.setList(fillertedList);
			list.setAdapter(adapter);
		} else {
			adapter.setList(fillertedList);
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Keeps only configured methods, in their original order; an empty input gives an empty list.
	 */
	private List<PaymentMethodBean> getConfiguredPaymentMethods(List<PaymentMethodBean> unfillertedList) {
		List<PaymentMethodBean> result = new ArrayList<PaymentMethodBean>();
		for(PaymentMethodBean paymentItemBean: unfillertedList) {
			if (paymentItemBean.isConfigured()) {
				result.add(paymentItemBean);
			}
		}
		return result;		
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_observer);
		result.add(_fetchObserver);
		return result;
	}
}
