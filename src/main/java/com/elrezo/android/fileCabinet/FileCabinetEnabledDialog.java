/*
 * A borderless dialog that confirms the file cabinet is on and tells the user when statements will
 * start appearing. Its title, message and OK label come from ReplacableText. Pressing OK sends a
 * change notification on the file-cabinet opt-in-ended URI and then dismisses the dialog. As a
 * Reportable it reports under screen "S139", always opts in, and has no sub-events or tracking id.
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

public class FileCabinetEnabledDialog extends NoTitleDialog implements Reportable {

	public FileCabinetEnabledDialog(AbstractActivity abstractActivity) {
		super(abstractActivity);

		// The layout has to be set before the findViewById calls below; otherwise they return null
		// and setText throws.
		this.setContentView(R.layout.file_cabinet_opt_in_enabled_popup_layout);
		TextView title = (TextView) findViewById(R.id.dialogTitle);
		title.setText(ReplacableText.FILE_CABINET_ENABLED.getText());

		TextView message = (TextView) findViewById(R.id.firstText);
		message.setText(ReplacableText.STARTING_ON_YOUR_NEXT_BILLING_CYCLE_CHECK_WILL_STORE_YOUR_MONTHLY_STATEMENTS_HERE.getText());

		TextView okBtn = (TextView) findViewById(R.id.greenButton);
		okBtn.setText(ReplacableText.OK.getText());
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same URI as the disabled dialog is notified, so one observer handles the end
				// of the opt-in flow for both outcomes.
				getAbstractActivity().getContentResolver().notifyChange(
						PIASettingsManager.EventURIs.FILE_CABINET_OPT_IN_FROM_REPORTS_MAIN_ENDED, null);
				dismiss();
			}
		});
		
	}

	@Override
	public String getBatchReportScreenName() {
		return "S139";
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
