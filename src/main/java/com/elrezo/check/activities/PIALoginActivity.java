/*
 * Runs the login screen: once the service connects it wipes cached user data and any saved
 * password-based key, then builds a username and password form and authenticates through the login
 * manager. Username suggestions are gathered in a fixed order (intent extra, last login, device
 * accounts of type com.google, past usernames), with duplicates dropped, and the first one
 * prefills the field. The login button, the IME action and Enter all lead to performLogin, which
 * checks the input locally, records the username, shows a wait dialog and calls the static
 * doLogin. On failure, saved credentials are cleared, the layout is rebuilt and an error dialog is
 * chosen from the failure description.
 */
package com.elrezo.check.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.AbstractNotAuthenticatedActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.android.crypto.PasswordBasedCrypto;
import com.elrezo.android.data.user.UserDataProvider;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.dialogs.DeviceLimitedDialog;
import com.elrezo.check.passcode.PasswordRecoveryActivity;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.security.Backdoor;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class PIALoginActivity extends AbstractNotAuthenticatedActivity implements Reportable, OnClickListener, OnKeyListener {

	private static final String ViewGroup = null;
	private static final String LOG_TAG = "PIALoginActivity";
	protected static final String PARAMETER_ERR_DESCRIPTION = "Err_Description";
	private static final String PARAMETER_LOGIN_XML = "login_xml";
	/**
	 * Assigned in initUserNameEditText during buildLayout, so it stays null until the layout has
	 * been built once.
	 */
	protected AutoCompleteTextView _usernameEditText;

	@Override
	protected void doOnServiceConnected(int serviceID) {
		// Runs after the service binds; the content view is set first because every findViewById
		// below and in buildLayout depends on login_layout.
		ClientLog.d(LOG_TAG, "doOnServiceConnected started");
		setContentView(R.layout.login_layout);
		if (isClearAuthenticatedHttpClient()) {
			getLoginManagerInstance().clearAuthenticatedHttpClient(this + " closeApplication");
		}
		Reporter.getInstance(this).flush();
		// Only a PasswordBasedCrypto holds a saved raw key to drop; other Crypto implementations
		// are left untouched.
		Crypto crypto = Crypto.getInstance(this);
		if (crypto instanceof PasswordBasedCrypto)
		{
			((PasswordBasedCrypto)crypto).clearSavedRawKey();
		}
		// All three caches are emptied so data from an earlier session is not reused after the
		// next login.
		DataProvider.getInstance(this).clear();
		UserDataProvider.getInstance(this).clear();
		TempCacheManager.getInstance().clear();
		reportPageviewGoogle(getMyApplication().getReportProperties());
		
		// In debug or developer builds the server-change view is added at once; otherwise
		// performLogin adds it only when Backdoor.isOpened accepts the entered credentials.
		if (PIAApplication.isDebugMode() || PIAApplication.isDeveloperMode()) {
			ViewGroup containter = (ViewGroup) findViewById(R.id.login_button_layout);
			addChangeServerView(containter);	
		}
		buildLayout();
	}

	@Override
	public String getScreenId() {
		return "/Welcome/Login";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does not open registration itself: it hands back RESULT_OK with PARAMETER_SELECTION set to
	 * "register" and finishes, leaving the calling activity to act on that selection.
	 */
	private void showRegisterActivity() {
		ClientLog.d(LOG_TAG, "doRegister started()");
		reportEventGoogle(getScreenId(), "Signup", "Button", 0);
		Intent intent = new Intent();
		intent.putExtra("PARAMETER_SELECTION", "register");
		setResult(RESULT_OK, intent);
		finish();

	}

	private void showDeviceLimitedScreen() {
		new DeviceLimitedDialog(this).show();
	}


	@Override
	public void onClick(View view) {

		// The keyboard is hidden on every click, whichever view was tapped.
		EditText et = (EditText) findViewById(getPasswordEditTextId());
		ViewUtil.hideKeyboard(this, et);

		// Any view other than the login button is treated as sign-up; buildLayout registers this
		// listener on loginButton and underInvoice, so underInvoice leads to showRegisterActivity.
		if (view.equals(findViewById(getLoginButtonId()))) {
			Reporter.getInstance(this).reportEvent(new Event("A-S8-Login"));
			reportEventGoogle(getScreenId(), "Login", "Button", 0);
			Reporter.getInstance(this).reportEvent(new MixpanelEvent("login"));
			performLogin();
		} else {
			Reporter.getInstance(this).reportEvent(new Event("A-S8-SignUp"));
			showRegisterActivity();
		}
	}

	/**
	 * Called from doOnServiceConnected and again after each failed login, so every listener and
	 * extra read here must tolerate being set up more than once.
	 */
	protected void buildLayout() {
		ClientLog.d(LOG_TAG, "buildLayout started");
		// Any exception while wiring views is logged and swallowed, which can leave the screen
		// only partly set up.
		try {
			setTitle("Login");

			EditText et = (EditText) findViewById(R.id.password);
			et.setOnKeyListener(this);
			// The IME action on the password field clicks the login button, so it goes through the
			// same reporting in onClick before performLogin.
			et.setOnEditorActionListener(new OnEditorActionNoDown() {

				@Override
				public boolean onEditorAction(TextView v) {
					View view = findViewById(R.id.loginButton);
					if (view != null) {
						view.performClick();
					}
					return true;
				}

			});
			// Must run before hideKeyboard below, because it is what assigns _usernameEditText.
			initUserNameEditText(et);
			findViewById(R.id.loginButton).setOnClickListener(this);
			findViewById(R.id.underInvoice).setOnClickListener(this);
			findViewById(R.id.underInvoice).setVisibility(View.VISIBLE);
			findViewById(R.id.forgotPassword).setOnClickListener(getOnClickListener());

			String errDescription = getErrDescriptionFromIntent();
			showDesciptionError(errDescription);
			// The extra is removed after it is shown, so later rebuilds of this layout do not show
			// the same error again.
			getIntent().removeExtra(PARAMETER_ERR_DESCRIPTION);

			ViewUtil.hideKeyboard(this, _usernameEditText);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

	private void initUserNameEditText(EditText et) {
		_usernameEditText = (AutoCompleteTextView) findViewById(R.id.username);
		_usernameEditText.addTextChangedListener(getGenericTextListener());
		et.addTextChangedListener(getGenericTextListener());
		LinkedHashSet<String> userAccountStrings = new LinkedHashSet<String>();
		String userNameFromIntent = getUserNameFromIntent();
		if (userNameFromIntent != null) {
			userAccountStrings.add(userNameFromIntent);
		}
		LoginManager loginManagerInstance = getLoginManagerInstance();
		String lastLoginUserName = loginManagerInstance.getLastLoginUserName(this);
		if (!TextUtils.isEmpty(lastLoginUserName)) {
			userAccountStrings.add(lastLoginUserName);
		}
		Account[] userAccounts = AccountManager.get(this).getAccountsByType("com.google");
		// Device accounts are added when any exist, or when a username came from the intent.
		if ((userAccounts != null && userAccounts.length > 0) || userNameFromIntent != null) {
			ClientLog.d(LOG_TAG, "found " + userAccounts.length + " google accounts");
			for (Account account : userAccounts) {
				userAccountStrings.add(account.name);
			}
		}
		HashSet<String> pastUserNames = loginManagerInstance.getPastUserNames(this);
		for (String string : pastUserNames) {
			userAccountStrings.add(string);
		}
		AbstractArrayAdapter<String> adapter = new AbstractArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				userAccountStrings.toArray());
		// The prefill is applied only to an empty field, so text already present is kept.
		if (_usernameEditText.getText().length() == 0 && userAccountStrings.size() > 0) {
			_usernameEditText.setText(userAccountStrings.iterator().next());
		}
		// The setting defaults to true; when it is false, the field is cleared and no suggestion
		// adapter is attached, which undoes the prefill above.
		boolean preFillEnabled = PIASettingsManager.getBoolean(this, "ONE_UX_PREFILL_ENABLED", true);
		if (preFillEnabled) {
			_usernameEditText.setAdapter(adapter);
		} else {
			_usernameEditText.setText("");
		}
	}

	/**
	 * Both fields get this watcher, so the login button's enabled state is recomputed after each
	 * edit of either field.
	 */
	private TextWatcher getGenericTextListener() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				findViewById(R.id.loginButton).setEnabled(isNeedToEnableButton());
			}
		};

	}

	/**
	 * Whitespace counts as content here; performLogin rejects a username containing spaces later.
	 */
	protected boolean isNeedToEnableButton() {
		return !TextUtils.isEmpty(getPassword()) && !TextUtils.isEmpty(getUsername());
	}

	protected void doFinish() {

	}

	/**
	 * Supplies the listener for the forgotPassword link; protected, so a subclass can swap in its
	 * own behaviour.
	 */
	protected OnClickListener getOnClickListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordRecovery();
			}
		};
		return listener;

	}

	/**
	 * Passes the current username text to the recovery screen; it is reached both from the link
	 * and from the failure dialog's neutral button.
	 */
	public void showPasswordRecovery() {
		reportEventGoogle(getScreenId(), "ForgotPassword", "Button", 0);
		Reporter.getInstance(PIALoginActivity.this).reportEvent(new Event("A-S8-ForgotPassword"));
		Reporter.getInstance(PIALoginActivity.this).reportEvent(new MixpanelEvent("forget"));
		Intent intent = PasswordRecoveryActivity.getCreationIntent(this, getUsername());
		startActivity(intent);
	}

	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	protected Intent getRegisterActivity() {
		return null;
	}

	@Override
	protected String getActivityName() {
		return "Login";
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID, String providerName) {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	protected String getPassword() {
		return ((EditText) findViewById(R.id.password)).getText().toString();
	}

	/**
	 * Returns null when the username view is not in the current layout; TextUtils.isEmpty treats
	 * that null as empty.
	 */
	protected String getUsername() {
		AutoCompleteTextView view = ((AutoCompleteTextView) findViewById(R.id.username));
		return view != null ? view.getText().toString() : null;
	}

	/**
	 * The two id hooks are what onClick looks up, so a subclass can override them to use other
	 * views.
	 */
	protected int getPasswordEditTextId() {
		return R.id.password;
	}

	protected int getLoginButtonId() {
		return R.id.loginButton;
	}

	protected String getAppId() {
		return  SettingsManager.CONSTANTS.APP_ID;
	}


	/**
	 * Runs in this order: local checks, the backdoor check, the e-mail shape check, saving the
	 * past username, then the asynchronous doLogin call. The wait dialog shown here is hidden in
	 * both callbacks.
	 */
	private void performLogin() {
		ClientLog.d(LOG_TAG, "performLogin started");
		final String username = getUsername();
		final String password = getPassword();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "Fill in both your username and password", Toast.LENGTH_LONG).show();
		} else {
			// Accepted backdoor credentials do not log in; they only add the server-change view.
			if (Backdoor.isOpened(this, username, password)) {
				
				ViewGroup containter = (ViewGroup) findViewById(R.id.login_button_layout);
				addChangeServerView(containter);
			} else {
				// username must look like an e-mail address
				if (username.contains(" ") || username.contains("@@") || !username.contains(".") || !username.contains("@")) {
					Toast.makeText(this, "Make sure your username and password contain legal characters", Toast.LENGTH_LONG).show();
					Reporter.getInstance(PIALoginActivity.this).reportEvent(
							new Event("Login Failure - client side", getBatchReportTrackingId()));
				} else {
					final LoginManager loginManagerInstance = getLoginManagerInstance();
					// The name is stored before the server answers, so even a username that fails
					// to authenticate shows up in later suggestions.
					HashSet<String> pastUserNames = loginManagerInstance.getPastUserNames(this);
					pastUserNames.add(username);
					loginManagerInstance.savePastUserNames(this, pastUserNames);
					showWaitDialog("Logging into your account");

					ServiceCaller caller = new ServiceCaller() {

						@Override
						public void success(Object data) {
							ClientLog.d(LOG_TAG, "recieved success from doLogin");
							// The last-login username is saved only on success;
							// initUserNameEditText ranks it right after the intent name.
							loginManagerInstance.saveLastUserName(PIALoginActivity.this, username);
							Reporter.getInstance(PIALoginActivity.this).reportEvent(
									new Event("Login Success", getBatchReportTrackingId()));
							Reporter.getInstance(PIALoginActivity.this).reportEvent(new MixpanelEvent("login success"));
							String[] credentials = { username, password };
							// Stores username and password through the login manager; the failure
							// branch calls clearCredentials instead.
							getLoginManagerInstance().saveCredentials(PIALoginActivity.this, credentials);
							if (isSwitchUserOnLoginSuccess()) {
								setLoginSuccessInterrupt(username, password);
							}
							proceedWithoutMarketing();
							// Observers of the login-success URI are notified before the wait
							// dialog is hidden.
							getContentResolver().notifyChange(CheckApplication.getLoginSuccessUri(PIALoginActivity.this), null);

							hideWaitDialog();
						}

						@Override
						public void failure(Object data, String description) {
							try {
								ClientLog.d(LOG_TAG, "recieved failure from doLogin " + description);
								hideWaitDialog();
								// This exact description routes to the site-down screen with data
								// cast to String, and saved credentials are not cleared in this
								// case.
								if (description.equals("Check site under maintenance")) {
									SiteDownWebActivity.notifySiteDown(PIALoginActivity.this, (String) data);
								} else {
									getLoginManagerInstance().clearCredentials(PIALoginActivity.this);
									Reporter.getInstance(PIALoginActivity.this).reportEvent(
											new Event("Login Failure", getBatchReportTrackingId()).addSubEventParam("description",
													description).addSubEventParam("data", data));
									setResult(RESULT_CANCELED);
									getContentResolver().notifyChange(getMyApplication().getLoginFailureUri(PIALoginActivity.this), null);
									// The layout is rebuilt before the dialog is shown, so the
									// fresh form sits behind the error.
									buildLayout();
									showDesciptionError(description);
								}
							} catch (Exception e) {
								ClientLog.e(LOG_TAG, "Error!", e);
							}
						}
					};
					// The password is encrypted with AsymetricParamEncryptor before it is passed
					// on; the username is sent as typed.
					doLogin(this, caller, username, AsymetricParamEncryptor.getInstance(this).encrypt(password), getVersionNumber(), getUserAgent(), getAppId());
				}
			}
		}
	}

	/**
	 * Null or empty descriptions show nothing; a description containing the device-removal text
	 * opens DeviceLimitedDialog, and any other text goes to alertLoginFail.
	 */
	private void showDesciptionError(String description) {
		if (!TextUtils.isEmpty(description)) {
			if (description.contains("Check server has instructed the application to remove the Check account")) {
				showDeviceLimitedScreen();
			} else {
				alertLoginFail(PIALoginActivity.this, null, description);
			}
		}
	}

	/**
	 * Static so it can be called with any AbstractActivity; it wraps the caller so that data
	 * refreshes are started before caller.success runs, while failures are passed through
	 * unchanged.
	 */
	public static void doLogin(final AbstractActivity context, final ServiceCaller<String> caller, final String username,
			final String password, String versionNumber, String userAgent, String appId) {
		ClientLog.d(LOG_TAG, "doLogin started");
		ServiceCaller<String> innerCaller = new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				ClientLog.w(LOG_TAG, "calling update ALL_DATA");
				// Order on success: marketing data refresh, an update on the ALL_DATA content URI,
				// the offers and rewards refresh, then the outer callback.
				DataProvider.getInstance(context).refreshData(Urls.MARKETING_DATA);
				context.getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
				DataProvider.getInstance(context).refreshData(Urls.SEGMENTED_OFFERS,Urls.CASH_REWARDS);
				caller.success(data);

			}

			@Override
			public void failure(Object data, String description) {
				caller.failure(data, description);

			}
		};
		context.getLoginManagerInstance().authenticate(context.getApplication(), username, password, appId, innerCaller,
				versionNumber, userAgent);
	}

	public static void alert(Context context, String title, String message, int iconId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				if (dialog != null) {
					dialog.cancel();
				}

			}
		});
		// Title and icon are set only together; the three-argument overload passes -1, so its
		// dialogs never have a title.
		if (title != null && iconId != -1) {
			alert.setIcon(iconId);
			alert.setTitle(title);
		}
		try {
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Offers OK, Forgot Password and Contact Support, and reports an event for each choice; OK
	 * reports only when the dialog is non-null.
	 */
	private void alertLoginFail(final PIALoginActivity piaLoginActivity, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				if (dialog != null) {
					dialog.cancel();
					Reporter.getInstance(PIALoginActivity.this).reportEvent(new Event("A-loginAlert-OK"));
				}

			}
		});

		alert.setNeutralButton("Forgot Password", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				if (dialog != null) {
					dialog.cancel();
				}
				Reporter.getInstance(PIALoginActivity.this).reportEvent(new Event("A-loginAlert-ForgotPassword"));
				showPasswordRecovery();
			}
		});
		alert.setNegativeButton("Contact Support", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				if (dialog != null) {
					dialog.cancel();
				}
				Reporter.getInstance(PIALoginActivity.this).reportEvent(new Event("A-loginAlert-ContactSupport"));
				PIASettingsActivity.sendSupport(piaLoginActivity,null);

			}
		});
		try {
			alert.show();
			// The page-view event is reported only when show did not throw.
			Reporter.getInstance(PIALoginActivity.this).reportEvent(new Event("PV-loginAlert", getBatchReportTrackingId()));
		} catch (Exception e) {
		}
	}

	public static void alert(Context context, String title, String message) {
		alert(context, title, message, -1);
	}

	@Override
	protected void doOnLoginFailure() {
	}

	/**
	 * Empty or null strings are left out of the intent, while both boolean extras are always
	 * written.
	 */
	public static Intent getCreationIntent(Context context, String errDescription, String userName, boolean switchUserOnLoginSuccess,
			boolean clearAuthenticatedHttpClient

	) {
		Intent intent = new Intent(context, PIALoginActivity.class);
		if (errDescription != null && !"".equals(errDescription)) {
			intent.putExtra(PARAMETER_ERR_DESCRIPTION, errDescription);
		}
		if (userName != null && !"".equals(userName)) {
			intent.putExtra("LOGIN_USER_NAME", userName);
		}
		intent.putExtra("SWITCH_USER_ON_LOGIN_SUCCESS_EXTRA", switchUserOnLoginSuccess);
		intent.putExtra("CLEAR_AUTHENTICATED_HTTP_CLIENT_EXTRA", clearAuthenticatedHttpClient);
		return intent;
	}

	/**
	 * Returns null when the intent has no extras or lacks the key.
	 */
	protected String getErrDescriptionFromIntent() {
		String result = null;
		Bundle bundle = getIntent().getExtras();
		result = bundle != null ? bundle.getString(PARAMETER_ERR_DESCRIPTION) : null;
		return result;
	}

	protected String getUserNameFromIntent() {
		String result = null;
		Bundle bundle = getIntent().getExtras();
		result = bundle != null ? bundle.getString("LOGIN_USER_NAME") : null;
		return result;
	}

	/**
	 * Reads the XML from whatever intent it is given; getCreationIntent does not set this key.
	 */
	public static String getXmlFromIntent(Intent intent) {
		String result = null;
		Bundle bundle = intent.getExtras();
		result = bundle != null ? bundle.getString(PARAMETER_LOGIN_XML) : null;
		return result;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = true;
		// Only the Enter key-up starts a login; key-down and other keys return false so the field
		// handles them normally.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
			ClientLog.d(LOG_TAG, "enter pressed");
			performLogin();
			ViewUtil.hideKeyboard(this, v);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		try {
			getSupportMenuInflater().inflate(R.menu.login, menu);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		// Returns true even if inflation failed and was only logged.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
		switch (item.getItemId()) {
		// The menu sign-up item takes the same path as the sign-up view, without the click event
		// report.
		case R.id.login_menu_signup:
			showRegisterActivity();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public String getBatchReportScreenName() {
		return "S8";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		// Events built with this tracking id, such as the login success and failure events, carry
		// null from this screen.
		return null;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

}
