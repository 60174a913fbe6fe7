/*
 * Runs the bill-pay biller setup screen as a fragment. It checks that the bill's first product has
 * lookup flows, builds one input row per field of the "SOLO" flow, and on the done button
 * validates each field and hands the collected parameters to an InquiryButterfliesActivity
 * fragment. The BillBean and flow mode come from the arguments Bundle built by getCreationIntent
 * and are reread on each call rather than cached. Results arriving through onFragmentResume can
 * show an inquiry error, open a user-selection fragment, or rerun the inquiry with the user's
 * choice added to the bean saved by onDoneClick, so onDoneClick must have run before that last
 * kind of result arrives. The tags set on views while building rows are what setSelected and
 * onDoneClick later read back to find values, labels and error views.
 */
package com.elrezo.check.billpay.billers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VerifyBillerActivity extends BillPayFragment {
	private static final String	FLOW_MODE_EXTRA					= "flowMode";
	/**
	 * Tag values put on the label and error TextViews of each field row; setSelected compares
	 * against them to decide which views to clear or hide when a flow is deselected.
	 */
	protected static final String	FIELD_ERROR_TYPE				= "fieldErrorType";
	protected static final String	FIELD_LABEL_TYPE				= "fieldLabelType";
	private static final String		LOG_TAG									= "VerifyBillerActivity";
	/**
	 * Verification bean from the last onDoneClick that passed validation; onFragmentResume appends
	 * the user's selected value to its parameters and reruns the inquiry with it.
	 */
	private BillerVerificationBean	_savedBean;
	/**
	 * Returned by getScreenId; switched to the error screen id once an inquiry error is shown, and
	 * not switched back anywhere in this class.
	 */
	private String								_screenId								= "/BillPay/BillerSetup";
	public static final String		AFTER_FAILURE_AUTO			= "afterFailAuto";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		// The layout is inflated before super.onCreateView, whose returned view is ignored; fonts
		// are applied to the whole inflated tree.
		View v = inflater.inflate(R.layout.verify_biller, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	protected String getGreenLabel() {
		return this.isCreditCard() ? "One-time setup: Provide your credit card number"
				: "One-time setup: Provide your bill information";
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Properties are keyed with "PV-" plus the batch screen name, so "PV-S30" here, then
		// extended with a timestamp and the account, sub-account and due-date values of the
		// argument bill.
		LinkedHashMap<String, String> enterProps = getProps("PV-"
				+ this.getBatchReportScreenName(), this.getBillBeanFromIntent());
		enterProps.put("timestamp", this.getNow());

		String accountId = this.getBillBeanFromIntent().getAccountID();
		enterProps.put("accountID", accountId);

		String subAccountId = this.getBillBeanFromIntent().getBillKey();
		enterProps.put("subAccountID", subAccountId);

		String dueDate = this.getBillBeanFromIntent().getNormalizedDate();
		enterProps.put("dueDate", dueDate);

		return enterProps;
	}

	/**
	 * Screen code used to build the "PV-" key in getEnterProps.
	 */
	public String getBatchReportScreenName() {
		return "S30";
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		// Returns false when none of the three result extras is set, true when an inquiry error is
		// shown, and otherwise the result of the final superclass resume.
		boolean result = false;
		ClientLog.d(LOG_TAG, "onFragmentResume started");
		BillsPayUtils.showRedHeader(this.getMyActivity(),
				this.getGreenLabel(),
				this.shouldShowQuestionMarkInGreenHeader(),
				this.getGreenLableAnimationListener());
		super.onFragmentResume(data);
		TextView errorText;
		if (data != null) {
			String errorInquire = data.getStringExtra("errorInquire");
			String userSelection = data.getStringExtra("userSelection");
			String userSelectedValue = data
					.getStringExtra(UserSelectBillerFragment.USER_SELECTED_OPTION);
			String statusCode = data.getStringExtra("STATUS_CODE");
			// A "notPayable" status takes precedence over every other extra: the dialog's callback
			// sets result code 873 on the host activity and finishes it.
			if ("notPayable".equals(statusCode)) {
				NotPayableDialog dialog = new NotPayableDialog(
						this.getMyActivity(), new Runnable() {
							public void run() {
								getMyActivity().setResult(873);
								getMyActivity().finish();
							}
						});
				dialog.show();
			} else {
				// With no result extras set the method returns false at once and skips the final
				// superclass call.
				if (TextUtils.isEmpty(errorInquire)
						&& TextUtils.isEmpty(userSelection)
						&& TextUtils.isEmpty(userSelectedValue)) {
					return result;
				}
				// An inquiry error switches the screen id, reports a Google pageview, shows the
				// message in errorText and returns true before the final superclass call.
				if (!TextUtils.isEmpty(errorInquire)) {
					_screenId = "/BillPay/BillerSetupError";
					if (this.getMyActivity() != null) {
						this.getMyActivity().reportPageviewGoogle(
								this.getMyActivity().getMyApplication()
										.getReportProperties());
					}
					errorText = (TextView) this.getMyActivity().findViewById(
							R.id.errorText);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(errorInquire);
					return true;
				} else if (!TextUtils.isEmpty(userSelection)) {
					// The extra is removed before acting, so the same Intent, if passed again,
					// does not open the selection screen a second time.
					data.removeExtra("userSelection");
					Intent intent = UserSelectBillerFragment.getCreationIntent(
							this.getMyActivity(), this.getBillBeanFromIntent(),
							userSelection, false, null);
					this.getMyActivity()
							.startFragment(new UserSelectBillerFragment(intent));
				} else if (!TextUtils.isEmpty(userSelectedValue)) {
					data.removeExtra(UserSelectBillerFragment.USER_SELECTED_OPTION);
					// Relies on _savedBean having been set by onDoneClick; the chosen value is
					// added as a "&userSelectionValue=" parameter and a fresh inquiry fragment is
					// started with the same flow mode.
					_savedBean.getParameters().add(
							APIManager.addParam("&userSelectionValue=",
									userSelectedValue));
					Bundle bundle = InquiryButterfliesActivity
							.getCreationArguments(_savedBean,
									this.getFlowMode(), null);
					InquiryButterfliesActivity newFragment = new InquiryButterfliesActivity();
					newFragment.setArguments(bundle);
					this.getMyActivity().startFragment(newFragment);
				}
			}
		}
		result = super.onFragmentResume(data);

		return result;
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		BillPayAbstractActivity myActivity = this.getMyActivity();
		BillBean billBeanFromIntent = this.getBillBeanFromIntent();

		// Only a bean passing validateBillBean gets its titles and fields built, which also
		// guarantees that populateBillerFields finds a first product with a non-empty flow list.
		if (validateBillBean(billBeanFromIntent)) {
			myActivity.reportCheck("BillPayPage_ConfigureBiller", this
					.getMyActivity().getMyApplication().getReportProperties());
			super.doOnActivityCreated(savedInstanceState);

			this.populateBillerTitles();
			this.populateBillerFields(this.getBillBeanFromIntent()
					.getProductConfigBean());

			// The general error text starts hidden.
			this.findViewInFragmentRootView(R.id.errorText).setVisibility(
					View.GONE);
		} else {

			// When the source is push or email, the error event and toast are skipped, but the
			// fragment is still finished with RESULT_FAILED in both cases.
			if (!isFromPushOrEmail()) {

				Reporter.getInstance(myActivity).reportEvent(
						new BillPayEvent("A-S30-NoFlowsError",
								billBeanFromIntent));

				String replacableText = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
						.getText();
				Toast.makeText(myActivity, replacableText, Toast.LENGTH_LONG)
						.show();
			}

			myActivity.finishFragment(this, AbstractActivity.RESULT_FAILED);
		}

	}

	/**
	 * Compares the source recorded by MixpanelEvent against the literal values "push" and "email".
	 */
	private boolean isFromPushOrEmail() {

		return "push".equals(MixpanelEvent.getSource())
				|| "email".equals(MixpanelEvent.getSource());
	}

	/**
	 * Walks the bean, its product config, the first product bean and its lookup flows, stopping at
	 * the first null; returns true only when that first product has at least one flow. Other
	 * products in the list are not examined.
	 */
	private boolean validateBillBean(BillBean billBeanFromIntent) {
		ProductConfigBean productConfigBean = null;
		if (billBeanFromIntent != null) {
			productConfigBean = billBeanFromIntent.getProductConfigBean();
		}
		List<ProductBean> productBeans = null;
		if (productConfigBean != null) {
			productBeans = productConfigBean.getProductBeans();
		}
		ProductBean productBean = null;
		if (productBeans != null && productBeans.size() > 0)

		{
			productBean = productBeans.get(0);
		}
		List<LookupFlowBean> flowBeans = null;
		if (productBean != null) {
			flowBeans = productBean.getLookupFlowBeans();
		}
		if (flowBeans == null || flowBeans.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds a length hint that is appended to the account-number help text. It is set only for a
	 * flow whose name equals flowName exactly and that has exactly one field with a positive
	 * maximum length; if several flows qualify, the last one wins, and otherwise the result is the
	 * empty string. Example: min 10 and max 10 with a mask containing "^[0-9]{" gives " It is 10
	 * digits long."; min 5 and max 12 with any other mask gives " It is between 5 and 12
	 * characters long."
	 */
	public static String getAdditionalString(BillBean billBean, String flowName) {
		ProductConfigBean productConfigBean = billBean.getProductConfigBean();
		List<ProductBean> productBeans = null;
		if (productConfigBean != null) {
			productBeans = productConfigBean.getProductBeans();
		}
		ProductBean productBean = null;
		if (productBeans != null && productBeans.size() > 0)

		{
			productBean = productBeans.get(0);
		}
		List<LookupFlowBean> flowBeans = null;
		if (productBean != null) {
			flowBeans = productBean.getLookupFlowBeans();
		}
		String res = "";
		if (flowBeans != null) {
			for (LookupFlowBean lookupFlowBean : flowBeans) {
				String lookupFlowName = lookupFlowBean.getLookupFlowName();
				if (flowName.equals(lookupFlowName)) {
					List<LookupFlowFieldBean> lookupFlowFieldBeans = lookupFlowBean
							.getLookupFlowFieldBeans();
					if (lookupFlowFieldBeans != null
							&& lookupFlowFieldBeans.size() == 1) {
						LookupFlowFieldBean lookupFlowFieldBean = lookupFlowFieldBeans
								.get(0);
						if (lookupFlowFieldBean.getMaxFieldLEngth() > 0) {
							// A mask containing the literal "^[0-9]{" counts as digits, the same
							// test initField uses to choose the input type.
							String type = "characters";
							if (lookupFlowFieldBean.getFieldMask().contains(
									"^[0-9]{")) {
								type = "digits";
							}
							if (lookupFlowFieldBean.getMinFieldLength() == lookupFlowFieldBean
									.getMaxFieldLEngth()) {
								res = " It is "
										+ lookupFlowFieldBean
												.getMinFieldLength()
										+ " "
										+ type
										+ " long.";
							} else {
								res = " It is between "
										+ lookupFlowFieldBean
												.getMinFieldLength()
										+ " and "
										+ lookupFlowFieldBean
												.getMaxFieldLEngth()
										+ " " + type + " long.";
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Fills the two header labels from the argument bill's first and second lines.
	 */
	private void populateBillerTitles() {
		TextView firstLabel = (TextView) this
				.findViewInFragmentRootView(R.id.verifyBillerFirstLabel);
		TextView secondLabel = (TextView) this
				.findViewInFragmentRootView(R.id.verifyBillerSecondLabel);
		BillBean billBean = this.getBillBeanFromIntent();
		firstLabel.setText(billBean.getFirstLine());
		secondLabel.setText(billBean.getSecondLine());
	}

	/**
	 * Help popup for the question-mark icon beside each field, which proceeds only when
	 * ViewUtil.checkAndDisableView allows it for the fragment's root view with 1000. Credit-card
	 * bills get a fixed card-number text with no note. Other bills get account-number text plus
	 * the length hint from getAdditionalString for the "SOLO" flow, and a note about calling the
	 * biller.
	 */
	protected OnClickListener getQuestionMarkContainer() {
		OnClickListener result = new OnClickListener() {
			public void onClick(View v) {
				if (ViewUtil.checkAndDisableView(getView(), 1000)) {
					if (getMyActivity() != null) {
						getMyActivity().reportEventGoogle("BillPay", "Hint",
								"", 0);
					}
					PopFromViewDialog fromViewDialog = new PopFromViewDialog(
							getMyActivity());
					if (Category.CREDIT_CARDS.equals(getBillBeanFromIntent()
							.getCategory())) {
						fromViewDialog.setHeader("Credit Card Number");
						fromViewDialog
								.setBody("Your credit card number is the 15-16 digit number you see on the front of your credit card.");
						fromViewDialog.hideNote();
					} else {
						fromViewDialog.setHeader("Account Number");
						String text = "You can find your account number on the payment stub of the bill you received in the mail.";
						String additionalString = getAdditionalString(
								getBillBeanFromIntent(), "SOLO");
						fromViewDialog.setBody(text + additionalString);
						fromViewDialog
								.setNote("You may also call your biller by phone to obtain your account number.");
					}
					fromViewDialog.popFromView(v);
				}
			}
		};
		return result;
	}

	/**
	 * Null-safe check that the argument bill's category is Category.CREDIT_CARDS; it decides the
	 * green header text.
	 */
	protected boolean isCreditCard() {
		return this.getBillBeanFromIntent() != null
				&& this.getBillBeanFromIntent().getCategory() != null
				&& Category.CREDIT_CARDS.equals(this.getBillBeanFromIntent()
						.getCategory());
	}

	/**
	 * Only flows named "SOLO", ignoring case, get a row. Each row container and its fields
	 * container are tagged with the flow name, which initRadioButton and onDoneClick use to
	 * identify the chosen flow. The radio button is wired and then hidden, so selection happens
	 * only here through setSelected: for the flow at index 0, or for every SOLO flow when this is
	 * a VerifyBillerWithLinkedPoorCodeActivity. An unselected row keeps its fields disabled and
	 * its radio unchecked.
	 */
	private void populateBillerFields(ProductConfigBean billerBean) {
		ViewGroup layout = (ViewGroup) this
				.findViewInFragmentRootView(R.id.fieldsLayout);
		ProductBean productBean = this.getProductBean(billerBean);
		if (productBean == null || productBean.getLookupFlowBeans() == null) {
			ClientLog.e(LOG_TAG, "product bean or flows are null");
		} else {

			for (int i = 0; i < productBean.getLookupFlowBeans().size(); i++) {
				LookupFlowBean flowBean = productBean.getLookupFlowBeans()
						.get(i);
				if ("SOLO".equalsIgnoreCase(flowBean.getLookupFlowName())) {

					ViewGroup lookupContainer = (ViewGroup) this
							.getLayoutInflater().inflate(
									R.layout.lookup_flow_layout, null);
					lookupContainer.setTag(flowBean.getLookupFlowName());
					layout.addView(lookupContainer);

					lookupContainer.findViewById(R.id.flowRadioBtn)
							.setVisibility(View.VISIBLE);

					RadioButton radioBtn = (RadioButton) lookupContainer
							.findViewById(R.id.flowRadioBtn);
					this.initRadioButton(layout, flowBean, radioBtn);
					radioBtn.setVisibility(View.GONE);
					ViewGroup fieldsContiner = (ViewGroup) lookupContainer
							.findViewById(R.id.fieldsContainer);

					fieldsContiner.setPadding(0, 0, 0,
							ViewUtil.dpToPixels(this.getMyActivity(), 0));
					fieldsContiner.setTag(flowBean.getLookupFlowName());

					List<LookupFlowFieldBean> fields = flowBean
							.getLookupFlowFieldBeans();
					// Each field is told whether it is the only one in its flow, which changes its
					// editor action and its input type.
					for (LookupFlowFieldBean bean : fields) {
						this.initField(productBean, fieldsContiner, bean,
								fields.size() == 1);
					}
					if (i == 0 || this instanceof VerifyBillerWithLinkedPoorCodeActivity) {
						this.setSelected(lookupContainer, true);
					}
				}
			}
			// The done button is wired only when rows were built; if the product bean or its flows
			// are null, this method leaves the button without a listener.
			this.findViewInFragmentRootView(R.id.goToInquireBtn)
					.setOnClickListener(this.getDoneClickListener());
		}

	}

	/**
	 * Appends three views to the flow's fields container in order: a horizontal row holding the
	 * label and help icon, the EditText, and a hidden red error TextView. onDoneClick relies on
	 * the EditText carrying a BIllerFieldAttributeBean tag and on the error view having the id
	 * stored in that bean.
	 */
	public void initField(ProductBean productBean, ViewGroup fieldsContiner,
			LookupFlowFieldBean bean, boolean onlyOneField) {
		BillPayAbstractActivity myActivity = this.getMyActivity();
		LinearLayout linearLayout = new LinearLayout(myActivity);
		// init field label
		TextView fieldLabel = new TextView(myActivity);
		String name = bean.getDisplayFieldName();
		fieldLabel.setText(name);
		fieldLabel.setTextColor(Color.BLACK);
		fieldLabel.setTextSize(15);
		fieldLabel.setPadding(16, 0, 0, 11);
		fieldLabel.setTag(FIELD_LABEL_TYPE);
		linearLayout.addView(fieldLabel);

		ImageView imageView = new ImageView(myActivity);
		imageView.setBackgroundResource(R.drawable.question_mark);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				ViewUtil.dpToPixels(myActivity, 25),
				ViewUtil.dpToPixels(myActivity, 25));
		imageViewParams.setMargins(ViewUtil.dpToPixels(myActivity, 10), 0, 0, 0);
		imageView.setLayoutParams(imageViewParams);
		imageView.setOnClickListener(this.getQuestionMarkContainer());

		linearLayout.addView(imageView);
		linearLayout.setGravity(Gravity.LEFT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		fieldsContiner.addView(linearLayout);

		EditText field = new EditText(myActivity);
		int errorFieldId;
		// The error view id is the field name's hash, negated when negative, so onDoneClick can
		// find the error view again from the id kept in the tag; two fields with equal names get
		// the same id.
		if (bean.getFieldName().hashCode() < 0) {
			errorFieldId = -1 * bean.getFieldName().hashCode();
		} else {
			errorFieldId = bean.getFieldName().hashCode();
		}
		BIllerFieldAttributeBean attrBean = new BIllerFieldAttributeBean(
				bean.getFieldName(), bean.getMinFieldLength(),
				bean.getMaxFieldLEngth(), errorFieldId,
				bean.getDisplayFieldName());
		// The tag must be set before shouldAddOnKeyListener runs, because that method reads it
		// back. Fields start disabled, and only setSelected with true enables them.
		field.setTag(attrBean);
		field.setEnabled(false);
		field.setSingleLine(true);
		field.setEllipsize(TruncateAt.END);

		ClientLog.d("VerifyBillerActivity",
				"bean.getFieldName()=" + bean.getFieldName());
		// The input-type checks are ordered: a name containing "password" wins over a digit mask,
		// which wins over a name containing "phone"; other fields keep the EditText default.
		if (bean.getFieldName().toLowerCase().contains(
				"password")) {
			field.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			field.setTransformationMethod(new PasswordTransformationMethod());
		} else if (bean.getFieldMask().contains("^[0-9]{")) {
			field.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else if (bean.getFieldName().toLowerCase().contains("phone".toLowerCase())){
			field.setInputType(InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		// Fields that qualify get a keyboard-hiding action.
		if (this.shouldAddOnKeyListener(field, productBean.getLookupFlowBeans())) {
			
			field.setOnEditorActionListener(this.getOnActionKeyListener());
		}
		// A single-field flow replaces that listener, since a TextView holds only one editor
		// action listener, so the keyboard action presses the done button instead. Credit-card
		// bills then force a numeric input type, overriding the type chosen above.
		if (onlyOneField) {
			field.setOnEditorActionListener(new OnEditorActionNoDown() {
				@Override
				public boolean onEditorAction(TextView v) {
					View btn = VerifyBillerActivity.this
							.findViewInFragmentRootView(R.id.goToInquireBtn);
					if (btn != null)
						btn.performClick();
					return true;
				}
			});
			if(this.getBillBeanFromIntent() != null && this.getBillBeanFromIntent().isCreditCard()){
				field.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}
		fieldsContiner.addView(field);

		// init field error
		TextView fieldError = new TextView(this.getMyActivity());
		fieldError.setTextColor(Color.RED);
		fieldError.setPadding(16, 11, 0, 0);
		fieldError.setTextSize(12);
		fieldError.setVisibility(View.GONE);
		// The id and the error tag are what onDoneClick and setSelected use to find and hide this
		// view.
		fieldError.setId(errorFieldId);
		fieldError.setTag(FIELD_ERROR_TYPE);
		fieldsContiner.addView(fieldError);
	}

	/**
	 * Clicking the radio selects every child of layout whose tag equals the radio's tag, the flow
	 * name, and deselects every other tagged child; children with no tag are skipped.
	 */
	private void initRadioButton(final ViewGroup layout,
			LookupFlowBean flowBean, RadioButton radioBtn) {
		radioBtn.setTag(flowBean.getLookupFlowName());
		radioBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View radio) {

				for (int i = 0; i < layout.getChildCount(); i++) {

					View childView = layout.getChildAt(i);
					Object childTag = childView.getTag();
					if (childTag != null) {
						if (childTag.equals(radio.getTag())) {
							setSelected(childView, true);
						} else {
							setSelected(childView, false);
						}
					}
				}

			}
		});

	}

	/**
	 * Editor action listener that only hides the soft keyboard and reports the action as handled.
	 */
	protected OnEditorActionListener getOnActionKeyListener() {
		OnEditorActionListener result = new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(TextView v) {
				ViewUtil.hideKeyboard(getMyActivity(), v);
				return true;
			}
		};
		return result;
	}

	/**
	 * True when the flow that BillBean.findLookupFlow returns for "SOLO" has exactly one field, or
	 * when this field's tagged name contains "accountnumber" ignoring case. Example: a field named
	 * "customerAccountNumber" in a two-field flow still qualifies.
	 */
	protected boolean shouldAddOnKeyListener(EditText field,
			List<LookupFlowBean> lookupFlowBeans) {
		LookupFlowBean lookupFlowBean = BillBean.findLookupFlow(
				"SOLO", lookupFlowBeans);
		boolean result = lookupFlowBean != null
				&& lookupFlowBean.getLookupFlowFieldBeans().size() == 1;
		BIllerFieldAttributeBean attrBean = (BIllerFieldAttributeBean) field
				.getTag();
		boolean matchesAccountField = attrBean == null ? false : attrBean
				.getFieldName() == null ? false : attrBean.getFieldName()
				.toLowerCase().contains("AccountNumber".toLowerCase());
		return result || matchesAccountField;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only LinearLayout containers are handled. Selecting enables every child of the fields
	 * container. Deselecting also clears the text of each TextView, EditTexts included, whose tag
	 * is not the label tag, and hides the error views, so labels keep their text. The
	 * label-and-icon row is a LinearLayout, not a TextView, so it is only disabled.
	 */
	private void setSelected(View childView, boolean selected) {
		if (childView instanceof LinearLayout) {
			RadioButton radioBtn = (RadioButton) ((LinearLayout) childView)
					.findViewById(R.id.flowRadioBtn);
			radioBtn.setChecked(selected);
			LinearLayout fieldsContainer = (LinearLayout) childView
					.findViewById(R.id.fieldsContainer);
			for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
				View v = fieldsContainer.getChildAt(i);
				if (!selected && (v instanceof TextView)) {
					// clear the values and errors of a deselected flow
					if (v.getTag() != null
							&& !v.getTag().equals(FIELD_LABEL_TYPE)) {
						((TextView) v).setText("");
					}
					if (v.getTag() != null
							&& v.getTag().equals(FIELD_ERROR_TYPE)) {
						v.setVisibility(View.GONE);
					}
				}
				v.setEnabled(selected);
			}
		}
	}

	/**
	 * Takes the first product only; doOnActivityCreated reaches this path only after
	 * validateBillBean confirmed that this product exists.
	 */
	private ProductBean getProductBean(ProductConfigBean billerBean) {
		return billerBean.getProductBeans().get(0);
	}

	/**
	 * Reads the "billBean" argument on every call; the key must match the one written by
	 * getCreationIntent.
	 */
	protected BillBean getBillBeanFromIntent() {
		return (BillBean) this.getArguments().getSerializable("billBean");
	}

	protected String getFlowMode() {
		return this.getArguments().getString(FLOW_MODE_EXTRA);
	}

	/**
	 * Builds this fragment's argument Bundle; flowMode is passed on unchanged to each inquiry
	 * fragment started from here.
	 */
	public static Bundle getCreationIntent(Activity context,
			BillBean billBean, String flowMode) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("billBean", billBean);
		bundle.putString(FLOW_MODE_EXTRA, flowMode);
		return bundle;
	}

	@Override
	public String getScreenId() {
		return _screenId;
	}

	protected OnClickListener getDoneClickListener() {
		return new OnClickListener() {
			public void onClick(View v) {
				VerifyBillerActivity.this.onDoneClick(v);
			}
		};
	}

	/**
	 * Walks fieldsLayout, then each flow container, then that container's direct LinearLayout and
	 * RadioButton children. Each EditText's text is validated with the bean in its tag; the first
	 * failure shows its message under that field, re-enables the button and stops. Valid non-empty
	 * values are added as "&name=" parameters and empty ones are left out. The flow name comes
	 * from the container whose RadioButton is checked.
	 */
	protected void onDoneClick(View v) {
		ClientLog.d(LOG_TAG, "addBillerButton started");
		// The button is disabled through ViewUtil.checkAndDisableView with 2000; every early
		// return below re-enables it explicitly, while a started inquiry does not.
		if (ViewUtil.checkAndDisableView(v, 2000)) {
			ViewGroup layout = (ViewGroup) this
					.findViewInFragmentRootView(R.id.fieldsLayout);
			BillerVerificationBean verifyBean = new BillerVerificationBean();
			this.findViewInFragmentRootView(R.id.errorText).setVisibility(
					View.GONE);
			List<String> paramters = new ArrayList<String>();
			for (int i = 0; i < layout.getChildCount(); i++) {
				View childView = layout.getChildAt(i);
				if (childView instanceof ViewGroup) {
					ClientLog.d(LOG_TAG,
							"found childView = " + childView.getTag());
					ViewGroup viewGroup = (ViewGroup) childView;
					for (int j = 0; j < viewGroup.getChildCount(); j++) {
						View childViewJ = viewGroup.getChildAt(j);
						if (childViewJ instanceof LinearLayout) {
							LinearLayout viewGroupJ = (LinearLayout) childViewJ;
							for (int k = 0; k < viewGroupJ.getChildCount(); k++) {
								View childViewK = viewGroupJ.getChildAt(k);
								if (childViewK instanceof EditText) {
									BIllerFieldAttributeBean tagAttrBean = ((BIllerFieldAttributeBean) (childViewK
											.getTag()));

									EditText childEdit = (EditText) childViewK;
									String paramLabel = tagAttrBean
											.getFieldName();

									String paramValue = childEdit.getText()
											.toString();
									String validate = tagAttrBean
											.validate(paramValue);
									ClientLog.d(LOG_TAG,
											"Looking for id "
													+ tagAttrBean.getErrorFieldId());
									TextView errorFieldText = (TextView) this
											.findViewInFragmentRootView(tagAttrBean
													.getErrorFieldId());
									if (validate != null) {
										v.setEnabled(true);
										errorFieldText.setVisibility(View.VISIBLE);
										errorFieldText.setText(validate);
										return;
									} else {
										errorFieldText.setVisibility(View.GONE);
										errorFieldText.setText("");
										if (paramValue != null
												&& !paramValue.equals(""))
											paramters
													.add(APIManager.addParam(
															"&" + paramLabel
																	+ "=",
															paramValue));
									}
								}
							}
						} else if (childViewJ instanceof RadioButton) {
							RadioButton rButton = (RadioButton) childViewJ;
							ClientLog.d(LOG_TAG,
									"in radio button "
											+ rButton.isChecked()
											+ " "
											+ childView.getTag().toString());
							ClientLog.d(LOG_TAG,
									"in radio button "
											+ rButton.isChecked()
											+ " "
											+ childViewJ.getTag().toString());
							// If more than one radio is checked, the last container visited
							// decides the flow name.
							if (rButton.isChecked()) {
								verifyBean.setLookupFlowName(childView.getTag()
										.toString());
							}
						}
					}
				}
			}

			verifyBean.setParameters(paramters);
			TextView errorText = (TextView) this
					.findViewInFragmentRootView(R.id.errorText);
			// The bean's own isInValid check runs on the collected parameters and flow name before
			// the missing-flow check.
			if (verifyBean.isInValid()) {

				v.setEnabled(true);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("Please provide required fields");
				return;
			}
			String lookupFlowName = verifyBean.getLookupFlowName();
			if (TextUtils.isEmpty(lookupFlowName)) {
				v.setEnabled(true);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("No lookup flow found");
				return;
			} else {
				errorText.setVisibility(View.GONE);
				errorText.setText("");
			}
			BillBean billBean = this.getBillBeanFromIntent();
			TextView errotText = (TextView) this
					.findViewInFragmentRootView(R.id.errorText);
			errotText.setText("");
			errotText.setVisibility(View.GONE);
			// Kept so that a user selection returned through onFragmentResume can be added to this
			// same bean.
			_savedBean = verifyBean;
			this.startInquiry(verifyBean, billBean);
		}
	}

	@Override
	public String getBillpayTag() {
		return VerifyBillerActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return this.getBillBeanFromIntent();
	}

	/**
	 * Starts InquiryButterfliesActivity as a new fragment with the verification bean and this
	 * fragment's flow mode; the billBean argument is not used here.
	 */
	public void startInquiry(BillerVerificationBean verifyBean, BillBean billBean) {
		Bundle bundle = InquiryButterfliesActivity.getCreationArguments(
				verifyBean, this.getFlowMode(), null);
		InquiryButterfliesActivity newFragment = new InquiryButterfliesActivity();
		newFragment.setArguments(bundle);
		this.getMyActivity().startFragment(newFragment);
	}
}
