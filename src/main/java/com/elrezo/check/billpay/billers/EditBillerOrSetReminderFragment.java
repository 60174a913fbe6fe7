/*
 * Lets the user set a bill's reminder due date and frequency and, in edit mode, re-enter the
 * biller's lookup fields before starting an inquiry. At start it builds the layout from the bill
 * bean, which comes from the hosting bill-pay activity or else from the arguments, reports a page
 * view, and ties the date field to a date picker dialog. Done first sends the reminder, or skips
 * the request when nothing changed, then refetches bills. In remind-only mode it then finishes
 * with RESULT_DUE_DATE_SET; otherwise it validates the typed fields and starts an inquiry
 * fragment. The inquiry's answer comes back through onFragmentResume, which shows an error, opens
 * a selection screen, or reruns the inquiry with the chosen value held in _savedBean.
 */
package com.elrezo.check.billpay.billers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.dialogs.MyDatePickerDialog;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.UpdateAnonymouseDueDateServiceCaller;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Needs arguments that hold the screen mode, and may hold a bill bean under billBean and a flow
 * mode under flowMode.
 */
public class EditBillerOrSetReminderFragment extends AbstractFragment{

	private static final String LOG_TAG = "EditBillerOrSetReminder";
	private static final String SCREEN_MODE_EXTRA = "screenMode";
	private static final String FLOW_MODE_EXTRA = "flowMode";
	protected static final String FIELD_LABEL_TYPE = "fieldLabelType";
	protected static final String FIELD_ERROR_TYPE = "fieldErrorType";
	/**
	 * finish passes this code to the host activity's setResult, with the current bill bean as the
	 * billBean extra.
	 */
	public static final int RESULT_DUE_DATE_SET = 10004;
	public static final int RESULT_ACCOUNT_NUMBER_SET = 10005;
	public static final int RESULT_BOTH_DUE_DATE_AND_ACCOUNT_NUMBER_SET = 10006;
	/**
	 * Set by EditBiller just before the first inquiry starts, and null until then;
	 * onFragmentResume adds the user's selected option to its parameters and sends it again.
	 */
	private BillerVerificationBean _savedBean;
	/**
	 * initEditText sets this from the bill, or to today, so it is non-null by the time Done
	 * compares it with the stored date.
	 */
	private Calendar _dueDate = null;
	/**
	 * Non-null while the picker is open, so the click and focus listeners, which can both fire,
	 * don't open a second dialog; every exit from the dialog sets it back to null.
	 */
	private MyDatePickerDialog _datePickerDialog;
	/**
	 * Frequency that was last shown or sent; setReminderToBiller compares the spinner with it to
	 * tell whether anything changed.
	 */
	private ReminderFrequency _frequency;
	

