/*
 * Shows a login form for a bill provider and uses it to add, edit or convert an account on the
 * server. On creation the provider's credential labels come from a ProviderBean extra or are
 * fetched and parsed from server XML. populateViews then builds the form, and text watchers enable
 * the Done button. doSubmit validates the input and picks one of three server calls. Each call's
 * success handler stores the returned account ID in `_accountID` before calling
 * doAddAccountSuccess. That method refreshes the account and, based on the response, shows an
 * error, opens a security-question or classification step, or moves on to the details screen or
 * the security wizard.
 */
package com.elrezo.check.data.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServerLogger;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.AddAccountDialog;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.activities.AutoLoginActivity;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.ProviderCredentialsSaxHandler;
import com.elrezo.check.data.accounts.add.ClassificationActivity;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.security.SecurityWizardStep0Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for entering or changing provider credentials. The mode comes from the launching intent:
 * an account ID without the anonymous flag means edit; an ID to convert means convert; anything
 * else means add.
 */
public class AccountCredentialsActivity extends PIAAbstractActivity
        implements View.OnClickListener, View.OnKeyListener, Reportable {

    public static final String SHOW_DETAILS_EXTRA = "showDetails";

    public static final int RESULT_ACCOUNT_ADDED = 690;

    private static final String LOG_TAG = "AccountCredentialsActivity";

    /**
     * Mode names. ToString returns the constant's name through Enum.toString, so Edit yields
     * "Edit", which showFail writes into the intent.
     */
    public enum AcccountCredentialsMode {
        Add, Edit;

        public String ToString() {
            return super.toString();
        }
    }

    protected static final int ACCOUNT_DETAILS_DISPLAYED = 2010;

    /**
     * Key read by isIntentRequiresRefresh; a missing key or missing extras both count as false.
     */
    protected static final String PARAMETER_IS_NEED_REFRESH = "is_need_refresh";

    /**
     * Fixed copy for explaining manually entered accounts, kept as constants so the wording sits
     * in one place.
     */
    private static final String _anonymousBulletsDialogText = "What does this mean?";

    private static final String _anonymousBulletsFirstText = "You can use Check Bill Pay to pay this bill.";

    private static final String _anonymousBulletsSecondText = "You will be able to manually add information like reminders, amount due, and due date.";

    private static final String _anonymousTitleDialogText = "You have chosen to manually enter your account information.";

    /**
     * Built once when the class loads, so the bold "Note:" markup is parsed a single time and the
     * result is shared by every instance.
     */
    private static final Spanned _anonymousNoteDialogText = Html.fromHtml("<b>Note:</b> Once you enter your online credentials, Check will be able to automatically collect your account details.");
    private static final String PAGE_MODE = "mode";

    /**
     * Request codes for the two follow-up screens; doOnActivityResult handles both the same way.
     */
    private static final int SUB_ACTIVITY_SECURITY_QUESTIONS = 1;

    private static final int SUB_ACTIVITY_CLASSIFICATION = 2;

    private static final String PARAMETER_CATEGORY_STRING = "category";

    private static final String PARAMETER_ACCOUNT_ID = "account_id";

    private static final String PARAMETER_PROVIDER_ID = "provider_id";

    private static final String PARAMETER_PROVIDER_BEAN = "provider_bean";

    /**
     * Key for the boolean read by isAnonymous, which defaults to false when the extra is absent.
     */
    private static final String PARAMETER_ANONYMOUS = "anonymoues";

    /**
     * When this extra is present and non-empty, doSubmit converts the existing account instead of
     * adding a new one.
     */
    private static final String ACCOUNT_ID_TO_CONVERT = "account_id_to_convert";

    /**
     * Taken from the ProviderBean extra when one is present, otherwise from the int extra. It is
     * -1 only when the intent has no extras at all.
     */
    private int _providerID;

    /**
     * Starts as the intent's account ID and is replaced by the server's account-id after a
     * successful add, edit or convert. Refresh, delete and the details screen all read the current
     * value.
     */
    private String _accountID;

    private String _category;

    /**
     * Stays null until the provider info has been parsed. populateViews only shows the Done button
     * once this is set, so click and validation code can dereference it.
     */
    private ProviderCredentialsBean _bean;

    private EditText _userName;

    private EditText _pass;

    /**
     * Extra input fields that are assigned only when the provider supplies a non-empty label. Code
     * that reads their text checks them for null first.
     */
    private EditText _field1;

    private EditText _field2;

    private TextView _doneBtn;

    private TextView _deleteBtn;

    /**
     * In anonymous mode, the account ID passed in the intent. After a successful non-edit refresh
     * this account is deleted on the server, so the newly linked account replaces it.
     */
    private String _anonymousAccountID;

    /**
     * The progress dialog currently showing. The progress runnable compares against this field to
     * know when to stop.
     */
    private AddAccountDialog _addAccountDialog;

    /**
     * Catches intents aimed at this same account, or carrying a "do_edit" extra, before they
     * launch anything. A "do_refresh" extra reruns the refresh flow in place, and "do_auto_login"
     * opens AutoLoginActivity instead.
     */
    @Override
    public void startActivity(Intent intent) {
        // doAutoLogin's own intent passes through here without looping: it carries only
        // "accountID", not "account_id" or any flag key, so it falls through to
        // super.startActivity.
        String accountID = getAccountIDFromIntent(intent);
        if ((this.getAccountID() != null && this.getAccountID().equals(accountID)) || isEditIntent(intent)) {
            if (isRefreshIntent(intent)) {
                doAddAccountSuccess(false);
                return;
            } else if (isAutoLoginIntent(intent)){
            	doAutoLogin();
            	return;
            }
        }
        super.startActivity(intent);
    }
    
    /**
     * Any exception while launching is caught, shown as a long toast and also sent through
     * ServerLogger with the exception class and message.
     */
    private void doAutoLogin(){
    	Intent intent;
    	try{
    		intent = new Intent(this, AutoLoginActivity.class);
    		intent.putExtra("accountID", this.getAccountID());
    		startActivity(intent);
    	}catch (Exception e) {
    		String errorMsg = "An error has occured; unable to login.";
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			ServerLogger.log(errorMsg + ". " + e.getClass().getName() + ":"
                    + e.getMessage());
		}

    }

    /**
     * Only the key's presence matters; its value is ignored. An intent with no extras returns
     * false.
     */
    private static boolean isAutoLoginIntent(Intent intent) {
    	
        Bundle extras = intent.getExtras();
        return extras == null ? false : extras.containsKey("do_auto_login");
    }
    
    /**
     * Checks intents passed to startActivity. The no-argument overload below reads this activity's
     * own intent and also logs the ID.
     */
    private String getAccountIDFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null ? null : extras.getString(PARAMETER_ACCOUNT_ID);
    }

    private static boolean isEditIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null ? false : extras.containsKey("do_edit");
    }

    private static boolean isRefreshIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null ? false : extras.containsKey("do_refresh");
    }

    /**
     * Returns true without adding any items, so nothing from a superclass menu is populated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the soft keyboard stays closed each time the form comes
        // back into view.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        ClientLog.d(LOG_TAG, "doOnCreate started");
        // The layout is set before the superclass setup runs. The form stays hidden behind the
        // spinner until populateViews swaps the two.
        setContentView(R.layout.account_credentials_layout);

        super.doOnCreate(savedInstanceState);

        setTitle("Add Account");
        findViewById(R.id.mainLayout).setVisibility(View.GONE);
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

        int providerID = getProviderIDFromIntent();
        setProviderID(providerID);

        setAccountID(getAccountIDFromIntent());
        setCategory(getCategoryFromIntent());

        // Anonymous mode with an account ID means linking an existing manual account, so the title
        // becomes "Link Account". Edit mode excludes anonymous mode, so the two titles never both
        // apply.
        if (isAnonymous()) {
            String accountID = getAccountIDFromIntent();

            setAnonymousAccountID(accountID);
            if (!TextUtils.isEmpty(accountID)) {
                setTitle("Link Account");
            }

        }

        if (isEditMode()) {
            setTitle("Edit Account");
        }

        // populate data
        ProviderBean pb = getProviderBean();
        // With a ProviderBean in the intent the form is built at once, with no network call.
        // Otherwise the provider info is fetched and parsed in the callback.
        if (pb != null) {
            ProviderCredentialsBean bean = new ProviderCredentialsBean(pb);
            setProviderBean(bean);
            populateViews();
        } else {
            final AccountCredentialsActivity activity = this;
            ServiceCaller<String> callback = new ServiceCaller<String>() {

                @Override
                public void success(String data) {
                    // The SAX handler is given the provider ID. A null result from the parser is
                    // sent to failure with a fixed message.
                    GenericSaxParser<ProviderCredentialsBean> parser = new GenericSaxParser<ProviderCredentialsBean>();
                    ProviderCredentialsSaxHandler handler = new ProviderCredentialsSaxHandler(
                            getProviderID());
                    ProviderCredentialsBean bean = parser.parseXml(data,
                            handler);

                    if (bean != null) {
                        ClientLog.d(LOG_TAG,
                                "success recieved from provider info");
                        setProviderBean(bean);

                        // Providers that need a post-add action get an explanatory message, but
                        // the form is still filled so the user sees the provider.
                        if (bean.isPostAddAction()) {
                            setAdditionalConfigNeeded();

                        }

                        populateViews();

                    } else {
                        failure(null, "Error trying to import account information");
                    }

                }

                // Only the spinner is hidden; mainLayout stays GONE, so after a fetch error the
                // screen shows just the toast message.
                @Override
                public void failure(Object data, String description) {
                    ClientLog.e(LOG_TAG, "Error! " + description);
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT)
                            .show();
                    findViewById(R.id.loadingProgress).setVisibility(View.GONE);

                }

            };

            ClientLog.d(LOG_TAG, "going to get provider info");
            // Edit mode asks for the account's current credential info by account ID and provider
            // ID; add mode asks for the provider's info by its ID as a string.
            if (isEditMode()) {
                APIManager.getInstance(this).getProviderCredentialsInfo(
                        getHandler(), getAccountID(), getProviderID(), callback);

            } else {
                APIManager.getProviderInfo(getMyApplication(), getHandler(),
                        String.valueOf(getProviderID()), callback);

            }
        }

    }

    private String getAccountIDFromIntent() {
        Bundle extras = getIntent().getExtras();
        String accountID = extras == null ? null : extras.getString(PARAMETER_ACCOUNT_ID);
        ClientLog.d(LOG_TAG, "account id is: " + accountID);
        return accountID;
    }

    private void setCategory(String categoryFromIntent) {
        _category = categoryFromIntent;

    }

    private String getCategory() {
        return _category;

    }

    /**
     * Returns null when the intent has no category extra.
     */
    private String getCategoryFromIntent() {
        String category = getIntent().getStringExtra(
                PARAMETER_CATEGORY_STRING);
        return category;
    }

    /**
     * A ProviderBean extra takes priority. When extras exist but lack the provider key,
     * Bundle.getInt returns 0 rather than -1; the account-and-category edit intent is built that
     * way.
     */
    private int getProviderIDFromIntent() {
        ProviderBean pb = getProviderBean();
        if (pb != null) {
            return pb.getId();
        } else {
            Bundle extras = getIntent().getExtras();
            return extras == null ? -1 : extras.getInt(PARAMETER_PROVIDER_ID);
        }
    }

    private void setAdditionalConfigNeeded() {
        TextView msg = (TextView) findViewById(R.id.errorMsg);
        msg.setVisibility(View.VISIBLE);
        msg.setText("The requested account needs special configuration currently not provided in mobile devices. Please log into www.billtracker.example from a desktop browser to add this account.");

    }

    /**
     * Does nothing when `_bean` is null. Every step runs inside one try, so an exception is only
     * logged and the form may stay hidden behind the spinner.
     */
    private void populateViews() {
        try {
            ClientLog.d(LOG_TAG, "populateViews started");
            TextView text = (TextView) findViewById(R.id.provderName);

            if (_bean != null) {
                ClientLog.d(LOG_TAG, "setting name " + _bean.getName());
                text.setText(Html.fromHtml(_bean.getName()));

                ClientLog.d(LOG_TAG, "name setted");

                ClientLog.d(LOG_TAG, "provider type is: (" + this.getCategory() + ")");

                // info Text
                text = (TextView) findViewById(R.id.infoText);
                String infoText = ReplacableText.ACCOUNT_CREDENTIALS_INFO_TEXT.getText();
                text.setText(infoText);

                findViewById(R.id.fieldsBackgroundLayout).setVisibility(View.VISIBLE);
                
                findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);

                _userName = (EditText) findViewById(R.id.credentials_username);
                // The HTML name is decoded before joining. A label "User ID" with name "A&amp;B"
                // gives the hint "User ID for A&B".
                _userName.setHint(_bean.getUsernameLabel() + " for " + Html.fromHtml(_bean.getName()));
                _userName.setVisibility(View.VISIBLE);

                _pass = (EditText) findViewById(R.id.credentials_password);
                _pass.setVisibility(View.VISIBLE);
                _pass.setHint(_bean.getPasswordLabel() + " for " + Html.fromHtml(_bean.getName()));
                _pass.setTypeface(Typeface.DEFAULT);
                _pass.setTransformationMethod(new PasswordTransformationMethod());

                // Optional field, shown only for a non-empty label. A "***" anywhere in the label
                // marks a masked input and is removed: "PIN***" becomes the hint "PIN" with
                // password masking.
                if (_bean.getInput1Label() != null
                        && !"".equals(_bean.getInput1Label())) {
                    String label1 = _bean.getInput1Label();
                    boolean ispassword = false;
                    if (label1.indexOf("***") != -1) {
                        ispassword = true;
                        label1 = label1.replace("***", "");
                    }

                    _field1 = (EditText) findViewById(R.id.fieldValue1);
                    findViewById(R.id.fieldValue1Layout).setVisibility(View.VISIBLE);
                    _field1.setVisibility(View.VISIBLE);

                    _field1.setHint(label1);

                    if (ispassword) {
                        _field1.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }

                if (_bean.getInput2Label() != null
                        && !"".equals(_bean.getInput2Label())) {
                    String label2 = _bean.getInput2Label();
                    boolean ispassword = false;
                    if (label2.indexOf("***") != -1) {
                        ispassword = true;
                        label2 = label2.replace("***", "");
                    }

                    _field2 = (EditText) findViewById(R.id.fieldValue2);
                    findViewById(R.id.fieldValue2Layout).setVisibility(View.VISIBLE);
                    _field2.setVisibility(View.VISIBLE);
                    _field2.setHint(label2);

                    if (ispassword) {
                        _field2.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }

                // Starts disabled; the watchers added in initEditTexts enable it once username and
                // password are both non-empty.
                _doneBtn = (TextView) findViewById(R.id.doneBtn);
                _doneBtn.setEnabled(false);
                _doneBtn.setVisibility(View.VISIBLE);
                _doneBtn.setOnClickListener(this);
                _doneBtn.setText(ReplacableText.ACCOUNT_CREDENTIALS_LINK_ACCOUNT.getText());

                _deleteBtn = (TextView) findViewById(R.id.deleteBtn);
                _deleteBtn.setOnClickListener(this);

                // Edit mode reads the account's status from cached accounts data. Delete is shown
                // for any status code other than 1, including when the account or its status is
                // missing, since code then stays 0.
                if (isEditMode()) {
                    AccountsBean ab = (AccountsBean) DataProvider.getInstance(
                            this).getCachedData(Urls.ACCOUNTS);
                    AccountBean accountBean = (ab == null) ? null : ab.getAccountBean(_accountID);

                    int code = 0;
                    String description = null;

                    StatusBean statusBean = accountBean == null
                            ? null : accountBean
                            .getStatusBean();

                    if (statusBean != null) {
                        code = statusBean.getStatusCode();
                    }

                    if (code != 1) {
                        _deleteBtn.setVisibility(View.VISIBLE);

                    }
                    description = (statusBean == null) ? null : statusBean
                            .getMessage();

                    // A non-empty status message from the cache is shown as an error, which also
                    // switches getSubScreenId to "/RepairAccount" outside edit mode.
                    if (!TextUtils.isEmpty(description)) {
                        showErrorDescription(description);
                    }

                } else {
                    // Enter submits only from the last visible field: field2 if present, else
                    // field1, else the password. Edit mode attaches no key listener, so there
                    // Enter does not submit.
                    if (_field2 != null) {
                        _field2.setOnKeyListener(this);
                    } else if (_field1 != null) {
                        _field1.setOnKeyListener(this);

                    } else {
                        _pass.setOnKeyListener(this);

                    }

                }
                // Watchers go only on username and password, so the extra fields never affect
                // whether Done is enabled.
                initEditTexts();
                findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);

        }
    }

    private void initEditTexts() {

        _userName.addTextChangedListener(getGenericTextListener());
        _pass.addTextChangedListener(getGenericTextListener());

    }

    /**
     * Creates a new watcher on each call. Only afterTextChanged acts, re-checking the button after
     * every edit.
     */
    private TextWatcher getGenericTextListener() {
        TextWatcher result = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s) {
                _doneBtn.setEnabled(isNeedToEnableButton());
            }
        };

        return result;
    }

    /**
     * Checks only that both fields are non-empty; lengths and the extra fields are checked later
     * in validateInput.
     */
    protected boolean isNeedToEnableButton() {

        return !TextUtils.isEmpty(_userName.getText().toString())
                && !TextUtils.isEmpty(_pass.getText().toString());
    }

    /**
     * No account ID is set, so the screen opens in add mode and fetches provider info by this ID.
     */
    public static Intent getCreationIntent(Context context, int providerID, String provideType) {
        Intent result = new Intent(context, AccountCredentialsActivity.class);

        result.putExtra(PARAMETER_PROVIDER_ID, providerID);
        result.putExtra(PARAMETER_CATEGORY_STRING, provideType);
        return result;

    }

    /**
     * Edit intent without a provider ID: the extras exist, so getProviderIDFromIntent yields 0 for
     * the provider.
     */
    public static Intent getCreationIntentForEdit(Context context,
                                                  String accountID, String category)
    {
        Intent result = new Intent(context, AccountCredentialsActivity.class);
        result.putExtra(PARAMETER_ACCOUNT_ID, accountID);
        result.putExtra(PARAMETER_CATEGORY_STRING, category);
        return result;
    }

    /**
     * When anonymous is true the screen is not in edit mode; the account ID becomes the anonymous
     * account that the new linked account replaces.
     */
    public static Intent getCreationIntentForEdit(AbstractActivity context,
                                                  String accountID, int providerID, boolean anonymous)
    {
        Intent result = new Intent(context, AccountCredentialsActivity.class);
        result.putExtra(PARAMETER_ACCOUNT_ID, accountID);
        result.putExtra(PARAMETER_PROVIDER_ID, providerID);
        result.putExtra(PARAMETER_ANONYMOUS, anonymous);
        return result;

    }

    /**
     * Passing the ProviderBean avoids the provider fetch. The second ID marks an existing account
     * to convert rather than add.
     */
    public static Intent getCreationIntent(Context context, ProviderBean pb,
                                           String acountIdToConvert) {
        Intent result = new Intent(context, AccountCredentialsActivity.class);
        result.putExtra(PARAMETER_PROVIDER_BEAN, pb);
        result.putExtra(ACCOUNT_ID_TO_CONVERT, acountIdToConvert);
        return result;
    }

    public static boolean isIntentRequiresRefresh(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras != null ? extras.getBoolean(PARAMETER_IS_NEED_REFRESH, false) : false;
    }

    private void setProviderBean(ProviderCredentialsBean bean) {
        _bean = bean;
    }

    /**
     * Acts only on the Enter key-up event and consumes it; key-down and other keys return false
     * and pass on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_UP) {
            ClientLog.d(LOG_TAG, "enter pressed");
            doSubmit();
            ViewUtil.hideKeyboard(this, v);
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when ViewUtil.checkAndDisableView returns false for this view, which
        // it is asked to check with a 2000 ms window.
        if (!ViewUtil.checkAndDisableView(v, 2000L)) {
            return;
        }

        ClientLog.d(LOG_TAG, "onClick started");

        // Delete asks for confirmation in a non-cancelable dialog; only "Continue" reaches
        // doDelete, and "Cancel" just reports and closes.
        if (v == _deleteBtn) {
            reportEvent("A-" + getBatchReportScreenName() + "-DeleteAccount");
            reportEventGoogle(getScreenId() + getSubScreenId(), "Delete", _bean.getName(), 0);
            Map<String, String> props = new HashMap<String, String>(1);
            props.put(PARAMETER_CATEGORY_STRING, getCategory());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete this account?")
                    .setCancelable(false)
                    .setPositiveButton("Continue",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id)
                                {
                                    reportEvent("A-" + getBatchReportScreenName() + "-DeleteConfirmed");
                                    showWaitDialog("Deleting...");
                                    doDelete();

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id)
                                {
                                    if (dialog != null) {
                                        reportEvent("A-" + getBatchReportScreenName() + "-DeleteCanceled");
                                        dialog.cancel();

                                    }
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            // Any click that is not on the delete button is treated as Done.
            reportEventGoogle(getScreenId() + getSubScreenId(), "Done", _bean.getName(), 0);
            doSubmit();

        }

    }

    /**
     * On success the activity sets RESULT_CLOSE_ALL_ACTIVITIES, finishes and then refreshes the
     * aggregate data. On failure the wait dialog is hidden and the screen stays open.
     */
    private void doDelete() {
        showWaitDialog("Deleting...");

        final AccountCredentialsActivity context = this;

        ServiceCaller<Object> caller = new ServiceCaller<Object>() {
            @Override
            public void success(Object data) {
                hideWaitDialog();

                Toast.makeText(context,
                        "Account was successfully deleted",
                        Toast.LENGTH_LONG).show();
                setResult(RESULT_CLOSE_ALL_ACTIVITIES);
                finish();

                doDeleteAccountSuccess();

            }

            @Override
            public void failure(Object data, String description) {
                Toast.makeText(context,
                        "Account was not deleted: " + description,
                        Toast.LENGTH_LONG).show();
                hideWaitDialog();

            }
        };

        getAPIManagerInstance().deleteAccount(this, getHandler(), getAccountID(),
                caller);
    }

    protected void doDeleteAccountSuccess() {
        DataProvider dataProvider = DataProvider.getInstance(this);
        dataProvider.refreshData(Urls.getXMLAggrigateUrls());
    }

    /**
     * Validation runs first, and only its first error is shown. The branch order is edit, then
     * convert when an ID to convert is non-empty, then plain add. Absent extra fields are sent as
     * empty strings and the description is always empty.
     */
    private void doSubmit() {
        ClientLog.d(LOG_TAG, "doSubmit started");

        String errorMsg = validateInput();
        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();

        } else {
            ViewUtil.hideKeyboard(this, this._pass);

            String username = _userName.getText().toString();
            String password = _pass.getText().toString();

            String input1 = "";
            if (_field1 != null) {
                input1 = _field1.getText().toString();

            }
            String input2 = "";
            if (_field2 != null) {
                input2 = _field2.getText().toString();

            }
            String description = "";

        	Map<String, String> props = new HashMap<String, String>(1);
        	props.put(PARAMETER_CATEGORY_STRING, getCategory());
        	
            
            if (isEditMode()) {
                reportEvent("A-" + getBatchReportScreenName() + "-EditAccount");
                showAddAccountDialog("Editing your Account");
                doEditAccount(getAccountID(), username, password, input1,
                        input2, description, this);
            } else {
                if ((!TextUtils.isEmpty(getAccountIdToConvert()))) {
                    String accountIdToConvert = getAccountIdToConvert();
                    showAddAccountDialog("Linking your Account");
                    doConvertAccount(accountIdToConvert, username, password,
                            input1, input2, description, this);
                
                } else {
                    reportEvent("A-" + getBatchReportScreenName() + "-AddAccount");
                    showAddAccountDialog("Adding your Account");
                	doAddAccount(username, password, input1, input2, description, this);
                }
            }
        }

    }

    private void showAddAccountDialog(String title) {
        
        // The Handler is tied to the calling thread's looper. The runnable reposts itself,
        // advancing its own progress dialog every 5 seconds, and stops once that dialog is no
        // longer current or no longer showing.
        final Handler h = new Handler();
        // A new dialog replaces `_addAccountDialog`, so any runnable left from an earlier dialog
        // fails the identity check on its next tick and stops reposting.
        final AddAccountDialog dialog = new AddAccountDialog(this);
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                if (dialog != _addAccountDialog || !dialog.isShowing()) {
                    return;
                }
                dialog.advanceProgress();
                h.postDelayed(this, 5000L);

            }
        };

        _addAccountDialog = dialog;
        _addAccountDialog.setDialogTitle(title);
        _addAccountDialog.setCancelable(false);
        _addAccountDialog.show();

        // The first advance comes after 5 s and then every 5 s (10 s, 15 s and so on) while this
        // dialog stays current and showing.
        h.postDelayed(r, 5000L);

    }

    /**
     * Also cancels the progress dialog. The field keeps its reference, but the progress runnable
     * stops because the dialog no longer shows.
     */
    @Override
    public void hideWaitDialog() {
        if (_addAccountDialog != null) {
            _addAccountDialog.cancel();

        }
        super.hideWaitDialog();
    }

    private void doEditAccount(String accountToEdit, String username,
                               String password, String input1, String input2, String desc,
                               final AbstractActivity context) {
        // Tells editAccount whether a username was entered; an empty string gives false.
        final boolean hasUsername = !""
                .equals(username);

        ServiceCaller<String> caller = new ServiceCaller<String>() {
            @Override
            public void success(String xml) {
                ClientLog.d(LOG_TAG,
                        "recieved success from editAccount");
                // The edit response may carry a new account-id. It replaces `_accountID` before
                // the refresh, so the refresh and later screens use the new ID.
                String newID = PlainXmlParser.getElementValue(
                        xml,
                        "account-id");

                String oldID = getAccountID();
                
                cleanAccountDetails(oldID);

                setAccountID(newID);
                doAddAccountSuccess(true);
            }

            @Override
            public void failure(Object data, String description) {
                hideWaitDialog();
                Toast.makeText(context, description,
                        Toast.LENGTH_LONG).show();
                ClientLog.e(LOG_TAG, "Error! " + description);

            }
        };

        getAPIManagerInstance().editAccount(this, getHandler(), accountToEdit,
                hasUsername, getProviderID(), username, password, input1,
                input2, desc, caller);
    }

    private void doConvertAccount(final String accountToConvert, String username,
                                  String password, String input1, String input2, String desc,
                                  final AbstractActivity context) {

        ServiceCaller<String> caller = new ServiceCaller<String>() {
            @Override
            public void success(String xml) {
                ClientLog.d(LOG_TAG,
                        "recieved success from editAccount");
                String newAccountID = PlainXmlParser.getElementValue(
                        xml,
                        "account-id");

                // Falls back to the converted account's own ID when the response has no
                // account-id, e.g. an empty element leaves `_accountID` as accountToConvert.
                if (TextUtils.isEmpty(newAccountID)) {
                    newAccountID = accountToConvert;
                }

                setAccountID(newAccountID);
                doAddAccountSuccess(true);
            }

            @Override
            public void failure(Object data, String description) {
                hideWaitDialog();
                Toast.makeText(context, description,
                        Toast.LENGTH_LONG).show();
                ClientLog.e(LOG_TAG, "Error! " + description);

            }
        };

        getAPIManagerInstance().convertAccount(this, getHandler(), accountToConvert,
                getProviderID(), username, password, input1,
                input2, desc, caller);
    }

    private void doAddAccount(String username, String password, String input1, String input2,
                              String description, final AbstractActivity context) {
        ClientLog.d(LOG_TAG, "doAddAccount started");
        // On success the new ID is stored first, because doAddAccountSuccess and its caller read
        // `_accountID`. Failure hides the dialog and shows the server's description.
        ServiceCaller<String> caller = new ServiceCaller<String>() {
            @Override
            public void success(String xml) {
                ClientLog.d(LOG_TAG,
                        "recieved success from runAddAccount");
                String accountID = PlainXmlParser.getElementValue(
                        xml, "account-id");
                
                setAccountID(accountID);
                
                Reporter.getInstance(context).reportEvent(new Event(Events.USER_STATE_0));
                
                Reporter.getInstance(context).reportEvent(MixpanelEvent.newAddAccountEvent("New account added", "add account",
                		"linked", _bean.getName()));
                doAddAccountSuccess(false);

            }

            @Override
            public void failure(Object data, String description) {
                hideWaitDialog();

                Toast.makeText(context,
                        description, Toast.LENGTH_LONG).show();

            }

        };
        
        runAddAccount(username, password, input1, input2, description, caller);
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode,
                                      Intent data)
    {
        ClientLog.d(LOG_TAG,
                "doOnActivityResult requestCode=" + requestCode + " resultCode="
                        + resultCode);
        // After the security-question or classification screen returns RESULT_OK, the refresh flow
        // runs again to find the next step. Other result codes are ignored for these requests.
        switch (requestCode) {
            case SUB_ACTIVITY_SECURITY_QUESTIONS:
            case SUB_ACTIVITY_CLASSIFICATION:
                if (resultCode == RESULT_OK) {
                    showWaitDialog("Processing your data...");
                    doAddAccountSuccess(false);
                }
                break;

            default:
                super.doOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores "true" under "has_sq", which isRegistComplete checks, and then opens details with no
     * refresh data.
     */
    @Override
    protected void doWizardComplete(int requestCode) {
        SettingsManager.setString(this, "has_sq", "true");
        startDetailsActivity(null, getAccountID());
    }

    /**
     * True only for the two exact question types that doAddAccountSuccess knows how to route; null
     * or any other text gives false.
     */
    private boolean hasExtendedQuestions(String questionsType) {
        boolean result = false;
        if (questionsType != null) {
            if ("Accounts Classification"
                    .equals(questionsType))
            {
                result = true;
            } else if ("Security Question"
                    .equals(questionsType))
            {
                result = true;
            }
        }
        return result;
    }

    private void showFail(String errorCode, String description) {
        try {
            ClientLog.d(LOG_TAG, "showFail started with " + description);
            // Records Edit mode in the intent's "mode" extra before showing the message; any
            // exception is logged rather than thrown.
            getIntent().putExtra(PAGE_MODE, AcccountCredentialsMode.Edit.ToString());
            
            showErrorDescription(description);

        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error! ", e);
        }

    }

    protected void showErrorDescription(String description) {
        TextView text = (TextView) findViewById(R.id.errorMsg);
        text.setVisibility(View.VISIBLE);
        text.setText(description);
	}

    
    /**
     * Refreshes the account through RefreshManager and routes the user based on the XML result.
     * The caller hands RefreshManager the account ID to refresh.
     */
    private void doAddAccountSuccess(final boolean isEdit) {
        ClientLog.d(LOG_TAG, "doAddAccountSuccess success");
        final AccountCredentialsActivity activity = this;
        
        ServiceCallerWithAccountID caller = new ServiceCallerWithAccountID() {

            @Override
            public void success(String data) {
                if (_addAccountDialog != null) {

                    _addAccountDialog.finalizeDialog();

                }
                hideWaitDialog();
                ClientLog.d(LOG_TAG, "IsRunningWait is over with data="
                        + data);
                String errorCode = PlainXmlParser.getElementValue(data,
                        "status-error-code");

                // A present error code other than "harvesting-additional-data-required" is a
                // failure. For example, "harvesting-bad-credentials-error" shows the error and
                // hides delete. A null code, or the additional-data code, goes on to routing.
                if (errorCode != null
                        && !"harvesting-additional-data-required"
                                .equals(errorCode))
                {
                    ClientLog.d(LOG_TAG, "no additional data required");

                    String description = PlainXmlParser.getElementValue(
                            data, "status-description");
                    final MixpanelEvent event = MixpanelEvent.newAddAccountEvent("Account configuration Error", "linked",
                    		_bean.getName());
                    Reporter.getInstance(AccountCredentialsActivity.this).reportEvent(event.addProp("error type", errorCode));
                    
                    showFail(errorCode, description);
                    showDeleteButtonIfErrorIsNotBadCredentials(errorCode);

                } else {
                    ClientLog.d(LOG_TAG,
                            "no error OR additional data required");

                    String questionsType = PlainXmlParser.getElementValue(
                            data,
                            "questions-type");
                    ClientLog.d(LOG_TAG, "questionsType=" + questionsType);

                    // Security questions and classification each open as a sub-activity with the
                    // refresh XML. Their OK result brings control back to this method through
                    // doOnActivityResult.
                    if (hasExtendedQuestions(questionsType)) {
                        if ("Security Question"
                                .equals(questionsType))
                        {
                            Intent intent = PIASecurityQuestionsActivity
                                    .getCreationIntent(activity,
                                            getAccountIDFromCaller(),
                                            data);
                            startActivityForResult(intent,
                                    SUB_ACTIVITY_SECURITY_QUESTIONS);

                        } else if ("Accounts Classification"
                                .equals(questionsType))
                        {

                            Intent intent = ClassificationActivity
                                    .getCreationIntent(activity,
                                            getAccountIDFromCaller(),
                                            data);
                            startActivityForResult(intent,
                                    SUB_ACTIVITY_CLASSIFICATION);

                        }
                    } else {

                        // When a linked account has been created in place of an anonymous one, the
                        // old account is deleted. A failure there is ignored, and a success
                        // refreshes the aggregate data.
                        if (!isEditMode() && getAnonymousAccountID() != null) {
                            // delete the old account;
                            ServiceCaller<Object> callback = new ServiceCaller<Object>() {

                                @Override
                                public void success(Object data) {
                                    DataProvider dataProvider = DataProvider
                                            .getInstance(activity);

                                    dataProvider.refreshData(Urls
                                            .getXMLAggrigateUrls());

                                }

                                @Override
                                public void failure(Object data,
                                                    String description) {

                                }
                            };

                            activity.getAPIManagerInstance().deleteAccount(activity,
                                    activity.getHandler(),
                                    getAnonymousAccountID(), callback);
                        }

                        // Users who have set security questions go straight to details. Otherwise
                        // a limitations flag decides between the security wizard and details with
                        // extra reporting.
                        if (isRegistComplete()) {
                            startDetailsActivity(data, getAccountIDFromCaller());
                            Reporter.getInstance(AccountCredentialsActivity.this).reportEvent(
                            		MixpanelEvent.newAddAccountEvent("Account configured", "linked", _bean.getName()));
                        } else {
                            if (LimitationsManager
                                    .getScreenStatusBoolean("SecurityWizardOnDetails"))
                            {
                                startSecurityWizard();
                            } else {
                                activity.reportFacebookAchievedLevel("addlinkedAccount");
                                activity.reportAppsFlyerEvent("addAccount");
                                startDetailsActivity(data,
                                        getAccountIDFromCaller());
                                Reporter.getInstance(AccountCredentialsActivity.this).reportEvent(
                                		MixpanelEvent.newAddAccountEvent("Account configured", "linked",
                                				_bean.getName()));

                            }

                        }

                    }

                }

            }

            // The failure description is parsed as XML for a status-error-code before the message
            // is shown.
            @Override
            public void failure(Object data, String description) {
                if (_addAccountDialog != null) {
                    _addAccountDialog.finalizeDialog();
                }
                hideWaitDialog();
                ClientLog.e(LOG_TAG, "Error " + description);

                String error_code = PlainXmlParser.getElementValue(
                        description, "status-error-code");

                showFail(error_code, description);

            }

            // Reads `_accountID` at call time, so the ID stored by the add, edit or convert
            // handler is the one the refresh and the sub-screens use.
            @Override
            public String getAccountIDFromCaller() {
                ClientLog.d(LOG_TAG,
                        "getAccountID="
                                + AccountCredentialsActivity.this
                                .getAccountID());
                return getAccountID();
            }
        };
        
        ClientLog.d(LOG_TAG,
                "add account success started. going to refresh");
        
        // Reports the attempt, then starts the refresh. Exceptions from either are logged, not
        // thrown.
        try {
        	Reporter.getInstance(this).reportEvent(MixpanelEvent.newAddAccountEvent("Account configuration attempt", "add account", "linked",
	        		_bean.getName()));
        	RefreshManager.getInstance(this).refresh(getAccountID(), getHandler(), caller);
        	

		} catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);

        }

    }

    /**
     * Hides delete only for bad credentials, where the user can correct the form; any other error
     * code, including null, shows it.
     */
    private void showDeleteButtonIfErrorIsNotBadCredentials(String errorCode) {
        if (!"harvesting-bad-credentials-error".equals(errorCode)) {
            _deleteBtn.setVisibility(View.VISIBLE);

        } else {
            _deleteBtn.setVisibility(View.GONE);

        }
    }

    /**
     * Sets RESULT_CLOSE_ALL_ACTIVITIES both as this activity's result and on the application
     * before finishing, after starting the wizard.
     */
    protected void startSecurityWizard() {
        Intent secIntent = SecurityWizardStep0Activity
                .getCreationIntent(this, "AfterAddAccount");
        startActivity(secIntent);
        setResult(RESULT_CLOSE_ALL_ACTIVITIES);
        PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, this);
        finish();
    }

    /**
     * True only when the stored value is exactly "true"; a missing setting gives false.
     */
    protected boolean isRegistComplete() {
        String hasSqStr = SettingsManager.getString(this, "has_sq");
        boolean hasSq = false;
        if (hasSqStr != null) {
            hasSq = hasSqStr
                    .equals("true");
        }
        return hasSq;
    }

    /**
     * data may be null, as when called from doWizardComplete. The details intent also carries the
     * "after_refresh" flag, and this screen closes with RESULT_CLOSE_ALL_ACTIVITIES.
     */
    protected void startDetailsActivity(String data, String linkedAccountID) {
        Intent intent = PIAAccountDetailsActivity.getCreationIntent(this, linkedAccountID,
                PIAAccountDetailsActivity.CONTEXT_AFTER_REFRESH_ACCOUNT, null, "");
        intent.putExtra("after_refresh_data", data);
        intent.putExtra("after_refresh", "true");
        
        startActivity(intent);
        setResult(RESULT_CLOSE_ALL_ACTIVITIES);
        PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, this);
        finish();

    }

    private void cleanAccountDetails(String oldID) {
    }

    /**
     * Protected hook for the add call. It is the single place that sends new credentials to
     * addAccountAndRefresh.
     */
    protected void runAddAccount(String username, String password,
            String input1, String input2, String description,
            final ServiceCaller<String> caller) {
        ClientLog.d(LOG_TAG, "runAddAccount started");
        getAPIManagerInstance().addAccountAndRefresh(this, getHandler(), getProviderID(),
                username, password, input1, input2, description, caller);

    }

    /**
     * Checks username, then password, then field1 and field2 when present, and returns the first
     * error message or null. Note the argument order: validateMinMaxLength takes (text, 50, label)
     * while validateInputText takes (text, label, 50).
     */
    private String validateInput() {
        ClientLog.d(LOG_TAG, "validateInput() started");
        String error = null;

        // validate the user name
        String data = _userName.getText().toString();
        error = InputValidator.validateMinMaxLength(data, 50, _bean
                .getUsernameLabel());

        if (error != null) {
            ClientLog.e(LOG_TAG, "username invalid in not edit mode");

        } else {
            data = _pass.getText().toString();

            error = InputValidator.validateMinMaxLength(data, 50, _bean
                    .getPasswordLabel());

            if (error != null) {
                ClientLog.e(LOG_TAG, "password invalid in not edit mode");

            } else {

                if (_field1 != null) {

                    data = _field1.getText().toString();

                    error = InputValidator.validateInputText(data, _bean.getInput1Label(), 50);

                    if (error != null) {
                        ClientLog.e(LOG_TAG, "input1 invalid in not edit mode");

                        return error;
                    }
                }

                if (_field2 != null) {

                    data = _field2.getText().toString();

                    error = InputValidator.validateInputText(data, _bean.getInput2Label(), 50);

                    if (error != null) {
                        ClientLog.e(LOG_TAG, "input2 invalid in not edit mode");

                        return error;
                    }
                }

            }

        }
        return error;
    }

    /**
     * Edit mode needs an account ID and no anonymous flag. For example, an anonymous intent with
     * ID "12" is not edit mode; the ID becomes the anonymous account instead.
     */
    private boolean isEditMode() {
        return getAccountID() != null && !isAnonymous();
    }

    private boolean isAnonymous() {
        return getIntent().getBooleanExtra(PARAMETER_ANONYMOUS, false);
    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }

    private int getProviderID() {

        return _providerID;
    }

    /**
     * Reads the intent on every call instead of caching; null when no bean was passed.
     */
    private ProviderBean getProviderBean() {
        return (ProviderBean) getIntent()
                .getSerializableExtra(PARAMETER_PROVIDER_BEAN);
    }

    private String getAccountIdToConvert() {
        return getIntent().getStringExtra(
                ACCOUNT_ID_TO_CONVERT);
    }

    private void setProviderID(int providerID) {
        _providerID = providerID;
    }

    private String getAccountID() {
        return _accountID;
    }

    private void setAccountID(String accID) {
        _accountID = accID;
    }

    private String getAnonymousAccountID() {
        return _anonymousAccountID;
    }

    private void setAnonymousAccountID(String anonymousAccountID) {
        this._anonymousAccountID = anonymousAccountID;
    }

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

    // /////////////////////////////////////////
    //
    // Reportable Interface implementation
    //
    // /////////////////////////////////////////

	private String getSubScreenId() {
		String subScreenId = null;
		try {
			subScreenId = isEditMode() ? "/EditAccount" : isError() ? "/RepairAccount" : "/AddAccount";
		} catch (Exception e) {
		}
		
		return subScreenId;
	}

	/**
	 * The error view is made visible by showErrorDescription and setAdditionalConfigNeeded.
	 */
	private boolean isError() {
		return findViewById(R.id.errorMsg).getVisibility() == View.VISIBLE;
	}
	
	@Override
	public String getScreenId() {
		return "/AddAccount/Login";
	}

	@Override
    public String getBatchReportScreenName() {
        // Prefix for batch events, e.g. "A-S310-DeleteAccount" when delete is tapped.
        return "S310";
    }

    @Override
    public boolean shouldReportPageStates() {
        return true;
    }
    
    @Override
    public SubEvent getBatchReportSubEvents() {
        return null;
    }

    @Override
    public String getBatchReportTrackingId() {
        return null;
    }
}
