/*
 * Shows a processing dialog with three steps, establish, authen and retrieve, each drawn as a
 * spinner that is replaced by a check image when the step completes. _lastProgressId holds the
 * current step's spinner id. The constructor starts at establish, each advanceProgress call
 * completes the current step and shows the next spinner, and finalizeDialog completes the last
 * step.
 */
package com.elrezo.check.billpay;

import android.view.View;
import android.view.Window;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

public class MakePaymentDialog extends AbstractDialog {

	private static final String LOG_TAG = "MakePaymentDialog";
	private int _lastProgressId;

	public MakePaymentDialog(AbstractActivity context) {
		super(context);

		// Setup failures are logged and swallowed, so the dialog object is still returned.
		try {
			ClientLog.d("MakePaymentDialog", "MakePaymentDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_account_bg));
			setContentView(R.layout.processing_payment_dialog);
			_lastProgressId = R.id.establishProgress;
			// Only the first spinner starts visible; the later two stay invisible until
			// advanceProgress reaches them.
			findViewById(R.id.authenProgress).setVisibility(View.INVISIBLE);
			findViewById(R.id.retrieveProgress).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	public void advanceProgress() {
		View progess = findViewById(_lastProgressId);
		if (progess != null) {
			// Two calls move the dialog from establish to authen and then to retrieve; any later
			// call matches neither branch and changes nothing.
			if (_lastProgressId == R.id.establishProgress) {
				progess.setVisibility(View.GONE);
				findViewById(R.id.establishVi).setVisibility(View.VISIBLE);
				_lastProgressId = R.id.authenProgress;
				findViewById(R.id.authenProgress).setVisibility(View.VISIBLE);
			} else if (_lastProgressId == R.id.authenProgress) {
				progess.setVisibility(View.GONE);
				findViewById(R.id.authenVi).setVisibility(View.VISIBLE);
				_lastProgressId = R.id.retrieveProgress;
				findViewById(R.id.retrieveProgress).setVisibility(View.VISIBLE);
			}
		}
	}

	public void finalizeDialog() {
		// Acts only after two advances, so an earlier call leaves the spinners as they are.
		if (_lastProgressId == R.id.retrieveProgress) {
			findViewById(R.id.retrieveProgress).setVisibility(View.GONE);
			findViewById(R.id.retrievVi).setVisibility(View.VISIBLE);
		}
	}
}
