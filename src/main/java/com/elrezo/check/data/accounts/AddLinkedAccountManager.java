/*
 * Shows the login fields a biller asks for, submits them to add or edit a linked account, and then
 * refreshes that account while a progress dialog runs. The field labels come from the biller's
 * "ProviderCredentials" lookup flow, with "User" and "Password" used when the flow or a field is
 * missing. doSubmit validates the input and stores the result callback in _onRefreshEnd. It then
 * adds an account when _linkedAccountID is null and edits it otherwise. A successful add or edit
 * saves the returned "account-id" into _linkedAccountID and hands off to doAddAccountSuccess,
 * which starts the refresh and reports its outcome to _onRefreshEnd. Two static helpers build the
 * security-question and classification fragments, each with its own request code.
 */
package com.elrezo.check.data.accounts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.AddAccountDialog;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.billers.BillPayAbstractWrapperFragment;
import com.elrezo.check.billpay.billers.LookupFlowBean;
import com.elrezo.check.billpay.billers.LookupFlowFieldBean;
import com.elrezo.check.billpay.billers.VerifyBillerClassificationFragment;
import com.elrezo.check.billpay.billers.VerifyBillerSecurityQuestionFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.Serializable;

public class AddLinkedAccountManager implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = "AddLinkedAccountManager";
	
   /**
    * Null means the next submit adds a new account. After any add or edit succeeds it holds the
    * service's "account-id", so later submits edit that account. The refresh reads the same value.
    */
   private String	_linkedAccountID = null;
   private BillBean _billBean;
   private AbstractActivity _context;
   /**
    * Replaced on every doSubmit call, even when validation then fails. Only the refresh callbacks
    * in doAddAccountSuccess use it, so doSubmit must run before a refresh result arrives.
    */
   private ServiceCaller<String> _onRefreshEnd;
   /**
    * The dialog most recently shown by showAddAccountDialog, or null before the first one. The
    * progress runnable compares itself against this field to know when to stop.
    */
   private AddAccountDialog _addAccountDialog;
   /**
    * Used as the middle part of every reported event name, as in "A-<screenName>-AddAccount".
    */
   private String _screenName;   
   
   // fragments
   public static final int SUB_ACTIVITY_SECURITY_FRAGMENT = 10001;
   public static final int SUB_ACTIVITY_CLASSIFICATION_FRAGMENT = 10002;
   
	public AddLinkedAccountManager(AbstractActivity context, String screenName, BillBean billBean){
		_context = context;
		_screenName = screenName;
		_billBean = billBean;
	}
	
	/**
	 * Hints are built as "<display name> for <bill title>". For example, display name "Email" and
	 * title T give the hint "Email for T". Any exception, such as a missing view, is only logged,
	 * and views set up before it stay as they were.
	 */
	public void initLinkedConfigurationViews(View layout, View.OnFocusChangeListener onFocusChangeListener, TextWatcher textWatcher){
		   ClientLog.i(LOG_TAG, "populateViews started");
		   LookupFlowBean lookupFlowBean = _billBean.getLookupFlow("ProviderCredentials");

			LookupFlowFieldBean userNameFlowFieldBean;
			LookupFlowFieldBean passwordFlowFieldBean;
			
			try {
			
				// The flow is looked up once, and each field bean falls back to null when there is
				// no flow.
				if (lookupFlowBean != null) {			
					userNameFlowFieldBean = lookupFlowBean.getLookupFlowFieldBean("username");
				} else {
					userNameFlowFieldBean = null;
				}
				
				if (lookupFlowBean != null) {			
					passwordFlowFieldBean = lookupFlowBean.getLookupFlowFieldBean("password");
				} else {
					passwordFlowFieldBean = null;
				}
				
				View fieldsBackgroundLayout = layout.findViewById(R.id.fieldsBackgroundLayout);
				fieldsBackgroundLayout.setVisibility(View.VISIBLE);
				
				//username + password:
				View passwordLayout = layout.findViewById(R.id.passwordLayout);
				passwordLayout.setVisibility(View.VISIBLE);
				
				EditText userNameEditText = (EditText) layout.findViewById(R.id.credentials_username);
				String userNameHint = userNameFlowFieldBean != null ? userNameFlowFieldBean.getDisplayFieldName() : "User";
				userNameHint = userNameHint + " for " + _billBean.getTitle();
				userNameEditText.setHint(userNameHint);
				userNameEditText.setVisibility(View.VISIBLE);
				userNameEditText.setOnFocusChangeListener(onFocusChangeListener);
				
				EditText passwordEditText = (EditText) layout.findViewById(R.id.credentials_password);
				passwordEditText.setVisibility(View.VISIBLE);
				passwordEditText.setOnFocusChangeListener(onFocusChangeListener);
				String passwordHint = passwordFlowFieldBean != null ? passwordFlowFieldBean.getDisplayFieldName() : "Password";
				passwordHint = passwordHint + " for " + _billBean.getTitle();
				passwordEditText.setHint(passwordHint);
				passwordEditText.setTypeface(Typeface.DEFAULT);
				// Masks the characters on screen; getText still returns the typed text.
				passwordEditText.setTransformationMethod(new android.text.method.PasswordTransformationMethod());	
				
				// Only the username and password fields get the text watcher. The extra fields get
				// only the focus listener.
				initEditTexts(textWatcher, userNameEditText, passwordEditText);

				LookupFlowFieldBean extraFieldFlowField1;
				LookupFlowFieldBean extraFieldFlowField2;
				
				if (lookupFlowBean != null) {			
					extraFieldFlowField1 = lookupFlowBean.getLookupFlowFieldBean("custom1");
				} else {
					extraFieldFlowField1 = null;
				}			
				
				if (lookupFlowBean != null) {			
					extraFieldFlowField2 = lookupFlowBean.getLookupFlowFieldBean("custom2");
				} else {
					extraFieldFlowField2 = null;
				}		
				
				//1st extra field
				initExtraField(layout, extraFieldFlowField1, R.id.fieldValue1Layout, R.id.fieldValue1, onFocusChangeListener);
				
				//2nd extra field			
				initExtraField(layout, extraFieldFlowField2, R.id.fieldValue2Layout, R.id.fieldValue2, onFocusChangeListener);
			}catch(Exception ex) {
				// Setup stops at the first failure, so later fields, such as the extra fields, may
				// stay hidden.
				ClientLog.e(LOG_TAG, "Error!", ex);			
			}	
	}
	
	/**
	 * Shows an extra field only when the flow field exists, its display name is non-empty, and
	 * both views are found. Otherwise the views are left at the layout's own visibility.
	 */
	public void initExtraField(View layout, LookupFlowFieldBean flowField, int fieldLayoutId, int fieldId, View.OnFocusChangeListener onFocusChangeListener){
		View fieldValueLayout = layout.findViewById(fieldLayoutId);
		EditText fieldValue = (EditText) layout.findViewById(fieldId);
		
		if (flowField != null && !TextUtils.isEmpty(flowField.getDisplayFieldName()) && fieldValueLayout != null && fieldValue != null){
			boolean isPasswordType = false;
			
			String displayFieldName = flowField.getDisplayFieldName();
			
			// a "***" marker in the display name means the field holds a secret
			if (displayFieldName.indexOf("***") != -1){
				// Example: "PIN***" becomes the hint "PIN" in a masked field. replace removes
				// every "***" in the name, not just the first.
				displayFieldName = displayFieldName.replace("***", "");
                isPasswordType = true;
			}

			fieldValueLayout.setVisibility(View.VISIBLE);
			fieldValue.setVisibility(View.VISIBLE);
			fieldValue.setHint(displayFieldName);
			fieldValue.setOnFocusChangeListener(onFocusChangeListener);
			fieldValue.setHintTextColor(_context.getResources().getColor(R.color.hint_text_color_light));
			
			if (isPasswordType){			
				fieldValue.setTransformationMethod(new android.text.method.PasswordTransformationMethod());
			}
		}
	}
	
	/**
	 * Adds the shared watcher and the light hint colour to the username field and then to the
	 * password field.
	 */
	private void initEditTexts(TextWatcher textWatcher, EditText userNameEditText, EditText passwordEditText){
		EditText editText; 	
		
		editText = userNameEditText;
		editText.addTextChangedListener(textWatcher);
		editText.setHintTextColor(_context.getResources().getColor(R.color.hint_text_color_light));
		editText = passwordEditText;
		editText.addTextChangedListener(textWatcher);
		editText.setHintTextColor(_context.getResources().getColor(R.color.hint_text_color_light));		
	}
	
	/**
	 * Checks the username and then the password, each with a limit of 50 and the field's display
	 * name as its label. A non-null result from the validator is shown as a toast and nothing is
	 * sent. The extra fields are passed on without any check.
	 */
	public void doSubmit(String username, String password, String extraField1Val, String extraField2Val, final ServiceCaller<String> onRefreshEnd){
		
		ClientLog.d(LOG_TAG, "doSubmit started");
		_onRefreshEnd = onRefreshEnd;
		MixpanelEvent.setSource(_context.getMixPanelSource());
		LookupFlowBean lookupFlowBean = _billBean.getLookupFlow("ProviderCredentials");

		LookupFlowFieldBean userNameFlowFieldBean;
		LookupFlowFieldBean passwordFlowFieldBean;
		
		if (lookupFlowBean != null) {			
			userNameFlowFieldBean = lookupFlowBean.getLookupFlowFieldBean("username");
		} else {
			userNameFlowFieldBean = null;
		}
		
		if (lookupFlowBean != null) {			
			passwordFlowFieldBean = lookupFlowBean.getLookupFlowFieldBean("password");
		} else {
			passwordFlowFieldBean = null;
		}
		
		String errStr = InputValidator.validateMinMaxLength(username, 50, userNameFlowFieldBean != null ? userNameFlowFieldBean.getDisplayFieldName() : "User");
		// The password is checked only if the username passed, so the user sees at most one error.
		if (errStr == null)
			errStr = InputValidator.validateMinMaxLength(password, 50, passwordFlowFieldBean != null ? passwordFlowFieldBean.getDisplayFieldName() : "Password");

		if (errStr != null){				
			Toast.makeText(_context, errStr, Toast.LENGTH_LONG).show();
			return;
		}

		// After a successful add has stored an account ID, submitting again edits that account
		// instead of creating a second one.
		if (_linkedAccountID != null) {
			Reporter.getInstance(_context).reportEvent(new BillPayEvent("A-" + _screenName + "-EditAccount", _billBean));
			Reporter.getInstance(_context).reportEvent(new AnalyticsEvent(_screenName,"A-" + _screenName + "-EditAccount"));

			showAddAccountDialog("Editing your Account");
			// The description is always sent as an empty string.
			doEditAccount(_linkedAccountID, username, password, extraField1Val, extraField2Val, "", _context);
		}
		else{
			Reporter.getInstance(_context).reportEvent(new BillPayEvent("A-" + _screenName + "-AddAccount",_billBean));
			Reporter.getInstance(_context).reportEvent(new AnalyticsEvent(_screenName,"A-" + _screenName + "-AddAccount"));
			
			showAddAccountDialog("Adding your Account");
			doAddAccount(username, password, extraField1Val, extraField2Val, "", _context);
		}
	}
	
	private void doEditAccount(String accountID, String username, String password, String extraField1Val, String extraField2Val, String desciption, final AbstractActivity activity){
		
		// usernameEnable is false only for an exact "". A null username gives true, because
		// "".equals(null) is false.
		final boolean usernameEnable = "".equals(username) ? false : true;
		ServiceCaller<String> asyncCaller = new ServiceCaller<String>() {
		
			@Override
			public void success(String data) {
				ClientLog.d(LOG_TAG,"recieved success from editAccount");
				String linkedAccountId = PlainXmlParser.getElementValue(data, "account-id");				
				_linkedAccountID = linkedAccountId;
				// Passing null keeps the dialog that doSubmit already opened instead of showing a
				// second one.
				doAddAccountSuccess(null);
			}		
			
			@Override
			public void failure(Object data, String Error) {
				reportFail("EditFail", Error);
				// On this path the dialog is cancelled and a toast is shown, but _onRefreshEnd is
				// not called.
				hideWaitDialog();
				Toast.makeText(activity, Error, Toast.LENGTH_LONG).show();	
				ClientLog.e(LOG_TAG, "Error! " + Error);
			}
		};		
		
		Integer providerID = Integer.valueOf(_billBean.getProviderId());
		
		_context.getAPIManagerInstance().editAccount(_context, _context.getHandler(), accountID, usernameEnable, providerID, username, password, extraField1Val, extraField2Val, desciption, asyncCaller);
	}
	
	/**
	 * The service call here is addAccountAndRefresh. On success it saves the new account ID,
	 * reports the USER_STATE_0 event, and continues into doAddAccountSuccess just as an edit does.
	 */
	private void doAddAccount(String username, String password, String extraField1Val, String extraField2Val, String desciption, final AbstractActivity activity){
		ClientLog.d(LOG_TAG, "doAddAccount started");

		ServiceCaller<String> asyncCaller = new ServiceCaller<String>() {
			
			@Override
			public void success(String data) {
				ClientLog.d(LOG_TAG, "recieved success from runAddAccount");
				String linkedAccountId = PlainXmlParser.getElementValue(data, "account-id");
				_linkedAccountID = linkedAccountId;
				Reporter.getInstance(_context).reportEvent(new Event(Events.USER_STATE_0));
				doAddAccountSuccess(null);
			}

			@Override
			public void failure(Object data, String Error) {
				reportFail("AddFail", Error);
				hideWaitDialog();
				Toast.makeText(activity, Error, Toast.LENGTH_LONG).show();	
			}
		};
		
		Integer providerID = Integer.valueOf(_billBean.getProviderId());
		
		_context.getAPIManagerInstance().addAccountAndRefresh(_context, _context.getHandler(), providerID, username, password, extraField1Val, extraField2Val, desciption, asyncCaller);
	}
	
	/**
	 * A non-null dialogMessage opens a fresh dialog, which is for callers that have no dialog
	 * showing yet. The refresh result is sorted by the "status-error-code" element. When it is
	 * absent the refresh counts as successful, success events are reported, and
	 * _onRefreshEnd.success gets the account ID. When it is present that code goes to
	 * _onRefreshEnd.failure.
	 */
	public void doAddAccountSuccess(String dialogMessage){
		
		ClientLog.d(LOG_TAG, "doAddAccountSuccess success");
		
		if (dialogMessage != null) {
			showAddAccountDialog(dialogMessage);
		}
	
		ServiceCallerWithAccountID caller = new ServiceCallerWithAccountID() {
			@Override
			public void success(String data) {
				
				// The dialog is finalized before the response is checked, so it closes the same
				// way on both branches.
				if (_addAccountDialog != null) {
					_addAccountDialog.finalizeDialog();
				}
				
				ClientLog.d(LOG_TAG, "IsRunningWait is over with data=" + data);
				String statusErrorCode = PlainXmlParser.getElementValue(data, "status-error-code");
				
				if (statusErrorCode == null) {

					// event report refreshSuccess
					Reporter.getInstance(_context).reportEvent(new BillPayEvent("A-" + _screenName + "-RefreshSuccess", _billBean));
					Reporter.getInstance(_context).reportEvent(new AnalyticsEvent(_screenName,"A-" + _screenName + "-RefreshSuccess"));

			        _context.reportFacebookAchievedLevel("addlinkedAccount");  //Facebook event
			        _context.reportAppsFlyerEvent("addAccount"); //AppsFlyer event

			        Reporter.getInstance(_context).reportEvent(MixpanelEvent.newAddAccountEvent("Account configured", "linked", _billBean.getFirstLine()));

					// Hands the caller the account ID as it is now, read through the getter below.
					_onRefreshEnd.success(getAccountIDFromCaller());
				}
				else {
					MixpanelEvent event = MixpanelEvent.newAddAccountEvent("Account configuration Error", "linked", _billBean.getFirstLine());
					Reporter.getInstance(_context).reportEvent(event.addProp("error type", statusErrorCode));
					_onRefreshEnd.failure(data, statusErrorCode);
				}
			}

			@Override
			public void failure(Object data, String Error) {
				if (_addAccountDialog != null) {
					_addAccountDialog.finalizeDialog();
				}
				
				// event report refreshGeneralFail
				reportFail("refreshGeneralFail", Error);
				hideWaitDialog();
		        ClientLog.e(LOG_TAG,"Error " + Error);
				// On failure the status code is read from the error text itself, not from a
				// response body.
				String statusErrorCode = PlainXmlParser.getElementValue(Error, "status-error-code");
				_onRefreshEnd.failure(Error, statusErrorCode);
			}
			
			@Override
			public String getAccountIDFromCaller(){
				return _linkedAccountID;
			}
		};
		ClientLog.d(LOG_TAG, "add account success started. going to refresh");				
		// If reporting or starting the refresh throws, the exception is only logged and neither
		// callback runs.
		try { 
			Reporter.getInstance(_context).reportEvent(MixpanelEvent.newAddAccountEvent("Account configuration attempt", "linked", _billBean.getFirstLine()));
			RefreshManager.getInstance(_context).refresh(_linkedAccountID, _context.getHandler(), caller);
		}
		catch(Exception ex){
			ClientLog.e(LOG_TAG, "Error!", ex);
		}	
	}
	
	/**
	 * Cancels the dialog but keeps the reference. Once isShowing turns false the progress runnable
	 * stops advancing it.
	 */
	public void hideWaitDialog(){
		if (_addAccountDialog != null) {
			_addAccountDialog.cancel();				
		}
	}	
	
	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a looper thread such
	 * as the UI thread. Each call replaces _addAccountDialog. The runnable advances only its own
	 * dialog, and stops once that dialog is no longer current or no longer showing.
	 */
	public void showAddAccountDialog(String title){
		Handler handler = new Handler();
		final AddAccountDialog dialog = new AddAccountDialog(_context);
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				if (dialog != _addAccountDialog || !dialog.isShowing()) {
					return;
				}
				dialog.advanceProgress();
	               handler.postDelayed(this, 5000);
			}
		};
				
		_addAccountDialog = dialog;
		_addAccountDialog.setDialogTitle(title);
		// With no back-button or outside-tap dismissal, the dialog closes only through cancel or
		// finalizeDialog here.
		_addAccountDialog.setCancelable(false);
		_addAccountDialog.show();
	    // The first advance comes after 5000 ms and the rest every 5000 ms after that. For
	    // example, a dialog that is open for 12 seconds advances at 5 s and again at 10 s.
	    final int delay = 5000;
        handler.postDelayed(runner, delay);
	}
	
	/**
	 * Reports two events with the same name, "A-<screen>-Fail-<title>". For example, screen
	 * "Login" with "AddFail" gives "A-Login-Fail-AddFail". Only the bill-pay event carries the
	 * description.
	 */
	public void reportFail(String errorTitle, String errorDescription){
		// event report failure
		BillPayEvent billPayEvent = (BillPayEvent) new BillPayEvent("A-" + _screenName + "-Fail-" + errorTitle, _billBean)
				.addSubEventParam("description", errorDescription);
		Reporter.getInstance(_context).reportEvent(billPayEvent);
		Reporter.getInstance(_context).reportEvent(new AnalyticsEvent(_screenName,"A-" + _screenName + "-Fail-" + errorTitle));
	}
	
	public String getLinkedAccountId(){
		return _linkedAccountID;
	}
	
	/**
	 * Inside a BillPayAbstractActivity it returns a wrapper fragment whose arguments name the real
	 * fragment class and wrap its own bundle. In any other activity it returns the fragment
	 * itself. In both cases the target is parentFragment with SUB_ACTIVITY_SECURITY_FRAGMENT.
	 */
	public static AbstractFragment getSecurityQuestionFragment(AbstractActivity activity, AbstractFragment parentFragment, String swiftId, String accountid, BillBean biller) {
		AbstractFragment abstractFragment;
		Class<VerifyBillerSecurityQuestionFragment> fragmentClass = VerifyBillerSecurityQuestionFragment.class;
		// An instance is made even in the wrapper branch, because the green label and report
		// screen name are read from it.
		VerifyBillerSecurityQuestionFragment fragment = new VerifyBillerSecurityQuestionFragment();
		String batchReportScreenName = fragment.getBatchReportScreenName();
		String greenLabel = fragment.getGreenLabel();
		
		Bundle creationIntent =  VerifyBillerSecurityQuestionFragment.getCreationIntent(activity, accountid, swiftId, biller);
		if (activity instanceof BillPayAbstractActivity) {
			abstractFragment = new BillPayAbstractWrapperFragment();
			creationIntent = BillPayAbstractWrapperFragment.getCreationIntent(activity, fragmentClass, creationIntent, greenLabel, batchReportScreenName);
			abstractFragment.setArguments(creationIntent);
		} else {
			abstractFragment = fragment;
			abstractFragment.setArguments(creationIntent);
		}
		abstractFragment.setTargetFragment(parentFragment, SUB_ACTIVITY_SECURITY_FRAGMENT);
		return abstractFragment;
	}
	
	/**
	 * Built the same way as the security-question fragment, but with the classification items and
	 * SUB_ACTIVITY_CLASSIFICATION_FRAGMENT as the request code.
	 */
	public static AbstractFragment getBillerClassificationFragment(AbstractActivity activity, AbstractFragment parentFragment, String classificationItems, String accountid, BillBean biller) {
		AbstractFragment abstractFragment;
		Class<VerifyBillerClassificationFragment> fragmentClass = VerifyBillerClassificationFragment.class;
		VerifyBillerClassificationFragment fragment = new  VerifyBillerClassificationFragment();
		String batchReportScreenName = fragment.getBatchReportScreenName();
		String greenLabel = fragment.getGreenLabel();

		Bundle creationIntent =  VerifyBillerClassificationFragment.getCreationIntent(activity, accountid, classificationItems, biller);
		if (activity instanceof BillPayAbstractActivity) {
			abstractFragment = new BillPayAbstractWrapperFragment();
			creationIntent = BillPayAbstractWrapperFragment.getCreationIntent(activity, fragmentClass, creationIntent, greenLabel, batchReportScreenName);
			abstractFragment.setArguments(creationIntent);
		} else {
			abstractFragment = fragment;
			abstractFragment.setArguments(creationIntent);
		}
		abstractFragment.setTargetFragment(parentFragment, SUB_ACTIVITY_CLASSIFICATION_FRAGMENT);
		return abstractFragment;
	}
}
