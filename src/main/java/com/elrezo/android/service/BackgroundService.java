/*
 * Background service that checks for account notifications and posts them as status-bar
 * notifications. Each start first asks the API manager whether the stored user has anything new,
 * using credentials from LoginManager. Only a positive answer leads to authentication. Then
 * MyGetFeedsJob runs on the job runner, fetches an XML feed summary and parses it, and posts the
 * list back through a Handler. The callback records the "last_push_time" setting, which sets the
 * time window of the next fetch, and hands the feeds to doNotification. Each handled success or
 * failure ends with stopSelf.
 */
package com.elrezo.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.DigitalSignatureUtil;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BackgroundService extends Service {

	protected static int NOTIFICATION_ID = 888;
	public static final String TAB_INDEX_PARAM_NAME = "tabIndex";
	public static final int UPDATES_TAB_INDEX = 2;
	private static final String LOG_TAG = "BackgroundService";
	private static final String APP_ID_BACKGROUND_SERVICE = "5002";

	private JobRunnerService _jobRunnerService;
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		// Push support defaults to on when the setting has never been written.
		boolean isSupportPush = SettingsManager.getBoolean(
				getApplicationContext(), "support_push", true);

		if (isSupportPush) {
		
			final LoginManager loginManager = new LoginManager();
			String[] creds = loginManager.loadCredentials(getApplicationContext(), true);
			
			// Credentials come back as a pair: user name at index 0 and password at index 1.
			final String user = (creds == null)? null: creds[0];
			final String password = (creds == null)? null: creds[1];

			ServiceCaller caller = new ServiceCaller() {
	
				@Override
				public void success(Object response) {
					Boolean hasNotifications = (Boolean)response;
					ClientLog.e(LOG_TAG, "Response=" + hasNotifications.booleanValue());
					// Only a response of exactly TRUE continues to authentication; false stops the
					// service.
					if (Boolean.TRUE.equals(hasNotifications)) {
						doHasData(loginManager, user, password);
					} else {
						stopSelf();
					}
				}
	
				@Override
				public void failure(Object response, String errorMessage) {
                    String logMsg = "Has notifications failure: " + errorMessage;
					ClientLog.e(LOG_TAG, logMsg );
                    logToServer(logMsg);
					stopSelf();
				}
			};
	
			// Without both stored credentials no request is sent, and the service stops below.
			if (user != null && password != null) {
				// The Handler binds to the thread running onStart, so the callback comes back on
				// that thread.
				Handler handler = new Handler();
				getApiManager().hasNotifications(getUserAgent(), 
						handler, user, caller);
				return;
			}
		}
		stopSelf();
	}
	
	private String getUserAgent() {
		return PIASettingsManager.getInstance().getUserAgent(getApplicationContext());
	}
	
	/**
	 * Authenticates the stored user, then schedules the feed fetch; authentication failure stops
	 * the service without notifying.
	 */
	private void doHasData(final LoginManager loginManager, final String user, final String password) {
		ServiceCaller serviceCaller = new ServiceCaller() {

			@Override
			public void success(Object response) {
				ClientLog.e(LOG_TAG, "in doHasData");
				ServiceCaller caller = new ServiceCaller() {

					@Override
					public void success(Object response) {
						try {
							// Stamped before the list is checked, so an empty or null list still
							// moves the window forward for the next run.
							setLastQueryTime(System.currentTimeMillis());
							
							@SuppressWarnings("unchecked")
							List<AccountFeed> l = (List<AccountFeed>)response;
							// A null list is logged as -1 and, like an empty one, posts nothing.
							int listSize = l==null? -1: l.size();
							ClientLog.e(LOG_TAG, "Got AccountFeeds list=" + listSize);
							
							if(listSize > 0){
								doNotification(l);
							}
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error", e);
				            logToServer("Error in notification: " +  e.getClass().getName() + ":" + e.getMessage());
				            // A parsing or notification error still shows one generic notification
				            // rather than failing silently.
				            doNotification(createDefaultNotification());
						}
						stopSelf();
					}

					@Override
					public void failure(Object response, String errorMessage) {
						String message = "Error in feeds parsing. " + errorMessage + " " + response.toString();
						ClientLog.e(LOG_TAG, message);
						logToServer(message);
						// The failure response is the raw XML text posted by MyGetFeedsJob, so it
						// appears in the log message.
						doNotification(createDefaultNotification());
						stopSelf();
					}
				};
				
				// Zero means the first fetch, or one with no recorded time, and omits the
				// time-back parameter. Example: a last query 60000 ms ago gives timeDiff 60000 and
				// "&timeBack=60000" in the URL.
				long timeDiff = 0;
				if(getLastQueryTime() != 0){
					 timeDiff = System.currentTimeMillis() - getLastQueryTime();
				}
				ClientLog.d(LOG_TAG, "timeDiff is " + timeDiff + " getLastQueryTime=" + getLastQueryTime());
				// The new Handler binds to the callback's thread, so MyGetFeedsJob delivers its
				// result back on that thread's looper.
				Runnable r = new MyGetFeedsJob(new Handler(), caller, timeDiff);
				getJobRunnerService().handleBackgroundJob(r);
			}

			@Override
			public void failure(Object response, String errorMessage) {
				ClientLog.e(LOG_TAG, "Authnetication failure");
				stopSelf();
			}
		};
		loginManager.authenticate(getApplication(), user, password, 
				APP_ID_BACKGROUND_SERVICE, serviceCaller, getVersionNumber(), getUserAgent());
	}
	
	/**
	 * Builds a single feed with no subject and the app "PIA". It resolves to the ".pia" category,
	 * and its message falls back to the default text.
	 */
	private List<AccountFeed> createDefaultNotification() {
		List<AccountFeed> l = new ArrayList<AccountFeed>();
		
		List<String>apps = new ArrayList<String>();
		apps.add("PIA");
		
		AccountFeed feed = new AccountFeed(null, apps);
		l.add(feed);
		
		return l;
	}

	private String getVersionNumber() {
		return PIASettingsManager.getInstance().getVersionNumber();
	}
	
	/**
	 * Runnable run through the job runner. It fetches the feed summary, parses it, and reports
	 * through the given caller on the given Handler.
	 */
	class MyGetFeedsJob implements Runnable {
		
		private Handler _handler;
		private ServiceCaller _caller;
		private long _timeDiff;
		
		MyGetFeedsJob(Handler handler, ServiceCaller caller, long timeDiff){
			_handler = handler;
			_caller = caller;
			_timeDiff = timeDiff;
		}
		
		public void run() {
			 String timeDiffStr = "";
			// Example: _timeDiff of 0 sends only notificationsOnly=true; 60000 appends
			// "&timeBack=60000".
			if(_timeDiff != 0){
				timeDiffStr = "&timeBack=" + _timeDiff;
			}
			 String url = LoginManager.commonServer + "/mobile/getUserFeedsSummaryXml.htm?notificationsOnly=true" + timeDiffStr;
			 HttpGet httpget = NetworkManager.createGetRequest(url, getUserAgent());
			 
			 InputStream is = NetworkManager.getInstance(getApplication()).getUrlStream(
					 httpget,
					 ((PIAApplication)getApplication()).getLoginManagerInstance(), 
					 false);
		     // The body is read completely into a string before the stream is closed, so parsing
		     // works on text held in memory.
		     final String listXml = NetworkManager.readString(is);
		     ClientLog.d(LOG_TAG, url + " " + listXml);

			if(is != null){
				 try {
					is.close();
				} catch (IOException e1) {
				}
			 }
			 StringReader listXmlStream = new StringReader(listXml);

			 ClientLog.e(LOG_TAG, "listXml =" + listXml);
			
			 List<AccountFeed> feedsList = null;
			 ClientLog.d(LOG_TAG, "*** start parsing ***");
			 SAXParserFactory spf = SAXParserFactory.newInstance();
			 try {
				 XMLReader xr = spf.newSAXParser().getXMLReader();
				 // keep external entities out of the server response
				 try {
					 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 } catch (SAXException e) {
				 }
				 FeedsListSaxHandler saxHandler = new FeedsListSaxHandler();
				 xr.setContentHandler(saxHandler);
				 xr.parse(new InputSource(listXmlStream));
				 feedsList = saxHandler.getFeedsList();
			 } catch (Exception e) {
				 ClientLog.e(LOG_TAG, "Error parsing xml: " + listXmlStream, e);
				 // Any parse error goes to the caller's failure with the raw XML, and the method
				 // returns without reporting success.
				 _handler.post(new Runnable() {
					 
					 @Override
					 public void run() {
						 _caller.failure(listXml, "Exception during parsing");
					 }
				 });
				 return;
			 } finally {
				 listXmlStream.close();
			 }
			
			 // Final copy for the anonymous Runnable.
			 final List<AccountFeed> finalFeedsList = feedsList;
				
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					_caller.success(finalFeedsList);
				}
			});
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void logToServer(String message) {
    }

	/**
	 * Posts one notification per feed, then asks the content provider to refresh its data. A feed
	 * that no installed activity handles ends the method at once. That skips later feeds and the
	 * refresh.
	 */
	protected void doNotification(List<AccountFeed> allAccountsFeedsList) {
		ClientLog.d(LOG_TAG, "doNotification started");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Iterator<AccountFeed> itAccountFeedsList = allAccountsFeedsList.iterator();
		String defaultMessage = "Important information for you";
		while(itAccountFeedsList.hasNext()){
			AccountFeed currentAccountFeed = itAccountFeedsList.next();
			long when = System.currentTimeMillis();
			Context context = getApplicationContext();
			
			NotificationBean nbean = null;
			try {
				nbean = getNotofication(currentAccountFeed);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}

			if (nbean == null) {
				return;
			}
			
			String message = nbean.getSubject();
			// A null or empty subject, as in the default feed, shows the fixed fallback text.
			if(message == null || message.length() == 0){
				message = defaultMessage;
			}

			Intent notificationIntent = nbean.getIntent();
			// With request code 0 and FLAG_UPDATE_CURRENT, notifications whose intents target the
			// same activity share one PendingIntent, and the latest extras replace earlier ones.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification(nbean.getIconId(), "", when);
			notification.setLatestEventInfo(context, nbean.getTitle(),
					message, contentIntent);
			notification.defaults |= Notification.DEFAULT_SOUND;
			// Pattern: start at once, vibrate 100 ms, pause 200 ms, vibrate 300 ms. The LED then
			// blinks blue, 300 ms on and 1000 ms off.
			notification.vibrate = new long[] {0, 100, 200, 300};
			notification.ledARGB = 0xff0000ff;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			//for auto clear
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// The id starts as the one mapped to the resolved category. A non-empty subject
			// replaces it with a hash derived from the subject, so feeds with different subjects
			// get separate notifications.
			int notification_id = CheckApplication.notificationsIdsMap.get(nbean.getCategory());
			if(nbean.getSubject() != null && !nbean.getSubject().equals("")){
				notification_id = DigitalSignatureUtil.createSignature(nbean.getSubject()).hashCode();
			}
			
			ClientLog.d(LOG_TAG, "adding notification " + notification_id + " name: " + nbean.getTitle() + " subject: " + nbean.getSubject());
			notificationManager.notify(notification_id, notification);
		}
		
		ClientLog.w(LOG_TAG, "calling update ALL_DATA");
		String allDataUri = "content://com.elrezo.android.provider.pia.free/allData";

		Uri ALL_DATA_URI = Uri.parse(allDataUri);
		// The refresh is sent only when at least one feed was given.
		if(allAccountsFeedsList != null && allAccountsFeedsList.size() > 0 ) {
			getContentResolver().update(ALL_DATA_URI, null, null, null);
		}
	}

	/**
	 * Maps each app name to a category string in list order; a feed with no apps gives an empty
	 * list and later no notification.
	 */
	private List<String> getCategories(AccountFeed feed) {
		List<String>result = new ArrayList<String>();
		if (feed.getApps() != null) {
			for (String s : feed.getApps()) {
				// Lower-cased app name becomes the category, e.g. "PIA" gives
				// "com.elrezo.android.category.pia".
				result.add("com.elrezo.android.category." + s.toLowerCase());
			}
		}
		return result;
	}	
	
	/**
	 * Categories are tried from last to first, and the first one that some activity answers for
	 * ACTION_MAIN wins. Example: apps ["PIA","X"] query ".x" before ".pia". The first matching
	 * activity is the notification's target. Null is returned when none match.
	 */
	private NotificationBean getNotofication(AccountFeed feed) {
		NotificationBean result = new NotificationBean();
		List<String>l = getCategories(feed);
		List<ResolveInfo> listInfo=null;
		int end = l.size();
		for (int i = end-1; i >= 0; --i) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(l.get(i));
			PackageManager packageManager = getPackageManager(); 
			listInfo = packageManager.queryIntentActivities(intent, 0);
			if (listInfo != null && listInfo.size() > 0) {
				ClientLog.d(LOG_TAG, "found " + l.get(i));
				result.setCategory(l.get(i));
				break;
			}
		}
		if (listInfo != null && listInfo.size() >0 ) {
			ClientLog.d(LOG_TAG, "found " + listInfo.size() + " apps to respond to notification");
			ResolveInfo info = listInfo.get(0);
			
			result.setIntent(getActivityIntent(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
			ClientLog.d(LOG_TAG, "info.activityInfo.icon " + info.activityInfo.icon);
			result.setIconId(getIconId(info));
			ClientLog.d(LOG_TAG, "info.activityInfo.labelRes " + info.activityInfo.labelRes);
			result.setTitle(getAppTitle(info));
			result.setSubject(feed.getSubject());
			ClientLog.d(LOG_TAG, printAccountFeed(feed));
		}else{
			ClientLog.e(LOG_TAG, "Error! no activity found that can handle the feed");
			return null;
		}
		return result;
	}

	private String getAppTitle(ResolveInfo info) {
		return getAppTitle(this, info.activityInfo.labelRes);
	}

	/**
	 * Shared by the instance lookup, which uses the resolved activity's label, and the public one,
	 * which uses the application's label.
	 */
	private static String getAppTitle(Context context, int labelRes) {
		try {
			// The label id is looked up in the given context's resources; a failed lookup, such as
			// a zero id, gives "Check alert".
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			return "Check alert";
		}
	}

	/**
	 * The resolved activity is not consulted; every notification uses the same drawable.
	 */
	private int getIconId(ResolveInfo info) {
		return R.drawable.notification_icon_res;
	}
	
	/**
	 * Produces e.g. "PIA, X, subject" for debug logging; feeds are expected to carry a non-null
	 * app list here.
	 */
	private String printAccountFeed(AccountFeed feed){
		String str = "";
		for (String string : feed.getApps()) {
			str+= string + ", ";
		}
		
		str+= feed.getSubject();
		
		return str;
	}

	/**
	 * The extra asks the target activity to open tab index 2, the updates tab.
	 */
	protected Intent getActivityIntent(String packageName, String activityName) {
		Intent result = new Intent();
		result.setClassName(packageName, activityName);
		result.putExtra(TAB_INDEX_PARAM_NAME, UPDATES_TAB_INDEX);
		return result;
	}
	
	private APIManager getApiManager(){
		return APIManager.getInstance(this);
	}
	
	/**
	 * Taken lazily, once per service instance, from the application's shared job runner.
	 */
	private JobRunnerService getJobRunnerService(){
		if(_jobRunnerService == null){
			setJobRunnerService(JobRunnerService.getInstance(getApplicationContext()));
		}
		return _jobRunnerService;
	}
	
	/**
	 * Milliseconds since the epoch of the last successful feed response; 0 means none recorded.
	 */
	private long getLastQueryTime(){
		return SettingsManager.getLong(getApplicationContext(), "last_push_time", 0);
	}
	
	private void setLastQueryTime(long lastQueryTime){
		SettingsManager.setLong(getApplicationContext(), "last_push_time", lastQueryTime);
	}
	
	/**
	 * The application's label, as for a notification without a title of its own.
	 */
	public static String getAppTitle(Context context) {
		return getAppTitle(context, context.getApplicationInfo().labelRes);
	}

	public static Intent getCreationIntent(Context c) {
		// Explicit intent naming this service class, for callers that start it.
		Intent intent = new Intent(c, BackgroundService.class);
		
		return intent;
	}
	
/**
 * Holds what getNotofication resolves for one feed: target intent, icon, title, subject and
 * matched category. doNotification reads it back to build the notification.
 */
class NotificationBean {
		
		private String _title;
		private String _subject;
		private int _iconId;
		private Intent _intent;
		private String _category;
		
		public void setIntent(Intent intent){
			_intent = intent;
		}
		
		public Intent getIntent(){
			return _intent;
		}
		
		public void setTitle(String title){
			_title = title;
		}
		
		public String getTitle(){
			return _title;
		}
		
		public void setIconId(int iconId){
			_iconId = iconId;
		}
		
		public int getIconId(){
			return _iconId;
		}
		
		public void setSubject(String subject){
			_subject = subject;
		}
		
		public String getSubject(){
			return _subject;
		}
		
		public void setCategory(String category){
			_category = category;
		}
		
		public String getCategory(){
			return _category;
		}
		
	}
	

	private void setJobRunnerService(JobRunnerService jobRunnerService){
		_jobRunnerService = jobRunnerService;
	}
}
