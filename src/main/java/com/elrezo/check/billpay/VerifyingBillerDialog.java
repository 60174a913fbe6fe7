/*
 * Builds a title-less dialog showing the payment setup layout over a custom window background.
 * requestWindowFeature has to run before setContentView, so it comes first. All window setup sits
 * in a try block, so a failure is logged and the dialog is still constructed, possibly without its
 * content.
 */
package com.elrezo.check.billpay;

import android.view.Window;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class VerifyingBillerDialog extends AbstractDialog
{

	private static final String LOG_TAG = "VerifyingBillerDialog";

	public VerifyingBillerDialog(AbstractActivity context)
	{
		super(context);
		
		try
		{
			ClientLog.d(LOG_TAG, "VerifyingBillerDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_account_bg));
			setContentView(R.layout.payment_setup_dialog);
		}
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!",e);
		}
	}
}
