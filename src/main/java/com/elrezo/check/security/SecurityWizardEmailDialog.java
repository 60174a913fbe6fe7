/*
 * Shows a dialog with no title bar and a custom background that holds a body message, an optional
 * title and one button; callers set the button's label, arrow icon and click action after
 * construction. With no body given, the text depends on mode: "edit" gets the edited-address
 * message, any other non-null mode gets the confirmation message, and a null mode keeps the
 * layout's own text. A body of "PENDING" hides the body and the button until setBody shows both
 * again. Any exception during setup is logged and not rethrown, so the dialog may be left partly
 * built.
 */
package com.elrezo.check.security;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class SecurityWizardEmailDialog extends AbstractDialog {

	 private static final  String LOG_TAG = "SecurityWizardDialog";
	 

	public SecurityWizardEmailDialog(AbstractActivity context,String mode,String title,String body) {
		super(context);
		try {
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			// requestWindowFeature has to run before setContentView, because Android rejects
			// window features once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.security_dialog_bg));
			setContentView(R.layout.security_wizard_email_dialog);
			TextView dialogBody  = (TextView)findViewById(R.id.dialogBody);
			dialogBody.setVisibility(View.VISIBLE);
			if (body==null)
			{
				if (mode!=null)
				if (mode.equals("edit"))
					dialogBody.setText("Thank you for editing your email address. Check your email inbox in a few minutes for more instructions");
				else
					dialogBody.setText("Thank you for confirming your email address. Check your email inbox in a few minutes for more instructions.");
			}
			else
			{
				// The text is still set after hiding, so the body holds "PENDING" until setBody
				// replaces it and makes the body and button visible again.
				if (body.equals("PENDING"))
				{
					findViewById(R.id.dialogBody).setVisibility(View.GONE);
					findViewById(R.id.dialogBtn).setVisibility(View.GONE);
				}
				dialogBody.setText(body);
			
			}
			// A null title keeps whatever title the layout defines.
			if (title!=null)
			{
				TextView dialogTitle  = (TextView)findViewById(R.id.dialogTitle);
				dialogTitle.setText(title);
			}
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	
	/**
	 * The listener goes on the dialogBtn view rather than the dialog, so it fires only for that
	 * button.
	 */
	public void setOnClickListener(View.OnClickListener method)
	{
		findViewById(R.id.dialogBtn).setOnClickListener(method);
	}
	public void setBody(String body)
	{
		TextView dialogBody  = (TextView)findViewById(R.id.dialogBody);
		dialogBody.setVisibility(View.VISIBLE);
		findViewById(R.id.dialogBtn).setVisibility(View.VISIBLE);

		dialogBody.setText(body);
	}

	public void setTitle(String title) {
		TextView dialogTitle  = (TextView)findViewById(R.id.dialogTitle);
		dialogTitle.setText(title);
		
	}

	
	public void setButtonText (String btnText)
	{
		TextView text = (TextView) findViewById(R.id.btnText);
		text.setText(btnText);
	}
	/**
	 * GONE rather than INVISIBLE, so a hidden arrow takes up no space in the button.
	 */
	public void setArrow(boolean isArrow)
	{
		ImageView arrow  = (ImageView) findViewById(R.id.btnArrow);
		if (isArrow)
			arrow.setVisibility(View.VISIBLE);
		else
			arrow.setVisibility(View.GONE);

	}
	
	
}
