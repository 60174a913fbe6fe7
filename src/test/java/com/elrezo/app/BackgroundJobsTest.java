/*
 * Drives the app's broadcast receivers, alarms, push handling, background service and content
 * providers under Robolectric, and checks their effects through shadows and the requests the
 * StubServer recorded. Each test signs in first, then starts work in one of two ways:
 * AppJobs.broadcast hands an intent to every manifest receiver that matches it, or the test builds
 * a service and calls startCommand on it directly. The app does its work off the main thread, so
 * checks on server requests or stored rows come after a waitUntil poll rather than straight after
 * the trigger. The helpers read posted notifications from the NotificationManager shadow and find
 * the alarm scheduled for a given component.
 */
package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.app.AppJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.service.BackgroundService;
import com.elrezo.c2dm.NotificationButton;
import com.elrezo.c2dm.SendAdditionalDataService;
import com.elrezo.c2dm.SnoozeNotificationReciever;
import com.elrezo.check.PIAReferrerReciever;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;
import com.elrezo.check.provider.ReportsContentProvider;
import com.elrezo.check.services.ReportingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import server.StubServer;

/** Broadcasts, alarms, push, reporting and the content providers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private final Application _app = RuntimeEnvironment.getApplication();

	/**
	 * Reads what the app posted from the shadow NotificationManager, so the tests need no real
	 * status bar.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Scans every scheduled alarm and keeps the last one whose PendingIntent names the given class
	 * as its component. Returns null when none matches.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) _app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Implicit intents have no component and are skipped. A later match overwrites an
			// earlier one, so the last alarm in the list wins.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
				found = alarm;
			}
		}
		return found;
	}

	@Test
	public void installReferrerIsSavedAndReported() throws Exception {
		signedIn("user@example.com");
		// The receiver saves the referrer and then reports a download event whose subevent is
		// "Referral--" followed by the raw referrer, e.g. utm_source=friend gives
		// Referral--utm_source=friend.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
		assertEquals("utm_source=friend", PIAReferrerReciever.getReferral(_app));
		// The report is sent in the background, so the request is polled for before its params are
		// read.
		waitUntil("the download report", () -> requested("/mobile/reportEvent.htm"));
		assertEquals("Referral--utm_source=friend", request("/mobile/reportEvent.htm").param("subevent"));
	}

	@Test
	public void anInstallReferrerWithoutAReferrerIsStillReported() throws Exception {
		signedIn("user@example.com");
		// With no referrer extra at all, the test only requires that the download event still
		// reaches the server, not what subevent it carries.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		waitUntil("the download report", () -> requested("/mobile/reportEvent.htm"));
	}

	@Test
	public void bootRearmsPushAndTheReportingAlarmWhichFlushesReports() throws Exception {
		signedIn("user@example.com");
		// Clearing first makes getNextStartedService below return the service the boot broadcast
		// started, not one left over from signing in.
		shadowOf(_app).clearStartedServices();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(_app).getNextStartedService().getAction());
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReportingService.class);
		// The reporting alarm repeats hourly: 60 * 60 * 1000 = 3,600,000 ms.
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());

		LinkedHashMap<String, String> report = new LinkedHashMap<String, String>();
		report.put("event", "A-BootTest");
		ReportWriter.AddReport(_app, report, new Date(), new ReportParser());
		// Reports are stored asynchronously, so the provider's row count is polled before the
		// upload is triggered.
		waitUntil("the report to be stored", () -> reportRows() > 0);
		// With earlier requests cleared, the trackReports request checked below can only have come
		// from the alarm's service.
		StubServer.clearRequests();
		// Starts ReportingService with the intent saved in the alarm's PendingIntent, which is
		// what the alarm delivers when it fires.
		Robolectric.buildService(ReportingService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		waitUntil("the reports upload", () -> requested("/mobile/trackReports.htm"));
		boolean sent = false;
		// Each stored report is uploaded as one "report" line of key=value pairs joined by ';' and
		// starting with the event, so the test looks for the line that begins with this event and
		// its timestamp.
		for (String line : request("/mobile/trackReports.htm").params.get("report")) {
			sent |= line.startsWith("event=A-BootTest;timestamp=");
		}
		assertTrue(sent);
	}

	/**
	 * With no projection or selection, this counts every stored report. The cursor is closed so
	 * that repeated polls do not leak it.
	 */
	private int reportRows() {
		Cursor cursor = _app.getContentResolver().query(ReportsContentProvider.REPORTS_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void pushRegistrationIsSentAndAPushShowsANotificationWithItsLink() throws Exception {
		signedIn("user@example.com");
		shadowOf(_app).clearStartedServices();
		// The receiver passes the registration id on by starting SendAdditionalDataService, and
		// the test then runs that service by hand.
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "REG-123"));
		Intent send = shadowOf(_app).getNextStartedService();
		assertEquals(SendAdditionalDataService.class.getName(), send.getComponent().getClassName());
		Robolectric.buildService(SendAdditionalDataService.class, send).create().startCommand(0, 1);
		// The id is saved under c2dm_registration once it is sent. The test then checks that it
		// was posted as additionalData.
		waitUntil("the registration to be stored", () -> "REG-123".equals(SettingsManager.getString(_app, "c2dm_registration")));
		assertEquals("REG-123", request("/api/iphone/user/application/set/additionalData").param("additionalData"));

		// The payload is URL-encoded: mt becomes the title ("Bill%20due" gives "Bill due"), mc the
		// text, it the link, and id is appended to the link as trackingID.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload",
				"id=push-7&mt=Bill%20due&mc=Metro%20Electric%20is%20due%20tomorrow&it=app%3A%2F%2Finterupt%2FBillPay%3FaccountID%3D201%26flow%3Dpay"));
		Notification shown = notifications().get(0);
		assertEquals("Bill due", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Metro Electric is due tomorrow", shown.extras.getString(Notification.EXTRA_TEXT));
		Intent link = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The tracking id is appended with '&' after the link's existing query
		// accountID=201&flow=pay.
		assertEquals("app://interupt/BillPay?accountID=201&flow=pay&trackingID=push-7", link.getDataString());
		// a pay push offers Cancel and Pay; Cancel removes it
		assertEquals(2, shown.actions.length);
		// The second button (Pay) reuses the content intent. The first button (Cancel) carries a
		// broadcast, which is delivered next.
		assertSame(shown.contentIntent, shown.actions[1].actionIntent);
		broadcast(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void snoozeHidesTheNotificationAndShowsItAgainAfterFifteenMinutes() throws Exception {
		signedIn("user@example.com");
		NotificationManager manager = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The content action handed to the snooze intent. It must come back on the notification
		// that is shown again.
		PendingIntent open = PendingIntent.getActivity(_app, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("app://interupt/ShowAlerts")), PendingIntent.FLAG_IMMUTABLE);
		// A notification posted under id 42 so the test can see the snooze cancel it.
		manager.notify(42, new Notification());
		broadcast(SnoozeNotificationReciever.getCreationIntent(_app, 42, "push-8", open, "Your bill is due", "Bill due", NotificationButton.PAY));
		assertNull(shadowOf(manager).getNotification(42));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(SnoozeNotificationReciever.class);
		// The trigger should fall 15 * 60 * 1000 = 900,000 ms after now. The 5000 ms tolerance
		// covers the time between scheduling and this check.
		assertEquals(15 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);

		// Delivering the alarm's saved intent re-posts the notification. The last one posted is
		// checked for its restored text and the two PAY buttons.
		broadcast(shadowOf(alarm.operation).getSavedIntent());
		Notification again = notifications().get(notifications().size() - 1);
		assertEquals("Your bill is due", again.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, again.actions.length);
	}

	@Test
	public void backgroundCheckSignsInFetchesFeedsAndNotifies() throws Exception {
		PIAFirstActivity first = signedIn("notify@example.com");
		StubServer.clearRequests();
		// Flags 0 and startId 1. The later check uses startId 2 so that each call is a separate
		// start.
		Robolectric.buildService(BackgroundService.class, BackgroundService.getCreationIntent(first)).create().startCommand(0, 1);
		waitUntil("the notification", () -> !notifications().isEmpty());
		// The background check signs in on its own with app ID 5002 and asks for the feeds with
		// notificationsOnly=true.
		assertEquals("5002", request("/mobile/userLogin").param("appID"));
		assertEquals("true", request("/mobile/getUserFeedsSummaryXml.htm").param("notificationsOnly"));
		Notification shown = notifications().get(0);
		assertEquals("Bills & Money", shown.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(PIAFirstActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the notification opens PIAFirstActivity on the updates tab.
		assertEquals(BackgroundService.UPDATES_TAB_INDEX, open.getIntExtra(BackgroundService.TAB_INDEX_PARAM_NAME, 0));

		// the next check asks only for what came since
		Robolectric.buildService(BackgroundService.class, BackgroundService.getCreationIntent(first)).create().startCommand(0, 2);
		// Polls until the recorded feeds request carries timeBack, the parameter that limits the
		// second check to what is newer.
		waitUntil("the second feeds request", () -> request("/mobile/getUserFeedsSummaryXml.htm").param("timeBack") != null);
	}

	@Test
	public void aBackgroundCheckThatCannotGoOnStopsTheService() throws Exception {
		PIAFirstActivity first = signedIn("notify@example.com");
		// unparsable feeds: the default notification, and the feeds are asked for again next time
		serveDataWith("mobile/getUserFeedsSummaryXml.htm.xml", xml -> "not xml");
		// get() returns the service instance, so its shadow can report whether it called stopSelf.
		BackgroundService service = Robolectric.buildService(BackgroundService.class, BackgroundService.getCreationIntent(first)).create().startCommand(0, 1).get();
		waitUntil("the service to stop", () -> shadowOf(service).isStoppedBySelf());
		assertFalse(notifications().isEmpty());
		// last_push_time stays 0, so the next check asks for all feeds again.
		assertEquals(0, SettingsManager.getLong(_app, "last_push_time", 0));

		// a failed sign-in, as after a changed password
		serveDataWith("mobile/userLogin.xml", xml -> "<login><status>ERROR</status><user_description>The password is wrong</user_description></login>");
		BackgroundService refused = Robolectric.buildService(BackgroundService.class, BackgroundService.getCreationIntent(first)).create().startCommand(0, 2).get();
		waitUntil("the refused service to stop", () -> shadowOf(refused).isStoppedBySelf());

		// push turned off: nothing to ask
		SettingsManager.setBoolean(_app, "support_push", false);
		BackgroundService off = Robolectric.buildService(BackgroundService.class, BackgroundService.getCreationIntent(first)).create().startCommand(0, 3).get();
		assertTrue(shadowOf(off).isStoppedBySelf());
	}

	@Test
	public void emptyContentQueryFetchesTheDataAndRecentSearchesAreSuggested() throws Exception {
		signedIn("user@example.com");
		String url = PIASettingsManager.uri_to_url_map.get(PIASettingsManager.XML_URIs.TRANSACTIONS_URI);
		String selection = "url=?";
		// The selection matches rows by the full URL: the common server followed by the
		// transactions path.
		String[] args = { com.elrezo.android.manager.LoginManager.commonServer + url };
		// once the sign-in's own downloads are in, the local data is wiped as at log-out
		waitUntil("the sign-in's downloads", () -> StubServer.requests().stream().anyMatch(r -> r.path.equals("/mobile/getAggregatedURLs.htm")
				&& r.params.get("url").contains(url)));
		waitForBackgroundWork();
		// Deleting ALL_DATA_URI empties the local data, so the next query finds nothing.
		_app.getContentResolver().delete(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null);
		StubServer.clearRequests();
		// Only the query's side effect matters here: an empty result makes the provider fetch from
		// the server.
		_app.getContentResolver().query(PIASettingsManager.XML_URIs.TRANSACTIONS_URI, null, selection, args, null).close();
		// (each query that finds nothing fetches again, so the polls may store it more than once)
		waitUntil("the transactions to be stored", () -> {
			Cursor cursor = _app.getContentResolver().query(PIASettingsManager.XML_URIs.TRANSACTIONS_URI, null, selection, args, null);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		});
		assertTrue(requested(url));
		// This flag is set once the transactions have been stored.
		assertTrue(SettingsManager.getBoolean(_app, "isTransEnabled", false));

		// Android saves a recent query on a thread of its own
		new SearchRecentSuggestions(_app, SettingsManager.SUGGESTION_AUTHORITY, 1).saveRecentQuery("River Water", null);
		Uri suggest = Uri.parse("content://" + SettingsManager.SUGGESTION_AUTHORITY + "/search_suggest_query");
		waitUntil("the suggestion", () -> {
			// The text typed so far goes in selectionArgs[0], which is where the
			// recent-suggestions provider takes its query from.
			Cursor cursor = _app.getContentResolver().query(suggest, null, null, new String[] { "Riv" }, null);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		});
		Cursor suggestions = _app.getContentResolver().query(suggest, null, null, new String[] { "Riv" }, null);
		assertTrue(suggestions.moveToFirst());
		assertEquals("River Water", suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));
		suggestions.close();
	}
}
