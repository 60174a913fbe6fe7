/*
 * Builds an error popup with a fixed title, a default difficulty message and an OK button.
 * Pressing OK notifies the file-cabinet opt-in-ended event URI on the owning activity's content
 * resolver before dismissing, so observers of that URI learn the opt-in flow is over even though
 * it failed.
 */
package com.elrezo.android.fileCabinet;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.PIASettingsManager;

public class FileCabinetOopsDialog extends NoTitleDialog {

	public FileCabinetOopsDialog(final AbstractActivity abstractActivity) {
		super(abstractActivity);

		setContentView(R.layout.file_cabinet_opt_in_oops_popup_layout);

		TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogTitle.setText(ReplacableText.OOPS.getText());

		TextView text = (TextView) findViewById(R.id.firstText);
		text.setText(ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
						.getText());

		Button greenButton = (Button) findViewById(R.id.greenButton);

		greenButton.setText(ReplacableText.OK.getText());
		greenButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				FileCabinetOopsDialog.this.getAbstractActivity()
						.getContentResolver()
						.notifyChange(
								PIASettingsManager.EventURIs.FILE_CABINET_OPT_IN_FROM_REPORTS_MAIN_ENDED,
								null);

				FileCabinetOopsDialog.this.dismiss();
			}
		});
	}

	public void setDescription(String description) {

		TextView text = (TextView) findViewById(R.id.firstText);

		// A null or empty description falls back to the default message, so the text is never left
		// blank or left over from an earlier call.
		if (!TextUtils.isEmpty(description)) {

			text.setText(description);
		} else {
			text.setText(ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
							.getText());
		}
	}
}
