/*
 * Runs the sign-up screen, which either creates a new account or, when opened with the
 * update-credentials flag, replaces the credentials of the current user. Once the service
 * connects, doOnServiceConnected builds the layout, wipes cached user data on a fresh sign-up, and
 * wires up the email prefill, the promo code field and the biller-program header. Tapping register
 * validates the email and password and may ask the user to confirm a suspicious ending. It then
 * fetches a user-exists result and calls addUser or updateUserCredentials with encrypted
 * credentials. After a successful add, the credentials are saved and startLogin logs in with them;
 * a duplicate account leads to alertUserExists instead. The flags packed by getCreationIntent are
 * read back from the intent throughout the class.
 */
package com.elrezo.check.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.Interupter;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractNotAuthenticatedActivity;
import com.elrezo.android.crypto.AsymetricParamEncryptor;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.android.crypto.PasswordBasedCrypto;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.user.UserDataProvider;
import com.elrezo.android.list.AbstractArrayAdapter;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.ValidationUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIAReferrerReciever;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.oneux.OneUXVariant;
import com.elrezo.check.oneux.UserExistsFetchTask;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.security.Backdoor;
import com.elrezo.check.services.backgroundTasksExecution.BackgroundTasksRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Acts as the click listener for the register button and both back-to-login views, and as the
 * Reportable that supplies screen names and tracking ids for reported events.
 */
