package com.elrezo.check.security;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.passcode.PasscodeActivity;

import java.util.List;

public class SecuritySettingsMainActivity extends PIAAbstractActivity {

	
	public static final String SCREEN_MODE_EXTRA = "screenMode";
	private static final String LOG_TAG = "SecuritySettingsMainActivity";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.security_main);
		super.doOnCreate(savedInstanceState);
		setTitle("Security Settings");
		TextView secTitle = (TextView) findViewById(R.id.securityTitle);
		secTitle.setText(ReplacableText.SECURITY_SETTINGS_TITLE.getText());

		TextView limitTextView = (TextView) findViewById(R.id.TextView05);
		limitTextView.setText(ReplacableText.LIMIT_CHECK_TO_THIS_DEVICE.getText());
		TextView learnMoreTextView = (TextView) findViewById(R.id.textView5);

		learnMoreTextView.setText(Html
				.fromHtml(ReplacableText.HTML_LEARN_MORE_ABOUT_CHECK_SECURITY
						.getText()));
		
		processLimitation();

	}

	private void processLimitation() {
		boolean isSec=LimitationsManager.getScreenStatusBoolean("secQuestion");
		boolean isPasscode=LimitationsManager.getScreenStatusBoolean("passcode");
		boolean isEmail=LimitationsManager.getScreenStatusBoolean("emailVerif");
		boolean isSavePwd=LimitationsManager.getScreenStatusBoolean("savePwd");
		boolean isExclu=LimitationsManager.getScreenStatusBoolean("setExclu");
		if (isSec ){
			findViewById(R.id.secQuestionLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.secQuestionLayout).setVisibility(View.GONE);
		}
		if (isPasscode){
			findViewById(R.id.passcodeLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.passcodeLayout).setVisibility(View.GONE);
		}
		if (isEmail){
			findViewById(R.id.emailLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.emailLayout).setVisibility(View.GONE);
		}
		if (isSavePwd){
			findViewById(R.id.savePassword).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.savePassword).setVisibility(View.GONE);
		}
		if (isExclu){
			findViewById(R.id.setExclusiveLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.setExclusiveLayout).setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSecQuestion();
		setPasscode();
		String emailStatus = setEmail();
		setpassword();
		setExclusive();
		setOnClicks(emailStatus);
		
	
	}

	private void setOnClicks(String emailStatus) {
		findViewById(R.id.secQuestionLayout).setOnClickListener(this.getSecQOnClick(this));
		findViewById(R.id.passcodeLayout).setOnClickListener(this.getPasscodeOnClick(this));
		findViewById(R.id.emailLayout).setOnClickListener(this.getEmailOnClick(this,emailStatus));
		findViewById(R.id.savePassword).setOnClickListener(this.getPasswordOnClick(this));
		findViewById(R.id.setExclusiveLayout).setOnClickListener(this.getExclusiveOnClick(this));
		findViewById(R.id.learnMoreLayout).setOnClickListener(this.getLearnMoreListener(this));
		
	}

	private View.OnClickListener getLearnMoreListener(
			SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportPageviewGoogle(getMyApplication().getReportProperties(), "/Security/SecuritySettings/LearnMore");
				Intent intent = WebPageActivity.getCreationIntent(context,
						"Security Settings",
						ReplacableText.ANDROID_SECURITY_DETAILS_URL.getText(),
						false, null, false);
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getExclusiveOnClick(SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int screenStatus = LimitationsManager.getScreenStatus("AdvancedSecurity");
				// 1 means the screen is allowed
				if (1==screenStatus){
					Intent intent = ExclusiveLockActivity.getCreationIntent(context);
					startActivity(intent);
				
				}
			}
		};
	}

	private View.OnClickListener getPasswordOnClick(SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent =SavePasswordOnDevice.getCreationIntent(context);
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getEmailOnClick(
			SecuritySettingsMainActivity context, final String emailStatus) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportEventGoogle(getScreenId(), emailStatus, null, 0);
				Intent intent =SecurityWizardStep3Activity.getCreationIntent(context,"edit", "SecuritySettings");
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getPasscodeOnClick(SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportEventGoogle(getScreenId(), "PasscodeLock", null, 0);

				Intent intent=SecurityWizardStep2Activity.getCreationIntent(context,"settings", "SecuritySettings");
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getSecQOnClick(SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportEventGoogle(getScreenId(), "SecurityQuestion", null, 0);
				Intent intent =SecurityWizardStep1Activity.getCreationIntent(context,"settings", "SecuritySettings");
				startActivity(intent);
			}
		};
	}

	protected void setExclusive() {
		boolean exclusive=SettingsManager.getBoolean(this,"exclusiveLock", false);
		ImageView icon = (ImageView) findViewById(R.id.exclusiveIcon);
		if (exclusive){
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));

		}else{
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
		
	}

	protected void setpassword() {
		boolean savePassword=getLoginManagerInstance().shouldSaveCredentials(this);
		ImageView icon = (ImageView) findViewById(R.id.savePasswordIcon);
		if (savePassword){
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));

		}else{
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
		
	}

	protected String setEmail() {
		String emailStats="";
		ImageView icon = (ImageView) findViewById(R.id.emailICon);
		TextView mailStatus= (TextView)findViewById(R.id.mailStatus);
		mailStatus.setVisibility(TextView.GONE);
		if (PIASettingsManager.isMailSet(this)) {
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));
			emailStats="EmailVerification";

		} else if (PIASettingsManager.isMailPending(this)) {
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.pending_mail));
			mailStatus.setVisibility(TextView.VISIBLE);
			mailStatus.setText("(Pending)");
			emailStats="EmailVerification_Pending";


		}else if (PIASettingsManager.isMailInvalid(this)) {
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.invalid_mail));
			mailStatus.setVisibility(TextView.VISIBLE);
			mailStatus.setText("(Invalid Email)");
			emailStats="EmailVerification_Invalid";

		}else if (PIASettingsManager.isMailIncomplete(this)){
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
			emailStats="EmailVerification_Edit";
		}
		return emailStats;
		
	}

	protected void setPasscode() {
		boolean hasPasscode=PasscodeActivity.hasPasscode(this);
		ClientLog.d(LOG_TAG, "hasPasscode="+hasPasscode);
		ImageView icon = (ImageView) findViewById(R.id.passcodeIcon);
		
		if (hasPasscode) {
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));

		}else{
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
		
	}

	protected void setSecQuestion() {
		
		
		ImageView icon = (ImageView) findViewById(R.id.secQuestionIcon);
		boolean hasSq = PIASettingsManager.hasSecQuestion(this);
		if (hasSq) {
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));

		}else{
			icon.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));			
		}
		
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getScreenId() {
		return "/Security/SecuritySettings/Menu";
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	public static Intent getCreationIntent(Activity context){
		return new Intent(context,SecuritySettingsMainActivity.class);
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {		
		return null;
	}

}
