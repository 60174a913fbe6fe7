/*
 * Shows the user's transactions in four sections by date: this week, last week, two weeks ago, and
 * older. On create it shows a progress indicator, registers a content observer on the transactions
 * URI and starts a DBFetchTask that parses that URI with a TransactionSaxHandler. The observer
 * runs the same fetch again whenever that URI changes. On success, each dated transaction is
 * sorted against three midnight boundaries, each non-empty group gets a header and its own
 * adapter, and a MultiAdapter combining them is set on the list. Tapping a transaction opens one
 * of two account-details screens, passing along the tracking ID from the launching intent.
 */
package com.elrezo.check.reports;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.DBFetchTask;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.BillsHeaderViewController;
import com.elrezo.check.data.transaction.TransactionBean;
import com.elrezo.check.data.transaction.TransactionListAdapter;
import com.elrezo.check.data.transaction.TransactionSaxHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class PIATransactionsActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener, Reportable {
	private static final String LOG_TAG = "PIATransactionsActivity";
	/**
	 * Weeks start on Monday whatever the device locale; changing this moves all three section
	 * boundaries.
	 */
	private static final int FIRST_DAY_OF_WEEK = Calendar.MONDAY;

	/**
	 * Each successful fetch replaces this with a new adapter instead of updating the old one.
	 */
	private MultiAdapter _adapter;

	/**
	 * Null until doOnCreate assigns it; getContentObservers passes it to the base class.
	 */
	protected ContentObserver _observer;

	/** Called when the activity is first created. */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.transactions_layout);
		super.doOnCreate(savedInstanceState);

		setTitle("Reports");

		// Only the success callback hides the spinner, so it stays visible after a failure or a
		// result of the wrong type.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		getList().setOnItemClickListener(this);

		Uri transactionsUri = PIASettingsManager.XML_URIs.TRANSACTIONS_URI;
		// Built on the activity's handler, so onChange runs there and does a full refetch and
		// rebuild.
		_observer = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				getTransactions();
			}
		};
		// Passing false means only changes to this exact URI trigger a reload, not changes to URIs
		// below it.
		getContentResolver().registerContentObserver(transactionsUri, false, _observer);

		// Initial load; after this, reloads come only from the observer.
		getTransactions();
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * Each call starts a new asynchronous task, so several change notifications can lead to
	 * several fetches, and each one that succeeds replaces the adapter.
	 */
	private void getTransactions() {
		final PIATransactionsActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {
			public void success(Object output) {
				// A null result is only logged; the list and the spinner are left as they were.
				if (output == null) {
					ClientLog.e(LOG_TAG, "getTransactions got null in caller");
				} else if (output instanceof List<?>) {
					List<TransactionBean> list = (List<TransactionBean>) output;
					List<TransactionBean> thisWeek = new ArrayList<TransactionBean>();
					List<TransactionBean> lastWeek = new ArrayList<TransactionBean>();
					List<TransactionBean> last2Week = new ArrayList<TransactionBean>();
					List<TransactionBean> overTwoWeeks = new ArrayList<TransactionBean>();

					Calendar thisWeekCalendar = Calendar.getInstance();
					Calendar lastWeekCalendar = Calendar.getInstance();
					Calendar last2WeekCalendar = Calendar.getInstance();

					// Calendar numbers Sunday as 1 and Monday as 2, so today minus Monday gives
					// days since the week began. Wednesday (4) gives 2; Sunday (1) gives -1,
					// wrapped to 6.
					int currentDay = thisWeekCalendar.get(Calendar.DAY_OF_WEEK);
					int firstDayDistanceToThisWeek = currentDay - FIRST_DAY_OF_WEEK;
					if (firstDayDistanceToThisWeek < 0) {
						firstDayDistanceToThisWeek += 7;
					}

					// Each calendar came separately from getInstance, so each moves back from now.
					// On a Wednesday the boundaries are this Monday, the Monday before and the
					// Monday before that, each at 00:00.
					setDate(thisWeekCalendar, firstDayDistanceToThisWeek);
					setDate(lastWeekCalendar, firstDayDistanceToThisWeek + 7);
					setDate(last2WeekCalendar, firstDayDistanceToThisWeek + 7 + 7);

					if (list != null) {
						for (TransactionBean transactionBean : list) {
							// Transactions with no normalized date are left out of every section.
							if (transactionBean.getNormalizedDate() != null) {
								long transDate = transactionBean.getNormalizedDate().getTime();

								// Checks run newest first with >=, so a transaction at exactly
								// Monday 00:00 goes into the newer week. Future-dated transactions
								// also fall into this week.
								if (transDate >= thisWeekCalendar.getTimeInMillis()) {
									thisWeek.add(transactionBean);
								} else if (transDate >= lastWeekCalendar.getTimeInMillis()) {
									lastWeek.add(transactionBean);
								} else if (transDate >= last2WeekCalendar.getTimeInMillis()) {
									last2Week.add(transactionBean);
								} else {
									overTwoWeeks.add(transactionBean);
								}
							}
						}
					}

					// Sections are added from newest to oldest, and only non-empty groups get a
					// header.
					Collection<MultiAdapter.NamedList> lists = new ArrayList<MultiAdapter.NamedList>();

					if (thisWeek != null && thisWeek.size() != 0) {
						BillsHeaderViewController billsHeaderViewController = new BillsHeaderViewController(activity,
								"This week");
						TransactionListAdapter transactionsListAdapter = new TransactionListAdapter(activity);
						transactionsListAdapter.setList(thisWeek);
						lists.add(new MultiAdapter.NamedList(billsHeaderViewController, transactionsListAdapter));
					}
					if (lastWeek != null && lastWeek.size() != 0) {
						BillsHeaderViewController billsHeaderViewController = new BillsHeaderViewController(activity,
								"Last week");
						TransactionListAdapter transactionsListAdapter = new TransactionListAdapter(activity);
						transactionsListAdapter.setList(lastWeek);
						lists.add(new MultiAdapter.NamedList(billsHeaderViewController, transactionsListAdapter));
					}
					if (last2Week != null && last2Week.size() != 0) {
						BillsHeaderViewController billsHeaderViewController = new BillsHeaderViewController(activity,
								"2 weeks ago");
						TransactionListAdapter transactionsListAdapter = new TransactionListAdapter(activity);
						transactionsListAdapter.setList(last2Week);
						lists.add(new MultiAdapter.NamedList(billsHeaderViewController, transactionsListAdapter));
					}
					if (overTwoWeeks != null && overTwoWeeks.size() != 0) {
						BillsHeaderViewController billsHeaderViewController = new BillsHeaderViewController(activity,
								"Over two weeks");
						TransactionListAdapter transactionsListAdapter = new TransactionListAdapter(activity);
						transactionsListAdapter.setList(overTwoWeeks);
						lists.add(new MultiAdapter.NamedList(billsHeaderViewController, transactionsListAdapter));
					}

					// When no transaction has a date, the MultiAdapter gets an empty collection,
					// and the list shows nothing once the spinner is hidden.
					_adapter = new MultiAdapter(activity, lists);
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);
					getList().setAdapter(_adapter);
				} else {
					// Any result that is not a List is only logged, and the spinner stays up just
					// as for null.
					ClientLog.e(LOG_TAG, "Error! got wrong type: " + output);
				}
			}

			public void failure(Object output, String reason) {
				ClientLog.e(LOG_TAG, "Error! " + reason);
			}
		};

		// The task reads the same URI the observer watches, so a change notification reloads
		// exactly the data shown.
		DBFetchTask dbFetchTask = new DBFetchTask(caller, getApplication(), new TransactionSaxHandler());
		dbFetchTask.execute(PIASettingsManager.XML_URIs.TRANSACTIONS_URI);
	}

	/**
	 * Changes the given calendar in place: moves it back daysBefore days, then sets it to
	 * midnight. Wednesday 15:30 with 2 gives Monday 00:00:00.000.
	 */
	private void setDate(Calendar calendar, int daysBefore) {
		calendar.add(Calendar.DATE, daysBefore * -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private ListView getList() {
		return (ListView) findViewById(R.id.transactionsItemsList);
	}

	/**
	 * A null or empty trackingId is replaced by a new client-prefixed ID. An intent built here
	 * therefore always carries a non-empty "trackingID" extra, which onItemClick and
	 * getBatchReportTrackingId read back.
	 */
	public static Intent getCreationIntent(Activity creatingActivity, String trackingId) {

		if (TextUtils.isEmpty(trackingId)) {
			trackingId = ReportsUtils.generateClientTrackingId();
		}

		Intent ret = new Intent(creatingActivity, PIATransactionsActivity.class);
		ret.putExtra("trackingID", trackingId);

		return ret;
	}

	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		ClientLog.d(LOG_TAG, "onItemClick started");

		// Rows whose item is not a TransactionBean are ignored.
		if (listView.getItemAtPosition(position) instanceof TransactionBean) {
			final TransactionBean selectedItem = (TransactionBean) listView.getItemAtPosition(position);

			if (selectedItem != null) {
				reportEventGoogle(getScreenId(), "TransactionAccount", selectedItem.getProviderName(), position);
			}

			final String trackingId = getIntent().getStringExtra("trackingID");
			final PIATransactionsActivity activity = this;

			// The screen is chosen asynchronously. On success, the native details screen opens
			// with the sub-account ID from the returned BillBean. On failure, the other details
			// screen opens with the transaction's own sub-account ID.
			PIAAccountDetailsNativeActivity.checkShouldUseAccountDetailsNativeActivity(this,
					selectedItem.getAccountId(), selectedItem.getSubAccountId(), new ServiceCaller<BillBean>() {
						@Override
						public void success(BillBean output) {
							Intent detailsIntent = PIAAccountDetailsNativeActivity.getCreationIntent(
									activity,
									selectedItem.getAccountId(), output.getSubAccountID(),
									"finance", trackingId);
							startActivity(detailsIntent);
						}

						@Override
						public void failure(Object output, String reason) {
							Intent detailsIntent = PIAAccountDetailsActivity.getCreationIntent(activity,
									selectedItem.getAccountId(), 0, "finance",
									selectedItem.getSubAccountId(), trackingId);
							startActivity(detailsIntent);
						}
					});
		}
	}

	@Override
	public String getScreenId() {
		return "/Reports/Transactions";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> contentObservers = new ArrayList<ContentObserver>();
		contentObservers.add(_observer);
		return contentObservers;
	}

	@Override
	public String getBatchReportScreenName() {
		return "S152";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		// Reads the extra that getCreationIntent sets; null if the activity was started with an
		// intent that lacks it.
		String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		// This screen reports no sub-events.
		return null;
	}
}
