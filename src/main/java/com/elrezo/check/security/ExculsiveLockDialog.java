package com.elrezo.check.security;

import android.view.View;
import android.view.Window;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class ExculsiveLockDialog extends AbstractDialog {
	private static final String LOG_TAG = "ExculsiveLockDialog";

	public ExculsiveLockDialog(AbstractActivity context) {
		super(context);
		try {
			ClientLog.d(LOG_TAG, "ExculsiveLockDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.security_dialog_bg));

			this.setContentView(R.layout.exclusive_dailog);
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

	public void setOnClickListener(View.OnClickListener okListener) {

		this.findViewById(R.id.dialogBtn).setOnClickListener(okListener);
	}

}
