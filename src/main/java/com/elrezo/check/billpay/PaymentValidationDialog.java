/*
 * Builds a payment confirmation dialog that shows an amount-to-pay label and value and an
 * amount-due label and value. The constructor inflates the layout and sets the title. It wires the
 * green button to dismiss and then run the caller's Runnable, wires the red button to dismiss
 * only, and formats the due amount. The four display strings are kept in fields and copied into
 * their TextViews only inside show(), so callers must use the setters before calling show().
 */
package com.elrezo.check.billpay;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class PaymentValidationDialog extends AbstractDialog {
	private static final String LOG_TAG = "PaymentValidationDialog";
	private String _amountToPayLabel;
	private String _amountToPay;
	private String _amountDueLabel;
	private String _amountDueValue;	
	
	public PaymentValidationDialog(final AbstractActivity context, String dialogTitle, 
			final Runnable greenRunnable, Double amountDue) {
		super(context); 
		
		// Any failure during setup is logged and swallowed rather than thrown, so the dialog can
		// be returned partly built.
		try {
			ClientLog.d(LOG_TAG, "PaymentValidationDialog constructor started");
			// Android requires window features to be requested before setContentView, so this
			// order must stay.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.security_dialog_bg));
		    setContentView(R.layout.payment_validation_dialog);
		    initTitle(dialogTitle);
		    initGreenButton(greenRunnable);
		    initRedButton();
		    initAmount(amountDue);
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}	
		
	public void initTitle(String dialogTitle) {
		// A null or empty title leaves the layout's own title text in place.
		if((null != dialogTitle) && !dialogTitle.equals("")) {
			TextView title = (TextView) findViewById(R.id.dialogTitle);
			title.setText(dialogTitle);
		}		
	}
	
	public void initGreenButton(final Runnable greenRunnable) {
		setGreenOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the caller's action runs.
				dismiss();
				greenRunnable.run();
			}
		} );
	}
	
	public void initRedButton() {
		setRedOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		} );
		
	}
	
	/**
	 * Stores a dollar string as the due value; a null amount leaves the field unset, so show()
	 * then sets null text. Formatting errors are logged and also leave the field unchanged.
	 */
	public void initAmount(Double amountdue) {
		if(amountdue != null) {
			try {
				String amountValueText = BillRenderUtils.formatAmountNoCurrency(amountdue);
				if(amountdue >= 0){
					setAmountDueValue("$" + amountValueText);
				}else{
					// Any minus sign from the formatter is stripped and moved ahead of the dollar
					// sign. For example, a formatted "-12.50" becomes "-$12.50".
					setAmountDueValue("-$" + amountValueText.replace("-", ""));
				} 
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
		}
	}
	
	@Override
	public void show(){		
		// The stored strings are pushed into the views only here, so a setter called after show()
		// has no visible effect until show() is called again.
		TextView amountToPayLabel = (TextView)findViewById(R.id.amountToPayLabel);
    	TextView amountToPayValue = (TextView)findViewById(R.id.amountToPayValue);
    	TextView amountDueLabel = (TextView)findViewById(R.id.amountDueLabel);
    	TextView amountDueValue = (TextView)findViewById(R.id.amountDueValue);
    	amountToPayLabel.setText(getAmountToPayLabel());
    	amountToPayValue.setText(getAmountToPay());
    	amountDueLabel.setText(getAmountDueLabel());
    	amountDueValue.setText(this.getAmountDueValue());
    	
    	super.show();
	}	
	 
	public void setGreenOnClickListener(View.OnClickListener onClickListener) {
		View greenBtn = findViewById(R.id.greenBtn);
		greenBtn.setOnClickListener(onClickListener);
	}	
	
	public void setRedOnClickListener(View.OnClickListener onClickListener) {
		View greenBtn = findViewById(R.id.redBtn);
		greenBtn.setOnClickListener(onClickListener);
	}
	
	public String getAmountToPay() {
		return _amountToPay;
	}

	public void setAmountToPay(String amountToPay) {
		this._amountToPay = amountToPay;
	}

	public String getAmountToPayLabel() {
		return _amountToPayLabel;
	}

	public void setAmountToPayLabel(String amountToPayLabel) {
		this._amountToPayLabel = amountToPayLabel;
	}

	public String getAmountDueLabel() {
		return _amountDueLabel;
	}

	public void setAmountDueLabel(String amountDueLabel) {
		this._amountDueLabel = amountDueLabel;
	}

	public String getAmountDueValue() {
		return _amountDueValue;
	}

	public void setAmountDueValue(String amountDueValue) {
		this._amountDueValue = amountDueValue;
	}
}
