/*
 * A bill-pay verification screen offers two options through a pair of radio buttons: the first
 * fills in the biller's lookup fields, and the second links an account using a username, a
 * password and two custom fields. Focus listeners and one shared text watcher select the matching
 * radio and keep the inquire button enabled only while the chosen option's fields are filled. On
 * done, the first option goes to the parent's flow. The second option submits through the
 * linked-account manager, then refreshes bills and opens the next screen, or on failure routes to
 * a question screen or shows an error.
 */
package com.elrezo.check.billpay.billers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.data.accounts.AddLinkedAccountManager;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;

import java.util.List;

public class VerifyBillerWithLinkedPoorCodeActivity extends
		VerifyBillerActivity {

	private static final String LOG_TAG = "VerifyBillerWithLinkedActivity";

	/**
	 * The last EditText built by initField; each call overwrites it. The first radio focuses it
	 * and the button check reads it.
	 */
	private EditText _anonymouseField;
	/**
	 * Created lazily in initLinkAccountLayout and kept, so its linked account id stays available
	 * to the failure and activity-result paths.
	 */
	private AddLinkedAccountManager _addLinkedAccountManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		View res = inflater.inflate(R.layout.verify_biller_with_linked_layout,
				container, false);
		FontUtils.setRobotoFont(getActivity(), res);
		return res;
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		// The parent's setup runs first; initRadioButtons then reads _anonymouseField, which only
		// initField sets, and the null check in setRadioChecked covers the case where it was never
		// set.
		super.doOnActivityCreated(savedInstanceState);
		initLinkAccountLayout();
	}

	@Override
	public void initField(ProductBean productBean, ViewGroup fieldsContiner,
			LookupFlowFieldBean lookupFlowFieldBean, boolean isOnlyOneField) {
		String fieldValue = lookupFlowFieldBean.getDisplayFieldName();
		EditText res = new EditText(getMyActivity());
		res.setHint(fieldValue);

		// bean assotiation
		int fieldErrorId = 0;
		// The error id is the absolute hash of the field name, e.g. a hash of -42 gives 42; the
		// error TextView added below gets this same id, so it can be found again from the field
		// name.
		if (lookupFlowFieldBean.getFieldName().hashCode() <0){
			fieldErrorId = lookupFlowFieldBean.getFieldName().hashCode() * -1;
		}else {
			fieldErrorId = lookupFlowFieldBean.getFieldName().hashCode();
		}

		BIllerFieldAttributeBean controlBean = new BIllerFieldAttributeBean(
				lookupFlowFieldBean.getFieldName(),
				lookupFlowFieldBean.getMinFieldLength(),
				lookupFlowFieldBean.getMaxFieldLEngth(), fieldErrorId,
				lookupFlowFieldBean.getDisplayFieldName());
		res.setTag(controlBean);

		res.setEnabled(true);
		res.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMyActivity()
				.getResources().getDimension(R.dimen.text_size));
		res.setSingleLine(true);
		res.setEllipsize(TextUtils.TruncateAt.END);
		res.setHintTextColor(getMyActivity().getResources().getColor(
				R.color.hint_text_color_light));

		ClientLog.d(LOG_TAG, "bean.getFieldName()="
				+ lookupFlowFieldBean.getFieldName());

		// Only the first matching rule applies: a name containing "password" wins, then a mask
		// containing "^[0-9]{", then a name containing "phone". So "PhoneNumber" with mask
		// "^[0-9]{10}$" gets the no-suggestions text type, not the phone keypad.
		if (lookupFlowFieldBean.getFieldName().toLowerCase()
				.contains("password")) {
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			res.setTransformationMethod(new PasswordTransformationMethod());
		} else if (lookupFlowFieldBean.getFieldMask().contains("^[0-9]{")){
			res.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}else if (lookupFlowFieldBean.getFieldName().toLowerCase()
				.contains("phone".toLowerCase())) {
			res.setInputType(InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}

		// Whether to attach this listener is left to shouldAddOnKeyListener; for a single field it
		// is replaced at the setOnEditorActionListener below, since a TextView keeps only one
		// editor action listener.
		if (shouldAddOnKeyListener(res, productBean.getLookupFlowBeans())) {
			res.setOnEditorActionListener(getOnActionKeyListener());
		}
		
		// Focusing this field selects the first radio, if that radio is enabled, so typing here
		// switches the screen to the first option.
		res.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				RadioButton firstRadio = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
				if (hasFocus && firstRadio != null && firstRadio.isEnabled()){
				     firstRadio.setChecked(true);
				}
			}
		});
		
		_anonymouseField = res;
		if (isOnlyOneField) {
			// With only one field, the editor action clicks the inquire button if it exists and
			// always reports the action as handled.
			res.setOnEditorActionListener(new OnEditorActionNoDown() {	
				@Override
				public boolean onEditorAction(TextView v) {
					View view = findViewInFragmentRootView(R.id.goToInquireBtn);
					if(view!=null){
						view.performClick();
					}
					return true;
				}
			});
			res.addTextChangedListener(getGenericTextListener());
			// For a credit card bill this replaces whatever input type was set above, including
			// the password type, with a plain number type.
			if(getBillBeanFromIntent() != null && getBillBeanFromIntent().isCreditCard()){
				res.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}
		fieldsContiner.addView(res);

		// error text shown below the field
		TextView errorMsg = new TextView(getMyActivity());
		errorMsg.setTextColor(Color.RED);
		errorMsg.setPadding(16, 11, 0, 0);
		errorMsg.setTextSize(12);
		errorMsg.setVisibility(View.GONE);
		errorMsg.setId(fieldErrorId);
		// The tag marks this view as a field error view, apart from the EditText, whose tag is the
		// attribute bean.
		errorMsg.setTag("fieldErrorType");
		fieldsContiner.addView(errorMsg);
	}

	private void initLinkAccountLayout() {
		// Built only once, so running this setup again reuses the same manager and its state.
		if(_addLinkedAccountManager == null){
			_addLinkedAccountManager = new AddLinkedAccountManager(getMyActivity(),  getBatchReportScreenName(), getBillBeanFromIntent());
		}
		_addLinkedAccountManager.initLinkedConfigurationViews(getView(), getLinkedFocusChangeListener(), getGenericTextListener());
		initRadioButtons();
	}

	private View.OnFocusChangeListener getLinkedFocusChangeListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The radio's tag is set to a non-null value while it is checked, so
				// setRadioChecked skips requestFocus and focus stays on the linked field the user
				// just entered; the tag is then cleared.
				RadioButton checkBox = (RadioButton) findViewInFragmentRootView(R.id.radioButton2);
				if (hasFocus && checkBox != null && checkBox.isEnabled()){
				    checkBox.setTag(new Object());
				    checkBox.setChecked(true);
				    checkBox.setTag(null);
				}
			}
		};
	}

	/**
	 * Both radios share one listener. On a check it checks that radio and focuses its field,
	 * unchecks the other, and recomputes the button; unchecks fire the listener with false and are
	 * ignored.
	 */
	protected void initRadioButtons() {

		final RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
		final RadioButton radio2 = (RadioButton) findViewInFragmentRootView(R.id.radioButton2);

		final View userNameField =findViewInFragmentRootView(R.id.credentials_username);
		radio1.setText(ReplacableText.NEWS30_FIRST_RADIO.getText());
		radio2.setText(ReplacableText.NEWS30_SECOND_RADIO.getText());
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true){
					setRadioChecked(buttonView.equals(radio1) ? radio1 : radio2, 
							buttonView.equals(radio1) ? _anonymouseField : userNameField);
					setRadioUnChecked(buttonView.equals(radio1) ? radio2 : radio1, 
							buttonView.equals(radio1) ? userNameField : _anonymouseField);
					internalAfterTextChanged(null);
				}
			}
		};
		radio1.setOnCheckedChangeListener(onCheckedChangeListener);
		radio2.setOnCheckedChangeListener(onCheckedChangeListener);
		// The first radio is the default. The listener is already attached, so if the radio was
		// not checked this also unchecks the second radio and updates the button.
		setRadioChecked(radio1, _anonymouseField);
		View questionContainer = findViewInFragmentRootView(R.id.questionMark);
		questionContainer.setOnClickListener(getQuestionMarkContainer());
	}

	private void setRadioUnChecked(RadioButton radioToSet, View fieldToSet) {
		// Only clears the check; the field is left as it is.
		radioToSet.setChecked(false);
	}

	private void setRadioChecked(RadioButton radioToSet, View fieldToSet) {
		radioToSet.setTextColor(getResources().getColor(R.color.Black));
		radioToSet.setChecked(true);
		
		// A non-null tag means the check came from the linked field's focus listener, so focus is
		// not moved.
		if(radioToSet.getTag() == null && fieldToSet!=null){
			fieldToSet.requestFocus();
		}
	}
	
	@Override
	protected String getGreenLabel() {
		return isCreditCard() ? "One-time setup: Provide your credit card info" :super.getGreenLabel();
	}

	private TextWatcher getGenericTextListener() {
		TextWatcher res = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				internalAfterTextChanged(s);
			}
		};
		return res;
	}

	/**
	 * The button state is rebuilt from the current field contents, so callers may pass null. Any
	 * exception, such as a missing button, is swallowed.
	 */
	private void internalAfterTextChanged(Editable text) {
		try {
			Button enterBtn = (Button) findViewInFragmentRootView(R.id.goToInquireBtn);
			enterBtn.setEnabled(isNeedToEnableButton(text));
		} catch (Exception e) {
		}
	}

	/**
	 * The first radio needs a non-empty anonymous field; the second needs both username and
	 * password non-empty, e.g. "a" and "" gives false. With neither checked the result is false.
	 * The second radio is checked last, so its result takes priority.
	 */
	protected boolean isNeedToEnableButton(Editable text) {
		boolean res = false;
		RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
		if (radio1.isChecked()) {		
			res = TextUtils.isEmpty(_anonymouseField.getText().toString()) ? false : true;
		}
		RadioButton radio2 = (RadioButton) findViewInFragmentRootView(R.id.radioButton2);
		if (radio2.isChecked()) {
			EditText userNAmeField = (EditText) findViewInFragmentRootView(R.id.credentials_username);
			EditText passwordField = (EditText) findViewInFragmentRootView(R.id.credentials_password);
			if (!TextUtils.isEmpty(userNAmeField.getText().toString()) &&
					!TextUtils.isEmpty(passwordField.getText().toString())) {
				res = true;
			} else {
				res = false;
			}
		}
		return res;
	}

	@Override
	protected void onDoneClick(View v) {
		// skip the linked method here
		RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
		// The first option keeps the parent's anonymous lookup; only the second goes through
		// linking.
		if (radio1.isChecked()) {
			super.onDoneClick(v);
		} else {
			try {
				final String username = ((EditText) findViewInFragmentRootView(R.id.credentials_username))
						.getText().toString();
				final String password = ((EditText) findViewInFragmentRootView(R.id.credentials_password))
						.getText().toString();


				final String custom1 = ((EditText) findViewInFragmentRootView(R.id.fieldValue1))
						.getText().toString();
				final String custom2 = ((EditText) findViewInFragmentRootView(R.id.fieldValue2))
						.getText().toString();

				final BillPayAbstractActivity activit = getMyActivity();
				// On success the new account id drives the bills refresh. On failure, data is cast
				// to String as the raw response, which onRefreshFail parses for its question type.
				ServiceCaller<String> serviceCaller = new ServiceCaller<String>() {
					@Override
					public void success(String accountId) {
						onRefreshSuccess(accountId);
					}

					@Override
					public void failure(Object data, String description) {
						onRefreshFail(activit, (String) data, description, _addLinkedAccountManager.getLinkedAccountId());
					}
				};

				_addLinkedAccountManager.doSubmit(username, password, custom1, custom2, serviceCaller);

				// The keyboard is hidden once the submit has been handed off.
				ViewUtil.hideKeyboard(this);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
				String message = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both question screens come back under these request codes. Only RESULT_OK resumes the
		// add-account process and refocuses the username; other result codes for them do nothing.
		// All other requests go to the parent's handler.
		if (requestCode == AddLinkedAccountManager.SUB_ACTIVITY_SECURITY_FRAGMENT
				|| requestCode == AddLinkedAccountManager.SUB_ACTIVITY_CLASSIFICATION_FRAGMENT) {
			if (resultCode == Activity.RESULT_OK) {
				_addLinkedAccountManager.doAddAccountSuccess("Processing your data...");
				final View username = findViewInFragmentRootView(R.id.credentials_username);
				if (username!=null){
					username.requestFocus();
				}
			}
		} else {
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fetches fresh bills and looks for the bill whose account id matches the new linked account
	 * and whose payment status is set. If it is configured, the payment flow starts; if not, a
	 * doInquire of "auto" opens the inquiry screen. The loop stops at the first such success.
	 */
	private void onRefreshSuccess(final String accountID) {
		ClientLog.i(LOG_TAG, "doAddAccountSuccess refresh success");

		final BillPayAbstractActivity context = getMyActivity();
		ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
			@Override
			public void success(BillsBean data) {
				List<BillBean> billsList = data.getBillsList();

				// go to next screen to ask for missing info in case
				// there are some:
				boolean success = false;
				for (BillBean bean : billsList) {
					if (bean.getAccountID().equals(accountID)) {
						if (bean.getPaymentStatus() != null) {
							if (bean.getProductConfigBean()!=null && bean.getProductConfigBean().isConfigured()) {
								//Reported only in this case
								context.reportFacebookAchievedLevel("BillerSetup");
								context.reportAppsFlyerEvent("billerConfig");
								Reporter.getInstance(context).reportEvent(new BillPayEvent("A-PayConfiguredBiller", bean));
								// The bill from the intent is the anonymous account, which is
								// deleted once the linked one is usable.
								final String anonymouseAccountId = getBillBeanFromIntent().getAccountID();
								//delete the anonymouse account
								deleteAnonymouseAccountAsync(context, anonymouseAccountId);

								success = true;
								context.setPaymentItemBean(bean);
								startBillPayFlow(context, bean);
								// The wait dialog is hidden once the payment flow has been
								// started; that flow then loads its own data asynchronously.
								_addLinkedAccountManager.hideWaitDialog();
								break;
							} else {
								ProductConfigBean config = bean.getProductConfigBean();
								String type = config == null ? null : config.getDoInquire();
								if ("auto".equals(type)) {
									final String anonymouseAccountId = getBillBeanFromIntent().getAccountID();
									deleteAnonymouseAccountAsync(context, anonymouseAccountId);
									success = true;
									context.setPaymentItemBean(bean);

									Bundle butterflyArguments = InquiryButterfliesActivity.getCreationArguments(null, getFlowMode(), null);
									InquiryButterfliesActivity butterFly = new InquiryButterfliesActivity();
									butterFly.setArguments(butterflyArguments);
									// Pops one screen, this one, and opens the inquiry screen in
									// its place.
									context.popThenStartFragment(butterFly, 1);
									_addLinkedAccountManager.hideWaitDialog();
									break;
								}
							}
						}
					}
				}

				// No usable match: the link option is disabled so the user falls back to the first
				// option, and the error text is shown.
				if (!success) {
					disableLinkOption();
					_addLinkedAccountManager.reportFail("NoAutoOrPayable", null);
					showFail("", ReplacableText.NEWS30_NO_BEAN_FOUND_ERROR.getText());
					_addLinkedAccountManager.hideWaitDialog();
				}
			}

			// The aggregate data is refreshed whether or not the delete succeeds, so the bills
			// list reflects the server either way.
			private void deleteAnonymouseAccountAsync(final BillPayAbstractActivity context, String accountId) {
				ServiceCaller<Object> caller = new ServiceCaller<Object>() {
					@Override
					public void success(Object data) {
						DataProvider.getInstance(context).refreshData(
								Urls.getXMLAggrigateUrls());
					}

					@Override
					public void failure(Object data, String description) {
						ClientLog.e(LOG_TAG, "Error deleteing acount "+description);
						DataProvider.getInstance(context).refreshData(
								Urls.getXMLAggrigateUrls());
					}
				};
				context.getAPIManagerInstance().deleteAccount(context, context.getHandler(), accountId, caller);
			}

			@Override
			public void failure(Object data, String description) {
				_addLinkedAccountManager.hideWaitDialog();
				showFail(description, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			}
		};

		DataProvider.getInstance(context).getFreshData(
				Urls.BILLS, caller);
	}

	private void onRefreshFail(BillPayAbstractActivity context, String errorRestResponse, String errorCode, String linkedAccountId) {
		// The question type read from the XML response picks the next step: "Security Question"
		// and "Accounts Classification" each open their own screen, given the raw response and
		// linked account id. Anything else is reported and shows the response's
		// status-description.
		String questionsType= PlainXmlParser.getElementValue(errorRestResponse, "questions-type");
		ClientLog.i(LOG_TAG, "doAddAccountSuccess refresh error code: "+errorCode+"questionsType="+questionsType);
		_addLinkedAccountManager.hideWaitDialog();
		AbstractFragment nextFragment;

		if("Security Question".equals(questionsType)){
			_addLinkedAccountManager.reportFail("Question", null);
			nextFragment = AddLinkedAccountManager.getSecurityQuestionFragment(context, this, errorRestResponse, linkedAccountId, getPaymentItemBean());
			context.startFragment(nextFragment);
		}else if("Accounts Classification".equals(questionsType)){
			_addLinkedAccountManager.reportFail("Question", null);
			nextFragment = AddLinkedAccountManager.getBillerClassificationFragment(context, this, errorRestResponse, linkedAccountId, getPaymentItemBean());
			context.startFragment(nextFragment);
		}else {
			_addLinkedAccountManager.reportFail("other", "questionsType "+questionsType+" errorCode "+errorCode);
			String errorDescription = PlainXmlParser.getElementValue(errorRestResponse, "status-description");
			showFail(errorCode, errorDescription);
		}
	}

	/**
	 * Forces the first option. The linked fields are made unfocusable so their focus listener can
	 * no longer reselect the disabled second radio. Any exception is logged.
	 */
	public void disableLinkOption() {
		try {
			final RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
			radio1.setChecked(true);
			findViewInFragmentRootView(R.id.radioButton2).setEnabled(false);
			findViewInFragmentRootView(R.id.credentials_username).setFocusable(false);
			findViewInFragmentRootView(R.id.credentials_password).setFocusable(false);
			findViewInFragmentRootView(R.id.fieldValue1).setFocusable(false);
			findViewInFragmentRootView(R.id.fieldValue2).setFocusable(false);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "error!", e);
		}
	}

	/**
	 * Only the description is displayed, in the screen's errorMsg view.
	 */
	private void showFail(String errorCode, String errorDescription) {
		try {
			ClientLog.i(LOG_TAG, "showFail started with " + errorDescription);
			TextView errorMsg = (TextView) findViewInFragmentRootView(R.id.errorMsg);
			errorMsg.setVisibility(View.VISIBLE);
			errorMsg.setText(errorDescription);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error! ", e);
		}
	}

	@Override
	public String getBillpayTag() {
		return VerifyBillerWithLinkedPoorCodeActivity.class.getSimpleName();
	}
	
	@Override
	public String getBatchReportScreenName() {
		// Used as the report screen name and passed to the linked-account manager.
		return "S30Linked";
	}
	
	/**
	 * Defers a popThenStartFragment call, holding the target screen and how many screens to pop.
	 */
	private class RunNextFragment implements Runnable {
		final BillPayFragment _nextFragment;
		final int _fragmentsToPop;
		
		public RunNextFragment(BillPayFragment nextFragment,  int fragmentsToPop) {
			super();
			this._nextFragment = nextFragment;
			this._fragmentsToPop = fragmentsToPop;
		}

		@Override
		public void run() {
			getMyActivity().popThenStartFragment(_nextFragment, _fragmentsToPop);
		}
	}

	/**
	 * Loads payment methods, then marketing data, then lets the selector choose the payment screen
	 * for this bill, which replaces the current screen. If marketing data fails, the step still
	 * runs with null marketing data. If payment methods fail, the error is only logged.
	 */
	protected void startBillPayFlow(final BillPayAbstractActivity context, final BillBean billBean) {
		//1. Go for list of payment methods
		DataProvider.getInstance(context).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>() {
			@Override
			public void success(final PaymentMethodsBean paymentMethodsBean) {
				//Create the marketing data caller
				ServiceCaller<MarketingDataBean> marketingCaller = new ServiceCaller<MarketingDataBean>() {
					@Override
					public void success(MarketingDataBean marketingDataBean) {
						// The screen may have been detached while the data loaded; in that case
						// there is no activity to navigate with, so the step stops.
						if (getMyActivity() == null) {
							return;
						}

						//3. Select the option for current Biller
						PaymentMethodsScreensSelector paymentMethodsScreensSelector = new PaymentMethodsScreensSelector(context, billBean, paymentMethodsBean, marketingDataBean);

						//4. Create the screen
						BillPayFragment nextFragment = paymentMethodsScreensSelector.getScreen();
						getMyActivity().popThenStartFragment(nextFragment, 1);
					}

					@Override
					public void failure(Object data, String description) {
						success(null);
					}
				};

				//2. Get the Marketing Data
				DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, marketingCaller, false);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "get payment methods faild");
			}
		}, false);
	}
}