	/**
	 * Builds the fragment arguments: the bill bean, read when the host is not a bill-pay activity,
	 * and the mode that getScreenMode reads back. No flow mode is put, so getFlowMode returns null
	 * for a fragment built only from this bundle.
	 */
	public static Bundle getCreationIntent(Activity context, BillBean billBean, EditBillerOrSetReminderScreenMode screenMode)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("billBean", billBean);
		bundle.putSerializable(SCREEN_MODE_EXTRA, screenMode);
		return bundle;
	}
	
	/**
	 * REMIND_ONLY hides the account title and the lookup fields, and finishes as soon as the
	 * reminder is saved.
	 */
	public enum EditBillerOrSetReminderScreenMode
	{
		SCREEN_MODE_EDIT_OR_REMIND, SCREEN_MODE_REMIND_ONLY	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		ClientLog.d(LOG_TAG, "onCreateView started");	
		View layout = inflater.inflate(R.layout.edit_biller_or_set_reminder_layout, container, false);
		// Applies the Roboto font to the whole inflated layout before it is returned.
		FontUtils.setRobotoFont(getActivity(), layout);
		return layout;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle bundle)
	{
		initLayout();
		BillBean billBean = getPaymentItemBean();
		FragmentActivity activity = getActivity();
		// The page-view name is "PV-" plus the screen name, for example "PV-SRemind" in
		// remind-only mode.
		Reporter.getInstance(activity).reportEvent(new BillPayEvent("PV-" +getBatchReportScreenName(getScreenMode()),billBean));
		Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(getBatchReportScreenName(getScreenMode()), getBatchReportScreenName(getScreenMode())));
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		ClientLog.d(LOG_TAG, "onFragmentResume started");
        // Kept as the return value when no intent came back, or when a selection branch has
        // started the next fragment.
        boolean result = super.onFragmentResume(data);

        /* Check if we got the response from Inquiry screen */
        if (data != null) {

      	  // Three extras the inquiry flow may return. Only one is acted on, checked in this order:
      	  // error text, selection data, then the chosen value.
      	  String description = data.getStringExtra("errorInquire");
      	  String userSelectionData = data.getStringExtra("userSelection");
	      String userSelectedValue = data.getStringExtra(UserSelectBillerFragment.USER_SELECTED_OPTION);
      	  
	      // When none of the three is set, the method returns false and super's result is dropped.
	      if (!TextUtils.isEmpty(description) || !TextUtils.isEmpty(userSelectionData) || !TextUtils.isEmpty(userSelectedValue)) {
	    	  if (!TextUtils.isEmpty(description)) {
	    		  TextView errorText = (TextView) getMyActivity().findViewById(R.id.errorText);
	    		  errorText.setVisibility(View.VISIBLE);
	    		  errorText.setText(description);
	    		  // An inquiry error is shown here and returns true at once.
	    		  return true;
	    	  }
	    	  
	    	  /* Check if we got a response with user selection data */
	    	  if (!TextUtils.isEmpty(userSelectionData)) {
        		  // Removed so that if the same intent is seen again, the selection screen is not
        		  // started a second time.
        		  data.removeExtra("userSelection");
        		  Intent creationIntent = UserSelectBillerFragment.getCreationIntent(getMyActivity(), getPaymentItemBean(), userSelectionData, false, null);
    			  UserSelectBillerFragment nextFragment = new UserSelectBillerFragment(creationIntent);
    			  getMyActivity().startFragment(nextFragment);	    		  
	    	  }
	    	  else if(!TextUtils.isEmpty(userSelectedValue)) {
	    		  data.removeExtra(UserSelectBillerFragment.USER_SELECTED_OPTION);
	    		  // Depends on _savedBean having been filled by EditBiller. The chosen value is
	    		  // added as a "&userSelectionValue=" parameter, and the same verification bean is
	    		  // sent again.
	    		  _savedBean.getParameters().add(APIManager.addParam("&userSelectionValue=", userSelectedValue));
	    		  Bundle bundle = InquiryButterfliesActivity.getCreationArguments(_savedBean, getFlowMode(), null);
	    		  InquiryButterfliesActivity nextFragment = new InquiryButterfliesActivity();
	    		  nextFragment.setArguments(bundle);
	    		  getMyActivity().startFragment(nextFragment);
	    	  }
	      }
	      else {
	    	  return false;
	      }
        }
        return result;
	}	
		
	/**
	 * Gives "SRemind" for remind-only and "SRemindOrEdit" otherwise; every reported event name is
	 * built from it. screenMode must not be null, since equals is called on it.
	 */
	public String getBatchReportScreenName(EditBillerOrSetReminderScreenMode screenMode)
	{
		return screenMode.equals(EditBillerOrSetReminderScreenMode.SCREEN_MODE_REMIND_ONLY) ? "SRemind" : "SRemindOrEdit";	
	}
			
	@Override
	public String getScreenId() {
		return "EditBillerOrSetReminderFragment";
	}
	
	/**
	 * Looks first in the hosting bill-pay activity, else in the arguments, so both ways of hosting
	 * the fragment read the same bean.
	 */
	private BillBean getPaymentItemBean() {
		BillBean res = null;
		
		AbstractActivity activity = getMyActivity();
		if (activity instanceof BillPayAbstractActivity) {
			res = ((BillPayAbstractActivity)activity).getPaymentItemBean();
		}
		else {
			res = (BillBean) getArguments().getSerializable("billBean");
		}
		
		return res;
	}

	
	
	
	/**
	 * Writes to the same place getPaymentItemBean reads, so later reads and setResult see the
	 * refreshed bean.
	 */
	private void setPaymentItemBean(BillBean billBean)
	{
		AbstractActivity activity = getMyActivity();
		if (activity instanceof BillPayAbstractActivity) {
			((BillPayAbstractActivity)activity).setPaymentItemBean(billBean);	
		}
		else {
			getArguments().putSerializable("billBean", billBean);
		}	
	}	
	
	/**
	 * May be null when the arguments carry no flow mode; it is passed as is to the inquiry
	 * fragment.
	 */
	protected String getFlowMode()
	{
		return getArguments().getString(FLOW_MODE_EXTRA);
	}
	
	protected EditBillerOrSetReminderScreenMode getScreenMode()
	{
		return (EditBillerOrSetReminderScreenMode) getArguments().getSerializable(SCREEN_MODE_EXTRA);
	}
			

	/**
	 * The titles, the date field and the lookup fields all read the bill bean. The buttons are
	 * wired last, once every view they use exists.
	 */
	private void initLayout() {
		initTitles();
		initEditText();
		initFreqAdapter();
		populateBillerFields(getPaymentItemBean().getProductConfigBean());
		findViewInFragmentRootView(R.id.errorText).setVisibility(View.GONE);
		initDoneButton();
		initCancel();
	}
	
	private void initTitles() {
		TextView reminderTitleText = (TextView) findViewInFragmentRootView(R.id.reminderTitleText);
		TextView accountTitleText = (TextView) findViewInFragmentRootView(R.id.accountTitleText);
		
		reminderTitleText.setText(ReplacableText.EDIT_OR_REMIND_REMINDER_TITLE.getText());
		
		if (getScreenMode().equals(EditBillerOrSetReminderScreenMode.SCREEN_MODE_REMIND_ONLY)) {
			hideView(accountTitleText);
		}
		else {
			// Outside remind-only mode, the account section title depends on whether the bill is a
			// credit card.
			if(getPaymentItemBean().isCreditCard()) {
				accountTitleText.setText(ReplacableText.EDIT_OR_REMIND_CREDIT_CARD_TITLE.getText());
			} 
			else {
				accountTitleText.setText(ReplacableText.EDIT_OR_REMIND_ACCOUNT_TITLE.getText());
			}
		}
	}


	private void initEditText() {
		EditText dateEditText = (EditText)findViewInFragmentRootView(R.id.datePickerDate);
		Activity activity = getActivity();
		// Both a click and gaining focus open the picker. Focus covers the first focus that
		// resetFocusForDatePickerDate requests.
		dateEditText.setOnClickListener(getDateEditTextOnClickListener(activity, EditBillerOrSetReminderFragment.this));
		dateEditText.setOnFocusChangeListener(getDateEditTextFocusChangeListener(activity, EditBillerOrSetReminderFragment.this));
		// With no input type the soft keyboard can't edit the text, so the date only changes
		// through the dialog.
		dateEditText.setInputType(InputType.TYPE_NULL);
		// A bill with no due date starts at today's date.
		_dueDate = getPaymentItemBean().getDueDateAsCalendar();
		if (_dueDate == null) {
			_dueDate = Calendar.getInstance();
		}
		
		updateEditText();
		// If the field takes focus here, the focus listener opens the date picker as the screen
		// appears.
		resetFocusForDatePickerDate();
	}
	
	private void initFreqAdapter() {
		Activity activity = getActivity();
		Spinner freqSpinner = (Spinner)findViewInFragmentRootView(R.id.datePickerFreq);
        // The spinner lists every ReminderFrequency value in declaration order, so index 2 below
        // selects the third value as the default.
        ArrayAdapter<ReminderFrequency> adapter = new ArrayAdapter<ReminderFrequency>(activity, R.layout.spinner_dropdown_item, ReminderFrequency.values());
        freqSpinner.setAdapter(adapter);
        freqSpinner.setSelection(2);
        // The frequency shown at start, so the first Done sends it only when the user changed it.
        _frequency = (ReminderFrequency) freqSpinner.getSelectedItem();
        
        
        final EditBillerOrSetReminderFragment editFragment = this;
        // Hides the keyboard on touch; returning false lets the spinner still handle the touch and
        // open.
        freqSpinner.setOnTouchListener(new View.OnTouchListener() {
			  @Override public boolean onTouch(View v, MotionEvent event) {
				  ViewUtil.hideKeyboard(editFragment);
			    return false;
			  }
			});
	}
	/**
	 * Adds fields only in edit mode with a product config, and builds one container for each
	 * lookup flow named SOLO, case-insensitively; other flows are skipped. The radio button is
	 * hidden, and the first container built is selected, which checks its hidden radio and enables
	 * its fields.
	 */
	private void populateBillerFields(ProductConfigBean billerBean) {
		// reset the error text first
		findViewInFragmentRootView(R.id.errorText).setVisibility(View.GONE);
		if (billerBean == null || getScreenMode().equals(EditBillerOrSetReminderScreenMode.SCREEN_MODE_REMIND_ONLY)) {
			ClientLog.e(LOG_TAG, "biller bean is null");
			return;
		}
		ProductBean productBean = getProductBean(billerBean);
		if (productBean == null || productBean.getLookupFlowBeans() == null) {
			ClientLog.e(LOG_TAG, "product bean or flows are null");
			return;
		}

		ViewGroup layout = (ViewGroup) findViewInFragmentRootView(R.id.fieldsLayout);
		boolean flowSelected = false;
		for (int i = 0; i < productBean.getLookupFlowBeans().size(); i++) {
			LookupFlowBean bean = productBean.getLookupFlowBeans().get(i);
			if (!"SOLO".equalsIgnoreCase(bean.getLookupFlowName())) {
				continue;
			}
			ViewGroup lookupContainer = (ViewGroup) getMyActivity().getLayoutInflater().inflate(R.layout.lookup_flow_layout, null);
			lookupContainer.setTag(bean.getLookupFlowName());
			layout.addView(lookupContainer);

			// init radio button
			RadioButton radioBtn = (RadioButton) lookupContainer.findViewById(R.id.flowRadioBtn);
			initRadioButton(layout, bean, radioBtn);
			radioBtn.setVisibility(View.GONE);

			// init fields
			ViewGroup fieldsContiner = (ViewGroup) lookupContainer.findViewById(R.id.fieldsContainer);
			fieldsContiner.setTag(bean.getLookupFlowName());
			List<LookupFlowFieldBean> fields = bean.getLookupFlowFieldBeans();
			for (LookupFlowFieldBean b:fields) {
				// onlyOneField is true when the flow has exactly one field; initField then gives
				// credit-card bills a numeric keyboard.
				initField(productBean, fieldsContiner, b, fields.size() == 1);
			}
			if (!flowSelected) {
				setSelected(lookupContainer, true);
				flowSelected = true;
			}
		}
	}

	/**
	 * On click, selects the sibling container whose tag equals the radio's tag and deselects all
	 * other tagged containers; untagged children are skipped.
	 */
	public void initRadioButton(final ViewGroup layout,
			LookupFlowBean bean, RadioButton radioBtn) {
		radioBtn.setTag(bean.getLookupFlowName());
		radioBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View radio) {
				for (int i=0;i < layout.getChildCount();i++) {
					View childView = layout.getChildAt(i);
					Object childTag = childView.getTag();
					if (childTag == null) {
						continue;
					}
					if (childTag.equals(radio.getTag())) {
						setSelected(childView, true);
					} else {
						setSelected(childView, false);
					}
				}
			}
		});
	}

	

	/**
	 * Each field is an EditText tagged with an attribute bean that holds its name, length limits,
	 * error id and display name, followed by a hidden red error TextView that uses that error id
	 * as its view id. EditBiller reads the tag to validate the field and finds the error view by
	 * that id.
	 */
	private void initField(ProductBean productBean, ViewGroup fieldsContiner,
			LookupFlowFieldBean bean, boolean onlyOneField) {
		EditText field = new EditText(getMyActivity());
		int errorFieldId;
		// The id is the field name's hash with its sign dropped; a hash of -42, for example, gives
		// id 42.
		if (bean.getFieldName().hashCode() < 0) {
			errorFieldId = bean.getFieldName().hashCode() * -1;
		} else {
			errorFieldId = bean.getFieldName().hashCode();
		}
		BIllerFieldAttributeBean attrBean = new BIllerFieldAttributeBean(
				bean.getFieldName(), bean.getMinFieldLength(),
				bean.getMaxFieldLEngth(),
				errorFieldId, bean.getDisplayFieldName());
		field.setTag(attrBean);

		// Starts disabled; setSelected enables the fields of the selected flow.
		field.setEnabled(false);
		field.setSingleLine(true);
		field.setEllipsize(TruncateAt.END);
		field.setHint(bean.getDisplayFieldName());
		field.setHintTextColor(getMyActivity().getResources().getColor(R.color.hint_text_color_light));

		ClientLog.d(LOG_TAG, "bean.getFieldName()=" + bean.getFieldName());

		// The first match decides the input type: names with "password", then masks containing
		// "^[0-9]{", then names with "phone"; any other field keeps the default.
		if (bean.getFieldName().toLowerCase()
				.contains("password")) {
			field.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			field.setTransformationMethod(new PasswordTransformationMethod());
		} else if (bean.getFieldMask().contains("^[0-9]{")) {
			field.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else if (bean.getFieldName().toLowerCase()
				.contains("phone".toLowerCase())) {
			field.setInputType(InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		} 
		// Only a field of a single-field SOLO flow, or one whose name contains accountnumber,
		// hides the keyboard on the editor action.
		if (shouldAddOnKeyListener(field, productBean.getLookupFlowBeans())) {
			field.setOnEditorActionListener(getOnActionKeyListener());
		}
		// Comes after the checks above, so a single credit-card field ends up numeric even if its
		// name matched one of them.
		if (onlyOneField && getPaymentItemBean().isCreditCard()) {
			field.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		fieldsContiner.addView(field);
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
	 * Uses only the first product bean, so the config needs at least one.
	 */
	private ProductBean getProductBean(ProductConfigBean billerBean) {
		return billerBean.getProductBeans().get(0);
	}

	/**
	 * Hides the keyboard on the editor action and reports the action as handled.
	 */
	private OnEditorActionListener getOnActionKeyListener() {
		OnEditorActionNoDown result = new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(TextView v) {
				ViewUtil.hideKeyboard(getMyActivity(), v);
				return true;
			}
		};
		return result;
	}
	
	/**
	 * Acts only on LinearLayout containers. Deselecting clears every tagged TextView child except
	 * those tagged as labels, which includes the tagged EditTexts and the error views, and hides
	 * the error views. Every child's enabled state then follows selected.
	 */
	private void setSelected(View childView, boolean selected) {

		if (childView instanceof LinearLayout) {
			RadioButton radioBtn = (RadioButton) ((LinearLayout) childView)
					.findViewById(R.id.flowRadioBtn);
			radioBtn.setChecked(selected);
			LinearLayout fieldsContainer = (LinearLayout) childView
					.findViewById(R.id.fieldsContainer);
			for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
				View fieldView = fieldsContainer.getChildAt(i);
				if (!selected && fieldView instanceof TextView) {
					if (fieldView.getTag() != null
							&& !fieldView.getTag()
									.equals(FIELD_LABEL_TYPE)) {
						((TextView) fieldView).setText("");
					}
					if (fieldView.getTag() != null
							&& fieldView.getTag().equals(
									FIELD_ERROR_TYPE)) {
						fieldView.setVisibility(View.GONE);
					}

				}
				fieldView.setEnabled(selected);
			}
		}
	}
	
	/**
	 * True when the SOLO flow has exactly one field, or when this field's tag names an account
	 * number, case-insensitively.
	 */
	private boolean shouldAddOnKeyListener(EditText field,
			List<LookupFlowBean> lookupFlowBeans) {
		LookupFlowBean lookupFlowBean = BillBean.findLookupFlow("SOLO",
				lookupFlowBeans);

		boolean result = lookupFlowBean != null
				&& lookupFlowBean.getLookupFlowFieldBeans().size() == 1;

		BIllerFieldAttributeBean attrBean = ((BIllerFieldAttributeBean) field
				.getTag());

		result = result
				|| attrBean != null
				&& attrBean.getFieldName() != null
				&& attrBean.getFieldName().toLowerCase()
						.contains("AccountNumber".toLowerCase());
		return result;
	}
	
	private void initDoneButton() {
		findViewInFragmentRootView(R.id.goToEditBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ViewUtil.checkAndDisableView(v, 2000L)) {
					onDoneClicked();
				}					
				
			}
		});
		
	}
	
	private void initCancel() {
		View v = findViewInFragmentRootView(R.id.cancel_link);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClientLog.i(LOG_TAG, "onCancel");
				reportEvent(getMyActivity(), getPaymentItemBean(), "CancelEditBiller");
				// Closes the fragment without calling setResult, so the host gets no result from
				// this path.
				getMyActivity().finishFragment(EditBillerOrSetReminderFragment.this);
				
			}
		});
		
	}
	
	private void resetFocusForDatePickerDate() {
		EditText dateEditText = (EditText)findViewInFragmentRootView(R.id.datePickerDate);
		if (!dateEditText.hasFocus()) {
			dateEditText.requestFocus();
		}					
	}
	
	/**
	 * Builds a dialog only when none is open. With no due date it starts one week from now. "Set"
	 * stores the picked date and shows it in the field; Set, Cancel and a back-cancel all clear
	 * the field so the next tap builds a new dialog.
	 */
	private void showDatePickerDialog(Activity activity) {
		if (_datePickerDialog == null) {
			Calendar date = _dueDate;
			if (date == null) {
				date = Calendar.getInstance();
				date.setTimeInMillis(date.getTimeInMillis() + 7 * DateUtils.DAY_IN_MILLIS);
			}
			_datePickerDialog = new MyDatePickerDialog(activity, date);
			
			_datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	_dueDate = _datePickerDialog.getDueDate();
			    	dialog.dismiss();
			    	updateEditText();
			    	_datePickerDialog = null;
			    }
			});
			
			_datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			        _datePickerDialog = null;
			    }
			});
			
			_datePickerDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					_datePickerDialog = null;					
				}
			});
	        
			_datePickerDialog.setTitle(ReplacableText.EDIT_OR_REMIND_DIALOG_TITLE.getText());

			_datePickerDialog.show();
			// After show, the picker is looked up in the dialog's view group, and its year is
			// hidden when it is found.
			DatePicker dp = _datePickerDialog.findDatePicker(_datePickerDialog.getViewGroup());
		    
		    if (dp != null) {
		    	_datePickerDialog.hideYear(dp);
		    }		    
		}		
	}
	
	private void updateEditText() {
		EditText dateEditText = (EditText)findViewInFragmentRootView(R.id.datePickerDate);
		if (_dueDate != null) {
			String myFormat = "EEE, MMM d";
			// The pattern uses the US locale, so a date shows as, for example, "Tue, Mar 5".
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

			dateEditText.setText(sdf.format(_dueDate.getTime()));
		}
		else {
			dateEditText.setText("");
			dateEditText.setHint(ReplacableText.EDIT_OR_REMIND_EDIT_HINT.getText());
		}
	}
	
	private OnClickListener getDateEditTextOnClickListener(final Activity activity, final Fragment fragment) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(activity);
				ViewUtil.hideKeyboard(fragment);					
			}
		};
	}
	
	private OnFocusChangeListener getDateEditTextFocusChangeListener(final Activity activity, final Fragment fragment) {
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showDatePickerDialog(activity);
					ViewUtil.hideKeyboard(fragment);
				}
				
			}
		};
		return onFocusChangeListener;		
	}
	
	/**
	 * Saves the reminder first. Its success handler stores the returned bean and then either
	 * finishes (remind-only) or runs EditBiller, whose own success finishes. Both failure handlers
	 * leave the screen open.
	 */
	private void onDoneClicked() {
		ClientLog.i(LOG_TAG, "onDone");
		final AbstractActivity activity = getMyActivity();
		reportEvent(activity, getPaymentItemBean(), "DoneEditBiller");
		ServiceCaller<BillBean> setReminderCaller = new ServiceCaller<BillBean>() {
			@Override
			public void success(BillBean data) {
				setPaymentItemBean(data);
				if (getMyActivity() == null) {
					return;
				}
				// Remind-only mode reports an account-configuration event with the bill's first
				// line and then closes.
				if (getScreenMode().equals(EditBillerOrSetReminderScreenMode.SCREEN_MODE_REMIND_ONLY)) {
					Reporter.getInstance(activity).reportEvent(MixpanelEvent.newAddAccountEvent("Account configuration attempt","account details","anonymous",data.getFirstLine()));
					finish(activity);
				} else {
					if (getMyActivity() == null) {
						return;
					}
					ServiceCaller<BillBean> editBillerCaller = new ServiceCaller<BillBean>() {

						@Override
						public void success(BillBean data) {
							finish(activity);					
						}

						@Override
						public void failure(Object data, String description) {
								
							
						}

					};
					
					EditBiller(activity, editBillerCaller);
				}
			}

			@Override
			public void failure(Object data, String description) {

				
			}

		};
		
		setReminderToBiller(activity, setReminderCaller);	
	}

	/**
	 * Compares the picked date and the spinner with the bill's stored date and the frequency last
	 * seen, and _frequency is updated either way. A changed reminder has its year adjusted, is
	 * checked against a 14-day limit in the past, and is sent with a processing dialog open.
	 */
	private void setReminderToBiller(
			final AbstractActivity activity,
			final ServiceCaller<BillBean> setReminderCaller) {
		
		final BillBean billBean = getPaymentItemBean();
		Calendar prevCalender = billBean.getDueDateAsCalendar();
		
		Spinner freqSpinner = (Spinner)findViewInFragmentRootView(R.id.datePickerFreq);
		ReminderFrequency preFreq = _frequency;
		_frequency = (ReminderFrequency) freqSpinner.getSelectedItem();
		// With an unchanged date and frequency, no request is made and the stored bean is handed
		// straight on.
		if (prevCalender != null && _dueDate.compareTo(prevCalender) == 0 && (preFreq == null || _frequency.compareTo(preFreq) == 0)) {
			/*
			 * nothing changed
			 */	
			setReminderCaller.success(billBean);
		} 
		else {
			ClientLog.i(LOG_TAG, "setReminderToBiller");
			reportEvent(activity, billBean, "updateDueDate");				
			
			// The picker hides the year, so the date may fall in the wrong year. It is moved by
			// one year when that brings it closer to now. Example: on Dec 20 a picked Jan 5 of
			// this year is about 349 days past, but with a year added it is about 16 days ahead,
			// so the year is added.
			long dueDateInMillis = _dueDate.getTimeInMillis();
			long dueDatePlusOneYear = _dueDate.getTimeInMillis() +  DateUtils.YEAR_IN_MILLIS;
			long dueDateMinusOneYear = _dueDate.getTimeInMillis() -  DateUtils.YEAR_IN_MILLIS;
			long now = Calendar.getInstance().getTimeInMillis();
			if (dueDateInMillis < now && dueDatePlusOneYear - now < now - dueDateInMillis) { //date selected is in the past and is closer to now with 1 year added - add the year
				_dueDate.setTimeInMillis(dueDatePlusOneYear);
			}
			else if (dueDateInMillis > now && now - dueDateMinusOneYear < dueDateInMillis - now) { //date selected is in the future and is closer to now with 1 year subtracted - subtract the year
				_dueDate.setTimeInMillis(dueDateMinusOneYear);				
			}
			
			// After the adjustment, a date more than 14 days past is refused with a toast. On Mar
			// 20 a date of Mar 1 (19 days past) is refused, while Mar 10 (10 days past) is sent.
			if (_dueDate.getTimeInMillis() - now < -14*DateUtils.DAY_IN_MILLIS) { //some tolerance on the past
				/*
				 * don't send a date that's more than two weeks in the past
				 */
				reportEvent(activity, billBean, "updateDueDateFailValidation");	
				Toast.makeText(activity, ReplacableText.EDIT_OR_REMIND_PAST_DATE_ERROR.getText(), Toast.LENGTH_LONG).show();
				setReminderCaller.failure(billBean, ReplacableText.EDIT_OR_REMIND_PAST_DATE_ERROR.getText());
			} 
			else {
				final ProcessingDialog dialog = new ProcessingDialog(activity, ReplacableText.PROCESSING.getText());
				// Not cancelable, so the user can't leave the dialog before the service answers.
				dialog.setCancelable(false);
				dialog.show();
				
				UpdateAnonymouseDueDateServiceCaller serviceCaller = new UpdateAnonymouseDueDateServiceCaller(activity) {
					@Override
					public void doSuccess(String data) {
						onReminderSet(activity, billBean, dialog, setReminderCaller);	
					}
	
					@Override
					public void doFailure(Object data, String description) {
						ClientLog.e(LOG_TAG, "Error! " + description);
						reportEvent(activity, billBean, "updateDueDateFail");	
						hideDialog(dialog);
						Toast.makeText(activity, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_LONG).show();
						setReminderCaller.failure(billBean, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText());
					}	
				};
				
				// Sends the bill's account id and bill key with the adjusted date, plus the
				// interval and repeat type of the chosen frequency.
				APIManager.getInstance(activity).updateAnonymousBillerDueDate(activity.getHandler(), serviceCaller, billBean.getAccountID(), 
						billBean.getBillKey(), _dueDate, _frequency.getInterval(), _frequency.getRepeatType());
			}
		}
	}

	/**
	 * After the server accepts the reminder, the bills list is fetched fresh, and the caller gets
	 * the updated bean for the same account and sub-account. The overview is refreshed as well. If
	 * the bills refresh fails, only the event is reported and the dialog closed.
	 */
	private void onReminderSet(final AbstractActivity activity, final BillBean billBean, final ProcessingDialog dialog, final ServiceCaller<BillBean> setReminderCaller) {
		DataProvider.getInstance(activity).getFreshData(Urls.BILLS, new ServiceCaller<BillsBean>() {		
			@Override
			public void success(BillsBean data) {
				ClientLog.i(LOG_TAG, "updateDueDateSuccess");	
				reportEvent(activity, billBean, "updateDueDateSuccess");	
				hideDialog(dialog);	
				setReminderCaller.success(data.getBean(billBean.getAccountID(), billBean.getSubAccountID()));
			}
	
			@Override
			public void failure(Object data, String description) {
				reportEvent(activity, billBean, "RefreshBillsFail");
				hideDialog(dialog);
			}
			
        });
		DataProvider.getInstance(activity).refreshData(Urls.OVERVIEW);
	}
	
	/**
	 * Walks fieldsLayout: each ViewGroup child is a flow container, its LinearLayout children hold
	 * the EditTexts to validate, and a checked RadioButton gives the flow name. The first field
	 * that fails validation shows its error and returns without calling the caller. Non-empty
	 * values become "&name=value" parameters.
	 */
	private void EditBiller(final AbstractActivity activity, ServiceCaller<BillBean> editBillerCaller) {
		ClientLog.d(LOG_TAG, "addBiller started");

		ViewGroup layout = (ViewGroup) findViewInFragmentRootView(R.id.fieldsLayout);
		BillerVerificationBean verifyBean = new BillerVerificationBean();

		findViewInFragmentRootView(R.id.errorText).setVisibility(View.GONE);

		List<String> paramters = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View childView = layout.getChildAt(i);
			if (childView instanceof ViewGroup) {
				ClientLog.d(LOG_TAG, "found childView = " + childView.getTag());
				ViewGroup viewGroup = (ViewGroup) childView;
				for (int j = 0; j < viewGroup.getChildCount(); j++) {
					View childViewJ = viewGroup.getChildAt(j);
					if (childViewJ instanceof LinearLayout) {
						LinearLayout viewGroupJ = (LinearLayout) childViewJ;
						for (int k = 0; k < viewGroupJ.getChildCount(); k++) {
							View childViewK = viewGroupJ.getChildAt(k);
							if (childViewK instanceof EditText) {
								BIllerFieldAttributeBean tagAttrBean = (BIllerFieldAttributeBean) childViewK
										.getTag();
								EditText childEdit = (EditText) childViewK;
								String paramLabel = tagAttrBean.getFieldName();
								String paramValue = childEdit.getText().toString();
								String validate = tagAttrBean
										.validate(paramValue);
								ClientLog.d(LOG_TAG,
										"Looking for id "
												+ tagAttrBean.getErrorFieldId());
								TextView errorFieldText = (TextView) findViewInFragmentRootView(tagAttrBean
										.getErrorFieldId());
								// validate returns null when the value is acceptable. Otherwise
								// its message goes into the field's own error view, and the walk
								// stops.
								if (validate != null) {
									errorFieldText.setVisibility(View.VISIBLE);
									errorFieldText.setText(validate);
									return;
								} else {
									errorFieldText.setVisibility(View.GONE);
									errorFieldText.setText("");
								}
								if (paramValue != null
										&& !paramValue.equals("")) {
									paramters.add(APIManager.addParam("&"
											+ paramLabel + "=", paramValue));
								}
							}
						}
					} else if (childViewJ instanceof RadioButton) {
						RadioButton rButton = (RadioButton) childViewJ;
						ClientLog.d(LOG_TAG, "in radio button "
								+ rButton.isChecked() + " "
								+ childView.getTag().toString());
						ClientLog.d(LOG_TAG, "in radio button "
								+ rButton.isChecked() + " "
								+ childViewJ.getTag().toString());
						if (rButton.isChecked()) {
							// The flow name comes from the container's tag, which
							// populateBillerFields sets to the flow name, so the selected SOLO
							// container gives "SOLO".
							verifyBean.setLookupFlowName(childView.getTag()
									.toString());
						}
					}
				}
			}
		}
		verifyBean.setParameters(paramters);
		TextView errorText = (TextView) findViewInFragmentRootView(R.id.errorText);

		// When the built bean reports isInValid, no inquiry runs and the current bill goes
		// straight to the caller, which finishes the screen.
		if (verifyBean.isInValid()) {
			editBillerCaller.success(getPaymentItemBean());
		}
		else {
			String lookupFlowName = verifyBean.getLookupFlowName();
			// With no checked radio button there is no flow name, and the general error line is
			// shown instead.
			if (TextUtils.isEmpty(lookupFlowName)) {
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("No lookup flow found");
			} else {
				errorText.setVisibility(View.GONE);
				errorText.setText("");
				BillBean billBean = getPaymentItemBean();

				// Kept so onFragmentResume can add the user's selection and send the same
				// parameters again.
				_savedBean = verifyBean;
				startInquiry(verifyBean, billBean);	
			}
		}
	}
	
	private void startInquiry(BillerVerificationBean verifyBean, BillBean billBean) {
		Bundle bundle = InquiryButterfliesActivity.getCreationArguments(verifyBean, getFlowMode(), null);
		InquiryButterfliesActivity nextFragment = new InquiryButterfliesActivity();
		nextFragment.setArguments(bundle);
		getMyActivity().startFragment(nextFragment);
	}
		
	/**
	 * Reports RESULT_DUE_DATE_SET in both modes before closing the fragment.
	 */
	private void finish(AbstractActivity activity) {
		setResult(RESULT_DUE_DATE_SET);
		activity.finishFragment(this);
	}
	
	private void hideDialog(Dialog dialog) {
		try {
			dialog.dismiss();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Event names look like "A-SRemind-DoneEditBiller". Each one is sent twice, as a bill-pay
	 * event carrying the bean and as an analytics event under the screen name.
	 */
	private void reportEvent(AbstractActivity activity, BillBean bean, String eventString) {
		Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-"+getBatchReportScreenName(getScreenMode())+ "-" + eventString, bean));
		Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(getBatchReportScreenName(getScreenMode()), "A-"+getBatchReportScreenName(getScreenMode())+ "-" + eventString));		
	}
	
	/**
	 * Reads the bean after any setPaymentItemBean call, so the host receives the bean returned by
	 * the last successful save.
	 */
	private void setResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("billBean", getPaymentItemBean());
		getActivity().setResult(result, intent);
	}
}
