/*
 * Shows the final security-setup summary: one status icon each for the e-mail state, the passcode
 * and the security question, all read once when the screen is created. Tapping continue sets
 * WIZARD_COMPLETE as the result and closes the screen.
 */
package com.elrezo.check.security;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.passcode.PasscodeActivity;

import java.util.List;

public class SecurityWizardStep4Activity extends SecurityWizardActivity {

	private static final String LOG_TAG = "SecurityWizardStep4Activity";
	/**
	 * Result codes for the caller. This screen sets only WIZARD_COMPLETE, from the continue
	 * button.
	 */
	public static final int WIZARD_EDIT = 5288;
	public static final int WIZARD_COMPLETE = 5287;
	

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnCreate started");
		setContentView(R.layout.security_wizard_step_4);
		this.setBackEnabled(false);
		super.doOnCreate(savedInstanceState);
		setTitle("Security Settings");
		findViewById(R.id.continueButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is set before finish so a caller that started this screen for a
				// result receives it.
				SecurityWizardStep4Activity.this.setResult(WIZARD_COMPLETE);
				finish();				
			}
		});
		
		// Status is read once here and is not refreshed if the settings change while the screen is
		// open.
		setEmail();
		setPasscode();
		setSecQuestion();
	}

	/**
	 * Checks set, then pending, then invalid, then incomplete, and applies the first match. Only
	 * pending and invalid reveal the status text, and if no state matches the icon keeps its
	 * layout default.
	 */
	private void setEmail(){
		TextView statusText = (TextView)findViewById(R.id.mailStatusText);
		TextView statusValue = (TextView)findViewById(R.id.mailStatusValue); 
		ImageView statusImage = (ImageView)findViewById(R.id.emailIcon);
		
		if ( PIASettingsManager.isMailSet(this) ){
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_green));
		}
		else if ( PIASettingsManager.isMailPending(this) ) {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.pending_mail));
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("Verify Your E-mail");
			statusValue.setText(" (Pending)");
		}
		else if ( PIASettingsManager.isMailInvalid(this) ) {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.invalid_mail));
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("Verify Your E-mail");
			statusValue.setText(" (Invalid Email)");
		}
		else if ( PIASettingsManager.isMailIncomplete(this) ) {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));
		}
	}
	
	/**
	 * A green check when a passcode exists, otherwise a gray circle. setSecQuestion applies the
	 * same rule to the security question.
	 */
	protected void setPasscode() {		
		boolean passcodeEnabled = PasscodeActivity.hasPasscode(this);
		ImageView statusImage = (ImageView)findViewById(R.id.passcodeIcon);
		if (  passcodeEnabled ) {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_green));
		}
		else {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));
		}
	}	
	
	protected void setSecQuestion() {
		ImageView statusImage = (ImageView)findViewById(R.id.secQuestionIcon);
		boolean hasQuestion = PIASettingsManager.hasSecQuestion(this);
		if ( hasQuestion ) {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_green));			
		}
		else {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));	
		}
	}

	@Override
	public String getScreenId() {
		return "/Security/" + "SecuritySetup" + "/Done";
	}
	
	/**
	 * No extras are needed, since the screen reads all its state from stored settings.
	 */
	public static Intent getCreationIntent(Activity activity) {
		Intent intent = new Intent(activity, SecurityWizardStep4Activity.class);
		return intent;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
