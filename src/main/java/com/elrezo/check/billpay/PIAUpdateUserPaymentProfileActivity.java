/*
 * Collects the account holder's first name, last name, ZIP code and phone number in a bill-pay
 * fragment, checks them on submit, and passes them with the routing and account numbers on to
 * PaymentKYCActivity. The arguments bundle built by either getCreationArguments overload is read
 * twice: in doOnActivityCreated to prefill the fields in edit mode, and in onClick to take the
 * routing and account numbers. Editor actions move focus from field to field, and a phone
 * TextWatcher adds parentheses and a dash as digits are typed. When onFragmentResume gets an
 * intent carrying an error description, that description is shown above the form.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.payments.BillBean;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PIAUpdateUserPaymentProfileActivity extends
		BillPayFragment implements View.OnClickListener {

	private final static String LOG_TAG = "PIAUpdateUserPaymentProfileActivity";
	
	public final static int USER_PROFILE_UPDATE = 402;
	
	/**
	 * Argument key for the edit-mode flag, written by the seven-argument getCreationArguments and
	 * read by isEdit.
	 */
	private final static String IS_EDIT_EXTRA = "isEdit";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ClientLog.d(
				LOG_TAG, "onCreateView started");
		// Inflated with attachToRoot false; this view is the one returned, and the result of
		// super.onCreateView is discarded.
		View v = inflater.inflate(
				R.layout.update_payment_profile, container, false);

		super.onCreateView(inflater, container, savedInstanceState);
	     FontUtils.setRobotoFont(getActivity(), v);

		return v;
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		return getProps("PV-S58", getPaymentItemBean());
	}

 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected String getGreenLabel() {
		return "Enter account holder information";
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		BillsPayUtils.hideRedHeader(this.getMyActivity());
		// The submit button is routed to this fragment's onClick, which runs validation.
		findViewInFragmentRootView(R.id.kyc_submitUserProfileBtn).setOnClickListener(this);
		findViewInFragmentRootView(R.id.kyc_genericError).setVisibility(View.GONE);
		
		findViewInFragmentRootView(R.id.kyc_questionMark).setOnClickListener(getQuestionMarkContainer());
		
		
		// Editor-action chain goes first name, last name, ZIP, phone; each listener returns true
		// so the action is consumed and only the chosen focus change or keyboard hide happens.
		EditText firstName = (EditText) 
				findViewInFragmentRootView(R.id.kyc_firstName);
		firstName.setOnEditorActionListener(
				new OnEditorActionNoDown() {
					@Override
					public boolean onEditorAction(TextView v) {
							findViewInFragmentRootView(R.id.kyc_lastName).requestFocus();
							return true;
						}
			});
		
		EditText lastName = (EditText) 
				findViewInFragmentRootView(R.id.kyc_lastName);
		lastName.setOnEditorActionListener(
				new OnEditorActionNoDown() {
					@Override
					public boolean onEditorAction(TextView v) {
							findViewInFragmentRootView(R.id.kyc_zipCodeValue).requestFocus();
							return true;
						}
			});
		
		EditText zipCode = (EditText) 
				findViewInFragmentRootView(R.id.kyc_zipCodeValue);
		zipCode.setOnEditorActionListener(
				new OnEditorActionNoDown() {
					@Override
					public boolean onEditorAction(TextView v) {
							findViewInFragmentRootView(R.id.kyc_phoneNumber).requestFocus();
							return true;
						}
			});
		
		EditText phone = (EditText) 
				findViewInFragmentRootView(R.id.kyc_phoneNumber);
		phone.setOnEditorActionListener(
				new OnEditorActionNoDown() {
					@Override
					public boolean onEditorAction(TextView v) {
							ViewUtil.hideKeyboard(getMyActivity(), v);
							return true;
						}
			});
		// The watcher is attached before edit-mode prefill, so phone.setText below also passes
		// through it; a stored unformatted value such as "5551234567" matches neither rewrite rule
		// and stays as given.
		phone.addTextChangedListener(getPhoneTextWatcher());
		
		findViewInFragmentRootView(R.id.firstNameError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.kyc_lastNameEror).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.kyc_zipError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.kyc_phoneError).setVisibility(View.GONE);
		
		// Prefill keys match the seven-argument builder; a bundle from the two-argument builder
		// has no flag, so isEdit is false and the fields start empty.
		if (isEdit()) {
			String firstNameEdit = getArguments().getString("firstName");
		    String lastNameEdit = getArguments().getString("lastName");
		    String phoneNumberEdit = getArguments().getString("phone");
		    String zipCodeEdit = getArguments().getString("zip");
		    firstName.setText(firstNameEdit);
			lastName.setText(lastNameEdit);
			phone.setText(phoneNumberEdit);
			zipCode.setText(zipCodeEdit);
		}
	}

	/**
	 * Is in edit mode ?
	 */
	private boolean isEdit() {
		// Requires arguments to be set, since getBoolean is called on the result of getArguments
		// directly.
		return getArguments().getBoolean(IS_EDIT_EXTRA, false);
	}

	/**
	 * Return the question mark click listener
	 */
	private View.OnClickListener getQuestionMarkContainer() {
		// Each tap opens a new popup anchored on the tapped view.
		View.OnClickListener result = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopFromViewDialog fromViewDialog = new PopFromViewDialog(getMyActivity());
				fromViewDialog.setHeader("Account holder information");
				fromViewDialog.setBody("We need to collect information about the account holder to protect the security of this account.");
				fromViewDialog.setNote("This will help ensure your payment is processed successfully.");
				fromViewDialog.popFromView(v);
			}
		};
		return result;
	}
	
	private String getAccountNumber() {
		return getArguments().getString("accountExtra");
	}
	private String getRoutingNumber() {
		return getArguments().getString("routingExtra");
	}

 

	@Override
	public boolean onFragmentResume(Intent data) {
		BillsPayUtils.hideRedHeader(this.getMyActivity());
		// An "updateProfileErrorDesc" extra is shown and consumes the resume by returning true;
		// without it the superclass handles the resume.
		if (data != null) {
			String possibleError = data.getStringExtra("updateProfileErrorDesc");
			if (possibleError != null) {
				showError(possibleError);
				return true;
			}
		}
		return super.onFragmentResume(data);
	}

	private void showError(String description) {
		 
		TextView genericError = (TextView) findViewById(R.id.kyc_genericError);
		genericError.setVisibility(View.VISIBLE);
		genericError.setText(description);
 
	}

	/**
	 * Builds arguments for a new profile: only routing and account numbers, no names and no edit
	 * flag.
	 */
	public static Bundle getCreationArguments(String routingNumber, String accountNumber) {
		Bundle bundle = new Bundle();
		bundle.putString("routingExtra", routingNumber);
		bundle.putString("accountExtra", accountNumber);
		return bundle;
	}

	public static Bundle getCreationArguments(String firstName, String lastName, String zip, String phone,
			String routingNumber, String accountNumber, boolean isEdit) {
		Bundle bundle = new Bundle();
		bundle.putString("firstName", firstName);
		bundle.putString("lastName", lastName);
		bundle.putString("zip", zip);
		bundle.putString("phone", phone);
		bundle.putString("routingExtra", routingNumber);
		bundle.putString("accountExtra", accountNumber);
		bundle.putBoolean(IS_EDIT_EXTRA, isEdit);
		return bundle;
	}
	
	@Override
	public void onClick(View view) {
		// Every error label is hidden first, then all four validators run without stopping early,
		// so each bad field shows its own message in one pass and isError collects any failure.
		final EditText firstName = (EditText)this.findViewById(R.id.kyc_firstName);
		final EditText lastName = (EditText)this.findViewById(R.id.kyc_lastName);
		final EditText phoneNumber = (EditText)this.findViewById(R.id.kyc_phoneNumber);
		final EditText zipCode = (EditText)this.findViewById(R.id.kyc_zipCodeValue);
		
		findViewById(R.id.firstNameError).setVisibility(View.GONE);
		findViewById(R.id.kyc_lastNameEror).setVisibility(View.GONE);
		findViewById(R.id.kyc_zipError).setVisibility(View.GONE);
		findViewById(R.id.kyc_phoneError).setVisibility(View.GONE);
		findViewById(R.id.kyc_genericError).setVisibility(View.GONE);
		
		String error = validateFirstName(firstName.getText().toString());
		TextView firstNameError = (TextView)findViewById(R.id.firstNameError);
		firstNameError.setVisibility(View.GONE);
		boolean isError = false;
		if (error != null) {
			firstNameError.setVisibility(View.VISIBLE);
			firstNameError.setText(error);
			isError = true;
		}
		
		error = validateLastName(lastName.getText().toString());
		TextView lastNameError = (TextView)findViewById(R.id.kyc_lastNameEror);
		lastNameError.setVisibility(View.GONE);
		if (error != null) {
			lastNameError.setVisibility(View.VISIBLE);
			lastNameError.setText(error);
			isError = true;
		}
		
		error = validateZip(zipCode.getText().toString());
		TextView zipError = (TextView)findViewById(R.id.kyc_zipError);
		zipError.setVisibility(View.GONE);
		if (error != null) {
			zipError.setVisibility(View.VISIBLE);
			zipError.setText(error);
			isError = true;
		}
		
		error = validatePhone(phoneNumber.getText().toString());
		TextView phoneError = (TextView)findViewById(R.id.kyc_phoneError);
		phoneError.setVisibility(View.GONE);
		if (error != null) {
			phoneError.setVisibility(View.VISIBLE);
			phoneError.setText(error);
			isError = true;
		}
	    
		// Only proceeds when all four checks pass; the raw field text is forwarded, so the phone
		// keeps the watcher's formatting, e.g. "(555) 123-4567".
		if (!isError) {
			Bundle bundle = PaymentKYCActivity.getCreationArguments(firstName.getText().toString(), lastName.getText().toString(),
					zipCode.getText().toString(), phoneNumber.getText().toString(),
					getRoutingNumber(), getAccountNumber());
			PaymentKYCActivity nextFragment = new PaymentKYCActivity();
			nextFragment.setArguments(bundle);
			this.getMyActivity().startFragment(nextFragment);
		}
		
	}
	
	/**
	 * Checks length only, counting formatting characters: "(555" (4) fails, while "(555) " (6)
	 * passes. An empty field fails, and null returns null, which counts as valid.
	 */
	private String validatePhone(String phone) {
		String result = null;
		if (phone != null) {
			if (phone.length()<5) {
				result = "Invalid telephone number.";
			}
		}
		
		return result;
		
	}
	/**
	 * Checks length only, with no digit check: "1234" fails, while "12345" and "12345-6789" pass.
	 */
	private String validateZip(String zip) {
		String result = null;
		if (zip != null) {
			if (zip.length()<5) {
				result = "Invalid ZIP code.";
			}
		}
		return result;
		
	}

	/**
	 * Empty input gets the "must provide" message. Otherwise hyphen, comma, period, apostrophe and
	 * space are removed and what is left must be one or more ASCII letters: "O'Neil-Smith" becomes
	 * "ONeilSmith" and passes, and "José" fails on the accented letter. Input of only punctuation
	 * such as "- ." strips to nothing and gets the bad-characters message, not the missing-name
	 * one.
	 */
	private String validateFirstName(String firstName) {
		String result = null;
		if ((firstName != null) && !(firstName.length()==0)) {
			Pattern p = Pattern.compile("[A-Za-z]{1,}");
			Matcher m = p.matcher(firstName.replace("-", "")
					.replace(",", "").replace(".", "").replace("'", "").replace(" ", ""));
 
			if (!m.matches()) {
				result = "This name contains bad characters.  Please try again.";
			}
		} else {
			result = "You must provide a first name.  Please try again.";
		}
		return result;
	}
	
	/**
	 * Same rules as validateFirstName; only the empty-input message differs.
	 */
	private String validateLastName(String lastName) {
		String result = null;
		if ((lastName != null) && !(lastName.length()==0)) {
			Pattern p = Pattern.compile("[A-Za-z]{1,}");
			Matcher m = p.matcher(lastName.replace("-", "")
					.replace(",", "").replace(".", "").replace("'", "").replace(" ", ""));
 
			if (!m.matches()) {
				result = "This name contains bad characters.  Please try again.";
			}
		} else {
			result = "You must provide a last name.  Please try again.";
		}
		return result;
	}

	@Override
	public String getScreenId() {
		return "PIAUpdateUserPaymentProfileActivity";
	}

	@Override
	public String getBillpayTag() {
		return PIAUpdateUserPaymentProfileActivity.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	protected TextWatcher getPhoneTextWatcher() {
		// beforeTextChanged stores the length before each edit and onTextChanged the length after
		// it; isDelete is true when the text shrank, and in that case afterTextChanged leaves the
		// text alone so backspace can remove formatting.
		TextWatcher result = new TextWatcher() {
			
			private int _before = 0;
			
			private int _after = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setAfter(0);
				setAfter(s.toString().length());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				PIAUpdateUserPaymentProfileActivity.this.findViewById(R.id.kyc_phoneNumber);
				
				setBefore(0);
				setBefore(s.length());
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String textTyped = s.toString();
				final EditText edit = 
						(EditText) PIAUpdateUserPaymentProfileActivity.this.findViewById(R.id.kyc_phoneNumber);
				String withPar = null;
				// Three characters once parentheses are removed are rewritten as "(ddd) ": typing
				// "555" gives "(555) ". The setText re-enters the watcher, but "(555) " strips to
				// "555 " (4 characters), so the rewrite does not repeat.
				if (!isDelete() && (textTyped != null) && (textTyped.replace("(", "")
						.replace(")", "").length() == 3 ) ) {
					withPar = "(" + textTyped.replace("(", "")
							.replace(")", "") + ") ";
					edit.setText(withPar);
				} else if (!isDelete() && ( textTyped.length() == 9 ) ) {
					withPar = textTyped + "-";
					edit.setText(withPar);
				}
				// The cursor is moved to the end after every change, including edits made in the
				// middle of the text.
				edit.setSelection(edit.getText().toString().length());
				
				
				
			} 	
			
			public boolean isDelete() {
				return (getBefore() >  getAfter());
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