public class PIARegistrationActivity extends AbstractNotAuthenticatedActivity implements Reportable,
		View.OnClickListener
{

	/**
	 * Written into the creation intent by getCreationIntent; no code in this class reads it back.
	 */
	protected static final String WAIT_FOR_MARKETING_EXTRA = "WAIT_FOR_MARKETING_EXTRA";

	/**
	 * When true, the button shows the NEXT text, cached data is kept, the options menu and the
	 * invoice link are hidden, the "Log in" choice is left off the user-exists alert, and the
	 * credentials go to updateUserCredentials instead of addUser.
	 */
	private static final String UPDATE_USER_CREDENTIALS_EXTRA = "UPDATE_USER_CREDENTIALS_EXTRA";

	/**
	 * Settings key that holds an add-user failure description. The description is stored 150 ms
	 * after a failure, then read and cleared by onResume.
	 */
	private static final String LAST_DESCIPTION = "PIARegistrationActivity_LAST_DESCIPTION";

	private static final String SELECT_A_QUESTION = "[Select a Question]";

	private static final String LOG_TAG = "PIARegistrationActivity";

	class Country
	{
		private String _name;
		private int _code;

		Country(int code, String name)
		{
			_name = name;
			_code = code;
		}

		@Override
		public String toString()
		{
			return _name;
		}

		public int getCode()
		{
			return _code;
		}
	}

	/**
	 * The layout is built here rather than in doOnCreate, so no view exists before the service
	 * connects. Any exception is caught and logged, which can leave the screen partly set up.
	 */
	@Override
	protected void doOnServiceConnected(int serviceID)
	{
		try
		{
			ClientLog.d(LOG_TAG, "doOnServiceConnected started");

			setContentView(R.layout.sign_up_layout);

			TextView registerBtn = (TextView) findViewById(R.id.registerButton);

			if (isUpdateUserCredentials())
			{
				// Update mode labels the button as a step in a flow; a fresh sign-up shows the
				// sign-up string.
				registerBtn.setText(ReplacableText.NEXT.getText());
			} else
			{
				registerBtn.setText(getString(R.string.sign_up));
			}

			// Debug and developer builds get a view for switching the server, placed in the
			// sign-up button container.
			if (PIAApplication.isDebugMode() || PIAApplication.isDeveloperMode())
			{
				// add change server option
				ViewGroup container = (ViewGroup) findViewById(R.id.signup_button_layout);
				addChangeServerView(container);
			}

			if (isClearAuthenticatedHttpClient())
			{
				getLoginManagerInstance().clearAuthenticatedHttpClient(
						this + " closeApplication");
			}

			// Only a fresh sign-up wipes state. Pending reports are flushed, a password-based
			// crypto drops its saved raw key, and the data provider, the user data provider and
			// the temp cache are all cleared. Update mode skips this and keeps the current user's
			// data.
			if (!isUpdateUserCredentials())
			{
				Reporter.getInstance(this).flush();
				Crypto crypto = Crypto.getInstance(this);
				if (crypto instanceof PasswordBasedCrypto)
				{
					((PasswordBasedCrypto) crypto).clearSavedRawKey();
				}
				DataProvider.getInstance(this).clear();
				UserDataProvider.getInstance(this).clear();
				TempCacheManager.getInstance().clear();
			}

			registerBtn.setOnClickListener(this);

			// These init steps all look views up with findViewById, so they must run after
			// setContentView above.
			initTermsView();
			trySetUserAccount();
			initBackToLogin();
			
			initPromoView();			
			
			initBillerProgram();
		} catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Shows the header only when stored biller data exists and has a non-empty first line;
	 * otherwise the header is GONE and no page-view event is reported. The icon comes from a
	 * bundled resource when the bean gives an id, or else is downloaded while a loading indicator
	 * is shown.
	 */
	private void initBillerProgram()
	{
		View header = findViewById(R.id.biller_program_header);
		
		BillerProgramBean billerProgramBean = PIASettingsManager.getBillerProgramData(this);
		
		if ((billerProgramBean != null) && (!TextUtils.isEmpty(billerProgramBean.getFirstLine())))
		{
			header.setVisibility(View.VISIBLE);
			((TextView)header.findViewById(R.id.biller_program_TextView1)).setText(billerProgramBean.getFirstLine());
			((TextView)header.findViewById(R.id.biller_program_TextView2)).setText(billerProgramBean.getSecondLine());
			
			final ImageView imageView = (ImageView)header.findViewById(R.id.biller_program_image_view);
			
			final View imageLoading = findViewById(R.id.biller_program_image_loading);
			
			Integer resid = billerProgramBean.getIconResourceId();
			if (resid!=null)
			{
				imageView.setImageResource(resid);
				imageView.setVisibility(View.VISIBLE);
				imageLoading.setVisibility(View.GONE);
			}else
			{
				imageView.setVisibility(View.GONE);
				imageLoading.setVisibility(View.VISIBLE);
				
				
				// The icon bytes are fetched asynchronously, so the header appears with only the
				// loader until one of the callbacks below runs.
				DataProvider.getInstance(this).getByteArray(Uri.parse(billerProgramBean.getIconUrl()), true, new ServiceCaller<byte[]>()
				{
					
					@Override
					public void success(byte[] bytes)
					{
						// decodeByteArray returns null for bytes it cannot decode, and in that
						// case the image view becomes visible with no image.
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
						imageLoading.setVisibility(View.GONE);
						
						
					}
					
					// Only the loader is hidden here. The image view stays GONE, so the header
					// shows just its two text lines.
					@Override
					public void failure(Object data, String description)
					{
						//logo wasn't downloaded -hide loader
						imageLoading.setVisibility(View.GONE);
					}
				});
			}
			Reporter.getInstance(this).reportEvent(new Event("PV-BillerProgram"));
		}else
		{
			header.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * Reads two settings to choose between two keyboard flows. With promotions enabled, the promo
	 * field is shown prefilled with the configured code, and the password's Next action moves
	 * focus to it. With promotions disabled, the field is hidden and the password's Done action
	 * hides the keyboard and clicks register. onClick reads the promo field in both cases.
	 */
	private void initPromoView()
	{
		final EditText promotionCode = (EditText) findViewById(R.id.promotionCode);
		final EditText passwordView = (EditText) findViewById(R.id.password);
		
		
		boolean promotionEnabled = PIASettingsManager.getBoolean(this, "ONE_UX_PROMO_ENABLED", false);
		final String promotionCodeString = PIASettingsManager.getString(this, "ONE_UX_PROMO_CODE");
		
		// The flag goes into the event name itself, giving PV-promotionEnabled-true or
		// PV-promotionEnabled-false.
		Reporter.getInstance(this).reportEvent(new Event("PV-promotionEnabled-"+promotionEnabled));
		if (promotionEnabled)
		{
			promotionCode.setVisibility(View.VISIBLE);
			promotionCode.setText(promotionCodeString);
			
			// Replaces the whole input type with just the no-suggestions flag, so the keyboard
			// offers no suggestions for the code.
			promotionCode.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			
			passwordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			
			passwordView.setOnEditorActionListener(new OnEditorActionNoDown()
			{
				
				@Override
				public boolean onEditorAction(TextView v)
				{
					promotionCode.requestFocus();
					return true;
				}
			});
		}else
		{
			promotionCode.setVisibility(View.GONE);
			
			passwordView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
			passwordView.setOnEditorActionListener(new OnEditorActionNoDown()
			{
				
				@Override
				public boolean onEditorAction(TextView v)
				{
					ViewUtil.hideKeyboard(PIARegistrationActivity.this, v);
					View view = findViewById(R.id.registerButton);
					if (view != null) 
					{
						// performClick runs the same onClick path as a tap, validation included.
						// The null check guards a layout without the button.
						view.performClick();
					}
					return true;
				}
			});
		}
		
	}
	
	/**
	 * Shows, once, an add-user failure description stored by the delayed runnable in the add-user
	 * failure callback. The key is cleared before the alert so that a later resume does not show
	 * it again.
	 */
	@Override
	public void onResume()
	{
		String lastDescription = PIASettingsManager
				.getString(this, LAST_DESCIPTION);
		if (!TextUtils.isEmpty(lastDescription))
		{
			PIASettingsManager.setString(this, LAST_DESCIPTION, null);
			PIALoginActivity.alert(this, null, lastDescription);
		}
		super.onResume();
	}

	/**
	 * Both the link and the invoice view go to the login branch of onClick. In update mode the
	 * invoice view becomes INVISIBLE rather than GONE, so it still takes its layout space.
	 */
	public void initBackToLogin()
	{
		TextView backToLoginLink = (TextView) findViewById(R.id.backToLoginLink);
		backToLoginLink.setOnClickListener(this);
		findViewById(R.id.underInvoice).setOnClickListener(this);
		backToLoginLink.setMovementMethod(LinkMovementMethod.getInstance());
		if (isUpdateUserCredentials())
		{
			findViewById(R.id.underInvoice).setVisibility(View.INVISIBLE);
		}
	}

	public void initTermsView()
	{
		TextView terms = (TextView) findViewById(R.id.termsOfService);

		// The terms text is HTML, and LinkMovementMethod makes its links tappable inside the
		// TextView.
		terms.setText(Html.fromHtml(ReplacableText.HTML_TERMS_OF_SERVICE
				.getText()));
		terms.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Only sets the title and reports the page view; the content view is not set until
	 * doOnServiceConnected.
	 */
	@Override
	protected void doOnCreate(Bundle bundle)
	{
		ClientLog.d(LOG_TAG, "doOnCreate started");

		setTitle("Sign Up");
		
		reportPageviewGoogle(getMyApplication().getReportProperties());
		Reporter.getInstance(this).reportEvent(
				new MixpanelEvent("signup screen"));
	}

	@Override
	public String getScreenId()
	{
		return "/Welcome/Signup";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected String getActivityName()
	{
		return "Register";
	}

	/**
	 * Dispatches by view id. Any exception is logged rather than thrown, so a failure in this
	 * click path leaves the screen as it is.
	 */
	@Override
	public void onClick(View view)
	{
		try
		{
			ClientLog.d(LOG_TAG, "onClick started");
			switch (view.getId())
			{
			// Both views fall through to the same login branch.
			case R.id.underInvoice:
			case R.id.backToLoginLink:
			{
				showLoginScreen(null);

				Reporter.getInstance(this).reportEvent(
						new Event("A-" + getBatchReportScreenName() + "-Login"));
				reportEventGoogle(getScreenId(), "login", "Button", 0);
			}
				break;
			case R.id.registerButton:
			{
				Reporter.getInstance(this).reportEvent(
						new Event("A-" + getBatchReportScreenName()
								+ "-SignUp"));
				reportEventGoogle(getScreenId(), "Signup", "Button", 0);
				Reporter.getInstance(this).reportEvent(new MixpanelEvent("signup"));
				AutoCompleteTextView usernameEditText = (AutoCompleteTextView) findViewById(R.id.username);
				// Hides the keyboard before the fields are read and before any toast or dialog
				// appears.
				ViewUtil.hideKeyboard(this, usernameEditText);
				// Get screen inputs
				final String username = (((AutoCompleteTextView) findViewById(R.id.username))).getText().toString();

				final String password = (((EditText) findViewById(R.id.password))).getText().toString();
				final String promotionCode = (((EditText) findViewById(R.id.promotionCode))).getText().toString();

				// The username field holds the email, so the same text is checked as an email
				// address.
				String email = (username);

				// When Backdoor.isOpened accepts the entered pair, no validation or registration
				// takes place; the change-server view is added instead.
				if (Backdoor.isOpened(this, email, password))
				{
					ClientLog.d(LOG_TAG, "dana tester entered");
					// add change server option
					ViewGroup container = (ViewGroup) findViewById(R.id.signup_button_layout);
					addChangeServerView(container);
				} else
				{
					// Validate the username and password
					String validationError = PIARegistrationActivity.validate(email, password);
					if (validationError != null)
					{
						ClientLog.e(LOG_TAG, "validation error!");
						// Validation error occurred. Display the error using a
						// toast
						// that is displayed for a longer amount of time.
						Toast.makeText(this, validationError, Toast.LENGTH_LONG).show();
						Reporter.getInstance(this)
								.reportEvent(
										new Event("RegisterValidationError", getBatchReportTrackingId())
												.addSubEventParam("Error", validationError));

					} else
					{
						String badUsernameSuffix = validationWarning(username);

						if (badUsernameSuffix != null)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("Possible invalid e-mail address");
							builder.setIcon(R.drawable.ic_dialog_alert);
							builder.setMessage("The e-mail address you have entered ends with '" + badUsernameSuffix
									+ "'. Is this correct?");
							builder.setPositiveButton("Use address", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									performRegistration(username, password ,promotionCode);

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
						} else
						{
							performRegistration(username, password,promotionCode);
						}

					}

				}
			}
				break;
			default:
				break;
			}
		} catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	public static String validationWarning(String username)
	{
		String bad = ".con";
		if (!username.endsWith(bad))
		{
			bad = ".co";
			if (!username.endsWith(bad))
			{
				bad = null;
			}
		}
		return bad;
	}

	/**
	 * Shows the wait dialog and asks BackgroundTasksRunner for the user-exists result for this
	 * username; the callback continues in the four-argument performRegistration. The dialog stays
	 * up until a later branch hides it.
	 */
	protected void performRegistration(final String username,
			final String password, final String promotionCode)
	{

		showWaitDialog("Creating your account");

		final PIARegistrationActivity activity = this;

		final ServiceCaller<String> userExistsCaller = new ServiceCaller<String>()
		{

			@Override
			public void success(String xml)
			{
				// A missing or empty user-exist element counts as "exists", which leads to the
				// user-exists alert. Otherwise Boolean.parseBoolean gives true only for "true" in
				// any case, so any other text counts as a new user.
				String exists = PlainXmlParser.getElementValue(xml, "user-exist");
				boolean userExistsFlag;
				if (TextUtils.isEmpty(exists))
				{
					userExistsFlag = true;
				} else
				{
					userExistsFlag = Boolean.parseBoolean(exists);
				}
				ClientLog.i(LOG_TAG, "userExists: " + userExistsFlag + " xml returned " + xml);
				boolean hasOneUxSet = hasOneUXSet();
				// The dialog is hidden here only for a new user when both one-UX settings are
				// present. In every other case it stays up through the add call.
				if (!userExistsFlag && hasOneUxSet)
				{
					hideWaitDialog();
				}

				performRegistration(username, password, promotionCode,
						(userExistsFlag));
			}

			// When no user-exists result can be had, a fresh UserExistsFetchTask is queued and
			// registration goes on with null, which means addUser is called without a pre-check. A
			// duplicate is then caught by the server's user-already-exist error in the add-user
			// failure callback.
			@Override
			public void failure(Object data, String description)
			{
				UserExistsFetchTask userExistsFetchTask = new UserExistsFetchTask(PIARegistrationActivity.this,
						username);
				BackgroundTasksRunner.getInstance(PIARegistrationActivity.this).run(userExistsFetchTask, username);

				Reporter.getInstance(activity).reportEvent(new Event("A-GetUserExist-Failure")
						.addSubEventParam("description", description));
				ClientLog.i(LOG_TAG, "userExists: null");
				/* Proceed without user exist info if unable to get it. */
				performRegistration(username, password, promotionCode, null);
			}
		};
		BackgroundTasksRunner.getInstance(this).getResult(username, userExistsCaller, false);
	}

	/**
	 * True only when both the one-UX variant and the on-open interrupt setting are non-null.
	 */
	public boolean hasOneUXSet()
	{
		OneUXVariant oneUXVariant = PIASettingsManager.getOneUXVariant(this);
		String onOpenInterrupt = PIASettingsManager.getOnOpenInterrupt(this);
		return (oneUXVariant != null) && (onOpenInterrupt != null);
	}

	/**
	 * A TRUE userExists shows the alert and makes no server call. Null or FALSE sends the
	 * credentials to updateUserCredentials in update mode, or to addUser otherwise.
	 */
	protected void performRegistration(final String username,
			final String password, final String promotionCode, final Boolean userExists)
	{

		final PIARegistrationActivity activity = this;
		ServiceCaller<Object> caller = new ServiceCaller<Object>()
		{
			@Override
			public void success(Object data)
			{
				ClientLog.i(LOG_TAG, "returned success from addUser");
				final String[] credentials = { username, password };
				// Saves entered credentials for later use
				getLoginManagerInstance().saveCredentials(activity, credentials);
				String variant = PlainXmlParser.getElementTextValue((String) data, "variant");
				// Default variant for when user currently is not an experiment
				if (!TextUtils.isEmpty(variant))
				{
					String trackingId = PIASettingsManager.getString(activity, "ONE_UX_TRACKING");
					PIAFirstActivity.updateOneUxVariant(activity, variant, trackingId);
				} else
				{
					PIASettingsManager.setOneUxVariables(activity, OneUXVariant.VARIANT_D_PHASE_OPTION_1.toString(),
							null);
				}
				Reporter.getInstance(PIARegistrationActivity.this).reportEvent(
						new Event("RegisterSuccess", getBatchReportTrackingId()).addSubEventParam("variant", variant));

				reportToFiksu();

				reportFacebookRegistration();

				reportAppsFlyerEvent("registration");

				initMixPanelSuperProps(username);

				if (isSwitchUserOnLoginSuccess())
				{
					setLoginSuccessInterrupt(username, password);
				}
				// Clear promotion info since session will be started
				PIASettingsManager.setPromotionVariables(activity, false , null);
				// false marks this as the post-registration login. If that login fails in a way
				// that clears the credentials, CLOSE_APP_URI is also notified.
				startLogin(false);
			}

			@Override
			public void failure(Object data, String description)
			{
				ClientLog.i(LOG_TAG, "returned failure from addUser");
				String responseXml = (String) data;
				// A response that contains the maintenance marker opens the site-down screen. In
				// that case no failure event is reported and no description is stored for later.
				if (!TextUtils.isEmpty(responseXml) && (responseXml.contains("Pageonce Maintenance")))
				{
					SiteDownWebActivity.notifySiteDown(activity, responseXml);
					hideWaitDialog();
				} else
				{

					final HashMap<String, Object> additionalParams = new HashMap<String, Object>(1);
					additionalParams.put("error", description);
					// The error text is written into the application's report properties, so it
					// goes with later reports that read those properties.
					getMyApplication().getReportProperties().put("error", description);
					final Event event = new Event("RegisterFailure", getBatchReportTrackingId());
					// The server's duplicate-user code leads to the same alert as the pre-check,
					// and the failure event is flagged with user_exists.
					if (responseXml != null
							&& responseXml.contains("<status-error-code>user-already-exist</status-error-code>"))
					{
						hideWaitDialog();
						event.addSubEventParam("user_exists", true);
						PIASettingsManager.setString(activity, "ON_OPEN_INTERRUPT", null);
						activity.alertUserExists(activity, username, password);

					} else
					{
						event.addSubEventParam("description", description).addSubEventParam("data", data);
						PIALoginActivity.alert(activity, null, description);
						hideWaitDialog();
					}
					Reporter.getInstance(PIARegistrationActivity.this).reportEvent(event);

					// After 150 ms, the description is stored under LAST_DESCIPTION and observers
					// of the add-user failure URI are notified.
					getHandler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							PIASettingsManager.setString(activity, LAST_DESCIPTION, description);
							getContentResolver().notifyChange(
									getMyApplication().getAddUserFailureUri(activity), null);

						}
					}, 150);
				}
			}
		};
		BillerProgramBean billerProgramBean;
		// Checking for null first keeps unboxing from throwing when the pre-check failed and
		// passed null.
		if (userExists != null && userExists)
		{
			hideWaitDialog();
			Reporter.getInstance(this).reportEvent(new Event("userExists"));
			PIASettingsManager.setString(this, "ON_OPEN_INTERRUPT", null);
			alertUserExists(this, username, password);
		} else
		{
			LoginManager loginManagerInstance = getLoginManagerInstance();
			boolean updateUserCredentials = isUpdateUserCredentials();
			if (updateUserCredentials)
			{
				// Update mode sends only the encrypted username and password, with no promo code
				// or biller data.
				APIManager.getInstance(this).updateUserCredentials(
						getHandler(),
						AsymetricParamEncryptor.getInstance(this)
								.encrypt(username),
						AsymetricParamEncryptor.getInstance(this)
								.encrypt(password), caller);
			} else
			{
				
				//retrieve biller program data if exist
				
				String providerId = null;
				
				// Both the provider id and the provider model stay null when no biller data is
				// stored.
				billerProgramBean = PIASettingsManager.getBillerProgramData(this);
				if (billerProgramBean!=null)
				{
					providerId = billerProgramBean.getProviderId();
				}
				String providerModel = null;
				if (billerProgramBean!=null)
				{
					providerModel = billerProgramBean.getProviderModel();
				}
				
				APIManager.getInstance(this).addUser(getHandler(), AsymetricParamEncryptor.getInstance(this).encrypt(username),
						(AsymetricParamEncryptor.getInstance(this).encrypt(password)), null, null, caller,promotionCode, providerModel,providerId);
			}
			// allDone runs as soon as the request has been issued, before either callback of
			// caller has run.
			if (hasOneUXSet())
			{
				allDone();
			}

		}
	}

	/**
	 * Sets the new account's analytics super properties to zero counts and empty name arrays,
	 * together with its referral and signup time. An empty referral becomes "Organic". The date
	 * pattern gives local time to the second, with a literal T between date and time. Exceptions
	 * are only logged, so a reporting failure does not stop the registration flow.
	 */
	protected void initMixPanelSuperProps(String username)
	{
		try
		{
			final MixpanelEvent superProps = new MixpanelEvent(null);
			superProps.addProp("Number of bills", 0);
			superProps.addProp("Number of bills paid", 0);
			superProps.addProp("Number of CC payment methods", 0);
			superProps.addProp("Number of Debit payment methods", 0);
			superProps.addProp("Number of ACH payment methods", 0);

			superProps.addProp("Number of linked banks", 0);
			superProps.addProp("Number of linked bills", 0);
			superProps.addProp("Number of linked credit cards", 0);
			superProps.addProp("Number of linked investments", 0);

			superProps.addProp("Account names", new JSONArray());
			superProps.addProp("Link account names", new JSONArray());
			String referral = PIAReferrerReciever.getReferral(this);
			if (TextUtils.isEmpty(referral))
			{
				referral = "Organic";
			}
			superProps.addProp("Referral", referral);
			Calendar now = Calendar.getInstance();
			CharSequence signupDate = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", now);
			superProps.addProp("Signup date", signupDate);

			Reporter.getInstance(this).registerSuperProperties(superProps);
			Reporter.getInstance(this).reportEvent(new MixpanelEvent("$signup"));
		} catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error: " + e.getMessage(), e);
		}

	}

	private boolean isUpdateUserCredentials()
	{
		// Defaults to false, so intents without the extra act as a fresh sign-up.
		boolean updateUserCredentials = getIntent().getBooleanExtra(UPDATE_USER_CREDENTIALS_EXTRA, false);
		return updateUserCredentials;
	}

	/**
	 * Offers "Log in" only outside update mode. That button saves the typed credentials and calls
	 * startLogin(true), so a failed login that clears the credentials does not close the app. "Go
	 * Back" just cancels the dialog. An exception from show is swallowed, so callers go on as if
	 * the dialog had appeared.
	 */
	public void alertUserExists(final PIARegistrationActivity context, final String username, final String password)
	{
		// Alert dialog shown when an account with this email already exists

		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Account already exists");
		alert.setMessage("There is already a Check account with this email address. To access this account, please go to the Log in screen. To create a new account, go back and enter a new email address.");
		if (!isUpdateUserCredentials())
		{
			alert.setPositiveButton("Log in", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i)
				{
					if (dialog != null)
					{
						Reporter.getInstance(context).reportEvent(
								new Event("A-" + getBatchReportScreenName() + "-startLogin"));
						showWaitDialog("Logging into your account");
						final String[] credentials = { username, password };
						// Saves entered credentials for later use
						getLoginManagerInstance().saveCredentials(context, credentials);
						startLogin(true);
					}
				}
			});
		}
		alert.setNegativeButton("Go Back", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
				if (dialog != null)
				{
					Reporter.getInstance(context).reportEvent(
							new Event("A-" + getBatchReportScreenName() + "-popup-back"));
					dialog.cancel();
				}
			}
		});
		try
		{
			alert.show();
		} catch (Exception e)
		{
			// failures to show the dialog are ignored
		}
	}

	/**
	 * Logs in with the credentials that were last saved, not the text in the fields. When the
	 * array is null or either entry is null, nothing but logging happens.
	 */
	private void startLogin(final boolean skipRegister)
	{
		ClientLog.d(LOG_TAG, "startLogin() start");
		final String[] savedCredentials = getLoginManagerInstance().loadCredentials(this, true);
		String username = null;
		String password = null;

		if (savedCredentials == null)
		{
			username = null;
		} else
		{
			username = savedCredentials[0];
		}

		if (savedCredentials != null)
		{
			password = savedCredentials[1];
		}

		if (username != null && password != null)
		{
			final String savedUsername = username;
			final PIARegistrationActivity activity = this;

			ServiceCaller caller = new ServiceCaller()
			{

				@Override
				public void success(Object data)
				{
					ClientLog.d(LOG_TAG, "received logged in success. Notifying to " + getMyApplication());

					LoginManager loginManagerInstance = getLoginManagerInstance();
					// save the username if not already in storage as part of
					// the set
					HashSet<String> pastUserNames = loginManagerInstance.getPastUserNames(PIARegistrationActivity.this);
					pastUserNames.add(savedUsername);
					loginManagerInstance.savePastUserNames(PIARegistrationActivity.this, pastUserNames);
					loginManagerInstance.saveLastUserName(PIARegistrationActivity.this, savedUsername);

					// proceedWithoutMarketing is called only while the wait dialog is still
					// showing.
					if (isWaitDialogShowing())
					{
						proceedWithoutMarketing();
					}
					getContentResolver().notifyChange(CheckApplication.getLoginSuccessUri(activity), null);

					clearTrackId();

					Reporter.getInstance(PIARegistrationActivity.this).reportEvent(
							new Event("Login Successful", getBatchReportTrackingId()));
				}

				@Override
				public void failure(Object data, String description)
				{
					getContentResolver().notifyChange(getMyApplication().getLoginFailureUri(activity), null);

					ClientLog.d(LOG_TAG, "login failed data: " + data + " description " + description);

					getContentResolver().notifyChange(getMyApplication().getClearScreensUri(activity), null);

					ClientLog.d(LOG_TAG, "going to login activity because doLogin failed: " + description);
					ClientLog.d(LOG_TAG, "data is " + data);
					// Credentials are cleared and the login screen opened only when
					// isNeedToClearCredentials accepts the failure data. Otherwise the failure and
					// clear-screen notifications are the only effect.
					if (PIAFirstActivity.isNeedToClearCredentials(data))
					{
						getLoginManagerInstance().clearCredentials(activity);
						if (!skipRegister)
						{
							getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
						}

						showLoginScreen(description);
					}
				}
			};

			PIALoginActivity.doLogin(this, caller, username, password, getVersionNumber(), getUserAgent(),
					SettingsManager.CONSTANTS.APP_ID);

		}
		ClientLog.d(LOG_TAG, "startLogin() ended");
	}

	/**
	 * The sign-up menu is inflated only for a fresh sign-up. The method returns true even when
	 * nothing was inflated or inflation threw.
	 */
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu)
	{
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		try
		{
			if (!isUpdateUserCredentials())
			{
				getSupportMenuInflater().inflate(R.menu.signup, menu);
			}
		} catch (Exception err)
		{
			ClientLog.e(LOG_TAG, "Error!", err);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.signup_menu_login:
			showLoginScreen(null);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after a successful login, so later events no longer carry the application's track id.
	 */
	protected void clearTrackId()
	{
		((PIAApplication) getApplication()).setTrackID(null);
	}

	/**
	 * Reads the username field as it is when this runs, after the add has succeeded.
	 */
	protected void reportToFiksu()
	{
		String username = (((AutoCompleteTextView) findViewById(R.id.username))).getText().toString();
		FiksuTrackingManager.uploadRegistrationEvent(this, username);

	}

	/**
	 * Hides the wait dialog when the activity stops, so it does not stay up while the screen is
	 * not visible.
	 */
	@Override
	protected void doOnStop()
	{
		hideWaitDialog();
	}

	/**
	 * Validates the username and password.
	 * 
	 * @param username
	 *            Text from the username field
	 * @param password
	 *            Text from the password field
	 * @return <code>String</code> more information about the validation problem
	 *         else <code>null</code>
	 */
	public static String validate(String username, String password)
	{
		// Checks the username first and the password only if the username passes, with bounds of 6
		// to 30. For example, "abc12" has length 5, which is below 6 and gives the length message.
		String errorInfo = null;

		errorInfo = validateUsername(username);
		if (errorInfo == null)
		{
			errorInfo = validatePassword(password, 6, 30);
			errorInfo = (errorInfo != null ? errorInfo : null);
		}

		return errorInfo;
	}

	public static String validateUsername(String username)
	{
		String errorInfo = null;

		// A null or empty username gets the required-field message. Otherwise the text must pass
		// the generic check with a maximum of 50 and then the email pattern.
		if (username != null && !"".equals(username))
		{
			errorInfo = InputValidator.validateInputText(username, "Email",
					50);
			if (errorInfo == null)
			{
				errorInfo = validateEmail(username);
				if (errorInfo == null)
				{
					errorInfo = null;
				}
			}
		} else
		{
			errorInfo = "Email Address field is required";
		}
		return errorInfo;
	}

	public static String validatePassword(String password, int min, int max)
	{
		String  errorInfo = null;
		// A null or too-short password gets the between-6-and-30 message, and one longer than max
		// gets the too-long message. Lengths equal to min or max pass.
		if (password == null)
		{
			errorInfo = "Password must be between 6 and 30 characters long";
		} else if (password.length() < min)
		{
			errorInfo = "Password must be between 6 and 30 characters long";
		} else if (password.length() > max)
		{
			errorInfo = "Password field is too long";
		} else
		{
			errorInfo = null;
		}
		return errorInfo;
	}

	private String validateSecurityQuestion(String securityQuestion)
	{
		String errorInfo = null;
		if (securityQuestion == null || "".equals(securityQuestion)
				|| SELECT_A_QUESTION.equals(securityQuestion))
		{
			errorInfo = "Security question is required";
		} else
		{
			errorInfo = InputValidator.validateInputText(securityQuestion,
					"security question", 255);
		}
		return errorInfo;
	}

	private String validateSecurityAnswer(String securityAnswer)
	{
		String errorInfo = null;
		if (securityAnswer == null || securityAnswer.length() == 0)
		{
			errorInfo = "Security answer is required";
		} else if (securityAnswer.length() < 4)
		{
			errorInfo = "Your security answer must be at least 4 characters long";
		} else
		{
			errorInfo = InputValidator.validateInputText(securityAnswer,
					"security answer", 255);
		}
		return errorInfo;
	}

	/**
	 * Test if string is in email format
	 * 
	 * @param email
	 * @return true if email is valid
	 */
	public static boolean isValidEmail(String email)
	{
		// matches() requires the whole string to fit the pattern, not just a part of it.
		final Pattern pattern = ValidationUtil.EMAIL_ADDRESS;

		final Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Test if e-mail address is valid
	 * 
	 * @param userText
	 * @return String if there is an error else null
	 */
	public static String validateEmail(String userText)
	{
		String errorInfo = null;
		if (!isValidEmail(userText))
		{
			errorInfo = "Please provide a valid e-mail address";
		}
		return errorInfo;
	}

	/**
	 * Collects email suggestions in this order: the last login name, then the device accounts of
	 * type com.google, then past usernames. LinkedHashSet keeps that order and drops duplicates,
	 * so the first entry, usually the last login name, fills an empty field.
	 */
	private void trySetUserAccount()
	{
		final AutoCompleteTextView usernameEditText = ((AutoCompleteTextView) findViewById(R.id.username));
		final EditText passwordEditText = (EditText) findViewById(R.id.password);
		usernameEditText.setHint("Enter your Email Address");
		// Both watchers re-evaluate the register button on every edit, enabling it only when both
		// fields are non-empty.
		usernameEditText.addTextChangedListener(getGenericTextListener());
		passwordEditText.setHint("Create a Password");
		passwordEditText.addTextChangedListener(getGenericTextListener());

		LoginManager loginManagerInstance = getLoginManagerInstance();
		final LinkedHashSet<String> userAccountStrings = new LinkedHashSet<String>();

		String lastLoginUserName = loginManagerInstance.getLastLoginUserName(this);

		if (!TextUtils.isEmpty(lastLoginUserName))
		{
			userAccountStrings.add(lastLoginUserName);
		}
		Account[] userAccounts = AccountManager.get(this).getAccountsByType("com.google");
		if ((userAccounts != null) && (userAccounts.length > 0))

		{

			ClientLog.d(LOG_TAG, "found " + userAccounts.length + " google accounts");
			for (Account account : userAccounts)
			{
				userAccountStrings.add(account.name);

			}
		}
		HashSet<String> pastUserNames = loginManagerInstance.getPastUserNames(PIARegistrationActivity.this);
		userAccountStrings.addAll(pastUserNames);

		AbstractArrayAdapter<String> adapter = new AbstractArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, userAccountStrings.toArray());

		if (usernameEditText.getText().length() == 0 && userAccountStrings.size() > 0)
		{
			usernameEditText.setText(userAccountStrings.iterator().next());
		}

		// The prefill setting defaults to true. When it is off, no suggestions are attached and
		// the prefilled text is cleared.
		boolean preFillEnabled = PIASettingsManager.getBoolean(this, "ONE_UX_PREFILL_ENABLED", true);

		if (preFillEnabled)
		{
			usernameEditText.setAdapter(adapter);
		} else
		{
			/* Reset username if it should not be prefilled */
			usernameEditText.setText("");
		}
		final int usernameEditTextDefaultInputType = usernameEditText.getInputType();
		// TYPE_NULL keeps the soft keyboard from opening while the field is prefilled. The first
		// touch restores the saved type, and returning false lets the touch be handled as usual.
		usernameEditText.setInputType(InputType.TYPE_NULL);
		usernameEditText.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				usernameEditText.setInputType(usernameEditTextDefaultInputType);
				return false;
			}
		});

		// Reported only when there was more than one candidate to choose from.
		if (userAccountStrings.size() > 1)
		{
			Reporter.getInstance(this).reportEvent(
					new Event("PIARegistrationActivityAutoFilled", getBatchReportTrackingId()));
		}
		usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// As soon as user enter username search if it is exists or not
				// on server
				if (!hasFocus)
				{
					// Leaving the field with a valid email starts a background user-exists fetch
					// for the same username that performRegistration later passes to getResult.
					String username = getUsername();
					if (TextUtils.isEmpty(validateUsername(username)))
					{
						UserExistsFetchTask userExistsFetchTask = new UserExistsFetchTask(PIARegistrationActivity.this,
								username);
						BackgroundTasksRunner.getInstance(PIARegistrationActivity.this).run(userExistsFetchTask,
								username);
					}
				}
			}
		});
	}

	/**
	 * Packs the mode flags into the intent. The tracking id is read back by
	 * getBatchReportTrackingId, the close-on-back flag by isCloseAppOnBack, and the update flag by
	 * isUpdateUserCredentials.
	 */
	public static Intent getCreationIntent(Context context,
			boolean waitForMarketing, boolean updateUserCredentials,
			boolean closeAppOnBack, String trackingId,
			boolean switchUserOnLoginSuccess, boolean clearAuthenticatedHttpClient)
	{

		Intent intent = new Intent(context, PIARegistrationActivity.class);
		intent.putExtra(WAIT_FOR_MARKETING_EXTRA, waitForMarketing);
		intent.putExtra(UPDATE_USER_CREDENTIALS_EXTRA, updateUserCredentials);
		intent.putExtra("CLOSE_APP_ON_BACK_PARAM", closeAppOnBack);
		intent.putExtra("trackingID", trackingId);
		intent.putExtra("SWITCH_USER_ON_LOGIN_SUCCESS_EXTRA",
				switchUserOnLoginSuccess);
		intent.putExtra("CLEAR_AUTHENTICATED_HTTP_CLIENT_EXTRA", clearAuthenticatedHttpClient);
		return intent;
	}

	protected boolean createDefaultMenu(Menu menu)
	{
		return true;

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Hides the keyboard using the decor view, so it closes whichever field had focus.
		ViewUtil.hideKeyboard(this, getWindow().getDecorView());
	}

	/**
	 * This screen supplies no web view interrupter and no add-account or credentials intents, so
	 * all three return null.
	 */
	@Override
	protected Interupter getWebViewInterupt()
	{
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent()
	{
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID, String providerName)
	{
		return null;
	}

	private TextWatcher getGenericTextListener()
	{
		return new TextWatcher()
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
				findViewById(R.id.registerButton).setEnabled(isNeedToEnableButton());
			}
		};
	}

	/**
	 * Both fields must hold at least one character, including whitespace.
	 */
	protected boolean isNeedToEnableButton()
	{
		return (!TextUtils.isEmpty(getPassword())) && (!TextUtils.isEmpty(getUsername()));
	}

	protected String getPassword()
	{
		return (((EditText) findViewById(R.id.password))).getText().toString();
	}

	protected String getUsername()
	{
		return (((AutoCompleteTextView) findViewById(R.id.username))).getText().toString();
	}

	@Override
	public String getBatchReportScreenName()
	{
		// Used inside event names, for example A-S7Track-Login and A-S7Track-SignUp.
		return "S7Track";
	}

	@Override
	public boolean shouldReportPageStates()
	{
		return true;
	}

	@Override
	public String getBatchReportTrackingId()
	{
		// May be null when the intent was built without getCreationIntent.
		return getIntent().getStringExtra("trackingID");
	}

	@Override
	public SubEvent getBatchReportSubEvents()
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
		// With the close flag set, back closes the application rather than just this screen.
		boolean closeAppOnBack = isCloseAppOnBack();

		if (closeAppOnBack)
		{
			closeApplication();
		} else
		{
			super.onBackPressed();
		}
	}

	private boolean isCloseAppOnBack()
	{
		boolean closeAppOnBack = false;
		// getBooleanExtra returns a primitive, so the boxed value is never null and a missing
		// extra reads as false.
		Boolean closeAppOnBackObj = getIntent().getBooleanExtra("CLOSE_APP_ON_BACK_PARAM", false);
		if (closeAppOnBackObj != null && closeAppOnBackObj)
		{
			closeAppOnBack = true;
		}
		return closeAppOnBack;
	}
}
