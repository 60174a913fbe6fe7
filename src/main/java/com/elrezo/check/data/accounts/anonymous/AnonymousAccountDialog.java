/*
 * A titleless dialog whose texts are filled in through setters after construction, with the
 * caller's listener on its Done button. Showing and dismissing it report "PV-" and "PE-" events,
 * each followed by the screen id, through the owning activity. The back key closes it only while
 * _supportBackKey is true.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;

public class AnonymousAccountDialog extends Dialog {
	private static final String LOG_TAG = AnonymousAccountDialog.class.getSimpleName();

	private AbstractActivity _activity;
	/**
	 * Screen id appended to the page view and page exit event names.
	 */
	private String _screedID;

	public AnonymousAccountDialog(AbstractActivity activity, String screenID,
			View.OnClickListener listener) {
		super(activity);
		_activity = activity;
		_screedID = screenID;
		// Setup failures are logged and swallowed, so the dialog can exist without its layout.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(
					activity.getResources().getDrawable(
							R.drawable.security_dialog_bg));
			setContentView(R.layout.anonymous_account_dialog);
			findViewById(R.id.doneBtn).setOnClickListener(listener);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	public void setTitleText(String text){
		TextView title = (TextView) findViewById(R.id.dialogTitle);
		title.setText(text);
	}
	
	public void setSecondTitleText(String text){
		TextView secondTitle = (TextView) findViewById(R.id.secondTitle);
		secondTitle.setText(text);
	}
	
	public void setFirstText(String text){
		TextView firstText = (TextView) findViewById(R.id.firstText);
		firstText.setText(text);
	}
	
	public void setSecondText(String text){
		TextView secondText = (TextView) findViewById(R.id.secondText);
		secondText.setText(text);
	}
	
	/**
	 * Takes Spanned so the note can carry styled text.
	 */
	public void setNotesText(Spanned text){
		TextView noteText = (TextView) findViewById(R.id.noteText);
		noteText.setText(text);
	}

	
	@Override
	public void show() {
		_activity.reportEvent("PV-" + _screedID);
		super.show();
	}
	
	@Override
	public void dismiss() {
		_activity.reportEvent("PE-" + _screedID);
		super.dismiss();
	}

	/**
	 * Starts true; while false, onBackPressed ignores the back key and the dialog stays open.
	 */
	private boolean _supportBackKey = true;

	@Override
	public void onBackPressed() {
		if (_supportBackKey) {
			super.onBackPressed();
		}
	}
}
