/*
 * Collects a credit card's number, expiry and security code one step at a time, with three input
 * layouts shown in turn inside one fragment. Each field has a TextWatcher that reformats the input
 * as it is typed and an editor-action listener that checks it. A passing check stores the value in
 * _payByCcBean and slides the next layout in with fly(). The done and bottom buttons, and back
 * presses, act on whichever step layout is currently visible. setCardType keeps _isAmericanExpress
 * in step with the number typed, and the formatting, validation, hints and card images all read
 * that flag. The last step hands the collected values to a CCHolderInformation fragment.
 */
package com.elrezo.check.billpay.method;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.CCNumberValidationUtil;
import com.elrezo.check.billpay.method.AddCreditCardGreenAnimation.FailureField;

import java.util.LinkedList;
import java.util.List;

public class ConfigureCCPaymentMethodBySteps extends ConfigureCCPaymentMethod implements OnClickListener{

	
	private static final String LOG_TAG = "ConfigureCCPaymentMethodBySteps";

	/**
	 * Accumulates the validated values across steps: card digits without spaces, expiry month and
	 * year strings, and the security code.
	 */
	PayByCCBean _payByCcBean = new PayByCCBean();
	
	/**
	 * Longest account label shown in the header; longer labels are cut to this length by the
	 * LengthFilter, and the dots view is shown instead.
	 */
	private static final int MAX_CHARS = 27;
	public static final int PAYMENT_METHOD_EDITED = 9877;
	
	/**
	 * Recomputed by setCardType on every call: true only when the number starts with "37". Selects
	 * the 4-6-5 number layout, the 4-digit security code and the American Express card images.
	 */
	protected boolean _isAmericanExpress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ClientLog.d("ConfigureCCPaymentMethodBySteps", "onCreateView started");

		// The return value of super.onCreateView below is discarded; this inflated layout is what
		// the fragment shows.
		View v = inflater.inflate(R.layout.cc_method_conf_by_steps_layout, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		FontUtils.setRobotoFont(getActivity(), v);
		
		return v;
	}
	
	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		
		// When the payment method skips the card number, the number step is hidden and the flow
		// starts at the expiry step.
		boolean isSkipCardNumber = isSkipCreditCardNumber();
		findViewById(R.id.cc_config_bystep_routing_number_layout).setVisibility(isSkipCardNumber ? View.GONE : View.VISIBLE);
		String cardNumberHint = getCardNumberHint();
		final TextView bankNumberTextView = (TextView)findViewById(R.id.cc_config_bystep_routing_number_textView);
		bankNumberTextView.setText(cardNumberHint);
	
		EditText eText = (EditText)findViewById(R.id.cc_config_bystep_routing_number);
		eText.setOnEditorActionListener(getOnRoutingNumberActionKeyListener());
		// Each step gets a formatter (TextWatcher) and a validator (editor action); the validator
		// advances the flow only when it reports no error.
		eText.addTextChangedListener(getOnRoutingNumberTextChangedListener(eText));
		
		
		if(isSkipCardNumber) {
			findViewById(R.id.cc_config_bystep_expiration_date_layout).setVisibility(View.VISIBLE);
			// With no number entered, _payByCcBean has no card number, so setCardType sees "" and
			// the generic card image with the date is used.
			showExpirationLayout();
		}
		eText = (EditText)findViewById(R.id.cc_config_bystep_expiration_date);
		eText.setOnEditorActionListener(getOnExpirationDateActionKeyListener());
		eText.addTextChangedListener(getOnExpirationDateTextChangedListener(eText));
		
		// The security step always starts hidden; only the expiry validator reveals it.
		findViewById(R.id.cc_config_bystep_security_number_layout).setVisibility(View.GONE);
		eText = (EditText)findViewById(R.id.cc_config_bystep_security_number);
		eText.setOnEditorActionListener(getOnSecurityNumberActionKeyListener());
		eText.addTextChangedListener(getOnSecurityNumberTextChangedListener(eText));
		
		findViewById(R.id.cc_config_bystep_doneBtnPayment).setOnClickListener(this);
		
