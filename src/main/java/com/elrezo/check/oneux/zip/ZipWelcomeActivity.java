package com.elrezo.check.oneux.zip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.billpay.payee.PayeeProvidersBean;
import com.elrezo.check.billpay.payee.PayeeProvidersSaxHandler;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.services.backgroundTasksExecution.BackgroundTasksRunner;
import com.elrezo.check.services.backgroundTasksExecution.Task;

import java.util.Arrays;
import java.util.List;

/**
 * The S390 activity, which is the beginning of the regitstration, where we ask the user for ZIP.
 * 
 */
public class ZipWelcomeActivity extends PIAAbstractActivity implements
		Reportable {

	/**
	 * The log tag of this class
	 */
	private final static String LOG_TAG = ZipWelcomeActivity.class
			.getSimpleName();

	/**
	 * Name of the screen for tracking and reporting purposes
	 */
	private static final String NAME = "S390Zip";
	private static final String CATEGORY = "/1ux/ZipWelcome";
	/**
	 * an extra which its value is true if the user is expected to see restore
	 * point flow after this activity, and false if a restore was already
	 * performed.
	 */
	public static final String SET_RESTORE_POINT_ENABLED_EXTRA = "SET_RESTORE_POINT_ENABLED_EXTRA";
	private ContentObserver _loginFailObserver;
	private ContentObserver _registerFailureObserver;

	@Override
	protected void doOnCreate(Bundle bundle) {
		// Both failure observers are created before the layout and before super.doOnCreate, so the
		// fields are already set when getContentObservers is called.
		initRegisterFailObserver();
		initLoginFailObserver();
		setContentView(R.layout.one_ux_wizard_zip_welcome_layout);
		initZipEditText();
		initNextBtn();
		initTextFields();
		super.doOnCreate(bundle);
	}

	/**
	 * init the text of all the views
	 */
	private void initTextFields() {

		initTextField(R.id.one_ux_wizard_welcome_zip_line1,
				ReplacableText.ONE_UX_WIZARD_WELCOME_ZIP_LINE1.getText());
		initTextField(R.id.one_ux_wizard_welcome_zip_line2,
				ReplacableText.ONE_UX_WIZARD_WELCOME_ZIP_LINE2.getText());
		initTextField(R.id.one_ux_wizard_welcome_zip_line3,
				ReplacableText.ONE_UX_WIZARD_WELCOME_ZIP_LINE3.getText());
		initTextField(R.id.one_ux_wizard_welcome_zip_line4,
				ReplacableText.ONE_UX_WIZARD_WELCOME_ZIP_LINE4.getText());

	}

	private void initRegisterFailObserver() {
		this._registerFailureObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.w(LOG_TAG, "_registerFailureObserver called");
				// Registration failure ends this screen with result code 1006; login failure uses
				// 1007, so the caller can tell the two apart.
				setResult(RESULT_COLLAPSE_TO_REGISTER);
				finish();
				return;
			}
		};
		getContentResolver().registerContentObserver(
				getMyApplication().getAddUserFailureUri(this), false,
				_registerFailureObserver);
	}

	private void initLoginFailObserver() {
		this._loginFailObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.w(LOG_TAG, "_loginFailObserver called");
				setResult(RESULT_COLLAPSE_TO_LOGIN);
				finish();
				return;
			}
		};
		getContentResolver().registerContentObserver(
				getMyApplication().getLoginFailureUri(this), false,
				_loginFailObserver);
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// Returns the two failure observers; before doOnCreate both entries are null.
		return Arrays.asList(new ContentObserver[] { _registerFailureObserver,
				_loginFailObserver });
	}

	/**
	 * launch the login activity
	 * 
	 * @param errDescription
	 * @param loginUserName
	 */
	protected void showLoginScreen(String errDescription, String loginUserName) {
		Intent intent = PIALoginActivity.getCreationIntent(this,
				errDescription, loginUserName, true, false);
		// Request code 1 marks the login screen and 3 marks registration; doOnActivityResult
		// dispatches on these values.
		startActivityForResult(intent, 1);
	}

	/**
	 * Inits the S390 zip edittext control.
	 */
	private void initZipEditText() {
		EditText zip = (EditText) findViewById(R.id.one_ux_wizard_welcome_zip_edit_text);
		zip.setHint(ReplacableText.ONE_UX_WIZARD_WELCOME_ZIP_EDIT_HINT.getText());
		zip.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Re-evaluated on every edit, so the button and the background fetch follow the
				// current text.
				togleBtnVisibility();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Init the Next button's click event.
	 */
	private void initNextBtn() {

		togleBtnVisibility();
		View btn = findViewById(R.id.one_ux_wizard_welcome_zip_edit_text_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				searchByZip();
				Reporter.getInstance(ZipWelcomeActivity.this).reportEvent(
						new MixpanelEvent("onboarding/zip code"));
			}
		});
	}

	
	/**
	 * Toggles the visibility of the next button according to if the zip is
	 * valid or not
	 */
	private void togleBtnVisibility() {
		View btn = findViewById(R.id.one_ux_wizard_welcome_zip_edit_text_button);
		EditText zip = (EditText) findViewById(R.id.one_ux_wizard_welcome_zip_edit_text);

		String zipCode = zip.getText().toString();
		// Only the length is checked: exactly five characters shows the button, anything else
		// hides it.
		if (zipCode == null || zipCode.length() != 5) {
			btn.setVisibility(View.GONE);
		} else {
			// we reached valid zip code, so start fetching the bankers based on
			// it.
			// create a task and point it to the context. the task fetches the
			// results asynchroniously.
			Task task = new ZipResultsFetchTask(this, zipCode);

			BackgroundTasksRunner.getInstance(this).run(task, zipCode);
			btn.setVisibility(View.VISIBLE);
			ViewUtil.hideKeyboard(this, zip);
		}
	}
	
	/**
	 * Launches the providers selection activity
	 */
	protected void searchByZip()
	{
		// the zip cannot not be null or empty, since the next button is not enabled in this case invoking this method.
		EditText zipView = (EditText) findViewById(R.id.one_ux_wizard_welcome_zip_edit_text);
		// Must equal the key given to BackgroundTasksRunner.run in togleBtnVisibility, or the
		// earlier fetch is not found.
		final String zipCode = zipView.getText().toString();

		// create a processing dialog and a caller for the anonymous search and after the data is back parse it and
		// start the providers selection activity with this data.
		final ProcessingDialog dialog = new ProcessingDialog(this,ReplacableText.FETCHING.getText());

		dialog.setCancelable(true);
		final ZipWelcomeActivity activity = this;
		ServiceCaller<String> caller = new ServiceCaller<String>()
		{
			@Override
			public void success(String xml) {
				// got here the anonymous search results, now if the dialog is still being shown, so would be the results.
				if (dialog.isShowing()){
			
					ClientLog.xml(ZipWelcomeActivity.this, "/mobile/billersByZip.htm", xml, ZipWelcomeActivity.this);
					Reporter.getInstance(activity).reportEvent(new Event("A-"+NAME+"-Next", getTrackingId()).addSubEventParam("Zip", zipCode));
					Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(CATEGORY, "Next"));

					// parse results
					GenericSaxParser<PayeeProvidersBean> parser = new GenericSaxParser<PayeeProvidersBean>();
					PayeeProvidersBean providerBeans = parser.parseXml(xml, new PayeeProvidersSaxHandler());

					// launch the results selection activity
					Intent intent = ZipProvidersSelectionActivity.getCreationIntent(
								ZipWelcomeActivity.this, providerBeans, getTrackingId(), isCloseAppOnBack());
					startActivity(intent);

					// close the fetching dialog
					dialog.dismiss();
				}
			}

			@Override
			public void failure(Object data, String description) {
				// if the dialog is no longer shown the request was canceled, so would not handle an error
				BackgroundTasksRunner.getInstance(activity).runAgain(zipCode);
				if (dialog.isShowing()) {
					ClientLog.e(LOG_TAG, "Error! " + description);
					Event event = new Event("A-"+NAME+"-NextFail", getTrackingId()).addSubEventParam("Zip", zipCode)
							.addSubEventParam("description", description)
							.addSubEventParam("data", data);
					Reporter.getInstance(activity).reportEvent(event);
					
					// close the fetching dialog.
					dialog.dismiss();
					// show a message to the user
					Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
				}
			}		
		};

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Reporter.getInstance(activity).reportEvent(new Event("A-"+NAME+"-CancelDialog", getTrackingId()));
				dialog.dismiss();
			}
		});

		// show the processing dialog
		dialog.show();
		// Delivers the result of the background fetch started for this zip to caller.
		BackgroundTasksRunner.getInstance(this).getResult(zipCode, caller, false);
	}

	private String getTrackingId() {
		String trackingID = getIntent().getStringExtra("trackingID");
		return trackingID;
	}

	/**
	 * Returns the factory to this activity
	 * 
	 * @param context
	 * @param trackingID
	 *            identifies this application start up. used to identify the
	 *            user during is usage of the application for reporting
	 *            purposes.
	 * @param closeAppOnBack
	 *            if true when back will be pressed than when this activity is
	 *            on the top of the stack, than it exits the application,
	 *            otherwise does a regular back
	 * @param setRestorePointEnabled
	 *            signals wheather a restore point should be set by default in
	 *            this flow or not.
	 * 
	 * @return the intent for creating the activity
	 */
	public static Intent getCreationIntent(Context context, String trackingID,
			boolean closeAppOnBack, boolean setRestorePointEnabled) {
		Intent intent = new Intent(context, ZipWelcomeActivity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra("CLOSE_APP_ON_BACK_PARAM",
				closeAppOnBack);
		intent.putExtra(SET_RESTORE_POINT_ENABLED_EXTRA,
				setRestorePointEnabled);
		return intent;
	}

	/**
	 * 
	 * @return true if the back button should operate as exit the application,
	 *         false otherwise so that the default behavior would be executed.
	 */
	private boolean isCloseAppOnBack() {
		boolean closeAppOnBack = false;
		// Defaults to false when the extra is missing.
		Boolean closeAppOnBackObj = getIntent().getBooleanExtra(
				"CLOSE_APP_ON_BACK_PARAM", false);
		if (closeAppOnBackObj != null && closeAppOnBackObj) {
			closeAppOnBack = true;
		}

		return closeAppOnBack;
	}

	/**
	 * 
	 * @return true if a restore point should be set at the end of the
	 *         registration process, false if a restore point was not performed
	 *         at the end of the process. Returns the default value set if no
	 *         intent extra was supplied.
	 */
	protected boolean isSetRestorePointEnabled() {
		// Defaults to true when the extra is missing.
		return getIntent().getBooleanExtra(SET_RESTORE_POINT_ENABLED_EXTRA,
				true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected boolean isHomeButtonEnabled() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Same extra and default as isCloseAppOnBack.
		Boolean closeAppOnBack = getIntent().getBooleanExtra(
				"CLOSE_APP_ON_BACK_PARAM", false);
		if (closeAppOnBack != null && closeAppOnBack) 
			closeApplication();
		else
			super.onBackPressed();
	}

	@Override
	public void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		// ignore the result if back or cancel were choosed.
		if (resultCode != RESULT_CANCELED) {
			// if register
			if (requestCode == 1 && "register".equals(getSelectionFromIntent(data))) {
				showRegister();
			} 
			// else if its login from the signup activity like in the checking status case
			else if (requestCode == 3 && "login".equals(getSelectionFromIntent(data))) {
				ClientLog.d(LOG_TAG, "user clicked login from signup screen");
				
				// take the login description and user name
				String description = data.getStringExtra("loginDesc");
				String userName = data.getStringExtra("LOGIN_USER_NAME");

				//open the login screen
				showLoginScreen(description, userName);
			}
		}
		super.doOnActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Extracts from the given intent the PARAMETER_SELECTION parameter and returns its value.
	 * @param intent given intent, possibly contain also unrelated extras
	 * @return the value of the extra if the given intent is non-null and contained an extra with that key,
	 * otherwise an empty string.
	 */
	private String getSelectionFromIntent(Intent intent)
	{
		// Never returns null, so the equals checks in doOnActivityResult cannot throw.
		String res = null;
		if (intent != null)
		{
			res = intent.getStringExtra("PARAMETER_SELECTION");
		}
		if (res == null)
		{
			res = "";
		}
		return res;
	}

	

	/**
	 * Opens the register screen
	 */
	protected void showRegister() {
		// Registration reports under the same tracking id as this screen.
		Intent intent = PIARegistrationActivity.getCreationIntent(this, false, false, false, getBatchReportTrackingId(), true, false);
		startActivityForResult(intent, 3);
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	public String getBatchReportScreenName() {
		return NAME;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	/**
	 * Should return the tracking action which will start the batch reports 
	 * @return the tracking action which will start the batch reports 
	 */
	@Override
	public String getBatchReportTrackingId()
	{
		return getTrackingId();
	}

	/**
	 * Extra sub event params to add upon sending of the batch reports.
	 * As this is the main register activity, those might be sent after the sign up's batch reports.
	 * @return the extra sub event params to add upon sending of the batch reports.
	 */
	@Override
	public SubEvent getBatchReportSubEvents() {
		// No extra sub events are added to the batch reports.
		return null;
	}

}
