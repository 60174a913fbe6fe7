/*
 * A dialog that shows a three-step progress list: establish, authenticate, retrieve.
 * _lastProgressId records which step's spinner is showing. advanceProgress hides that spinner,
 * shows the step's done view and starts the next spinner. finalizeDialog completes the last step,
 * so the expected order is two advances, then finalize.
 */
package com.elrezo.check;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class AddAccountDialog extends AbstractDialog{
	private static final String LOG_TAG = "AddAccountDialog";
	/**
	 * Always one of the three progress view IDs; it starts at the establish step.
	 */
	private int _lastProgressId;


	public AddAccountDialog(AbstractActivity context) {
		super(context);
		// Setup errors are logged and swallowed, so the dialog can end up only partly built.
		try {
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			// Must come before setContentView, since window features cannot be requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_account_bg));
			setContentView(R.layout.dialog_layout);
			_lastProgressId = R.id.establishProgress;
			findViewById(R.id.authenProgress).setVisibility(View.INVISIBLE);
			findViewById(R.id.retrieveProgress).setVisibility(View.INVISIBLE);		
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Once the retrieve step is reached, neither branch matches, so further calls do nothing.
	 */
	public void advanceProgress(){
		View progess = findViewById(_lastProgressId);
		if (progess != null){
			if (_lastProgressId == R.id.establishProgress){
				progess.setVisibility(View.GONE);
				findViewById(R.id.establishVi).setVisibility(View.VISIBLE);
				_lastProgressId = R.id.authenProgress;
				findViewById(R.id.authenProgress).setVisibility(View.VISIBLE);	
			}else if (_lastProgressId ==  R.id.authenProgress){
				progess.setVisibility(View.GONE);
				findViewById(R.id.authenVi).setVisibility(View.VISIBLE);
				_lastProgressId = R.id.retrieveProgress;
				findViewById(R.id.retrieveProgress).setVisibility(View.VISIBLE);
			}
		}
	}

	public void finalizeDialog(){
		// Does nothing unless both advances have run.
		if (_lastProgressId == R.id.retrieveProgress){
			findViewById(R.id.retrieveProgress).setVisibility(View.GONE);
			findViewById(R.id.retrievVi).setVisibility(View.VISIBLE);
		}
	}

	public void setDialogTitle(String title){
		TextView titleView = (TextView) findViewById(R.id.dialogTitle);
		titleView.setText(title);
	}

	@Override
	public void dismiss() {
		try {
			// Exceptions from dismissing are logged instead of being passed on to the caller.
			super.dismiss();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error in dismiss "+e.getMessage(), e);
		}
	}
}
