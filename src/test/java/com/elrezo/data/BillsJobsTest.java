/*
 * Robolectric tests that sign in through the shared test helpers, open one money screen with its
 * creation intent, and wait until the served test data appear in its views. Each test follows the
 * same order: signedIn gives the first screen that the intents are built from, open starts the
 * target screen, and waitForText or waitUntil blocks until background loading has filled the views
 * before anything is asserted. The calendar and by-month tests read the device clock, so they
 * compute their expected values from the current month. One test serves an empty reply to check
 * that a failed load still hides the spinner.
 */
package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.data.accounts.history.CalendarAdapter;
import com.elrezo.check.data.cash.PIACashActivity;
import com.elrezo.check.data.investments.PIAInvestmentsActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.data.payments.PIAPieActivity;
import com.elrezo.check.data.payments.calendar.PIACalendarActivity;
import com.elrezo.check.data.payments.creditcard.PIACreditCardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** Jobs of the money screens: bills list, bills calendar, bills by month, cards, cash, investments. */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {

	@Test
	public void billsListShowsBillsAndTotalAndOpensTheCalendar() throws Exception {
		// Every creation intent below is built from the signed-in first screen, so signing in has
		// to come before opening.
		PIAFirstActivity first = signedIn("user@example.com");
		PIAPaymentsActivity bills = open(PIAPaymentsActivity.class, PIAPaymentsActivity.getCreationIntent(first, null, false, null));
		// The payee name is awaited first, so the later checks run against a loaded list rather
		// than an empty one.
		waitForText(bills, "Metro Electric Company");
		waitForText(bills, "$126.95");
		// containsAll ignores order and any other texts on screen, so only the presence of each
		// text is checked.
		assertTrue(texts(bills).containsAll(Arrays.asList("City Water Utility", "Due in 3 days", "Due Jan 2")));
		// The click must start the calendar screen, and next takes that started screen as a
		// PIACalendarActivity.
		bills.findViewById(R.id.buttonCalendarView).performClick();
		next(bills, PIACalendarActivity.class);
	}

	@Test
	public void calendarShowsTheBillsOfADay() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIACalendarActivity calendar = open(PIACalendarActivity.class, PIACalendarActivity.getCreationIntent(first, null));
		// Arrow clicks only start once the calendar view is visible.
		waitUntil("the calendar", () -> calendar.findViewById(R.id.myCalendar).getVisibility() == View.VISIBLE);
		// The bill data are due on Dec 18, 2026: move there with the arrows.
		Calendar now = Calendar.getInstance();
		// Signed count of months from now to the last month of the target year: the year
		// difference times 12, plus the month-index difference. For example, one year earlier in
		// April (MONTH 3) gives 12 + 11 - 3 = 20 forward steps, and the target month itself gives
		// 0, so there are no clicks.
		int months = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(months); i++) {
			// A positive count steps forward with the right arrow and a negative one steps back
			// with the left arrow, one month per click.
			calendar.findViewById(months > 0 ? R.id.arrow_pie_r : R.id.arrow_pie_l).performClick();
		}
		// Confirms the arrows landed on the month the formula aimed at before any day is picked.
		assertEquals("December 2026", ((TextView) calendar.findViewById(R.id.month_name)).getText().toString());

		// The day grid is picked out by its adapter type rather than by an id.
		GridView grid = find(calendar.findViewById(R.id.myCalendar), GridView.class, g -> g.getAdapter() instanceof CalendarAdapter);
		// Running the main looper's pending tasks lets the grid lay out its cells, so getChildAt
		// below returns views instead of null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			// An adapter position maps to a child index by subtracting the first visible position;
			// cells that are not laid out come back null and are skipped.
			View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
			// Positions up to 7 are passed over, and the first later cell titled 18 is clicked;
			// the loop then stops, so only one day is chosen.
			if (cell != null && position > 7 && "18".equals(((TextView) cell.findViewById(R.id.cell_title)).getText().toString())) {
				grid.performItemClick(cell, position, position);
				break;
			}
		}
		// Only the bills of the clicked day are listed: the first bill appears and the other one
		// does not.
		waitForText(calendar, "Metro Electric Company");
		assertFalse(texts(calendar).contains("City Water Utility"));
	}

	@Test
	public void billsByMonthShowTheCurrentMonth() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAPieActivity pie = open(PIAPieActivity.class, PIAPieActivity.getCreationIntent(first));
		Calendar now = Calendar.getInstance();
		// The screen opens on the current month, so its header text is built from the clock in the
		// same pattern.
		String month = new SimpleDateFormat("MMMM yyyy").format(now.getTime());
		waitUntil("the month summary", () -> texts(pie).contains(month));
		// Stand-in data: household 120 + 3 * month (+10 in 2027), credit card 25 + month.
		int m = now.get(Calendar.MONTH) + 1;
		// m is the 1-based month. For example, in the third month of the base year: household =
		// 120 + 9 + 0 = 129, cards = 25 + 3 = 28, and the month total = 157. Each later year adds
		// 10 to household only.
		int household = 120 + 3 * m + (now.get(Calendar.YEAR) - 2026) * 10;
		assertEquals("$" + (household + 25 + m), ((TextView) pie.findViewById(R.id.month_total)).getText().toString());
		assertEquals("$" + household, ((TextView) pie.findViewById(R.id.billsTotal)).getText().toString());
		assertEquals("$" + (25 + m), ((TextView) pie.findViewById(R.id.creditCardsTotal)).getText().toString());
		// The loans tile is expected to show a dash rather than an amount.
		assertEquals("-", ((TextView) pie.findViewById(R.id.loansTotal)).getText().toString());
	}

	@Test
	public void creditCardsShowBalanceAndUsage() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIACreditCardsActivity cards = open(PIACreditCardsActivity.class, PIACreditCardsActivity.getCreationIntent(first, null));
		waitForText(cards, "Summit Card Services");
		assertTrue(texts(cards).containsAll(Arrays.asList("$512", "APR: 17.9%", "Minimum payment due on Dec 28: ", "$25")));
	}

	@Test
	public void creditCardsStopLoadingWhenTheirRequestFails() throws Exception {
		// an empty reply: the cards' request fails, at sign-in and when the screen opens
		serveDataWith("mobile/finance/getCreditCardsSummary.htm.xml", xml -> "");
		PIAFirstActivity first = signedIn("user@example.com");
		PIACreditCardsActivity cards = open(PIACreditCardsActivity.class, PIACreditCardsActivity.getCreationIntent(first, null));
		// The test waits for the request itself and then for background work, so the failure has
		// been handled before the spinner is checked; checking earlier could still find it
		// visible.
		waitForRequest("/mobile/finance/getCreditCardsSummary.htm");
		waitForBackgroundWork();
		assertEquals(View.GONE, cards.findViewById(R.id.loadingProgress).getVisibility());
	}

	@Test
	public void cashShowsAccountsWithTheirStatus() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The cash total is handed in through the intent and must appear unchanged on screen, as
		// the first expected text shows.
		PIACashActivity cash = open(PIACashActivity.class, PIACashActivity.getCreationIntent(first, "$1,484.56", null));
		waitForText(cash, "Checking ...6789");
		// Both a failed account status and the prompt to link another bank are expected among the
		// texts.
		assertTrue(texts(cash).containsAll(Arrays.asList("$1,484.56", "$1,235", "Savings ...1122", "Login failed", "Link another bank to see all your cash")));
	}

	@Test
	public void investmentsShowAccounts() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAInvestmentsActivity investments = open(PIAInvestmentsActivity.class, PIAInvestmentsActivity.getCreationIntent(first, null));
		waitForText(investments, "Harbor Brokerage");
		// The account's masked name and its balance come from the same loaded list.
		assertTrue(texts(investments).containsAll(Arrays.asList("Retirement ...4400", "$8,765")));
	}
}
