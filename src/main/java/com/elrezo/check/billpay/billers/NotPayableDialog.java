/*
 * Shows a notice dialog with a header and body text, built from a fixed layout and filled with
 * replaceable texts. Its single button closes the dialog and then runs the callback the caller
 * passed in.
 */
package com.elrezo.check.billpay.billers;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;

public class NotPayableDialog extends NoTitleDialog {

	/**
	 * The content view has to be set before setHeader, setText and the button setup, because each
	 * of them looks up its views by id in that layout and would get null otherwise.
	 */
	public NotPayableDialog(AbstractActivity context, final Runnable runnable) {
		super(context);
		setContentView(R.layout.not_payable_dialog_layout);
		setHeader(ReplacableText.NOTE.getText());
		setText(ReplacableText.NOT_PAYABE_BILL_DIALOG_TEXT.getText());
		initGreenButton(runnable);
	}

	private void initGreenButton(final Runnable runnable) {
		TextView btn = (TextView) findViewById(R.id.not_payable_dialog_green_button);
		btn.setText(ReplacableText.OK.getText());
		// dismiss runs before the callback, so the callback acts after the dialog is already
		// closed; a null runnable fails only when the button is clicked.
		findViewById(R.id.not_payable_dialog_green_button).setOnClickListener(new View.OnClickListener() {
	 
			public void onClick(View v) {
				dismiss();
				runnable.run();
			}
	    });
	}

	public void setText(String text)  {
		TextView text_view = (TextView) findViewById(R.id.not_payable_dialog_text);
		text_view.setText(text);
	}

	public void setHeader(String header)  {
		TextView text_view = (TextView) findViewById(R.id.not_payable_dialog_header);
		text_view.setText(header);
	}

}
