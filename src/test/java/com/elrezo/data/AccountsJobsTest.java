/*
 * Runs the accounts screens end to end under Robolectric against the stub server. Each test signs
 * in or opens the accounts list through shared helpers, then drives the views by tapping rows,
 * menu items and dialog buttons or typing. It then waits for the expected request paths and checks
 * their parameters or the screen opened next. Several tests first change a served XML file with
 * serveDataWith to reach error, status or link cases. waitForRequest blocks until a path is logged
 * and returns that request.
 */
package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static com.elrezo.data.DataTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.AccountsListActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsNativeActivity;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;
import com.elrezo.check.data.accounts.PIASecurityQuestionsActivity;
import com.elrezo.check.data.accounts.add.ClassificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs of the accounts screens: list, refresh-all, add hub, provider search, linking, details. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

	@Test
	public void accountsListShowsAccountsAndRefreshesAll() throws Exception {
		AccountsListActivity accounts = accountsList();
		assertTrue(texts(accounts).containsAll(java.util.Arrays.asList("Riverside Savings Bank", "Metro Electric Company", "City Water Utility")));

		// clickMenuItem(11) opens a confirmation, and only its positive button starts the refresh.
		shadowOf(accounts).clickMenuItem(11);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refresh of all accounts is followed by isRunning progress polling, and both paths
		// must be sent.
		waitForRequest("/api/android/user/accounts/refresh");
		waitForRequest("/api/android/user/accounts/isRunning");
	}

	@Test
	public void anAccountWithAStatusOffersItsFixBeforeItsDetails() throws Exception {
		AccountsListActivity accounts = accountsList();
		// The Summit card row carries a status, so tapping it opens a dialog instead of going
		// straight to the details.
		tapRow((ListView) accounts.findViewById(R.id.list), "Summit Card ...4242");
		Dialog fix = ShadowDialog.getLatestDialog();
		assertTrue(texts(fix.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Summit Card Services asks you to sign in again.", "Fix", "View")));
		// Button a carries the server's offer, and pressing it closes the dialog before the next
		// screen opens.
		fix.findViewById(R.id.account_fix_dialog_button_a).performClick();
		assertFalse(fix.isShowing());
		// the server's fix: edit the account's sign-in
		PIAAccountDetailsActivity details = next(accounts, PIAAccountDetailsActivity.class);
		// Details open for account 401, and from there the credentials screen follows.
		assertEquals("401", details.getIntent().getStringExtra("accountID"));
		next(details, AccountCredentialsActivity.class);
	}

	@Test
	public void addAccountHubListsCategoriesAndSearchesProviders() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The providers list must have arrived before the hub opens and lists its categories.
		waitForProviderList(first);
		PIAAccountsCategoryTabActivity hub = open(PIAAccountsCategoryTabActivity.class, PIAAccountsCategoryTabActivity.getCreationIntent(first));
		waitForText(hub, "Bills & Utilities");
		// Tapping the category opens its providers list: billers appear, the bank does not.
		tapRow((ListView) hub.findViewById(R.id.list), "Bills & Utilities");

		PIAProvidersListActivity providers = next(hub, PIAProvidersListActivity.class);
		waitForText(providers, "Metro Electric Company");
		assertTrue(texts(providers).contains("Greenfield Waste Services"));
		assertFalse(texts(providers).contains("Riverside Savings Bank"));

		// Typing and pressing search sends the pattern to the search API. The results replace the
		// category's list, so the electric company is gone.
		type(providers, R.id.searchBox, "bank");
		providers.findViewById(R.id.searchButton).performClick();
		waitForText(providers, "Hilltop Savings Bank");
		assertEquals("bank", request("/api/android/providers/search").param("pattern"));
		assertFalse(texts(providers).contains("Metro Electric Company"));
	}

	@Test
	public void addAccountHubSearchesByTextOrVoiceAndSuggestsProviders() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		waitForProviderList(first);
		// the device has a speech recognizer
		ComponentName recognizer = new ComponentName("org.example.voice", "org.example.voice.Recognizer");
		// A recognizer activity with a speech intent filter is registered so the hub finds one and
		// the speaker icon can start it.
		shadowOf(first.getPackageManager()).addActivityIfNotPresent(recognizer);
		shadowOf(first.getPackageManager()).addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		PIAAccountsCategoryTabActivity hub = open(PIAAccountsCategoryTabActivity.class, PIAAccountsCategoryTabActivity.getCreationIntent(first));
		waitForText(hub, "Bills & Utilities");

		AutoCompleteTextView box = (AutoCompleteTextView) hub.findViewById(R.id.searchBox);
		box.setText("bank");
		hub.findViewById(R.id.searchButton).performClick();
		// A text search from the hub opens the providers list with the results.
		waitForText(next(hub, PIAProvidersListActivity.class), "Hilltop Savings Bank");

		hub.findViewById(R.id.account_categories_speaker_icon).performClick();
		Intent speech = shadowOf(hub).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The speech result comes back through receiveResult with one match, metro, which the hub
		// sends as the search pattern.
		shadowOf(hub).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("metro"))));
		waitForText(next(hub, PIAProvidersListActivity.class), "Metro Electric Company");
		assertEquals("metro", request("/api/android/providers/search").param("pattern"));

		box.setText("metro e");
		// A partial name fills the autocomplete adapter, and the wait ends once it has at least
		// one entry.
		waitUntil("the suggestions", () -> box.getAdapter().getCount() > 0);
		// The listener is called directly with position 0 and null views, and it opens the
		// credentials screen for the first suggestion.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		AccountCredentialsActivity credentials = next(hub, AccountCredentialsActivity.class);
		waitForText(credentials, "Link Account");
		assertTrue(texts(credentials).contains("Metro Electric Company"));
	}

	@Test
	public void linkingAnAccountSendsCredentialsAndRefreshesIt() throws Exception {
		// Opens the providers list that shows the named biller.
		PIAProvidersListActivity providers = billerProviders("Metro Electric Company");
		tapRow((ListView) providers.findViewById(R.id.list), "Metro Electric Company");

		AccountCredentialsActivity credentials = next(providers, AccountCredentialsActivity.class);
		waitForText(credentials, "Link Account");
		// submitCredentials types the password and an optional third field (null here) and
		// submits. The add request below shows the username jane was sent with it.
		submitCredentials(credentials, "pa55word", null);

		// The add request names provider 2002. The new account 601 then gets a refresh and
		// progress polling before the screen closes and its details open.
		StubServer.Request add = waitForRequest("/api/android/accounts/addAndRefresh");
		assertEquals("jane", add.param("a_username"));
		assertEquals("2002", add.param("provider_id"));
		waitForRequest("/api/android/account/refresh/601");
		waitForRequest("/api/android/account/isRunning/601");
		waitUntil("the linked account to open", credentials::isFinishing);
		PIAAccountDetailsActivity details = next(credentials, PIAAccountDetailsActivity.class);
		assertEquals("601", details.getIntent().getStringExtra("accountID"));
	}

	@Test
	public void editingAnAccountSendsTheNewCredentials() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		AccountCredentialsActivity edit = open(AccountCredentialsActivity.class, AccountCredentialsActivity.getCreationIntentForEdit(first, "101", null));
		waitForText(edit, "Riverside Savings Bank");
		// An edit intent titles the screen Edit Account; a new link shows Link Account.
		assertEquals("Edit Account", edit.getTitle().toString());
		submitCredentials(edit, "n3wpass", null);

		StubServer.Request sent = waitForRequest("/api/android/account/edit/101");
		assertEquals("n3wpass", sent.param("a_password"));
		// The edit also sends isUpdateCredentials as the text true.
		assertEquals("true", sent.param("isUpdateCredentials"));
		waitForRequest("/api/android/account/isRunning/101");
		waitUntil("the account to open", edit::isFinishing);
	}

	@Test
	public void securityQuestionsOfALinkedAccountAreAnswered() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// Built in code with id 1002, a category and two field labels. The served data gives the
		// new account 602 security questions.
		ProviderBean bank = new ProviderBean("Union Street Credit Union", 1002, null, "banks", "Member number", "Password", null, null);
		AccountCredentialsActivity credentials = open(AccountCredentialsActivity.class, AccountCredentialsActivity.getCreationIntent(first, bank, null));
		submitCredentials(credentials, "pa55word", null);
		waitForRequest("/api/android/account/isRunning/602");

		PIASecurityQuestionsActivity questions = next(credentials, PIASecurityQuestionsActivity.class);
		assertTrue(texts(questions).contains("What was the name of your first pet?"));
		ViewGroup container = (ViewGroup) questions.findViewById(R.id.questionsContainer);
		// Answers go to the EditText children in order; the first one holds an ampersand.
		int answers = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof EditText) {
				((EditText) container.getChildAt(i)).setText(answers++ == 0 ? "Rex & Co" : "Springfield");
			}
		}
		questions.findViewById(R.id.submitButton).performClick();
		StubServer.Request answer = waitForRequest("/api/android/account/set/securityQuestion/602");
		// The answers XML escapes & as &amp; and keeps the fields' order.
		assertEquals("<answers><answer>Rex &amp; Co</answer><answer>Springfield</answer></answers>", answer.param("sq_answer_xml"));
		waitUntil("the questions screen to close", questions::isFinishing);
		// The questions screen ends with RESULT_OK once the answers are accepted.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(questions).getResultCode());
	}

	@Test
	public void theAddScreenLaunchesOtherScreensBeforeItHasAnAccount() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		ProviderBean bank = new ProviderBean("Union Street Credit Union", 1002, null, "banks", "Member number", "Password", null, null);
		AccountCredentialsActivity credentials = open(AccountCredentialsActivity.class, AccountCredentialsActivity.getCreationIntent(first, bank, null));
		// The add screen has no account yet, but a view intent started from it still goes out with
		// its URL intact.
		credentials.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/add")));
		assertEquals("https://help.example/add", shadowOf(credentials).getNextStartedActivity().getDataString());
	}

	@Test
	public void classificationOfALinkedAccountIsSent() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The third label ends in ***. The 4242 typed there is what the classification screen
		// later shows the card by.
		ProviderBean card = new ProviderBean("Summit Card Services", 4001, null, "Credit Cards", "User name", "Password", "Last 4 digits of card***", null);
		AccountCredentialsActivity credentials = open(AccountCredentialsActivity.class, AccountCredentialsActivity.getCreationIntent(first, card, null));
		submitCredentials(credentials, "pa55word", "4242");
		waitForRequest("/api/android/account/isRunning/603");

		ClassificationActivity classification = next(credentials, ClassificationActivity.class);
		assertTrue(texts(classification).contains("Card ...4242"));
		ViewGroup container = (ViewGroup) classification.findViewById(R.id.questionsContainer);
		// Every Spinner is set to index 1, its second choice, which the request reports as
		// business.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof Spinner) {
				((Spinner) container.getChildAt(i)).setSelection(1);
			}
		}
		classification.findViewById(R.id.submitButton).performClick();
		StubServer.Request answer = waitForRequest("/api/android/account/set/classification/603");
		assertEquals("<answers><answer>business</answer></answers>", answer.param("classificationsXml"));
	}

	@Test
	public void classificationQuestionsThatCantBeReadCloseTheirScreen() throws Exception {
		PIAFirstActivity first = signedIn("user@example.com");
		// The question XML is cut short, with unclosed response and question-item tags, so it
		// cannot be read and the screen closes with a toast.
		ClassificationActivity classification = open(ClassificationActivity.class, ClassificationActivity.getCreationIntent(first, "603", "<response><question-item>"));
		waitUntil("the screen to close", classification::isFinishing);
		assertEquals("Unable to read the classification questions.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the bank's details from the accounts list; the later requests show it is account 101.
	 */
	private PIAAccountDetailsActivity bankAccountDetails() throws Exception {
		AccountsListActivity accounts = accountsList();
		tapRow((ListView) accounts.findViewById(R.id.list), "Riverside Savings Bank");
		return next(accounts, PIAAccountDetailsActivity.class);
	}

	@Test
	public void accountDetailsShowTheAccountPageAndRefreshIt() throws Exception {
		PIAAccountDetailsActivity details = bankAccountDetails();
		ViewPager pager = (ViewPager) details.findViewById(R.id.webViewPager);
		waitUntil("the account page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		// What the pager does once laid out, and what the page does when loaded.
		WebView page = (WebView) pager.getAdapter().instantiateItem(pager, 0);
		// The page is loaded as data with a base URL, and its content holds the account's masked
		// number.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Checking ...6789"));
		// Calling onPageFinished by hand, as a loaded page would, makes the web view layout
		// visible.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		assertEquals(View.VISIBLE, details.findViewById(R.id.webViewLayout).getVisibility());

		// The refresh menu item sends the refresh and then progress polling for account 101.
		shadowOf(details).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_REFRESH);
		waitForRequest("/api/android/account/refresh/101");
		waitForRequest("/api/android/account/isRunning/101");
	}

	@Test
	public void aFailedRefreshOfAccountDetailsLetsTheUserRefreshAgain() throws Exception {
		// The refresh reply's success marker is replaced, so the first refresh ends in the error
		// toast.
		serveDataWith("api/android/account/refresh/101.xml", xml -> xml.replace("success-account-refresh", "error"));
		PIAAccountDetailsActivity details = bankAccountDetails();

		shadowOf(details).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_REFRESH);
		waitUntil("the failed refresh", () -> "Error! your request had failed. please try again later...".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the log means the wait sees only the second refresh, showing a failed refresh
		// leaves the menu item usable.
		StubServer.clearRequests();
		shadowOf(details).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_REFRESH);
		waitForRequest("/api/android/account/refresh/101");
	}

	@Test
	public void aRefreshWhoseProgressCannotBeReadEndsInAnError() throws Exception {
		// The progress reply's ok marker becomes error, so the refresh request still goes out but
		// the polling fails.
		serveDataWith("api/android/user/accounts/isRunning.xml", running -> running.replace("status-ok", "error"));
		PIAAccountDetailsActivity details = bankAccountDetails();
		ViewPager pager = (ViewPager) details.findViewById(R.id.webViewPager);
		waitUntil("the account page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

		shadowOf(details).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_REFRESH);
		waitForRequest("/api/android/account/refresh/101");
		waitUntil("the error", () -> "Error! your request had failed. please try again later...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void payeeAccountOpensNativeDetails() throws Exception {
		AccountsListActivity accounts = accountsList();
		// A payee row opens the native details screen, not the web one, showing the amount due and
		// the days left.
		tapRow((ListView) accounts.findViewById(R.id.list), "City Water Utility");

		PIAAccountDetailsNativeActivity details = next(accounts, PIAAccountDetailsNativeActivity.class);
		waitForText(details, "$42.75");
		assertTrue(texts(details).contains("Due in 18 days"));
	}

	@Test
	public void accountDetailsDeleteTheAccountOnceConfirmed() throws Exception {
		PIAAccountDetailsActivity details = bankAccountDetails();

		// Delete asks for confirmation first. After it the delete request goes out, a toast
		// confirms, and the result is RESULT_CLOSE_ALL_ACTIVITIES.
		shadowOf(details).clickMenuItem(PIAAccountDetailsActivity.MENU_ITEM_DELETE);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the deletion", () -> "Account was successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(request("/api/android/accounts/delete/101"));
		assertEquals(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES, shadowOf(details).getResultCode());
	}

	@Test
	public void payeeDetailsOpenTheReceiptsAndDeleteTheBill() throws Exception {
		AccountsListActivity accounts = accountsList();
		tapRow((ListView) accounts.findViewById(R.id.list), "City Water Utility");
		PIAAccountDetailsNativeActivity details = next(accounts, PIAAccountDetailsNativeActivity.class);
		waitForText(details, "Receipts");
		// find searches the buttons container for the TextView whose text is Receipts;
		// contentEquals compares the CharSequence without converting it.
		find(details.findViewById(R.id.oscar_account_details_buttons), TextView.class, t -> "Receipts".contentEquals(t.getText())).performClick();
		BillPayReceiptsListActivity receipts = next(details, BillPayReceiptsListActivity.class);
		waitForText(receipts, "$42.75");
		// The receipts screen lists only this bill's receipts, not the electric bill's.
		assertFalse(texts(receipts).contains("Metro Electric Company"));

		// The delete uses the details screen still open beneath the receipts screen.
		shadowOf(details).clickMenuItem(PIAAccountDetailsNativeActivity.MENU_ITEM_DELETE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the deletion", () -> "Bill was successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(request("/api/android/accounts/delete/202"));
	}

	/**
	 * The served payments list is changed so provider 2001 suggests linking and account 202 gains
	 * a lookup flow with one user name field. (?s) lets .*? span line breaks and stop at the first
	 * do-inquire after 202, and $1 keeps the matched text before the inserted products.
	 */
	@Test
	public void aPayeeThatCanBeLinkedIsLinkedFromItsDetails() throws Exception {
		// the server offers to link the water bill with a sign-in at its provider
		serveDataWith("mobile/finance/getPaymentsList.htm.xml", xml -> xml.replace("<provider-id>2001</provider-id>",
				"<provider-id>2001</provider-id><suggest-link-account>true</suggest-link-account>").replaceFirst(
				"(?s)(<account-id>202</account-id>.*?<do-inquire>false</do-inquire>)", "$1<Products><Product><LookupFlows><LookupFlow>"
						+ "<LookupFlowName>ProviderCredentials</LookupFlowName><LookupFields><LookupField><FieldName>username</FieldName>"
						+ "<DisplayFieldName>User name</DisplayFieldName><MinimumFieldLength>1</MinimumFieldLength><MaximumFieldLength>50</MaximumFieldLength></LookupField></LookupFields></LookupFlow></LookupFlows></Product></Products>"));
		AccountsListActivity accounts = accountsList();
		tapRow((ListView) accounts.findViewById(R.id.list), "City Water Utility");
		PIAAccountDetailsNativeActivity details = next(accounts, PIAAccountDetailsNativeActivity.class);
		waitForText(details, "$42.75");

		// The link menu item opens the credentials screen for the payee's provider, titled Link
		// Account.
		shadowOf(details).clickMenuItem(PIAAccountDetailsNativeActivity.MENU_ITEM_LINK_ACCOUNT);
		AccountCredentialsActivity credentials = next(details, AccountCredentialsActivity.class);
		waitForText(credentials, "City Water Utility");
		assertEquals("Link Account", credentials.getTitle().toString());
		submitCredentials(credentials, "pa55word", null);

		// The add request uses the payee's provider 2001, and the new account is 601.
		assertEquals("2001", waitForRequest("/api/android/accounts/addAndRefresh").param("provider_id"));
		waitForRequest("/api/android/account/isRunning/601");
		// the linked account takes the payee's place
		waitForRequest("/api/android/accounts/delete/202");
		// After the payee 202 is deleted, details open for the new account 601.
		assertEquals("601", next(credentials, PIAAccountDetailsActivity.class).getIntent().getStringExtra("accountID"));
	}
}
