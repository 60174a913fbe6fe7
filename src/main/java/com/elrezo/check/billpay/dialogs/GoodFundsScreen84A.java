/*
 * Shows a dialog with a title, two fixed lines and one done button whose click handler is supplied
 * by the caller. No event is reported for the tap and nothing here dismisses the dialog; the
 * caller's listener must do that if needed. Only show and dismiss report, through the base class.
 */
package com.elrezo.check.billpay.dialogs;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;

public class GoodFundsScreen84A extends GoodFundsScreenAbstractDialog {

	private static final String LOG_TAG = GoodFundsScreen84A.class.getSimpleName();
	public GoodFundsScreen84A(AbstractActivity context,View.OnClickListener okListener) {
		super(context);


		try {
			setContentView(R.layout.good_funds_screen_84a);

			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_S84A_TITLE.getText());


			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_S84A_FIRST_TEXT.getText());

			TextView secondText = (TextView) findViewById(R.id.secondText);
			secondText.setText(ReplacableText.GOOD_FUNDS_S84A_SECOND_TEXT.getText());

			TextView doneBtn = (TextView) findViewById(R.id.doneBtn);
			doneBtn.setText(ReplacableText.GOOD_FUNDS_S84A_BUTTON_TEXT.getText());
			doneBtn.setOnClickListener(okListener);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}


	}

	protected String getScreenId() {
		return "S84A";
	}


}
