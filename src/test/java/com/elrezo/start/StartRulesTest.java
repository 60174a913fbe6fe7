/*
 * Robolectric tests for the app's start-up rules. They cover the values the application reads at
 * launch, the server chooser on the sign-in screen, and which failed logins of a returning user
 * clear the saved credentials. They also cover the passcode gate and the checks sign-up makes
 * before it sends anything. Each test starts StubServer in setUp and drives real activities
 * through the AppTestSupport helpers, using waitUntil wherever the app finishes its work later.
 * Where a test needs a special server answer, it sets that answer with serveDataWith before the
 * launch that fetches it.
 */
package com.elrezo.start;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.Server;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.dialogs.DeviceLimitedDialog;
import com.elrezo.check.passcode.PasscodeActivity;
import com.elrezo.check.passcode.VerifyPasscodeActivity;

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

/**
 * The rules the start rests on: the manifest's meta-data, the server switch, and which failed
 * logins of a returning user drop the saved credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	/**
	 * Every test begins with StubServer running; the refused-login test stops it itself to make
	 * the server unreachable.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void theApplicationStartsFromTheManifestAndReadsItsMetaData() {
		// These are the values the launch reads from the manifest's meta-data: the production
		// server, inviter code 474, public key version 1 and developer mode off. The server tests
		// below start from production.
		assertTrue(RuntimeEnvironment.getApplication() instanceof PIAApplication);
		assertEquals(Server.PRODUCTION, CheckApplication.getServer());
		assertEquals("474", CheckApplication.getInviterCode());
		assertEquals(1, CheckApplication.getPublicKeyVersion());
		assertFalse(CheckApplication.isDeveloperMode());
	}

	@Test
	public void theServerChooserSwitchesServersAndOtherTakesATypedHost() {
		// The chooser is added to the button layout by calling addChangeServerView directly. The
		// Spinner is then found by position, as child 1 of child 1, so any change to that view's
		// layout breaks this lookup.
		PIALoginActivity login = next(launch(), PIALoginActivity.class);
		ViewGroup buttons = (ViewGroup) login.findViewById(R.id.login_button_layout);
		login.addChangeServerView(buttons);
		Spinner servers = (Spinner) ((ViewGroup) buttons.getChildAt(1)).getChildAt(1);

		// The Spinner's positions follow the Server enum order, so ordinal() selects the entry.
		// The switch lands later, so the test waits on LoginManager.commonServer before it reads
		// Urls.
		servers.setSelection(Server.STAGING.ordinal());
		waitUntil("the switch", () -> Server.STAGING.getCommonServer().equals(LoginManager.commonServer));
		// Urls.OVERVIEW follows the current common server at toString time, not the server that
		// was set when it was built.
		assertEquals(Server.STAGING.getCommonServer() + "/mobile/finance/getOverview.htm", Urls.OVERVIEW.toString());

		servers.setSelection(Server.OTHER.ordinal());
		typeHost("10.0.0.7");
		assertEquals("http://10.0.0.7:8888", LoginManager.commonServer);
		assertEquals("http://10.0.0.7:8888", LoginManager.reportingServer);
		assertEquals("http://10.0.0.7:8888/mobile/getFeedsXml.htm", Urls.ALERTS.toString());

		// a second host replaces the declared "[IP]" again, its port the declared one
		servers.setSelection(Server.PRODUCTION.ordinal());
		waitUntil("the switch", () -> Server.PRODUCTION.getCommonServer().equals(LoginManager.commonServer));
		servers.setSelection(Server.OTHER.ordinal());
		typeHost("127.0.0.1:9000");
		assertEquals("http://127.0.0.1:9000", Server.OTHER.getCommonServer());
		assertEquals("http://127.0.0.1:9000/mobile/finance/getOverview.htm", Urls.OVERVIEW.toString());
	}

	/**
	 * Waits until an AlertDialog is showing, types the host into the EditText that find returns
	 * from it, and confirms with the positive button. It then waits for the dialog to close so
	 * that the new server is in place before the caller asserts.
	 */
	private void typeHost(String host) {
		waitUntil("the IP dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(host);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the dialog to close", () -> !dialog.isShowing());
	}

	@Test
	public void aRefusedLoginDropsTheSavedCredentialsAndAFailedConnectionKeepsThem() throws Exception {
		// signIn leaves saved credentials behind, and the next launch uses them to log in by
		// itself.
		signIn("user@example.com", "secret1");

		// the stand-in can't be reached: the launcher falls back to sign-in, credentials kept
		StubServer.stop();
		PIALoginActivity login = next(launch(), PIALoginActivity.class);
		// A connection failure keeps the credentials: loadCredentials still returns them even
		// though the launcher fell back to sign-in.
		assertNotNull(login.getLoginManagerInstance().loadCredentials(login, false));

		// the server answers and refuses
		serveDataWith("mobile/userLogin.xml", xml -> "<login><status>ERROR</status><user_description>The password is wrong</user_description></login>");
		startServer();
		PIAFirstActivity first = launch();
		// Waiting for the login request before calling next ensures the launcher actually tried
		// the login and was refused, rather than going straight to sign-in.
		waitUntil("the refused login", () -> requested("/mobile/userLogin"));
		login = next(first, PIALoginActivity.class);
		// A refused login clears the credentials but keeps the user name filled in, and the
		// server's user_description appears in a dialog.
		assertNull(login.getLoginManagerInstance().loadCredentials(login, false));
		assertEquals("user@example.com", ((TextView) login.findViewById(R.id.username)).getText().toString());
		waitUntil("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The password is wrong"));
	}

	@Test
	public void thePasscodeGateLetsOnlyTheSavedPasscodeThrough() throws Exception {
		// The saved passcode is 1357, and the gate is built from getCreationIntent with a title
		// and a true flag.
		PasscodeActivity.savePasscode(RuntimeEnvironment.getApplication(), "1357");
		VerifyPasscodeActivity gate = Robolectric.buildActivity(VerifyPasscodeActivity.class,
				VerifyPasscodeActivity.getCreationIntent(RuntimeEnvironment.getApplication(), "Enter Passcode", true)).setup().get();

		// The wrong code 1234 shows the error view and keeps the gate open; the right code
		// finishes it with result code 1.
		typeDigits(gate, "1234");
		assertEquals(View.VISIBLE, gate.findViewById(R.id.error).getVisibility());
		assertFalse(gate.isFinishing());

		typeDigits(gate, "1357");
		assertTrue(gate.isFinishing());
		assertEquals(1, shadowOf(gate).getResultCode());
	}

	/**
	 * findFocus is called again for each digit, so if the gate moves focus between fields after
	 * each entry, every digit lands in the field that is current. With no focused EditText, the
	 * cast or the call throws.
	 */
	private static void typeDigits(Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			((EditText) activity.getWindow().getDecorView().findFocus()).setText(String.valueOf(digit));
		}
	}

	@Test
	public void aSignInTheServerRefusesOnThisDeviceShowsTheDeviceNotice() throws Exception {
		// The refusal names the app and says the server asked it to remove the account. This text
		// brings up DeviceLimitedDialog instead of a plain alert, and the sign-in screen stays
		// open.
		String app = ReplacableText.APP_NAME.getText();
		serveDataWith("mobile/userLogin.xml", xml -> "<login><status>ERROR</status><user_description>" + app
				+ " server has instructed the application to remove the " + app + " account</user_description></login>");
		PIALoginActivity login = next(launch(), PIALoginActivity.class);
		typeAndSignIn(login, "user@example.com", "secret1");
		waitUntil("the notice", () -> ShadowDialog.getLatestDialog() instanceof DeviceLimitedDialog);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ReplacableText.DEVICE_LIMITED_TEXT1.getText()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpChecksTheAddressAndPasswordHereAndAsksAboutALikelyTypo() {
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		// Sign-up is reached by tapping underInvoice on sign-in and handing that result back to
		// the launcher, which then starts the registration screen.
		login.findViewById(R.id.underInvoice).performClick();
		returnResult(login, first);
		PIARegistrationActivity registration = next(first, PIARegistrationActivity.class);
		// Each bad entry is caught on the device with a toast: an empty address, an address with
		// no top-level domain, a 3-character password (below 6) and a 31-character one (above 30).
		// None of them reaches users/add.
		assertEquals("Email Address field is required", signUp(registration, "", "secret1"));
		assertEquals("Please provide a valid e-mail address", signUp(registration, "dana@example", "secret1"));
		assertEquals("Password must be between 6 and 30 characters long", signUp(registration, "dana@example.com", "abc"));
		assertEquals("Password field is too long", signUp(registration, "dana@example.com", "x".repeat(31)));
		assertFalse(requested("/api/android/users/add"));

		// Addresses ending in .con or .co are not rejected; instead they raise a dialog asking
		// whether the address is right.
		signUp(registration, "dana@example.con", "secret1");
		assertEquals("The e-mail address you have entered ends with '.con'. Is this correct?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		signUp(registration, "dana@example.co", "secret1");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ends with '.co'."));
	}

	/** Types and taps sign-up; returns the message shown, if any. */
	private static String signUp(PIARegistrationActivity registration, String user, String password) {
		((TextView) registration.findViewById(R.id.username)).setText(user);
		((TextView) registration.findViewById(R.id.password)).setText(password);
		registration.findViewById(R.id.registerButton).performClick();
		// Robolectric keeps the latest toast, so a tap that shows no new toast returns the
		// previous one. The typo cases therefore read the alert dialog instead.
		return ShadowToast.getTextOfLatestToast();
	}
}
