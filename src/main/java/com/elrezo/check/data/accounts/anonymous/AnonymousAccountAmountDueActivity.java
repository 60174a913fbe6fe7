/*
 * Screen for entering a manual bill's amount due, opened through getCreationIntent with a starting
 * amount and an add or edit mode. The field shows amounts with a "$" sign: populateFromBean writes
 * the starting amount as "$" plus two decimals, and a TextWatcher adds the sign as the user types.
 * On the keyboard action or on Done, formatAmoutEditor rewrites the entry to two decimals. Done
 * then hands the amount back without "$" as AddAnonymousAccountActivity.RESULT_ADDED and finishes.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.check.reports.SubEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class AnonymousAccountAmountDueActivity extends AnonymousAccountAbstractActivity implements View.OnClickListener, TextView.OnEditorActionListener, Reportable {
	public static final String AMOUNT_DUE = "amountDue";
	
	private static final String LOG_TAG = AnonymousAccountAmountDueActivity.class.getSimpleName();
	private EditText _amount;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");
			setContentView(R.layout.anonymous_account_amount_due_layout);
			final Window window = getWindow();
			// Fills the custom title slot that the parent's doBeforeOnCreate requested, once the
			// content view exists.
			window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.payment_recipt_title);
			super.doOnCreate(savedInstanceState);
			findViewById(R.id.doneBtn).setOnClickListener(this);
			
			if (isEditMode()) {
				ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
				((TextView)findViewById(R.id.titleText)).setText("Edit Account");
			} else {
				ClientLog.d(LOG_TAG, "in add mode doOnCreate");
				((TextView)findViewById(R.id.titleText)).setText("Add Account");
			}
			
			_amount = (EditText) findViewById(R.id.amountEditBox);
			_amount.addTextChangedListener(getTextWatcher());
			_amount.setOnEditorActionListener(this);
			
			// Runs after the watcher is attached, so its setText fires afterTextChanged; that text
			// already holds "$", so the watcher only makes the typeface bold.
			populateFromBean();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	private void populateFromBean() {
		if (!TextUtils.isEmpty(getAMountFromIntent())) {
			Double value = null;
			try {
				value = Double.parseDouble(getAMountFromIntent());
				// A negative starting amount is clamped, so "-2" shows as "$0.00".
				if (value < 0) {
					value = 0d;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// US symbols keep "." as the decimal separator on any device locale, matching what
			// Double.parseDouble reads back.
			DecimalFormat decFormat= new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			// A value that does not parse leaves value null, and the raw string is shown after the
			// sign: "abc" becomes "$abc", while "7.5" becomes "$7.50".
			String s = value != null ? decFormat.format(value) : getAMountFromIntent();
			_amount.setText("$" + s);
			_amount.setSelection(_amount.getText().toString().length());
		}
	}
	
	private TextWatcher getTextWatcher() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				_amount.setTypeface(Typeface.DEFAULT_BOLD);
				if (s.toString().equals("$")) {
					// The listener is removed around each setText so its own change does not call
					// this method again; a field left holding only "$" is emptied.
					_amount.removeTextChangedListener(this);
					_amount.setText("");
					_amount.addTextChangedListener(this);
				} else if ( ! s.toString().contains("$")) {
					_amount.removeTextChangedListener(this);
					_amount.setText("$" + s.toString());
					_amount.setSelection(_amount.getText().toString().length());
					_amount.addTextChangedListener(this);
				}
			}
		};
		return watcher;
	}
		
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
	private boolean isEditMode() {
		return getIntent().getStringExtra("manualBillMode").equals("edit");
	}
		
	private String getAMountFromIntent() {
		return getIntent().getStringExtra(AMOUNT_DUE);
	}
	
	public static Intent getCreationIntent(Activity activity, String amountDue,
			String mode) {

		Intent intent = new Intent(activity,
				AnonymousAccountAmountDueActivity.class);
		intent.putExtra(AMOUNT_DUE, amountDue);
		intent.putExtra("manualBillMode", mode);		
		return intent;
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		try {
			if (id == R.id.doneBtn) {
				reportEventGoogle(getScreenId(), "Done", "", 0);
				
				// Normalises the field first so the returned amount has two decimals; if parsing
				// throws, the catch below logs it and the screen neither sets a result nor
				// finishes.
				formatAmoutEditor(_amount);
				final String amountStr = _amount.getText() == null ? "" : _amount.getText().toString();
				// Strips the sign, so "$12.50" returns "12.50" and "-$3.00" returns "-3.00".
				String amountFiltered = amountStr.replace("$", "");
				ViewUtil.hideKeyboard(this, _amount);
				Intent intent = new Intent();
				intent.putExtra(AMOUNT_DUE, amountFiltered);
				setResult(AddAnonymousAccountActivity.RESULT_ADDED, intent);
				finish();
				}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		ViewUtil.hideKeyboard(this, v);
		try {
			// A non-numeric entry throws NumberFormatException, which is only logged, leaving the
			// text as typed.
			formatAmoutEditor((EditText)v);
		} catch (NumberFormatException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		// Returning true marks the editor action as handled.
		return true;
	}
	
	private void formatAmoutEditor(EditText v) {
		String enteredText = v.getText().toString();
		
		if (enteredText != null){
			
			DecimalFormat decFormat= new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			String rawValue = enteredText.replace("$", "");			

            // A lone "." cannot be parsed, so it is written as "$0.00".
            if(rawValue.equals(".")) {
            	v.setText("$"+decFormat.format(0L));			   //enter invalid sign "." will be change amout to 0 
            } else if(rawValue != null && !rawValue.equals("")){   //enter empty sign or null will not change the amout itself 
                // Example: "$12.5" gives rawValue "12.5", which is written back as "$12.50".
                double value =  Double.parseDouble(rawValue);
                if(value >= 0){
                	v.setText("$"+decFormat.format(Math.abs(value)));//enter number without minus sign = positive number
                } else {
                	// Example: "-3" and "$-3" both become "-$3.00".
                	v.setText("-$"+decFormat.format(Math.abs(value)));//enter number with minus sign = negetive number, use abs to prevent double minus sign
                }
            }
            v.setSelection(v.getText().toString().length());
        }
	}
	@Override
	public String getScreenId() {
		// Path that the Done handler passes to reportEventGoogle; it depends on the mode extra
		// from getCreationIntent.
		return isEditMode() ? "/ManualPayableBills/EditAmountDue" : "/ManualPayableBills/AddAmountDue";
	}
	
	@Override
	public String getBatchReportScreenName() {
		return "S323";
	}
	
	@Override
	public boolean shouldReportPageStates() {
		return true;
	}
	
	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
	
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
}
