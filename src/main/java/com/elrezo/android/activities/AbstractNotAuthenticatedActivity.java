/*
 * Base for screens shown before login, which report back to their caller through setResult and
 * finish. Options come from extras on the launching intent. For an HTML marketing test, it
 * registers a ContentObserver on a content URI and starts a download service that is told that
 * URI. It finishes once the URI signals a change. The pending observer is kept in a field so
 * onDestroy can unregister it if the activity ends first. addChangeServerView adds a row with a
 * log checkbox and a server spinner; picking a server rewrites LoginManager's static server fields
 * and rebuilds the URLs.
 */
package com.elrezo.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.builder.SwitchUserInterruptBuilder;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.Server;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.service.DownloadMarketingDataService;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.dialogs.InserIPDialog;
import com.elrezo.check.marketing.NativeResourceBean;
import com.elrezo.check.marketing.WebResourceBean;

abstract public class AbstractNotAuthenticatedActivity extends AbstractActivity
{
	public static final String SWITCH_USER_ON_LOGIN_SUCCESS_EXTRA = "SWITCH_USER_ON_LOGIN_SUCCESS_EXTRA";

	public static final String LOGIN_SUCCESS_INTERRUPT_EXTRA = "LOGIN_SUCCESS_INTERRUPT_EXTRA";
	protected static final String CLEAR_AUTHENTICATED_HTTP_CLIENT_EXTRA = "CLEAR_AUTHENTICATED_HTTP_CLIENT_EXTRA";

	public static final String TEST_RESOURCE_BEAN_EXTRA = "webResourceBean";

	private static final String LOG_TAG = "AbstractNotAuthenticatedActivity";

	/**
	 * Non-null only while an HTML test download is pending; it is cleared by the observer itself
	 * or by onDestroy.
	 */
	private ContentObserver pendingFetchDoneObserver;

	protected String getLoginSuccessInterrupt()
	{
		return getIntent().getStringExtra(LOGIN_SUCCESS_INTERRUPT_EXTRA);

	}

	protected boolean isSwitchUserOnLoginSuccess()
	{
		// Defaults to false when the extra is absent.
		return getIntent().getBooleanExtra(SWITCH_USER_ON_LOGIN_SUCCESS_EXTRA, false);
	}

	protected void setLoginSuccessInterrupt(String username, String password)
	{
		// The built interrupt is written back into this activity's own intent, so a later
		// getLoginSuccessInterrupt call returns it.
		String switchuserInterrupt = new SwitchUserInterruptBuilder(username, password).build();

		getIntent().putExtra(LOGIN_SUCCESS_INTERRUPT_EXTRA, switchuserInterrupt);
	}

	protected boolean isClearAuthenticatedHttpClient()
	{
		// Defaults to true when the extra is absent, unlike the switch-user flag.
		return getIntent().getBooleanExtra(CLEAR_AUTHENTICATED_HTTP_CLIENT_EXTRA, true);
	}

	/**
	 * Finishes with a result asking the caller to show the login screen.
	 * 
	 * @param description
	 */
	protected void showLoginScreen(String description)
	{
		// Needs an AutoCompleteTextView with id R.id.username in the current layout; its text is
		// returned under LOGIN_USER_NAME.
		Intent intent = new Intent();
		intent.putExtra("PARAMETER_SELECTION", SELECTION_LOGIN);
		intent.putExtra(LOGIN_DESCRIPTION, description);

		AutoCompleteTextView usernameField = (AutoCompleteTextView) findViewById(R.id.username);

		String userNameToReturn = usernameField.getText().toString();
		intent.putExtra(LOGIN_USER_NAME, userNameToReturn);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean showActionBar()
	{
		return false;
	}

	@Override
	public boolean isShownOnLandMine()
	{
		return false;
	}

	/**
	 * Removes all marketing test settings.
	 */
	public static void clearMarketingTestSettings(Context context)
	{
		// Removes every key that saveNativeTestInSettings and saveHTMLTestInSettings write.
		SettingsManager.removeKey(context, "testTrackingId");
		SettingsManager.removeKey(context, "testUrl");
		SettingsManager.removeKey(context, "testType");
		SettingsManager.removeKey(context, "testFileName");
		SettingsManager.removeKey(context, "testReportsString");
	}

	protected void fetchAndSetNativeTest(NativeResourceBean addAccountTestBean)
	{
		// A native test needs no download, so the result is returned immediately rather than
		// through an observer.
		hideWaitDialog();
		Intent intent = new Intent();

		saveNativeTestInSettings(addAccountTestBean);

		intent.putExtra(TEST_RESOURCE_BEAN_EXTRA, addAccountTestBean);

		setResult(RESULT_OK, intent);
		finish();
	}

	private void saveNativeTestInSettings(NativeResourceBean bean)
	{

		SettingsManager.setString(this, "testReportsString", bean.getAnaltyicsName());
		SettingsManager.setString(this, "testTrackingId", bean.getTrackingId());
		// Only three keys are written here; testUrl and testFileName are left as they were.
		SettingsManager.setString(this, "testType", "native");

	}

	protected void fetchAndSetHTMLTest(final WebResourceBean addAccountTestBean)
	{
		// The same URI is passed to the service as a string, and its change notification is what
		// ends the wait.
		final Uri serviceFinishedUri = Uri.parse("content://com.elrezo.android.provider.pia.free/addAccountTestFetchDone");

		final ContentObserver fetchDoneObserver = new ContentObserver(getHandler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "service finished fetching add account test resources and html");

				// Unregistering first means a second notification cannot finish the activity
				// twice. Clearing the field keeps onDestroy from unregistering it again.
				getContentResolver().unregisterContentObserver(this);
				pendingFetchDoneObserver = null;

				hideWaitDialog();
				Intent intent = new Intent();

				saveHTMLTestInSettings(addAccountTestBean);

				intent.putExtra(TEST_RESOURCE_BEAN_EXTRA, addAccountTestBean);
				setResult(RESULT_OK, intent);
				finish();
			}

		};

