/*
 * A borderless dialog that tells the user the file cabinet is off and how to turn it back on. Its
 * title, message and OK label come from ReplacableText. Pressing OK sends a change notification on
 * the file-cabinet opt-in-ended URI and then dismisses the dialog. As a Reportable it reports
 * under screen "S138" with no sub-events and no tracking id.
 */
package com.elrezo.android.fileCabinet;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.reports.SubEvent;

public class FileCabinetDisabledDialog extends NoTitleDialog implements Reportable {

	public FileCabinetDisabledDialog(AbstractActivity abstractActivity) {
		super(abstractActivity);

		// The layout has to be set before the findViewById calls below; otherwise they return null
		// and setText throws.
		this.setContentView(R.layout.file_cabinet_opt_in_disabled_popup_layout);
		TextView title = (TextView) findViewById(R.id.dialogTitle);
		title.setText(ReplacableText.FILE_CABINET_DISABLED.getText());

		TextView message = (TextView) findViewById(R.id.firstText);
		message.setText(ReplacableText.YOU_CAN_ENABLE_FILE_CABINET_AT_ANY_TIME_FROM_THE_SETTINGS_MENU.getText());

		TextView okBtn = (TextView) findViewById(R.id.greenButton);
		okBtn.setText(ReplacableText.OK.getText());
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Observers of this URI are notified before the dismiss call, using the activity
				// held when OK is pressed.
				getAbstractActivity().getContentResolver().notifyChange(
						PIASettingsManager.EventURIs.FILE_CABINET_OPT_IN_FROM_REPORTS_MAIN_ENDED, null);
				dismiss();
			}
		});
		
	}

	@Override
	public String getBatchReportScreenName() {
		return "S138";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}

}
