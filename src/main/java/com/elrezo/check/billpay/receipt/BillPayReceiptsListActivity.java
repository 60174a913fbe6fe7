/*
 * Shows the user's bill-payment receipts as a list split into dated sections, optionally narrowed
 * to one bill. On create, the screen enters a loading state, registers a content observer on the
 * receipts URI and requests receipts; each later change at that URI repeats the request. A
 * successful response is optionally filtered by the bill identifier extra. A second request then
 * fetches marketing data, and only when that returns or fails are the receipts grouped and bound
 * to a MultiAdapter. The screen name set on success (S250, S252 or S253) is reused by item clicks
 * to label their analytics events.
 */
package com.elrezo.check.billpay.receipt;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.data.payments.BillsHeaderViewController;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillPayReceiptsListActivity extends PIAAbstractActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Re-runs getPaymentHistory whenever the receipts URI reports a change; it is created and
	 * registered in doOnCreate and is null before that.
	 */
	protected ContentObserver _historyObserver;
	public static String DatePatternMMddyy = "MM/dd/yyyy";

	private static final String CATEGORY = "/BillPayReceiptsListActivity";
	private static final String LOG_TAG = "BillPayReceiptsListActivity";


	/**
	 * Optional intent extra keys, written by getCreationIntent and read back by doOnCreate,
	 * isPerProviderFiltered and getBillIdentifier.
	 */
	private static final String PROVIDER_NAME_EXTRA = "PROVIDER_NAME_EXTRA";
	private static final String BILL_IDENTIFIER_EXTRA = "BILL_IDENTIFIER_EXTRA";
	/**
	 * Screen id from the last successful receipts response: S250 unfiltered, S252 filtered with
	 * results, S253 filtered with none. It is null until the first success.
	 */
	private String _name;

	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.bill_pay_receipts_list);
		super.doOnCreate(savedInstanceState);

		setTitle("Reports");

		Intent intent = getIntent();
		// With no provider name, the title falls back to the generic payment-history text. A
		// non-empty name also switches grouping to years (see isPerProviderFiltered).
		String name = intent.getStringExtra(PROVIDER_NAME_EXTRA);
		if (TextUtils.isEmpty(name)) {
			name = ReplacableText.PAYMENT_HISTORY.getText();
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);

		hideView(R.id.gray_left_pipe);
		// Stays in the loading state until populateList(list, data) hides the progress and shows
		// the list, or the request fails.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.historyList).setVisibility(View.GONE);

		ListView list = getList();
		list.setOnItemClickListener(this);

		// onChange is delivered through getHandler(), and each change triggers a full refetch
		// rather than an incremental update.
		_historyObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				getPaymentHistory();
			}
		};

		// notifyForDescendants is false, so only changes reported for exactly this URI trigger a
		// refetch.
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.PAYMENT_RECEIPTS_URI, false,
				_historyObserver);

		getPaymentHistory();
	}

	/**
	 * Builds an analytics property map that keeps insertion order: "event" first, then "timestamp"
	 * as epoch milliseconds in decimal. For example, a clock reading of 1500 ms gives "1500".
	 */
	public static LinkedHashMap<String, String> getProps(String event) {

		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();

		props.put("event", event);

		Calendar calendar = Calendar.getInstance();
		String dateStr = Long.valueOf(calendar.getTimeInMillis()).toString();

		props.put("timestamp", dateStr);
		return props;
	}

	/**
	 * Back first closes the customer-support panel if it is showing; only when the panel is hidden
	 * does back leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if (BillsPayUtils.isCustomerSupportvisible()) {
			BillsPayUtils.closeCustomerSupport(this);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * The callbacks choose between three views. With no bill identifier, every receipt is shown
	 * and the screen is named S250. With an identifier, only that bill's receipts are shown
	 * (S252), or a no-payments message appears (S253) when the filtered list is null or empty.
	 */
	protected void getPaymentHistory() {

		ServiceCaller<ReceiptsBean> caller = new ServiceCaller<ReceiptsBean>() {

			@Override
			public void success(ReceiptsBean receiptsBean) {
				// The unfiltered list is read first but is replaced when a bill identifier extra
				// is present.
				List<BillPayReceiptBean> list = receiptsBean.getReceiptsList();
				BillIdentifier billIdentifier = getBillIdentifier();
				if (billIdentifier != null) {
					list = receiptsBean.getReceiptsList(billIdentifier);
					if (list != null && list.isEmpty() == false) {
						TextView emptyTextView = (TextView) findViewById(R.id.receipts_list_no_data);
						emptyTextView.setVisibility(View.GONE);

						// The spinner is left visible here; populateList(list, data) hides it once
						// the marketing data request finishes.
						findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

						findViewById(R.id.receipts_list_data).setVisibility(View.VISIBLE);

						populateList(list);
						setName("S252");
						Reporter.getInstance(BillPayReceiptsListActivity.this).reportEvent(new Event("PV-" + getName()));

					} else {
						TextView emptyTextView = (TextView) findViewById(R.id.receipts_list_no_data);
						emptyTextView.setText(ReplacableText.YOU_HAVE_NOT_MADE_ANY_PAYMENTS_TO_THIS_BILLER.getText());
						emptyTextView.setVisibility(View.VISIBLE);

						findViewById(R.id.loadingProgress).setVisibility(View.GONE);

						findViewById(R.id.receipts_list_data).setVisibility(View.GONE);
						setName("S253");
						Reporter.getInstance(BillPayReceiptsListActivity.this).reportEvent(new Event("PV-" + getName()));
					}

				} else {
					setName("S250");
					Reporter.getInstance(BillPayReceiptsListActivity.this).reportEvent(new Event("PV-" + getName()));
					// A null list leaves the screen in its loading state. An empty list still goes
					// through populateList, which clears the spinner and binds no sections.
					if (list != null) {
						populateList(list);
					}
				}
			}

			@Override
			public void failure(Object data, String reason) {
				ClientLog.e(LOG_TAG, "getReceiptsList failure " + reason);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				findViewById(R.id.historyList).setVisibility(View.VISIBLE);
				Toast.makeText(BillPayReceiptsListActivity.this, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_LONG).show();

			}
		};

		DataProvider.getInstance(this).getData(Urls.RECEIPTS, caller, false);
	}

	/**
	 * Pass null for either argument to omit that filter: a null or empty provider name and a null
	 * identifier are each treated as absent by the readers.
	 */
	public static Intent getCreationIntent(AbstractActivity activity,
			BillIdentifier billIdentifier, String providerName) {
		Intent result = new Intent(activity, BillPayReceiptsListActivity.class);
		result.putExtra(BILL_IDENTIFIER_EXTRA, billIdentifier);
		result.putExtra(PROVIDER_NAME_EXTRA, providerName);
		return result;
	}

	/**
	 * Receipts are not drawn until marketing data is requested. Failure is routed to
	 * success(null), so a failed request still renders the list, with the adapters receiving null
	 * marketing data.
	 */
	private void populateList(final List<BillPayReceiptBean> list) {

		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(final MarketingDataBean data) {

				populateList(list, data);

			}

			@Override
			public void failure(Object requestParams, String error) {
				success(null);
			}

		};

		DataProvider.getInstance(this).getData(Urls.MARKETING_DATA, dataCaller,
				false);

	}

	/**
	 * Builds one section per group key, each with a header controller titled by the key and its
	 * own BillPayHistoryAdatpter. An existing MultiAdapter is reset and given the new sources, so
	 * refetches from the observer replace the sections instead of stacking a second adapter. The
	 * first call installs a new adapter.
	 */
	public void populateList(List<BillPayReceiptBean> list,
			MarketingDataBean marketingData) {
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		showView(R.id.gray_left_pipe);
		findViewById(R.id.historyList).setVisibility(View.VISIBLE);
		List<MultiAdapter.NamedList> listsByMonths = new ArrayList<MultiAdapter.NamedList>();
		Map<String, List<BillPayReceiptBean>> beansByMonth;
		beansByMonth = prepareBeansByMonth(list);

		for (String key : beansByMonth.keySet()) {

			List<BillPayReceiptBean> currBeans = beansByMonth.get(key);

			boolean isPerProviderFiltered = isPerProviderFiltered();
			BillPayHistoryAdatpter adapter = new BillPayHistoryAdatpter(this, marketingData, isPerProviderFiltered);
			adapter.setList(currBeans);
			BillsHeaderViewController vc = new BillsHeaderViewController(this, key);
			listsByMonths.add(new MultiAdapter.NamedList(vc, adapter));
		}

		MultiAdapter monthsAdapter = (MultiAdapter) getList().getAdapter();
		if (monthsAdapter != null) {
			monthsAdapter.setData(new ArrayList<MultiAdapter.ExtendedAdapter>());
			monthsAdapter.setSources(listsByMonths);
			monthsAdapter.notifyDataSetChanged();
		} else {
			MultiAdapter newAdapter = new MultiAdapter(this, listsByMonths);
			ListView listView = getList();
			listView.setAdapter(newAdapter);
		}
	}

	/**
	 * True when a non-empty provider name extra was passed. This flag, not the bill identifier,
	 * decides year-only grouping and the adapters' per-provider mode.
	 */
	protected boolean isPerProviderFiltered() {
		Intent intent = getIntent();
		String providerName = intent.getStringExtra(PROVIDER_NAME_EXTRA);
		return TextUtils.isEmpty(providerName) == false;
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		getSupportMenuInflater().inflate(R.menu.payment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case android.R.id.home: {
			if (BillsPayUtils.isCustomerSupportvisible()) {
				BillsPayUtils.closeCustomerSupport(this);

			} else {
				// When support is hidden and back is disabled, home does nothing.
				if (isBackEnabled()) {
					super.onBackPressed();
				}
			}

			result = true;
		}
			break;

		case R.id.payment_menu_phone_support:
			if (BillsPayUtils.isCustomerSupportvisible() == false) {

				// The icon is switched to the disabled variant before the panel opens. A second
				// tap while the panel is showing does nothing.
				item.setIcon(R.drawable.actionbar_phone_support_disabled);

				LinkedHashMap<String, String> props = BillsPayUtils.getProps(
						"PV-SHD", this);
				reportBillsPay(props);
				BillsPayUtils.showCustomerSupport(this);

			}

			break;
		default:
			super.onOptionsItemSelected(item);
			result = false;

		}

		return result;
	}

	/* groups the sorted receipts by "Month Year", or by year only when filtered per provider */
	private Map<String, List<BillPayReceiptBean>> prepareBeansByMonth(
			List<BillPayReceiptBean> list) {

		// Sorts the caller's list in place by BillPayReceiptBean's natural order. Because the
		// result map is a LinkedHashMap, groups appear in the order of their first sorted receipt.
		Collections.sort(list);

		// Sorting dates must match this pattern; a null or unparsable date throws, and the receipt
		// falls into the "Unknown" group.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		Map<String, List<BillPayReceiptBean>> result = new LinkedHashMap<String, List<BillPayReceiptBean>>();

		for (BillPayReceiptBean bean : list) {

			String monthStr = "Unknown";
			List<BillPayReceiptBean> possibleList;
			try {
				Date date = format.parse(bean.getSortingDate());

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				String month = getMonth(calendar);
				// Date.getYear counts from 1900, so adding 1900 gives the calendar year. For a
				// date in the third month of year Y, the key is "March Y", or "Y" alone when
				// filtered per provider.
				int year = date.getYear() + 1900;
				if (isPerProviderFiltered()) {
					monthStr = String.valueOf(year);
				} else {
					monthStr = month + " " + year;
				}

			} catch (Exception e) {

			}

			// Appends to an existing group or starts a new one, so receipts sharing a key stay
			// together even if they are not adjacent after sorting.
			possibleList = result.get(monthStr);
			if (possibleList == null) {
				possibleList = new ArrayList<BillPayReceiptBean>();
				possibleList.add(bean);
				result.put(monthStr, possibleList);
			} else {
				possibleList.add(bean);
			}

		}

		return result;
	}

	/**
	 * Maps Calendar.MONTH to its English month name regardless of device locale; any value outside
	 * JANUARY through DECEMBER yields an empty string.
	 */
	public static String getMonth(Calendar calendar) {
		String result = "";
		switch (calendar.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			result = "January";
			break;
		case Calendar.FEBRUARY:
			result = "February";
			break;
		case Calendar.MARCH:
			result = "March";
			break;
		case Calendar.APRIL:
			result = "April";
			break;
		case Calendar.MAY:
			result = "May";
			break;
		case Calendar.JUNE:
			result = "June";
			break;
		case Calendar.JULY:
			result = "July";
			break;
		case Calendar.AUGUST:
			result = "August";
			break;
		case Calendar.SEPTEMBER:
			result = "September";
			break;
		case Calendar.OCTOBER:
			result = "October";
			break;
		case Calendar.NOVEMBER:
			result = "November";
			break;
		case Calendar.DECEMBER:
			result = "December";
			break;

		}
		return result;
	}

	private ListView getList() {
		return (ListView) findViewById(R.id.historyList);
	}

	public String getScreenId() {
		return CATEGORY;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only receipt rows react; any other kind of item at the clicked position is ignored.
		if (parent.getItemAtPosition(position) instanceof BillPayReceiptBean) {
			BillPayReceiptBean selectedItem = (BillPayReceiptBean) parent
					.getItemAtPosition(position);
			// An unmatched status reports no event, but the receipt still opens. Events read like
			// "A-S252-PaidPayment".
			if (selectedItem.getPaymentStatus() != null) {
				String name = getName();

				if (selectedItem.getPaymentStatus().equals(PaymentStatus.SENT))
					Reporter.getInstance(BillPayReceiptsListActivity.this).reportEvent(new Event("A-" + name + "-SentPayment"));
				else if (selectedItem.getPaymentStatus().equals(PaymentStatus.PAID))
					Reporter.getInstance(BillPayReceiptsListActivity.this).reportEvent(new Event("A-" + name + "-PaidPayment"));
				else if (selectedItem.getPaymentStatus().equals(PaymentStatus.FAILED))
					Reporter.getInstance(BillPayReceiptsListActivity.this).reportEvent(new Event("A-" + name + "-FailedPayment"));

			}

			Intent intent = ReceiptActivity.getCreationIntent(this,	selectedItem);
			startActivity(intent);
		}

	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * Exposes the single observer registered in doOnCreate as this screen's observer list.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_historyObserver);
		return result;
	}

	/**
	 * Returns null when no identifier extra was passed; the cast assumes any extra under this key
	 * holds a BillIdentifier.
	 */
	protected BillIdentifier getBillIdentifier() {
		Intent intent = getIntent();
		Serializable serializableExtra = intent
				.getSerializableExtra(BILL_IDENTIFIER_EXTRA);
		return (BillIdentifier) serializableExtra;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

}
