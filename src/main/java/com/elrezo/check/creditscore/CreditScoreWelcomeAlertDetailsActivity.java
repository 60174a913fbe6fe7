/*
 * Shows a credit-score welcome page in a WebView. A progress bar covers the page until it finishes
 * loading. The membership and tracking IDs arrive as intent extras, which getCreationIntent
 * builds, and are handed to CreditScoreUtils. That tracking ID is then reused in the resume and
 * pause reports. Back, home and the shield menu item all check whether the customer support panel
 * is visible, and close or open it before any normal navigation.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractWebActivity;

import java.util.List;

public class CreditScoreWelcomeAlertDetailsActivity extends PIAAbstractWebActivity {

	private static final String LOG_TAG = CreditScoreWelcomeAlertDetailsActivity.class.getSimpleName();
	private String									_trackingID									= null;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_score_welcome_details);
		super.doOnCreate(savedInstanceState);
		setTitle("Credit Guard");
		// The progress bar starts visible and the web view hidden; doPageFinished swaps them once
		// the page has loaded.
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.webView1).setVisibility(View.GONE);
		_trackingID = getIntent().getStringExtra("trackingID");
		CreditScoreUtils.setUpCustomerSupport(this);
		// The tracking ID is stored even when the extra is missing (null). The membership ID is
		// stored only when it is non-empty, so in that case any value already held by
		// CreditScoreUtils stays.
		CreditScoreUtils.setTrackingID(_trackingID);
		String membershipID = getIntent().getStringExtra("membershipID");
		if(!TextUtils.isEmpty(membershipID)){
			CreditScoreUtils.setMembershipID(membershipID);
		}
		WebView web = (WebView) findViewById(R.id.webView1);
		web.getSettings().setJavaScriptEnabled(true);
		WebViewClient webViewClient = new WebViewInteruptClient(this);

		web.setWebViewClient(webViewClient);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		
		String url = ReplacableText.CREDIT_SCORE_WELCOME_URL.getText();
		// WebView.loadUrl returns before the page has loaded, so this animation is hidden almost
		// at once. The progress bar is what stays up until doPageFinished.
		showUpdatingAnimation();
		web.loadUrl(url);
		hideUpdatingAnimation();
		
	}

	@Override
	protected void doPageFinished(WebView webView, String url) {
		ClientLog.d(LOG_TAG, "doPageFinished");
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// While the support panel is open, back only closes it (passing false) and the activity
		// stays.
		if (CreditScoreUtils.isCustomerSupportvisible()) {
			CreditScoreUtils.closeCustomerSupport(CreditScoreWelcomeAlertDetailsActivity.this, false);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * The extra keys here must match the ones doOnCreate reads, "membershipID" and "trackingID".
	 */
	public static Intent getCreationIntent(Activity context, String membershipID, String trackingID) {
		Intent intent = new Intent(context, CreditScoreWelcomeAlertDetailsActivity.class);
		intent.putExtra("membershipID", membershipID);
		intent.putExtra("trackingID", trackingID);
		return intent;
	}

	@Override
	protected void onResume() {
		// Reports with the tracking ID read in doOnCreate, before the superclass resume runs.
		CreditScoreUtils.report("PV-S809", _trackingID, this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		CreditScoreUtils.report("PE-S809", _trackingID, this);
		super.onPause();
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
		getSupportMenuInflater().inflate(R.menu.credit_guard, menu);
		// Restores the shield drawable to full opacity (255) when the menu is built. Selecting the
		// shield item dims it to 100.
		Drawable drawable = getResources().getDrawable(R.drawable.actionbar_shield);
		drawable.setAlpha(255);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays true for the home and shield items. Any other item is passed to the superclass and
		// reported as unhandled (false).
		boolean responseFromCC = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (CreditScoreUtils.isCustomerSupportvisible()) {
				CreditScoreUtils.closeCustomerSupport(CreditScoreWelcomeAlertDetailsActivity.this, true);
			} else {
				// Home only leaves the screen when isBackEnabled allows it, and it calls the
				// superclass directly, which skips this class's panel check.
				if (isBackEnabled()) {
					super.onBackPressed();
				}

			}
			break;
		case R.id.credit_guard_menu_shield:

			// Does nothing if the panel is already showing. Otherwise the icon is dimmed as a
			// visual state and the panel is opened.
			if (!CreditScoreUtils.isCustomerSupportvisible()) {
				Drawable d = getResources().getDrawable(R.drawable.actionbar_shield);
				d.setAlpha(100);
				item.setIcon(d);
				CreditScoreUtils.showCustomerSupport(this);
			}

			break;
		default:
			super.onOptionsItemSelected(item);
			responseFromCC = false;
			break;
		}

		return responseFromCC;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public String getScreenId() {
		return LOG_TAG;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
