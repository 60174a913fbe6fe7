package com.elrezo.check.security;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

public class SavePasswordOnDevice extends PIAAbstractActivity implements
		View.OnClickListener {

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.save_password);
		super.doOnCreate(savedInstanceState);
		setTitle("Security Settings");
		boolean shouldSave=getLoginManagerInstance().shouldSaveCredentials(this);
		RadioButton save=(RadioButton)findViewById(R.id.save);
		save.setChecked(shouldSave);
		RadioButton dontSave=(RadioButton)findViewById(R.id.dontSave);
		dontSave.setChecked(!shouldSave);
		findViewById(R.id.submitBtn).setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText(ReplacableText.AUTOMATICALLY_LOGIN_TO_YOUR_ACCOUNT_WHEN
				.getText());
		
		
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public String getScreenId() {
		return "/Security/SecuritySettings/SavePassword";
	}
	SecurityWizardEmailDialog _summaryDialog;
	@Override
	public void onClick(View v) {
		_summaryDialog = new SecurityWizardEmailDialog(this, null,
				"Success!", getBody());
		_summaryDialog.setOnClickListener(getOnClick());
		_summaryDialog.setButtonText("OK");
		_summaryDialog.setArrow(false);
		reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/OnPopup");
		_summaryDialog.show();
	}
	private String getBody(){
		RadioButton radio=(RadioButton)findViewById(R.id.save);
		if (radio.isChecked()){
			return ReplacableText.YOU_WILL_BE_LOGGED_IN_AUTOMATICALLY.getText();
		}
		return ReplacableText.YOU_WILL_NOT_BE_LOGGED_IN_AUTOMATICALLY.getText();
	}
	private View.OnClickListener getOnClick(){
		final SavePasswordOnDevice device=this;
		View.OnClickListener result=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton radio=(RadioButton)findViewById(R.id.save);
				getLoginManagerInstance().setShouldSaveCredentials(device,radio.isChecked());
				finish();						
			}
		};
	return result;					
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (_summaryDialog != null) {
			reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/OffPopup");
			_summaryDialog.dismiss();
		}

	}

	
	public static Intent getCreationIntent(Activity ctx){
		return new Intent(ctx,SavePasswordOnDevice.class);
		
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

}
