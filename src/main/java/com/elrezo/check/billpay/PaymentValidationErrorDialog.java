/*
 * Shows a simple error dialog that places the given text into the error description view of a
 * shared layout. The edit-account link starts hidden. Callers attach their own handlers through
 * the two listener setters, and call showEditAccountLink() when the link should appear. The
 * constructor wires no button itself.
 */
package com.elrezo.check.billpay;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class PaymentValidationErrorDialog extends AbstractDialog {
	private static final String LOG_TAG = "PaymentValidationDialog";
	
	public PaymentValidationErrorDialog(final AbstractActivity context, String dialogTitle) {
		super(context); 
		
		// Setup errors are logged and swallowed, so a failed layout leaves the dialog partly
		// built.
		try {
			ClientLog.d(LOG_TAG, "PaymentValidationDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.security_dialog_bg));
		    setContentView(R.layout.amount_verify_simple_error);
		    // The link stays hidden until showEditAccountLink() makes it visible.
		    findViewById(R.id.editAccountLink).setVisibility(View.GONE);
		    // A null or empty text keeps the layout's default description.
		    if((null != dialogTitle) && !dialogTitle.equals("")) {
				TextView title = (TextView) findViewById(R.id.errorDescription);
				title.setText(dialogTitle);
			}	
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}	
		 
	public void setGreenOnClickListener(View.OnClickListener onClickListener) {
		View greenBtn = findViewById(R.id.greenBtn);
		greenBtn.setOnClickListener(onClickListener);
	}	
	
	public void setEditAccountListener(View.OnClickListener onClickListener) {
		View editAccBtn = findViewById(R.id.editAccountLink);
		editAccBtn.setOnClickListener(onClickListener);
	}
	
	public void showEditAccountLink() {
		View editAccBtn = findViewById(R.id.editAccountLink);
		editAccBtn.setVisibility(View.VISIBLE);
	}
}
