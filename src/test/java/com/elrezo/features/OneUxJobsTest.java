/*
 * Drives the onboarding screens end to end under Robolectric. Each test signs in, or starts from
 * the first screen, and opens a screen either through an app link passed to interrupt or directly
 * from its creation intent. It then clicks views by id and follows each started activity with
 * next. Requests to StubServer are cleared just before the action under test, so request,
 * requested and assertParams see only what that action sent. Network work finishes later than the
 * click, so checks on requests or started activities come after a waitUntil poll. openWizard is
 * the shared entry point for the wizard tests and must write the variant before the link is
 * handled.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.oneux.billerProgram.BillerProgramPostRegisterActivity;
import com.elrezo.check.oneux.wizard.ChooseCreditCardActivity;
import com.elrezo.check.oneux.wizard.ChooseProviderActivity;
import com.elrezo.check.oneux.wizard.PayOrRemindActivity;
import com.elrezo.check.oneux.wizard.Provider;
import com.elrezo.check.oneux.wizard.ReminderActivity;
import com.elrezo.check.oneux.wizard.WelcomeActivity;
import com.elrezo.check.oneux.zip.ZipProvidersSelectionActivity;
import com.elrezo.check.oneux.zip.ZipReminderFragmentsOption1Activity;
import com.elrezo.check.oneux.zip.ZipWelcomeActivity;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

import server.StubServer;

/**
 * Onboarding: the one-UX wizard in its variants, the ZIP onboarding, the biller-program
 * post-register step and the user-name check before sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class OneUxJobsTest {

	/**
	 * Every test talks to StubServer, so the server is started before each one; each test then
	 * signs in on its own.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** Opens the wizard for a user whom sign-up put in the given variant. */
	static WelcomeActivity openWizard(OverviewActivity overview, String variant) {
		// The variant and tracking ID are stored before the link is handled, so the wizard opens
		// in that variant. theWizardsNextStepFollowsTheVariant relies on this when it reopens the
		// wizard on the same overview with other variants.
		PIASettingsManager.setOneUxVariables(overview, variant, "77");
		interrupt(overview, "app://interupt/oneUXWizard?trackingID=77&closeAppOnBack=false&setRestorePointEnabled=true");
		// The link is handled by the overview, so next is given the overview and returns the
		// welcome screen that it started.
		return next(overview, WelcomeActivity.class);
	}

	@Test
	public void theWizardsRemindPathAddsTheCarrierWithItsDueDate() {
		// The remind path runs welcome, carrier choice, bills list, pay-or-remind and reminder. A
		// picked due date must then add the carrier as an anonymous biller and lead back to the
		// bills list.
		OverviewActivity overview = signIn("user@example.com", "secret1");
		WelcomeActivity welcome = openWizard(overview, "VARIANT_B1");
		welcome.findViewById(R.id.one_ux_wizard_welcome_next_button).performClick();
		ChooseProviderActivity choose = next(welcome, ChooseProviderActivity.class);
		choose.findViewById(R.id.one_ux_wizard_verizon_tile).performClick();
		// Picking the carrier opens the bills list first, and that list opens the pay-or-remind
		// screen, so next is called on the payments activity.
		PIAPaymentsActivity payments = next(choose, PIAPaymentsActivity.class);
		PayOrRemindActivity payOrRemind = next(payments, PayOrRemindActivity.class);
		payOrRemind.findViewById(R.id.one_ux_wizard_pay_or_remind_remind_button).performClick();
		ReminderActivity reminder = next(payOrRemind, ReminderActivity.class);
		assertTrue(texts(reminder).contains("Verizon Wireless"));

		// Clearing here drops the sign-in and wizard traffic, so request finds the add call that
		// the done button makes.
		StubServer.clearRequests();
		((DatePicker) reminder.findViewById(R.id.one_ux_wizard_reminder_date_picker)).updateDate(2027, Calendar.JANUARY, 20);
		// updateDate above sets month index Calendar.JANUARY, which is 0, and day 20. The
		// assertion below expects the dueDate in MM/dd/yy order with the month counted from 01 and
		// only the year's last two digits.
		reminder.findViewById(R.id.one_ux_wizard_reminder_done_button).performClick();
		// The add request runs in the background; the next started activity is the sign that the
		// done handler has finished.
		waitUntil("the bills list", () -> shadowOf(reminder).peekNextStartedActivity() != null);

		StubServer.Request add = request("/billpayment/addNewAnonymousBiller.htm");
		// The pay path expects the same providerId 34 and model UNDEFINED for the same tile, so
		// only the dueDate sets the remind path apart.
		assertParams(add, "providerId", "34", "model", "UNDEFINED", "dueDate", "01/20/27");
		assertEquals(PIAPaymentsActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());
		// Both paths leave an ON_OPEN_INTERRUPT setting that points at the bills list.
		assertTrue(PIASettingsManager.getString(reminder, "ON_OPEN_INTERRUPT").contains("showbillslist"));
	}

	@Test
	public void theWizardsPayPathAddsTheCarrierAndOpensItsPayment() throws Exception {
		// the new carrier's bill asks for the account to be verified before paying
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", xml -> xml.replaceFirst("(?s)(<account-id>206</account-id>.*?<do-inquire>)false", "$1manual"));
		OverviewActivity overview = signIn("user@example.com", "secret1");
		WelcomeActivity welcome = openWizard(overview, "VARIANT_B1");
		welcome.findViewById(R.id.one_ux_wizard_welcome_next_button).performClick();
		ChooseProviderActivity choose = next(welcome, ChooseProviderActivity.class);
		choose.findViewById(R.id.one_ux_wizard_verizon_tile).performClick();
		PayOrRemindActivity payOrRemind = next(next(choose, PIAPaymentsActivity.class), PayOrRemindActivity.class);

		StubServer.clearRequests();
		payOrRemind.findViewById(R.id.one_ux_wizard_pay_or_remind_pay_button).performClick();
		// No request is waited on directly: the started activity shows that the add call has come
		// back and bill pay was chosen.
		waitUntil("bill pay", () -> shadowOf(payOrRemind).peekNextStartedActivity() != null);
		assertParams(request("/billpayment/addNewAnonymousBiller.htm"), "providerId", "34", "model", "UNDEFINED");
		Intent pay = shadowOf(payOrRemind).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), pay.getComponent().getClassName());
		// Bill pay gets account 206, whose do-inquire was set to manual above, and that setting is
		// what makes its first fragment verifyBiller.
		assertEquals("206", ((BillBean) pay.getSerializableExtra("billBean")).getAccountID());
		assertEquals("verifyBiller", pay.getStringExtra(BillPayActivity.FIRST_FRAGMENT));
		assertTrue(PIASettingsManager.getString(payOrRemind, "ON_OPEN_INTERRUPT").contains("showbillslist"));
	}

	@Test
	public void aTurnedPayOrRemindScreenDoesNotAddTheCarrierAgain() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The screen is built from its creation intent instead of through the wizard, so that the
		// controller can recreate it.
		ActivityController<PayOrRemindActivity> controller = Robolectric.buildActivity(PayOrRemindActivity.class,
				PayOrRemindActivity.getCreationIntent(overview, Provider.VERIZON, "77", false)).setup();
		controller.get().findViewById(R.id.one_ux_wizard_pay_or_remind_remind_button).performClick();
		// The remind tap has already started the reminder; clearing after it isolates whatever the
		// recreated screen sends.
		StubServer.clearRequests();
		// the device turns, then the user comes back from the reminder and leaves
		controller.recreate().get().onBackPressed();
		// waitForBackgroundWork lets any queued request go out, so assertFalse cannot pass only
		// because the call had not been sent yet.
		waitForBackgroundWork();
		assertFalse(requested("/billpayment/addNewAnonymousBiller.htm"));
	}

	@Test
	public void theReminderTakesADayTypedIntoThePicker() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		ReminderActivity reminder = open(ReminderActivity.class, ReminderActivity.getCreationIntent(overview, Provider.VERIZON, "77"));
		DatePicker picker = (DatePicker) reminder.findViewById(R.id.one_ux_wizard_reminder_date_picker);
		picker.updateDate(2027, Calendar.JANUARY, 20);
		// find searches the picker's children for the EditText that shows the day set above, 20.
		// Its text is then replaced as typing would replace it, not through updateDate.
		EditText day = find(picker, EditText.class, field -> field.getText().toString().equals("20"));
		day.requestFocus();
		day.setText("25");
		StubServer.clearRequests();
		reminder.findViewById(R.id.one_ux_wizard_reminder_done_button).performClick();
		waitUntil("the carrier to be added", () -> requested("/billpayment/addNewAnonymousBiller.htm"));
		// The expected day 25 shows that the done button reads the typed text, not only the value
		// set through updateDate.
		assertParams(request("/billpayment/addNewAnonymousBiller.htm"), "dueDate", "01/25/27");
	}

	/**
	 * Opens three variants in turn on the same overview. A shows the login link and leads to payee
	 * search, E leads to the card choice, and B2 leads to the carrier choice, whose skip link
	 * posts the generic bills.
	 */
	@Test
	public void theWizardsNextStepFollowsTheVariant() {
		OverviewActivity overview = signIn("user@example.com", "secret1");

		WelcomeActivity a = openWizard(overview, "VARIANT_A");
		assertTrue(a.findViewById(R.id.one_ux_wizard_welcome_back_to_login_layout).isShown());
		a.findViewById(R.id.one_ux_wizard_welcome_next_button).performClick();
		next(a, PayeeSearchActivity.class);

		WelcomeActivity e = openWizard(overview, "VARIANT_E");
		e.findViewById(R.id.one_ux_wizard_welcome_next_button).performClick();
		ChooseCreditCardActivity cards = next(e, ChooseCreditCardActivity.class);
		cards.findViewById(R.id.one_ux_wizard_chase_tile).performClick();
		// The card tile's intent opens the bills list and carries, in INTENT_TO_OPEN_PARAM, the
		// pay-or-remind intent that the list should open next; the provider is read from that
		// inner intent.
		Intent payments = shadowOf(cards).getNextStartedActivity();
		Intent payOrRemind = payments.getParcelableExtra(PIAPaymentsActivity.INTENT_TO_OPEN_PARAM);
		assertEquals("CHASE", payOrRemind.getSerializableExtra("PROVIDER_EXTRA").toString());

		// the B variants' skip adds the generic bills and shows the bills list
		WelcomeActivity b = openWizard(overview, "VARIANT_B2");
		b.findViewById(R.id.one_ux_wizard_welcome_next_button).performClick();
		ChooseProviderActivity choose = next(b, ChooseProviderActivity.class);
		StubServer.clearRequests();
		choose.findViewById(R.id.one_ux_wizard_choose_provider_skip_link).performClick();
		waitUntil("the bills list", () -> shadowOf(choose).peekNextStartedActivity() != null);
		// Only the method is checked here: the skip sends a POST to addGenericBills.
		assertEquals("POST", request("/billpayment/addGenericBills.htm").method);
		assertEquals(PIAPaymentsActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWizardsLoginLinkLeadsToSignInOrSignUpAndKeepsTheWizardToComeBackTo() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		WelcomeActivity welcome = openWizard(overview, "VARIANT_A");
		welcome.findViewById(R.id.one_ux_wizard_welcome_back_to_login_layout).performClick();
		// The wizard's link is saved in ON_OPEN_INTERRUPT before login opens, so the user can be
		// brought back to the wizard after signing in or up.
		assertTrue(PIASettingsManager.getString(welcome, "ON_OPEN_INTERRUPT").contains("oneUXWizard"));
		PIALoginActivity login = next(welcome, PIALoginActivity.class);
		// The underInvoice view is the sign-up choice. Its result goes back to the welcome screen,
		// which then opens registration.
		login.findViewById(R.id.underInvoice).performClick();
		returnResult(login, welcome);
		next(welcome, PIARegistrationActivity.class);
	}

	@Test
	public void theChooseWirelessLinkOpensTheCarriers() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// This link opens the carrier list without the welcome step, and a tile then leads to the
		// bills list carrying the pay-or-remind intent for that carrier.
		interrupt(overview, "app://interupt/chooseWireless?trackingID=80&closeAppOnBack=false");
		ChooseProviderActivity choose = next(overview, ChooseProviderActivity.class);
		choose.findViewById(R.id.one_ux_wizard_verizon_tile).performClick();
		Intent payOrRemind = next(choose, PIAPaymentsActivity.class).getIntent().getParcelableExtra(PIAPaymentsActivity.INTENT_TO_OPEN_PARAM);
		assertEquals("VERIZON", payOrRemind.getSerializableExtra("PROVIDER_EXTRA").toString());
	}

	@Test
	public void zipOnboardingAddsThePickedBillersAndAsksForReminders() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		interrupt(overview, "app://interupt/oneUXZip?trackingID=78");
		ZipWelcomeActivity welcome = next(overview, ZipWelcomeActivity.class);
		// The continue button stays hidden until a ZIP has been typed.
		assertFalse(welcome.findViewById(R.id.one_ux_wizard_welcome_zip_edit_text_button).isShown());
		((EditText) welcome.findViewById(R.id.one_ux_wizard_welcome_zip_edit_text)).setText("94110");
		// Setting the text alone starts the billers-by-ZIP lookup; no button is pressed for it.
		waitUntil("the billers near 94110", () -> requested("/mobile/billersByZip.htm"));
		assertEquals("94110", request("/mobile/billersByZip.htm").param("zipCode"));

		welcome.findViewById(R.id.one_ux_wizard_welcome_zip_edit_text_button).performClick();
		ZipProvidersSelectionActivity selection = next(welcome, ZipProvidersSelectionActivity.class);
		assertTrue(texts(selection).containsAll(List.of("City Water Utility", "Pay here and get $5 off", "Bayside Gas and Power", "Add bills")));
		ListView list = (ListView) selection.findViewById(R.id.one_ux_wizard_zip_provider_select_list);
		((CheckBox) list.getChildAt(0).findViewById(R.id.one_ux_wizard_zip_provider_checkBox)).setChecked(true);
		StubServer.clearRequests();
		// Row 0 is only ticked, while row 2's own button is pressed, which sends the add and moves
		// on to the reminders.
		list.getChildAt(2).findViewById(R.id.one_ux_wizard_zip_provider_button).performClick();

		waitUntil("the biller to be added", () -> requested("/billpayment/addNewAnonymousBiller.htm"));
		// Unlike the wizard, which sends providerId and model as separate parameters, this path
		// joins the biller id and model with a pipe inside providerId.
		assertEquals("2001|UNDEFINED", request("/billpayment/addNewAnonymousBiller.htm").param("providerId"));
		ZipReminderFragmentsOption1Activity reminders = next(selection, ZipReminderFragmentsOption1Activity.class);
		assertTrue(texts(reminders).containsAll(List.of("Great job!", "Your bills are added.")));
		// the reminder screens go through the bills that have no due date: here the scanned one first
		reminders.findViewById(R.id.one_ux_wizard_zip_reminder_welcome_button).performClick();
		// The bill's name appears only after the welcome button moves the reminder screens on to
		// the first bill.
		waitUntil("a bill's reminder", () -> texts(reminders).stream().anyMatch(t -> t.contains("Harbor Phone Service")));
	}

	@Test
	public void theBillerProgramStepOpensTheBillersPaymentOrFallsBackToZip() {
		OverviewActivity overview = signIn("user@example.com", "secret1");
		// The link names the biller by ID. For this known ID, the step starts bill pay and
		// finishes itself without any user action.
		interrupt(overview, "app://interupt/billerProgramPostRegister?trackingID=79&providerName=Metro%20Electric%20Company&providerID=2002");
		BillerProgramPostRegisterActivity program = next(overview, BillerProgramPostRegisterActivity.class);
		waitUntil("bill pay", () -> shadowOf(program).peekNextStartedActivity() != null);
		assertTrue(program.isFinishing());
		Intent billPay = shadowOf(program).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), billPay.getComponent().getClassName());
	}

	@Test
	public void anUnknownBillerProgramWaitsForTheSignInAndFallsBackToZip() {
		// sign-up starts the step before the user is signed in
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		interrupt(login, "app://interupt/billerProgramPostRegister?trackingID=79&providerName=Nobody&providerID=9999");
		BillerProgramPostRegisterActivity program = next(login, BillerProgramPostRegisterActivity.class);
		// Before sign-in, the step has not finished: it waits for the sign-in instead of acting on
		// the ID.
		assertFalse(program.isFinishing());

		// Signing in on the login screen under the step is what lets it act. For the unknown ID
		// 9999, it falls back to the ZIP welcome.
		typeAndSignIn(login, "user@example.com", "secret1");
		waitUntil("the fall-back", () -> shadowOf(program).peekNextStartedActivity() != null);
		assertEquals(ZipWelcomeActivity.class.getName(), shadowOf(program).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signUpChecksTheUserNameOnceItIsTyped() {
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		login.findViewById(R.id.underInvoice).performClick();
		returnResult(login, first);
		PIARegistrationActivity registration = next(first, PIARegistrationActivity.class);

		TextView userName = (TextView) registration.findViewById(R.id.username);
		userName.requestFocus();
		userName.setText("new.user@example.com");
		// Moving focus from the user name to the password is what sends the check, so the test
		// does that instead of submitting the form.
		registration.findViewById(R.id.password).requestFocus();
		waitUntil("the check", () -> requested("/fastPayment/checkUserName.htm"));
		String sent = request("/fastPayment/checkUserName.htm").param("userName");
		// the name goes out RSA-encrypted
		assertTrue(sent.contains("encryptedParam"));
		assertFalse(sent.contains("new.user@example.com"));
		// No user is created: only the name check has gone out.
		assertFalse(requested("/api/android/users/add"));
	}
}
