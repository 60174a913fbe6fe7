/*
 * Shows a Credit Guard alert page in a WebView, but only after first syncing the app's web cookies
 * through a background task. The caller supplies the page URL and tracking ID as extras, as
 * getCreationIntent builds them. The progress bar stays up until doPageFinished swaps it for the
 * WebView. The tracking ID tags the page-view and page-exit reports sent on resume and pause.
 */
package com.elrezo.check.creditscore;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.data.SyncWebCookiesTask;

import java.util.List;

public class CreditScoreAlertDetailsActivity extends PIAAbstractWebActivity {

	private static final String LOG_TAG = CreditScoreAlertDetailsActivity.class.getSimpleName();
	private WebView _webView;
	private String _trackingID;


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.credit_score_welcome_details);

		super.doOnCreate(savedInstanceState);

		setTitle("Credit Guard");


		// The WebView stays hidden behind the progress bar until doPageFinished makes it visible,
		// and the header text stays hidden throughout this class.
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.headerText).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.GONE);

		_webView = (WebView)findViewById(R.id.webView1);
	    _webView.getSettings().setJavaScriptEnabled(true);
	    
	    WebViewClient client = new WebViewInteruptClient(this);
	    _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    _webView.setWebViewClient(client);
	     
        // Both extras are written by getCreationIntent under these same keys.
        _trackingID = getIntent().getStringExtra("trackingID");
        final String url = getIntent().getStringExtra("alertUrl");
	    
	    syncCookiesAndShow(url);

	}

	// Loads the alert page only after the web cookies have been synced
	private void syncCookiesAndShow(final String url) 
	{
		ServiceCaller caller = new ServiceCaller()
		{
			@Override
			public void success(Object data) 
			{
				ClientLog.d(LOG_TAG, "syncCookies ended");
				
				// The URL loads only on sync success. On failure nothing is loaded, the spinner
				// is hidden and the error is shown.
				_webView.loadUrl(url);		
			}

			@Override
			public void failure(Object data, String errorMessage) 
			{
				ClientLog.d(LOG_TAG, "syncCookies failed: " + errorMessage);
				// On failure the WebView is never made visible, so the toast with the error
				// message is all the user gets.
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				Toast.makeText(CreditScoreAlertDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			
		};
		
		ClientLog.d(LOG_TAG, "syncCookies was called");
		// What happens next is decided by the caller's success or failure callback, not by
		// doOnCreate.
		SyncWebCookiesTask task = new SyncWebCookiesTask(this, caller);
		task.execute();
	}


	@Override
	protected void doPageFinished(WebView view, String url) {
		ClientLog.d(LOG_TAG, "doPageFinished");
		
		// Apart from the sync failure path, this is the only place the progress bar is hidden.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.webView1).setVisibility(View.VISIBLE);
	}
	

	public static Intent getCreationIntent( Activity activity,String url, String trackingID) {
		Intent intent = new Intent(activity, CreditScoreAlertDetailsActivity.class);
		intent.putExtra("alertUrl", url);
		intent.putExtra("trackingID", trackingID);
		return intent;
	}
	
	   @Override
		protected void onResume() {
			// Sends the S808 page-view report before the base onResume runs. onPause sends the
			// matching page-exit report with the same tracking ID.
			CreditScoreUtils.report("PV-S808", _trackingID, CreditScoreAlertDetailsActivity.this);
			super.onResume();
		}
		
		@Override
		protected void onPause() {
			CreditScoreUtils.report("PE-S808", _trackingID, CreditScoreAlertDetailsActivity.this);
			super.onPause();
		}
		
	  @Override
	protected boolean isScreenSupportPromotions() {
		// This screen opts out of promotions.
		return false;
	}

	  @Override
	  public String getScreenId()
	  {
	    return LOG_TAG;
	  }

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	    
	}
