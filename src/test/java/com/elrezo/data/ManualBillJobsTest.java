/*
 * Robolectric tests of manual bills and of payable bills added by hand. Most tests open a screen
 * and set the bill's properties through the screen each property row opens. They then tap the add,
 * pay or done button and check the form parameters the stub server received, often followed by the
 * details screen the app opens next. setProperty bundles the row tap, the filled screen, its done
 * tap and the result hand-back that each property needs. pickDate fixes the due date so the sent
 * date is known in advance. Other tests cover editing from details, recreating the screen, deep
 * links, the help panel, deletion and name matching.
 */
package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.accounts.anonymous.AddAnonymousAccountActivity;
import com.elrezo.check.data.accounts.anonymous.AnonymousAccountAmountDueActivity;
import com.elrezo.check.data.accounts.anonymous.AnonymousAccountChooseDueDateActivity;
import com.elrezo.check.data.accounts.anonymous.AnonymousAccountChooseRepeatActivity;
import com.elrezo.check.data.accounts.anonymous.AnonymousAccountTypeActivity;
import com.elrezo.check.data.accounts.manual.PIAAddManualBillActivity;
import com.elrezo.check.data.accounts.manual.PIAAddManualBillFragment;
import com.elrezo.check.data.accounts.manual.PIAManualBillAmountDueActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillChooseDueDateActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillChooseRepeatActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillChooseTypeActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillConfirmPayment;
import com.elrezo.check.data.accounts.manual.PIAManualBillCreateName;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.Consumer;

import server.StubServer;

/** Jobs of manual bills: add one by hand, its details, marking it paid, and a payable bill. */
@RunWith(RobolectricTestRunner.class)
public class ManualBillJobsTest {

	/**
	 * Next year keeps the picked due date in the future on any run date, which the pay screen
	 * requires.
	 */
	private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
	/**
	 * The two-digit year used in the sent MM/dd/yy dates. substring(2) drops the first two digits
	 * of the four-digit year.
	 */
	private static final String NEXT_YEAR_YY = String.valueOf(NEXT_YEAR).substring(2);

	/**
	 * Calendar.MARCH is zero-based like DatePicker's month. The sent date therefore comes back as
	 * '03/15/' followed by NEXT_YEAR_YY.
	 */
	private static void pickDate(Activity screen) {
		((DatePicker) screen.findViewById(R.id.dueDatePicker)).updateDate(NEXT_YEAR, Calendar.MARCH, 15);
	}

	/**
	 * Sets one of the bill's properties as the user does: taps its row, fills the screen that
	 * opens, taps that screen's done button and hands its result back.
	 */
	private static <T extends Activity> void setProperty(Activity add, int row, Class<T> screen, int done, Consumer<T> fill) {
		add.findViewById(row).performClick();
		// The screen that the row tap started is taken from add's started intents before it is
		// filled.
		T opened = next(add, screen);
		fill.accept(opened);
		opened.findViewById(done).performClick();
		// Robolectric does not deliver a started screen's result by itself, so it is handed back
		// to add explicitly. The later value and parameter checks depend on this.
		returnResult(opened, add);
	}

	/**
	 * The full add flow: name, amount, date and repeat, then the request and the details screen.
	 */
	@Test
	public void addManualBillSendsItsPropertiesAndOpensItsDetails() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The "add" mode opens an empty form.
		PIAAddManualBillActivity add = open(PIAAddManualBillActivity.class, PIAAddManualBillFragment.getCreationIntent(first, "add"));

		add.findViewById(R.id.nameOfBill).performClick();
		PIAManualBillCreateName name = next(add, PIAManualBillCreateName.class);
		// The name form becomes visible only once it has loaded, so its labels are searched only
		// after that.
		waitUntil("the name form", () -> name.findViewById(R.id.createNameLayout).getVisibility() == View.VISIBLE);
		((View) find(name.findViewById(R.id.createNameLayout), TextView.class, t -> "Rent".contentEquals(t.getText())).getParent()).performClick();
		// The suggested name is tapped through its label's parent, which is the clickable row.
		returnResult(name, add);
		// Picking the suggested 'Rent' also sets the type: Bills & Utilities shows without the
		// type screen ever opening.
		assertEquals("Bills & Utilities", ((TextView) add.findViewById(R.id.billTypeValue)).getText().toString());

		setProperty(add, R.id.amountDue, PIAManualBillAmountDueActivity.class, R.id.doneBtnAmountDue, amount -> type(amount, R.id.amountDueValue, "950"));
		setProperty(add, R.id.dueDate, PIAManualBillChooseDueDateActivity.class, R.id.doneBtnDueDate, ManualBillJobsTest::pickDate);
		// A two-month repeat is later sent as repeatType MONTH with repeatInterval 2.
		setProperty(add, R.id.repeat, PIAManualBillChooseRepeatActivity.class, R.id.doneBtnManualBillRepeat,
				repeat -> repeat.findViewById(R.id.every2MonthManual).performClick());

