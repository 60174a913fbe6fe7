/*
 * Robolectric tests of the data area's input rules and error replies. Each test signs in through
 * the shared helpers, opens one screen with its creation intent, and drives it with typed text and
 * taps. It then checks the toast the screen shows and which stub-server paths were or were not
 * requested. Input the screen rejects must show its message before any request goes out. A refusal
 * from the server is shown by the request's parameters and by the screen staying open.
 */
package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.accounts.manual.PIAAddManualBillActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillConfirmPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Validation and error replies that the data jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * Link a card provider whose credentials screen has an extra field. First a local rejection,
	 * then a server refusal, on the same screen.
	 */
	@Test
	public void linkingRejectsBadInputAndShowsTheServersRefusal() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The provider is built in place, so the credentials screen opens for it directly rather
		// than from a provider list.
		ProviderBean card = new ProviderBean("Summit Card Services", 4001, null, "Credit Cards", "User name", "Password", "Last 4 digits", null);
		AccountCredentialsActivity credentials = open(AccountCredentialsActivity.class, AccountCredentialsActivity.getCreationIntent(first, card, null));
		// The extra field '42#2' holds a character the screen refuses. The expected result is the
		// ERROR_not_allowed_characters toast and no add-and-refresh request. The password 'wrong'
		// is not the cause, since the same password is later sent.
		submitCredentials(credentials, "wrong", "42#2");
		assertEquals(SettingsManager.CONSTANTS.ERROR_not_allowed_characters, ShadowToast.getTextOfLatestToast());
		assertNull(request("/api/android/accounts/addAndRefresh"));

		// Only the extra field is replaced with digits. The name and the password 'wrong' stay as
		// typed, so the next tap gets past local validation.
		type(credentials, R.id.fieldValue1, "4242");
		// the button takes taps again 2 s after the last one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Without the two-second idle before it, this second tap would fall inside the button's
		// lock-out and nothing would be sent.
		credentials.findViewById(R.id.doneBtn).performClick();
		// The refusal comes back asynchronously, so the latest toast is polled rather than read
		// once.
		waitUntil("the refusal", () -> "The user name or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
		// The request carries the password as typed. This proves the failure came from the
		// server's answer and not from a local rule.
		assertEquals("wrong", request("/api/android/accounts/addAndRefresh").param("a_password"));
		// A refused link triggers no refresh of account 603, and the credentials screen stays open
		// for another try.
		assertNull(request("/api/android/account/refresh/603"));
		assertFalse(credentials.isFinishing());
	}

	/**
	 * A search with no results leads to the manual-bill form, which lists its missing fields.
	 */
	@Test
	public void fewSearchResultsOfferAManualBillThatNeedsItsFields() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The search text 'zzz' is passed where billerProviders passes null, and null is passed
		// where it passes a category. The list therefore searches for 'zzz' at once.
		PIAProvidersListActivity providers = open(PIAProvidersListActivity.class, PIAProvidersListActivity.getCreationIntent(first, null, "zzz", true));
		waitForText(providers, "No results found for 'zzz'");
		// With no results, the container offering a manual bill becomes visible. Its set-up link
		// carries the search text over as the bill name.
		assertEquals(View.VISIBLE, providers.findViewById(R.id.noAccountContainer).getVisibility());
		providers.findViewById(R.id.manualBillSetUp).performClick();

		PIAAddManualBillActivity add = next(providers, PIAAddManualBillActivity.class);
		assertEquals("zzz", ((TextView) add.findViewById(R.id.billNameValue)).getText().toString());
		add.findViewById(R.id.addManualBtn).performClick();
		String missing = ShadowToast.getTextOfLatestToast();
		// Only the name is set, so the toast must list the bill type and due date but not the
		// name.
		assertTrue(missing, missing.startsWith("Please add:") && missing.contains("Bill type") && missing.contains("Bill due date") && !missing.contains("Bill name"));
		assertNull(request("/api/iphone/accounts/manualBill/add"));
	}

	/**
	 * The pay screen must refuse a past date before sending anything.
	 */
	@Test
	public void markingPaidRefusesAPastDate() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PIAManualBillConfirmPayment confirm = open(PIAManualBillConfirmPayment.class, PIAManualBillConfirmPayment.getCreationIntent(first, "501"));
		// Waiting for the amount shows that bill 501 has loaded before the date is changed and Pay
		// is tapped.
		waitUntil("the bill amount", () -> ((TextView) confirm.findViewById(R.id.billAmountDueValue)).getText().length() > 0);
		// Two days back stays in the past on any run day, because Calendar.add rolls the month and
		// year over. Calendar.MONTH is zero-based, as DatePicker.updateDate expects.
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DATE, -2);
		((DatePicker) confirm.findViewById(R.id.dueDatePicker)).updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DATE));
		confirm.findViewById(R.id.payBtn).performClick();
		assertEquals(ReplacableText.CANT_SET_TO_PAST_DATE.getText(), ShadowToast.getTextOfLatestToast());
		assertNull(request("/api/iphone/accounts/manualBill/pay/501"));
	}

	/**
	 * An empty search shows its own message. Picking a payee whose add fails must not go on to
	 * payment.
	 */
	@Test
	public void payeeSearchWithoutResultsAndAPayeeMissingFromTheBillsFail() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		PayeeSearchActivity search = open(PayeeSearchActivity.class, PayeeSearchActivity.getCreationIntent(first, null, PayeeCategory.ALL, false));
		type(search, R.id.anonymous_biller_search_edit_text, "zzz");
		// The search handler is called directly with a null view, in place of a tap on the search
		// button.
		search.searchButtonOnClick(null);
		waitForText(search, "No results for \"zzz\"");

		type(search, R.id.anonymous_biller_search_edit_text, "water");
		search.searchButtonOnClick(null);
		waitForText(search, "Valley Water District");
		tapRow((ListView) search.findViewById(R.id.anonymous_biller_search_list), "Valley Water District");
		// Adding this payee is expected to fail with the generic try-again toast.
		String error = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
		waitUntil("the failure", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		// The add-biller request still went out, with providerId 2004 of the tapped row.
		assertEquals("2004", request("/billpayment/addNewAnonymousBiller.htm").param("providerId"));
		// peekNextStartedActivity returning null shows the failure started no payment screen.
		assertNull(shadowOf(search).peekNextStartedActivity());
	}
}