		BillsPayUtils.hideRedHeader(getMyActivity());
		
		populateViews();
	}
	
	@Override
	protected String getFlowSubeventValue() {
		return "multiPageCardConfig";
	}
	
	private void populateViews() {
		
		PaymentMethodBean pmb = getPaymentMethodBean();
		
		final TextView methodNameTextView = (TextView)findViewById(R.id.cc_config_bystep_methodName);
		
		methodNameTextView.setFilters(getInputFilter());
		methodNameTextView.setText(pmb.getAccountLabel());
		
		// A null label skips this check and hides the dots.
		if(pmb.getAccountLabel() != null && pmb.getAccountLabel().length() > MAX_CHARS) {
			findViewById(R.id.cc_config_bystep_dots).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.cc_config_bystep_dots).setVisibility(View.GONE);
		}
		
		final TextView maskedNumberTextView = (TextView)findViewById(R.id.cc_config_bystep_maskedNumber);
		// An empty or null sub-account number hides the masked-number view instead of showing a
		// blank line.
		if(pmb.getSubAccountNumber() != null && !pmb.getSubAccountNumber().equals("")) {
			findViewById(R.id.cc_config_bystep_maskedNumber).setVisibility(View.VISIBLE);
            maskedNumberTextView.setText(pmb.getSubAccountNumber());
        } else {
        	findViewById(R.id.cc_config_bystep_maskedNumber).setVisibility(View.GONE);
        }
		
		if(BillsPayUtils.isAddAnonymousCard(pmb)) {
			findViewInFragmentRootView(R.id.cc_config_bystep_header_layout).setVisibility(View.GONE);
		}
		
	    
	    List<TextReplacement> textReplacements = new LinkedList<TextReplacement>();
	    textReplacements.add(new TextReplacement(R.id.method_config_greenTitle, getGreenLabel()));
	    ReplacableTextUtils.applyTextReplacements(getMyActivity(), textReplacements);
	    
	    // The bottom button is wired to onClick only outside the force-card flow, so there it does
	    // not submit the current step.
	    if (!getMyActivity().getForceCardFlowData().isInFlow()) {
	    	getButtomButtonLayout().setOnClickListener(this);
	    }
	}

	private boolean isSkipCreditCardNumber() {
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		boolean isSkipCardNumber = paymentMethodBean.isSkipCreditCardNumber();
		return isSkipCardNumber;
	}
	
	/**
	 * Slides a view with the given animation. A view being shown becomes visible when the
	 * animation starts; a view being hidden is removed only when it ends, so both layouts are on
	 * screen while they cross. The listener is cleared at the end so the Animation holds no
	 * reference to the view.
	 */
	private void fly(final View v, int anim, final int toVisibility) {
		final Animation a = AnimationUtils.loadAnimation(this.getActivity(), anim);
		a.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(toVisibility == View.VISIBLE) {
					v.setVisibility(toVisibility);
				}
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(toVisibility == View.GONE) {
					v.setVisibility(toVisibility);
				}
				a.setAnimationListener(null);
			}
		});
		v.startAnimation(a);
		
	}

	
	/**
	 * A null message hides the error view rather than clearing its text; a null view is ignored.
	 */
	private void setError(TextView error, String msg) {
		if(error != null) {
			if(msg != null) {
				error.setText(msg);
				error.setVisibility(View.VISIBLE);
			}
			else {
				error.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Focuses the expiry field and swaps the card image to the date side. setCardType runs first
	 * because the image choice depends on the _isAmericanExpress value it sets.
	 */
	private void showExpirationLayout() {
		findViewById(R.id.cc_config_bystep_expiration_date).requestFocus();
		setCardType(_payByCcBean.getCreditCardNumber());
		if(_isAmericanExpress) {
			findViewById(R.id.cc_config_bystep_card_image_view).setBackgroundResource(R.drawable.cc_card_amrican_express_date);
		}
		else {
			findViewById(R.id.cc_config_bystep_card_image_view).setBackgroundResource(R.drawable.cc_generic_card_date);
		}
	}
	
	protected View getButtomButtonLayout() {
		return findViewById(R.id.cc_config_bystep_buttom_button);
	}
	
	private OnEditorActionListener getOnRoutingNumberActionKeyListener() {
		OnEditorActionListener result = new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ClientLog.d(LOG_TAG, "getOnActionKeyListener v=" + v + " actionId=" + actionId + " event=" + event);
				String error = null;
	    		String cerditCardNumberString = null;
				// isEmpty also treats a null view as empty, so the else branch can read v's text
				// without a further null check.
				if(isEmpty(v)) {
	    			error = "You must enter a credit card number";
	    		}
				else {
					
					CharSequence cerditCardNumberCharSequence = v == null ? null : v.getText();
					cerditCardNumberString = cerditCardNumberCharSequence == null ? null : cerditCardNumberCharSequence.toString();
					// American Express needs exactly 17 characters with spaces at index 4 and 11,
					// e.g. "3712 345678 90123". Length is tested first, so charAt never runs past
					// a short string.
					if(_isAmericanExpress && (cerditCardNumberString.length() != 17 || cerditCardNumberString.charAt(4) != ' ' || cerditCardNumberString.charAt(11) != ' ')) {
						error = "You must use a 'xxxx xxxxxx xxxxx' format";
					}
					else if(!_isAmericanExpress && ((cerditCardNumberString.length() != 19 || cerditCardNumberString.charAt(4) != ' ' || 
							  cerditCardNumberString.charAt(9) != ' ' || cerditCardNumberString.charAt(14) != ' ') && cerditCardNumberString.length() < 12)) {
				
						// For other cards this error is raised only when the 4-4-4-4 spaced layout
						// does not match and the text is also under 12 characters; e.g. "1234 5678
						// 90" (12 characters) goes on to the digit check.
						error = "You must use a 'xxxx xxxx xxxx xxxx' format";
					}
					else {
						// Spaces are removed before parsing, so the stored number is digits only,
						// e.g. "1234 5678 9012 3456" becomes "1234567890123456".
						cerditCardNumberString = cerditCardNumberString.replaceAll(" ", "");
						try {
							// Used only as a digit check; any non-digit makes it throw. The catch
							// also covers any exception from validateNumber, and both give the
							// same message.
							Long.parseLong(cerditCardNumberString);
							String[] cartValidation = CCNumberValidationUtil.validateNumber(cerditCardNumberString);
							String ccNumValidation = cartValidation[0];
							// validateNumber reports success with a null first element; any
							// non-null value is the message shown.
							if(ccNumValidation != null) {
								error = ccNumValidation;
							}	

						} catch(Exception e) {
							error = "You must use a number format";
						}
					}
				}

				TextView errorText = (TextView)findViewById(R.id.cc_config_bystep_routing_number_error);
				setError(errorText, error);
				
				if(error == null) {
					// The number is stored only after it passes, so later steps and
					// showExpirationLayout read the space-free digits.
					_payByCcBean.setCreditCardNumber(cerditCardNumberString);
					
					fly(findViewById(R.id.cc_config_bystep_routing_number_layout), R.anim.push_left_out, View.GONE);
					fly(findViewById(R.id.cc_config_bystep_expiration_date_layout), R.anim.push_left_in, View.VISIBLE);
					showExpirationLayout();
				}
				
				return true;
			}
		};
		
		return result;
	}
	
	private void showRoutingNumberLayout() {
		findViewById(R.id.cc_config_bystep_routing_number).requestFocus();
		setCardType(_payByCcBean.getCreditCardNumber());
	}
	
	/**
	 * The watcher's setText call fires this watcher again, and the recursion ends because the
	 * rebuilt string passes isCorrectFormat. len is captured before each edit so afterTextChanged
	 * can tell deletion from insertion.
	 */
	private TextWatcher getOnRoutingNumberTextChangedListener(final EditText editText) {
		TextWatcher result = new TextWatcher() {

			int len = 0;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				final String str = editText.getText().toString();
				len = str.length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void afterTextChanged(Editable s) {
				final String str = editText.getText().toString();
				// Runs before the format check so the 4-4-4-4 or 4-6-5 choice uses the brand of
				// the text just typed.
				setCardType(str);
				if (!isCorrectFormat(str)) {
					boolean deleting = (len > str.length());
					int cursor = editText.getSelectionEnd();
					String newStr = getCorrectFormat(str);
					// When the user types at the end and a space was appended, the cursor jumps
					// past it: typing the fourth digit gives "1234", rebuilt as "1234 " (length
					// 5), cursor 4 equals 5 - 1, so the cursor moves to 5. Otherwise the cursor
					// stays put, clamped to the new length.
					if(deleting || cursor != newStr.length() - 1) {
						if(cursor > newStr.length()) {
							cursor = newStr.length();
						}
					}
					else {
						cursor = newStr.length();
					}
					editText.setText(newStr);
					editText.setSelection(cursor);
				}
			}

			private String getCorrectFormat(final String str) {
				return _isAmericanExpress ? formatAmericanExpress(str) : formatCreditCard(str);
			}

			private boolean isCorrectFormat(final String str) {
				return _isAmericanExpress ? isAmericanExpressFormat(str) : isCreditCardFormat(str);
			}

			// Text is treated as unformatted when its length is 4 or 11, where a separator is due,
			// or when the spaces at index 4 and 11 are missing for its length, or when it exceeds
			// 17 characters.
			private boolean isAmericanExpressFormat(final String str) {
				boolean result = true;
				int length = str.length();
				if(length == 4 || length == 11) {
					result = false;
				}
				else {
					if(length >= 4 && (length >= 11 || str.charAt(4) != ' ') && (length > 17 || str.charAt(4) != ' ' || str.charAt(11) != ' ')) {
						result = false;
					}
				}
				
				return result;
			}

			// Rebuilds the 4-6-5 layout from the bare digits, appending a trailing space once a
			// group is full, and keeps at most 15 digits: "3712345678" becomes "3712 345678 ".
			private String formatAmericanExpress(String str) {
				String res;
				
				str = str.replaceAll(" ", "");
				
				int length = str.length();
				if(length <= 4) {
					res = str + (length == 4 ? " " : "");
				}
				else if(length <= 10) {
					res = str.substring(0, 4) + " " + str.substring(4, str.length()) + (length == 10 ? " " : "");
				}
				else if(length <= 15) {
					res = str.substring(0, 4) + " " + str.substring(4, 10) + " " + str.substring(10, str.length());
				}
				else {
					res = str.substring(0, 4) + " " + str.substring(4, 10) + " " + str.substring(10, 15);
				}
				
				return res;
			}

			// Same rule for 4-4-4-4: lengths 4, 9 and 14 need a separator, and spaces must sit at
			// index 4, 9 and 14 as far as the text reaches, up to 19 characters.
			private boolean isCreditCardFormat(final String str) {
				boolean result = true;
				final int length = str.length();
				if(length == 4 || length == 9 || length == 14) {
					result = false;
				}
				else {
					if(str.length() >= 4 && (str.length() >= 9 || str.charAt(4) != ' ')
							&& (str.length() >= 14 || str.charAt(4) != ' ' || str.charAt(9) != ' ')
							&& (str.length() > 19 || str.charAt(4) != ' ' || str.charAt(9) != ' ' || str.charAt(14) != ' ')) {
						result = false;
					}
				}
				
				return result;
			}

			// Keeps at most 16 digits: typing a 17th digit into "1234 5678 9012 3456" gives 20
			// unspaced-pattern characters, which rebuild to the same 19-character string.
			private String formatCreditCard(String str) {
				final String res;
								
				str = str.replaceAll(" ", "");
				
				int length = str.length();
				if(length <= 4) {
					res = str + (length == 4 ? " " : "");
				}
				else if(length <= 8) {
					res = str.substring(0, 4) + " " + str.substring(4, str.length()) + (length == 8 ? " " : "");
				}
				else if(length <= 12) {
					res = str.substring(0, 4) + " " + str.substring(4, 8) + " " + str.substring(8, str.length()) + (length == 12 ? " " : "");
				}
				else if(length < 16) {
					res = str.substring(0, 4) + " " + str.substring(4, 8) + " " + str.substring(8, 12) + " " + str.substring(12, str.length());
				}
				else {
					res = str.substring(0, 4) + " " + str.substring(4, 8) + " " + str.substring(8, 12) + " " + str.substring(12, 16);
				}
				
				return res;
			}
		};

		return result;
	}
	
	private OnEditorActionListener getOnExpirationDateActionKeyListener() {
		OnEditorActionListener result = new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ClientLog.d(LOG_TAG, "getOnActionKeyListener v=" + v + " actionId=" + actionId + " event=" + event);
				String error = null;
				String cardExpirationMonthString = null;
				String cardExpirationYearString = null;
				// Month and year are kept as the typed strings; the integers are parsed only for
				// validation.
				if(isEmpty(v)) {
	    			error = "You must enter a expiration date";
	    		}
				else {
					// String.split drops trailing empty parts, so "12/" yields one part and gets
					// the format error.
					String[] splitted = v.getText().toString().split("/");
					if(splitted.length != 2) {
						error = "You must use a MM/YY format";
					}
					else {
						try {
							cardExpirationMonthString = splitted[0];
							cardExpirationYearString = splitted[1];
							
							int cardExpirationMonth = Integer.parseInt(cardExpirationMonthString);
							int cardExpirationYear = Integer.parseInt(cardExpirationYearString);
							// validateExpDate returns null for a valid date, otherwise the message
							// to show.
							String ccExpValidation = CCNumberValidationUtil.validateExpDate(cardExpirationMonth, cardExpirationYear);
							if(ccExpValidation != null) {
								error = ccExpValidation;
							}
						} catch(Exception e) {
							error = "You must use a MM/YY format";
						}
					}
				}
				
				TextView errorText = (TextView)findViewById(R.id.cc_config_bystep_expiration_date_error);
				setError(errorText, error);
									
				if(error == null) {
					_payByCcBean.setCardExpirationDate(cardExpirationMonthString);
					_payByCcBean.setCardExpirationYear(cardExpirationYearString);
					
					// Reached only with a passing date, so the security step always follows a
					// stored month and year.
					showSecurityNumberLayout();
				}
				
				return true;
			}
		};
		
		return result;
	}
	
	/**
	 * Moves from the expiry step to the security step and switches the image to the side that
	 * carries the code. The hint shows the code length expected, 4 digits for American Express and
	 * 3 otherwise; the brand logo is hidden only for the non-Amex back image.
	 */
	private void showSecurityNumberLayout() {
		
		fly(findViewById(R.id.cc_config_bystep_expiration_date_layout), R.anim.push_left_out, View.GONE);
		fly(findViewById(R.id.cc_config_bystep_security_number_layout), R.anim.push_left_in, View.VISIBLE);
		
		View cardImage = findViewById(R.id.cc_config_bystep_card_image_view);
		
		EditText et = ((EditText)findViewById(R.id.cc_config_bystep_security_number));
		et.requestFocus();
		if (_isAmericanExpress) {
			et.setHint("6789");
			cardImage.setBackgroundResource(R.drawable.cc_card_amrican_express_top_number);
		}
		else {
			et.setHint("789");
			cardImage.setBackgroundResource(R.drawable.cc_generic_card_back);
			findViewById(R.id.cc_config_bystep_card_type_image_view).setVisibility(View.GONE);
		}

	}
	
	private TextWatcher getOnExpirationDateTextChangedListener(final EditText editText) {
		TextWatcher result = new TextWatcher() {

			int len = 0;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				final String str = editText.getText().toString();
				len = str.length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void afterTextChanged(Editable s) {
				final String str = editText.getText().toString();
				if (!isCorrectFormat(str)) {
					final boolean deleting = (len > str.length());
					int cursor = editText.getSelectionEnd();
					String newStr = getCorrectFormat(str);
					editText.setText(newStr);
					// Same cursor rule as the number field: typing the second digit of "12"
					// rebuilds it as "12/" and moves the cursor past the slash; deletions keep the
					// cursor where it was.
					editText.setSelection(deleting || cursor + 1 < newStr.length() ? cursor : newStr.length());
				}
			}

			// Under two characters nothing is reformatted. Exactly two gets the slash appended,
			// and anything longer must have '/' at index 2 and be at most 5 characters (MM/YY).
			private boolean isCorrectFormat(final String str) {
				boolean result = true;
				if(str.length() >=2) {
					if(str.length() == 2) {
						result = false;
					}
					else if(str.length() > 5 || str.charAt(2) != '/') {
						result = false;
					}
				}
				
				return result;
			}

			private String getCorrectFormat(String str) {
				final String res;
				
				// Rebuilds from the bare digits and drops anything past four: "12255" becomes
				// "12/25".
				str = str.replaceAll("/", "");
				int length = str.length();
				
				if(length <= 2) {
					res = str + (length == 2 ? "/" : "");
				}
				else if(length <= 4) {
					res = str.substring(0, 2) + "/" + str.substring(2, str.length());
				}
				else {
					res = str.substring(0, 2) + "/" + str.substring(2, 4);
				}
				
				return res;
			}
		};

		return result;
	}
	
	private OnEditorActionListener getOnSecurityNumberActionKeyListener() {
		OnEditorActionListener result = new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ClientLog.d(LOG_TAG, "getOnActionKeyListener v=" + v + " actionId=" + actionId + " event=" + event);
				String error = null;
				String cardSecurityNumberString = null;
				if(isEmpty(v)) {
	    			error = "You must enter a security code";
	    		}
				else {
					try {
						cardSecurityNumberString = v.getText().toString();
						// parseInt only rejects non-digits here; its exception and any exception
						// from validateCvv give the generic security-code message.
						Integer.parseInt(cardSecurityNumberString);
						// The card number and the skip flag are passed so the code can be checked
						// against the brand, even when no number was entered.
						String[] validateCvv = CCNumberValidationUtil.validateCvv(cardSecurityNumberString, _payByCcBean.getCreditCardNumber(), isSkipCreditCardNumber());
						// A non-null result carries the message in [0] and a reason in [1], which
						// is appended to the reported event name.
						if(validateCvv != null) {
							error = validateCvv[0];
							getMyActivity().reportBillsPay(getProps("A-S50C-" + validateCvv[1], getPaymentItemBean()));
						}
						
					} catch(Exception e) {
						error = "You must enter a security code number";
					}
				}
				
				TextView errorText = (TextView)findViewById(R.id.cc_config_bystep_security_number_error);
				setError(errorText, error);
				
				if(error == null) {
					ViewUtil.hideKeyboard(getMyActivity(), v);
					
					_payByCcBean.setCardSecurityNumber(cardSecurityNumberString);
					// The completed bean is stored on the application before the next fragment
					// starts.
					getMyActivity().getMyApplication().setCurrentCC(_payByCcBean);
					getMyActivity().reportBillsPay(getProps("A-S50C-Next", getPaymentItemBean()));
					
					// The holder-information fragment receives every collected value through its
					// creation arguments.
					Bundle bundle = CCHolderInformation.getCreationArguments(_payByCcBean.getCreditCardNumber(), _payByCcBean.getCardExpirationDate(), _payByCcBean.getCardExpirationYear(), _payByCcBean.getCardSecurityNumber(), false);
			
					CCHolderInformation nextFragment = new CCHolderInformation();
					nextFragment.setArguments(bundle);
					getMyActivity().startFragment(nextFragment);
				}
				
				return true;
			}
		};
		
		return result;
	}
	
	private TextWatcher getOnSecurityNumberTextChangedListener(final EditText editText) {
		TextWatcher result = new TextWatcher() {

			int len = 0;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				final String str = editText.getText().toString();
				len = str.length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void afterTextChanged(Editable s) {
				final String str = editText.getText().toString();
				if (!isCorrectFormat(str)) {
					final boolean deleting = (len > str.length());
					int cursor = editText.getSelectionEnd();
					String newStr = getCorrectFormat(str);
					editText.setText(newStr);
					editText.setSelection(deleting || cursor + 1 < newStr.length() ? cursor : newStr.length());
				}
			}

			private boolean isCorrectFormat(final String str) {
				// Input only ever gets truncated, never padded: up to 4 characters for American
				// Express, otherwise 3.
				return str.length() <= (_isAmericanExpress ? 4 : 3);
			}

			private String getCorrectFormat(final String str) {
				final String res;
				
				int maxChars = _isAmericanExpress ? 4 : 3;
				
				if(str.length() >= maxChars) {
					res = str.substring(0, maxChars);
				}
				else {
					res = str;
				}
				
				return res;
			}
		};

		return result;
	}
	
	private InputFilter[] getInputFilter() {
		InputFilter filter = new LengthFilter(MAX_CHARS);
		return new InputFilter[]{filter};
	}
	
	@Override
	public boolean onFragmentResume(Intent data) {
		
		BillsPayUtils.hideRedHeader(getMyActivity());
		
		return super.onFragmentResume(data);
	}
	
	/**
	 * Used when returning with a failed field: it switches layouts directly, without animation,
	 * back to the step that holds the failed value. Other failure fields leave the current layout
	 * as it is.
	 */
	@Override
	protected void onFragmentResumeDoFailureField(FailureField failureField) {
		switch (failureField) {
			case NUMBER:
					findViewById(R.id.cc_config_bystep_routing_number_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.cc_config_bystep_expiration_date_layout).setVisibility(View.GONE);
					findViewById(R.id.cc_config_bystep_security_number_layout).setVisibility(View.GONE);
					showRoutingNumberLayout();
					break;
					
			case DATE:
					findViewById(R.id.cc_config_bystep_expiration_date_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.cc_config_bystep_security_number_layout).setVisibility(View.GONE);
					showExpirationLayout();
					break;
					
			default:
				break;
		}
	}
	
	@Override
	protected void showError(String description, FailureField failureField) {
		
		// The security-code error view is the default for a null failure field or any field other
		// than NUMBER and DATE.
		TextView errorText = (TextView)findViewById(R.id.cc_config_bystep_security_number_error);
		if(failureField != null) {
			switch (failureField) {
					
				case NUMBER:
					errorText = (TextView)findViewById(R.id.cc_config_bystep_routing_number_error);
					break;
					
				case DATE:
					errorText = (TextView)findViewById(R.id.cc_config_bystep_expiration_date_error);
					break;
					
				default:
					break;
			}
		}
		
		// A null description leaves the current error text untouched instead of hiding it.
		if(description != null && errorText != null) {
			setError(errorText, description);
		}
	}
	
	/**
	 * Submits whichever step is visible by calling that step's validator with a synthetic Enter
	 * event. The checks run in step order, so the first visible layout wins.
	 */
	@Override 
	public void onClick(View v) {
		if(findViewById(R.id.cc_config_bystep_routing_number_layout).getVisibility() == View.VISIBLE) {
			EditText eText = (EditText)findViewById(R.id.cc_config_bystep_routing_number);
			getOnRoutingNumberActionKeyListener().onEditorAction(eText, 0, new KeyEvent(0, KeyEvent.KEYCODE_ENTER));
		}
		else if(findViewById(R.id.cc_config_bystep_expiration_date_layout).getVisibility() == View.VISIBLE) {
			EditText eText = (EditText)findViewById(R.id.cc_config_bystep_expiration_date);
			getOnExpirationDateActionKeyListener().onEditorAction(eText, 0, new KeyEvent(0, KeyEvent.KEYCODE_ENTER));
		}
		else if(findViewById(R.id.cc_config_bystep_security_number_layout).getVisibility() == View.VISIBLE) {
			EditText eText = (EditText)findViewById(R.id.cc_config_bystep_security_number);
			getOnSecurityNumberActionKeyListener().onEditorAction(eText, 0, new KeyEvent(0, KeyEvent.KEYCODE_ENTER));
		}
	
	}
	
	/**
	 * Returns true when the back press only moved to the previous step. On the first step, or on
	 * the expiry step when the number step is skipped, the keyboard is hidden and the press goes
	 * to the superclass.
	 */
	@Override
	public boolean onBackPressed() {
		boolean res = false;
		
		if(findViewById(R.id.cc_config_bystep_routing_number_layout).getVisibility() == View.VISIBLE) {
			ViewUtil.hideKeyboard(getActivity(), findViewById(R.id.cc_config_bystep_routing_number));
			res = super.onBackPressed();
		}
		else if(findViewById(R.id.cc_config_bystep_expiration_date_layout).getVisibility() == View.VISIBLE) {
			if(isSkipCreditCardNumber()) {
				ViewUtil.hideKeyboard(getActivity(), findViewById(R.id.cc_config_bystep_expiration_date));
				res = super.onBackPressed();
			}
			else {
				fly(findViewById(R.id.cc_config_bystep_routing_number_layout), R.anim.push_right_in, View.VISIBLE);
				fly(findViewById(R.id.cc_config_bystep_expiration_date_layout), R.anim.push_right_out, View.GONE);			
				// Refocuses the number field and recomputes the brand from the stored digits so
				// the images match the earlier step.
				showRoutingNumberLayout();
				res = true;
			}
		}
		else if(findViewById(R.id.cc_config_bystep_security_number_layout).getVisibility() == View.VISIBLE){
			fly(findViewById(R.id.cc_config_bystep_security_number_layout), R.anim.push_right_out, View.GONE);
			fly(findViewById(R.id.cc_config_bystep_expiration_date_layout), R.anim.push_right_in, View.VISIBLE);
			showExpirationLayout();
			res = true;
		}
		
		return res;
	}

	@Override
	public void onPause() {
		// Dismisses any wait dialog so it does not outlive the paused fragment.
		getMyActivity().hideWaitDialog();
		super.onPause();
	}
	
	private boolean isEmpty(TextView v) {
		CharSequence text = v == null ? "" : v.getText();
		return text.length() == 0;
	}
	
	/**
	 * Sets the brand flag and images from the leading digits: "4" selects cc_card_visa, "5"
	 * cc_card_mastercard, "6" cc_card_discovery, "38" cc_card_diner_club and "37" American
	 * Express. Null is treated as "". Amex and unknown prefixes leave imageId at 0, which hides
	 * the logo.
	 */
	private void setCardType(String str) {
    	str = str == null ? "" : str;
    	int imageId = 0;
    	// Reset on every call so the flag never keeps the brand of earlier text.
    	_isAmericanExpress = false;
    	if(str.startsWith("4")) {
    		imageId = R.drawable.cc_card_visa;
    	}
    	else if(str.startsWith("5")) {
    		imageId = R.drawable.cc_card_mastercard;
    	}
    	else if(str.startsWith("6")) {
    		imageId = R.drawable.cc_card_discovery;
    	}
    	else if(str.startsWith("38")) {
    		imageId = R.drawable.cc_card_diner_club;
    	}
    	else if(str.startsWith("37")) {
    		_isAmericanExpress = true;
    	}	
    		ImageView cardImageView = (ImageView)findViewById(R.id.cc_config_bystep_card_image_view);
    		if(!_isAmericanExpress) {
    			cardImageView.setBackgroundResource(R.drawable.cc_generic_card);
    		}
    		else {
    			cardImageView.setBackgroundResource(R.drawable.cc_card_amrican_express_number);
    		}
    		
    		ImageView cardTypeImageView = (ImageView)findViewById(R.id.cc_config_bystep_card_type_image_view);
    		if(imageId > 0) {
    			cardTypeImageView.setVisibility(View.VISIBLE);
    			cardTypeImageView.setBackgroundResource(imageId);
    		}
    		else {
    			cardTypeImageView.setVisibility(View.GONE);
    		}
    }
}
