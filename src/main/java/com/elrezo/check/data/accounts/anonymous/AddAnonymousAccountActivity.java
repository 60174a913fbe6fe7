/*
 * Drives one screen for entering or editing a manually tracked bill that may have no linked
 * provider. Add mode starts from a ProviderCredentialsBean in the intent, and edit mode starts
 * from a ManualBillBean. Each row (type, repeat, due date, notes, amount) opens its own picker
 * activity, and results carrying RESULT_ADDED are applied in doOnActivityResult to the labels and
 * to the type and repeat fields. After any change the Done button is validated again. Done sends
 * the label values to the API manager's add or edit call, and a successful reply refreshes cached
 * data and leads to the bill's details screen.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.NoBotProductsTypesBean;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.AddAccountTest3Screen3Activity;
import com.elrezo.check.data.accounts.manual.ManualBillBean;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.check.marketing.AddAccountTestBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.SubEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Selection state for the bill sits in the type and repeat fields, while amount, due date and
 * notes live only in their TextViews, and validate and onClick read them back from there.
 */
public class AddAnonymousAccountActivity extends AnonymousAccountAbstractActivity implements OnClickListener, Reportable {
	
	private static final String LOG_TAG = AddAnonymousAccountActivity.class.getSimpleName(); 
	
	public static final int RESULT_ADDED_MANUAL_BILL_PROP = 1114;
	/**
	 * Same pattern as the DateFormat.format call in doOnActivityResult, so a due-date label
	 * written there can be parsed back in handleOnClick.
	 */
	public static final SimpleDateFormat s_format = new SimpleDateFormat("MM/dd/yy");
	public static final String EXISTING_VALUE = "exisVal";
	/**
	 * doOnActivityResult acts on this result code and on no other.
	 */
	public static int RESULT_ADDED = 1244;
	/**
	 * Intent extra key whose value is ADD_MODE or EDIT_MODE; every creation intent must carry it,
	 * since isEditMode and getMode read it without a null check, and both factory methods put it.
	 */
	public static final String ANONYMOUSE_ACCOUNT_MODE = "manualBillMode";
	public static final String ADD_MODE = "add";
	public static final String EDIT_MODE = "edit";
	private static final String BILL_BEAN_FOR_EDIT = "beanForEdit";
	public static final String PROVIDER_CREDENTIALS = "providerCredentials";
	public static final String PRODUCT_ID = "productID";
	/**
	 * SettingsManager key read with default false; when true, the add-account test screen is never
	 * started.
	 */
	public static final String HAS_ONE_MANUAL_BILL = "hasManual";
	public static final String TYPES = "types";
	
	/**
	 * Repeat type such as YEAR, MONTH, WEEK, DAY or NONE, after setRepeatTag has mapped every2Week
	 * to WEEK.
	 */
	private String _repeatTag = null;
	/**
	 * Numeric string such as "2"; getRepeatIntervalString parses it with Integer.parseInt.
	 */
	private String _repeatInterval = null;
	/**
	 * Chosen product type; validate needs its id to be non-empty, and onClick sends its id and
	 * category key.
	 */
	private NoBotProductsTypesBean _typeTag = null;
    private ProviderCredentialsBean _providerCredentialsBean;
    /**
     * -1 means no original provider; any other value shows the credentials button and is sent as
     * providerID.
     */
    private int _originalProviderID;
    private ManualBillBean _manualBillBean;
    /**
     * Set only in edit mode, from the bean's payment item account id.
     */
    private String editedAccountId;
	

