/*
 * A dialog that loads the opt-in request animation layout and puts the given text in its firstText
 * view, the same layout and view ProcessingDialog uses.
 */
package com.elrezo.android.fileCabinet;

import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.view.NoTitleDialog;

public class FileCabinetSivuvatorDialog extends NoTitleDialog {

	public FileCabinetSivuvatorDialog(AbstractActivity activity, String text) {
		super(activity);
		setContentView(R.layout.file_cabinet_opt_in_request_animation_layout);
		final TextView firstText = (TextView)findViewById(R.id.firstText);
		firstText.setText(text);
	}
	
}
