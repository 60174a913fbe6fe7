/*
 * Shows a single-button popup with the OOPS title and the given message, rendered as HTML in the
 * body; its OK button dismisses it. The setters later replace the title or body, either as plain
 * text or as parsed HTML.
 */
package com.elrezo.check.billpay.method;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;

public class GeneralOopsDialog extends NoTitleDialog {

	public GeneralOopsDialog(AbstractActivity activity, String message) {
		super(activity);
		this.setContentView(R.layout.file_cabinet_opt_in_oops_popup_layout);
		TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogTitle.setText(ReplacableText.OOPS.getText());
		TextView firstText = (TextView) findViewById(R.id.firstText);
		// Html.fromHtml turns tags in the message into styled text, so an error string can carry
		// markup; setBody, by contrast, shows text as-is.
		firstText.setText(Html.fromHtml(message));
		Button greenButton = (Button) findViewById(R.id.greenButton);
		greenButton.setText(ReplacableText.OK.getText());
		greenButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Dismissing is the only action, so the caller gets no result from the button.
				GeneralOopsDialog.this.dismiss();
			}
			
		});
	}
	public void setTitle(String text) {
		TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogTitle.setText(text);
	}
	public void setTitleHtml(String text) {
		TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogTitle.setText(Html.fromHtml(text));
	}
	public void setBody(String text) {
		TextView firstText = (TextView) findViewById(R.id.firstText);
		firstText.setText(text);
	}
	public void setBodyHtml(String text) {
		TextView firstText = (TextView) findViewById(R.id.firstText);
		firstText.setText(Html.fromHtml(text));
	}

}
