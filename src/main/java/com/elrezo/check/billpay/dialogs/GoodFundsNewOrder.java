/*
 * Builds a confirmation dialog with fixed texts and yes/no buttons, all labels taken from
 * replaceable text entries. Each button first reports its click event, then dismisses the dialog,
 * which reports a close event through the base class. Only after that does it run the callback the
 * caller stored with setYesRunner or setNoRunner. The callbacks are read when the button is
 * tapped, so they may be set at any time before then.
 */
package com.elrezo.check.billpay.dialogs;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.method.PaymentMethodBean;

public class GoodFundsNewOrder extends GoodFundsScreenAbstractDialog {
	
	private static final String LOG_TAG = GoodFundsNewOrder.class.getSimpleName();


	public GoodFundsNewOrder(BillPayAbstractActivity context,PaymentMethodBean paymentMethodBean) {
		super(context);
		

		// Any exception while inflating or filling the layout is logged and swallowed. The dialog
		// still exists but may be only partly filled, for example with buttons that have no
		// listeners.
		try {
			setContentView(R.layout.good_funds_new_order);
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_NEW_ORDER_TITLE.getText());
			
			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_NEW_ORDER_FIRST_TEXT.getText());
			
			TextView secondText = (TextView) findViewById(R.id.secondText);
			secondText.setText(ReplacableText.GOOD_FUNDS_NEW_ORDER_SECOND_TEXT.getText());
			
			TextView thirdText = (TextView) findViewById(R.id.thirdText);
			thirdText.setText(ReplacableText.GOOD_FUNDS_NEW_ORDER_THIRD_TEXT.getText());
			
			TextView yesBtn = (TextView) findViewById(R.id.yesBtn);
			yesBtn.setText(ReplacableText.GOOD_FUNDS_NEW_ORDER_BUTTON_YES.getText());
			yesBtn.setOnClickListener(getYesListener());
			
			TextView noBtn = (TextView) findViewById(R.id.NoBtn);
			noBtn.setText(ReplacableText.GOOD_FUNDS_NEW_ORDER_BUTTON_NO.getText());
			noBtn.setOnClickListener(getNoListener());
			
			
			
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		
		

	}

	private View.OnClickListener getYesListener() {
		View.OnClickListener result = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportEvent("A", "Yes");
				dismiss();
				// With no runner set, a tap only reports the event and closes the dialog.
				if(_yesRunner!=null){
					_yesRunner.run();
				}
			}
		};
		
		return result;
	}
	/**
	 * These stay null unless the caller sets them, and both listeners check for null before
	 * running them.
	 */
	protected Runnable _yesRunner;
	protected Runnable _noRunner;


	public void setYesRunner(Runnable yesRunner) {
		this._yesRunner = yesRunner;
	}
	public void setNoRunner(Runnable noRunner) {
		this._noRunner = noRunner;
	}
	private View.OnClickListener getNoListener() {
		View.OnClickListener result = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportEvent("A", "No");
				dismiss();
				if(_noRunner!=null){
					_noRunner.run();
				}
			}
		};
		
		return result;
	}

	/**
	 * The base class builds the tracked keys from this id, so a Yes tap sends "A-S41E-Yes" and
	 * then "PE-S41E".
	 */
	protected String getScreenId() {
		return "S41E";
	}
	
	

}
