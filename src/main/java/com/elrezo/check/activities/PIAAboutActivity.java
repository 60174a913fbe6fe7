/*
 * Builds the About screen: underlined terms and privacy links, a version line, and click handlers.
 * The handlers open web pages through ShowWebPageInterruptHandler using interrupt path strings. It
 * turns off promotions and content observers, and it inflates no options menu.
 */
package com.elrezo.check.activities;

import android.database.ContentObserver;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.interrupt.ShowWebPageInterruptHandler;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIASettingsManager;

import java.util.List;

public class PIAAboutActivity extends PIAAbstractActivity {

	@Override
    protected void doOnCreate(Bundle savedInstanceState) {
		
    	setContentView(R.layout.about_layout);
    	setTitle("About Check");

    	TextView termsOfServicesText = (TextView) findViewById(R.id.about_screen_terms_of_services);
		termsOfServicesText.setText(Html.fromHtml("<u>" + ReplacableText.TERMS_OF_SERVICES.getText() + "</u>"));
		
		TextView privacyPolicyText = (TextView) findViewById(R.id.about_screen_privacy_policy);
		privacyPolicyText.setText(Html.fromHtml("<u>" + ReplacableText.PRIVACY_POLICY.getText() + "</u>"));
		
		TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
		// Stays empty if reading the version code throws. For example, version "2.1" with code 15
		// in debug mode gives "Version 2.1 (Code 15) (Debug)", and without the code it gives
		// "Version 2.1 (Debug)".
		String versionCode = "";
		try{
			versionCode = " (Code " + PIASettingsManager.getInstance().getVersionCode() + ")";
		}catch (Exception e) {
		}
		versionNumber.setText("Version " + PIASettingsManager.getInstance().getVersionNumber() + versionCode + (CheckApplication.isDebugMode() ? " (Debug)" : ""));
		
		// The base setup runs only after the layout and its texts are in place.
		super.doOnCreate(savedInstanceState);
	}
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		
		// Returns true without inflating anything, which replaces the base overview menu. The
		// screen shows no menu items.
		return true;
	}

	public void termsOfServicesOnClick(View v){
		
		ShowWebPageInterruptHandler.getInstance().doInterrupt(this,
		"/interupt/showWebPage?titleText=" + ReplacableText.TERMS_OF_SERVICES.getText() 
		+ "&userWideViewPort=false&webUrl=https://vendor.example/iphone/terms_of_use.html");
	}
	
	public void privacyPolicyOnClick(View v){
		
		// Unlike the terms link, this passes no userWideViewPort parameter. The page URL comes
		// from replaceable text rather than a fixed address.
		ShowWebPageInterruptHandler.getInstance().doInterrupt(this,
			"/interupt/showWebPage?titleText=" + ReplacableText.PRIVACY_POLICY.getText() + 
			"&webUrl=" + ReplacableText.PRIVACY_POLICY_TRUSTE.getText());
	}

	@Override
	public String getScreenId() {
		return "/Settings/AboutCheck";
	}

}
