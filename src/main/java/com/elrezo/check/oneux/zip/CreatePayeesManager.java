/*
 * Adds an anonymous biller through the API and then fetches fresh bills data to find the bill that
 * was created. The outcome is kept on the singleton. `_res` holds the state, `_BillBean` holds the
 * matched bill, and callers read them through isFinished, isFailed and getBillBean after a change
 * is announced on getListenToUri. Reporting is done while walking the bills list. Each call to
 * createPayees resets the state, so only the latest request's outcome can be read.
 */
package com.elrezo.check.oneux.zip;

import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

public class CreatePayeesManager {

	protected static final String LOG_TAG = "CreatePayeesManager";
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile CreatePayeesManager _instance = null;
	/**
	 * Request state: 0 while pending, -1 once the bills lookup succeeded, 1007 if either request
	 * failed.
	 */
	private int _res;
	/**
	 * Bill matched from the add response's accountID and subAccountID; null until the bills
	 * callback finds it.
	 */
	private BillBean _BillBean;

	public static CreatePayeesManager getInstance() {
		if(_instance == null) {
			synchronized (CreatePayeesManager.class) {
				if(_instance == null) {
					_instance = new CreatePayeesManager();
				}
			}
		}
		return _instance;
	}

	/**
	 * Used only as a change key; DataProvider listeners on this URI are told when `_res` reaches a
	 * final value.
	 */
	public static Uri getListenToUri() {
		return Uri.parse(LoginManager.commonServer + "/billpayment/addNewAnonymousBiller.htm");
	}

	// prevent from access
	private CreatePayeesManager() {
	}

	/**
	 * Starts the two-step flow: add the biller, then load bills. reportAll chooses between
	 * reporting every bill in the fresh list or only the newly matched one.
	 */
	public void createPayees(final AbstractActivity activity,
			final String trackingId, String payeeProviderID, String accountNumber,
            Double accountPreviousBalance, Calendar accountPreviousDueDate, final boolean reportAll) {
		final Reporter reporter = Reporter.getInstance(activity);
		// Reset so isFinished and isFailed both read false until one of the callbacks runs.
		_res = 0;
		ServiceCaller<String> addNewAnonymousBillerCaller = new ServiceCaller<String>() {

			@Override
			public void success(String xml) {
				
				ClientLog.i(LOG_TAG, "addNewAnonymousBiller success");
				Event event = new BillPayEvent(
						"AddAnonymousBillers-Success", "0", "0",
						new Timestamp(0), trackingId);
				reporter.reportEvent(event);

				// Kept in a final local so the nested bills callback can parse the add response
				// later.
				final String tempXML = xml;
				ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {

					@Override
					public void success(BillsBean billsBean) {
						// Cleared first so a parse failure leaves null rather than a match from an
						// earlier call.
						_BillBean = null;
						// Any exception while parsing or matching is swallowed, leaving
						// `_BillBean` null.
						try {
							String accountID = PlainXmlParser.getElementTextValue(tempXML, "accountID");
							String subAccountID = PlainXmlParser.getElementTextValue(tempXML, "subAccountID");
							_BillBean = (null == billsBean) ? null : billsBean.getBean(accountID, subAccountID);
							
						} catch (Exception e) {
						}
						
						List<BillBean> allBillsList = billsBean.getBillsList();
						for(BillBean bean: allBillsList) {
							// With reportAll false, only the bean equal to `_BillBean` is
							// reported; if no match was found, no bill is reported.
							if(!reportAll && !bean.equals(_BillBean)) {
								continue;
							}
							Event event = new BillPayEvent(
									"AddAnonymousBillerSuggestion-Success", bean.getAccountID(),
									bean.getBillKey(), new Timestamp(0), trackingId);
							// Each reported bill also sends the user-state event, Facebook and
							// AppsFlyer events, and a Mixpanel add-account event tagged with the
							// activity's source.
							reporter.reportEvent(new com.elrezo.check.reports.Event(Events.USER_STATE_0));
							reporter.reportEvent(event);
							activity.reportFacebookAchievedLevel("addAnonymousBill");
							activity.reportAppsFlyerEvent("addAccount");
							Reporter.getInstance(activity).reportEvent(MixpanelEvent.newAddAccountEvent("New account added",
									activity.getMixPanelSource(), bean.getMixPanelType(), bean.getFirstLine()));
						}
						
						
						// Set before notifyChange so listeners that react to the notification read
						// the finished state.
						_res = -1;
						DataProvider.getInstance(activity).notifyChange(getListenToUri());
					}

					@Override
					public void failure(Object data, String description) {
						ClientLog.e(LOG_TAG, "Error! " + description);
						// Same code as the outer failure, so isFailed cannot tell which of the two
						// requests failed.
						_res = 1007;
						DataProvider.getInstance(activity).notifyChange(getListenToUri());
					}
				};
				
				// Only the BILLS fetch drives the outcome; the overview and accounts refresh is
				// not awaited.
				DataProvider.getInstance(activity).getFreshData(Urls.BILLS, caller);
				DataProvider.getInstance(activity).refreshData(Urls.OVERVIEW, Urls.ACCOUNTS);
			}

			@Override
			public void failure(Object data, String description) {
				
				com.elrezo.check.reports.Event event = new com.elrezo.check.reports.Event("AddAnonymousBiller-Failure").addSubEventParam("description", description).addSubEventParam("data", data);
				event.setTrackingID(trackingId);
				Reporter.getInstance(activity).reportEvent(event);
				ClientLog.e(LOG_TAG, "Error! " + description);
				_res = 1007;
				DataProvider.getInstance(activity).notifyChange(getListenToUri());
			}
		};

		// Nothing else happens until the API calls back on the activity's handler.
		APIManager.getInstance(activity).addNewAnonymousBiller(activity.getHandler(), addNewAnonymousBillerCaller, payeeProviderID, accountNumber, accountPreviousBalance, accountPreviousDueDate);
	}

	public boolean isFinished() {
		return _res == -1;
	}

	public boolean isFailed() {
		return _res == 1007;
	}

	public BillBean getBillBean() {
		return _BillBean;
	}

}
