/*
 * First of three screens in an account-adding flow: it shows a Next label and four bullet texts,
 * all taken from ReplacableText and drawn in a font loaded from the app's assets. When
 * getCreationIntent passes a ProviderCredentialsBean, the screen also shows the provider's name
 * and its username and password labels. Pressing Next reports an event built from
 * getBatchReportScreenName, starts AddAccountTest3Screen2Activity and finishes this screen, so it
 * is not left on the back stack.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;
import java.util.List;

public class AddAccountTest3Screen1Activity extends PIAAbstractActivity implements Reportable {

	private static final String LOG_TAG = AddAccountTest3Screen1Activity.class.getSimpleName();

	/**
	 * Extra key under which getCreationIntent stores the bean and doOnCreate reads it back.
	 */
	private static final String PARAMETER_BEAN = "parameter_bean";
	
	@Override
	protected void doOnCreate(Bundle arg0) {
		ClientLog.d(LOG_TAG, "AddAccountTest3Screen1Activity constructor started");
		
		setContentView(R.layout.add_account_test3_screen1);		
		// Loaded once here and applied to the Next label and all four bullet views.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoe_print.ttf");

		TextView nextTextView = (TextView)findViewById(R.id.nextTextView);
		TextView bulletTextMain = (TextView)findViewById(R.id.bulletTextMain);
		TextView bulletTextOne = (TextView)findViewById(R.id.bulletTextOne);
		TextView bulletTextTwo = (TextView)findViewById(R.id.bulletTextTwo);
		TextView bulletTextThree = (TextView)findViewById(R.id.bulletTextThree);
		
		nextTextView.setTypeface(tf);
		nextTextView.setText(ReplacableText.ACCOUNT_TEST3_SCREEN1_NEXT_BUTTON.getText());

		bulletTextMain.setTypeface(tf);
		bulletTextMain.setText(ReplacableText.ACCOUNT_TEST3_SCREEN1_BULLET_TEXT_MAIN.getText());

		bulletTextOne.setTypeface(tf);
		bulletTextOne.setText(ReplacableText.ACCOUNT_TEST3_SCREEN1_BULLET_ONE.getText());

		bulletTextTwo.setTypeface(tf);
		bulletTextTwo.setText(ReplacableText.ACCOUNT_TEST3_SCREEN1_BULLET_TWO.getText());

		bulletTextThree.setTypeface(tf);
		bulletTextThree.setText(ReplacableText.ACCOUNT_TEST3_SCREEN1_BULLET_THREE.getText());
		
		// The listener sits on the enclosing layout, so a tap anywhere in it counts as Next.
		findViewById(R.id.nextLinearLayout).setOnClickListener(nextPressed());
		
        // Null when the intent carries no bean; then the provider name and credential labels keep
        // whatever the layout gives them.
        ProviderCredentialsBean bean = (ProviderCredentialsBean)getIntent().getSerializableExtra(PARAMETER_BEAN);
        if(bean != null) {
	        TextView providerName = (TextView)findViewById(R.id.provderName);
	        providerName.setText(Html.fromHtml(bean.getName()));
	
	        TextView userName = (TextView)findViewById(R.id.credentials_username);
	        // Html.fromHtml turns entities and tags into text, and joining it into a String keeps
	        // only that text; for example a label "User ID" and a name "A&amp;B" give "User ID for
	        // A&B".
	        userName.setText(bean.getUsernameLabel() + " for " + Html.fromHtml(bean.getName()));
	
	        TextView pass = (TextView)findViewById(R.id.credentials_password);
	        pass.setText(bean.getPasswordLabel() + " for " + Html.fromHtml(bean.getName()));
        }
	}
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return "";
	}
	
	public static Intent getCreationIntent(Activity context, ProviderCredentialsBean providerBean) {
		Intent intent = new Intent(context, AddAccountTest3Screen1Activity.class);
		intent.putExtra(PARAMETER_BEAN, providerBean);
		return intent;
	}
	
	private View.OnClickListener nextPressed() {
		// Inside the anonymous listener, this refers to the listener, so the activity is captured
		// here for building the intent.
		final Activity activity = this;
		
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With the screen name below, this reports "A-S310A-Next".
				reportEvent("A-" +  getBatchReportScreenName() + "-Next");
				Intent intent = AddAccountTest3Screen2Activity.getCreationIntent(activity);							
				startActivity(intent);
				finish();
			}
		};
	}
	
		
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
	
	@Override
	public String getBatchReportScreenName() {
		return "S310A";
	}
	
	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
	
	@Override
	public boolean shouldReportPageStates() {
		return true;
	}
	
	
	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
}
