/*
 * Shows the bills as a checklist fetched from the web and reports the user's choice to the host
 * activity through finishFragment. A content observer on the all-bills summary URI refetches and
 * refreshes the list whenever bill data changes. It is active from activity creation until detach,
 * or until a bill is chosen. Clicking a bill stores it as the selection; the next button clears
 * the selection, and a fetch failure finishes the fragment without setting one. The host reads
 * getSelectedBillBean to decide where to go next.
 */
package com.elrezo.check.oneux.zip;

import android.database.ContentObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;

import java.util.List;

public class ZipReminderSelectionFragment extends AbstractFragment{

	private static final String CATEGORY = "/1ux/ZipReminderSelection";
	private static final String NAME = "ZipReminderSelectionFrag";
	/**
	 * Null means no bill chosen; set by an item click and cleared by the next button.
	 */
	private BillBean _selectedBillBean;
	private ContentObserver _billsObserver;

	private static final String LOG_TAG = "ZipReminderWelcomeFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		View layout = inflater.inflate(
				R.layout.one_ux_wizard_zip_reminder_selection_layout, container, false);

		FontUtils.setRobotoFont(getActivity(), layout);

		return layout;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		Reporter.getInstance(getActivity()).reportEvent(new Event("PV-" + NAME, getTrackingId()));
		final AbstractActivity activity = getMyActivity();
		// Shown before the first fetch; both fetch callbacks hide it.
		activity.showWaitDialog(ReplacableText.FETCHING.getText());
		fetchAndInitLayout(activity);
		// Any change to the bills summary reruns the fetch and refreshes the list in place.
		_billsObserver = new ContentObserver(activity.getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				fetchAndInitLayout(activity);
			}

		};
		activity.getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI,
				false, _billsObserver);

	}
	
	@Override
	public void onDetach() {
		AbstractActivity activity = getMyActivity();
		activity.getContentResolver().unregisterContentObserver(_billsObserver);
		super.onDetach();
	}
	
	/**
	 * On success it builds or refreshes the layout. On failure it hands control to the host, which
	 * acts on the current selection; the option 2 activity leaves the funnel when that selection
	 * is null.
	 */
	public void fetchAndInitLayout(final AbstractActivity activity) {
		DataProvider.getInstance(activity).getDataFromWeb(Urls.BILLS,
				new ServiceCaller<BillsBean>() {

					@Override
					public void success(BillsBean data) {
						initLayout(data);
						activity.hideWaitDialog();
					}

					@Override
					public void failure(Object data, String desc) {
						activity.finishFragment(ZipReminderSelectionFragment.this);
						activity.hideWaitDialog();
					}

				});
	}

	private void initLayout(BillsBean billsBean) {
		final AbstractActivity activity = getMyActivity();
		// Next is enabled only when every payee or scanned bill already has a due date.
		boolean isNextEnable = shouldEnableNext(billsBean.getBillsList());
		initDoneButton(isNextEnable);
		initSkip();
		setText(R.id.one_ux_wizard_zip_reminder_selection_textView1, ReplacableText.ONE_UX_ZIP_REMINDER_SELECTION_TEXT1.getText());
		setText(R.id.one_ux_wizard_zip_reminder_selection_textView2, ReplacableText.ONE_UX_ZIP_REMINDER_SELECTION_TEXT2.getText());
		setText(R.id.one_ux_wizard_zip_reminder_selection_textView3, ReplacableText.ONE_UX_ZIP_REMINDER_SELECTION_TEXT3.getText());
		setText(R.id.one_ux_wizard_zip_reminder_selection_textView4, ReplacableText.ONE_UX_ZIP_REMINDER_SELECTION_TEXT4.getText());
		initListView(activity, billsBean);
	}
	
	private void initSkip() {
		View v = findViewInFragmentRootView(R.id.one_ux_wizard_zip_reminder_selection_link);
		if (v != null){
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSkip();
				}
			});
		}
	}
	
	public void onSkip() {
		ClientLog.i(LOG_TAG, "onSkip");
		AbstractActivity activity = getMyActivity();
		Reporter
		.getInstance(activity)
		.reportEvent(
				new Event("A-" + NAME
						+ "-SkipWelcome"));
		Reporter
		.getInstance(activity)
		.reportEvent(
				(new AnalyticsEvent(CATEGORY,
						"SkipWelcome")));
		// Skip leaves the funnel only when the option 2 activity hosts the fragment; in any other
		// host it just reports the events.
		if (activity instanceof ZipReminderFragmentsOption2Activity){
			((ZipReminderFragmentsOption2Activity)activity).goToBillsList();
		}
	}

	public void initListView(final AbstractActivity activity, BillsBean freshBillsBean) {
		
		ListView listView = (ListView) findViewInFragmentRootView(R.id.one_ux_wizard_zip_reminder_selection_list);
		if (listView != null){
			ZipReminderSelectionAdapter adapter = (ZipReminderSelectionAdapter) listView
					.getAdapter();
			if (adapter != null){
				// On refresh the existing adapter and its bean objects are kept if every listed
				// bill still exists in the fresh data. The fresh normalized dates are copied in so
				// checkbox states update. A missing or added bill forces a new adapter on the fresh
				// list.
				List<BillBean> list = adapter.getList();
				// Example: an adapter holding 3 bills against fresh data with 4 resets at once.
				// With 3 and 3 it resets only if a listed bill is missing. A bill whose fresh due
				// date is null keeps its old normalized date.
				boolean forceReset = list.size() != freshBillsBean.getBillsList().size();
				for (BillBean bean : list) {
					BillBean freshBillBean = freshBillsBean.getBean(bean.getAccountID(), bean.getBillKey());
					if (freshBillBean == null) {
						forceReset = true;
						break;
					} else {
						if (freshBillBean.getDueDateAsDate() != null) {
							bean.setNormalizedDate(freshBillBean
									.getNormalizedDate());
						}
					}
				}
				if (forceReset){
					adapter = new ZipReminderSelectionAdapter(activity);
					adapter.setList(freshBillsBean.getBillsList());
					listView.setAdapter(adapter);
				} else{
					adapter.notifyDataSetChanged();
				}
			} else {
				adapter = new ZipReminderSelectionAdapter(activity);

				adapter.setList(freshBillsBean.getBillsList());
				listView.setAdapter(adapter);
			}
			// Taken from whichever adapter is now attached, so click positions index the same list
			// the rows were drawn from.
			final List<BillBean> list = adapter.getList();
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					Reporter
							.getInstance(activity)
							.reportEvent(
									new Event(
											"A-" + NAME
													+ "-itemClick",
											getTrackingId())
											.addSubEventParam(
													"position",
													position));
					Reporter
							.getInstance(activity)
							.reportEvent(
									(new AnalyticsEvent(CATEGORY,
											"itemClick")));

					AbstractActivity activity = getMyActivity();

					// Stops refreshes once a bill is chosen, before control passes to the linking
					// step.
					activity.getContentResolver().unregisterContentObserver(_billsObserver);

					_selectedBillBean = list.get(position);
					activity.finishFragment(ZipReminderSelectionFragment.this);
				}
			};
			// The same listener goes on the adapter and the ListView, so a tap on either the
			// checkbox or the row selects the bill.
			adapter.setOnItemClickListener(onItemClickListener);
			listView.setOnItemClickListener(onItemClickListener);
		}

	}

	/**
	 * Bills that are neither payee nor scanned are ignored, and an empty list yields true.
	 * Example: [payee with date, neither with no date, scanned with no date] gives false because
	 * of the third.
	 */
	public boolean shouldEnableNext(List<BillBean> billBeans) {
		boolean isNextEnable = true;
		for (BillBean billBean : billBeans) {
			if (!billBean.isPayee() && !billBean.isScanned()){
				continue;
			}
			if (billBean.getDueDateAsCalendar() == null) {
				isNextEnable = false;
			}
		}
		return isNextEnable;
	}

	public void initDoneButton(boolean isNextEnable) {
		final AbstractActivity activity = getMyActivity();
		View button = findViewInFragmentRootView(R.id.one_ux_wizard_zip_reminder_selection_button);
		if (button != null){
			button.setEnabled(isNextEnable);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Reporter
							.getInstance(activity)
							.reportEvent(
									new Event(
											"A-" + NAME + "-Next",
											getTrackingId()));
					Reporter
							.getInstance(activity)
							.reportEvent(
									(new AnalyticsEvent(CATEGORY,
											"Next")));
					
					// Next means no single bill is chosen; clearing an earlier selection sends the
					// host down its no-selection path.
					_selectedBillBean = null;
					activity.finishFragment(ZipReminderSelectionFragment.this);
					
				}
			});
		}

	}

	public BillBean getSelectedBillBean() {
		return _selectedBillBean;
	}

	@Override
	public String getScreenId() {
		return null;
	}

}
