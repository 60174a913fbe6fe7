/*
 * Collects an email-style username and password to create an account inside the bill-pay flow,
 * then logs that account in and hands control to a caller-supplied Runnable. The static
 * setUpRegistrationLayout wires the fields and button so that every submit goes through
 * tryToUpdateUserCredentials. That method validates the input and may ask for confirmation before
 * performRegistration sends the encrypted credentials. On success, startLogin signs in with the
 * credentials the login manager has just stored and finally runs postExecute. Because the helpers
 * are static and take the activity, views and BillBean as arguments, other screens can reuse the
 * same path, and every event name they report is "A-" plus the screen name plus a suffix.
 */
package com.elrezo.check.billpay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.data.user.Credentials;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.activities.SiteDownWebActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class RegisterFragment extends BillPayFragment implements Reportable
{
	private final static String LOG_TAG = RegisterFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.register_layout, container, false);
		
		TextView text = ((TextView)v.findViewById(R.id.register_header));
		text.setText(Html.fromHtml(ReplacableText.HTML_FIRST_CREATE_A_USERNAME_AND_PASSWORD_FOR_CHECK.getText()));

		// The header and terms texts are HTML strings converted with Html.fromHtml.
		TextView termsOfServicesTextView =(TextView)v.findViewById(R.id.register_terms_of_service);
		termsOfServicesTextView.setText(Html.fromHtml(ReplacableText.HTML_TERMS_OF_SERVICE.getText()));
		// Without this movement method, links in the HTML terms text would render but not respond
		// to taps.
		termsOfServicesTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// super.onCreateView runs after inflation but its return value is dropped; the view handed
		// back is the one inflated here, restyled by FontUtils just before return.
		super.onCreateView(inflater, container, savedInstanceState);
		
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle bundle)
	{
		super.doOnActivityCreated(bundle);

		TextView nextButton = (TextView)findViewInFragmentRootView(R.id.register_next_button);
		AutoCompleteTextView usernameEditText = (AutoCompleteTextView)findViewInFragmentRootView(R.id.register_username);
		EditText passwordEditText = (EditText)findViewInFragmentRootView(R.id.register_password);

		final BillPayAbstractActivity activity = getMyActivity();
		
		// Runs only after both registration and login succeed: it pops the top back-stack entry,
		// clears the application-wide tracking ID, then opens the confirm screen.
		Runnable postExecute = new Runnable()
		{
			@Override
            public void run()
			{
				activity.getSupportFragmentManager().popBackStack();
				clearTrackId();
				activity.startConfirmFragment();
			}
		};

		nextButton.setText(ReplacableText.NEXT.getText());
		
		// The screen name "S6-BillPay" from getBatchReportScreenName becomes part of every event
		// name the shared helpers report.
		setUpRegistrationLayout(activity, getBatchReportScreenName(),getPaymentItemBean(), nextButton,	usernameEditText, passwordEditText, postExecute);
	}
	
	/**
	 * The same watcher logic is attached to both fields, so the button's enabled state always
	 * reflects both of them, and each submit path ends in tryToUpdateUserCredentials.
	 */
	public static void setUpRegistrationLayout(final AbstractActivity activity, final String screenName,
			final BillBean billBean, final TextView nextButton,
			final AutoCompleteTextView username, final EditText password,
			final Runnable postExecute)
	{

		username.addTextChangedListener(getGenericTextListener(nextButton, username, password));
		username.setHint(ReplacableText.ENTER_YOUR_EMAIL_ADDRESS.getText());
		// The keyboard action on the username only moves focus to the password; it never submits.
		username.setOnEditorActionListener(new OnEditorActionNoDown() 
		{
			@Override
			public boolean onEditorAction(TextView v)
			{
				password.requestFocus();
				return true;
			}
		});

		password.addTextChangedListener(getGenericTextListener(nextButton, username, password));
		password.setHint(ReplacableText.CREATE_A_PASSWORD.getText());
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
		password.setOnEditorActionListener(new OnEditorActionNoDown() 
		{
			@Override
			public boolean onEditorAction(TextView v)
			{
				// Unlike the button click, the keyboard action on the password submits only when
				// both fields are non-empty, and it consumes the event by returning true either
				// way.
				if(isNeedToEnableButton(username, password))
				{
					tryToUpdateUserCredentials(activity, screenName,
							billBean, username, password, postExecute);
				}
				return true;
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click handler checks nothing itself; emptiness is screened by the enabled
				// state the watcher sets and by the validation in tryToUpdateUserCredentials.
				tryToUpdateUserCredentials(activity, screenName,
						billBean, username, password,
						postExecute);
			}
		});

		LoginManager loginManagerInstance = activity.getLoginManagerInstance();
		// Insertion order sets suggestion priority: the last login name first, then device Google
		// account names, then past usernames, and a name already present keeps its earlier
		// position. Example: last login a@x, Google accounts b@y and a@x, and past names {c@z}
		// give [a@x, b@y, c@z].
		LinkedHashSet<String> userAccountStrings = new LinkedHashSet<String>();
		String lastLoginUserName = loginManagerInstance.getLastLoginUserName(activity);
		if (!TextUtils.isEmpty(lastLoginUserName))
		{
			userAccountStrings.add(lastLoginUserName);
		}
		AccountManager am = AccountManager.get(activity);
		// Only accounts of type com.google are read; a null or empty array adds nothing.
		Account[] userAccounts = am.getAccountsByType("com.google");
		if(userAccounts != null && userAccounts.length > 0)
		{
			ClientLog.d(LOG_TAG, "found " + userAccounts.length + " google accounts");
			for (Account account : userAccounts)
			{
				userAccountStrings.add(account.name);
			}
		} 
		HashSet<String> pastUserNames = loginManagerInstance.getPastUserNames(activity);
		userAccountStrings.addAll(pastUserNames);

		AbstractArrayAdapter<String> adapter = new AbstractArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, userAccountStrings.toArray());
		// The field is filled only when it is empty, and then with the first, highest-priority
		// candidate, so existing text is kept.
		if(username.getText().length() == 0 && userAccountStrings.size() > 0)
		{
			username.setText(userAccountStrings.iterator().next());
		}
		username.setAdapter(adapter);
		// AutoFilled is reported whenever more than one candidate exists, whether or not the field
		// was filled above. An empty account ID picks a plain Event keyed by the tracking ID;
		// otherwise a BillPayEvent carries the whole bean, and the same choice is repeated for
		// each bill-pay event in this class.
		if (userAccountStrings.size() > 1) 
		{
			if(TextUtils.isEmpty(billBean.getAccountID()))
				Reporter.getInstance(activity).reportEvent(new Event("A-" + screenName + "-AutoFilled", billBean.getTrackingID()));
			else
				Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screenName + "-AutoFilled",billBean));
		}
	}
	
	/**
	 * Only afterTextChanged acts, recomputing the button state from both fields after every edit
	 * to either one.
	 */
	private static TextWatcher getGenericTextListener(final View nextButton,final TextView userName, final TextView password)
	{
		TextWatcher result = new TextWatcher()
		{
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
		
			@Override
			public void afterTextChanged(Editable s)
			{
				nextButton.setEnabled(isNeedToEnableButton(userName, password));
			}
		};
		return result;
				
	}
	
	/**
	 * TextUtils.isEmpty tests only for null or zero length, so a password of a single space still
	 * counts as filled and enables the button.
	 */
	private static boolean isNeedToEnableButton(final TextView userName, final TextView password)
	{
		final String user = userName.getText().toString();
		final String pass = password.getText().toString();
		return (!TextUtils.isEmpty(pass) && !TextUtils.isEmpty(user));
	}
	
	/**
	 * Shows a processing dialog that cannot be cancelled, then sends the username and password,
	 * each encrypted with AsymetricParamEncryptor, through APIManager with the activity's handler.
	 * On success the dialog is not dismissed here but passed to startLogin, which closes it once
	 * login finishes.
	 */
	public static void performRegistration(final AbstractActivity activity, final BillBean billBean,
											final String screenName,
											final String username, final String password,
											final Runnable postExecute)
	{
		final Dialog dialog = new ProcessingDialog(activity,ReplacableText.PROCESSING.getText());
		dialog.setCancelable(false);
		dialog.show();

		ServiceCaller<Object> caller = new ServiceCaller<Object>()
		{

			@Override
			public void success(Object data)
			{
				ClientLog.i(LOG_TAG, "returned success from addUser");
				// Credentials are saved before login starts because startLogin reads them back
				// from the login manager instead of taking them as arguments.
				String[] credentials = new String[] { username, password };

				activity. getLoginManagerInstance().saveCredentials(activity, credentials);

				if(TextUtils.isEmpty(billBean.getAccountID()))
					Reporter.getInstance(activity).reportEvent(new Event("A-" + screenName + "-RegisterSuccess", billBean.getTrackingID()));
				else
					Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screenName + "-RegisterSuccess",billBean));

				startLogin(activity, screenName, billBean, dialog, postExecute);
			}

			@Override
			public void failure(Object data, String description)
			{
				ClientLog.i(LOG_TAG, "returned failure from addUser");
				
				dialog.dismiss();
				
				// The failure payload is cast to String, so this path expects the raw response
				// body.
				String responseXml = (String) data;
				// A response containing the maintenance marker text goes to the site-down screen
				// and skips both the failure event and the alerts.
				if (!TextUtils.isEmpty(responseXml) && responseXml.contains("Pageonce Maintenance"))
				{
					SiteDownWebActivity.notifySiteDown(activity, responseXml);
				} 
				else
				{
					if(TextUtils.isEmpty(billBean.getAccountID()))
						Reporter.getInstance(activity).reportEvent(new Event("A-" + screenName + "-RegisterFailure", billBean.getTrackingID()));
					else
						Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screenName + "-RegisterFailure",billBean));

					// A user-already-exist error code in the response gets a dedicated alert; any
					// other failure shows the service's description through
					// PIALoginActivity.alert.
					if (responseXml != null && responseXml.contains("<status-error-code>user-already-exist</status-error-code>"))
					{
						alertUserExists(activity);
					} 
					else
					{
						PIALoginActivity.alert(activity, null, description);
					}
				}
			}
		};

		APIManager.getInstance(activity).updateUserCredentials(
				activity.getHandler(), 
				AsymetricParamEncryptor.getInstance(activity).encrypt(username),
				AsymetricParamEncryptor.getInstance(activity).encrypt(password), 
				caller);
		
	}
	
	/**
	 * Offers only a Go Back button that closes the dialog; the message points the user either to
	 * log in or to enter another address.
	 */
	private static void alertUserExists(Context context)
	{

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Account already exists");
		alert.setMessage("There is already a Check account with this email address. To access this account, please go to the Log in screen. To create a new account, go back and enter a new email address.");

		alert.setNegativeButton("Go Back", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(dialog != null)
				{
					dialog.cancel();
				}
			}
		});

		try
		{
			alert.show();
		}
		catch(Exception e)
		{
			// failures showing the dialog are ignored
		}
	}
	
	/**
	 * Signs in with whatever credentials the login manager holds, which performRegistration has
	 * just saved. When either the username or the password is missing, no login call is made and
	 * only the log lines run.
	 */
	private static void startLogin(final AbstractActivity activity, final String screenName,
			final BillBean billBean, final Dialog dialog,
			final Runnable postExecute)
	{
		ClientLog.d(LOG_TAG, "startLogin() start");

		Credentials credentials = activity.getLoginManagerInstance().getCredentials(activity, true);
		final String username = (credentials == null) ? null : credentials.getUserName();
		String password = (credentials == null) ? null : credentials.getPassword();

		if (username != null && password != null)
		{
			ServiceCaller<String> caller = new ServiceCaller<String>()
			{
				
				@Override
				public void success(String data)
				{
					ClientLog.d(LOG_TAG, "received logged in success. Notifying to " + activity.getMyApplication());

					LoginManager loginManagerInstance = activity. getLoginManagerInstance();
					HashSet<String> pastUserNames = loginManagerInstance.getPastUserNames(activity);
					// The username joins the saved set of past usernames and becomes the last
					// login name, which setUpRegistrationLayout later offers first for autofill.
					pastUserNames.add(username);
					loginManagerInstance.savePastUserNames(activity, pastUserNames);
					loginManagerInstance.saveLastUserName(activity, username);

					// Observers of the login-success URI are notified before the dialog closes and
					// postExecute runs.
					activity.getContentResolver().notifyChange(CheckApplication.getLoginSuccessUri(activity), null);
					if(TextUtils.isEmpty(billBean.getAccountID()))
						Reporter.getInstance(activity).reportEvent(new Event("A-" + screenName + "-LoginSuccessful", billBean.getTrackingID()));
					else
						Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screenName + "-LoginSuccessful",billBean));
					dialog.dismiss();

					try
					{
						// An exception thrown by postExecute is logged rather than propagated out
						// of the service callback.
						postExecute.run();
					}
					catch (Exception e)
					{
						ClientLog.e(LOG_TAG, "Error! " + e.getMessage(), e);
					}
					
				}

				@Override
				public void failure(Object data, String description)
				{
					dialog.dismiss();

					activity.getContentResolver().notifyChange(activity.getMyApplication().getLoginFailureUri(activity), null);
					ClientLog.d(LOG_TAG, "login failed data: " + data + " description " + description);
					activity.getContentResolver().notifyChange(activity.getMyApplication().getClearScreensUri(activity), null);
					ClientLog.d(LOG_TAG, "going to login activity because doLogin failed: " + description);
					ClientLog.d(LOG_TAG, "data is " + data);
					// When PIAFirstActivity judges from the failure payload that the stored
					// credentials must go, they are wiped and observers of the close-app URI are
					// notified; otherwise the credentials saved during registration stay.
					if(PIAFirstActivity.isNeedToClearCredentials(data))
					{
						activity.getLoginManagerInstance().clearCredentials(activity);
						activity.getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
					}
				}
			};
			
			PIALoginActivity.doLogin(activity, caller, username, password, activity.getVersionNumber(), activity.getUserAgent(), SettingsManager.CONSTANTS.APP_ID);
		}
		ClientLog.d(LOG_TAG, "startLogin() ended");
	}

	/**
	 * Resets the application's tracking ID to null; postExecute calls it once the account is
	 * ready.
	 */
	protected void clearTrackId()
	{
		((PIAApplication)getMyActivity().getApplication()).setTrackID(null);
	}

	@Override
	public String getBillpayTag()
	{
		return RegisterFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean()
	{
		return getPaymentItemBean();
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps()
	{
		// Builds the page-view properties under the name "PV-S6-BillPay" for the current bill
		// bean.
		return getProps("PV-" + getBatchReportScreenName(), getPaymentItemBean());
	}

	@Override
	protected String getGreenLabel()
	{
		return ReplacableText.CREATE_A_CHECK_ACCOUNT.getText();
	}

	@Override
	public boolean onFragmentResume(Intent data)
	{
		// The header with the create-account label is shown before the base class handles the
		// resume, and the base result is returned unchanged.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		boolean result = super.onFragmentResume(data);
		
		return result;
	}

	@Override
	public String getBatchReportScreenName()
	{
		return "S6-BillPay";
	}

	@Override
	public boolean shouldReportPageStates()
	{
		return true;
	}

	@Override
	public String getBatchReportTrackingId()
	{
		return getPaymentItemBean().getTrackingID();
	}

	@Override
	public SubEvent getBatchReportSubEvents()
	{
		// No sub-events are reported for this screen.
		return null;
	}

	@Override
	public String getScreenId()
	{
		return "/BillPay/Signup";
	}
	
	/**
	 * Entry point for every submit: it reports the Next event twice (bill-pay style and
	 * analytics), hides the keyboard, then validates. The View parameters are cast to
	 * AutoCompleteTextView and EditText, so callers must pass those types. A validation error
	 * shows a toast and reports events without calling the server; a validation warning asks for
	 * confirmation first; otherwise registration starts at once.
	 */
	protected static void tryToUpdateUserCredentials(final AbstractActivity activity, final String screenName,
			final BillBean billBean, final View userNameEditText,
			final View passwordEditText, final Runnable postExecute)
	{
		if(TextUtils.isEmpty(billBean.getAccountID()))
			Reporter.getInstance(activity).reportEvent(new Event("A-" + screenName + "-Next", billBean.getTrackingID()));
		else
			Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screenName + "-Next",billBean));			

		Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(screenName, "Next"));

		AutoCompleteTextView usernameEditText = (AutoCompleteTextView) userNameEditText;

		ViewUtil.hideKeyboard(activity, usernameEditText);

		final String username = ((AutoCompleteTextView) userNameEditText).getText().toString();

		final String password = ((EditText) passwordEditText).getText().toString();

		String validationError = PIARegistrationActivity.validate(username, password);
		if (validationError != null)
		{
			Toast.makeText(activity, validationError, Toast.LENGTH_LONG).show();
			if(TextUtils.isEmpty(billBean.getAccountID()))
				Reporter.getInstance(activity).reportEvent(new Event("A-" + screenName + "-RegisterValidationError", billBean.getTrackingID()));
			else
				Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screenName + "-RegisterValidationError",billBean));

			// This analytics event uses the activity's screen ID, not the screenName argument used
			// by the events above.
			Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(activity.getScreenId(), "RegisterValidationError"));
		} 
		else
		{
			// A non-null result is the address ending quoted back in the dialog. Use address
			// proceeds exactly as the no-warning path does, while Fix address only closes the
			// dialog so the user can edit the field.
			String badUsernameSuffix = PIARegistrationActivity.validationWarning(username);
			if (badUsernameSuffix != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Possible invalid e-mail address");
				builder.setIcon(R.drawable.ic_dialog_alert);
				builder.setMessage("The e-mail address you have entered ends with '" + badUsernameSuffix + "'. Is this correct?");

				builder.setPositiveButton("Use address", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						performRegistration(activity, billBean, screenName, username,
								password, postExecute);
					}
				});
				
				builder.setNegativeButton("Fix address", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

				builder.show();
			}
			else
			{
				performRegistration(activity, billBean, screenName, username,
						password, postExecute);
			}

			
		}
	}
}
