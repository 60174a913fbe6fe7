/*
 * Checks the rules behind the security screens, opening them directly with their creation intents
 * rather than through settings. The first test feeds step 1 answers and passwords that are refused
 * on the device, with no request sent, and then answers that the stub server refuses. The other
 * tests cover step 1 skipping itself when a limitation turns the question off, and step 2's rule
 * that a passcode needs two matching entries. Those passcode tests reuse
 * SecurityJobsTest.typePasscode.
 */
package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.app.AppJobs.*;
import static com.elrezo.app.SecurityJobsTest.typePasscode;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.passcode.PasscodeActivity;
import com.elrezo.check.security.SecurityWizardStep1Activity;
import com.elrezo.check.security.SecurityWizardStep2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the security screens rest on: answer checks, server refusals, passcode entry. */
@RunWith(RobolectricTestRunner.class)
public class SecurityRulesTest {

	private PIAFirstActivity _first;

	@Before
	public void setUp() throws Exception {
		_first = signedIn("user@example.com");
	}

	/**
	 * Returns the view's text only while the view is shown, so null means no error is visible,
	 * even if a hidden error view still holds old text.
	 */
	private static String shown(SecurityWizardStep1Activity step1, int id) {
		TextView view = (TextView) step1.findViewById(id);
		return view.isShown() ? view.getText().toString() : null;
	}

	/**
	 * Both fields are typed on every call, so each submit replaces the previous answer and
	 * password.
	 */
	private static void submit(SecurityWizardStep1Activity step1, String answer, String password) {
		type(step1, R.id.securityAnswer, answer);
		type(step1, R.id.passwordValue, password);
		step1.findViewById(R.id.submitBtn).performClick();
	}

	@Test
	public void securityAnswerIsCheckedHereAndServerRefusalsAreShownWhereTheyBelong() {
		SecurityWizardStep1Activity step1 = open(SecurityWizardStep1Activity.class,
				SecurityWizardStep1Activity.getCreationIntent(_first, "settings", "SecuritySettings"));
		submit(step1, "Rover", "");
		// An empty password is reported in the password error view, while answer errors go to
		// errorText.
		assertEquals("Password can not be empty", shown(step1, R.id.passwordError));
		submit(step1, "", "secret1");
		assertEquals("Security answer is required", shown(step1, R.id.errorText));
		submit(step1, "abc", "secret1");
		assertEquals("Your security answer must be at least 4 characters long", shown(step1, R.id.errorText));
		submit(step1, "Rover<script>", "secret1");
		assertEquals(SettingsManager.CONSTANTS.ERROR_not_allowed_characters, shown(step1, R.id.errorText));
		// None of the four refusals above may have reached the server.
		assertFalse(requested("/mobile/setSecurityAnswer.htm"));

		// "Too common" passes the local checks, so its refusal comes back from the server and is
		// shown under the answer.
		submit(step1, "Too common", "secret1");
		waitUntil("the refusal", () -> "Please choose a less common answer".equals(shown(step1, R.id.errorText)));
		submit(step1, "Not my password", "wrong");
		// A wrong password is refused after the request and shown under the password field, and
		// step 1 must stay open.
		waitUntil("the password refusal", () -> shown(step1, R.id.passwordError) != null);
		assertEquals(ReplacableText.THIS_IS_NOT_YOUR_CHECK_PASSWORD_TRY_AGAIN.getText(), shown(step1, R.id.passwordError));
		assertFalse(step1.isFinishing());
	}

	@Test
	public void wizardSkipsTheQuestionWhenTheServerDisablesIt() {
		// A status of 0 for the secQuestion limitation turns the question off, so step 1 must
		// forward to step 2 and finish during create.
		LimitationsManager.storeLimitations("<limitations><limitation name=\"secQuestion\" status=\"0\"/></limitations>");
		// a screen that finishes while it is created is not resumed, so only create runs
		SecurityWizardStep1Activity step1 = Robolectric.buildActivity(SecurityWizardStep1Activity.class,
				SecurityWizardStep1Activity.getCreationIntent(_first, "wizard", "SecuritySetup")).create().get();
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(SecurityWizardStep2Activity.class.getName(), next.getComponent().getClassName());
		// The screen mode is passed on, so step 2 also runs in wizard mode.
		assertEquals("wizard", next.getStringExtra("screenMode"));
		assertTrue(step1.isFinishing());
	}

	@Test
	public void passcodeIsSavedOnlyWhenTheSecondEntryMatches() {
		SecurityWizardStep2Activity step2 = open(SecurityWizardStep2Activity.class,
				SecurityWizardStep2Activity.getCreationIntent(_first, "settings", "SecuritySettings"));
		typePasscode(step2, "1234");
		// A second entry that does not match the first saves nothing.
		typePasscode(step2, "9999");
		assertFalse(PasscodeActivity.hasPasscode(step2));
		// the screen starts over, showing the error
		SecurityWizardStep2Activity again = next(step2, SecurityWizardStep2Activity.class);
		assertTrue(again.findViewById(R.id.error).isShown());
		// The error appears on a new step 2, while the old one finishes.
		assertTrue(step2.isFinishing());
	}

	@Test
	public void theWizardSetsAPasscodeEvenWhenOneExists() throws Exception {
		// Even with a passcode saved, wizard mode asks for a new one rather than offering to turn
		// it off, and it moves on after the 300 ms idle.
		PasscodeActivity.savePasscode(_first, "1357");
		SecurityWizardStep2Activity step2 = open(SecurityWizardStep2Activity.class,
				SecurityWizardStep2Activity.getCreationIntent(_first, "wizard", "SecuritySetup"));
		typePasscode(step2, "1357");
		typePasscode(step2, "1357");
		assertTrue(PasscodeActivity.hasPasscode(step2));
		idleFor(300);
		assertNotNull(shadowOf(step2).getNextStartedActivity());
	}
}
