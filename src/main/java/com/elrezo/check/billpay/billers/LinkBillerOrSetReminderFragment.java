/*
 * Lets the user either set a due-date reminder for one bill or link its biller with login
 * credentials, with two radio buttons choosing the mode. Radio button 1 drives the reminder path:
 * a read-only date field fed by a date picker and a frequency spinner. Radio button 2 drives the
 * link path through the credentials views owned by AddLinkedAccountManager. One shared rule,
 * isNeedToEnableButton, decides whether the next button is enabled; each text change or radio
 * change re-runs it. The next button sends a reminder request or submits credentials, then
 * refreshes cached bills and finishes the fragment with RESULT_DUE_DATE_SET or RESULT_LINKED. The
 * field _dueDate is shared by the picker, the date text, the button rule and the reminder request.
 */
package com.elrezo.check.billpay.billers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.dialogs.MyDatePickerDialog;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.UpdateAnonymouseDueDateServiceCaller;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.accounts.AddLinkedAccountManager;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oneux.zip.ZipReminderFragmentsOption1Activity;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Results go back through setResult on the host activity, always with the current bill under the
 * "billBean" extra.
 */
public class LinkBillerOrSetReminderFragment extends AbstractFragment {
	/**
	 * Non-null only while a picker is open; every way of closing it resets this to null, and
	 * showDatePickerDialog opens a new picker only when it is null, so a second tap cannot stack
	 * two dialogs.
	 */
	private MyDatePickerDialog _datePickerDialog ;
	/**
	 * The date the reminder will use. It is loaded from the bill by initEditText, replaced by the
	 * picker's Set button and shifted in place by setReminderToBiller. Null shows the hint text
	 * and keeps the next button disabled in reminder mode.
	 */
	private Calendar _dueDate = null;

	/**
	 * Created once and reused when the layout is rebuilt. It owns the credentials views, the
	 * submit call, the wait dialog and failure reporting for the link path.
	 */
	private AddLinkedAccountManager _addLinkedAccountManager;
	private static final String LOG_TAG = "LinkBillerOrSetReminder";
	private static final String BILLER_NAME_NUMBER = "BILLER_NAME_NUMBER";
	private static final String SHOW_BILLER_NAME = "SHOW_BILLER_NAME";
	private static final String UPDATE_IN_BACKGROUND = "UPDATE_IN_BACKGROUND";
	public  static final int RESULT_LINKED = 10003;
	public  static final int RESULT_DUE_DATE_SET = 10004;
	
