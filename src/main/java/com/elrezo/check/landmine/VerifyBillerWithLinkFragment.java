/*
 * Shows a screen where the user sets up a bill in one of two ways: radio button 1 uses the
 * biller's lookup fields, and radio button 2 links an online account with a username and password.
 * When the activity is created, the fragment reads the landmine variant from its arguments and
 * fills in the header texts. It builds EditText fields for each "SOLO" lookup flow, then wires the
 * question-mark popups, the linked-account views (through AddLinkedAccountManager), the Next
 * button and the skip link. On Next, the lookup path validates the fields and starts an inquiry
 * activity for a result. The link path submits the credentials, refreshes the bills list and
 * either starts payment or an automatic inquiry for the matching bill. The bill bean is shared
 * through the hosting BillPayAbstractActivity when there is one, and through the fragment
 * arguments otherwise.
 */
package com.elrezo.check.landmine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.billers.BIllerFieldAttributeBean;
import com.elrezo.check.billpay.billers.BillerVerificationBean;
import com.elrezo.check.billpay.billers.InquiryButterfliesActivity;
import com.elrezo.check.billpay.billers.LookupFlowBean;
import com.elrezo.check.billpay.billers.LookupFlowFieldBean;
import com.elrezo.check.billpay.billers.ProductBean;
import com.elrezo.check.billpay.billers.ProductConfigBean;
import com.elrezo.check.billpay.billers.UserSelectBillerFragment;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.accounts.AddLinkedAccountManager;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.landmine.billconfiguration.BillConfigurationStateLandmineEnum;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.ArrayList;
import java.util.List;

public class VerifyBillerWithLinkFragment extends AbstractFragment{

	/**
	 * Tag value that setSelected checks so label views keep their text when a flow is deselected;
	 * FIELD_ERROR_TYPE tags the per-field error TextViews that initField creates, so setSelected
	 * can hide them.
	 */
	protected static final String FIELD_LABEL_TYPE = "fieldLabelType";
	protected static final String FIELD_ERROR_TYPE = "fieldErrorType";
	/**
	 * Passed to startActivityForResult in startInquiry and matched in onActivityResult to tell
	 * inquiry results apart from the linked-account question screens.
	 */
	public static final int VERIFY_INQUIRY_REQUEST_CODE = 2323;

	/**
	 * Argument keys written by getCreationIntent and read back from getArguments() by the private
	 * getters further down.
	 */
	private static final String MARKETING_DATA_BEAN_EXTRA = "marketingData";
	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";
	private static final String TRACKING_ID_PARAM = "trackingID";
	private static final String FLOW_MODE_EXTRA = "flowMode";
	/**
	 * Created once in initLinkAccountLayout and reused. It owns credential submission, the wait
	 * dialog and failure reporting for the link path.
	 */
	private AddLinkedAccountManager _addLinkedAccountManager;
	/**
	 * Holds the EditText most recently built by initField. Radio 1 moves focus to it, and the Next
	 * button's enabled state reads its text; when a flow has several fields, only the last one is
	 * kept here.
	 */
	private EditText _anonymouseField;
	/**
	 * The verification request from the last Next click that passed validation. onFragmentResume
	 * appends a user selection to its parameters and runs the inquiry again, so it stays null
	 * until that first valid click.
	 */
	private BillerVerificationBean _savedBean;
	/**
	 * Selects which header layout is shown. It must be assigned before populateTitlesAndCheckbox,
	 * which switches on it.
	 */
	private BillConfigurationStateLandmineEnum _LandmineEnum;
	private static final String LOG_TAG = "VerifyBillerWithLinkFragment";

