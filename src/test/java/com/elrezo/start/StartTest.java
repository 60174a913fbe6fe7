/*
 * Robolectric tests that walk through the app's start as a user meets it: the launcher, sign-in,
 * sign-up, password recovery, the overview with its drawers, and user switches driven by the
 * server. Each test starts StubServer, drives the activities through the AppTestSupport helpers,
 * and checks both the texts on screen and the requests StubServer recorded, with their parameters.
 * In flows that run through the launcher, returnResult hands each finished screen's result back to
 * PIAFirstActivity, and next picks up the activity that PIAFirstActivity starts from it. Any
 * change to a server answer is made with serveDataWith before the launch that fetches it.
 */
package com.elrezo.start;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.data.payments.RegisterDialog;
import com.elrezo.check.oneux.zip.ZipWelcomeActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.passcode.PasswordRecoveryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The start as a user meets it: launcher, sign-in, sign-up, password recovery and the overview,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void newUserSignsInAndTheOverviewShowsTheServersData() {
		OverviewActivity overview = signIn("user@example.com", "secret1");

		List<String> texts = texts(overview.findViewById(R.id.drawer_layout));
		// money tile, bills tile with its dial and suggestions, tiles strip: as in getOverview.htm
		assertTrue(texts.toString(), texts.containsAll(List.of("Cash", "$1,234.56", "Investments", "$8,765.43", "Bills due", "$126.95",
				"bills due", "in the next 30 days", "Metro Electric Company", "$84.20 due Dec 18", "Credit cards", "$512.40 balance")));
		assertEquals("2", ((TextView) overview.findViewById(R.id.dial_count)).getText().toString());
		StubServer.Request login = request("/mobile/userLogin");
		// The login carries appID 5000, and j_username does not contain the address in plain text.
		assertEquals("5000", login.param("appID"));
		assertFalse(login.param("j_username").contains("user@example.com"));

		// the navigation drawer's header: the user and the accounts of getDetailedUserAccounts.htm
		waitUntil("the accounts", () -> rowTexts(overview.findViewById(R.id.left_drawer)).contains("4 accounts"));
		assertTrue(rowTexts(overview.findViewById(R.id.left_drawer)).containsAll(List.of("user@example.com", "Home", "Settings")));

		// the alerts drawer (closed: Robolectric draws no frames to slide it in) lists the stand-in's feeds
		waitUntil("the alerts", () -> rowTexts(overview.findViewById(R.id.right_drawer)).contains("Metro Electric Company"));
		assertTrue(rowTexts(overview.findViewById(R.id.right_drawer)).containsAll(List.of("Your Alerts", "3 new", "New bill: $84.20 due Dec 18",
				"Amount due:", "$84.20", "Pay", "Riverside Savings Bank")));
	}

	/**
	 * Collects the texts of each child row in order. The list must be a ViewGroup or the cast
	 * throws, and only rows that exist as child views are counted.
	 */
	private static List<String> rowTexts(View list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) list).getChildAt(i)));
		}
		return texts;
	}

	@Test
	public void anEmptyPasswordShowsTheAppsMessageAndSendsNothing() {
		PIALoginActivity login = next(launch(), PIALoginActivity.class);
		((TextView) login.findViewById(R.id.username)).setText("user@example.com");
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Fill in both your username and password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
		assertFalse(requested("/mobile/userLogin"));
	}

	@Test
	public void aReturningUserGoesThroughTheLoginToTheOverview() {
		signIn("user@example.com", "secret1");
		// Clearing the requests means the wait below sees only the login from the second launch.
		StubServer.clearRequests();

		PIAFirstActivity first = launch();
		// A returning user's launch logs in with the saved credentials and reaches the overview
		// without the sign-in screen.
		waitUntil("the login", () -> requested("/mobile/userLogin"));
		next(first, OverviewActivity.class);
	}

	@Test
	public void signUpFromTheSignInScreenCreatesTheUserAndOpensTheOverview() {
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		// The sign-in menu offers only Sign up.
		assertEquals(List.of("Sign up"), menuTexts(login));
		login.findViewById(R.id.underInvoice).performClick();
		returnResult(login, first);

		PIARegistrationActivity registration = next(first, PIARegistrationActivity.class);
		((TextView) registration.findViewById(R.id.username)).setText("new.user@example.com");
		((TextView) registration.findViewById(R.id.password)).setText("secret1");
		registration.findViewById(R.id.registerButton).performClick();
		waitUntil("sign-up to finish", registration::isFinishing);
		// Registration finishes back at the launcher, which then logs in. The name check,
		// users/add and userLogin must all have been requested.
		returnResult(registration, first);

		next(first, OverviewActivity.class);
		assertTrue(requested("/fastPayment/checkUserName.htm"));
		assertTrue(requested("/api/android/users/add"));
		assertTrue(requested("/mobile/userLogin"));
	}

	@Test
	public void forgottenPasswordSendsTheAddressAndThanks() {
		PIALoginActivity login = next(launch(), PIALoginActivity.class);
		((TextView) login.findViewById(R.id.username)).setText("user@example.com");
		login.findViewById(R.id.forgotPassword).performClick();

		PasswordRecoveryActivity recovery = next(login, PasswordRecoveryActivity.class);
		// Recovery opens with the address typed on sign-in already filled in.
		assertEquals("user@example.com", ((TextView) recovery.findViewById(R.id.EditText01)).getText().toString());
		recovery.findViewById(R.id.Button01).performClick();
		// The thank-you layout is recognised by goToLogin existing, since that view is absent
		// until the request has gone through.
		waitUntil("the thank-you screen", () -> recovery.findViewById(R.id.goToLogin) != null);

		StubServer.Request request = request("/mobile/passwordRecoveryRequest.htm");
		assertEquals("user@example.com", request.param("username"));
		recovery.findViewById(R.id.goToLogin).performClick();
		assertTrue(recovery.isFinishing());
	}

	@Test
	public void theServerSwitchesToAnAnonymousUserWhoSignsUpInTheRegisterLandmine() {
		PIAFirstActivity first = launch();
		OverviewActivity overview = signIn(first, "user@example.com", "secret1");
		// the code's anonymous users are named after the app
		String anonymous = "Anonymous-" + ReplacableText.APP_NAME.getText() + "-42";
		interrupt(overview, "app://interupt/switchUser?userName=" + anonymous + "&password=pw42");
		returnResult(overview, first);
		overview = next(first, OverviewActivity.class);
		assertEquals(anonymous, overview.getLoginManagerInstance().loadCredentials(overview, true)[0]);

		// showLandMine with name RegisterDialog opens that dialog over the overview.
		interrupt(overview, "app://interupt/showLandMine?name=RegisterDialog&trackingID=12");
		Dialog register = ShadowDialog.getLatestDialog();
		assertTrue(register instanceof RegisterDialog && register.isShowing());
		((TextView) register.findViewById(R.id.register_username)).setText("dana@example.com");
		((TextView) register.findViewById(R.id.register_password)).setText("secret2");
		// Clearing here means the change and login requests checked below come only from the
		// register tap.
		StubServer.clearRequests();
		register.findViewById(R.id.register_next_button).performClick();

		waitUntil("the sign-in under the new name", () -> !register.isShowing());
		StubServer.Request change = request("/api/iphone/user/change");
		// The name and password reach user/change wrapped as encryptedParam. A login follows, and
		// the name stored with the launcher becomes the new address.
		assertTrue(change.param("j_username").contains("encryptedParam"));
		assertTrue(change.param("j_password").contains("encryptedParam"));
		assertTrue(requested("/mobile/userLogin"));
		assertEquals("dana@example.com", first.getLoginManagerInstance().loadCredentials(first, true)[0]);
	}

	/**
	 * Opens registration from sign-in and moves focus from the name field to the password field,
	 * so the name check on leaving the field runs. It then taps register without waiting, leaving
	 * callers to wait for the outcome.
	 */
	private static PIARegistrationActivity signUpFrom(PIAFirstActivity first, String user) {
		PIALoginActivity login = next(first, PIALoginActivity.class);
		login.findViewById(R.id.underInvoice).performClick();
		returnResult(login, first);
		PIARegistrationActivity registration = next(first, PIARegistrationActivity.class);
		registration.findViewById(R.id.username).requestFocus();
		((TextView) registration.findViewById(R.id.username)).setText(user);
		// leaving the name field asks the server whether the name is taken
		registration.findViewById(R.id.password).requestFocus();
		((TextView) registration.findViewById(R.id.password)).setText("secret1");
		registration.findViewById(R.id.registerButton).performClick();
		return registration;
	}

	@Test
	public void aSignUpTheServerPutsInAVariantOpensItsWelcome() throws Exception {
		// Adding a variant element to the users/add answer sends the new user to
		// ZipWelcomeActivity instead of the overview.
		serveDataWith("api/android/users/add.xml", xml -> xml.replace("</response>", "<variant>VARIANT_A</variant></response>"));
		PIAFirstActivity first = launch();
		PIARegistrationActivity registration = signUpFrom(first, "new.user@example.com");
		waitUntil("sign-up to finish", registration::isFinishing);
		returnResult(registration, first);
		next(first, ZipWelcomeActivity.class);
	}

	@Test
	public void signUpWithATakenAddressOffersTheLoginAndSignsIn() throws Exception {
		// Turning false into true in the checkUserName answer marks the name as taken. Sign-up
		// then shows "Account already exists" and never calls users/add; accepting signs in, and
		// the launcher opens the overview.
		serveDataWith("fastPayment/checkUserName.htm.xml", xml -> xml.replace("false", "true"));
		PIAFirstActivity first = launch();
		PIARegistrationActivity registration = signUpFrom(first, "user@example.com");
		waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Account already exists".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(requested("/api/android/users/add"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the sign-in to finish", registration::isFinishing);
		returnResult(registration, first);
		next(first, OverviewActivity.class);
		assertTrue(requested("/mobile/userLogin"));
	}

	@Test
	public void theSignUpMenuGoesBackToSignInWithTheTypedName() {
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		login.findViewById(R.id.underInvoice).performClick();
		returnResult(login, first);
		PIARegistrationActivity registration = next(first, PIARegistrationActivity.class);
		((TextView) registration.findViewById(R.id.username)).setText("dana@example.com");
		// Registration's menu offers only Log in. Choosing it returns through the launcher to
		// sign-in, with the name typed here filled in.
		assertEquals(List.of("Log in"), menuTexts(registration));
		shadowOf(registration).clickMenuItem(R.id.signup_menu_login);
		returnResult(registration, first);
		login = next(first, PIALoginActivity.class);
		assertEquals("dana@example.com", ((TextView) login.findViewById(R.id.username)).getText().toString());
	}
}
