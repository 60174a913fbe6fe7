/*
 * A dialog on the request animation layout whose firstText view shows the given message. The
 * opt-in dialog shows it while the file cabinet setting is updating.
 */
package com.elrezo.android.fileCabinet;

import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.view.NoTitleDialog;

public class ProcessingDialog extends NoTitleDialog {

	public ProcessingDialog(AbstractActivity activity, String msg) {
		super(activity);
		
		setContentView(R.layout.file_cabinet_opt_in_request_animation_layout);
		
		TextView textView = (TextView)findViewById(R.id.firstText);
		textView.setText(msg);
	}

}