		// The field is set before the service starts, so onDestroy can always find the observer.
		pendingFetchDoneObserver = fetchDoneObserver;
		// With notifyForDescendants set to false, only a change on this exact URI triggers the
		// callback.
		getContentResolver().registerContentObserver(serviceFinishedUri, false, fetchDoneObserver);

		Intent serviceIntent = DownloadMarketingDataService.getCreationIntent(this, addAccountTestBean, serviceFinishedUri.toString());

		ClientLog.d(LOG_TAG, "starting the service");
		startService(serviceIntent);

	}

	@Override
	protected void onDestroy()
	{
		// If the activity is destroyed before the service notifies, the observer is removed so its
		// callback never runs.
		if (pendingFetchDoneObserver != null)
		{
			getContentResolver().unregisterContentObserver(pendingFetchDoneObserver);
			pendingFetchDoneObserver = null;
		}
		super.onDestroy();
	}

	private void saveHTMLTestInSettings(WebResourceBean bean)
	{

		SettingsManager.setString(this, "testUrl", bean.getUrl());
		SettingsManager.setString(this, "testType", "web");
		SettingsManager.setString(this, "testFileName", bean.getLocalFileName());

		SettingsManager.setString(this, "testTrackingId", bean.getTrackingId());
		SettingsManager.setString(this, "testReportsString", bean.getAnaltyicsName());

	}

	protected void allDone()
	{
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	protected void proceedWithoutMarketing()
	{

		String interrupt = getLoginSuccessInterrupt();

		// With no interrupt (null or empty), the screen finishes with a plain OK. Otherwise the
		// interrupt string goes to WebViewInteruptClient with a null first argument.
		if (TextUtils.isEmpty(interrupt))
		{
			allDone();
		}
		else
		{
			new WebViewInteruptClient(this).doInterupt(null, interrupt);
		}

	}

	public static final String SELECTION_LOGIN = "login";
	public static final String LOGIN_DESCRIPTION = "loginDesc";
	public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";

	public void addChangeServerView(ViewGroup viewContener)
	{
		// Acts only when the container has exactly one child, so repeated calls do not add a
		// second row. The new row is inserted at index 1, after that child.
		if (viewContener.getChildCount() == 1)
		{
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			final CheckBox enableLog = new CheckBox(this);
			enableLog.setText("Enable Log?");
			// The initial state reflects developer mode, but toggling it calls setLogEnabled.
			enableLog.setChecked(CheckApplication.isDeveloperMode());
			enableLog.setTextAppearance(this, R.style.CheckText);
			CompoundButton.OnCheckedChangeListener onClicklistener = new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					CheckApplication.setLogEnabled(isChecked);

				}
			};
			enableLog.setOnCheckedChangeListener(onClicklistener);
			linearLayout.addView(enableLog);

			final Spinner serverView = new Spinner(this);

			AbstractArrayAdapter<Server> adapter = new AbstractArrayAdapter<Server>(this, R.layout.spinner_dropdown_item, Server.values());
			serverView.setAdapter(adapter);
			serverView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					Server crrServer = (Server) serverView.getItemAtPosition(position);

					// Choosing OTHER only opens InserIPDialog and leaves the server fields
					// untouched here. Any other choice copies both addresses and then rebuilds the
					// URL set.
					if (crrServer.equals(Server.OTHER))
					{
						InserIPDialog dialog = new InserIPDialog(AbstractNotAuthenticatedActivity.this);
						dialog.show();
					}

					else
					{

						LoginManager.commonServer = crrServer.getCommonServer();
						LoginManager.reportingServer = crrServer.getReportingServer();

						Urls.recreateUrls();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			// Preselects the first entry whose common server equals the current one. If none
			// matches, the spinner keeps position 0. The listener is attached before this, so the
			// selection is delivered to it.
			for (int i = 0; i < adapter.getCount(); i++)
			{
				Server curServer = (Server) serverView.getItemAtPosition(i);
				if (LoginManager.commonServer.equals(curServer.getCommonServer()))
				{
					serverView.setSelection(i);
					break;
				}

			}

			linearLayout.addView(serverView);

			viewContener.addView(linearLayout, 1);
		}

	}

}