	/**
	 * Packs the landmine bean, bill bean, marketing data, tracking id and flow mode under the same
	 * keys the getters read, so the result is meant to become this fragment's arguments.
	 */
	public static Bundle getCreationIntent(Activity context, String trackingID, MarketingLandMineBean marketingLandMineBean, BillBean billBean, MarketingDataBean data, String flowMode) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(MARKETING_LAND_MIND_BEAN, marketingLandMineBean);
		bundle.putSerializable("billBean", billBean);
		bundle.putSerializable(MARKETING_DATA_BEAN_EXTRA, data);
		bundle.putString(TRACKING_ID_PARAM, trackingID);
		bundle.putString(FLOW_MODE_EXTRA, flowMode);

		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		ClientLog.d(LOG_TAG, "onCreateView started");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View layout = inflater.inflate(R.layout.verify_biller_with_linked_reminder_landmine_layout, container, false);
		FontUtils.setRobotoFont(getActivity(), layout);
		return layout;
	}





	/**
	 * Order matters here. The variant must be known before the titles are set, and the biller
	 * fields must exist before initLinkAccountLayout, because initRadioButtons focuses
	 * _anonymouseField, which initField assigns.
	 */
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		super.doOnActivityCreated(savedInstanceState);
		// Page-view event, for example "PV-SVerifyBillerReminderLandMine".
		Reporter.getInstance(getMyActivity()).reportEvent(new BillPayEvent("PV-" + getBatchReportScreenName(), getPaymentItemBean()));
		MarketingLandMineBean marketingLandMineBean = getMarketingLandMineBeanFromIntent();
		// The component name picks the variant. When no landmine data was passed, variant 1 is
		// used and an error event is reported instead.
		if (marketingLandMineBean!=null) {
			_LandmineEnum = BillConfigurationStateLandmineEnum.valueOfIgnoreCase(marketingLandMineBean.getComponent());
		}else {
			_LandmineEnum = BillConfigurationStateLandmineEnum.BILL_CONFIGURATION_STATE_LANDMINE_1;
			Reporter.getInstance(getMyActivity()).reportEvent(new BillPayEvent("A-" + getBatchReportScreenName() + "-NoMarketingLandMineDataError", getPaymentItemBean()));
			ClientLog.e(LOG_TAG, "Error! no marketing data for " + getBatchReportScreenName());
		}
		populateTitlesAndCheckbox();

		populateLabel();

		populateBillerFields(getPaymentItemBean().getProductConfigBean());

		initQuestionMarks();

		initLinkAccountLayout();
		initGoToInquireButton();
		initSkipLink();
		
	}

	/**
	 * Used as the prefix or category of every event this screen reports.
	 */
	public String getBatchReportScreenName() {
			return "SVerifyBillerReminderLandMine";
	}
	
	/**
	 * Reports the stop-popups event only when the discard checkbox is shown and checked, which can
	 * happen only in the variant 3 layout.
	 */
	@Override
	public void onStop() {
		super.onStop();
		CheckBox checkBox = (CheckBox)findViewInFragmentRootView(R.id.discard_check_box);
		if(checkBox!=null && checkBox.isShown() && checkBox.isChecked()) {
			Reporter.getInstance(getMyActivity()).reportEvent(new Event(Events.USER_STATE_STOP_POPUPS));
		}
	}
	
	@Override
	public String getMyTag() {
		return VerifyBillerWithLinkFragment.class.getSimpleName();
	}
	
    /**
     * Handles three extras in priority order: an inquiry error is shown in errorText, a selection
     * key opens UserSelectBillerFragment, and a selected value re-runs the inquiry. It returns
     * false when none of them is present and true after showing an error; otherwise it returns the
     * superclass result.
     */
    @Override
    public boolean onFragmentResume(Intent data) {
    	ClientLog.d(LOG_TAG, "onFragmentResume started");
	    super.onFragmentResume(data);
	    if(data!=null) {
		    String errorInquire = data.getStringExtra("errorInquire");
		    String userSelectionKey = data.getStringExtra("userSelection");
		    String userSelectionValue = data.getStringExtra(UserSelectBillerFragment.USER_SELECTED_OPTION);

		    if (TextUtils.isEmpty(errorInquire) && TextUtils.isEmpty(userSelectionKey) && TextUtils.isEmpty(userSelectionValue)) {
		    	return false;
		    }

	    	if(!TextUtils.isEmpty(errorInquire)) {
	    		if (getMyActivity() != null) {
	    			getMyActivity().reportPageviewGoogle(getMyActivity().getMyApplication().getReportProperties());
	    		}
		    	TextView errorText = (TextView) findViewInFragmentRootView(R.id.errorText);	
		    	errorText.setVisibility(View.VISIBLE);
		    	errorText.setText(errorInquire);
		    	return true;
	    		
	    	}else 
		    	
		    if(!TextUtils.isEmpty(userSelectionKey)) {
		    	// The extra is removed so the same Intent handled again does not reopen the
		    	// selection screen.
		    	data.removeExtra("userSelection");
		    	Intent creationIntent = UserSelectBillerFragment.getCreationIntent(getMyActivity(), getPaymentItemBean(), userSelectionKey, false, null);
		    	getMyActivity().startFragment(new UserSelectBillerFragment(creationIntent));
	    		
	    	
		    }else if(!TextUtils.isEmpty(userSelectionValue)) {
		    	data.removeExtra(UserSelectBillerFragment.USER_SELECTED_OPTION);
		    	// Depends on _savedBean from an earlier valid Next click; the chosen value is
		    	// added as an extra inquiry parameter.
		    	_savedBean.getParameters().add(APIManager.addParam("&userSelectionValue=", userSelectionValue));
		    	startInquiry(_savedBean, getPaymentItemBean());
		    }
	    }
	    
	   return  super.onFragmentResume(data);
    }

	/**
	 * Builds a length hint for the account popup. It looks only at the first product's flows whose
	 * name equals flowName (case-sensitive), and only a flow with exactly one field and a positive
	 * max length produces text. For example, min 8 and max 8 with a digit mask give " It is 8
	 * digits long."; min 6 and max 10 with another mask give " It is between 6 and 10 characters
	 * long.". Otherwise the result is "".
	 */
	public static String getAdditionalString(BillBean bean, String flowName) {

		ProductConfigBean product = bean.getProductConfigBean();
		List<ProductBean> list = null;
		if (product != null) {
			list = product.getProductBeans();
		}

		ProductBean productBean = null;

		if (list != null && list.size() > 0) {
			productBean = list.get(0);
		}

		List<LookupFlowBean> lookups = null;
		if (productBean != null) {
			lookups = productBean.getLookupFlowBeans();
		}
		String res = "";

		// When several flows match, a later one that qualifies overwrites the text from an earlier
		// one.
		if (lookups != null) {
			for (LookupFlowBean lookup : lookups) {
				String lookupFlowName = lookup.getLookupFlowName();
				if (flowName.equals(lookupFlowName)) {
					List<LookupFlowFieldBean> fields = lookup.getLookupFlowFieldBeans();
					if (fields != null && fields.size() == 1) {
						LookupFlowFieldBean field = fields.get(0);
						if (field.getMaxFieldLEngth() > 0) {
							
							String type;
							// A mask containing "^[0-9]{" counts as numeric. initField uses the
							// same test to choose the input type.
							if (field.getFieldMask().contains("^[0-9]{")) {
								type = "digits";
							}else {
								type = "characters";
							}
							if (field.getMinFieldLength() == field.getMaxFieldLEngth()) {
								res = " It is " + field.getMinFieldLength() + " " + type + " long.";
								
							}
							else {
								res = " It is between " + field.getMinFieldLength() + " and " + field.getMaxFieldLEngth() + " " + type + " long.";
							}
							
						}
					}
				}
			}
			
		}
		return res;
	}

	/**
	 * Sets the texts of both header blocks, resets the discard checkbox to unchecked, and then
	 * shows one block. Variant 2 shows the label block without the checkbox, variant 3 shows it
	 * with the checkbox, and any other variant shows the blue header and the first block.
	 */
	private void populateTitlesAndCheckbox() {
		BillBean billBean = getPaymentItemBean();
		setText(R.id.blue_header_text,ReplacableText.BILL_CONFIGURATION_LANDMINE_BLUE_HEADER_TEXT.getText());
		setText(R.id.first_top_description_line_1, ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_FIRST_LINE.getText());
		setText(R.id.first_top_description_line_2, new StringBuilder().append(billBean.getTitle()).append(" ").append(ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_SECOND_LINE_EXTENTION.getText()).toString());
		setText(R.id.first_top_sub_description, ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE.getText());
		
		setText(R.id.label_top_description_line_1, ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_FIRST_LINE.getText());
		setText(R.id.label_top_description_line_2,new StringBuilder().append(billBean.getTitle()).append(" ").append(ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_SECOND_LINE_EXTENTION.getText()).toString());
		
		setText(R.id.discard_check_box, ReplacableText.BILL_CONFIGURATION_LANDMINE_DISCARD_TEXT.getText());
		
		CheckBox checkView = (CheckBox)findViewInFragmentRootView(R.id.discard_check_box);
		if (checkView!=null) {
			checkView.setChecked(false);
		}
		
		switch (_LandmineEnum) {
			case BILL_CONFIGURATION_STATE_LANDMINE_2:	
		    	hideView(R.id.blue_header);
		    	hideView(R.id.first_top_container);
		    	showView(R.id.label_top_container);
		    	hideView(R.id.discard_check_box);
		    	
				break;
			case BILL_CONFIGURATION_STATE_LANDMINE_3:
		    	hideView(R.id.blue_header);
		    	hideView(R.id.first_top_container);
		    	showView(R.id.label_top_container);
		    	showView(R.id.discard_check_box);
				break;
			default:
		    	showView(R.id.blue_header);
		    	showView(R.id.first_top_container);
		    	hideView(R.id.label_top_container);
		    	hideView(R.id.discard_check_box);
				break;
		}
		
	}
	
	/*
	 * Workaround to be sure we always finding the root view no matter which activity hosting it 
	 */
	@Override
	protected View findViewInFragmentRootView(int id) {
		
		View view;
		final View fragmentRootView = getView();
		if (fragmentRootView == null) {
			view = null;
		}else {
			view = fragmentRootView.findViewById(id);
		}
		
		// The activity lookup is used when the fragment has no view yet or its view lacks the id.
		// In that case the returned view can come from the host's layout rather than this
		// fragment's.
		if (view==null && getMyActivity()!=null) {
			view = getMyActivity().findViewById(id);
		}
		return view;
	}

	/**
	 * Fills the reward texts only when the marketing data carries a payment reward; otherwise
	 * these labels keep the text they already have. The formatted amount is used both in the label
	 * and in the third description line.
	 */
	private void populateLabel() {
		MarketingDataBean marketingDataBean = getMarketingBeanFromIntent();
		if (marketingDataBean!=null && marketingDataBean.getPaymentRewardBean()!=null) {
			PaymentRewardBean paymentRewardBean = marketingDataBean.getPaymentRewardBean();
			String text = ReplacableText.PAYMENT_REWARD__GET.getText();
			setText(R.id.label_first_line, text );
			String formattedAmount = PaymentRewardBean.getFormattedAmount(paymentRewardBean.getAmount());
			setText(R.id.label_second_line, formattedAmount);
			text = ReplacableText.PAYMENT_REWARD__OFF.getText();
			setText(R.id.label_third_line,text);
			text = new StringBuilder().append(ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE_START.getText()).append(formattedAmount).append(ReplacableText.BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE_END.getText()).toString();
			setText(R.id.label_top_description_line_3, text);
		}
	}


	
	/**
	 * Checks that the bean and its category are non-null before asking whether it is a credit
	 * card.
	 */
	private boolean isCreditCard() {
		return getPaymentItemBean()!=null && getPaymentItemBean().getCategory()!=null && getPaymentItemBean().isCreditCard();
	}

	/**
	 * For each lookup flow named "SOLO" (case-insensitive), inflates a container tagged with the
	 * flow name, adds one field and one error view per flow field, and selects the container at
	 * list index 0. Flows with other names are skipped. If the product or its flows are missing,
	 * the method returns before errorText is hidden.
	 */
	private void populateBillerFields(ProductConfigBean billerBean) {

		ViewGroup layout = (ViewGroup)findViewInFragmentRootView(R.id.fieldsLayout);
		ProductBean productBean = getProductBean(billerBean);
		if (productBean == null || productBean.getLookupFlowBeans()==null) {
			ClientLog.e(LOG_TAG, "product bean or flows are null");
			return;
		}
		List<LookupFlowBean> lookupFlowBeans = productBean.getLookupFlowBeans();
		for (int i= 0;i<lookupFlowBeans.size();i++) {
			LookupFlowBean flowBean = lookupFlowBeans.get(i);
			if("SOLO".equalsIgnoreCase(flowBean.getLookupFlowName())) {
				ViewGroup lookupContainer = (ViewGroup)getMyActivity().getLayoutInflater().inflate(R.layout.lookup_flow_layout, null);
				lookupContainer.setTag(flowBean.getLookupFlowName());
				layout.addView(lookupContainer);
				View foundView = lookupContainer.findViewById(R.id.flowRadioBtn);
				// The flow radio button is shown and then set to GONE after its listener is wired.
				// It stays in the container, so setSelected can still check it and
				// onVerifyBillerDoneClick can read the flow name from the checked one.
				foundView.setVisibility(View.VISIBLE);
				
				RadioButton radioBtn = (RadioButton)lookupContainer.findViewById(R.id.flowRadioBtn);
				initRadioButton(layout, flowBean, radioBtn);
				
				radioBtn.setVisibility(View.GONE);
				ViewGroup fieldsContiner = (ViewGroup)lookupContainer.findViewById(R.id.fieldsContainer);
				// The index refers to the whole flow list, so a SOLO flow gets 0dp bottom padding
				// only if it is the list's last entry, and 15dp otherwise.
				if (i==lookupFlowBeans.size()-1) {
					fieldsContiner.setPadding(0, 0, 0, ViewUtil.dpToPixels(getMyActivity(), 0));
				}else {
					fieldsContiner.setPadding(0, 0, 0, ViewUtil.dpToPixels(getMyActivity(), 15));
				}
				
				fieldsContiner.setTag(flowBean.getLookupFlowName());
				List<LookupFlowFieldBean> fields = flowBean.getLookupFlowFieldBeans();
				for (LookupFlowFieldBean bean: fields) {
					initField(productBean, fieldsContiner, bean, fields.size()==1);
				}
				
				// Only a flow at index 0 is selected here. Selection checks its hidden radio and
				// enables its fields, which initField creates disabled.
				if (i==0) {
					setSelected(lookupContainer, true);
				}
			}
			
		}
		findViewInFragmentRootView(R.id.errorText).setVisibility(View.GONE);
	}

	/**
	 * Creates a disabled EditText tagged with a BIllerFieldAttributeBean that holds the name,
	 * length limits and error view id, followed by a hidden red error TextView. The input type
	 * follows the field: password if the name contains "password", text without suggestions if the
	 * mask is numeric, and phone if the name contains "phone".
	 */
	private void initField(ProductBean productBean, ViewGroup fieldsContiner, LookupFlowFieldBean bean, boolean onlyOneField) {
		String name = bean.getDisplayFieldName();
		EditText field = new EditText(getMyActivity());
		field.setHint(name);

		
		// The absolute hash of the field name becomes the error view's id; for example, a hash of
		// -5 gives 5. onVerifyBillerDoneClick finds the error view by this id, so two fields with
		// the same name share one id.
		int errorFieldId = bean.getFieldName().hashCode() < 0 ? bean.getFieldName().hashCode() * -1 : bean.getFieldName().hashCode();  
		BIllerFieldAttributeBean attrBean = new BIllerFieldAttributeBean(bean.getFieldName(),bean.getMinFieldLength(),bean.getMaxFieldLEngth(),errorFieldId,bean.getDisplayFieldName());
		field.setTag(attrBean);
		field.setEnabled(false);
		field.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.m_text_size));
		field.setSingleLine(true);
		field.setEllipsize(TruncateAt.END);
		field.setHintTextColor(getMyActivity().getResources().getColor(R.color.hint_text_color_light));
		ClientLog.d(LOG_TAG, "bean.getFieldName()=" + bean.getFieldName());
		if (bean.getFieldName().toLowerCase().contains("password")) {
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			field.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			if (bean.getFieldMask().contains("^[0-9]{")) {
				field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
			//TYPE_CLASS_PHONE
			else if (bean.getFieldName().toLowerCase().contains("phone".toLowerCase())) {
				field.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
		}
		// Adds an action listener that only hides the keyboard. For single-field flows it is
		// replaced below, because an EditText holds one editor action listener.
		if (shouldAddOnKeyListener(field, productBean.getLookupFlowBeans())) {
			field.setOnEditorActionListener(getOnActionKeyListener());
		}
		
		// Focusing any lookup field checks radio button 1, which switches the screen to the lookup
		// path.
		field.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				RadioButton radio = (RadioButton)findViewInFragmentRootView(R.id.radioButton1);
				if (hasFocus && radio!=null && radio.isEnabled()) {
					radio.setChecked(true);
				}
			}
		});
		
		_anonymouseField = field;
		
		// With a single field, the editor action clicks Next and typing re-evaluates whether Next
		// is enabled. Credit card bills then switch to number input, overriding the type chosen
		// above.
		if (onlyOneField) {
			field.setOnEditorActionListener(new OnEditorActionNoDown() {
				
				@Override
				public boolean onEditorAction(TextView v) {
					View btn = findViewInFragmentRootView(R.id.goToInquireBtn);
					if (btn!=null) {
						btn.performClick();
					}
					return true;
				}
			});
			field.addTextChangedListener(getGenericTextListener());
			if (isCreditCard()) {
				field.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}
		fieldsContiner.addView(field);
		// The error view is added directly after its field. It stays GONE until validation fails,
		// and its tag lets setSelected hide it again.
		TextView fieldError = new TextView(getMyActivity());
		fieldError.setTextColor(Color.RED);
		fieldError.setPadding(16, 11, 0, 0);
		fieldError.setTextSize(12);
		fieldError.setVisibility(View.GONE);
		fieldError.setId(errorFieldId);
		fieldError.setTag(FIELD_ERROR_TYPE);
		fieldsContiner.addView(fieldError);
	}
	

    /**
     * Shared by the lookup field and, through initLinkAccountLayout, by the linked-account fields.
     * Only afterTextChanged acts.
     */
    private TextWatcher getGenericTextListener() {
        return new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    
			}
			public void afterTextChanged(Editable s)
			{
				internalAfterTextChanged(s);
		        
			}
		};
	}

	/**
	 * The Editable argument is not consulted; the state is read from the views.
	 * internalAfterTextChanged(null) is also called when the radio selection changes. Any
	 * exception is caught and ignored, which leaves the button as it was.
	 */
	private void internalAfterTextChanged(Editable s) {
		try {
		boolean b;
		    Button doneBtn = (Button)findViewInFragmentRootView(R.id.goToInquireBtn);
		    b = isNeedToEnableButton(s);
		    
		    doneBtn.setEnabled(b);
		} catch (Exception e) {
			
			
		}
	}

	/**
	 * With radio 1 checked, Next is enabled when _anonymouseField has text. With radio 2 checked,
	 * both username and password must be non-empty. If neither is checked the result is false, and
	 * radio 2 is evaluated last, so its result wins if both are checked.
	 */
	private boolean isNeedToEnableButton(Editable s) {
		boolean result = false;
		
		
		RadioButton radio1 = (RadioButton)findViewInFragmentRootView(R.id.radioButton1);
		if (radio1.isChecked()) {
			if (TextUtils.isEmpty(_anonymouseField.getText().toString())) {
				result = false;
			}else {
				result = true;
			}
		}
		
		RadioButton radio2 = (RadioButton)findViewInFragmentRootView(R.id.radioButton2);
		if (radio2.isChecked()) {
			EditText userName = (EditText)findViewInFragmentRootView(R.id.credentials_username);
			EditText pass = (EditText)findViewInFragmentRootView(R.id.credentials_password);
			if (TextUtils.isEmpty(userName.getText().toString()) || TextUtils.isEmpty(pass.getText().toString())) { 
				
				result = false;
			}else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * A click selects the sibling container whose tag equals the button's flow name and deselects
	 * every other tagged child of the layout. Untagged children are left alone.
	 */
	private void initRadioButton(final ViewGroup layout, LookupFlowBean flowBean, RadioButton radioBtn) {
		radioBtn.setTag(flowBean.getLookupFlowName());
		radioBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View radio) {
				for (int i=0;i<layout.getChildCount();i++) {
					View childView = layout.getChildAt(i);
					Object childTag = childView.getTag();
					if (childTag!=null) {
						if (childTag.equals(radio.getTag())) {
							setSelected(childView, true);
						}else {
							setSelected(childView, false);
						}
					}
				}

			}
		});
	}
	
	private void initQuestionMarks() {
		setOnClick(R.id.accountQuestionMark, getAccountQuestionMarkClickListener());
		setOnClick(R.id.linkQuestionMark, getLinkQuestionMarkClickListener());
	}

	/**
	 * Runs only when ViewUtil.checkAndDisableView(getView(), 1000) returns true. Credit card bills
	 * get fixed header and body texts; other bills get the replaceable account text followed by
	 * the SOLO length hint from getAdditionalString.
	 */
	private OnClickListener getAccountQuestionMarkClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewUtil.checkAndDisableView(getView(), 1000)) {
					reportEvent(getMyActivity(),getPaymentItemBean(), "-accountPopup");
					ViewUtil.hideKeyboard(getMyActivity(), v);
					PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
					if (Category.CREDIT_CARDS.equals(getPaymentItemBean().getCategory())) {
						fromViewDialog.setHeader("Credit Card Number");
						fromViewDialog.setBody("Your credit card number is the 15-16 digit number you see on the front of your credit card.");
						fromViewDialog.hideNote();
					}else {
						fromViewDialog.setHeader("Account Number");
						String text2 = ReplacableText.BILL_CONFIGURATION_LANDMINE_ACCOUNT_NUMBER_POPUP.getText();
						String additionalString = getAdditionalString(getPaymentItemBean(), "SOLO");
						fromViewDialog.setBody(new StringBuilder().append(text2).append(additionalString).toString());
						fromViewDialog.hideNote();
					}
					fromViewDialog.popFromView(v);
				}  
			}
		}; 
	}

	/**
	 * Uses the same guard. It shows the link explanation, with its body parsed as HTML, plus a
	 * note anchored to the tapped view.
	 */
	private OnClickListener getLinkQuestionMarkClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewUtil.checkAndDisableView(getView(), 1000)) {
					reportEvent(getMyActivity(),getPaymentItemBean(), "-linkPopup");
					
					ViewUtil.hideKeyboard(getMyActivity(), v);
					
					PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
					fromViewDialog.setHeader(ReplacableText.LINK_OR_REMIND_QUASETION_DIALOG_TITLE.getText());
					fromViewDialog.setBody(Html.fromHtml(ReplacableText.BILL_CONFIGURATION_LANDMINE_LINK_POPUP.getText()));
					fromViewDialog.setNote(ReplacableText.BILL_CONFIGURATION_LANDMINE_LINK_NOTE_POPUP.getText());
					fromViewDialog.popFromView(v);
				}  
			}
		}; 
	}

	/**
	 * Sends a BillPayEvent and an AnalyticsEvent with the same name. The callers pass names that
	 * start with "-", so "-linkPopup" yields "A-SVerifyBillerReminderLandMine--linkPopup".
	 */
	private void reportEvent(AbstractActivity activity, BillBean billBean,
			String event) {
			Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + getBatchReportScreenName() + "-" + event, getPaymentItemBean()));
			Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "A-" + getBatchReportScreenName() + "-" + event));
	}

	/**
	 * The manager's linked fields get the focus listener, which checks radio 2, and the shared
	 * text watcher, which updates Next. initRadioButtons must come after populateBillerFields has
	 * set _anonymouseField.
	 */
	private void initLinkAccountLayout() {
		if (_addLinkedAccountManager==null) {
			_addLinkedAccountManager = new AddLinkedAccountManager(getMyActivity(), getBatchReportScreenName(), getPaymentItemBean());
		}
		_addLinkedAccountManager.initLinkedConfigurationViews(getView(), getLinkedFocusChangeListener(), getGenericTextListener());
		initRadioButtons();
		
	}
	private void initGoToInquireButton() {
		setText(R.id.goToInquireBtn,ReplacableText.NEXT.getText());
		findViewInFragmentRootView(R.id.goToInquireBtn).setOnClickListener(getDoneClickListener());
	}
	/**
	 * Reports the skip under two event types and then finishes the hosting activity.
	 */
	private void initSkipLink() {
		setText(R.id.skip_link, ReplacableText.U_SKIP_U.getText());
		setOnClick(R.id.skip_link, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Reporter.getInstance(getMyActivity()).reportEvent(new Event("A-" + getBatchReportScreenName() + "-SkipClicked", getTrackingId()));
				Reporter.getInstance(getMyActivity()).reportEvent(new AnalyticsEvent( getBatchReportScreenName(), "SkipClicked"));
				getMyActivity().finish();
			}
		});
		
	}
	/**
	 * Radio 2 is tagged with a temporary object while it is checked, so setRadioChecked (reached
	 * through the checked-change listener) skips requestFocus and does not pull focus from the
	 * field the user just entered. The tag is cleared afterwards.
	 */
	private OnFocusChangeListener getLinkedFocusChangeListener() {
		return new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				RadioButton radio = (RadioButton)findViewInFragmentRootView(R.id.radioButton2);
				if (hasFocus && radio!=null && radio.isEnabled()) {
					radio.setTag(new Object());
					radio.setChecked(true);
					radio.setTag(null);
				}
			}
		};
	}

	/**
	 * One listener serves both buttons. On a check, it checks the chosen button and focuses its
	 * field, unchecks the other, and recomputes the Next state. The final call checks radio 1,
	 * which focuses _anonymouseField.
	 */
	protected void initRadioButtons() {


		final RadioButton radio1 = (RadioButton)findViewInFragmentRootView(R.id.radioButton1);
		final RadioButton radio2 = (RadioButton)findViewInFragmentRootView(R.id.radioButton2);
		final View userNameField = findViewInFragmentRootView(R.id.credentials_username);
		radio1.setText(ReplacableText.NEWS30_FIRST_RADIO.getText());
		radio2.setText(ReplacableText.NEWS30_SECOND_RADIO.getText());
		OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// For example, checking radio2 calls setRadioChecked(radio2, userNameField)
					// and setRadioUnChecked(radio1, _anonymouseField).
					setRadioChecked( buttonView.equals(radio1) ? radio1 : radio2, buttonView.equals(radio1) ? _anonymouseField : userNameField);
					setRadioUnChecked( buttonView.equals(radio1) ? radio2 : radio1, buttonView.equals(radio1) ? userNameField : _anonymouseField);
					internalAfterTextChanged(null);
				}
			}
		};
		radio1.setOnCheckedChangeListener(onCheckedChangeListener );
		radio2.setOnCheckedChangeListener(onCheckedChangeListener );
		setRadioChecked(radio1, _anonymouseField);
		
	}

	private void setRadioUnChecked(RadioButton radio, View view) {
		radio.setChecked(false);
	}

	/**
	 * CompoundButton notifies its checked-change listener only when the state actually changes, so
	 * checking an already checked button does not re-enter the listener. Focus moves only when the
	 * button carries no tag.
	 */
	private void setRadioChecked(RadioButton radio, View view) {
		radio.setTextColor(getResources().getColor(R.color.Black));
		
		radio.setChecked(true);
		if (radio.getTag() == null && view != null) {
			view.requestFocus();
		}
	}	
	protected TextView.OnEditorActionListener getOnActionKeyListener() {
		
		return new OnEditorActionNoDown() {
			
			@Override
			public boolean onEditorAction(TextView v) {
				ViewUtil.hideKeyboard(getMyActivity(), v);
				
				return true;
			}
		};
	}
	
	/**
	 * Returns true when the product has a "SOLO" flow with exactly one field, or when this field's
	 * name contains "accountnumber" in any case. It reads the tag, so initField must set the
	 * attribute bean before calling it.
	 */
	protected boolean shouldAddOnKeyListener(EditText field, List<LookupFlowBean> lookupFlowBeans) {
		boolean result;
		LookupFlowBean lookupFlowBean = BillBean.findLookupFlow("SOLO", lookupFlowBeans);
		result = (lookupFlowBean!=null && lookupFlowBean.getLookupFlowFieldBeans().size()==1);
		boolean matched = false;
		BIllerFieldAttributeBean attrBean = (BIllerFieldAttributeBean) field.getTag();
		boolean result2 = false;
		if (attrBean!=null && attrBean.getFieldName()!=null) {
			result2 = attrBean.getFieldName().toLowerCase().contains("AccountNumber".toLowerCase());
		}
		
		return result || matched || result2;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Applies only to LinearLayout containers. It sets the flow radio and enables or disables
	 * every child. On deselect it clears the text of each tagged TextView other than label views,
	 * which includes the lookup EditTexts tagged with attribute beans, and hides the error views.
	 * Untagged views keep their text.
	 */
	private void setSelected(View childView, boolean selected) {
		if (childView instanceof LinearLayout) {
			RadioButton radioBtn = (RadioButton)((LinearLayout)childView).findViewById(R.id.flowRadioBtn);
			radioBtn.setChecked(selected);
			LinearLayout fieldsContainer = (LinearLayout)childView.findViewById(R.id.fieldsContainer);
			for (int i = 0;i<fieldsContainer.getChildCount();i++) {
				View fieldView = fieldsContainer.getChildAt(i);
				if (!selected && fieldView instanceof TextView) {
					if (fieldView.getTag()!=null && !fieldView.getTag().equals(FIELD_LABEL_TYPE)) {
						((TextView) fieldView).setText("");
					}
					if (fieldView.getTag()!=null &&  fieldView.getTag().equals(FIELD_ERROR_TYPE)) {
						fieldView.setVisibility(View.GONE);
					}
				}
				fieldView.setEnabled(selected);
			}
		}
		
	}

	/**
	 * Always takes the first product bean, so the list is expected to be non-empty.
	 */
	private ProductBean getProductBean(ProductConfigBean billerBean) {
		return billerBean.getProductBeans().get(0);
	}
	
	private MarketingLandMineBean getMarketingLandMineBeanFromIntent() {
		return (MarketingLandMineBean) getArguments().getSerializable(MARKETING_LAND_MIND_BEAN);
	}

	private BillBean getBillBeanFromIntent() {
		return (BillBean) getArguments().getSerializable("billBean");
	}

	
	private MarketingDataBean getMarketingBeanFromIntent() {
		return (MarketingDataBean) getArguments().getSerializable(MARKETING_DATA_BEAN_EXTRA);
	}
	
	private String getFlowMode() {
		return getArguments().getString(FLOW_MODE_EXTRA);
	}

	
	@Override
	public String getScreenId() {
		return LOG_TAG;
	}
	
	/**
	 * Clicks proceed only when ViewUtil.checkAndDisableView(v, 2000) returns true. The validation
	 * failure paths in onVerifyBillerDoneClick call v.setEnabled(true) themselves.
	 */
	protected OnClickListener getDoneClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (ViewUtil.checkAndDisableView(v, 2000)) {
					onDoneClick(v);
				}
			}
		};
	}
	
	/**
	 * Radio 1 takes the lookup path. Any other state reads the four linked-account fields and
	 * submits them through the manager, with callbacks leading to onRefreshSuccess or
	 * onRefreshFail. Any exception on this path is logged and shown as a generic long toast.
	 */
	private void onDoneClick(View v) {
		RadioButton radio1 = (RadioButton)findViewInFragmentRootView(R.id.radioButton1);

		if(radio1.isChecked()) {
			onVerifyBillerDoneClick(v);
		}else {
			try {
				String username = ((EditText)findViewInFragmentRootView(R.id.credentials_username)).getText().toString();
				String password = ((EditText)findViewInFragmentRootView(R.id.credentials_password)).getText().toString();
				String custom1 = ((EditText)findViewInFragmentRootView(R.id.fieldValue1)).getText().toString();
				String custom2 = ((EditText)findViewInFragmentRootView(R.id.fieldValue2)).getText().toString();
				final AbstractActivity activity = getMyActivity();
				
				ServiceCaller<String> serviceCaller = new ServiceCaller<String>() {
					@Override
					public void success(String response) {
						onRefreshSuccess(response);
					}
					
					@Override
					public void failure(Object response, String errorCode) {
						onRefreshFail(activity, (String)response, errorCode, _addLinkedAccountManager.getLinkedAccountId());
					}
				};
				
				// The event source is set before the submit call so that events reported during
				// the link flow carry it.
				MixpanelEvent.setSource("communication");
				_addLinkedAccountManager.doSubmit(username, password, custom1, custom2,  serviceCaller);
    			ViewUtil.hideKeyboard(this);

			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
				String text = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
			}
		}
		
	}


	/**
	 * If the inquiry failed and returned an error, the error is shown and the user stays on the
	 * screen; any other inquiry result code finishes the hosting activity. An OK result from the
	 * security or classification screens continues the account add and returns focus to the
	 * username field. All other request codes go to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VERIFY_INQUIRY_REQUEST_CODE) {
			if (InquiryButterfliesActivity.RESULT_INQUIRE_FAILED == resultCode) {
				String error = data.getStringExtra("errorInquire");
				if (error!=null) {
					TextView errorText = (TextView) findViewInFragmentRootView(R.id.errorText);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(error);
				}

			}else {
				getMyActivity().finish();
			}
		}else if (requestCode == AddLinkedAccountManager.SUB_ACTIVITY_SECURITY_FRAGMENT || requestCode == AddLinkedAccountManager.SUB_ACTIVITY_CLASSIFICATION_FRAGMENT) {
			if (resultCode == Activity.RESULT_OK) {
				_addLinkedAccountManager.doAddAccountSuccess("Processing your data...");
				View v = findViewInFragmentRootView(R.id.credentials_username);
				if (v!=null) {
					v.requestFocus();
				}
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * accountID is the success response of the submit. Fresh bills are fetched, and the bill with
	 * that account id and a payment status is looked for. A configured bill starts payment;
	 * otherwise a bill whose doInquire is "auto" starts an inquiry without a verification bean. In
	 * both cases the previous account is deleted and the new bean stored. If neither is found, the
	 * link option is disabled and an error is shown.
	 */
	private void onRefreshSuccess(String accountID) {
		ClientLog.i(LOG_TAG,"doAddAccountSuccess refresh success");
		final AbstractActivity context = getMyActivity();
		ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {

		

			@Override
			public void success(BillsBean data) {
				boolean success = false;
				List<BillBean> billsList = data.getBillsList();
				for (BillBean bean : billsList) {
					if (bean.getAccountID().equals(accountID)) {
						if (bean.getPaymentStatus() != null) {
							if (bean.getProductConfigBean() != null && bean.getProductConfigBean().isConfigured()) {
								context.reportFacebookAchievedLevel("BillerSetup");
								context.reportAppsFlyerEvent("billerConfig");
								Reporter.getInstance(context).reportEvent(new BillPayEvent("A-PayConfiguredBiller", bean));
								String anonymouseAccountId = getPaymentItemBean().getAccountID();
								deleteAnonymouseAccountAsync(context, anonymouseAccountId);
								// The new bean is stored first because startBillPayFlow reads its
								// button action back through getPaymentItemBean.
								setPaymentItemBean(bean);
								success = true;
								startBillPayFlow(context, bean);
								
								_addLinkedAccountManager.hideWaitDialog();
								break;
							}
							
							ProductConfigBean productConfigBean = bean.getProductConfigBean();
							if ("auto".equals(productConfigBean==null?null:productConfigBean.getDoInquire())) {
								String anonymouseAccountId = getPaymentItemBean().getAccountID();
								deleteAnonymouseAccountAsync(context, anonymouseAccountId);
								setPaymentItemBean(bean);
								success = true;
								// The hosting activity is finished right after the inquiry
								// activity is started.
								startInquiry(null, bean);
								
								_addLinkedAccountManager.hideWaitDialog();
								getMyActivity().finish();
								break;
							}
						}

					}
				}
				// Reached when no bill matched the account id, or when the matching bill was
				// neither configured nor set to auto inquiry.
				if (!success) {
					disableLinkOption();
					_addLinkedAccountManager.reportFail("NoAutoOrPayable",null);
					showFail("", ReplacableText.NEWS30_NO_BEAN_FOUND_ERROR.getText());
					_addLinkedAccountManager.hideWaitDialog();
					
				}
			}
			
			// Deletes the account that was being verified. Success and failure both refresh the
			// aggregate data, so local data is reloaded either way.
			private void deleteAnonymouseAccountAsync(final AbstractActivity context, String accountId) {
				ServiceCaller<Object> caller = new ServiceCaller<Object>() {

					@Override
					public void success(Object data) {
						DataProvider.getInstance(context).refreshData(Urls.getXMLAggrigateUrls());

					}
					@Override
					public void failure(Object data, String description) {
						ClientLog.e(LOG_TAG, "Error deleteing acount " + description);
						DataProvider.getInstance(context).refreshData(Urls.getXMLAggrigateUrls());
					}
				};
				context.getAPIManagerInstance().deleteAccount(context, context.getHandler() , accountId, caller );

			}

			
			
			// The bills refresh itself failed. The wait dialog is closed and the generic
			// difficulties text is shown.
			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "get fresh bills failed " + description);
				_addLinkedAccountManager.hideWaitDialog();
				showFail("", ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
			}
		};
		
		// getFreshData is used so the lookup searches a bills list fetched after the link, not
		// earlier data.
		DataProvider.getInstance(context).getFreshData(Urls.BILLS, caller );
		
	}
	
    /**
     * Reads "questions-type" from the XML response. "Security Question" and "Accounts
     * Classification" open the matching question fragment with this fragment as the target; their
     * results come back through onActivityResult. Any other value reports both values and shows
     * the response's "status-description".
     */
    private void onRefreshFail(AbstractActivity context, String response, String errorCode, String linkedAccountId) {
		final String questionsType = PlainXmlParser.getElementValue(response, "questions-type");
		ClientLog.i(LOG_TAG,"doAddAccountSuccess refresh error code: " + errorCode + "questionsType=" + questionsType);
		_addLinkedAccountManager.hideWaitDialog();
		if ("Security Question".equals(questionsType) ) {
			_addLinkedAccountManager.reportFail("Question",null);
			AbstractFragment firstFragment = AddLinkedAccountManager.getSecurityQuestionFragment(context, this, response, linkedAccountId, getPaymentItemBean());
			context.startFragment(firstFragment);
		}else if ("Accounts Classification".equals(questionsType) ){
			_addLinkedAccountManager.reportFail("Question",null);
			AbstractFragment firstFragment = AddLinkedAccountManager.getBillerClassificationFragment(context, this, response, linkedAccountId, getPaymentItemBean());
			context.startFragment(firstFragment);
		}
		else {
			_addLinkedAccountManager.reportFail("other","questionsType " + questionsType + " errorCode " + errorCode);
			String errorDescription = PlainXmlParser.getElementValue(response, "status-description");
			showFail(errorCode, errorDescription);
		}
	}

	/**
	 * Forces the lookup path: radio 1 is checked, radio 2 disabled and every linked field made
	 * non-focusable. A missing view ends the sequence early, and the exception is only logged.
	 */
	public void disableLinkOption() {
		try {
			((RadioButton)findViewInFragmentRootView(R.id.radioButton1)).setChecked(true);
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
	 * Only the description is displayed, in errorMsg, which is separate from the errorText used by
	 * the lookup path. errorLevel is not shown.
	 */
	private void showFail(String errorLevel, String description) {
		try {
			
			ClientLog.i(LOG_TAG,"showFail started with " + description);
			TextView failView = (TextView)findViewInFragmentRootView(R.id.errorMsg);
			failView.setVisibility(View.VISIBLE);
			failView.setText(description);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG,"Error! ", e);
		}
	
	}

	/**
	 * Once payment methods have loaded, the stored bill's button action is handed to
	 * WebViewInteruptClient. When a tracking id exists, a "&trackingID=" parameter is appended to
	 * the action first.
	 */
	private void startBillPayFlow(final AbstractActivity context, BillBean billBean) {
		DataProvider.getInstance(context).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>() {
			
			@Override
			public void success(PaymentMethodsBean paymentMethodsBean) {
				WebViewInteruptClient client = new WebViewInteruptClient(context);
				
				String trackingId = getTrackingId();
				BillBean bean = getPaymentItemBean();
				String buttonAction = bean.getButtonAction();
				
				if (!TextUtils.isEmpty(trackingId)) {
					buttonAction = new StringBuilder().append(buttonAction).append(APIManager.addParam("&trackingID=", trackingId)).toString();
				}
				client.doInterupt(null, buttonAction);
			}
			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "get payment methods failed");
			}
		}, false );
	}
	
	/**
	 * Walks fieldsLayout from flow containers to their LinearLayout children to the EditTexts
	 * inside, validating each through its attribute bean. The first failure shows that field's
	 * error, re-enables the button and stops. A checked radio that is a direct child of a
	 * container supplies the flow name from the container's tag. Missing fields or a missing flow
	 * show errorText; otherwise the bean is saved in _savedBean and the inquiry starts.
	 */
	private void onVerifyBillerDoneClick(View v) {
		ClientLog.d(LOG_TAG, "addBillerButton started");
		
		ViewGroup layout = (ViewGroup)findViewInFragmentRootView(R.id.fieldsLayout);
		BillerVerificationBean verifyBean = new BillerVerificationBean();
		findViewInFragmentRootView(R.id.errorText).setVisibility(View.GONE);
		List<String> paramters = new ArrayList<String>();
		for (int i = 0;i<layout.getChildCount();i++) {
			View childView = layout.getChildAt(i);
			if (childView instanceof ViewGroup) {
				ClientLog.d(LOG_TAG, "found childView = " + childView.getTag());
				ViewGroup viewGroup = (ViewGroup)childView;
				
				for (int j = 0;j<viewGroup.getChildCount();j++) {
					View childViewJ = viewGroup.getChildAt(j);
					if (childViewJ instanceof LinearLayout) {
						LinearLayout viewGroupJ = (LinearLayout)childViewJ;
						for (int k = 0;k<viewGroupJ.getChildCount();k++) {
							View childViewK = viewGroupJ.getChildAt(k);
							if (childViewK instanceof EditText) {
								BIllerFieldAttributeBean tagAttrBean = ((BIllerFieldAttributeBean)childViewK.getTag());
								EditText childEdit = (EditText)childViewK;
								String paramLabel = tagAttrBean.getFieldName();
								String paramValue = childEdit.getText().toString();
								String validate = tagAttrBean.validate(paramValue);
								ClientLog.d(LOG_TAG, "Looking for id " + tagAttrBean.getErrorFieldId());
								TextView errorFieldText = (TextView)findViewInFragmentRootView(tagAttrBean.getErrorFieldId());
								if (validate != null) {
									v.setEnabled(true);
									errorFieldText.setVisibility(View.VISIBLE);
									errorFieldText.setText(validate);
									return;
								}else {
									errorFieldText.setVisibility(View.GONE);
									errorFieldText.setText("");
									// Empty values pass validation but are not added, so only
									// filled fields are sent as "&name=value" parameters.
									if (paramValue!=null && !paramValue.equals("")) {
										paramters.add(APIManager.addParam("&"+paramLabel+"=",paramValue));
									}
									
									
								}
							}
						}
					}else if (childViewJ instanceof RadioButton) {
						RadioButton rButton = (RadioButton)childViewJ;
						ClientLog.d(LOG_TAG, "in radio button " + rButton.isChecked() + " " + childView.getTag().toString());
						ClientLog.d(LOG_TAG, "in radio button " + rButton.isChecked() + " " + childViewJ.getTag().toString());
						if (rButton.isChecked()) {
							// Only a checked radio sets the flow name. With none checked, the name
							// stays empty and leads to "No lookup flow found" below.
							verifyBean.setLookupFlowName(childView.getTag().toString());
						}
					}
				}
				
			}
		}
		
		verifyBean.setParameters(paramters);

		
		TextView errorText = (TextView) findViewInFragmentRootView(R.id.errorText);
		if(verifyBean.isInValid()) {
			v.setEnabled(true);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText("Please provide required fields");
			
		}else {
			String lookupFlowName = verifyBean.getLookupFlowName();
			if (TextUtils.isEmpty(lookupFlowName)) {
				v.setEnabled(true);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("No lookup flow found");
				
			}else {
				errorText.setVisibility(View.GONE);
				errorText.setText("");
				
				BillBean billBean = getPaymentItemBean();
				TextView errotText = (TextView)findViewInFragmentRootView(R.id.errorText);
				errotText.setText("");
				errotText.setVisibility(View.GONE);
				_savedBean = verifyBean;
				startInquiry(verifyBean, billBean);
			}
			

		}
	}
	

	
	/**
	 * verifyBean is null on the auto inquiry path from onRefreshSuccess. The outcome arrives in
	 * onActivityResult under VERIFY_INQUIRY_REQUEST_CODE.
	 */
	private void startInquiry(BillerVerificationBean verifyBean
			, BillBean billBean) {
		Intent intent = BillPayActivity.getCreationIntent(getMyActivity(), "doInquireWithVerify", billBean, null, verifyBean, "OUT_OF_BILL_PAY_INQUIRE");
		startActivityForResult(intent, VERIFY_INQUIRY_REQUEST_CODE);
		
	}
	
	
	/**
	 * Prefers the host activity's bean when the host is a BillPayAbstractActivity, and otherwise
	 * reads "billBean" from the arguments. setPaymentItemBean writes to the same place, so the two
	 * methods stay consistent.
	 */
	private BillBean getPaymentItemBean() {
		AbstractActivity activity = getMyActivity();
		BillBean res;
		if (activity instanceof BillPayAbstractActivity) {
			res = ((BillPayAbstractActivity) activity).getPaymentItemBean();
		}else {
			res = getBillBeanFromIntent();
		}
		return res;
	}
	private void setPaymentItemBean(BillBean paymentItemBean) {
		AbstractActivity activity = getMyActivity();
		if (activity instanceof BillPayAbstractActivity) {
			((BillPayAbstractActivity) activity).setPaymentItemBean(paymentItemBean);
		}else {
			getArguments().putSerializable("billBean", paymentItemBean);
		}
	}
	
	
}
