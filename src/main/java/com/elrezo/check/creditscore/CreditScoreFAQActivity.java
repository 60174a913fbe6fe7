/*
 * Shows the FAQ web page in a WebView, along with the account ID passed in the intent. A progress
 * bar stays visible until doPageFinished hides it and reveals the page. The tracking ID from the
 * intent is sent with the page-view and page-exit reports in onResume and onPause.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractWebActivity;

import java.util.List;

public class CreditScoreFAQActivity extends PIAAbstractWebActivity {

	private static final String LOG_TAG = CreditScoreFAQActivity.class.getSimpleName();
	private String _trackingID;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.credit_score_faq);
		super.doOnCreate(savedInstanceState);

		setTitle("Credit Guard");

		// The progress bar shows and the WebView stays hidden until doPageFinished swaps them.
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.webView1).setVisibility(View.GONE);

		WebView web = (WebView) findViewById(R.id.webView1);

		String membershipID = getIntent().getStringExtra("membershipID");
		_trackingID = getIntent().getStringExtra("trackingID");
		TextView accountID = (TextView) findViewById(R.id.accountID);
		// Java string concatenation shows "null" here if the extra is missing.
		accountID.setText("Your account ID: " + membershipID);

		// JavaScript is turned on so the FAQ page's scripts can run.
		web.getSettings().setJavaScriptEnabled(true);

		WebViewClient webViewClient = new WebViewInteruptClient(this);
		web.setWebViewClient(webViewClient);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// loadUrl returns before the page loads, so this animation shows only briefly, and
		// progressBar1 is what indicates loading.
		showUpdatingAnimation();
		web.loadUrl(ReplacableText.CREDIT_SCORE_FAQ_URL.getText());
		hideUpdatingAnimation();
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected void doPageFinished(WebView webView, String url) {
		ClientLog.d(LOG_TAG, "doPageFinished");
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.VISIBLE);

	}

	/**
	 * Both extras are read back in doOnCreate: membershipID for the account label and trackingID
	 * for the reports.
	 */
	public static Intent getCreationIntent(Activity context, String membershipID, String trackingId) {
		Intent intent = new Intent(context, CreditScoreFAQActivity.class);

		intent.putExtra("membershipID", membershipID);
		intent.putExtra("trackingID", trackingId);
		return intent;
	}

	@Override
	protected void onResume() {

		CreditScoreUtils.report("PV-S806", _trackingID, this);

		super.onResume();
	}

	@Override
	protected void onPause() {

		CreditScoreUtils.report("PE-S806", _trackingID, this);

		super.onPause();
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
