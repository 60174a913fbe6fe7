/*
 * Shows a yes/cancel dialog built from the bill_pay_clear_dialog layout. The constructor creates
 * an untitled window with the security dialog background and fills four text views from its
 * arguments. The two setters attach caller-supplied click handlers to the yes and cancel views.
 */
package com.elrezo.check.billpay;

import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class BillPayClearDialog extends AbstractDialog {

	@SuppressWarnings("deprecation")
	public BillPayClearDialog(AbstractActivity context,
			String areYouSure, String amount, Spanned previousPayment, Spanned message) {
		super(context);
		// The no-title feature must be requested before setContentView, as Android rejects window
		// features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.security_dialog_bg));
		setContentView(R.layout.bill_pay_clear_dialog);
		((TextView)findViewById(R.id.clearBillPayAreYouSure)).setText(areYouSure);
		((TextView)findViewById(R.id.clearBillPayFirstText)).setText(amount);
		((TextView)findViewById(R.id.clearBillPaySecondText)).setText(previousPayment);
		((TextView)findViewById(R.id.clearBillPayThirdText)).setText(message);
		
	}
	
	/**
	 * Only the view's click listener is set; dismissing the dialog is left to the handler.
	 */
	public void setPositiveOnClickListener (View.OnClickListener listener){
		((TextView)findViewById(R.id.clearBillPayYes)).setOnClickListener(listener);
	}
	
	public void setNegativeOnClickListener(View.OnClickListener listener){
		((TextView)findViewById(R.id.clearBillPayCancel)).setOnClickListener(listener);
	}
}
