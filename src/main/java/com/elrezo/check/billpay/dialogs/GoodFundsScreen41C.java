/*
 * Shows an informational dialog with a title, two fixed lines and a single OK button, all labels
 * taken from replaceable text entries. OK reports an "A-S41C-OK" event and then dismisses, which
 * reports the close event through the base class.
 */
package com.elrezo.check.billpay.dialogs;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;

public class GoodFundsScreen41C extends GoodFundsScreenAbstractDialog {
	
	private static final String LOG_TAG = GoodFundsScreen41C.class.getSimpleName();
	
	public GoodFundsScreen41C(AbstractActivity context) {
		super(context);
		
		// A failure during setup is only logged, so the OK button may be left without its
		// listener.
		try {
			setContentView(R.layout.good_funds_screen_41c);
			
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_S41C_TITLE.getText());
			
			
			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_S41C_FIRST_TEXT.getText());
			
			TextView secondText = (TextView) findViewById(R.id.secondText);
			secondText.setText(ReplacableText.GOOD_FUNDS_S41C_SECOND_TEXT.getText());
			
			TextView doneBtn = (TextView) findViewById(R.id.okBtn);
			doneBtn.setText(ReplacableText.GOOD_FUNDS_S41C_BUTTON_OK_TEXT.getText());
			doneBtn.setOnClickListener(getOkListener());
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		
	}
	
	private View.OnClickListener getOkListener() {
		View.OnClickListener result = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportEvent("A", "OK");
				dismiss();
			}
		};
		return result;
	}
	
	protected String getScreenId() {
		return "S41C";
	}

}
