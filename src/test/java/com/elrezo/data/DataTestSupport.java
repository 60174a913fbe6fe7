package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;

import android.app.Activity;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.AccountsListActivity;
import com.elrezo.check.data.accounts.PIAProvidersListActivity;

import java.io.IOException;

import server.StubServer;

/**
 * What the data area's tests share on top of AppTestSupport: the accounts list and the billers'
 * providers opened for a signed-in user, a provider sign-in typed in, and waiting for a text, a
 * request or the provider list.
 */
class DataTestSupport {

	/** The provider list the sign-in downloads, which the add-account screens read from the cache. */
	static void waitForProviderList(Activity activity) {
		waitUntil("the provider list", () -> DataProvider.getInstance(activity).isCached(Urls.INITIAL_PROVIDERS_LIST));
	}

	/** Signs in and opens the accounts list, its accounts shown. */
	static AccountsListActivity accountsList() throws IOException {
		PIAFirstActivity first = signedIn("user@example.com");
		AccountsListActivity accounts = open(AccountsListActivity.class, AccountsListActivity.getCreationIntent(first, null));
		waitForText(accounts, "Summit Card ...4242");
		return accounts;
	}

	/** Signs in and opens the add-account hub's Bills & Utilities providers, the one named shown. */
	static PIAProvidersListActivity billerProviders(String shown) throws IOException {
		PIAFirstActivity first = signedIn("user@example.com");
		waitForProviderList(first);
		PIAProvidersListActivity providers = open(PIAProvidersListActivity.class, PIAProvidersListActivity.getCreationIntent(first, "bills_utilities", null, true));
		waitForText(providers, shown);
		return providers;
	}

	/** Types jane's sign-in at the provider (and the extra field, if given) and taps Done. */
	static void submitCredentials(AccountCredentialsActivity credentials, String password, String field) {
		type(credentials, R.id.credentials_username, "jane");
		type(credentials, R.id.credentials_password, password);
		if (field != null) {
			type(credentials, R.id.fieldValue1, field);
		}
		credentials.findViewById(R.id.doneBtn).performClick();
	}

	static void waitForText(Activity activity, String text) {
		waitUntil("'" + text + "' on " + activity.getClass().getSimpleName() + " " + texts(activity), () -> texts(activity).contains(text));
	}

	static StubServer.Request waitForRequest(String path) {
		waitUntil("request " + path + " in " + StubServer.requests(), () -> request(path) != null);
		return request(path);
	}
}
