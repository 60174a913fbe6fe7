/*
 * Untitled dialog shown while a biller account is being set up; it reuses the payment setup layout
 * with its own title, and any setup error is logged, leaving the dialog as far as it was built.
 */
package com.elrezo.check.billpay;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;

public class AddingBillerDialog extends Dialog{
	private static final String LOG_TAG = "AddingBillerDialog";

	public AddingBillerDialog(Context context) {
		super(context);
		try{
			ClientLog.d(LOG_TAG, "AddingBillerDialog constructor started");
			// Must run before setContentView, because Android rejects window feature requests once
			// content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_account_bg));
			setContentView(R.layout.payment_setup_dialog);
			((TextView)findViewById(R.id.dialogTitle)).setText("Setting up your biller account");
		} catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
}
