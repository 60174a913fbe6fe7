/*
 * Parses the accounts response into an AccountsBean and records in settings whether the user has
 * any accounts. When at least one account exists, it also clears two one-UX settings for users
 * outside that funnel. It then registers the provider names of all accounts, and of linked
 * accounts, as analytics super properties. The parsed bean is returned as the cached value.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.accounts.data.Type;
import com.elrezo.check.data.accounts.AccountBean;
import com.elrezo.check.data.accounts.AccountsBean;
import com.elrezo.check.data.accounts.AccountsListSaxHandler;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

import org.json.JSONArray;

public class AccountsUrlHandler implements UrlHandler {

	private static final String LOG_TAG = AccountsUrlHandler.class
			.getSimpleName();

	@Override
	public Uri getUrl() {
		return Urls.ACCOUNTS;
	}

	@Override
	public Object processXml(PIAApplication app, String xml) {
		AccountsBean accountsBean = SaxUtil.parseXml(xml,
				new AccountsListSaxHandler());
		// Reset to false before the check so that a failed parse (null bean) or an empty bean
		// leaves the flag false instead of keeping an older true.
		SettingsManager.setBoolean(app, "hasUserAccounts", false);

		if (accountsBean != null && !accountsBean.isEmpty()) {
			ClientLog.d(LOG_TAG,
					"processUserAccounts found atleast 1 user account");
			SettingsManager.setBoolean(app, "hasUserAccounts", true);

			// Only users outside the one-UX funnel have ONE_UX_VARIANT and ON_OPEN_INTERRUPT set
			// to null; users inside it keep both values.
			boolean inOneUx = PIASettingsManager.isInOneUXFunnel(app);
			if (!inOneUx) {
				PIASettingsManager.setString(app,
						"ONE_UX_VARIANT", null);
				PIASettingsManager
						.setString(app,
								"ON_OPEN_INTERRUPT",
								null);
			}

			// Every account adds its provider name to accountNames, duplicates included. Example:
			// three accounts, one of type linked, gives three names and one linked name.
			JSONArray accountNames = new JSONArray();
			JSONArray linkedAccountNames = new JSONArray();
			List<AccountBean> accounts = accountsBean.getAccounts();
			if (accounts != null) {
				for (AccountBean account : accounts) {

					accountNames.put(account.getProviderName());
					// Type.linked is the receiver, so an account with a null type just fails the
					// test instead of throwing.
					if (Type.linked.equals(account.getType())) {
						linkedAccountNames.put(account.getProviderName());
					}
				}
			}

			MixpanelEvent e = new MixpanelEvent(null).addProp(
					"Account names", accountNames);
			e.addProp(
					"Link account names", linkedAccountNames);

			Reporter.getInstance(app).registerSuperProperties(e);

		}

		// Returned whether or not any accounts were found, so callers may receive null or an empty
		// bean.
		return accountsBean;
	}

}
