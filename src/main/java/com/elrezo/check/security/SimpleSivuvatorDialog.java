/*
 * Shows a titleless dialog with the security dialog background and a single text view, used for
 * short messages such as "Verifying information...". The text is set at construction and can be
 * replaced later through setText. An optional flag turns off both cancelling and the back key.
 */
package com.elrezo.check.security;

import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class SimpleSivuvatorDialog extends AbstractDialog  {

	private static final String LOG_TAG = "SecurityWizardDialog";
	private boolean _supportBackKey = true;

	/**
	 * Any setup error is logged and swallowed, so the dialog is still created but may lack its
	 * background or text. The layout must contain R.id.dialogTitle.
	 */
	public SimpleSivuvatorDialog(AbstractActivity context, String text, int layoutId) {
		super(context);
		try {
			
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable((context.getResources()
					.getDrawable(R.drawable.security_dialog_bg)));
			setContentView(layoutId);

			TextView title = (TextView)findViewById(R.id.dialogTitle);
			title.setText(text);
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	public void setText(String text) {
		TextView title = (TextView)findViewById(R.id.dialogTitle);
		title.setText(text);
	}

	/**
	 * Uses the default security_wizard_dialog layout.
	 */
	public SimpleSivuvatorDialog(AbstractActivity context, String text) {
		this(context, text, R.layout.security_wizard_dialog);
	}


	/**
	 * Passing false makes the dialog non-cancelable and also makes onBackPressed ignore the back
	 * key.
	 */
	public SimpleSivuvatorDialog(AbstractActivity context, String text,
			int layoutId, boolean supportBackKey) {
		this(context, text, layoutId);
		setCancelable(supportBackKey);
		_supportBackKey = supportBackKey;
	}

	/**
	 * With back support off, the back key does nothing while the dialog is showing.
	 */
	public void onBackPressed() {
		if ( _supportBackKey ){
			super.onBackPressed();	
		}
	}

}