	/**
	 * Builds the arguments bundle read back by initBillerName, initSkip, getPaymentItemBean and
	 * setReminderToBiller. The "billBean" entry is read only when the host activity is not a
	 * BillPayAbstractActivity.
	 */
	public static Bundle getCreationIntent(Activity context, BillBean billBean, boolean showBillerName, int BillerNameNumber, boolean updateInBackGround) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("billBean", billBean);
		bundle.putBoolean(SHOW_BILLER_NAME, showBillerName);
		bundle.putInt(BILLER_NAME_NUMBER, BillerNameNumber);
		bundle.putBoolean(UPDATE_IN_BACKGROUND, updateInBackGround);
		return bundle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreateView started");
		View layout = inflater.inflate(R.layout.linked_biller_or_set_reminder_layout, container, false);
		FontUtils.setRobotoFont(getActivity(), layout);
		return layout;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		initLayout();
		BillBean billBean = getPaymentItemBean();
		FragmentActivity activity = getActivity();
		Reporter.getInstance(activity).reportEvent(new BillPayEvent("PV-"+getBatchReportScreenName(), billBean));
		Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(getBatchReportScreenName(),getBatchReportScreenName()));
	}

	private void initLayout() {
		BillBean billBean = getPaymentItemBean();
		// Keeping an existing manager preserves its state when the view is recreated, for example
		// while a security-question fragment was on top.
		if (_addLinkedAccountManager==null){
			_addLinkedAccountManager = new AddLinkedAccountManager(getMyActivity(), getBatchReportScreenName(), billBean);
		}
		// The manager hooks the focus listener, which switches to link mode when a credentials
		// field gets focus, and the text watcher, which re-checks the next button on each
		// keystroke.
		_addLinkedAccountManager.initLinkedConfigurationViews(getView(),getLinkedFocusChangeListener(), getGenericTextListener());
		// Order matters: initEditText loads _dueDate before initRadioButtons checks radio button
		// 1. That check, when it changes the state, runs the button rule, and the rule reads
		// _dueDate.
		initBillerName();
		initSkip();
		initEditText();
		initFreqAdapter();
		initRadioButtons();
		initNextButton();
		initQuestionMark();
	}

	private void initBillerName() {
		boolean shouldShow = true;
		int billerNameNumber = -1;
		TextView billerNameTextView = (TextView) findViewInFragmentRootView(R.id.one_ux_wizard_zip_reminder_fragments_BillerName);
		if (getArguments()!=null){
			shouldShow = getArguments().getBoolean(SHOW_BILLER_NAME, true);
		}
		if (getArguments()!=null){
			billerNameNumber = getArguments().getInt(BILLER_NAME_NUMBER, -1);
		}
		// A number of 0 gives "1. " before the title. The default of -1, or any negative value,
		// shows the bare title.
		billerNameTextView.setText((billerNameNumber>=0?(billerNameNumber+1)+". ":"")+getPaymentItemBean().getTitle());
		billerNameTextView.setVisibility(shouldShow?View.VISIBLE:View.GONE);
	}

	private void initSkip() {
		boolean shouldShow = true;
		if (getArguments()!=null){
			// The skip link obeys the same SHOW_BILLER_NAME flag as the title, so both are hidden
			// together.
			shouldShow = getArguments().getBoolean(SHOW_BILLER_NAME, true);
		}
		View v = findViewInFragmentRootView(R.id.skip_link);
		v.setVisibility(shouldShow?View.VISIBLE:View.GONE);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSkip();
			}
		});
	}

	/**
	 * Finishes without calling setResult, so the host sees whatever result was last set, if any.
	 */
	public void onSkip() {
		ClientLog.i(LOG_TAG, "onSkip");
		reportEvent(getMyActivity(), getPaymentItemBean(), "SkipBiller");
		getMyActivity().finishFragment(this);
	}

	private void initQuestionMark() {
		ImageView questionMark = (ImageView) findViewInFragmentRootView(R.id.radioButton2_message_icon);
		OnClickListener onClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is dropped whenever ViewUtil.checkAndDisableView returns false for the
				// fragment's root view.
				if (!ViewUtil
						.checkAndDisableView(getView(), 1000)) {
					return;
				}
				PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
				fromViewDialog.setHeader(ReplacableText.LINK_OR_REMIND_QUASETION_DIALOG_TITLE.getText());
				fromViewDialog.setBody(Html.fromHtml(ReplacableText.LINK_OR_REMIND_QUASETION_DIALOG_MSG.getText()));
				fromViewDialog.hideNote();
				fromViewDialog.popFromView(v);
				reportEvent(getMyActivity(), getPaymentItemBean(), "-linkPopup");
			}
		}; 
		questionMark.setOnClickListener(onClick);
	}

	/**
	 * Hosts that are BillPayAbstractActivity supply the bill themselves. Any other host must have
	 * created the fragment with getCreationIntent's bundle. Without arguments, getArguments() is
	 * null here and the call throws.
	 */
	private BillBean getPaymentItemBean() {
		AbstractActivity activity = getMyActivity();
		BillBean res;
		if (activity instanceof BillPayAbstractActivity){
			res = ((BillPayAbstractActivity)activity).getPaymentItemBean();
		} else {
			res = (BillBean) getArguments().getSerializable("billBean");
		}
		return res;
	}

	/**
	 * The date field takes no typing, because its key listener is null and its input type is
	 * TYPE_NULL. The date changes only through the picker, which a click or any later focus gain
	 * opens while also selecting reminder mode.
	 */
	private void initEditText() {
		EditText dateEditText = (EditText) findViewInFragmentRootView(R.id.datePickerDate);
		final Activity activity = getActivity();
		dateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(activity);
				updateRadioChecked();
			}

		});
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener(){
			// The first focus gain opens no picker, so the focus this method requests during setup
			// does not pop up a dialog. Each later focus gain does open one.
			boolean notFirst = false;
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (notFirst){
						showDatePickerDialog(activity);
						updateRadioChecked();
					}
					notFirst = true;
				}
			}
		};
		dateEditText.setOnFocusChangeListener(onFocusChangeListener);
		dateEditText.addTextChangedListener(getGenericTextListener());
		dateEditText.setKeyListener(null);
		dateEditText.setInputType(InputType.TYPE_NULL);
		// An already focused field gets no new focus event, so the listener is called by hand to
		// move notFirst past the first gain. Otherwise requestFocus produces that first event.
		if (dateEditText.hasFocus()){
			onFocusChangeListener.onFocusChange(dateEditText, true);
		} else {
			dateEditText.requestFocus();
		}
		// A date already picked survives repeated calls, including those from the spinner
		// listener. Only a null date is reloaded from the bill.
		if (_dueDate==null){
			_dueDate = getPaymentItemBean().getDueDateAsCalendar();		
		}
		updateEditText();
	}

	public void updateRadioChecked() {
		RadioButton radio = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
		// Runs only on a real switch, so the keyboard is not hidden again when reminder mode is
		// already active.
		if (radio!=null && !radio.isChecked()){
			ViewUtil.hideKeyboard(this);
			radio.setChecked(true);
		}
	}

	public void initFreqAdapter() {
		Spinner freqSpinner = (Spinner) findViewInFragmentRootView(R.id.datePickerFreq);
		Activity activity = getActivity();
		// The adapter shows each ReminderFrequency constant with toString(). setSelection(2) picks
		// the third constant, so the enum needs at least three values.
		ArrayAdapter<ReminderFrequency> adapter = new ArrayAdapter<ReminderFrequency>(activity, R.layout.spinner_dropdown_item, ReminderFrequency.values());
		freqSpinner.setAdapter(adapter);
		freqSpinner.setSelection(2);
		final LinkBillerOrSetReminderFragment fragment = this;
		freqSpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewUtil.hideKeyboard(fragment);
				updateRadioChecked();				
				RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
				radio1.requestFocus();
				// Returning false leaves the touch unconsumed, so the spinner still opens after
				// the mode switch.
				return false;
			}
		});
		freqSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every selection report re-runs initEditText. This re-applies focus and date
				// text, and because _dueDate is kept, a picked date is not lost.
				initEditText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				initEditText();
			}
		
		});
	}

	public void showDatePickerDialog(Activity activity) {
		// Start date example: with no due date and now at a Monday noon, the picker opens on the
		// next Monday at noon.
		if (_datePickerDialog == null) {
			Calendar date = _dueDate;
			if (date==null){
				date = Calendar.getInstance();
				// WEEK_IN_MILLIS is 7 days. That is the picker's start date when no due date exists.
				date.setTimeInMillis(date.getTimeInMillis()+DateUtils.WEEK_IN_MILLIS);//7 days from now
			}
			_datePickerDialog = new MyDatePickerDialog(activity, date);
			_datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Setting the text fires the generic text watcher, so the next button is
					// re-evaluated against the new _dueDate.
					_dueDate = _datePickerDialog.getDueDate();
					dialog.dismiss();
					updateEditText();
					_datePickerDialog = null;
				}
			});
			_datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    @Override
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
			_datePickerDialog.setTitle(ReplacableText.LINK_OR_REMIND_DIALOG_TITLE.getText());			
			_datePickerDialog.show();
			// The year is hidden only after show(), once the dialog has built its views. If no
			// DatePicker is found, the year stays visible.
			DatePicker dp = _datePickerDialog.findDatePicker(_datePickerDialog.getViewGroup());
			if (dp!=null)
				_datePickerDialog.hideYear(dp);
		} 
	}
		   	
    public void updateEditText() {
    	EditText dateEditText = (EditText) findViewInFragmentRootView(R.id.datePickerDate);
       	// With Locale.US and the pattern "EEE, MMM d", a date of 5 January on a Monday reads "Mon,
       	// Jan 5", whatever the device language.
       	if (_dueDate != null){
	    	String myFormat = "EEE, MMM d";
	    	SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);		        
	    	dateEditText.setText(sdf.format(_dueDate.getTime()));
    	} else{
    		dateEditText.setText("");
    		dateEditText.setHint(ReplacableText.LINK_OR_REMIND_EDIT_HINT.getText());
    	}
    }
		
	private OnFocusChangeListener getLinkedFocusChangeListener() {
		return new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The tag marks this check as coming from a focus change. setRadioChecked then
				// skips its focus request, so focus stays in whichever credentials field the user
				// touched instead of jumping to the username field. The tag is cleared right
				// after. A disabled radio button 2 ignores focus entirely.
				RadioButton radio = (RadioButton) findViewInFragmentRootView(R.id.radioButton2);
				if (hasFocus && radio!=null && radio.isEnabled()) {
					radio.setTag(new Object());//not null means that the change was initialized from setFocus.
					radio.setChecked(true);
					radio.setTag(null);
				}
			}
		};
	}
	protected void initRadioButtons() {
		final RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
		final RadioButton radio2 = (RadioButton) findViewInFragmentRootView(R.id.radioButton2);
		radio1.setText(ReplacableText.LINK_OR_REMIND_FIRST_RADIO.getText());
		radio2.setText(ReplacableText.LINK_OR_REMIND_SECOND_RADIO.getText());
		final View userNameField = findViewInFragmentRootView(R.id.credentials_username);
		final View datePicker = findViewInFragmentRootView(R.id.datePickerLayout);
		
		// One listener serves both radio buttons. Checking one colours it black and unchecks the
		// other, which fires this listener again with isChecked false, a call that does nothing.
		// Reminder mode passes no view to focus; link mode focuses the username field. Either way
		// the next button is re-evaluated with a null Editable, which the rule ignores.
		OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					setRadioChecked(buttonView.equals(radio1)?radio1:radio2, buttonView.equals(radio1)?null:userNameField);
					setRadioUnChecked(buttonView.equals(radio1)?radio2:radio1, buttonView.equals(radio1)?userNameField:null);
					if (buttonView.equals(radio1)){
						getGenericTextListener().afterTextChanged(null);
					} else {
						getGenericTextListener().afterTextChanged(null);
					}
				}
			}
			
		};
	
		radio1.setOnCheckedChangeListener(onCheckedChangeListener);
		radio2.setOnCheckedChangeListener(onCheckedChangeListener);
		// At setup radio button 1 has no tag, so the date picker layout receives focus.
		setRadioChecked(radio1, datePicker);
	}

	protected void setRadioUnChecked(RadioButton radio, View view) {
		radio.setChecked(false);	
	}

	private void setRadioChecked(RadioButton radio, View view) {
		radio.setTextColor(getResources().getColor(R.color.Black));
		radio.setChecked(true);
		// A non-null tag means the check came from getLinkedFocusChangeListener, where focus is
		// already where the user put it.
		if (radio.getTag()==null && view!=null){
			view.requestFocus();
		}
		
	}
	
	private TextWatcher getGenericTextListener() {
		TextWatcher result = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s){
				try {
					final Button doneBtn = (Button)findViewInFragmentRootView(R.id.goToInquireBtn);
					doneBtn.setEnabled(isNeedToEnableButton(s));
				} catch (Exception e){
					//the button may not be available; in that case, we can ignore this event.
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Noop
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//NOOP
			}
		};
		return result;
	}

	/**
	 * Reminder mode: enabled whenever _dueDate is set. Link mode: enabled only when both username
	 * and password are non-empty; the two custom fields are not checked. With neither radio button
	 * checked the result is false.
	 */
	protected boolean isNeedToEnableButton(Editable s) {
		boolean result = false;
		boolean enabled = true;
		RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
		if (radio1.isChecked()){
			if (_dueDate == null)
				enabled = false;
		} else {
			RadioButton radio2 = (RadioButton) findViewInFragmentRootView(R.id.radioButton2);
			if (radio2.isChecked()){
				final EditText userName = (EditText) findViewInFragmentRootView(R.id.credentials_username);
				final EditText pass = (EditText) findViewInFragmentRootView(R.id.credentials_password);
				if (!TextUtils.isEmpty(userName.getText().toString()) && !TextUtils.isEmpty(pass.getText().toString())){
					result = true;
				} else {
					result = false;
				}
			}
			enabled = result;
		}
		return enabled;
	}
	
    public void initNextButton() {
		findViewInFragmentRootView(R.id.goToInquireBtn).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
    			final AbstractActivity activity = getMyActivity();
    			final RadioButton radio1 = (RadioButton) findViewInFragmentRootView(R.id.radioButton1);
    			// Any state other than radio button 1 checked goes to the link path.
    			if (radio1.isChecked()){
    				setReminderToBiller(activity);
    			} else {
    				LinkBiller(activity);
    			}
            }
        });
    }

	/**
	 * Success continues in onRefreshSuccess. Failure goes to onRefreshFail, together with the
	 * linked account id the manager holds. An exception thrown while reading the fields or
	 * starting the submit shows a generic error toast instead.
	 */
	private void LinkBiller(final AbstractActivity activity) {
		ClientLog.i(LOG_TAG, "LinkBiller");
		try {
			ServiceCaller<String> serviceCaller = new ServiceCaller<String>() {
				@Override
				public void success(String data) {
					onRefreshSuccess(activity, data);
				}

				@Override
				public void failure(Object data, String errorCode) {
					onRefreshFail(activity, (String)data,errorCode,_addLinkedAccountManager.getLinkedAccountId());
				}
			};
			String username = ((EditText)findViewInFragmentRootView(R.id.credentials_username)).getText().toString();
			String password = ((EditText)findViewInFragmentRootView(R.id.credentials_password)).getText().toString();
			String custom1 = ((EditText)findViewInFragmentRootView(R.id.fieldValue1)).getText().toString();
			String custom2 = ((EditText)findViewInFragmentRootView(R.id.fieldValue2)).getText().toString();
			_addLinkedAccountManager.doSubmit(username,password,custom1, custom2, serviceCaller);
			ViewUtil.hideKeyboard(this);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			String text = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
			Toast.makeText(getActivity(), text , Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * The caller must have a non-null _dueDate, which the enabled button guarantees in reminder
     * mode. _dueDate is shifted in place, so the shifted date is what later shows and gets sent.
     */
    private void setReminderToBiller(final AbstractActivity activity) {
		ClientLog.i(LOG_TAG, "setReminderToBiller");	
		final BillBean billBean = getPaymentItemBean();
		reportEvent(activity, billBean, "updateDueDate");
		long dueDateInMillis = _dueDate.getTimeInMillis();
		long dueDatePlusOneYear = _dueDate.getTimeInMillis()+DateUtils.YEAR_IN_MILLIS;//in a year
		long dueDateMinusOneYear = _dueDate.getTimeInMillis()-DateUtils.YEAR_IN_MILLIS;//a year ago
		long now = Calendar.getInstance().getTimeInMillis();
		// A year here is YEAR_IN_MILLIS, which is 364 days. A past date moves forward a year when
		// that lands nearer to now. For example, 300 days ago becomes 64 days ahead, because 64 <
		// 300. A date 10 days ago stays put, since 354 days ahead is farther than 10 days back.
		if (dueDateInMillis<now && (dueDatePlusOneYear-now)<(now-dueDateInMillis)){
			_dueDate.setTimeInMillis(dueDatePlusOneYear);
		} else if (dueDateInMillis>now && (now-dueDateMinusOneYear)<(dueDateInMillis-now)){
			_dueDate.setTimeInMillis(dueDateMinusOneYear);
		}
		// 1209600000 ms is 14 days. A date more than 14 days in the past is rejected; a date 10
		// days ago passes.
		if (_dueDate.getTimeInMillis()-now<-1209600000l){// two weeks
			reportEvent(activity, billBean, "updateDueDateFailValidation");

			Toast.makeText(activity, ReplacableText.LINK_OR_REMIND_PAST_DATE_ERROR.getText(), Toast.LENGTH_LONG).show();
		} else {
			// Background mode shows no dialog and finishes the fragment as soon as the request is
			// sent, writing the new date into the cached bills before the server answers.
			boolean updateInBackGround = getArguments()!=null?getArguments().getBoolean(UPDATE_IN_BACKGROUND, false):false;
			final ProcessingDialog dialog = new ProcessingDialog(activity, ReplacableText.PROCESSING.getText());
			// The dialog can't be cancelled by the user. Only the failure path and the finished
			// bills reload, whether it succeeds or fails, hide it.
			dialog.setCancelable(false);
			if (!updateInBackGround)
				dialog.show();
			// The DataProvider is taken now, while the fragment is attached, because the failure
			// callback may run after the background path has finished the fragment.
			final DataProvider instance = DataProvider.getInstance(getActivity());
			final boolean updateInBackGro = updateInBackGround;
			UpdateAnonymouseDueDateServiceCaller serviceCaller = new UpdateAnonymouseDueDateServiceCaller(activity) {
				@Override
				public void doSuccess(String data) {
					onReminderSet(activity, billBean, dialog, updateInBackGro);
				}
				@Override			
				public void doFailure(Object data, String description) {
					ClientLog.e(LOG_TAG, "Error! "+description);
					reportEvent(activity, billBean, "updateDueDateFail");
					if (!updateInBackGro)
						hideDialog(dialog);
					else {
						// Background failure: _dueDate is reset from the bill's due date, and that
						// value is written back into the cached bill, so the summary shows it
						// again.
						_dueDate = billBean.getDueDateAsCalendar();	
						updateCache(instance, billBean);
						DataProvider.getInstance(activity).notifyChange(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI);
					}
					Toast.makeText(activity,
							ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_LONG).show();
				}
			};
			Spinner freqSpinner = (Spinner) findViewInFragmentRootView(R.id.datePickerFreq);
			ReminderFrequency frequency = (ReminderFrequency) freqSpinner.getSelectedItem();
			// The request carries the bill's account id and bill key, the date and the interval
			// and repeat type of the chosen frequency.
			APIManager.getInstance(activity).updateAnonymousBillerDueDate(activity.getHandler(), serviceCaller, billBean.getAccountID(), billBean.getBillKey(), _dueDate, frequency.getInterval(), frequency.getRepeatType());
			if (updateInBackGround){
				finish(activity);
				// updateCache runs before setNormalizedDate, so the cached bill and this
				// fragment's bill both end up holding the new date.
				updateCache(instance, billBean);
				billBean.setNormalizedDate(_dueDate);
			}
		}		
    }

	/**
	 * Finds the cached copy of the bill by account id and bill key, stores _dueDate on it and
	 * notifies the all-bills summary observers. If either lookup returns null, the next call
	 * throws.
	 */
	private void updateCache(DataProvider dataProvider, BillBean billBean) {
		BillsBean billsBean = (BillsBean) dataProvider.getCachedData(Urls.BILLS);
		BillBean cachedBillBean = billsBean.getBean(billBean.getAccountID(),billBean.getBillKey());
		cachedBillBean.setNormalizedDate(_dueDate);
		dataProvider.notifyChange(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI);
	}

	/**
	 * Runs after the due-date update succeeds. It reloads bills and overview. In foreground mode
	 * the dialog closes and the fragment finishes when the bills reload succeeds or fails.
	 */
	public void onReminderSet(final AbstractActivity activity,final BillBean billBean, final ProcessingDialog dialog, final boolean updateInBackGround) {
		ServiceCaller<BillsBean> reminderCaller = new ServiceCaller<BillsBean>() {
			@Override
			public void success(BillsBean data) {
				ClientLog.i(LOG_TAG, "updateDueDateSuccess");
				reportEvent(activity, billBean, "updateDueDateSuccess");
				// In background mode setReminderToBiller has already finished the fragment, so
				// only the event is reported here.
				if (!updateInBackGround){
					hideDialog(dialog);
					finish(activity);
				}
			}
			@Override			
			public void failure(Object data, String description) {
				reportEvent(activity, billBean, "RefreshBillsFail");
				if (!updateInBackGround){
					hideDialog(dialog);
					finish(activity);
				}
			}
		};
		DataProvider.getInstance(activity).getFreshData(Urls.BILLS, reminderCaller);		
		// Bills are fetched with a callback that drives the finish; the overview refresh has no
		// callback.
		DataProvider.getInstance(activity).refreshData(Urls.OVERVIEW);
	}
	
	public void finish(AbstractActivity activity) {
		// The host class picks the source label of the "Account configured" event; any host other
		// than ZipReminderFragmentsOption1Activity counts as account details.
		String s = activity instanceof ZipReminderFragmentsOption1Activity?"onbourding":"account details";
		final BillBean billBean = getPaymentItemBean();
		Reporter.getInstance(activity).reportEvent(MixpanelEvent.newAddAccountEvent("Account configured",s,"anonymous",billBean.getFirstLine()));
		setResult(activity, RESULT_DUE_DATE_SET);
		activity.finishFragment(this);
	}
	
	/**
	 * Any exception from dismiss is dropped, so callbacks can still finish the fragment and show
	 * their toasts.
	 */
	private void hideDialog(Dialog dialog) {
		try{
			dialog.dismiss();
		}catch (Exception e){
		}
	}

	/**
	 * Event names join the screen name and the action, for example
	 * "A-SRemindOrLink-updateDueDate".
	 */
	public void reportEvent(AbstractActivity activity, final BillBean billBean, String string) {
		Reporter.getInstance(activity).reportEvent(
				new BillPayEvent("A-"+getBatchReportScreenName()+"-"+string,billBean));
		Reporter.getInstance(activity).reportEvent(new AnalyticsEvent(getBatchReportScreenName(),"A-"+getBatchReportScreenName()+"-"+string));		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a security-question or classification step returns OK, the manager resumes with a
		// processing message. Focusing the username field then fires the linked focus listener,
		// which keeps link mode selected.
		if ((requestCode==AddLinkedAccountManager.SUB_ACTIVITY_SECURITY_FRAGMENT || requestCode==AddLinkedAccountManager.SUB_ACTIVITY_CLASSIFICATION_FRAGMENT) &&
				resultCode==Activity.RESULT_OK){
			_addLinkedAccountManager.doAddAccountSuccess("Processing your data...");
			View v = findViewInFragmentRootView(R.id.credentials_username);
			if (v!=null){
				v.requestFocus();
			}
		}
	}

	/**
	 * RESULT_LINKED is set before the anonymous account behind the bill is deleted. The bills list
	 * is refreshed whether the delete succeeds or fails.
	 */
	private void onRefreshSuccess(final AbstractActivity context, String data) {
		ClientLog.i(LOG_TAG, "doAddAccountSuccess refresh success");
		setResult(context, RESULT_LINKED);
		final BillBean paymentItemBean = getPaymentItemBean();
		Reporter.getInstance(context).reportEvent(new BillPayEvent("A-PayConfiguredBiller", paymentItemBean));
		final String anonymouseAccountId = paymentItemBean.getAccountID();
		ServiceCaller<Object> caller = new ServiceCaller<Object>() {
			@Override
			public void success(Object data) {
				refreshBillsList(context, paymentItemBean);
			}
			@Override
			public void failure(Object data, String description) {
				refreshBillsList(context, paymentItemBean);
			}
		};

		context.getAPIManagerInstance().deleteAccount(context, context.getHandler(), anonymouseAccountId, caller );
	}
	
	/**
	 * Both outcomes close the wait dialog and finish the fragment; a failure also shows a generic
	 * toast. The aggregate refresh has no callback.
	 */
	private void refreshBillsList(final AbstractActivity context, final BillBean paymentItemBean) {
		ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
			@Override
			public void success(BillsBean data) {
				_addLinkedAccountManager.hideWaitDialog();
				context.finishFragment(LinkBillerOrSetReminderFragment.this);
			}
			@Override
			public void failure(Object data, String description) {
				String text = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				_addLinkedAccountManager.hideWaitDialog();
				context.finishFragment(LinkBillerOrSetReminderFragment.this);
			}			
		};
		DataProvider.getInstance(context).getFreshData(Urls.BILLS, caller);
		DataProvider.getInstance(context).refreshData(Urls.getXMLAggrigateUrls());
	}

	public void setResult(final AbstractActivity context, int resultCode) {
		Intent intent = new Intent();
		BillBean paymentItemBean = getPaymentItemBean();
		intent.putExtra("billBean", paymentItemBean);
		context.setResult(resultCode, intent);
	}

	/**
	 * The failure payload decides the next step. Security questions or account classification open
	 * a follow-up fragment, whose OK result returns to onActivityResult. Any other type, including
	 * a missing one, shows the payload's status-description in the error view. The wait dialog
	 * closes first in every case.
	 */
	public void onRefreshFail(final AbstractActivity context, String data, String errorCode, final String  linkedAccountId) {
		String questionsType = PlainXmlParser.getElementValue(data, "questions-type");
		ClientLog.i(LOG_TAG, "doAddAccountSuccess refresh error code: "+errorCode+"questionsType="+questionsType);
		_addLinkedAccountManager.hideWaitDialog();
		if ("Security Question".equals(questionsType)){
			_addLinkedAccountManager.reportFail("Question", null);
			AbstractFragment firstFragment = AddLinkedAccountManager.getSecurityQuestionFragment(context, this, data, linkedAccountId, getPaymentItemBean());
			context.startFragment(firstFragment);
		} else if ("Accounts Classification".equals(questionsType)){
			_addLinkedAccountManager.reportFail("Question", null);
			AbstractFragment firstFragment = AddLinkedAccountManager.getBillerClassificationFragment(context, this, data, linkedAccountId, getPaymentItemBean());
			context.startFragment(firstFragment);
		} else {
			_addLinkedAccountManager.reportFail("other", "questionsType "+questionsType+" errorCode "+errorCode);
			String errorDescription = PlainXmlParser.getElementValue(data, "status-description");
			showFail(errorCode, errorDescription);
		}
	}

	/**
	 * Forces reminder mode and disables radio button 2. The linked focus listener checks
	 * isEnabled, so unfocusable credentials fields can no longer switch the mode. Errors are
	 * logged, not thrown.
	 */
	public void disableLinkOption() {
		try {
			((RadioButton)findViewInFragmentRootView(R.id.radioButton1)).setChecked(true);
			findViewInFragmentRootView(R.id.radioButton2).setEnabled(false);
			findViewInFragmentRootView(R.id.credentials_username).setFocusable(false);
			findViewInFragmentRootView(R.id.credentials_password).setFocusable(false);
			findViewInFragmentRootView(R.id.fieldValue1).setFocusable(false);
			findViewInFragmentRootView(R.id.fieldValue2).setFocusable(false);
		} catch (Exception e){
			ClientLog.e(LOG_TAG, "error!", e);
		}
	}
	
	/**
	 * Only the description is displayed. Any failure to find or update the error view is logged.
	 */
	private void  showFail(String errorLevel, String description) {
		try {
			ClientLog.i(LOG_TAG, "showFail started with "+description);
			TextView failView = (TextView )findViewInFragmentRootView(R.id.errorMsg);
			failView.setVisibility(View.VISIBLE);
			failView.setText(description);
		} catch (Exception e){
			ClientLog.e(LOG_TAG, "Error! ", e);
		}
	}

	/**
	 * This name prefixes every page-view and action event the fragment reports.
	 */
	public String getBatchReportScreenName() {
		return "SRemindOrLink";
	}

	@Override
	public String getScreenId() {
		return "LinkBillerOrSetReminderFragment";
	}

}
