/*
 * Screen that lists the fees of a payment hub and lets the user pick one. The PaymentHubBean
 * arrives through the arguments built by getCreationArguments. Once the activity is created, its
 * fee items are shown in a list through PaymentFeesAdapter. Tapping a row reports two analytics
 * events, stores the chosen amount on the hosting BillPayAbstractActivity and starts the
 * confirmation step. The same bean also supplies the header label and the page-view properties,
 * which list the fee amounts.
 */
package com.elrezo.check.billpay.paymentHub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.method.PMConfigFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FeeToPayFragment extends BillPayFragment implements PMConfigFragment, Reportable{

	private static String LOG_TAG = "FeeToPayFragment";
	private static final String PAYMENT_HUB_BEAN_EXTRA = "PAYMENT_HUB_BEAN_EXTRA";
		
	private PaymentFeesAdapter _adapter;

	/**
	 * Use these arguments for every new instance: getPaymentHubBean reads the bean back under the
	 * same key, and doOnActivityCreated and getGreenLabel dereference it without a null check.
	 */
	public static Bundle getCreationArguments(PaymentHubBean paymentHubBean){
		Bundle args = new Bundle();
		args.putSerializable(PAYMENT_HUB_BEAN_EXTRA, paymentHubBean);		
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView");
		final View v = inflater.inflate(R.layout.fee_to_pay_layout, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}
	
	protected PaymentHubBean getPaymentHubBean() {
		return (PaymentHubBean) getArguments().getSerializable(PAYMENT_HUB_BEAN_EXTRA);
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		ClientLog.d(LOG_TAG, "doOnCreate");
		PaymentHubBean mPaymentHub;
		mPaymentHub = getPaymentHubBean();
		PaymentFeeElementBean paymentFeeBean = mPaymentHub.getPaymentFeeBean();
		final ArrayList<FeeItem> feeItems = paymentFeeBean.getFeeItems();

		initList(feeItems);	
	}

	private void initList(final ArrayList<FeeItem> feeItems) {
		final ListView listView = getList();
		final BillPayAbstractActivity activity = getMyActivity();
		// The adapter is created once and reused; on a later call the new list is swapped in and
		// notifyDataSetChanged refreshes the rows rather than setting the adapter again.
		if (_adapter == null) {
			_adapter = new PaymentFeesAdapter(activity);
			_adapter.setList(feeItems);
			listView.setAdapter(_adapter);
		} else {
			_adapter.setList(feeItems);
			_adapter.notifyDataSetChanged();
		}
		
		// The listener is replaced on each call and captures feeItems directly, so row position
		// arg2 indexes the same list given to the adapter; the two must stay in step.
		getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				FeeItem feeItem = feeItems.get(arg2);
				onUserSelectedFee(feeItem);
			}
		});	
	}

	private void onUserSelectedFee(FeeItem feeItem) {
		final BillPayAbstractActivity myActivity = getMyActivity();
		// Nothing is reported or stored when the fragment has no activity. For a fee amount of
		// "5", the events are named "A-S81-SelectedFee-5" and "SelectedFee-5".
		if (myActivity != null){
			BillPayEvent billPayEvent = new BillPayEvent("A-" + getScreenName()+ "-SelectedFee-" + feeItem.getFeeAmount(), myActivity.getPaymentItemBean());
			Reporter.getInstance(myActivity).reportEvent(billPayEvent);			
			Reporter.getInstance(myActivity).reportEvent(new AnalyticsEvent(getScreenName(), "SelectedFee-" + feeItem.getFeeAmount()));
			myActivity.setFeeAmount(feeItem.getFeeAmount());
			myActivity.startConfirmFragment();
		}		
	}

	private ListView getList() {
		final ListView paymentsList = (ListView) findViewInFragmentRootView(R.id.paymentFeesList);
		return paymentsList;
	}

	@Override
	protected String getTrackingId() {
		return getPaymentItemBean().getTrackingID();
	}
	
	private String getScreenName() {
		String res = "S81";
		ClientLog.d(LOG_TAG, "getScreenName returns " + res);
		return res;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentFees";
	}

	@Override
	public String getBillpayTag() {
		return FeeToPayFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}
	
	/**
	 * Builds "PV-S81" page-view properties. A missing hub bean or fee bean is tolerated. When a
	 * fee list exists, a "fees" sub-event joins the amounts with commas, for example "5,10,15".
	 * Without a list, the sub-event string is still stored, just without "fees".
	 */
	public LinkedHashMap<String, String> getEnterProps(){
		LinkedHashMap<String, String> props = getProps("PV-" + getScreenName(), getPaymentItemBean());
		ArrayList<FeeItem> feeItems = null;
		SubEvent subEvents = new SubEvent();
		final PaymentHubBean paymentHubBean = getPaymentHubBean();
		PaymentFeeElementBean paymentFeeBean = null;
		if (paymentHubBean != null){
			paymentFeeBean = paymentHubBean.getPaymentFeeBean();
		}
		if (paymentFeeBean != null){
			feeItems = paymentFeeBean.getFeeItems();
		}
			
		final StringBuilder fees = new StringBuilder();
		if (feeItems != null){
			for (FeeItem feeItem : feeItems){
				if (fees.length() > 0){
					fees.append(',');
				} 
				fees.append(feeItem.getFeeAmount());
			}
			subEvents.addSubEvent("fees", fees.toString());
		}
		props.put(Events.SUBEVENT, subEvents.toString());
		return props;
	}
	
	@Override
	protected String getGreenLabel(){
		// The header text comes from the fee bean; unlike getEnterProps, this requires both the
		// hub bean and its fee bean to be present.
		PaymentFeeElementBean paymentFeeBean = getPaymentHubBean().getPaymentFeeBean();
		return paymentFeeBean.getFeeHeader();
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		// Redraws the header with the fee header text on each resume, before the base class
		// handles the resume.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}

	@Override
	public String getBatchReportScreenName() {
		return "S81";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
}
