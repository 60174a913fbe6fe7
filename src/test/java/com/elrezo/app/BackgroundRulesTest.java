/*
 * Checks the rules under push and reporting. These cover how a C2DM payload becomes a
 * notification's title, text, link and buttons, how stored reports are kept on a failed upload and
 * sent in size-limited batches, that a crash log is posted before the default handler runs, and
 * that a report link sends its type. Pushes go through AppJobs.broadcast. Reports are written with
 * ReportWriter, counted through ReportsContentProvider, uploaded with Reporter.flush and read back
 * from the StubServer's requests.
 */
package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.app.AppJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elrezo.android.CustomExceptionHandler;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.android.service.BackgroundService;
import com.elrezo.check.provider.ReportParser;
import com.elrezo.check.provider.ReportWriter;
import com.elrezo.check.provider.ReportsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import server.StubServer;

/** The rules under push and reporting: payload reading and the report upload. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {

	private final Application _app = RuntimeEnvironment.getApplication();

	/**
	 * Cancels all notifications first so that get(0) is this push's notification. Returns null
	 * when the push shows nothing.
	 */
	private Notification push(String payload) throws Exception {
		NotificationManager manager = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		return shown.isEmpty() ? null : shown.get(0);
	}

	@Test
	public void pushPayloadSetsTitleTextLinkAndButtons() throws Exception {
		// no title, no target: the app's name and the alerts link, with a generated tracking id
		Notification plain = push("mc=Your%20statement%20is%20ready");
		assertEquals(BackgroundService.getAppTitle(_app), plain.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your statement is ready", plain.extras.getString(Notification.EXTRA_TEXT));
		String link = shadowOf(plain.contentIntent).getSavedIntent().getDataString();
		// The scheme is left open. ShowAlerts carries no query, so the generated tracking id
		// follows a '&'.
		assertTrue(link, link.matches("[a-z]+://interupt/ShowAlerts&trackingID=.+"));
		// A push whose target has no flow gets no buttons at all.
		assertNull(plain.actions);

		// an add flow inside the target gets Cancel and Add
		Notification add = push("id=p-2&mt=New%20biller&mc=Add%20it&it=app%3A%2F%2Finterupt%2FshowAddAccount%3Fflow%3Dadd");
		assertEquals(2, add.actions.length);
		assertEquals("app://interupt/showAddAccount?flow=add&trackingID=p-2", shadowOf(add.contentIntent).getSavedIntent().getDataString());

		// an empty payload shows nothing, and push turned off ignores pushes
		assertNull(push(""));
		com.elrezo.android.manager.SettingsManager.setBoolean(_app, "support_push", false);
		assertNull(push("mc=Hidden"));
	}

	/**
	 * A null extra leaves out the data key, so only the event and the writer's own fields are
	 * stored.
	 */
	private void report(String event, String extra) {
		LinkedHashMap<String, String> report = new LinkedHashMap<String, String>();
		report.put("event", event);
		if (extra != null) {
			report.put("data", extra);
		}
		ReportWriter.AddReport(_app, report, new Date(), new ReportParser());
	}

	private int rows() {
		Cursor cursor = _app.getContentResolver().query(ReportsContentProvider.REPORTS_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Clearing first means the lines returned come only from this flush. Returns null when no
	 * upload was recorded.
	 */
	private List<String> flush() {
		StubServer.clearRequests();
		Reporter.getInstance(_app).flush();
		waitForBackgroundWork();
		StubServer.Request sent = request("/mobile/trackReports.htm");
		return sent == null ? null : sent.params.get("report");
	}

	@Test
	public void reportsStayUntilTheServerTakesThemAndGoInBatches() throws Exception {
		startServer();
		StringBuilder big = new StringBuilder();
		// 140 * 1024 = 143,360 characters, more than 128 KB (131,072). The big report therefore
		// ends its batch on its own.
		for (int i = 0; i < 140 * 1024; i++) {
			big.append('x');
		}
		report("A-Big", big.toString());
		report("A-Small", null);
		waitUntil("the reports to be stored", () -> rows() == 2);

		// a failed upload keeps them
		StubServer.stop();
		Reporter.getInstance(_app).flush();
		waitForBackgroundWork();
		assertEquals(2, rows());

		// a batch ends once it passes 128 KB; the rest goes with the next one
		startServer();
		List<String> first = flush();
		// The first batch holds only A-Big, and A-Small stays stored for the next flush.
		assertEquals(1, first.size());
		assertTrue(first.get(0).startsWith("event=A-Big;"));
		assertEquals(1, rows());
		List<String> second = flush();
		assertTrue(second.get(0).startsWith("event=A-Small;"));
		assertEquals(0, rows());
	}

	@Test
	public void aCrashIsSentToTheServerBeforeTheSystemEndsTheApp() throws Exception {
		startServer();
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		boolean[] sentFirst = new boolean[1];
		// The replacement default handler records whether the log request had already reached the
		// server when it was called. This proves the order: post first, then hand on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> sentFirst[0] = requested("/mobileClientLog.htm"));
		try {
			new CustomExceptionHandler(null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			// Restored in finally so that later tests run with the system handler.
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
		assertTrue("the report reaches the server before the app ends", sentFirst[0]);
		// The posted message holds "Crash: " followed by the exception's class and message.
		assertTrue(request("/mobileClientLog.htm").param("message").contains("Crash: java.lang.IllegalStateException: boom"));
	}

	@Test
	public void aReportLinkSendsItsTypeWithOrWithoutInterruptData() throws Exception {
		interrupt(signedIn("user@example.com"), "app://interupt/reportAndAction?event=BannerSeen&type=banner");
		waitForBackgroundWork();
		List<String> sent = flush();
		// The link's event and type both appear in one uploaded report line, as "BannerSeen;" and
		// ";type=banner".
		assertTrue(sent.toString(), sent.stream().anyMatch(report -> report.contains("BannerSeen;") && report.contains(";type=banner")));
	}
}
