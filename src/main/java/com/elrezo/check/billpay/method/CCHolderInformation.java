/*
 * Collects the card holder's first name, last name, street, city, state, ZIP code and phone number
 * for a card being added in the bill-pay flow. doOnActivityCreated wires the fields into a chain
 * where the keyboard action on each field moves focus to the next one, and refills the fields from
 * the holder info cached in TempCacheManager. onClick validates every field and copies the values
 * into the application's current card object. When validation passes, it caches a CardHolderInfo
 * and starts AddCreditCardGreenAnimation, passing on the card details that were given to this
 * fragment through the bundle built by getCreationArguments. onFragmentResume can show a failure
 * message handed back in the returning intent.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.PIAUpdateUserPaymentProfileActivity;
import com.elrezo.check.billpay.card.CardHolderInfo;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCHolderInformation extends BillPayFragment implements View.OnClickListener {
	
	
	public final static int USER_PROFILE_UPDATE = 402;
	private static final String LOG_TAG = "CCHolderInformation";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {				
		ClientLog.d(LOG_TAG, "onCreateView started");
		// The layout is inflated before the super call, and the view returned by the super call is
		// discarded, so this inflated layout is the fragment's root.
		View v = inflater.inflate(R.layout.cc_holder, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}
	
    @Override
	public LinkedHashMap<String, String> getEnterProps() {				
		// Builds the properties for the screen-enter event from the given key and the current
		// payment item bean.
		return getProps("PV-S58C" ,getPaymentItemBean());
	}
    
    @Override
    protected String getGreenLabel() {
    	return "Enter account holder information";
    }
    
    /**
     * Called when the fragment's activity has been created. 
     * This is called after onCreateView(LayoutInflater, ViewGroup, Bundle) 
     * and before onViewStateRestored(Bundle).
     */
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		 // The red header is hidden here on first setup and again in onFragmentResume, so it stays
		 // hidden after coming back from another screen.
		 BillsPayUtils.hideRedHeader(getMyActivity());
		 final View doneButton = findViewInFragmentRootView(R.id.cc_holder_submitUserProfileBtn);
		 doneButton.setOnClickListener(this);
		 
		 findViewInFragmentRootView(R.id.cc_holder_genericError).setVisibility(View.GONE);
		 findViewInFragmentRootView(R.id.cc_holder_streetAddressEror).setVisibility(View.GONE);
		 
		 findViewInFragmentRootView(R.id.cc_holder_questionMark).setOnClickListener(getQuestionMarkContainer());
		 
		 // Configure the spinner to the states of the US		 
		 // Create an ArrayAdapter using the string array and a default spinner layout
		 Spinner stateSpinner = (Spinner)findViewInFragmentRootView(R.id.cc_holder_stateSpinner);
		 // The city handler treats position 0 as no state chosen, so the first entry of this array
		 // serves as the unselected position.
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getMyActivity(), R.array.pay_by_cc_states, android.R.layout.simple_spinner_item);	 
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 // Apply the adapter to the spinner
		 stateSpinner.setAdapter(adapter);
		 
		 // Add a listener so when they select the state, the focus moves to the ZIP code
		 stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 
			 // The first selection callback is ignored, so the spinner's initial selection event
			 // does not pull focus away from the first name field. Later selections move focus to
			 // the ZIP code.
			 boolean skipFirst = true;

			@Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        if (!skipFirst){
		        	View v = findViewInFragmentRootView(R.id.cc_holder_zipCodeValue);
		        	if (v != null) {
		        		v.requestFocus();	
		        	}
		        }
		        skipFirst = false;
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		 
		 // Put the keyboard and focus on the first name
		 final EditText firstName = (EditText) findViewInFragmentRootView(R.id.cc_holder_firstName);		 
		 // Each field's keyboard action returns true to consume the event and moves focus one step
		 // along the chain: first name, last name, street, city, state, ZIP, phone, then submit.
		 firstName.setOnEditorActionListener(new OnEditorActionNoDown() {
			public boolean onEditorAction(TextView v) {
					findViewInFragmentRootView(R.id.cc_holder_lastName).requestFocus();
					return true;
			}
		});
		 
		 firstName.requestFocus();	 
		 ViewUtil.showKeyboard(getActivity(), firstName);
		 
		 final EditText lastName = (EditText)findViewInFragmentRootView(R.id.cc_holder_lastName);
		 final EditText street = (EditText)findViewInFragmentRootView(R.id.cc_holder_streetAdress);
		 lastName.setOnEditorActionListener(new OnEditorActionNoDown() {			
			public boolean onEditorAction(TextView v) {
				street.requestFocus();
				return true;
			}
		 });
		 
		 final EditText city = (EditText)findViewInFragmentRootView(R.id.cc_holder_city_value);
		 street.setOnEditorActionListener(new OnEditorActionNoDown() {			
			public boolean onEditorAction(TextView v) {
				city.requestFocus();
				return true;
			}
		 });
		 
		 city.setOnEditorActionListener(new OnEditorActionNoDown() {			
			public boolean onEditorAction(TextView v) {
				Spinner stateSpinner = (Spinner)findViewInFragmentRootView(R.id.cc_holder_stateSpinner);
				// If no real state is selected, the dropdown opens and the spinner's listener
				// moves focus to the ZIP field after the user picks a state. Otherwise focus goes
				// straight to the ZIP field.
				if (stateSpinner.getSelectedItemPosition() < 1){
					//Show dropdown if it is not selected
					stateSpinner.performClick();																	
				} else {
					
					findViewInFragmentRootView(R.id.cc_holder_zipCodeValue).requestFocus();
				}
				return true;
			}
		 });
		 
		 final EditText zipCode = (EditText)findViewInFragmentRootView(R.id.cc_holder_zipCodeValue);
		 zipCode.setOnEditorActionListener(new OnEditorActionNoDown() {			
			 public boolean onEditorAction(TextView v) {
				findViewInFragmentRootView(R.id.cc_holder_phoneNumber).requestFocus();
				return true;
			 }
		});
		 
		 final EditText phone = (EditText)findViewInFragmentRootView(R.id.cc_holder_phoneNumber);
		 phone.setOnEditorActionListener(new OnEditorActionNoDown() {			
			 public boolean onEditorAction(TextView v) {
				 // The keyboard is hidden first, and then the same onClick used by the done button
				 // runs, so the same throttling and validation apply.
				 ViewUtil.hideKeyboard(getMyActivity(), v);
				// Click done for the user
				 onClick(doneButton);		
				 return true;
			 }
		});
		 // Formats the phone field as the user types. See getPhoneTextWatcher.
		 phone.addTextChangedListener(getPhoneTextWatcher());
		 
		findViewInFragmentRootView(R.id.firstNameError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.cc_holder_lastNameEror).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.cc_holder_zipError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.cc_holder_phoneError).setVisibility(View.GONE);
		
		
		
		 // If we have a cached value -- set!
		 CardHolderInfo cardHolderInfoCache = TempCacheManager.getInstance().getCardHolderInfoCache();
		 // The cache is filled only by a successful submit in onClick, so returning to this screen
		 // shows the last accepted values. Setting the phone text here also runs the phone text
		 // watcher.
		 if (cardHolderInfoCache != null ){
			 firstName.setText(cardHolderInfoCache.getFirstName());
			 lastName.setText(cardHolderInfoCache.getLastName());
			 street.setText(cardHolderInfoCache.getStreet());
			 city.setText(cardHolderInfoCache.getCity());
			 String state = cardHolderInfoCache.getState();
			 // Search for the state string and set the position so they don't
			 // have to
			 String[] states = getResources().getStringArray(R.array.pay_by_cc_states);
			 // Linear search for the cached state by exact string match. If nothing matches, the
			 // spinner keeps its current selection.
			 for (int i = 0; i < states.length; i++) {
				if (states[i].equals(state)){
					stateSpinner.setSelection(i);
					break;
				}
			 }
			 phone.setText(cardHolderInfoCache.getPhoneNumber());
			 zipCode.setText(cardHolderInfoCache.getZipCode());
		 }
		 
	}
	
	/**
	 * Returns a listener that reports a hint event when the activity is present, then shows an
	 * explanation popup anchored to the tapped view.
	 */
	private View.OnClickListener getQuestionMarkContainer(){
		View.OnClickListener result = new View.OnClickListener() {			
			public void onClick(View v) {
				if (getMyActivity() != null) {
					getMyActivity().reportEventGoogle("BillPay", "CreditCardHolderDetailsSetupHint", "", 0);
				}
				PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
				fromViewDialog.setHeader("Account holder information");
				fromViewDialog.setBody("We need to collect information about the account holder to protect the security of this account.");
				fromViewDialog.setNote("This will help ensure your payment is processed successfully.");
				fromViewDialog.popFromView(v);
			
			}
		};
		return result;
	}
	
	/**
	 * When coming back to this fragment(for example Back button), get values
	 */
	@Override
	public boolean onFragmentResume(Intent data) {
		// An "addCcFail2Back" extra of true returns false without calling the superclass. A
		// non-null "addCcFail" string is shown as the generic error and returns true. A null
		// intent, or one without those extras, is handled by the superclass.
		boolean result = false;
		BillsPayUtils.hideRedHeader(getMyActivity());
		
		if (data != null) {
			boolean addCcFail2Back = data.getBooleanExtra("addCcFail2Back", false);
			if (addCcFail2Back) {
				return result;
			}
			
			String addCcFail = data.getStringExtra("addCcFail");
			if (addCcFail != null) {
				showError(addCcFail);
				return true;
			}
		}
		
		result = super.onFragmentResume(data);
		return result;
	}
	
	private void showError(String description) {
		// The message stays visible until the next submit, which hides the generic error before
		// validating.
		TextView genericError = (TextView) findViewInFragmentRootView(R.id.cc_holder_genericError);
		genericError.setVisibility(View.VISIBLE);
		genericError.setText(description);
	}
	
	/**
	 * Argument key written by getCreationArguments and read by isFromScanedCard.
	 */
	private final static String IS_FROM_SCANED_CARD = "IS_FROM_SCANED_CARD";
	
	/**
	 * Return new arguments.  This is done this way so that the activity that launches
	 * this can set it in a consistent way
	 */
	public static Bundle getCreationArguments(String cardNumber, String cardExpMonthDate,
			String cardExpYearDate, String cvv, boolean isFromScanedCard){
		Bundle bundle = new Bundle();
		// The card number is stored only when it is non-empty, so startAddCreditCardAnimation
		// reads null for an empty number. The expiry values and CVV are stored as given, even when
		// null.
		if (!TextUtils.isEmpty(cardNumber)) {
			bundle.putString("cardNumberExtra", cardNumber);
		}
		
		bundle.putString("cardExpMonthExtra", cardExpMonthDate);
		bundle.putString("cardExpYearExtra", cardExpYearDate);
		bundle.putString("cvvExtra", cvv);
		bundle.putBoolean(IS_FROM_SCANED_CARD, isFromScanedCard);
		
		return bundle;
	}
	
	private boolean isFromScanedCard() {
		// Requires the fragment to have been given an arguments bundle. The flag defaults to false
		// when the key is absent.
		return getArguments().getBoolean(IS_FROM_SCANED_CARD, false);
	}

	/**
	 * Handle the click of the "Save" button
	 */
	@Override
	public void onClick(View view) {
		// Work proceeds only when ViewUtil accepts the click with a 2000 ms window. On a
		// validation failure the view is explicitly re-enabled at the end of this method.
		if (ViewUtil.checkAndDisableView(view, 2000L)) {
		
			// Find the user profile values and validate
			final EditText firstName = (EditText)findViewInFragmentRootView(R.id.cc_holder_firstName);
			final EditText lastName = (EditText)findViewInFragmentRootView(R.id.cc_holder_lastName);
			final EditText phoneNumber = (EditText)findViewInFragmentRootView(R.id.cc_holder_phoneNumber);
			final EditText zipCode = (EditText)findViewInFragmentRootView(R.id.cc_holder_zipCodeValue);
			final EditText street = (EditText)findViewInFragmentRootView(R.id.cc_holder_streetAdress);
			final EditText city = (EditText)findViewInFragmentRootView(R.id.cc_holder_city_value);
			final Spinner spinner = (Spinner)findViewInFragmentRootView(R.id.cc_holder_stateSpinner);		
			final String state = (String)spinner.getSelectedItem();
				
				
			
			// Errors accumulate instead of returning early, so every invalid field shows its
			// message in one pass.
			boolean isError = false;		
			findViewInFragmentRootView(R.id.firstNameError).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.cc_holder_lastNameEror).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.cc_holder_zipError).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.cc_holder_phoneError).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.cc_holder_genericError).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.cc_holder_streetAddressEror).setVisibility(View.GONE);
		
			String firstNameValid = validateFirstName(firstName.getText().toString() );
			TextView firstNameError = (TextView)findViewInFragmentRootView(R.id.firstNameError);
			firstNameError.setVisibility(View.GONE);
			
			if (firstNameValid != null ){
				isError = true;				
				firstNameError.setVisibility(View.VISIBLE);
				firstNameError.setText(firstNameValid);				
			}					
			
			// First name, last name and ZIP are copied into the current card even when they fail
			// validation. Phone, street, city and state are copied only after everything passes.
			getMyActivity().getMyApplication().getCurrentCC().setHolderFirstName(firstName.getText().toString());
			
			String lastNameValid = validateLastName(lastName.getText().toString() );
			TextView lastNameError = (TextView)findViewInFragmentRootView(R.id.cc_holder_lastNameEror);
			lastNameError.setVisibility(View.GONE);
			
			if (lastNameValid != null){
				lastNameError.setVisibility(View.VISIBLE);
				isError = true;
				lastNameError.setText(lastNameValid);				
			}					
			
			getMyActivity().getMyApplication().getCurrentCC().setHolderLastName(lastName.getText().toString());
			
			// Zip and phone # validation
			String zipValid = validateZip(zipCode.getText().toString());
			TextView zipError = (TextView)findViewInFragmentRootView(R.id.cc_holder_zipError);
			zipError.setVisibility(View.GONE);
			
			if (zipValid != null){
				zipError.setVisibility(View.VISIBLE);
				isError = true;
				zipError.setText(zipValid);				
			}														
			
			getMyActivity().getMyApplication().getCurrentCC().setHolderZip(zipCode.getText().toString());
			
			
			// The phone check also rejects only text shorter than 5 characters. After the watcher
			// turns "123" into "(123) ", the field is already 6 characters and passes.
			String phoneValid = validatePhone(phoneNumber.getText().toString());
			TextView phoneError = (TextView)findViewInFragmentRootView(R.id.cc_holder_phoneError);
			phoneError.setVisibility(View.GONE);
			
			if (phoneValid != null){
				phoneError.setVisibility(View.VISIBLE);
				isError = true;
				phoneError.setText(phoneValid);				
			}
			
			
			TextView streetError = (TextView)findViewInFragmentRootView(R.id.cc_holder_streetAddressEror);
			streetError.setText("");
			streetError.setVisibility(View.GONE);
			// Street and city only need to be non-empty, so text made only of spaces is accepted.
			if (TextUtils.isEmpty(street.getText().toString())){
				streetError.setText("This field is required");
				streetError.setVisibility(View.VISIBLE);
				isError = true;
			}
			
			
			TextView cityError = (TextView)findViewInFragmentRootView(R.id.cc_holder_cityError);
			cityError.setText("");
			cityError.setVisibility(View.GONE);
			if (TextUtils.isEmpty(city.getText().toString())){
				cityError.setText("This field is required");
				cityError.setVisibility(View.VISIBLE);
				isError = true;
			}
			
			
			TextView stateError = (TextView)findViewInFragmentRootView(R.id.cc_holder_state_error);
			stateError.setText("");
			stateError.setVisibility(View.GONE);
			// Fails only when the selected item's text is null or empty, so the outcome for
			// position 0 depends on that array entry's text.
			if (TextUtils.isEmpty(state)){
				stateError.setText("This field is required");
				stateError.setVisibility(View.VISIBLE);
				isError = true;
			}
			
			
			
				
			if (isError == false){
				
				final BillPayAbstractActivity myActivity = getMyActivity();								
				
				Reporter reporter = Reporter.getInstance(myActivity);
				// The event's source label is "card.io" when the arguments mark the card as
				// scanned, and "manual" otherwise.
				reporter.reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method details added", isFromScanedCard()? "card.io" : "manual",
						myActivity.getPaymentMethodBean()));
				
				myActivity.getMyApplication().getCurrentCC().setHolderPhone(phoneNumber.getText().toString());
				String addressString = street.getText().toString();
				myActivity.getMyApplication().getCurrentCC().setHolderStreetAddress(addressString);
				String cityString = city.getText().toString();
				myActivity.getMyApplication().getCurrentCC().setHolderCity(cityString);
				myActivity.getMyApplication().getCurrentCC().setHolder_state(state);
				CardHolderInfo cardHolderInfo = new CardHolderInfo(firstName.getText().toString(), lastName.getText().toString(), zipCode.getText().toString(), 
				phoneNumber.getText().toString(), street.getText().toString(), city.getText().toString(), state);
				// The values are cached before the next fragment starts, so a later return to this
				// screen refills them.
				TempCacheManager.getInstance().setCardHolderInfoCache(cardHolderInfo);
				startAddCreditCardAnimation(cardHolderInfo);
			} else {
				
				// Re-enabled so the user can correct the fields and submit again.
				view.setEnabled(true);
			}	
		}
	}
	
	/**
	 * Start the animation for adding the credit card
	 * */
	public void startAddCreditCardAnimation(CardHolderInfo cardHolderInfo){
		// These are the keys written by getCreationArguments. The card number is null when it was
		// empty at creation.
		String cardNumber = getArguments().getString("cardNumberExtra");
		String cardExpMonthDate = getArguments().getString("cardExpMonthExtra");
		String cardExpYearDate = getArguments().getString("cardExpYearExtra");
		String cvv = getArguments().getString("cvvExtra");
		
		Bundle bundle = AddCreditCardGreenAnimation.getCreationArguments(cardHolderInfo, cardNumber, cardExpMonthDate, 
			cardExpYearDate, cvv, isFromScanedCard());		
		
		// The next-step event is reported before the animation fragment replaces this one.
		getMyActivity().reportBillsPay(getProps("A-S58C-Next", getPaymentItemBean()));
		
		AddCreditCardGreenAnimation nextFragment = new AddCreditCardGreenAnimation();
		nextFragment.setArguments(bundle);		
		getMyActivity().startFragment(nextFragment);
	}
	
	private String validatePhone( String toValidate ) {
		String result = null;
		// A null input passes as valid. The callers pass EditText text, which is never null.
		if ((toValidate != null) && (toValidate.length()<5)) {
			result = "Invalid telephone number.";
		}
		return (result);
	}
	/**
	 * Validate the zip code
	 * */
	private String validateZip(String toValidate){
		String result = null;
		// Same length-only rule as validatePhone: null passes, and anything of 5 or more
		// characters passes.
		if ((toValidate != null) && (toValidate.length() < 5)) {
			result = "Invalid ZIP code.";
		}
		return (result);
	}
	
	private String validateFirstName( String toValidate ) {
		String result = null;
		if ((toValidate == null) || (toValidate.length()==0)) {
			result = "You must provide a first name.  Please try again.";
		} else {
			// Hyphens, commas, periods, apostrophes and spaces are removed, and what remains must
			// be one or more ASCII letters. For example, "Mary-Jo" becomes "MaryJo" and passes,
			// "José" fails on "é", and "-" alone becomes empty and gets the bad-characters
			// message, not the missing-name one.
			Pattern allowRegEx = Pattern.compile("[A-Za-z]{1,}");
			String justTheLetters = toValidate.
					replaceAll("-", "").
					replaceAll(",", "").
					replaceAll("\\.", "").
					replaceAll("'", "").
					replaceAll(" ", "");
			Matcher m = allowRegEx.matcher(justTheLetters); 
			if (!m.matches()) {
				result = "This name contains bad characters.  Please try again.";
			}
		}
		return (result);
	}
	
	private String validateLastName( String toValidate ) {
		String result = null;
		if ((toValidate == null) || (toValidate.length()==0)) {
			result = "You must provide a last name.  Please try again.";
		} else {
			// The rules are identical to validateFirstName; only the missing-name message differs.
			Pattern allowRegEx = Pattern.compile("[A-Za-z]{1,}");
			// As with the first name, the apostrophe is stripped here. "O'Neil" is accepted as
			// a last name.
			String justTheLetters = toValidate.
					replaceAll("-", "").
					replaceAll(",", "").
					replaceAll("\\.", "").
					replaceAll("'", "").
					replaceAll(" ", "");
			Matcher m = allowRegEx.matcher(justTheLetters); 
			if (!m.matches()) {
				result = "This name contains bad characters.  Please try again.";
			}
		}
		return (result);
	}
		
	@Override
	public String getScreenId() {
		return "/BillPay/CreditCardHolderDetailsSetup";
	}

	@Override
	public String getBillpayTag() {	
		// The tag is the simple name of PIAUpdateUserPaymentProfileActivity, not of this fragment.
		return PIAUpdateUserPaymentProfileActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {	
		return getPaymentItemBean();		
	}
	
	@Override
	protected TextWatcher getPhoneTextWatcher() {
		// Records the text length before and after each change, so afterTextChanged can tell a
		// deletion, where the text got shorter, from typing.
		TextWatcher result = new TextWatcher() {
			
			private int _before;
			private int _after;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setAfter(0);
				setAfter(s.toString().length());						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				findViewInFragmentRootView(R.id.cc_holder_phoneNumber);
				
				setBefore(0);
				setBefore(s.length());
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				

				String  textTyped = s.toString();
				EditText edit = (EditText) findViewInFragmentRootView(R.id.cc_holder_phoneNumber);
				
				//handle the formatting of the phone number to (xxx) xxx-xxxx				
				if (!isDelete() && textTyped != null && textTyped.replace("(", "").replace(")", "").length() == 3){						
					String withPar = "(" + textTyped.replace("(", "").replace(")", "") + ") ";
					edit.setText(withPar);	      	        
				} else if (!isDelete() && textTyped.length() == 9){
					edit.setText(textTyped + "-");
				}										
				// The cursor is moved to the end after every change, including edits made in the
				// middle of the number.
				edit.setSelection(edit.getText().toString().length());
			}
			
			public boolean isDelete(){
				// A change that keeps the same length, such as replacing one character, counts as
				// typing, not deletion.
				return getBefore() > getAfter();
			}
			public int getBefore() {
				return _before;
			}

			public void setBefore(int before) {
				this._before = before;
			}

			public int getAfter() {
				return _after;
			}

			public void setAfter(int after) {
				this._after = after;
			}

			
		};
		
		return result;
	}
}
