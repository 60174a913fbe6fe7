package com.elrezo.check.security;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class ExclusiveLockActivity extends PIAAbstractActivity implements
		View.OnClickListener {

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exclusive);
		super.doOnCreate(savedInstanceState);
		setTitle("Security Settings");
		findViewById(R.id.alreadyLockedBullets).setVisibility(View.GONE);
		findViewById(R.id.notExclusiveLayout).setVisibility(View.GONE);
		findViewById(R.id.buttonsLayout).setVisibility(View.GONE);

		findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView textView6 = (TextView) findViewById(R.id.textView6);
		textView6.setText(ReplacableText.LIMIT_CHECK_TO_THIS_DEVICE.getText());

		
		if (SettingsManager.getBoolean(this, "exclusiveLock", false)) {
			TextView desc1 =(TextView) findViewById(R.id.description1);
			desc1.setText(ReplacableText.THIS_DEVICE_IS_REGISTERED_EXCLUSIVE.getText());
			findViewById(R.id.alreadyLockedBullets).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.notExclusiveLayout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.buttonsLayout)
					.setVisibility(View.VISIBLE);
			TextView desc1 =(TextView) findViewById(R.id.description1);
			desc1.setText(ReplacableText.LIMIT_DEVICE_TO_ACCESS_ONLY_THIS.getText());
		}

		findViewById(R.id.submitButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	public String getScreenId() {
		return "/Security/SecuritySettings/ExclusiveAccess";
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	SimpleSivuvatorDialog _sivuvator;	
	ExculsiveLockDialog _dialog;
	@Override
	public void onClick(View v) {
		ExclusiveLockActivity activity = this;
		String andridID = SettingsManager.getDeviceID(this);
		String url = "/android/accessFromThisDeviceOnly.htm?deviceUniqueID=" + andridID;
		HttpGet request = NetworkManager.createGetRequest(LoginManager.commonServer + url, getUserAgent());
		ServiceCaller serviceCaller = new ServiceCaller() {
			
			@Override
			public void success(Object parseResult) {
				SettingsManager.setBoolean(activity, "exclusiveLock",true);
				_sivuvator.dismiss();
				_dialog = new ExculsiveLockDialog(activity);
				_dialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						
					}
				});
				_dialog.show();
				
			}
			
			@Override
			public void failure(Object parseResult, final String error) {
				_sivuvator.dismiss();
				reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/Error");
				final TextView text=(TextView)findViewById(R.id.text);
				text.setText(error);
				SettingsManager.setBoolean(activity, "exclusiveLock",false);
				
			}
		};
		_sivuvator = new SimpleSivuvatorDialog(this,"Locking your device...");
		reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/OnPopup");
		_sivuvator.show();		
		getNetworkManagerInstance().runUrl(this,getHandler(), request, "status", "OK",serviceCaller, false,false);
		
		
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (_dialog != null) {
			reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/OffPopup");
			_dialog.dismiss();
		}
		
		if (_sivuvator !=null){
			_sivuvator.dismiss();
		}

	}
	
	public static Intent getCreationIntent(Activity ctx){
		return new Intent(ctx,ExclusiveLockActivity.class);
		
	}
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

}
