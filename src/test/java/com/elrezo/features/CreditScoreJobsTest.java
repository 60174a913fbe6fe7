/*
 * Drives the credit-guard screens end to end under Robolectric against a stub server. Each test
 * signs in, first reshaping the stub's canned replies with serveDataWith where it needs another
 * branch. It then moves from screen to screen by typing, clicking and picking up each started
 * activity with next. The static helpers nameAndAddress, card and identityAndAgreement hold the
 * shared wizard steps and run in that order, with the payment screen, and on the long path the
 * user, question and billing screens, in between. Assertions check both what the screens show and
 * which requests reached the server, read back from StubServer.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.creditscore.*;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import server.StubServer;

/**
 * Credit Guard: the enrolment wizard from the server's enrolment link, and the account details
 * with their tabs and help centre.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditScoreJobsTest {

	/**
	 * Runs before every test, so sign-in and each later request have a server to answer them.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/**
	 * Empties the stub's request log after signing in, so request() and requested() in a test only
	 * see calls made after sign-in.
	 */
	private static OverviewActivity signedIn() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		StubServer.clearRequests();
		return overview;
	}

	/** From the server's enrolment link through the member's name and home address. */
	static CreditScoreAddressActivity nameAndAddress(OverviewActivity overview) {
		// Feeds the overview the enrolment link the server would send, which opens the personal
		// details step.
		interrupt(overview, "app://interupt/creditGuardEnrollment?trackingID=88");
		CreditScorePersonalDetailsActivity personal = next(overview, CreditScorePersonalDetailsActivity.class);
		type(personal, R.id.firstName, "Dana");
		type(personal, R.id.lastName, "Rivers");
		// Valid names let the click move on; next then takes the activity the click started as the
		// given class.
		personal.findViewById(R.id.submitBtn_ref).performClick();

		CreditScoreAddressActivity address = next(personal, CreditScoreAddressActivity.class);
		type(address, R.id.streetAddress, "12 Elm Street");
		type(address, R.id.city, "Springfield");
		type(address, R.id.zipCode, "62701");
		Spinner state = (Spinner) address.findViewById(R.id.state);
		// Selects the state by looking up "IL" in the spinner's adapter rather than by a fixed
		// index, so the state list's order does not matter.
		state.setSelection(((android.widget.ArrayAdapter<String>) state.getAdapter()).getPosition("IL"));
		address.findViewById(R.id.submitBtn_ref).performClick();
		// Returns the address screen itself, not the one after it, because which step follows
		// depends on the server's limitations and each caller picks it.
		return address;
	}

	/** Types the card that pays the fee; returns its expiry year. */
	static String card(CreditScorePaymentInformationActivity payment) {
		// The card number typed here comes back unchanged in the creditCardNumber parameter of
		// either activation request.
		type(payment, R.id.creditCard, "4111111111111111");
		((Spinner) payment.findViewById(R.id.expMonth)).setSelection(3);
		((Spinner) payment.findViewById(R.id.expYear)).setSelection(2);
		// Reads the year back from the spinner instead of fixing it, since callers compare it with
		// the sent expirationYear; month index 3 is sent as "03".
		return (String) ((Spinner) payment.findViewById(R.id.expYear)).getSelectedItem();
	}

	/** Proves the identity (social security number, date of birth) and accepts the agreement, which activates. */
	static CreditScoreMembershipAgreementActivity identityAndAgreement(CreditScoreVerifyIdentityActivity identity) {
		// The three boxes take 3, 2 and 4 digits, sent joined as "123456789".
		type(identity, R.id.socialSecurity1, "123");
		type(identity, R.id.socialSecurity2, "45");
		type(identity, R.id.socialSecurity3, "6789");
		// the last box filled opens the date of birth picker
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MAY is month 4 counted from zero, which the request carries as "05/17/1980".
		birth.updateDate(1980, Calendar.MAY, 17);
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a text on the screen equals "1980", so the picked date is in place before
		// submitting.
		waitUntil("the date of birth", () -> texts(identity).contains("1980"));
		identity.findViewById(R.id.submitBtn_ref).performClick();

		CreditScoreMembershipAgreementActivity agreement = next(identity, CreditScoreMembershipAgreementActivity.class);
		// The agreement's submit button stays disabled until the read-agreement box is checked.
		assertFalse(agreement.findViewById(R.id.submitBtn).isEnabled());
		((android.widget.CheckBox) agreement.findViewById(R.id.readAgreement)).setChecked(true);
		agreement.findViewById(R.id.submitBtn).performClick();
		// Activation runs in the background; a started activity is the sign that the server's
		// answer has arrived.
		waitUntil("the activation's answer", () -> shadowOf(agreement).peekNextStartedActivity() != null);
		// Returns the agreement screen so the caller can take whichever activity the activation's
		// answer started.
		return agreement;
	}

	@Test
	public void enrolmentSendsTheUsersDetailsAndTheirAnswers() {
		// The default stub data keeps the short activation on, so the payment step follows the
		// address directly.
		CreditScoreAddressActivity address = nameAndAddress(signedIn());
		// the server's limitations leave the short activation on: no user, password or billing steps
		CreditScorePaymentInformationActivity payment = next(address, CreditScorePaymentInformationActivity.class);
		// The whole text list is the failure message, so a missing fee shows what the screen held
		// instead.
		assertTrue(texts(payment).toString(), texts(payment).stream().anyMatch(t -> t.contains("monthly fee of $9.95")));
		String year = card(payment);
		payment.findViewById(R.id.submitBtn_ref).performClick();
		// On this path the payment step asks for no security code and goes straight to identity.
		CreditScoreMembershipAgreementActivity agreement = identityAndAgreement(next(payment, CreditScoreVerifyIdentityActivity.class));

		// Only the short activation endpoint is expected on this path; request() returns what was
		// sent to it.
		StubServer.Request activation = request("/creditGuard/shortActivateUser.htm");
		// Checks the derived values: month index 3 as "03", the joined nine-digit number and the
		// date as month/day/year.
		assertParams(activation, "firstName", "Dana", "lastName", "Rivers", "currentStreet", "12 Elm Street", "currentState", "IL",
				"currentZipCode", "62701", "creditCardNumber", "4111111111111111", "expirationMonth", "03", "expirationYear", year,
				"socialSecurityNumber", "123456789", "birthDate", "05/17/1980");

		// The activation's answer opens the first of the authentication questions.
		CreditScoreAuthenticationQuestionsActivity first = next(agreement, CreditScoreAuthenticationQuestionsActivity.class);
		waitUntil("the first question", () -> texts(first).contains("Which of these streets have you lived on?"));
		// "1 of 2" is the question counter, and "OAK AVENUE" one of the offered answers.
		assertTrue(texts(first).containsAll(List.of("1 of 2", "OAK AVENUE")));
		((LinearLayout) first.findViewById(R.id.authenticationAnswers)).getChildAt(1).findViewById(R.id.credit_score_layout).performClick();
		// Submitting after choosing the second answer (child index 1) of question 1.
		first.findViewById(R.id.submitBtn).performClick();
		// Each question is its own activity, so the second is taken from the first.
		CreditScoreAuthenticationQuestionsActivity second = next(first, CreditScoreAuthenticationQuestionsActivity.class);
		assertTrue(texts(second).containsAll(List.of("2 of 2", "Which of these lenders gave you a car loan?")));
		((LinearLayout) second.findViewById(R.id.authenticationAnswers)).getChildAt(0).findViewById(R.id.credit_score_layout).performClick();
		// Submitting the first answer (child index 0) of question 2 ends the questions.
		second.findViewById(R.id.submitBtn).performClick();

		// answers are sent as question and answer numbers; the new account 409 is then refreshed
		waitUntil("the account refresh", () -> requested("/api/android/account/isRunning/409"));
		// Traced: question 1, child 1, is answer 2, giving "12"; question 2, child 0, is answer 1,
		// giving "21"; the pairs are joined with a comma.
		assertEquals("12,21", request("/creditGuard/submitQuestions.htm").param("answers"));
		assertTrue(requested("/api/android/account/refresh/409"));
	}

	/**
	 * Takes the long activation, which the short-activation limitation being off selects.
	 */
	@Test
	public void withoutTheShortActivationTheMemberAlsoGivesASignInAQuestionAndABillingAddress() throws Exception {
		// Adds the limitation with status 0 to the limitations reply before signing in, so the
		// session starts with the short activation off.
		serveDataWith("mobile/userLimitations.htm.xml", xml -> xml.replace("</limitations>", "<limitation name=\"shortIDIQActivation\" status=\"0\"/></limitations>"));
		CreditScoreAddressActivity address = nameAndAddress(signedIn());
		// With the short activation off, the user and password step follows the address instead of
		// payment.
		CreditScoreUserAndPasswordActivity user = next(address, CreditScoreUserAndPasswordActivity.class);
		type(user, R.id.userID, "danarivers7");
		type(user, R.id.password, "Sunny2day");
		// The confirmation matches the password, so this step passes its validation.
		type(user, R.id.confirmPassword, "Sunny2day");
		user.findViewById(R.id.submitBtn_ref).performClick();

		CreditScoreSecurityQuestionActivity question = next(user, CreditScoreSecurityQuestionActivity.class);
		((Spinner) question.findViewById(R.id.securityQuestion)).setSelection(2);
		type(question, R.id.securityAnswer, "Rover");
		// The question is chosen by spinner index 2, which the request carries as "3".
		question.findViewById(R.id.submitBtn_ref).performClick();

		CreditScorePaymentInformationActivity payment = next(question, CreditScorePaymentInformationActivity.class);
		String year = card(payment);
		// The security code is typed only on this path and is checked among the sent parameters.
		type(payment, R.id.securityCode, "321");
		payment.findViewById(R.id.submitBtn_ref).performClick();
		CreditScoreBillingAddressActivity billing = next(payment, CreditScoreBillingAddressActivity.class);
		((android.widget.CheckBox) billing.findViewById(R.id.sameBillingAddress)).setChecked(true);
		// The same-address box makes the billing fields equal the home address, as billingStreet,
		// billingState and billingZipCode show.
		billing.findViewById(R.id.submitBtn_ref).performClick();
		identityAndAgreement(next(billing, CreditScoreVerifyIdentityActivity.class));

		// Proves the long path replaced the short endpoint rather than calling both.
		assertFalse(requested("/creditGuard/shortActivateUser.htm"));
		// Combines every step's input in one request, including the sign-in, question and billing
		// fields the short path lacks.
		assertParams(request("/creditGuard/activateUser.htm"), "firstName", "Dana", "userID", "danarivers7", "password", "Sunny2day",
				"securityQuestion", "3", "securityAnswer", "Rover", "creditCardNumber", "4111111111111111", "expirationYear", year,
				"securityCode", "321", "billingStreet", "12 Elm Street", "billingState", "IL", "billingZipCode", "62701", "birthDate", "05/17/1980");
	}

	/**
	 * Checks that an authentication link for an account the server already reports active skips
	 * the questions.
	 */
	@Test
	public void resumingTheAuthenticationOfAnActiveAccountRefreshesItAndShowsItsDetails() throws Exception {
		// Replaces the questions reply with an active status and account ID 409, so there are no
		// questions to ask.
		serveDataWith("creditGuard/getQuestions.htm.xml", xml -> "<response><status-code>active</status-code><account-id>409</account-id></response>");
		OverviewActivity overview = signedIn();
		// once the account is refreshed the overview has the member's tile
		serveDataWith("mobile/finance/getOverview.htm.xml", xml -> xml.replaceFirst("(?s)<tile name=\"creditGuard1\">.*?</tile>", MEMBER_TILE));
		// Opens the questions screen through the authentication link rather than through
		// enrolment.
		interrupt(overview, "app://interupt/creditGuardAuthentication?trackingID=88");
		CreditScoreAuthenticationQuestionsActivity questions = next(overview, CreditScoreAuthenticationQuestionsActivity.class);
		// The questions screen goes straight on to the account details for the reported account.
		CreditScoreAccountDetailsActivity details = next(questions, CreditScoreAccountDetailsActivity.class);
		assertEquals("409", details.getIntent().getStringExtra("accountID"));
		assertTrue(requested("/api/android/account/refresh/409"));
		// The questions screen closes with the result that asks the screens beneath it to close as
		// well.
		assertEquals(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES, shadowOf(questions).getResultCode());
	}

	@Test
	public void whenTheRefreshAfterTheAuthenticationFailsTheErrorScreenSaysWhy() throws Exception {
		serveDataWith("creditGuard/getQuestions.htm.xml", xml -> "<response><status-code>active</status-code><account-id>409</account-id></response>");
		// Answers the refresh of account 409 with an error status and a reason.
		serveDataWith("api/android/account/refresh/409.xml", xml -> "<response><status-code>error</status-code><status-description>The account cannot be refreshed now.</status-description></response>");
		OverviewActivity overview = signedIn();
		interrupt(overview, "app://interupt/creditGuardAuthentication?trackingID=88");
		CreditScoreAuthenticationQuestionsActivity questions = next(overview, CreditScoreAuthenticationQuestionsActivity.class);
		// A failed refresh leads to the error screen instead of the details.
		CreditScoreActivationErrorActivity error = next(questions, CreditScoreActivationErrorActivity.class);
		// Matches the start of a text, so the server's reason is found even when more text follows
		// it.
		assertTrue(texts(error).toString(), texts(error).stream().anyMatch(t -> t.startsWith("The account cannot be refreshed now.")));
	}

	@Test
	public void theSuccessScreenLeadsToTheAccountDetailsWithTabsAndHelp() {
		// Opens the success screen directly with its creation intent for account 409, skipping the
		// wizard.
		CreditScoreSuccessActivity success = open(CreditScoreSuccessActivity.class, CreditScoreSuccessActivity.getCreationIntent(signedIn(), "409", "88"));
		success.findViewById(R.id.submitBtn).performClick();
		// The success screen closes with the close-all result and starts the details.
		assertEquals(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES, shadowOf(success).getResultCode());
		CreditScoreAccountDetailsActivity details = next(success, CreditScoreAccountDetailsActivity.class);

		WebView webView = (WebView) details.findViewById(R.id.detailsWebView);
		// The details page is loaded as data with a base URL, once its download finishes.
		waitUntil("the details page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data, shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Your credit score: 712"));
		// The details are fetched for the account ID passed in the intent.
		assertEquals("409", request("/android/getAccountDetails.htm").param("accountID"));

		details.findViewById(R.id.detailsButton).performClick();
		// The details button runs a script in the loaded page rather than loading a new one.
		assertEquals("javascript:showDetails()", shadowOf(webView).getLastLoadedUrl());

		// The details screen's menu holds only the Help entry.
		assertEquals(List.of("Help"), menuTexts(details));
		shadowOf(details).clickMenuItem(R.id.credit_guard_menu_shield);
		// The shield item shows the help centre, which carries the membership's account ID.
		assertTrue(details.findViewById(R.id.creditScoreHelpCenter).isShown());
		assertTrue(texts(details.findViewById(R.id.creditScoreHelpCenter)).contains("Your account ID: CG-409"));
		details.findViewById(R.id.lost_wallet_layout).performClick();
		// Choosing the lost-wallet topic flips the bullets to their second child.
		assertEquals(1, ((ViewFlipper) details.findViewById(R.id.bulletsFlipper)).getDisplayedChild());
		details.onBackPressed();
		// Back steps the flipper back to its first child instead of leaving the screen.
		assertEquals(0, ((ViewFlipper) details.findViewById(R.id.bulletsFlipper)).getDisplayedChild());

		// a new member is shown the welcome page over the details
		CreditScoreWelcomeAlertDetailsActivity welcome = next(details, CreditScoreWelcomeAlertDetailsActivity.class);
		// The welcome page shown over the details loads its address from the replaceable texts.
		assertEquals(ReplacableText.CREDIT_SCORE_WELCOME_URL.getText(), shadowOf((WebView) welcome.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void whenTheAccountDetailsCannotBeHadTheScreenStopsLoadingAndSaysSo() throws Exception {
		// the server answers the page with nothing
		serveDataWith("android/getAccountDetails.htm.accountID=409.html", html -> "");
		// Opens the details screen directly, with the empty reply already in place.
		CreditScoreAccountDetailsActivity details = open(CreditScoreAccountDetailsActivity.class, CreditScoreAccountDetailsActivity.getCreationIntent(signedIn(), "409", "88"));
		// The progress bar is hidden again even though nothing could be shown.
		waitUntil("the spinner to go", () -> !details.findViewById(R.id.progressBar1).isShown());
		// The user is told of the failure by the general difficulties toast.
		assertEquals(ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), ShadowToast.getTextOfLatestToast());
	}

	/** A member's tile, first in the tiles strip (in place of the credit cards), and no enrolment tile. */
	static final String MEMBER_TILE = "<tile name=\"creditGuard3\"><first-line color=\"#5A5A5A\" style=\"bold\">Credit Guard</first-line>"
			+ "<second-line color=\"#5A5A5A\" style=\"normal\">Watching your credit</second-line>"
			+ "<action>app://interupt/creditGuardDetails?accountID=409&amp;tab=Alerts</action><account-id>409</account-id></tile>";

	/**
	 * Checks a member's tile from the alert count it shows through to the settings screen's cancel
	 * call.
	 */
	@Test
	public void aMembersTileCountsTheNewAlertsAndOpensThemAndTheSettingsOfferACallToCancel() throws Exception {
		// a member's overview has the tile, and the account pages the sign-in downloads have the member's
		String page = Files.readString(StubServer.dataDir().toPath().resolve("android/getAccountDetails.htm.accountID=409.html"));
		// In "(?s)" the dot also matches line breaks, and the lazy ".*?" stops at the first
		// closing tile, so only one tile is replaced or removed.
		serveDataWith("mobile/finance/getOverview.htm.xml", xml -> xml.replaceFirst("(?s)<tile name=\"creditCards\">.*?</tile>", MEMBER_TILE)
				.replaceFirst("(?s)<tile name=\"creditGuard1\">.*?</tile>", ""));
		// Embeds the details page in the all-accounts reply as XML text; "&" is escaped first so
		// the ampersands of the other two escapes are not escaped again.
		serveDataWith("mobile/getAllUserAccountsHtml.htm.xml", xml -> xml.replace("</items>", "<item><accountID>409</accountID><description>"
				+ page.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</description></item></items>"));
		OverviewActivity overview = signedIn();
		// The wide strip's left item is the first tile, where the member's tile now stands.
		View tile = overview.findViewById(R.id.tiles_strip_wide).findViewById(R.id.tiles_strip_left_item);
		// the alert ids in the account's details page that the user has not seen
		waitUntil("the new alerts", () -> texts(tile).contains("2 new alerts"));
		tile.performClick();
		// The tile's action opens the details for account 409 on the Alerts tab.
		CreditScoreAccountDetailsActivity details = next(overview, CreditScoreAccountDetailsActivity.class);
		assertEquals("409", details.getIntent().getStringExtra("accountID"));
		assertEquals("Alerts", details.getIntent().getStringExtra("tab"));
		// Once the alerts count as seen the tile goes back to its own second line.
		waitUntil("the alerts to count as seen", () -> texts(tile).contains("Watching your credit"));

		((ListView) overview.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
		// The drawer's seventh item (position 6) opens the settings screen.
		PIASettingsActivity settings = next(overview, PIASettingsActivity.class);
		clickItem(settings, "cancelCreditGuard");
		// The cancel item opens the cancel screen rather than cancelling.
		CreditScoreCancelMembershipActivity cancel = next(settings, CreditScoreCancelMembershipActivity.class);
		// Tapping the support phone row starts the dialer with the service's number.
		cancel.findViewById(R.id.billpay_customer_support_phone_layout).performClick();
		// the dialer, with the service's number
		assertEquals("tel:800-555-0102", shadowOf(cancel).getNextStartedActivity().getDataString());
	}

	/**
	 * Checks a member's tile when the details page has no alerts to count.
	 */
	@Test
	public void aMembersTileWithAnEmptyAlertsListShowsItsTextAndOpensTheAlerts() throws Exception {
		String page = Files.readString(StubServer.dataDir().toPath().resolve("android/getAccountDetails.htm.accountID=409.html"))
				.replaceFirst("<alerts>.*</alerts>", "<alerts/>");
		// The details page with an empty alerts element is served both directly and inside the
		// all-accounts reply.
		serveDataWith("android/getAccountDetails.htm.accountID=409.html", html -> page);
		serveDataWith("mobile/finance/getOverview.htm.xml", xml -> xml.replaceFirst("(?s)<tile name=\"creditCards\">.*?</tile>", MEMBER_TILE));
		serveDataWith("mobile/getAllUserAccountsHtml.htm.xml", xml -> xml.replace("</items>", "<item><accountID>409</accountID><description>"
				+ page.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</description></item></items>"));
		OverviewActivity overview = signedIn();
		View tile = overview.findViewById(R.id.tiles_strip_wide).findViewById(R.id.tiles_strip_left_item);
		// With nothing to count, the tile shows its second line at once instead of a count.
		assertTrue(texts(tile).contains("Watching your credit"));
		tile.performClick();
		// The tile still opens the details.
		next(overview, CreditScoreAccountDetailsActivity.class);
	}

	/**
	 * Checks that an empty details reply ends the loading when the details are reached from the
	 * success screen.
	 */
	@Test
	public void anEmptyDetailsReplyEndsTheLoading() throws Exception {
		serveDataWith("android/getAccountDetails.htm.accountID=409.html", html -> "");
		CreditScoreSuccessActivity success = open(CreditScoreSuccessActivity.class, CreditScoreSuccessActivity.getCreationIntent(signedIn(), "409", "88"));
		success.findViewById(R.id.submitBtn).performClick();
		CreditScoreAccountDetailsActivity details = next(success, CreditScoreAccountDetailsActivity.class);
		// Only the progress bar is checked here, not the toast.
		waitUntil("the loading to end", () -> !details.findViewById(R.id.progressBar1).isShown());
	}

	/**
	 * Checks that a details link without an account ID finds the member's account in the overview.
	 */
	@Test
	public void theDetailsLinkWithoutAnAccountFindsTheMembersAccountInTheOverview() throws Exception {
		serveDataWith("mobile/finance/getOverview.htm.xml", xml -> xml.replaceFirst("(?s)<tile name=\"creditGuard1\">.*?</tile>", MEMBER_TILE));
		OverviewActivity overview = signedIn();
		// The link names only the tab; the account ID comes from the member tile in the overview,
		// 409.
		interrupt(overview, "app://interupt/creditGuardDetails?tab=Details");
		CreditScoreAccountDetailsActivity details = next(overview, CreditScoreAccountDetailsActivity.class);
		WebView webView = (WebView) details.findViewById(R.id.detailsWebView);
		waitUntil("the details page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		// Proves the account found in the overview is the one requested.
		assertEquals("409", request("/android/getAccountDetails.htm").param("accountID"));
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Your credit score: 712"));
	}

	/**
	 * Checks the links an account page opens: the FAQ and an alert's page.
	 */
	@Test
	public void theAccountPagesLinksOpenTheQuestionsAndAnAlertsPage() {
		OverviewActivity overview = signedIn();
		// The membership ID in the link is shown on the FAQ screen.
		interrupt(overview, "app://interupt/creditGuardFaq?membershipID=CG-409");
		CreditScoreFAQActivity faq = next(overview, CreditScoreFAQActivity.class);
		assertTrue(texts(faq).contains("Your account ID: CG-409"));
		assertEquals(ReplacableText.CREDIT_SCORE_FAQ_URL.getText(), shadowOf((WebView) faq.findViewById(R.id.webView1)).getLastLoadedUrl());

		// The alert address is built on the common server.
		String alert = LoginManager.commonServer + "/creditGuard/alertDetails.htm?alertID=9001";
		// The alert's address is passed unencoded as the link parameter.
		interrupt(overview, "app://interupt/creditGuardShowAlert?link=" + alert);
		CreditScoreAlertDetailsActivity page = next(overview, CreditScoreAlertDetailsActivity.class);
		// The page is loaded only after the session's cookies are handed over, hence the wait
		// below.
		WebView webView = (WebView) page.findViewById(R.id.webView1);
		// loaded once the session's cookies are handed to the web view
		waitUntil("the alert page", () -> alert.equals(shadowOf(webView).getLastLoadedUrl()));
	}
}
