/*
 * Shows a title-less dialog with the beam-sent layout, whose single wired button just dismisses
 * it.
 */
package com.elrezo.android.beam;

import android.view.View;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.view.NoTitleDialog;

public class BeamSentDialog extends NoTitleDialog {

	public BeamSentDialog(final AbstractActivity context) {
		super(context);
		this.setContentView(R.layout.beam_sent_dialog_layout);
		
		// The listener is attached only after setContentView, because findViewById cannot find the
		// button before the layout is inflated.
		findViewById(R.id.schedule_overdue_dialog_green_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