	/**
	 * Views are filled first, then the Done button is validated, and only then is the superclass
	 * create step run, so prefilled edit values already count when the screen appears.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState){
		ClientLog.d(LOG_TAG, "doOnCreate started");
		
        setContentView(R.layout.anonymous_account_add_account_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.payment_recipt_title);
        findViewById(R.id.doneBtn).setOnClickListener(this);
        View noCredentialsBtn = findViewById(R.id.noCredentials);
        // Hidden by default and shown further down only when there is an original provider.
        noCredentialsBtn.setVisibility(View.GONE);
        
        if(isEditMode()){
	        ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
        	TextView billNotesValue = (TextView)findViewById(R.id.notesValue);
	        TextView title = (TextView)findViewById(R.id.titleText);
	        title.setText("Edit Account");
        	billNotesValue.setGravity(Gravity.RIGHT);
        	// Sets _originalProviderID, which the provider check below relies on.
        	populateBeanForEdit();
        	TextView amountCurrency = (TextView)findViewById(R.id.amountCurrency);
        	amountCurrency.setText("$");
        	final TextView btnText = (TextView)findViewById(R.id.btnText);
        	btnText.setText("Save");
        }else{
	        ClientLog.d(LOG_TAG, "in add mode doOnCreate");	        	
        	TextView title = (TextView)findViewById(R.id.titleText);
            title.setText("Add Account");
            
        	TextView billNotesValue = (TextView)findViewById(R.id.notesValue);
        	billNotesValue.setText("Optional");
        	billNotesValue.setTextColor(Color.parseColor("#959595"));
        	billNotesValue.setGravity(Gravity.RIGHT);
        	
	        _providerCredentialsBean = (ProviderCredentialsBean)getIntent().getSerializableExtra(PROVIDER_CREDENTIALS);
			// Preselects the type only for a single-product list whose credentials id is -1;
			// otherwise the user picks it on the type screen.
			if(_providerCredentialsBean != null && _providerCredentialsBean.getProducts().size() <= 1){
				//if there's only 1 product...
				if(_providerCredentialsBean.getId() == -1){
					//if an entry appears from the main screen
					setTypeTag(_providerCredentialsBean.getProducts().get(0));
				}
			}
	        // In add mode the credentials id becomes the original provider id, with -1 meaning no
	        // provider.
	        _originalProviderID = _providerCredentialsBean.getId();
	        TextView providerName = (TextView)findViewById(R.id.providerName);
	        providerName.setText(_providerCredentialsBean.getName());
        }
    	
        // With a provider the user may switch to entering login credentials; without one the type
        // row is hidden, so the type must already be preset.
        if(_originalProviderID != -1){
        	noCredentialsBtn.setVisibility(View.VISIBLE);
        	noCredentialsBtn.setOnClickListener(getOnEnterLoginCredentials());
        }else{
	        View typeOfBill = findViewById(R.id.typeOfBill);
	        typeOfBill.setVisibility(View.GONE);
        }
        
		setValidDoneButton();
        super.doOnCreate(savedInstanceState);
        
        // Marketing data decides whether the add-account test screen is pushed on top of this one.
        ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {
			
			@Override
			public void success(MarketingDataBean data) {
				if(isNeedToShowAddAccountTest(data)) {
					startAddAccountTestActivity();
				}
			}
			
			// Calling success(null) makes isNeedToShowAddAccountTest return false, so a failed
			// fetch never starts the test screen.
			@Override
			public void failure(Object data, String description) {
				//if there is no Marketing data show add account screens without ad account test
				success(null);
			}
		};
		
		DataProvider.getInstance(this).getData(com.elrezo.android.constants.Urls.MARKETING_DATA, dataCaller);
	}
	


	/**
	 * True only when no manual bill is recorded in settings and the marketing data holds an
	 * add-account test bean whose variant is exactly "test"; for example variant "control" or a
	 * null bean gives false.
	 */
	private boolean isNeedToShowAddAccountTest(MarketingDataBean marketingDataBean) {
		final boolean hasAccounts = SettingsManager.getBoolean(this, HAS_ONE_MANUAL_BILL, false);
		
		final AddAccountTestBean addAccountTest3Bean = 
				marketingDataBean != null ? marketingDataBean.getAddAccountTest3Bean() : null;
		
		return !hasAccounts && addAccountTest3Bean != null && addAccountTest3Bean.getVariant().equals("test");
	}
	
	
	private void startAddAccountTestActivity() {
		final Intent intent = AddAccountTest3Screen3Activity.getCreationIntent(this, true);
		super.startActivity(intent);
	}

