/*
 * Collects app events and sends them to three places: plain Event objects go to ReportWriter with
 * a timestamp, AnalyticsEvent objects go to the Google Analytics tracker, and MixpanelEvent calls
 * are queued as report jobs on JobRunnerService. flush() first queues a Mixpanel flush. It then
 * reads stored reports from the reports content provider, decrypts them and joins them into one
 * request body of about 128 KiB at most. It posts that body with the app, device and user
 * identifiers, and deletes the sent rows only after a successful response. One process-wide
 * instance holds the application context, which every provider, settings and job call uses.
 */
package com.elrezo.applicationContextSingeltons;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.crypto.SimpleCrypto;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.network.RunUrlJob;
import com.elrezo.android.receiver.ServicesStarterIntentReceiver;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;
import com.elrezo.check.provider.ReportsContentProvider;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Reporter {

	private static final String LOG_TAG = Reporter.class.getSimpleName();

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly constructed instance.
	 */
	private static volatile Reporter instance;

	private SubEvent _numOfPayableBillsSubEvents;
	private Context _context;
	private MixpanelAPI _mixpanel;

	private static final String MIXPANEL_PRODUCTION_SERVER = "YOUR_MIXPANEL_PRODUCTION_TOKEN";
	private static final String MIXPANEL_STAGGING_SERVER = "YOUR_MIXPANEL_STAGING_TOKEN";


	/**
	 * The Mixpanel client is created once here and shared by every Mixpanel method below.
	 */
	private Reporter(Context context) {
		setContext(context);
		_mixpanel = MixpanelAPI.getInstance(context,MIXPANEL_PRODUCTION_SERVER);

	}

	/**
	 * Returns null while no instance exists and the context passed is null. Once an instance is
	 * created, the context of later calls is ignored. It keeps the application context, so an
	 * Activity passed in is not retained.
	 */
	public static Reporter getInstance(Context context) {

		if (instance == null) {
			synchronized (Reporter.class) {
				if (instance == null && context != null)
					instance = new Reporter(context.getApplicationContext());
			}
		}

		return instance;
	}

	/**
	 * Counts bills by their button text, with pipes and whitespace removed, and replaces the
	 * stored SubEvent with the counts. For example, "Pay Now", "Pay|Now" and "Later" give
	 * numOfPayNowBills=2 and numOfLaterBills=1. Null or empty texts are skipped, and a null list
	 * stores an empty SubEvent.
	 */
	public void setNumOfPayableBillsSubEvents(List<BillBean> _paymentsbuttons) {
		String countTemplate = "numOf{0}Bills";

		Map<String, Integer> countingMap = new HashMap<String, Integer>();
		Integer count;
		if (_paymentsbuttons != null) {
			for (BillBean paymentItemBean : _paymentsbuttons) {

				String name = paymentItemBean.getButtonText();

				if (name == null) {
					name = "";
				} else {
					// Strips every '|' and whitespace character so that variants of the same label
					// count under one key.
					name = name.replaceAll("[\\|\\s]", "");
				}

				if (!TextUtils.isEmpty(name)) {
					count = countingMap.get(name);
					if (count == null) {
						count = 0;
					}
					count++;
					countingMap.put(name, count);
				}
			}
		}

		SubEvent subEventsMap = new SubEvent();

		Iterator<Entry<String, Integer>> iterator = countingMap.entrySet().iterator();
		while (iterator.hasNext()) {

			Entry<String, Integer> entry = iterator.next();

			// Fills the template with the key, e.g. "PayNow" becomes "numOfPayNowBills"; the count
			// is stored as text.
			String property = MessageFormat.format(countTemplate, entry.getKey());
			String value = String.valueOf(entry.getValue());
			subEventsMap.addSubEvent(property, value);
		}

		setNumOfPayableBillsSubEvents(subEventsMap);
	}

	public Context getContext() {
		return _context;
	}

	public void setContext(Context context) {
		_context = context;
	}

	public SubEvent getNumOfPayableBillsSubEvents() {
		return _numOfPayableBillsSubEvents;
	}

	public void setNumOfPayableBillsSubEvents(SubEvent numOfUnpaidBillsPerButtonSubEvents) {
		_numOfPayableBillsSubEvents = numOfUnpaidBillsPerButtonSubEvents;
	}

	/**
	 * The event is not sent here; its properties go to ReportWriter together with the current
	 * time.
	 */
	public void reportEvent(Event event) {

		ClientLog.d(LOG_TAG,"reportEvent(Event)" + event);
		LinkedHashMap<String,String> properties = event.toProperties();

		ReportWriter.AddReport(getContext(),properties,new Date(), new ReportParser());

	}

	/**
	 * When the ONE_UX_VARIANT setting is non-empty, it is appended to the action, e.g. action
	 * "open" with variant "B" is tracked as "open - B". Any exception is logged and swallowed.
	 */
	public void reportEvent(AnalyticsEvent event) {
		try {

			String uxVariant = PIASettingsManager.getString(_context,"ONE_UX_VARIANT");

			if (TextUtils.isEmpty(uxVariant))
				uxVariant = "";
			else
				uxVariant = " - "+uxVariant;

			Tracker t = EasyTracker.getTracker();
			t.trackEvent(event.getCategory(),""+event.getAction()+uxVariant,event.getLabel(),event.getValue());
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}

	}
	private static final String REPORT_DELIMITER = "&";
	private static final String REPORT_PREFIX = "report=";

	/**
	 * The sending job runs through JobRunnerService when called on the UI thread, and inline
	 * otherwise, so the network call never runs on the UI thread.
	 */
	public void flush() {


		flushMixpanel();

		Runnable job = new Runnable() {
			public void run() {
				try {
		            ClientLog.d(LOG_TAG, "flush started");
		            
		            final String stringBuff[] = buildReportContent();
		    		// Null means there were no rows or no cursor; an empty body means no row
		    		// decrypted. Either way the reporting service is scheduled again in 5 minutes
		    		// (300000 ms).
		    		if(stringBuff == null || TextUtils.isEmpty(stringBuff[0])) {
		    			//Nothing to report, schedule the next reporting run.
		    			ServicesStarterIntentReceiver.startReportingService(getContext(), 5 * 60 * 1000);
		    			
		    			return;
		    		}//if
		    		
		    		String data = stringBuff[0];
		    		final String reportIDs = stringBuff[1];
		    		
		    		final ServiceCaller<Object> caller = new ServiceCaller<Object>() {
		    			
		    			@Override
		    			public void success(Object result) {
		    				ClientLog.d(LOG_TAG, "Report sent successful", false);
		    				// Deletes only the rows in this batch, by their joined ids such as
		    				// "3,7,9". On failure nothing is deleted, so those rows are read again
		    				// by the next flush.
		    				int affected = getContext().getContentResolver().delete(ReportsContentProvider.REPORTS_CONTENT_URI, "_id in (" + reportIDs + ")", null);
		    				ClientLog.d(LOG_TAG, "Number of reports deleted = " + affected, false);
		    			}
		    			
		    			@Override
		    			public void failure(Object result, String reason) {
		    				ClientLog.d(LOG_TAG, "Report sending failed. Reason = " + reason, false);
		    			}//failed
		    		};//caller
		    		
		    		HttpPost httpPost = createHTTPReportPost(data, caller);
		    		
		    		RunUrlJob rnJob = new RunUrlJob(null, getContext(), httpPost, 0, "status-code", "ok",caller, true);
		    		// Runs on the current thread, which is already off the UI thread here.
		    		rnJob.run();
		        } catch (Exception e) {
		            ClientLog.e(LOG_TAG, "com.elrezo.android.ClientLog.e(String, String) failed", e);
		        }
			}
		};
		
		if(ConcurrencyUtil.isUIThread()) {
			JobRunnerService.getInstance(getContext()).handleBackgroundJob(job);
		} else {
			job.run();
		}//else
		
	}

	/**
	 * A stored reports URL replaces the default reportingServer path. The body is the joined
	 * report data followed by appID, deviceID and userID pairs. userID stays null when none is
	 * stored or decryption fails.
	 */
	public HttpPost createHTTPReportPost(String data, ServiceCaller<Object> caller) {
		String urlReporting = LoginManager.reportingServer + "/mobile/trackReports.htm";

		if (PIASettingsManager.getReportsUrl(getContext()) != null)
		{
			urlReporting = PIASettingsManager.getReportsUrl(getContext());
		}
		HttpPost httpPost = NetworkManager.createPostRequest(urlReporting,PIASettingsManager.getInstance().getUserAgent(getContext()));

		String deviceID = SettingsManager.getDeviceID(getContext());
		String appID = PIASettingsManager.getInstance().getAppId();

		String encryptedUserID = PIASettingsManager.getString(getContext(), "userID");

		String userID = null;
		try {
			if (!TextUtils.isEmpty(encryptedUserID))
				userID = (new SimpleCrypto(getContext())).decrypt(encryptedUserID);
		}
		catch(Exception e)
		{
			ClientLog.e(LOG_TAG,"Error decrypting userID", e, false);
		}

		StringBuilder sb = new StringBuilder();
		sb.append(data);
		sb.append("&appID="+ appID);
		sb.append("&deviceID="+ deviceID);
		sb.append("&userID="+ userID);

		StringEntity params = null;
		try {
			params = new StringEntity(sb.toString());
		} catch (UnsupportedEncodingException e) {

			ClientLog.e(LOG_TAG, "Error!",e,false);

		}
		httpPost.setEntity(params);


		return httpPost;

	}

	/**
	 * Returns {body, ids}; for example, rows id 3 "a" and id 7 "b" give {"report=a&report=b",
	 * "3,7"}. Returns null when the cursor is null or empty. Rows that fail to decrypt are left
	 * out of both strings.
	 */
	private String[] buildReportContent() {

		String[] toReturn = new String[2];
		
		String[] from = {"_id", "Report", "ReportTime"}; 

		Uri contentUri =  Uri.parse("content://com.elrezo.android.provider.pia.free.reports");

		Cursor cur = getContext().getContentResolver().query(contentUri, from, null, null, null);


		StringBuilder result = new StringBuilder();
		StringBuilder reportsIDs = new StringBuilder();
		
		if(cur != null && cur.moveToFirst()) {
			do {
				String report = null;
				String reportID = null;
				String decryptedReport = null;
				int columnIndex = cur.getColumnIndex("Report");
				report = cur.getString(columnIndex);
				columnIndex = cur.getColumnIndex("_id");
				reportID = cur.getString(columnIndex);

				
                try {
                	decryptedReport = HTMLsProvider.decript(getContext(), report);
                }
                catch(Exception e)
                {
                	// Undecryptable reports: delete all stored reports
                	ClientLog.e(LOG_TAG,"Error decrypting deleting all", e,false);
                	// A single failure wipes the whole reports table, not just this row, and the
                	// loop then continues with the remaining cursor rows.
                	getContext().getContentResolver().delete(ReportsContentProvider.REPORTS_CONTENT_URI, null, null);
                }
                

				if (decryptedReport!=null)
                {
                    result.append(REPORT_PREFIX).append(decryptedReport).append(REPORT_DELIMITER);
                    reportsIDs.append(reportID).append(",");
                    
                    // The size is checked after appending, so a batch can pass the limit by one
                    // report.
                    if(result.length() > REPORTS_MAX_LEN) {
                    	//may be too big, break out of loop!
                    	//the remaining reports are left for a later run
                    	break;
                    }//if
                }
			} while (cur.moveToNext());
			
			cur.close();

			//Drop the trailing delimiters
			if(reportsIDs.length() > 1) {
				// Removes the trailing "," after the last id.
				reportsIDs.deleteCharAt(reportsIDs.length() - 1);
			}//if
			
			if(result.length() > 1) {
				// Removes the trailing "&" after the last report.
				result.deleteCharAt(result.length() - 1);
			}
			
			toReturn[0] = result.toString();
			toReturn[1] = reportsIDs.toString();
			
			return toReturn;
		}
		else
		{
			if(cur != null)
				cur.close();
		}
		return null;
	}

	/**
	 * Each Mixpanel call runs as a report job. Any Throwable is turned into a local
	 * "A-mixpanel-error" Event, sent through reportEvent(Event), which names the failed call.
	 */
	public void clearSuperProperties(){
		Runnable job = new Runnable() {
			public void run() {
				try {
					_mixpanel.clearSuperProperties();
				}
				catch (Throwable e)
				{
					reportEvent(new Event("A-mixpanel-error").addSubEventParam("eventName", "clearSuperProperties"));
				}
			}
		};
		JobRunnerService.getInstance(getContext()).handleReportJob(job);
	}

	public void registerSuperProperties(final MixpanelEvent events){
		Runnable job = new Runnable() {
			public void run() {
				try {
					_mixpanel.registerSuperProperties(events.getProps());
				}
				catch (Throwable e)
				{
					reportEvent(new Event("A-mixpanel-error").addSubEventParam("eventName", "registerSuperProperties"));
				}
			}
		};

		JobRunnerService.getInstance(getContext()).handleReportJob(job);
	}

	public void reportEvent(final MixpanelEvent event){
		Runnable job = new Runnable() {
			public void run() {

				try {
					_mixpanel.track(event.getEventName(), event.getProps());
				}
				catch (Throwable e)
				{
					// A null event makes track throw, so the error event names it "null event";
					// the type and message of the Throwable are added as well.
					Event errorEvent = new Event("A-mixpanel-error").addSubEventParam("eventName", event != null ? event.getEventName() : "null event");
					errorEvent.addSubEventParam("type", e.getClass().getSimpleName()).addSubEventParam("msg", e.getMessage());
					reportEvent(errorEvent);
				}
			}
		};

		JobRunnerService.getInstance(getContext()).handleReportJob(job);
	}

	public void flushMixpanel(){
		Runnable job = new Runnable() {
			public void run() {

				try {
					_mixpanel.flush();
				}
				catch (Throwable e)
				{
					reportEvent(new Event("A-mixpanel-error").addSubEventParam("eventName", "flush"));
				}
			}
		};

		JobRunnerService.getInstance(getContext()).handleReportJob(job);
	}


	/**
	 * Unlike the other Mixpanel methods, this call runs on the caller's thread.
	 */
	public void identifyMixpanel(String userId)
	{
		try {
			_mixpanel.identify(userId);
		}
		catch (Throwable e)
		{
			reportEvent(new Event("A-mixpanel-error").addSubEventParam("eventName", "identify"));
		}
	}
	/**
	 * 128 * 1024 = 131072 characters of report body per flush.
	 */
	private static final int REPORTS_MAX_LEN = 128 * 1024;
}//class
