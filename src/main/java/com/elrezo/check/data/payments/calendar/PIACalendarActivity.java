/*
 * Shows the user's bills on a month calendar, with a list below it of the bills due on the tapped
 * day. On create it registers two content observers and fetches the bills through DataProvider;
 * bind then groups the bills by due date into one map shared by the day-marking enricher and the
 * day-tap listener. The month heading text in _monthNameView is the shared state for navigation:
 * moveMonth parses it, shifts it and redraws through drawMonthCalendar. bind must have run before
 * navigation or day taps, because it assigns the calendar, heading and list views. A change under
 * the bills summary URI reruns getData and rebuilds everything.
 */
package com.elrezo.check.data.payments.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.accounts.history.CalendarAdapter;
import com.elrezo.check.data.accounts.history.CalendarEnricher;
import com.elrezo.check.data.accounts.history.CalendarMonthListener;
import com.elrezo.check.data.accounts.history.CalendarView;
import com.elrezo.check.data.accounts.history.CalendarViewHolder;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsListAdapter;
import com.elrezo.check.marketing.RowAdBean;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PIACalendarActivity extends PIAAbstractActivity implements Reportable {

	private static final String LOG_TAG = "PIACalendarActivity";

	private ListView _billsListView;
	private CalendarView _calendarView;
	private TextView _monthNameView;
	private CalendarEnricher _calendarEnricher;
	private Map<Date, List<BillBean>> _billsMap;
	private ContentObserver _observer;
	private ContentObserver _saveUserCredentialsObserver;

	@Override
	protected void doOnCreate(Bundle icicle) {
		try {
			setContentView(R.layout.calendar);
			super.doOnCreate(icicle);
			hideView(R.id.gray_left_pipe);
			// The spinner stays visible and the calendar stays hidden until getData's success
			// callback swaps them.
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
			findViewById(R.id.myCalendar).setVisibility(View.GONE);

			setTitle("Bills");

			Button buttonListView = (Button) findViewById(R.id.buttonListView);
			buttonListView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Reporter.getInstance(PIACalendarActivity.this).reportEvent(new MixpanelEvent("Bills/calendar").addProp("button", "list details"));

					ClientLog.d(LOG_TAG, "listView button clicked");
					// Finishing this activity is the whole of the switch to the list view, so
					// whatever screen launched the calendar comes back to the front.
					finish();

				}
			});
			// The observer runs on the activity handler. Any change under the bills summary URI,
			// descendants included because of the true flag below, refetches the bills and rebinds
			// the screen from scratch.
			_observer = new ContentObserver(getHandler()) {

				@Override
				public void onChange(boolean selfChange) {
					getData();
				}

			};

			this.getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, true, _observer);

			// A save-credentials event only rebuilds the options menu. It is registered without
			// descendants, so only that exact URI fires it.
			_saveUserCredentialsObserver = new ContentObserver(getHandler()) {

				@SuppressLint("NewApi")
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d(LOG_TAG, "_saveUserCredentialsObserver.onChange started");
					invalidateOptionsMenu();
				}

			};

			getContentResolver().registerContentObserver(PIASettingsManager.EventURIs.SAVE_USER_CREDENTIALS, false, _saveUserCredentialsObserver);

			getData();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * The fetch is asynchronous. On success the spinner is hidden even when data is null, but a
	 * null result leaves the calendar unbound. On failure the error is only logged and the spinner
	 * stays on screen.
	 */
	private void getData() {
		try {
			ClientLog.d(LOG_TAG, "getData started");

			ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
				@Override
				public void success(BillsBean data) {
					ClientLog.d(LOG_TAG, "received success from getData");
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);
					findViewById(R.id.myCalendar).setVisibility(View.VISIBLE);

					if (data != null) {
						List<BillBean> listXml = data.getBillsList();
						try {
							bind(listXml);
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
						}
						ClientLog.d(LOG_TAG, "success ended");
					}

				}


				@Override
				public void failure(Object data, String description) {
					ClientLog.e(LOG_TAG, "Error! " + description);
				}
			};
			DataProvider.getInstance(this).getData(Urls.BILLS, caller, false);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Rebuilds _billsMap on every call and drops bills that have no due date. Keys are Date
	 * objects, so a later lookup matches only when the computed Date equals the due date to the
	 * millisecond, time of day included.
	 */
	private void bind(List<BillBean> bills) {
		ClientLog.d(LOG_TAG, "bind started");

		_billsMap = new HashMap<Date, List<BillBean>>();
		if (bills != null) {
			for (BillBean bill : bills) {
				Date billDate = bill.getDueDateAsDate();
				if (billDate != null) {
					addToList(bill);
				}
			}
		}

		_calendarView = (CalendarView) findViewById(R.id.myCalendar);
		// The month listener and the enricher share this same map instance, so both see the same
		// grouping.
		CalendarMonthListener monthListener = new MyCalendarMonthListener(_billsMap);
		_calendarView.setMonthListener(monthListener);

		_monthNameView = (TextView) findViewById(R.id.month_name);

		_billsListView = (ListView) findViewById(R.id.calendarBillsList);

		// Rows that are not BillBean items, such as the footer, are ignored. A bill goes to the
		// first matching screen in this order: manual (the string parsed as a boolean), then
		// scanned, then payee, else generic account details. The trackingID from the launching
		// intent is passed along.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View
					view, int position, long l) {

				Object itemAtPosition = adapterView.getItemAtPosition(position);
				if (itemAtPosition instanceof BillBean) {
					BillBean billBean = (BillBean) itemAtPosition;
					if (billBean != null) {
						reportEventGoogle(getScreenId(), "Account", billBean.getTitle(), position);
					}
					String accountID = billBean.getAccountID();
					String trackingId = getIntent().getStringExtra("trackingID");
					if (Boolean.parseBoolean(billBean.getManual())) {
						Intent intent = PIAManualBillDetailsActivity.getCreationIntent(PIACalendarActivity.this, accountID);
						startActivity(intent);
					} else if (billBean.isScanned()) {
						Intent intent = OscarAccountDetailsActivity.getCreationIntent(PIACalendarActivity.this, billBean.getAccountID(), billBean.getSubAccountID(), trackingId);
						startActivity(intent);
					}
					else if (billBean.isPayee()) {
						Intent intent = PIAAccountDetailsNativeActivity.getCreationIntent(PIACalendarActivity.this, accountID, billBean.getSubAccountID(), "", trackingId);
						startActivity(intent);
					}
					else {
						Intent intent = PIAAccountDetailsActivity.getCreationIntent(PIACalendarActivity.this, accountID, PIAAccountDetailsActivity.CONTEXT_GET, "", billBean.getSubAccountID(), trackingId);
						startActivity(intent);
					}
				}

			}
		};
		_billsListView.setOnItemClickListener(listener);


		_calendarEnricher = new BillsCalendarEnricher(_billsMap);

		// This is the first day of the current month. It is formatted with the internal month
		// formatter because drawMonthCalendar parses it back with that same formatter.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.set(Calendar.DATE, 1);

		String month = CalendarAdapter._internalMonthNameFormatter.format(c.getTime());
		drawMonthCalendar(month);

		// Each arrow gets its own listener holding -1 or +1 months.
		findViewById(R.id.arrow_pie_l).setOnClickListener(new CalendarNavigationListener(CalendarNavigationListener.ADVANCE_BACKWARD));
		findViewById(R.id.arrow_pie_r).setOnClickListener(new CalendarNavigationListener(CalendarNavigationListener.ADVANCE_FORWARD));
		ClientLog.d(LOG_TAG, "bind ended");
	}

	/**
	 * Builds a sub-event holding the payable-bills count (when the Reporter has one) and a test
	 * name. The built-in default name is used only when the ad bean gives none.
	 */
	private void reportbillsRowAdBeanHeader(final PIACalendarActivity parent,
			final RowAdBean billsRowAdBean) {
		String trackingId = billsRowAdBean.getTrackingId();

		SubEvent subEvents = new SubEvent();
		SubEvent numOfPayableBillsSubEvents = Reporter.getInstance(parent).getNumOfPayableBillsSubEvents();
		if (numOfPayableBillsSubEvents != null) {
			subEvents.addSubEvents(numOfPayableBillsSubEvents);
		}
		String testName = "ValidateFastPayDemand_Calender_B";
		String tmpTestName = billsRowAdBean.getTestName();
		if (!TextUtils.isEmpty(tmpTestName)) {
			testName = tmpTestName;
		}
		subEvents.addSubEvent("testName", testName);
		reportEvent("PV-OBillsRowAD", trackingId, subEvents, null);
	}

	/**
	 * The returned listener reports the click, then passes the bean's interrupt string, with
	 * "&trackingID=" and the id appended, to a new WebViewInteruptClient.
	 */
	private View.OnClickListener getPayAnyoneOnClick(final PIACalendarActivity parent, final RowAdBean billsRowAdBean) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String rowClickInterrupt = billsRowAdBean.getRowClickInterrupt();
				String trackingId = billsRowAdBean.getTrackingId();
				reportEvent("A-OBillsRowAD-Clicked-TEST_B", trackingId, null, null);

				WebViewInteruptClient webViewInteruptClient = new WebViewInteruptClient(parent);
				if (webViewInteruptClient != null) {
					webViewInteruptClient.doInterupt(null, rowClickInterrupt + "&trackingID=" + trackingId);
				}
			}

		};
	}

	/**
	 * Groups bills by due date and creates the list on the first bill for a date. For example, two
	 * bills due on the same date end up in one list in input order.
	 */
	private void addToList(BillBean bill) {
		if (_billsMap.get(bill.getDueDateAsDate()) == null) {
			_billsMap.put(bill.getDueDateAsDate(), new ArrayList<BillBean>());
		}
		_billsMap.get(bill.getDueDateAsDate()).add(bill);
	}


	/**
	 * Shared by the arrow buttons to move the calendar by a fixed number of months per click.
	 */
	class CalendarNavigationListener implements View.OnClickListener {

		public final static int ADVANCE_BACKWARD = -1;
		public final static int ADVANCE_FORWARD = 1;

		private int _advanceBy;

		CalendarNavigationListener(int advanceBy) {
			_advanceBy = advanceBy;
		}

		@Override
		public void onClick(View arg0) {
			moveMonth(_advanceBy);
		}

	}

	/**
	 * The month string must be in the internal formatter's form. The heading is set first from the
	 * display formatter, so if building the adapter throws, the heading can show a month the grid
	 * does not. The old adapter is detached from the view before the new one replaces it.
	 */
	private void drawMonthCalendar(String month) {
		ClientLog.d(LOG_TAG, "drawMonthCalendar started with " + month);

		try {
			Date d = CalendarAdapter._internalMonthNameFormatter.parse(month);
			_monthNameView.setText(CalendarAdapter._displayMonthNameFormatter.format(d));

			Adapter a = _calendarView.getAdapter();
			if (a != null && a instanceof CalendarAdapter) {
				CalendarAdapter ca = (CalendarAdapter) a;
				ca.setCalendarView(null);
			}

			CalendarAdapter calendarAdapter = new CalendarAdapter(this, month, _calendarEnricher);
			_calendarView.setAdapter(calendarAdapter);
		} catch(Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		ClientLog.d(LOG_TAG, "drawMonthCalendar ended with " + month);
	}

	/**
	 * The current month is read back from the heading text rather than stored. Example: a December
	 * heading with +1 sets MONTH to 12, which the lenient GregorianCalendar rolls over to January
	 * of the next year. A parse failure shows a toast with the exception class and message.
	 */
	private void moveMonth(int advanceBy) {
		try {
			String currentDisplayedDate = _monthNameView.getText().toString();

			Date date = CalendarAdapter._displayMonthNameFormatter.parse(currentDisplayedDate);
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(date);
			c.set(GregorianCalendar.MONTH, c.get(GregorianCalendar.MONTH) + advanceBy);
			String newMonthToDisplay = CalendarAdapter._internalMonthNameFormatter.format(c.getTime());

			drawMonthCalendar(newMonthToDisplay);
		} catch (Exception e) {
			Toast.makeText( this, e.getClass().getName()+" : "+e.getMessage() , Toast.LENGTH_LONG ).show();
		}
	}


	/**
	 * Reacts to taps on calendar cells. Taps on days of the shown month fill the bills list; taps
	 * on spill-over days move the calendar.
	 */
	class MyCalendarMonthListener implements CalendarMonthListener {

		BaseAdapter _adapter;
		private Map<Date, List<BillBean>> _billsMap;

		MyCalendarMonthListener(Map<Date, List<BillBean>> billsMap) {
			super();
			ClientLog.i(LOG_TAG,"MyCalendarMonthListener ctor called");
			_billsMap = billsMap;
		}

		@Override
		public void onCurrentMonthClicked(final int day) {

			// The work is posted 100 ms later on a Handler bound to the calling thread's looper.
			// It rebuilds the tapped date from the heading month plus the day number, then looks
			// it up in the shared map.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (_billsMap != null) {
						try {
							String currentDisplayedDate = _monthNameView.getText().toString();
							ClientLog.i(LOG_TAG,"onCurrentMonthClicked called with currentDisplayedDate: " +currentDisplayedDate + " day: "+day);
							Date date = CalendarAdapter._displayMonthNameFormatter.parse(currentDisplayedDate);

							Calendar c = Calendar.getInstance();
							c.setTime(date);
							c.setTime(date);
							c.set(Calendar.DATE, day);

							List<BillBean> bills = _billsMap.get(c.getTime());
							// Checking the count makes sure the footer is inflated and added only
							// once across all taps.
							if (_billsListView.getFooterViewsCount() == 0) {
								View footer = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
										.inflate(R.layout.tabbed_list_footer_layout, null, false);
								_billsListView.addFooterView(footer);
							}
							if (bills == null || bills.size() == 0) {
								doEmptyList();
							} else {
								doBillsList(bills);
							}

						} catch (Exception e) {
							ClientLog.w(LOG_TAG, "Error!", e);
						}
					} else {
						ClientLog.w(LOG_TAG,"onCurrentMonthClicked called with _billsMap null");
					}
				}

			};
			final Handler h = new Handler();
			h.postDelayed(r, 100);


		}

		/**
		 * Reuses the current PaymentsListAdapter and only swaps its list. Otherwise it creates one
		 * and attaches it, for example after the empty adapter was showing.
		 */
		private void doBillsList(List<BillBean> bills) {
			showView(R.id.gray_left_pipe);
			if (_adapter != null && _adapter instanceof PaymentsListAdapter) {
				((PaymentsListAdapter)_adapter).setList(bills);
				_adapter.notifyDataSetChanged();
			} else {
				_adapter = new PaymentsListAdapter(PIACalendarActivity.this);
				((PaymentsListAdapter)_adapter).setList(bills);
				_billsListView.setAdapter(_adapter);
			}
		}

		/**
		 * Replaces the adapter only when an empty-list adapter is not already shown, so repeated
		 * taps on empty days do not rebuild it.
		 */
		private void doEmptyList() {
			hideView(R.id.gray_left_pipe);
			if (_adapter == null || !(_adapter instanceof EmptyBillsListAdapter)) {
				_adapter = new EmptyBillsListAdapter(PIACalendarActivity.this);
				_billsListView.setAdapter(_adapter);
			}
		}

		/**
		 * The tapped day is ignored; tapping a day from the next or previous month just moves the
		 * calendar one month.
		 */
		@Override
		public void onNextMonthClicked(int day) {
			moveMonth(CalendarNavigationListener.ADVANCE_FORWARD);
		}

		@Override
		public void onPreviousMonthClicked(int day) {
			moveMonth(CalendarNavigationListener.ADVANCE_BACKWARD);
		}

	}



	/**
	 * Marks each calendar cell from the shared due-date map.
	 */
	class BillsCalendarEnricher implements CalendarEnricher {

		private Map<Date, List<BillBean>> _billsMap;

		BillsCalendarEnricher(Map<Date, List<BillBean>> billsMap) {
			_billsMap = billsMap;
		}

		@Override
		public void enrich(CalendarViewHolder viewHolder, int dayInMonth, String month) {
			ClientLog.d(LOG_TAG, "enrich started with dayInMonth=" + dayInMonth + " month=" + month);
			try {
				Date date = CalendarAdapter._internalMonthNameFormatter.parse(month);

				Calendar c = Calendar.getInstance();
				c.setTime(date);
				c.set(GregorianCalendar.DAY_OF_MONTH, dayInMonth);

				// Days with no bills hide all four markers, so the state left on a recycled holder
				// is cleared.
				List<BillBean> bills = _billsMap.get(c.getTime());

				if (bills == null || bills.size() == 0) {
					viewHolder.getRedCircleView().setVisibility(View.GONE);
					viewHolder.getOrangeCircleView().setVisibility(View.GONE);
					viewHolder.getGreenCircleView().setVisibility(View.GONE);
					viewHolder.getBulletView().setVisibility(View.GONE);
				} else {
					boolean foundRed = false;
					boolean foundYellow = false;
					boolean foundGreen = false;
					for (BillBean bill : bills) {
						if ("red".equals(bill.getStatusColor().toLowerCase())) {
							foundRed = true;
						}
						if ("yellow".equals(bill.getStatusColor().toLowerCase())) {
							foundYellow = true;
						}
						if ("green".equals(bill.getStatusColor().toLowerCase())) {
							foundGreen = true;
						}
					}

					if (foundRed) {
						viewHolder.getRedCircleView().setVisibility(View.VISIBLE);
						viewHolder.getOrangeCircleView().setVisibility(View.GONE);
						viewHolder.getGreenCircleView().setVisibility(View.GONE);
						viewHolder.getBulletView().setVisibility(View.GONE);
					} else if (foundYellow) {
						viewHolder.getRedCircleView().setVisibility(View.GONE);
						viewHolder.getOrangeCircleView().setVisibility(View.VISIBLE);
						viewHolder.getGreenCircleView().setVisibility(View.GONE);
						viewHolder.getBulletView().setVisibility(View.GONE);
					} else if (foundGreen) {
						viewHolder.getRedCircleView().setVisibility(View.GONE);
						viewHolder.getOrangeCircleView().setVisibility(View.GONE);
						viewHolder.getGreenCircleView().setVisibility(View.VISIBLE);
						viewHolder.getBulletView().setVisibility(View.GONE);
					} else {
						viewHolder.getRedCircleView().setVisibility(View.GONE);
						viewHolder.getOrangeCircleView().setVisibility(View.GONE);
						viewHolder.getGreenCircleView().setVisibility(View.GONE);
						viewHolder.getBulletView().setVisibility(View.VISIBLE);
					}

				}

			} catch(Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
			ClientLog.d(LOG_TAG, "enrich ended with dayInMonth=" + dayInMonth + " month=" + month);

		}

	}

	@Override
	public LinkedHashMap<String, String> getAdditionalReportData() {
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

		SubEvent numOfPayableBillsSubEvents = Reporter.getInstance(this).getNumOfPayableBillsSubEvents();
		if (numOfPayableBillsSubEvents != null) {
			ret.put("subevent", numOfPayableBillsSubEvents.toString());
		}
		return ret;
	}

	@Override
	public String getScreenId() {
		return "/Overview/PaymentsDue/Calendar";
	}

	/**
	 * A null or empty tracking id is replaced with a newly generated client id, so the screen
	 * always starts with a trackingID extra.
	 */
	public static Intent getCreationIntent(AbstractActivity activity, String trackingId) {
		if (TextUtils.isEmpty(trackingId)) {
			trackingId = ReportsUtils.generateClientTrackingId();
		}

		Intent ret = new Intent(activity, PIACalendarActivity.class);
		ret.putExtra("trackingID", trackingId);
		return ret;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> ret = new ArrayList<ContentObserver>();
		ret.add(_observer);
		ret.add(_saveUserCredentialsObserver);
		return ret;

	}

	@Override
	public String getBatchReportScreenName() {
		return "S10Calendar";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return getIntent().getStringExtra("trackingID");
	}

	@Override
	public void onBackPressed() {
		Reporter.getInstance(this).reportEvent(new MixpanelEvent("Bills/calendar").addProp("button", "back"));
		super.onBackPressed();
	}

	@Override
	public String getMixPanelSource() {
		return "calendar";
	}

}