	/**
	 * In edit mode this opens the credentials screen for the existing account and provider; in add
	 * mode it only finishes, returning to the previous screen.
	 */
	private OnClickListener getOnEnterLoginCredentials(){
		final AbstractActivity activity = this;
		OnClickListener result = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "EnterLoginCredentials", getReportLabel(), 0);
				reportEvent("A-" + getBatchReportScreenName() + "-EnterCredentials" );
				
				if(isEditMode()){
					Intent intent = AccountCredentialsActivity.getCreationIntentForEdit(activity, _manualBillBean.getPaymentItemBean().getAccountID(), _originalProviderID, true);
					startActivity(intent);
				}else{
					finish();
				}
			}
		};
		return result;
	}
	
	/**
	 * Reads the bill from the intent and copies each stored value into its label and field; a
	 * non-empty original provider id that is not numeric throws NumberFormatException out of
	 * doOnCreate.
	 */
	private void populateBeanForEdit() {
		_manualBillBean = (ManualBillBean)getIntent().getSerializableExtra(BILL_BEAN_FOR_EDIT);
		setEditedAccountId(_manualBillBean.getPaymentItemBean().getAccountID());
		if(TextUtils.isEmpty(_manualBillBean.getOriginalProviderId())){
			_originalProviderID = -1;
		}else{			
			_originalProviderID = Integer.parseInt(_manualBillBean.getOriginalProviderId());
		}
        TextView providerName = (TextView)findViewById(R.id.providerName);
		providerName.setText(_manualBillBean.getPaymentItemBean().getFirstLine());

		// Type is restored only when the bill has a NoBot id; with one product and no provider the
		// first product is taken without matching ids, and the type label is not written.
		if(!TextUtils.isEmpty(_manualBillBean.getNoBotID())){
			if(_manualBillBean.getProducts().size() > 1 || _originalProviderID != -1){
				// The first product with the same id whose category fits wins; it fits when
				// exactly one side is empty or both are equal (null equals null). Example: keys
				// "A" and "" select, "A" and "B" skip to the next product.
				for(NoBotProductsTypesBean type: _manualBillBean.getProducts()){
					if(type.getId().equals(_manualBillBean.getNoBotID())){
						boolean shouldSelect = false;
						if(TextUtils.isEmpty(type.getCategoryKey()) && !TextUtils.isEmpty(_manualBillBean.getNoBotCaterory())){
							shouldSelect = true;
						}
						if(!TextUtils.isEmpty(type.getCategoryKey()) && TextUtils.isEmpty(_manualBillBean.getNoBotCaterory())){
							shouldSelect = true;
						}
						if(TextUtils.equals(type.getCategoryKey(), _manualBillBean.getNoBotCaterory())){
							shouldSelect = true;
						}
						if(shouldSelect){
							setTypeTag(type);
							TextView billTypeValue = (TextView)findViewById(R.id.billTypeValue);
							billTypeValue.setText(type.getName());
							break;
						}
					}
				}
			}else{
				setTypeTag(_manualBillBean.getProducts().get(0));
			}
		}
        // Null, empty and "0.00" amounts all show as an empty formatted amount, which validate
        // reports as missing.
        String valueText = _manualBillBean.getPaymentItemBean().getFirstValueString();
        if(valueText != null && !valueText.equals("") && !valueText.equals("0.00")){
        }else{
        	valueText = "";
        }
        TextView billAmountValue = (TextView)findViewById(R.id.billAmountDueValue);
        billAmountValue.setText(ViewUtil.formatForManualBills(valueText));
        
        // An empty normalized date leaves the layout's label unchanged.
        String billDuDate = _manualBillBean.getPaymentItemBean().getNormalizedDate();
        if(!TextUtils.isEmpty(billDuDate)){
            TextView billDueDateValue = (TextView)findViewById(R.id.billDueDateValue);
            billDueDateValue.setText(billDuDate);
        }
        
        // The stored interval must be numeric, since getRepeatIntervalString parses it, and a null
        // one throws NumberFormatException.
        setRepeatTag(_manualBillBean.getRepeatType());
        setRepeatInterval(_manualBillBean.getRepeatInterval());
        TextView billRepeatValue = (TextView)findViewById(R.id.billRepeatValue);
        
        billRepeatValue.setText(getRepeatIntervalString(getRepeatTag(), getRepeatInterval()));

        String billNotes = _manualBillBean.getNotes();
    	TextView billNotesValue = (TextView)findViewById(R.id.notesValue);
        if(!TextUtils.isEmpty(billNotes)){
        	billNotesValue.setText(billNotes);
        	billNotesValue.setTextColor(Color.BLACK);
        	billNotesValue.setGravity(Gravity.RIGHT);
        }else{
        	billNotesValue.setTextColor(Color.parseColor("#959595"));
        	billNotesValue.setText("Optional");
        	billNotesValue.setGravity(Gravity.RIGHT);
        }
	}



	/**
	 * Maps a repeat type to a fixed label; for WEEK an interval of 1 gives "Weekly" and any other
	 * parsed value gives "Every two weeks", and unknown types give "Other".
	 */
	protected void setRepeatInEditMode(ManualBillBean bean, TextView billRepeat) {
		String repeatStr;		
		if(bean.getRepeatType().equals("YEAR")){
			repeatStr = "Yearly";
		}else if(bean.getRepeatType().equals("MONTH")){
			repeatStr = "Monthly";
		}else if(bean.getRepeatType().equals("WEEK")){
			Integer interval = Integer.parseInt(bean.getRepeatInterval());
			if(interval.intValue() == 1){
				repeatStr = "Weekly";
			}else{
				repeatStr = "Every two weeks";
			}
		}else if(bean.getRepeatType().equals("DAY")){
			repeatStr = "Daily";
		}else if(bean.getRepeatType().equals("NONE")){
			repeatStr = "Never";
		}else{
			repeatStr = "Other";
		}
		
		billRepeat.setText(repeatStr);
	}



	private boolean isEditMode() {
		return getIntent().getStringExtra(ANONYMOUSE_ACCOUNT_MODE).equals(EDIT_MODE);
	}



	/**
	 * Each extra is optional and applied on its own, but everything runs in one try block, so an
	 * exception logs and skips the remaining extras and the revalidation.
	 */
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
		try{
			if (resultCode == RESULT_ADDED) {
		        NoBotProductsTypesBean billType = (NoBotProductsTypesBean)data.getSerializableExtra("no-bot-type");
		        TextView billTypeValue = (TextView)findViewById(R.id.billTypeValue);
		        if(billType != null){
		        	billTypeValue.setText(billType.getName());
		        	setTypeTag(billType);
		        }
		        
		        // The repeat is changed only for a non-empty tag; its interval is read inside
		        // getRepeatData.
		        String billRepeatTag = data.getStringExtra("existingValueTag");
		        if(billRepeatTag != null && !billRepeatTag.equals("")){
		        	getRepeatData(data, billRepeatTag);
		        }
		        
		        Calendar billDuDate = (Calendar)data.getSerializableExtra("billDueDate");
		        if(billDuDate != null){
		        	TextView billDueDateValue = (TextView)findViewById(R.id.billDueDateValue);
		            billDueDateValue.setText(DateFormat.format("MM/dd/yy", billDuDate));
		        }
		        
		        String billNotes = data.getStringExtra("billNotes");
		        ClientLog.d(LOG_TAG, "billNotes=" + billNotes);
		        // Null means notes were not returned and leaves the label as is; an empty string
		        // restores the grey "Optional" placeholder, which onClick sends as no notes.
		        if(billNotes != null){
		        	TextView billNotesValue = (TextView)findViewById(R.id.notesValue);
		        	billNotesValue.setText(billNotes);
		        	if(billNotes.equals("")){		        			        		
			        	billNotesValue.setTextColor(Color.parseColor("#959595"));
			        	billNotesValue.setText("Optional");
			        	billNotesValue.setGravity(Gravity.RIGHT);
		        	}else{
		        		billNotesValue.setTextColor(Color.BLACK);
		        		billNotesValue.setGravity(Gravity.RIGHT);
		        	}
		        	
		        }
		        
		        // A non-empty amount is formatted as given; an empty one shows as formatted
		        // "0.00"; null leaves the label untouched.
		        String billAmountDue = data.getStringExtra("amountDue");
		        if(billAmountDue != null && !billAmountDue.equals("")){
		        	TextView billAmountValue = (TextView)findViewById(R.id.billAmountDueValue);
		        	billAmountValue.setText(ViewUtil.formatForManualBills(billAmountDue));
		        	TextView amountCurrency = (TextView)findViewById(R.id.amountCurrency);
		        	amountCurrency.setText("$");
		        }else if(billAmountDue != null && billAmountDue.equals("")){
		        	TextView billAmountValue = (TextView)findViewById(R.id.billAmountDueValue);
		        	billAmountValue.setText(ViewUtil.formatForManualBills("0.00"));
		        	TextView amountCurrency = (TextView)findViewById(R.id.amountCurrency);
		        	amountCurrency.setText("$");
		        }
		        
		        // Returned values may fill or clear required labels, so the Done button state is
		        // computed again.
		        setValidDoneButton();
			}
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
    /**
     * The button is enabled exactly when validate returns null or an empty string.
     */
    private void setValidDoneButton() {
    	String validateError = validate();
    	if(TextUtils.isEmpty(validateError)){
    		findViewById(R.id.doneBtn).setEnabled(true);
    	}else{
    		findViewById(R.id.doneBtn).setEnabled(false);
    	}    	
	}



	/**
	 * Takes the repeat tag from the caller and the interval from the same result intent, then
	 * redraws the repeat label.
	 */
	private void getRepeatData(Intent data, String billRepeaTag) {
    	TextView billRepeatValue = (TextView)findViewById(R.id.billRepeatValue);
        String billRepeatInterval = data.getStringExtra("existingValueInterval");
        
        setRepeatTag(billRepeaTag);
        setRepeatInterval(billRepeatInterval);
        
        billRepeatValue.setText(getRepeatIntervalString(getRepeatTag(), getRepeatInterval()));
	}



	/**
	 * Builds "Every N Unit" and adds "s" when N is above 1, e.g. ("MONTH","2") gives "Every 2
	 * Months" and ("WEEK","1") gives "Every 1 Week". The interval is parsed before the type is
	 * checked, so even NONE, which gives "Never", needs a numeric interval.
	 */
	public static String getRepeatIntervalString(String repeatType, String interval) {
                    
		String repeatStr = "Every ";

		int intervalValue = Integer.parseInt(interval);
		if(repeatType.equals("YEAR")){
			repeatStr += interval + " Year";
		}else if(repeatType.equals("MONTH")){
			repeatStr += interval + " Month";
		}else if(repeatType.equals("WEEK")){
			repeatStr += interval + " Week";
		}else if(repeatType.equals("DAY")){
			repeatStr += interval + " Day";
		}else if(repeatType.equals("NONE")){
			repeatStr = "Never";
		}
		
		if( !(repeatType.equals("NONE"))){
			if(intervalValue > 1){
				repeatStr += "s"; //plural for intervals above 1
			}
		}
		
		return repeatStr;
	}
	

	
	private void setTypeTag(NoBotProductsTypesBean billTypeTag) {
		_typeTag = billTypeTag;
	}

	private NoBotProductsTypesBean getTypeTag() {
		return _typeTag;
	}
	
	/**
	 * The match is case-insensitive and substring-based, so "Every2Week" becomes "WEEK" while the
	 * interval is kept separately; null is stored as null.
	 */
	private void setRepeatTag(String billRepeatTag) {
		//every2Week is stored as WEEK
		if(billRepeatTag != null && billRepeatTag.toLowerCase().contains("every2Week".toLowerCase())){
			_repeatTag = "WEEK";
		}else{
			_repeatTag = billRepeatTag;
		}
	}
	
	private String getRepeatTag() {
		return _repeatTag;
	}

	private String getRepeatInterval() {
		return _repeatInterval;
	}



	private void setRepeatInterval(String billRepeaInterval) {
		_repeatInterval = billRepeaInterval;
	}
	
	/**
	 * Each row is cast to ViewGroup before the branches, and its second child holds the value
	 * text; a failing cast or call is caught and logged. Each branch reports the tap and opens the
	 * matching picker with the current value and mode.
	 */
	public void handleOnClick(View view){
		try{
			ClientLog.d(LOG_TAG, "handleOnClick started");
			ViewGroup viewGroup = (ViewGroup)view;
			if(view.getId() == R.id.typeOfBill){
				reportEventGoogle(getScreenId(), "Type", getReportLabel(), 0);
				
				NoBotTypesWrapper noBotTypesWrapper = null;
				
				if (isEditMode()) {
					// Edit mode takes products from the bill and add mode from the credentials,
					// since each mode sets only one of the two beans.
					noBotTypesWrapper = new NoBotTypesWrapper(_manualBillBean.getProducts());
				} else {
					noBotTypesWrapper = new NoBotTypesWrapper(_providerCredentialsBean.getProducts());
				}
				
				final Intent intent = AnonymousAccountTypeActivity.getCreationIntent(this, getMode(), noBotTypesWrapper, getTypeTag());
				startActivity(intent);
			}else if(view.getId() == R.id.repeat){
				reportEventGoogle(getScreenId(), "Repeat", getReportLabel(), 0);
				final Intent intent = AnonymousAccountChooseRepeatActivity.getCreationIntent(this, getRepeatTag(), getRepeatInterval(), getMode());
				startActivity(intent);
			}else if(view.getId() == R.id.dueDate){
				reportEventGoogle(getScreenId(), "DueDate", getReportLabel(), 0);
				// An empty or unparsable label leaves the calendar at the current time.
				final String value = ((TextView)viewGroup.getChildAt(1)).getText().toString();
				final Calendar cal = Calendar.getInstance();
				try{
					if(value != null && !value.equals("")){
						cal.setTime(s_format.parse(value));
					}
				}catch(Exception e){
					ClientLog.e(LOG_TAG, "Error. could not parse " + value, e);
				}
				final Intent intent = AnonymousAccountChooseDueDateActivity.getCreationIntent(this, cal, getMode());
				startActivity(intent);
			}else if(view.getId() == R.id.notes){
				reportEventGoogle(getScreenId(), "Notes", getReportLabel(), 0);
				// The text may be the "Optional" placeholder and is passed on as it is.
				String value = ((TextView)viewGroup.getChildAt(1)).getText().toString();
				final Intent intent = AnonymousAccountCreateNotesActivity.getCreationIntent(this, value, getMode());
				startActivity(intent);
			}else if(view.getId() == R.id.amountDue){
                TextView valueView = (TextView) findViewById(R.id.billAmountDueValue);
                String valueText = valueView.getText().toString();

                // Null, empty and "0.00" are passed to the amount screen as an empty string.
                if(valueText != null && !valueText.equals("") && !valueText.equals("0.00")){
                }else{
                	valueText = "";
                }
				try{					
					reportEventGoogle(getScreenId(), "Amount", getReportLabel(), 0);
				}catch(Exception e){
					ClientLog.d(LOG_TAG, "Error!", e);
				}
				final Intent intent = AnonymousAccountAmountDueActivity.getCreationIntent(this, valueText, getMode());
				startActivity(intent);
			}
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	
	
	/**
	 * Edit mode labels reports with the bill's first line and add mode with the provider name.
	 */
	private String getReportLabel() {
		return isEditMode() ? _manualBillBean.getPaymentItemBean().getFirstLine() : _providerCredentialsBean.getName();
	}



	private String getMode() {
		return getIntent().getStringExtra(ANONYMOUSE_ACCOUNT_MODE);
	}

	/**
	 * Add-mode factory: it puts no bill bean, so edit-only paths must not run for this intent.
	 */
	public static Intent getCreationIntent(Activity activity, String mode, ProviderCredentialsBean providerCredentialsBean){
		Intent intent = new Intent(activity, AddAnonymousAccountActivity.class);
		intent.putExtra(ANONYMOUSE_ACCOUNT_MODE, mode);
		intent.putExtra(PROVIDER_CREDENTIALS, providerCredentialsBean);
		return intent;
	}
	
	
	/**
	 * Edit-mode factory: it puts no credentials bean, so _providerCredentialsBean stays null and
	 * each use of it sits behind an isEditMode check.
	 */
	public static Intent getCreationIntent(Activity activity, ManualBillBean manualBillBean, String mode){
		Intent intent = new Intent(activity, AddAnonymousAccountActivity.class);
		intent.putExtra(BILL_BEAN_FOR_EDIT, manualBillBean);
		intent.putExtra(ANONYMOUSE_ACCOUNT_MODE, mode);
		return intent;
	}



	/**
	 * This screen returns null for the web-view interrupter and for both creation intents.
	 */
	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}



	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}



	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerId,
			String productIds) {
		return null;
	}



	/**
	 * Done handler: a non-null validation message is shown as a toast; otherwise the label values
	 * are sent. The type tag is non-null here because validate fails when it has no id.
	 */
	@Override
	public void onClick(View arg0) {
		try{
			String validateError = validate();
			
			if(validateError != null){
				Toast.makeText(this, validateError, Toast.LENGTH_LONG).show();
			}else{
				final Activity activity = this;
				//Send the values given to the server
				String providerID = null;
				// -1 is sent as a null providerID.
				if(_originalProviderID != -1){
					providerID = String.valueOf(_originalProviderID);
				}
				String tioProductID = getTypeTag().getId();
				String tioCategoryKey = getTypeTag().getCategoryKey();
				String amount = ((TextView)findViewById(R.id.billAmountDueValue)).getText().toString();
				String dueDateValue = ((TextView)findViewById(R.id.billDueDateValue)).getText().toString();
				
				String billNotesValue = ((TextView)findViewById(R.id.notesValue)).getText().toString();
				String billNotes = null;
				// A label equal to "optional" in any letter case is sent as null notes, including
				// a note the user typed as that word.
				if(!billNotesValue.toLowerCase().equals("optional")){
					billNotes = billNotesValue;
				}
				
				// Each callback hides the wait dialog that was shown before the request.
				ServiceCaller<String> caller = new ServiceCaller<String>() {
					
					
					@Override
					public void success(String data) {
						ClientLog.d(LOG_TAG, "addManualBill finished successfully -- updating with data=" + data);
						hideWaitDialog();
						
						// The account id comes from the reply's account-id element and keys the
						// details URL refreshed next, along with all data and the money summary.
						final String accountId = PlainXmlParser.getElementValue(data, "account-id");
						Uri url = PIAManualBillDetailsActivity.getUrl(accountId);
						DataProvider.getInstance(AddAnonymousAccountActivity.this).refreshData(url);
						getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
						DataProvider.getInstance(AddAnonymousAccountActivity.this).refreshData(Urls.MONEY_SUMMARY);
						ClientLog.d(LOG_TAG, "going to details with id="+accountId);
						
						// Opens the details screen and marks the result as close-all, both on this
						// activity and app-wide, before finishing; it is handed to
						// setOneUXRestorePointAfterAddAccount rather than run directly.
						Runnable runnable = new Runnable() {
							
							@Override
							public void run() {
								Intent intent=PIAManualBillDetailsActivity.getCreationIntent(activity,accountId);
								startActivity(intent);
								setResult(RESULT_CLOSE_ALL_ACTIVITIES);
								PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, activity);
								finish();
							}
						};
						setOneUXRestorePointAfterAddAccount(runnable);
						
					}
					
					@Override
					public void failure(Object data, String description) {
						ClientLog.d(LOG_TAG, "add/edit ManualBill finished failed " + description);
						hideWaitDialog();
						// Only edit failures get the "Editing bill failed due to" prefix.
						if(isEditMode()){
							Toast.makeText(activity, "Editing bill failed due to " + description, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
						}
					}
				};
				
				reportEventGoogle(getScreenId(), "Done", "", 0);
				
				// Edit sends the same fields as add plus the existing account id; the report codes
				// match getBatchReportScreenName.
				if(isEditMode()){
					reportEvent("A-S321-EditBill");
					showWaitDialog("Editing bill...");
					getAPIManagerInstance().editAnonymousBill(
							this,
							getHandler(),
							providerID,
							tioProductID,
							tioCategoryKey,
							getRepeatTag(),
							getRepeatInterval(),
							amount,
							dueDateValue,
							billNotes,
							_manualBillBean.getPaymentItemBean().getAccountID(),
							caller);					
				}else{
					reportEvent("A-S320-AddBill");
					showWaitDialog("Adding bill...");
					getAPIManagerInstance().addAnonymousBill(
							this,
							getHandler(),
							providerID,
							tioProductID,
							tioCategoryKey,
							getRepeatTag(),
							getRepeatInterval(),
							amount,
							dueDateValue,
							billNotes,
							caller);
				}				
			}
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}



	/**
	 * Checks type id, amount, due date and repeat in that order and returns null if none is
	 * missing. Example: missing type and amount give "Please add:  Bill type,  Bill amount". The
	 * last three checks read label text, so any text in a label counts as present.
	 */
	private String validate() {
		String result = "Please add: ";
		String billTypeValue = getTypeTag() !=  null? getTypeTag().getId() : null;
		String billRepeatValue = ((TextView)findViewById(R.id.billRepeatValue)).getText().toString();
		String billDueDateValue = ((TextView)findViewById(R.id.billDueDateValue)).getText().toString();
		String billAmountValue = ((TextView)findViewById(R.id.billAmountDueValue)).getText().toString();
		boolean isError = false;
		if(billTypeValue == null || billTypeValue.equals("")){
			if(isError){
				result += ",  Bill type";
			}else{
				result += " Bill type";
			}
			isError = true;
		}
		if(billAmountValue == null || billAmountValue.equals("")){
			if(isError){
				result += ",  Bill amount";
			}else{
				result += " Bill amount";
			}
			isError = true;
		}
		if(billDueDateValue == null || billDueDateValue.equals("")){
			if(isError){
				result += ",  Bill due date";
			}else{
				result += " Bill due date";
			}
			isError = true;
		}
		if(billRepeatValue == null || billRepeatValue.equals("")){
			if(isError){
				result += ",  Bill repeat";
			}else{
				result += " Bill repeat";
			}
			isError = true;
		}
		
		if(!isError){
			result = null;
		}
		return result;
	}

    public void setEditedAccountId(String manualBillId) {
        editedAccountId = manualBillId;
    }

    public String getEditedAccountId() {
        return editedAccountId;
    }
    
    @Override
    protected List<ContentObserver> getContentObservers() {
    	return null;
    }
    
    /**
     * Screen id depends on the mode extra, so it needs the same intent rules as isEditMode.
     */
    @Override
    public String getScreenId() {
    	return isEditMode() ? "/AnonymousBillers/EditBille" : "/AnonymousBillers/AddBiller";
    }



    
    /**
     * S321 is the edit screen and S320 the add screen, matching the events sent from onClick.
     */
    @Override
    public String getBatchReportScreenName() {
    	return isEditMode() ? "S321" : "S320";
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
	
	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
	
}
