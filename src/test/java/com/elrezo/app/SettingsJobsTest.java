/*
 * Tests each job of the settings screen, reaching it the way a user would. setUp signs in, waits
 * until the marketing data is cached and the GiveUsAReview screen status exists, then taps the
 * drawer's Settings row. Each test clicks an item by its label or key and checks the screen,
 * intent, service, toast or server request that follows. Tests that need more data wait for it in
 * the DataProvider cache and then open settings again through reopenSettings.
 */
package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.app.AppJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.SettingsActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.service.BackgroundService;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.activities.PIAAboutActivity;
import com.elrezo.check.activities.PIAProviderRequest;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.billpay.billers.BillerClearActivity;
import com.elrezo.check.billpay.method.PaymentSourceClearActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.creditscore.CreditScoreCancelMembershipActivity;
import com.elrezo.check.creditscore.CreditScorePersonalDetailsActivity;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The settings screen's jobs, each reached through its item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private OverviewActivity _overview;
	private PIASettingsActivity _settings;

	@Before
	public void setUp() throws Exception {
		startServer();
		_overview = signIn("user@example.com", "secret1");
		// Settings is opened only after the marketing data is cached and the GiveUsAReview screen
		// status is known.
		waitUntil("the marketing data and limitations", () -> DataProvider.getInstance(_overview).isCached(Urls.MARKETING_DATA)
				&& LimitationsManager.isExistScreenStatus("GiveUsAReview"));
		// the navigation drawer's Settings row
		((ListView) _overview.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
		_settings = next(_overview, PIASettingsActivity.class);
	}

	@Test
	public void logOutAsksThenLogsOutClearsTheUserAndClosesTheApp() {
		clickItem(_settings, "Log Out Now");
		// Confirms the log-out dialog with its positive button; the screen must finish afterwards,
		// with a logout request recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the log-out to finish", _settings::isFinishing);
		assertTrue(requested("/logout.htm"));
		// After log-out, loadCredentials returns null, so no user remains stored.
		assertNull(_settings.getLoginManagerInstance().loadCredentials(_settings, true));
		assertEquals(AbstractActivity.RESULT_CLOSE_APP, shadowOf(_settings).getResultCode());
	}

	@Test
	public void pushToggleStopsAndRestartsPush() {
		// The only shown checkbox in the list is the push toggle, and it starts checked.
		CheckBox box = find(_settings.findViewById(R.id.list), CheckBox.class, View::isShown);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(SettingsManager.getBoolean(_settings, "support_push", true));
		// with push off the background check asks the server nothing
		StubServer.clearRequests();
		// Runs the background service directly with start id 1; with push off, it must send no
		// hasNotifications request.
		Robolectric.buildService(BackgroundService.class, BackgroundService.getCreationIntent(_settings)).create().startCommand(0, 1);
		waitForBackgroundWork();
		assertFalse(requested("/mobile/hasNotifications.htm"));

		// Clears the services started earlier, so the next one read is the one this toggle starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		box.performClick();
		assertTrue(SettingsManager.getBoolean(_settings, "support_push", false));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Turning push back on must start a service with the C2DM register action.
		assertEquals("com.google.android.c2dm.intent.REGISTER", started.getAction());
	}

	@Test
	public void supportEnhancementRateAndShareOpenMailAndMarket() {
		clickItem(_settings, "Support Request");
		// The support mail arrives wrapped in another intent, and the mail itself is its
		// EXTRA_INTENT.
		Intent mail = shadowOf(_settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject ends with the item's name, and the body carries the device id.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": Support Request"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("DeviceID:"));

		clickItem(_settings, "Enhancement Request");
		mail = shadowOf(_settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": Enhancement Request"));

		clickItem(_settings, "Rate Our Application");
		// Rate opens the market page for the app's package id.
		assertEquals("market://details?id=com.elrezo", shadowOf(_settings).getNextStartedActivity().getDataString());

		// the navigation drawer's Share row mails the app's link
		((ListView) _overview.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
		mail = shadowOf(_overview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The drawer's Share row at position 5 sends an rfc822 mail, with the app name in the
		// subject and the share link in the body.
		assertEquals("Take a look at " + ReplacableText.APP_NAME.getText(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("getShareAppLink.htm"));
	}

	@Test
	public void theBaseSettingsFactoryOpensTheSettingsScreen() {
		// Given version "1.0", the base library's factory must start the app's settings screen
		// with that version as an extra.
		_overview.startActivity(SettingsActivity.getCreationIntent(_overview, "1.0"));
		PIASettingsActivity settings = next(_overview, PIASettingsActivity.class);
		assertEquals("1.0", settings.getIntent().getStringExtra("version_number"));
	}

	@Test
	public void fileCabinetItemOptsIn() {
		clickItem(_settings, "ENABLE_FILE_CABINET");
		// The opt-in dialog's green button must send configFileCabinet with optIn=true.
		ShadowDialog.getLatestDialog().findViewById(R.id.greenButton).performClick();
		waitUntil("the opt-in request", () -> requested("/mobile/bills/configFileCabinet.htm"));
		assertEquals("true", request("/mobile/bills/configFileCabinet.htm").param("optIn"));
	}

	@Test
	public void creditGuardItemRunsTheEnrollmentInterrupt() {
		// The item is clicked by its key, and it must start credit score enrollment at the
		// personal details screen.
		clickItem(_settings, "enrollCreditGuard");
		Intent next = shadowOf(_settings).getNextStartedActivity();
		assertEquals(CreditScorePersonalDetailsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheTerms() {
		clickItem(_settings, "About " + ReplacableText.APP_NAME.getText());
		PIAAboutActivity about = next(_settings, PIAAboutActivity.class);
		// The about screen shows both the version name and the version code.
		assertTrue(texts(about).contains("Version 1.0 (Code 1)"));
		about.findViewById(R.id.about_screen_terms_of_services).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/iphone/terms_of_use.html"));
	}

	@Test
	public void providerRequestSendsTheProviderAndNeedsAName() {
		clickItem(_settings, "New Provider Request");
		PIAProviderRequest request = next(_settings, PIAProviderRequest.class);
		request.findViewById(R.id.sendButton).performClick();
		// Without a provider name, sending is refused with a toast and the screen stays open.
		assertEquals("Account Name field is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(request.isFinishing());

		((EditText) request.findViewById(R.id.providerName)).setText("River Water Utility");
		((EditText) request.findViewById(R.id.url)).setText("www.riverwater.example");
		((EditText) request.findViewById(R.id.accountUsername)).setText("jdoe");
		((EditText) request.findViewById(R.id.accountPassword)).setText("pw");
		request.findViewById(R.id.sendButton).performClick();
		assertTrue(request.isFinishing());
		waitUntil("the provider request", () -> requested("/mobile/requestNewProvider.htm"));
		StubServer.Request sent = request("/mobile/requestNewProvider.htm");
		// A password is typed, but only the name, the address and the user name are checked in the
		// request.
		assertParams(sent, "providerName", "River Water Utility", "providerURL", "www.riverwater.example", "loginUsername", "jdoe");
	}

	/**
	 * Opens settings again through the drawer, for tests that wait on data after setUp has already
	 * opened it.
	 */
	private PIASettingsActivity reopenSettings() {
		((ListView) _overview.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
		return next(_overview, PIASettingsActivity.class);
	}

	@Test
	public void billPayItemsOpenTheHistoryAndTheClearingScreens() {
		DataProvider data = DataProvider.getInstance(_overview);
		// Waits for bills, payment methods and receipts to be cached before settings is reopened;
		// each of the three items must then open its own screen.
		waitUntil("the bills, payment methods and receipts",
				() -> data.isCached(Urls.BILLS) && data.isCached(Urls.PAYMENT_METHODS) && data.isCached(Urls.RECEIPTS));
		PIASettingsActivity settings = reopenSettings();
		clickItem(settings, "billHistory");
		next(settings, BillPayReceiptsListActivity.class);
		clickItem(settings, "clear_biller");
		next(settings, BillerClearActivity.class);
		clickItem(settings, "clear_payment");
		next(settings, PaymentSourceClearActivity.class);
	}

	@Test
	public void aCreditGuardMemberCancelsTheMembership() throws Exception {
		// Serves an overview whose creditGuard1 entries become creditGuard3 and refreshes it. Once
		// the cached overview has the creditGuard3 tile, settings must offer cancelCreditGuard.
		serveDataWith("mobile/finance/getOverview.htm.xml", xml -> xml.replace("creditGuard1", "creditGuard3"));
		DataProvider.getInstance(_overview).refreshData(Urls.OVERVIEW);
		waitUntil("the member's overview", () -> ((OverviewBean) DataProvider.getInstance(_overview).getCachedData(Urls.OVERVIEW))
				.getTilesStrip().hasTile(TilesStripItemType.creditGuard3));
		PIASettingsActivity settings = reopenSettings();
		clickItem(settings, "cancelCreditGuard");
		next(settings, CreditScoreCancelMembershipActivity.class);
	}
}
