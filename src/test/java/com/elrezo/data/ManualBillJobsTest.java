package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAFirstActivity;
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
import com.elrezo.check.data.accounts.manual.PIAManualBillConfirmPayment;
import com.elrezo.check.data.accounts.manual.PIAManualBillCreateName;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import server.StubServer;

/** Jobs of manual bills: add one by hand, its details, marking it paid, and a payable bill. */
@RunWith(RobolectricTestRunner.class)
public class ManualBillJobsTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
	private static final String NEXT_YEAR_YY = String.valueOf(NEXT_YEAR).substring(2);

	private static void pickDate(DatePicker picker) {
		picker.updateDate(NEXT_YEAR, Calendar.MARCH, 15);
	}

	@Test
	public void addManualBillSendsItsPropertiesAndOpensItsDetails() throws Exception {
		PIAFirstActivity first = signedIn();
		PIAAddManualBillActivity add = open(PIAAddManualBillActivity.class, PIAAddManualBillFragment.getCreationIntent(first, "add"));

		add.findViewById(R.id.nameOfBill).performClick();
		PIAManualBillCreateName name = nextOf(add, PIAManualBillCreateName.class);
		waitUntil("the name form", () -> name.findViewById(R.id.createNameLayout).getVisibility() == View.VISIBLE);
		((View) withText(name.findViewById(R.id.createNameLayout), "Rent").getParent()).performClick();
		returnResult(name, add);
		assertEquals("Bills & Utilities", ((TextView) add.findViewById(R.id.billTypeValue)).getText().toString());

		add.findViewById(R.id.amountDue).performClick();
		PIAManualBillAmountDueActivity amount = nextOf(add, PIAManualBillAmountDueActivity.class);
		setText(amount, R.id.amountDueValue, "950");
		amount.findViewById(R.id.doneBtnAmountDue).performClick();
		returnResult(amount, add);

		add.findViewById(R.id.dueDate).performClick();
		PIAManualBillChooseDueDateActivity due = nextOf(add, PIAManualBillChooseDueDateActivity.class);
		pickDate((DatePicker) due.findViewById(R.id.dueDatePicker));
		due.findViewById(R.id.doneBtnDueDate).performClick();
		returnResult(due, add);

		add.findViewById(R.id.repeat).performClick();
		PIAManualBillChooseRepeatActivity repeat = nextOf(add, PIAManualBillChooseRepeatActivity.class);
		repeat.findViewById(R.id.every2MonthManual).performClick();
		repeat.findViewById(R.id.doneBtnManualBillRepeat).performClick();
		returnResult(repeat, add);

		add.findViewById(R.id.addManualBtn).performClick();
		StubServer.Request sent = waitForRequest("/api/iphone/accounts/manualBill/add");
		assertEquals("Rent", sent.param("name"));
		assertEquals("HOUSEHOLD", sent.param("category"));
		assertEquals("MONTH", sent.param("repeatType"));
		assertEquals("2", sent.param("repeatInterval"));
		assertEquals("950.00", sent.param("amount"));
		assertEquals("03/15/" + NEXT_YEAR_YY, sent.param("date"));
		waitUntil("the bill details", add::isFinishing);
		PIAManualBillDetailsActivity details = nextOf(add, PIAManualBillDetailsActivity.class);
		waitForText(details, "Rent");
	}

	@Test
	public void manualBillDetailsShowTheBillAndEditIt() throws Exception {
		PIAFirstActivity first = signedIn();
		PIAManualBillDetailsActivity details = open(PIAManualBillDetailsActivity.class, PIAManualBillDetailsActivity.getCreationIntent(first, "501"));
		waitForText(details, "Repeats: Due once every 1 Month");
		assertTrue(texts(details).containsAll(java.util.Arrays.asList("Rent", "$950.00 due Jan 1", "Pay to the landlord", "$950.00")));
		// The bill is not payable, so its "Pay" action is not offered.
		assertNotEquals(View.VISIBLE, details.findViewById(R.id.payBtn).getVisibility());

		shadowOf(details).clickMenuItem(1982);
		PIAAddManualBillActivity edit = nextOf(details, PIAAddManualBillActivity.class);
		assertEquals("Rent", ((TextView) edit.findViewById(R.id.billNameValue)).getText().toString());
		assertEquals("Monthly", ((TextView) edit.findViewById(R.id.billRepeatValue)).getText().toString());
		edit.findViewById(R.id.addManualBtn).performClick();
		StubServer.Request sent = waitForRequest("/api/iphone/accounts/manualBill/edit/501");
		assertEquals("950.00", sent.param("amount"));
		assertEquals("Pay to the landlord", sent.param("notes"));
		assertEquals("01/01/27", sent.param("date"));
	}

	@Test
	public void markAsPaidLinkSendsThePayment() throws Exception {
		PIAFirstActivity first = signedIn();
		new WebViewInteruptClient(first).doInterupt(null, "app://interupt/MarkAsPaid?accountID=501");
		PIAManualBillConfirmPayment confirm = nextOf(first, PIAManualBillConfirmPayment.class);
		waitUntil("the bill amount", () -> "$950.00".equals(((TextView) confirm.findViewById(R.id.billAmountDueValue)).getText().toString()));
		setText(confirm, R.id.billAmountDueValue, "$900");
		pickDate((DatePicker) confirm.findViewById(R.id.dueDatePicker));
		confirm.findViewById(R.id.payBtn).performClick();

		StubServer.Request paid = waitForRequest("/api/iphone/accounts/manualBill/pay/501");
		assertEquals("900.00", paid.param("amount"));
		assertEquals("03/15/" + NEXT_YEAR_YY, paid.param("date"));
		assertEquals("950.00", paid.param("next_amount"));
		assertEquals("02/01/27", paid.param("next_date"));
		waitUntil("the paid bill", confirm::isFinishing);
		PIAManualBillDetailsActivity details = nextOf(confirm, PIAManualBillDetailsActivity.class);
		waitForText(details, "amount: $900.00");
	}

	@Test
	public void payableBillOfANoBotProviderIsAddedByHand() throws Exception {
		PIAFirstActivity first = signedIn();
		waitForProviderList(first);
		PIAProvidersListActivity providers = open(PIAProvidersListActivity.class, PIAProvidersListActivity.getCreationIntent(first, "bills_utilities", null, true));
		waitForText(providers, "Greenfield Waste Services");
		clickRow((ListView) providers.findViewById(R.id.list), "Greenfield Waste Services");
		waitForRequest("/api/android/provider/2003");

		AddAnonymousAccountActivity add = nextOf(providers, AddAnonymousAccountActivity.class);
		assertTrue(texts(add).contains("Greenfield Waste Services"));
		// The title bar's phone opens the help panel; back closes it before leaving the screen.
		add.findViewById(R.id.phoneSupport).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.accoutCustomerSupport).getVisibility());
		add.onBackPressed();
		assertNotEquals(View.VISIBLE, add.findViewById(R.id.accoutCustomerSupport).getVisibility());
		assertFalse(add.isFinishing());
		add.findViewById(R.id.typeOfBill).performClick();
		AnonymousAccountTypeActivity type = nextOf(add, AnonymousAccountTypeActivity.class);
		((View) withText(type.findViewById(R.id.typesLinearLayout), "Recycling").getParent().getParent()).performClick();
		type.findViewById(R.id.doneBtn).performClick();
		returnResult(type, add);
		assertEquals("Recycling", ((TextView) add.findViewById(R.id.billTypeValue)).getText().toString());

		add.findViewById(R.id.amountDue).performClick();
		AnonymousAccountAmountDueActivity amount = nextOf(add, AnonymousAccountAmountDueActivity.class);
		setText(amount, R.id.amountEditBox, "35");
		amount.findViewById(R.id.doneBtn).performClick();
		returnResult(amount, add);

		add.findViewById(R.id.dueDate).performClick();
		AnonymousAccountChooseDueDateActivity due = nextOf(add, AnonymousAccountChooseDueDateActivity.class);
		pickDate((DatePicker) due.findViewById(R.id.dueDatePicker));
		due.findViewById(R.id.doneBtn).performClick();
		returnResult(due, add);

		add.findViewById(R.id.repeat).performClick();
		AnonymousAccountChooseRepeatActivity repeat = nextOf(add, AnonymousAccountChooseRepeatActivity.class);
		repeat.findViewById(R.id.monthlyManual).performClick();
		repeat.findViewById(R.id.doneBtn).performClick();
		returnResult(repeat, add);

		add.findViewById(R.id.doneBtn).performClick();
		StubServer.Request sent = waitForRequest("/api/android/accounts/manualBill/payable/add");
		assertEquals("72", sent.param("tioProductID"));
		assertEquals("2003", sent.param("providerID"));
		assertEquals("HOUSEHOLD", sent.param("category"));
		assertEquals("MONTH", sent.param("repeatType"));
		assertEquals("1", sent.param("repeatInterval"));
		assertEquals("03/15/" + NEXT_YEAR_YY, sent.param("date"));
		waitUntil("the bill details", add::isFinishing);
		PIAManualBillDetailsActivity details = nextOf(add, PIAManualBillDetailsActivity.class);
		waitForText(details, "Greenfield Waste Services");
	}
}
