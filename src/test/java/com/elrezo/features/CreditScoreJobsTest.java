package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.check.creditscore.*;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

/**
 * Credit Guard: the enrolment wizard from the server's enrolment link, and the account details
 * with their tabs and help centre.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditScoreJobsTest {

	private OverviewActivity _overview;

	@Before
	public void setUp() throws Exception {
		startServer();
		_overview = signIn("user@example.com", "secret1");
		StubServer.clearRequests();
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static StubServer.Request request(String path) {
		return StubServer.requests().stream().filter(r -> r.path.equals(path)).findFirst().get();
	}

	@Test
	public void enrolmentSendsTheUsersDetailsAndTheirAnswers() {
		LandmineJobsTest.interrupt(_overview, "app://interupt/creditGuardEnrollment?trackingID=88");
		CreditScorePersonalDetailsActivity personal = next(_overview, CreditScorePersonalDetailsActivity.class);
		type(personal, R.id.firstName, "Dana");
		type(personal, R.id.lastName, "Rivers");
		personal.findViewById(R.id.submitBtn_ref).performClick();

		CreditScoreAddressActivity address = next(personal, CreditScoreAddressActivity.class);
		type(address, R.id.streetAddress, "12 Elm Street");
		type(address, R.id.city, "Springfield");
		type(address, R.id.zipCode, "62701");
		Spinner state = (Spinner) address.findViewById(R.id.state);
		state.setSelection(((android.widget.ArrayAdapter<String>) state.getAdapter()).getPosition("IL"));
		address.findViewById(R.id.submitBtn_ref).performClick();

		// the server's limitations leave the short activation on: no user, password or billing steps
		CreditScorePaymentInformationActivity payment = next(address, CreditScorePaymentInformationActivity.class);
		assertTrue(texts(payment).toString(), texts(payment).stream().anyMatch(t -> t.contains("monthly fee of $9.95")));
		type(payment, R.id.creditCard, "4111111111111111");
		((Spinner) payment.findViewById(R.id.expMonth)).setSelection(3);
		((Spinner) payment.findViewById(R.id.expYear)).setSelection(2);
		String year = (String) ((Spinner) payment.findViewById(R.id.expYear)).getSelectedItem();
		payment.findViewById(R.id.submitBtn_ref).performClick();

		CreditScoreVerifyIdentityActivity identity = next(payment, CreditScoreVerifyIdentityActivity.class);
		type(identity, R.id.socialSecurity1, "123");
		type(identity, R.id.socialSecurity2, "45");
		type(identity, R.id.socialSecurity3, "6789");
		// the last box filled opens the date of birth picker
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birth.updateDate(1980, 4, 17);
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the date of birth", () -> texts(identity).contains("1980"));
		identity.findViewById(R.id.submitBtn_ref).performClick();

		CreditScoreMembershipAgreementActivity agreement = next(identity, CreditScoreMembershipAgreementActivity.class);
		assertFalse(agreement.findViewById(R.id.submitBtn).isEnabled());
		((android.widget.CheckBox) agreement.findViewById(R.id.readAgreement)).setChecked(true);
		agreement.findViewById(R.id.submitBtn).performClick();
		waitUntil("the questions", () -> shadowOf(agreement).peekNextStartedActivity() != null);

		StubServer.Request activation = request("/creditGuard/shortActivateUser.htm");
		assertEquals("Dana", activation.param("firstName"));
		assertEquals("Rivers", activation.param("lastName"));
		assertEquals("12 Elm Street", activation.param("currentStreet"));
		assertEquals("IL", activation.param("currentState"));
		assertEquals("62701", activation.param("currentZipCode"));
		assertEquals("4111111111111111", activation.param("creditCardNumber"));
		assertEquals("03", activation.param("expirationMonth"));
		assertEquals(year, activation.param("expirationYear"));
		assertEquals("123456789", activation.param("socialSecurityNumber"));
		assertEquals("05/17/1980", activation.param("birthDate"));

		CreditScoreAuthenticationQuestionsActivity first = next(agreement, CreditScoreAuthenticationQuestionsActivity.class);
		waitUntil("the first question", () -> texts(first).contains("Which of these streets have you lived on?"));
		assertTrue(texts(first).containsAll(List.of("1 of 2", "OAK AVENUE")));
		((LinearLayout) first.findViewById(R.id.authenticationAnswers)).getChildAt(1).findViewById(R.id.credit_score_layout).performClick();
		first.findViewById(R.id.submitBtn).performClick();
		CreditScoreAuthenticationQuestionsActivity second = next(first, CreditScoreAuthenticationQuestionsActivity.class);
		assertTrue(texts(second).containsAll(List.of("2 of 2", "Which of these lenders gave you a car loan?")));
		((LinearLayout) second.findViewById(R.id.authenticationAnswers)).getChildAt(0).findViewById(R.id.credit_score_layout).performClick();
		second.findViewById(R.id.submitBtn).performClick();

		// answers are sent as question and answer numbers; the new account 409 is then refreshed
		waitUntil("the account refresh", () -> requested("/api/android/account/isRunning/409"));
		assertEquals("12,21", request("/creditGuard/submitQuestions.htm").param("answers"));
		assertTrue(requested("/api/android/account/refresh/409"));
	}

	@Test
	public void theSuccessScreenLeadsToTheAccountDetailsWithTabsAndHelp() {
		CreditScoreSuccessActivity success = (CreditScoreSuccessActivity) org.robolectric.Robolectric.buildActivity(CreditScoreSuccessActivity.class,
				CreditScoreSuccessActivity.getCreationIntent(_overview, "409", "88")).setup().get();
		success.findViewById(R.id.submitBtn).performClick();
		assertEquals(1001, shadowOf(success).getResultCode());
		CreditScoreAccountDetailsActivity details = next(success, CreditScoreAccountDetailsActivity.class);

		WebView webView = (WebView) details.findViewById(R.id.detailsWebView);
		waitUntil("the details page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data, shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Your credit score: 712"));
		assertEquals("409", request("/android/getAccountDetails.htm").param("accountID"));

		details.findViewById(R.id.detailsButton).performClick();
		assertEquals("javascript:showDetails()", shadowOf(webView).getLastLoadedUrl());

		shadowOf(details).clickMenuItem(R.id.credit_guard_menu_shield);
		assertTrue(details.findViewById(R.id.creditScoreHelpCenter).isShown());
		assertTrue(texts(details.findViewById(R.id.creditScoreHelpCenter)).contains("Your account ID: CG-409"));
		details.findViewById(R.id.lost_wallet_layout).performClick();
		assertEquals(1, ((ViewFlipper) details.findViewById(R.id.bulletsFlipper)).getDisplayedChild());
		details.onBackPressed();
		assertEquals(0, ((ViewFlipper) details.findViewById(R.id.bulletsFlipper)).getDisplayedChild());
	}
}