		add.findViewById(R.id.addManualBtn).performClick();
		StubServer.Request sent = waitForRequest("/api/iphone/accounts/manualBill/add");
		// The typed 950 is sent as 950.00, Rent's category as HOUSEHOLD, and the picked date in
		// MM/dd/yy form.
		assertParams(sent, "name", "Rent", "category", "HOUSEHOLD", "repeatType", "MONTH", "repeatInterval", "2", "amount", "950.00",
				"date", "03/15/" + NEXT_YEAR_YY);
		// A successful add finishes the form and starts the new bill's details, which show its
		// name.
		waitUntil("the bill details", add::isFinishing);
		PIAManualBillDetailsActivity details = next(add, PIAManualBillDetailsActivity.class);
		waitForText(details, "Rent");
	}

	/**
	 * Details of bill 501, and saving it unchanged from the edit screen.
	 */
	@Test
	public void manualBillDetailsShowTheBillAndEditIt() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAManualBillDetailsActivity details = open(PIAManualBillDetailsActivity.class, PIAManualBillDetailsActivity.getCreationIntent(first, "501"));
		// The repeat line is awaited so that all of bill 501's texts have loaded before they are
		// compared.
		waitForText(details, "Repeats: Due once every 1 Month");
		assertTrue(texts(details).containsAll(java.util.Arrays.asList("Rent", "$950.00 due Jan 1", "Pay to the landlord", "$950.00")));
		// The bill is not payable, so its "Pay" action is not offered.
		assertNotEquals(View.VISIBLE, details.findViewById(R.id.payBtn).getVisibility());

		// The menu item with id 1982 is expected to start the edit screen, filled from the bill.
		shadowOf(details).clickMenuItem(1982);
		PIAAddManualBillActivity edit = next(details, PIAAddManualBillActivity.class);
		assertEquals("Rent", ((TextView) edit.findViewById(R.id.billNameValue)).getText().toString());
		// A one-month repeat shows as 'Monthly' on the edit screen, while details word it as
		// 'every 1 Month'.
		assertEquals("Monthly", ((TextView) edit.findViewById(R.id.billRepeatValue)).getText().toString());
		edit.findViewById(R.id.addManualBtn).performClick();
		// Saving unchanged sends an edit to the same bill id, with the loaded values sent back.
		StubServer.Request sent = waitForRequest("/api/iphone/accounts/manualBill/edit/501");
		assertParams(sent, "amount", "950.00", "notes", "Pay to the landlord", "date", "01/01/27");
	}

	/**
	 * The chosen properties must survive the activity being destroyed and rebuilt.
	 */
	@Test
	public void aTwoMonthRepeatOutlivesTurningTheScreen() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// A controller is built instead of using open, so that the same screen can later be
		// recreated as a rotation does.
		ActivityController<PIAAddManualBillActivity> controller = Robolectric.buildActivity(PIAAddManualBillActivity.class,
				PIAAddManualBillFragment.getCreationIntent(first, "add", "Rent")).setup();
		PIAAddManualBillActivity add = controller.get();
		// The name 'Rent' arrives with the intent, so only type, amount, repeat and date are set
		// by hand.
		setProperty(add, R.id.typeOfBill, PIAManualBillChooseTypeActivity.class, R.id.doneBtnManualBillType, type -> type.findViewById(R.id.billsAndUtilsManual).performClick());
		setProperty(add, R.id.amountDue, PIAManualBillAmountDueActivity.class, R.id.doneBtnAmountDue, amount -> type(amount, R.id.amountDueValue, "950"));
		setProperty(add, R.id.repeat, PIAManualBillChooseRepeatActivity.class, R.id.doneBtnManualBillRepeat,
				repeat -> repeat.findViewById(R.id.every2MonthManual).performClick());
		setProperty(add, R.id.dueDate, PIAManualBillChooseDueDateActivity.class, R.id.doneBtnDueDate, ManualBillJobsTest::pickDate);

		// recreate() replaces the activity. The add button is tapped on the new instance, which
		// must still hold the two-month repeat and the name.
		controller.recreate().get().findViewById(R.id.addManualBtn).performClick();
		assertParams(waitForRequest("/api/iphone/accounts/manualBill/add"), "name", "Rent", "repeatType", "MONTH", "repeatInterval", "2");
	}

	/**
	 * A mark-as-paid link opens the confirm screen, which sends a changed amount and date.
	 */
	@Test
	public void markAsPaidLinkSendsThePayment() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The link carries bill 501 as accountID, and the confirm screen is started from the first
		// screen.
		interrupt(first, "app://interupt/MarkAsPaid?accountID=501");
		PIAManualBillConfirmPayment confirm = next(first, PIAManualBillConfirmPayment.class);
		// The loaded amount due is $950.00. The test then overwrites it with $900.
		waitUntil("the bill amount", () -> "$950.00".equals(((TextView) confirm.findViewById(R.id.billAmountDueValue)).getText().toString()));
		type(confirm, R.id.billAmountDueValue, "$900");
		pickDate(confirm);
		confirm.findViewById(R.id.payBtn).performClick();

		StubServer.Request paid = waitForRequest("/api/iphone/accounts/manualBill/pay/501");
		// The paid amount is the typed 900.00. next_amount keeps the loaded 950.00, not the paid
		// figure.
		assertParams(paid, "amount", "900.00", "date", "03/15/" + NEXT_YEAR_YY, "next_amount", "950.00", "next_date", "02/01/27");
		waitUntil("the paid bill", confirm::isFinishing);
		PIAManualBillDetailsActivity details = next(confirm, PIAManualBillDetailsActivity.class);
		// After paying, the form finishes and the details show the paid amount.
		waitForText(details, "amount: $900.00");
	}

	/**
	 * A provider whose bills are set up by hand: help panel, properties, and the payable-add
	 * request.
	 */
	@Test
	public void payableBillOfANoBotProviderIsAddedByHand() throws Exception {
		PIAProvidersListActivity providers = billerProviders("Greenfield Waste Services");
		tapRow((ListView) providers.findViewById(R.id.list), "Greenfield Waste Services");
		// Tapping the provider fetches its record by id 2003 before the add screen opens. The same
		// id is later sent as providerID.
		waitForRequest("/api/android/provider/2003");

		AddAnonymousAccountActivity add = next(providers, AddAnonymousAccountActivity.class);
		assertTrue(texts(add).contains("Greenfield Waste Services"));
		// The title bar's phone opens the help panel; back closes it before leaving the screen.
		add.findViewById(R.id.phoneSupport).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.accoutCustomerSupport).getVisibility());
		// While the help panel is open, back only hides it. The screen must not finish.
		add.onBackPressed();
		// The panel hides with an animation, so its visibility is polled rather than checked once.
		waitUntil("the help to slide away", () -> add.findViewById(R.id.accoutCustomerSupport).getVisibility() != View.VISIBLE);
		assertFalse(add.isFinishing());
		// Each type row nests its label two levels down, so the label's grandparent is the view
		// that takes the tap.
		setProperty(add, R.id.typeOfBill, AnonymousAccountTypeActivity.class, R.id.doneBtn, kind -> ((View) find(kind.findViewById(R.id.typesLinearLayout),
				TextView.class, t -> "Recycling".contentEquals(t.getText())).getParent().getParent()).performClick());
		assertEquals("Recycling", ((TextView) add.findViewById(R.id.billTypeValue)).getText().toString());
		// The payable screens use amountEditBox and doneBtn instead of the manual-bill ids.
		setProperty(add, R.id.amountDue, AnonymousAccountAmountDueActivity.class, R.id.doneBtn, amount -> type(amount, R.id.amountEditBox, "35"));
		setProperty(add, R.id.dueDate, AnonymousAccountChooseDueDateActivity.class, R.id.doneBtn, ManualBillJobsTest::pickDate);
		// monthlyManual is later sent as repeatType MONTH with repeatInterval 1.
		setProperty(add, R.id.repeat, AnonymousAccountChooseRepeatActivity.class, R.id.doneBtn, repeat -> repeat.findViewById(R.id.monthlyManual).performClick());

		add.findViewById(R.id.doneBtn).performClick();
		StubServer.Request sent = waitForRequest("/api/android/accounts/manualBill/payable/add");
		// The request carries the tapped provider's 2003, Recycling's category HOUSEHOLD, and the
		// picked date in MM/dd/yy form.
		assertParams(sent, "tioProductID", "72", "providerID", "2003", "category", "HOUSEHOLD", "repeatType", "MONTH",
				"repeatInterval", "1", "date", "03/15/" + NEXT_YEAR_YY);
		waitUntil("the bill details", add::isFinishing);
		PIAManualBillDetailsActivity details = next(add, PIAManualBillDetailsActivity.class);
		waitForText(details, "Greenfield Waste Services");
	}

	/**
	 * A lone minus sign is not turned into a number.
	 */
	@Test
	public void aLoneMinusSignInTheAmountDueIsLeftAsTyped() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		AnonymousAccountAmountDueActivity amount = open(AnonymousAccountAmountDueActivity.class, AnonymousAccountAmountDueActivity.getCreationIntent(first, null, "add"));
		type(amount, R.id.amountEditBox, "-");
		TextView box = (TextView) amount.findViewById(R.id.amountEditBox);
		// IME_ACTION_DONE stands in for the keyboard's done key. The box then only gets the dollar
		// sign in front, giving '$-'.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("$-", box.getText().toString());
	}

	/**
	 * A payable manual bill can be marked paid and deleted from its details.
	 */
	@Test
	public void payableManualBillIsMarkedPaidOrDeletedFromItsDetails() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAManualBillDetailsActivity details = open(PIAManualBillDetailsActivity.class, PIAManualBillDetailsActivity.getCreationIntent(first, "701"));
		waitForText(details, "Greenfield Waste Services");
		// Unlike bill 501, this payable bill offers a Pay action.
		assertTrue(texts(details).contains("Pay"));
		details.findViewById(R.id.manual_bill_details_mark_as_paid_button).performClick();
		// getNextStartedActivity takes the intent off the queue, so later checks see only newer
		// starts.
		Intent confirm = shadowOf(details).getNextStartedActivity();
		assertEquals(PIAManualBillConfirmPayment.class.getName(), confirm.getComponent().getClassName());
		assertEquals("701", confirm.getStringExtra("accountId"));

		// Menu item id 3 asks for deletion, and the dialog's positive button confirms it.
		shadowOf(details).clickMenuItem(3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the deletion", () -> "Bill was successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(request("/api/android/accounts/delete/701"));
		// After deleting, the details screen's result code is RESULT_CLOSE_ALL_ACTIVITIES rather
		// than a plain result.
		assertEquals(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES, shadowOf(details).getResultCode());
	}

	/**
	 * The add-account hub hosts the manual-bill form in its tab at index 1.
	 */
	@Test
	public void addAccountHubsManualTabSetsUpABill() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAAccountsCategoryTabActivity hub = open(PIAAccountsCategoryTabActivity.class, PIAAccountsCategoryTabActivity.getCreationIntent(first));
		hub.getSupportActionBar().getTabAt(1).select();
		// Idling the main looper lets the selected tab's views be added before they are searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		hub.findViewById(R.id.nameOfBill).performClick();
		PIAManualBillCreateName name = next(hub, PIAManualBillCreateName.class);
		waitUntil("the name form", () -> name.findViewById(R.id.createNameLayout).getVisibility() == View.VISIBLE);
		((View) find(name.findViewById(R.id.createNameLayout), TextView.class, t -> "Rent".contentEquals(t.getText())).getParent()).performClick();
		// The name is handed back to the hub itself, since the hub hosts the form whose fields
		// show it.
		returnResult(name, hub);
		assertEquals("Rent", ((TextView) hub.findViewById(R.id.billNameValue)).getText().toString());
		assertEquals("Bills & Utilities", ((TextView) hub.findViewById(R.id.billTypeValue)).getText().toString());
	}

	/**
	 * A typed name equal to an existing manual bill leads to editing that bill instead.
	 */
	@Test
	public void aNameThatMatchesAManualBillOffersToEditThatBill() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAAddManualBillActivity add = open(PIAAddManualBillActivity.class, PIAAddManualBillFragment.getCreationIntent(first, "add"));
		add.findViewById(R.id.nameOfBill).performClick();
		PIAManualBillCreateName name = next(add, PIAManualBillCreateName.class);
		waitUntil("the name form", () -> name.findViewById(R.id.createNameLayout).getVisibility() == View.VISIBLE);
		// This name matches an existing manual bill, so tapping add shows a dialog instead of
		// returning the name.
		type(name, R.id.manualNameEntry, "Maple Street Landscaping");
		name.findViewById(R.id.addManualBtn).performClick();

		AlertDialog match = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(match.getWindow().getDecorView()).contains("Name Matches Existing Bill"));
		// Accepting opens the edit screen for that bill from the name screen, and the name screen
		// finishes.
		match.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PIAAddManualBillActivity edit = next(name, PIAAddManualBillActivity.class);
		assertEquals("Maple Street Landscaping", ((TextView) edit.findViewById(R.id.billNameValue)).getText().toString());
		assertTrue(name.isFinishing());
	}

	/**
	 * In edit mode, a bill's own name must not count as a match with itself.
	 */
	@Test
	public void editingABillKeepsItsOwnName() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAManualBillCreateName name = open(PIAManualBillCreateName.class, PIAManualBillCreateName.getCreationIntent(first, "Maple Street Landscaping", "edit"));
		waitUntil("the name form", () -> name.findViewById(R.id.createNameLayout).getVisibility() == View.VISIBLE);
		// No dialog appears: the screen finishes at once and returns the name under
		// BILL_NAME_EXTRA.
		name.findViewById(R.id.addManualBtn).performClick();
		assertTrue("the bill's own name is no match", name.isFinishing());
		assertEquals("Maple Street Landscaping", shadowOf(name).getResultIntent().getStringExtra(PIAManualBillCreateName.BILL_NAME_EXTRA));
	}
}
