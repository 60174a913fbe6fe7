/*
 * Serves as the first screen of the security setup wizard. Its Next button opens step 1 in
 * "wizard" mode with sub-screen "SecuritySetup", and its learn-more area opens a web page at the
 * security details URL. Each click is reported as an analytics event under this screen's id, which
 * is built from the sub-screen name passed in the creation intent. Both Back and the home action
 * leave the wizard by opening the overview screen and finishing this activity.
 */
package com.elrezo.check.security;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.overview.OverviewActivity;

import java.util.List;

public class SecurityWizardStep0Activity extends SecurityWizardActivity {

	

	/**
	 * Intent extra key shared by getCreationIntent, which writes it, and getSubScreenName, which
	 * reads it.
	 */
	private static final String SUB_SCREEN_NAME = "subScreen";


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.security_wizard_step_0);
		super.doOnCreate(savedInstanceState);
		setTitle("Security Setup");
		final SecurityWizardStep0Activity activity = this;
		findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is reported before the next step is started, so it is sent even if
				// starting that step fails.
				reportEventGoogle(getScreenId(), "Next", null, 0);
				
					Intent intent = SecurityWizardStep1Activity.getCreationIntent(activity, "wizard", "SecuritySetup");
					startActivity(intent);
				
			}
			});
		
		
		findViewById(R.id.learnMoreLayout).setOnClickListener(getLearnMoreListener(this));


	}
	
	private View.OnClickListener getLearnMoreListener(
			final SecurityWizardStep0Activity context) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "LearnMore", null, 0);
				Intent intent = WebPageActivity.getCreationIntent(context, 
						"Security Settings",
						ReplacableText.ANDROID_SECURITY_DETAILS_URL.getText(),
						false, null,false);
				SecurityWizardStep0Activity.this.startActivity(intent);
				
			}
		};
	}
	@Override
	public String getScreenId() {
		 
		
		// The sub-screen name is appended with no separator: for example, "Menu" gives
		// "/Security/SecuritySetup/StartMenu".
		return "/Security/SecuritySetup/Start" + getSubScreenName();
	}
	private String getSubScreenName() {
		return getIntent().getStringExtra(SUB_SCREEN_NAME);
	}
	
	
	/**
	 * Callers should build the intent here so the sub-screen extra used by getScreenId is present.
	 */
	public static Intent getCreationIntent(Activity context, String subScreen) {
		Intent intent = new Intent(context,
				SecurityWizardStep0Activity.class);
		intent.putExtra(SUB_SCREEN_NAME, subScreen);
		
		
		return intent;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button gets the same handling as Back, and OpenDashBoard always returns
			// true to mark the item as handled.
			res = OpenDashBoard();
			break;
		default:
			res = super.onOptionsItemSelected(item);

		}

		return res;
	}
	@Override
	public void onBackPressed()
	{
		OpenDashBoard();
	}
	private boolean OpenDashBoard()
	{
		// CLEAR_TOP reuses an overview activity already in the task and removes every activity
		// above it, including earlier wizard steps; finish closes this one as well.
		Intent intent = OverviewActivity.getCreationIntent(this,false,"",null,false,false,false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		return true;
	}
	/**
	 * Returning false keeps promotions off this screen.
	 */
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}


}
