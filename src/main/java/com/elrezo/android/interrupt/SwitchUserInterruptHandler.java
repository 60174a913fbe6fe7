/*
 * Switches the signed-in user from an interrupt URL. It clears the login manager's credentials and
 * authenticated HTTP client, then resumes the app with a Credentials object. That object is built
 * from the URL's userName and password query values, the same keys SwitchUserInterruptBuilder
 * writes.
 */
package com.elrezo.android.interrupt;

import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.user.Credentials;

public class SwitchUserInterruptHandler extends InterruptHandler {

	public static final String URL = "/interupt/switchUser";
	private static final SwitchUserInterruptHandler instance = new SwitchUserInterruptHandler();
	private static final String LOG_TAG = SwitchUserInterruptHandler.class.getSimpleName();

	private SwitchUserInterruptHandler(){
	}

	@Override
	public boolean doInterrupt(AbstractActivity activity, String url) {
		activity.getLoginManagerInstance().clearCredentials(activity);
		activity.doOnDeleteUser(false);
		activity.getLoginManagerInstance().clearAuthenticatedHttpClient(LOG_TAG);
		activity.setResult(AbstractActivity.RESULT_RESUME_APP);
		final Intent intent = new Intent();
		final Uri uri = Uri.parse(url);
		// getQueryParameter returns the decoded value, or null when the key is absent. A URL
		// without userName or password therefore still yields a Credentials object, holding null
		// for that part.
		final String userName = uri.getQueryParameter("userName");
		final String password = uri.getQueryParameter("password");
		intent.putExtra("CREDENTIALS_EXTRA", new Credentials(userName, password));
		activity.resumeApp(intent);
		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static SwitchUserInterruptHandler getInstance() {
		return instance;
	}
}
