/*
 * Exercises the security hub and its setup wizard from a signed-in first screen, with one job per
 * test. settings() opens the settings screen, and hub() clicks its Security Settings item, so each
 * hub test starts from that path. The wizard test first clears the security-question flag and sets
 * the mail state to Incomplete, so the same item opens step 0 instead; it then walks through steps
 * 1 to 4. Tests judge outcomes by the requests the stub server recorded, stored settings, passcode
 * state and activity result codes. typeCode and typePasscode are package-visible so
 * SecurityRulesTest can enter passcodes the same way.
 */
package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.app.AppJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.passcode.PasscodeActivity;
import com.elrezo.check.security.ExclusiveLockActivity;
import com.elrezo.check.security.SavePasswordOnDevice;
import com.elrezo.check.security.SecuritySettingsMainActivity;
import com.elrezo.check.security.SecurityWizardStep0Activity;
import com.elrezo.check.security.SecurityWizardStep1Activity;
import com.elrezo.check.security.SecurityWizardStep2Activity;
import com.elrezo.check.security.SecurityWizardStep3Activity;
import com.elrezo.check.security.SecurityWizardStep4Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The security hub and wizard, reached from the settings screen's Security item. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

	/**
	 * Each test signs in afresh here; this context also feeds the settings, passcode and intent
	 * factories.
	 */
	private PIAFirstActivity _first;

	@Before
	public void setUp() throws Exception {
		_first = signedIn("user@example.com");
	}

	/**
	 * Each call opens a new settings screen from _first, so the screens do not share state between
	 * calls.
	 */
	private PIASettingsActivity settings() {
		return open(PIASettingsActivity.class, PIASettingsActivity.getCreationIntent(_first));
	}

	private SecuritySettingsMainActivity hub() {
		PIASettingsActivity settings = settings();
		clickItem(settings, "Security Settings");
		return next(settings, SecuritySettingsMainActivity.class);
	}

	/**
	 * Types one digit per box. For code "4321", box digits[0] gets "4", digits[1] gets "3", and so
	 * on. Exactly four boxes are filled, so digits needs at least four ids and code at least four
	 * characters, or the indexing throws.
	 */
	static void typeCode(Activity activity, String code, int... digits) {
		for (int i = 0; i < 4; i++) {
			type(activity, digits[i], code.substring(i, i + 1));
		}
	}

	static void typePasscode(Activity step2, String code) {
		// Uses the setup screen's four boxes; the verify gate has its own verifyDigit ids and is
		// fed through typeCode directly.
		typeCode(step2, code, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4);
	}

	@Test
	public void wizardSetsQuestionPasscodeAndVerifiesTheEmail() {
		// a user with accounts and no security question is led through the wizard
		PIASettingsManager.setHasSecQuestion(_first, false);
		// The mail state starts as Incomplete; after step 3 it must be pending.
		PIASettingsManager.setMailState(_first, "Incomplete");
		PIASettingsActivity settings = settings();
		clickItem(settings, "Security Settings");
		SecurityWizardStep0Activity step0 = next(settings, SecurityWizardStep0Activity.class);
		step0.findViewById(R.id.submitBtn).performClick();

		SecurityWizardStep1Activity step1 = next(step0, SecurityWizardStep1Activity.class);
		// In wizard mode the password field is hidden, so only the answer is typed; from the hub,
		// the same step also takes the password.
		assertFalse(step1.findViewById(R.id.passwordValue).isShown());
		type(step1, R.id.securityAnswer, "Rover");
		step1.findViewById(R.id.submitBtn).performClick();
		// The answer is saved through the server, so the test waits for step 1 to start its next
		// screen before it reads the recorded request.
		waitUntil("the answer to be saved", () -> shadowOf(step1).peekNextStartedActivity() != null);
		StubServer.Request answer = request("/mobile/setSecurityAnswer.htm");
		assertEquals("What was the name of your first pet?", answer.param("securityQuestion"));
		assertEquals("Rover", answer.param("securityAnswer"));
		// The password is sent encrypted, so only the encryptedParam marker is checked, not a
		// value.
		assertTrue(answer.param("oldPassword").contains("encryptedParam"));
		assertTrue(PIASettingsManager.hasSecQuestion(step1));

		SecurityWizardStep2Activity step2 = next(step1, SecurityWizardStep2Activity.class);
		typePasscode(step2, "4321");
		// After the first four digits the label asks for the code again; the passcode is stored
		// only after the second, matching entry.
		assertEquals("Re-enter your four-digit passcode:", ((TextView) step2.findViewById(R.id.boxesLabel)).getText().toString());
		typePasscode(step2, "4321");
		assertTrue(PasscodeActivity.hasPasscode(step2));
		// Step 3 is looked for only after this 300 ms idle, as the hub passcode test also does
		// before it checks that the screen is finishing.
		idleFor(300);

		SecurityWizardStep3Activity step3 = next(step2, SecurityWizardStep3Activity.class);
		assertEquals("user@example.com", ((TextView) step3.findViewById(R.id.emailAddress)).getText().toString());
		step3.findViewById(R.id.confirmButton).performClick();
		waitUntil("the verification mail request", () -> requested("/mobile/offer.htm"));
		// Dismissing the confirmation dialog must leave the mail marked as pending.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtn).performClick();
		assertTrue(PIASettingsManager.isMailPending(step3));

		SecurityWizardStep4Activity step4 = next(step3, SecurityWizardStep4Activity.class);
		// Step 4 shows the address with the " (Pending)" suffix.
		assertTrue(texts(step4).contains(" (Pending)"));
		step4.findViewById(R.id.continueButton).performClick();
		// Continue ends the wizard, with WIZARD_COMPLETE as step 4's result code.
		assertEquals(SecurityWizardStep4Activity.WIZARD_COMPLETE, shadowOf(step4).getResultCode());
	}

	@Test
	public void hubEditsTheSecurityQuestionWithThePassword() {
		SecuritySettingsMainActivity hub = hub();
		hub.findViewById(R.id.secQuestionLayout).performClick();
		SecurityWizardStep1Activity step1 = next(hub, SecurityWizardStep1Activity.class);
		type(step1, R.id.securityAnswer, "Springfield");
		// From the hub, the password is typed along with the answer, and step 1 finishes once the
		// answer is saved.
		type(step1, R.id.passwordValue, "secret1");
		step1.findViewById(R.id.submitBtn).performClick();
		waitUntil("the answer to be saved", step1::isFinishing);
		assertEquals("Springfield", request("/mobile/setSecurityAnswer.htm").param("securityAnswer"));
	}

	@Test
	public void hubPasscodeRowSetsAndRemovesThePasscodeAndTheGateAsksForIt() throws Exception {
		SecuritySettingsMainActivity hub = hub();
		hub.findViewById(R.id.passcodeLayout).performClick();
		SecurityWizardStep2Activity set = next(hub, SecurityWizardStep2Activity.class);
		typePasscode(set, "1357");
		typePasscode(set, "1357");
		idleFor(300);
		// Setting the passcode from the hub finishes this screen, where the wizard would move on
		// to step 3.
		assertTrue(set.isFinishing());
		assertTrue(PasscodeActivity.hasPasscode(set));

		// after five minutes away, the next screen asks for the passcode
		java.lang.reflect.Field pause = com.elrezo.android.CheckApplication.class.getDeclaredField("_lastPauseTime");
		pause.setAccessible(true);
		pause.setLong(hub.getApplication(), System.currentTimeMillis() - 6 * 60 * 1000);
		SecuritySettingsMainActivity resumed = open(SecuritySettingsMainActivity.class, SecuritySettingsMainActivity.getCreationIntent(_first));
		com.elrezo.check.passcode.VerifyPasscodeActivity gate = next(resumed, com.elrezo.check.passcode.VerifyPasscodeActivity.class);
		// A wrong code keeps the gate open and shows its error; the right code then finishes it
		// with result code 1.
		typeCode(gate, "1111", R.id.verifyDigit1, R.id.verifyDigit2, R.id.verifyDigit3, R.id.verifyDigit4);
		assertTrue(gate.findViewById(R.id.error).isShown());
		typeCode(gate, "1357", R.id.verifyDigit1, R.id.verifyDigit2, R.id.verifyDigit3, R.id.verifyDigit4);
		assertTrue(gate.isFinishing());
		assertEquals(1, shadowOf(gate).getResultCode());

		// With a passcode set, the same row opens step 2 in turn-off mode. It removes the passcode
		// only when the entered code matches the saved one: 2468 leaves it in place, and 1357
		// clears it.
		resumed.findViewById(R.id.passcodeLayout).performClick();
		SecurityWizardStep2Activity remove = next(resumed, SecurityWizardStep2Activity.class);
		assertTrue(texts(remove).contains("Turn off passcode lock:"));
		typePasscode(remove, "2468");
		assertTrue(PasscodeActivity.hasPasscode(remove));
		typePasscode(remove, "1357");
		assertFalse(PasscodeActivity.hasPasscode(remove));
	}

	@Test
	public void hubEmailRowChangesTheUserName() {
		SecuritySettingsMainActivity hub = hub();
		hub.findViewById(R.id.emailLayout).performClick();
		SecurityWizardStep3Activity step3 = next(hub, SecurityWizardStep3Activity.class);
		type(step3, R.id.editEmailAddress, "new@example.com");
		type(step3, R.id.password, "secret1");
		step3.findViewById(R.id.submitBtn).performClick();
		waitUntil("the change request", () -> requested("/mobile/changeUsername.htm"));
		waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtn) != null);
		StubServer.Request change = request("/mobile/changeUsername.htm");
		// Both the new user name and the password are sent encrypted, and the saved credentials
		// already hold the new name before the dialog is dismissed.
		assertTrue(change.param("newUsername").contains("encryptedParam"));
		assertTrue(change.param("oldPassword").contains("encryptedParam"));
		assertEquals("new@example.com", step3.getLoginManagerInstance().loadCredentials(step3, true)[0]);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtn).performClick();
		assertTrue(PIASettingsManager.isMailPending(step3));
		assertTrue(step3.isFinishing());
	}

	@Test
	public void hubSavePasswordRowTurnsSavingOff() {
		SecuritySettingsMainActivity hub = hub();
		hub.findViewById(R.id.savePassword).performClick();
		SavePasswordOnDevice save = next(hub, SavePasswordOnDevice.class);
		((RadioButton) save.findViewById(R.id.dontSave)).setChecked(true);
		// Choosing not to save and confirming the dialog turns credential saving off and closes
		// the screen.
		save.findViewById(R.id.submitBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtn).performClick();
		assertFalse(save.getLoginManagerInstance().shouldSaveCredentials(save));
		assertTrue(save.isFinishing());
	}

	@Test
	public void hubExclusiveRowLocksTheAccountToThisDevice() {
		SecuritySettingsMainActivity hub = hub();
		hub.findViewById(R.id.setExclusiveLayout).performClick();
		ExclusiveLockActivity lock = next(hub, ExclusiveLockActivity.class);
		lock.findViewById(R.id.submitButton).performClick();
		// The progress dialog's texts must be exactly the locking message and Cancel, in that
		// order.
		assertEquals(java.util.List.of("Locking your device...", "Cancel"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// The exclusiveLock setting must turn true once the lock completes.
		waitUntil("the lock", () -> SettingsManager.getBoolean(lock, "exclusiveLock", false));
		// The lock request must carry the same device id that SettingsManager reports.
		assertEquals(SettingsManager.getDeviceID(lock), request("/android/accessFromThisDeviceOnly.htm").param("deviceUniqueID"));
	}

	@Test
	public void backOnThePasscodeGateClosesTheApp() throws Exception {
		// Saves a passcode directly and backdates the pause time, so opening the hub brings up the
		// gate without going through the wizard.
		PasscodeActivity.savePasscode(_first, "1357");
		java.lang.reflect.Field pause = com.elrezo.android.CheckApplication.class.getDeclaredField("_lastPauseTime");
		pause.setAccessible(true);
		pause.setLong(_first.getApplication(), System.currentTimeMillis() - 6 * 60 * 1000);
		SecuritySettingsMainActivity hub = open(SecuritySettingsMainActivity.class, SecuritySettingsMainActivity.getCreationIntent(_first));
		com.elrezo.check.passcode.VerifyPasscodeActivity gate = next(hub, com.elrezo.check.passcode.VerifyPasscodeActivity.class);
		// Back on the gate does not return to the hub; the hub finishes with RESULT_CLOSE_APP.
		gate.onBackPressed();
		waitUntil("the app to close", hub::isFinishing);
		assertEquals(com.elrezo.android.activities.AbstractActivity.RESULT_CLOSE_APP, shadowOf(hub).getResultCode());
	}
}
