/*
 * Full-screen web page opened by getCreationIntent, whose extras give the URL and a tracking id
 * that tags every reported event. On a fresh create the URL is loaded and a progress bar follows
 * the load until doPageFinished hides it. On recreation the page is not reloaded: the WebView
 * history saved in onSaveInstanceState comes back through onRestoreInstanceState. The back key
 * walks the WebView history first and finishes the activity only when there is nothing left to go
 * back to.
 */
package com.elrezo.check.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.reports.Event;

import java.util.List;

public class AppOpenNoTitleWebPageActivity extends PIAAbstractWebActivity {
	
	private static final String LOG_TAG = "AppOpenNoTitleWebPageActivity";
	private static final String TRACKING_ID_EXTRA = "trackingId";
	private static final String URL_EXTRA = "url";
	
	private WebView _webView;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		
		ClientLog.i(LOG_TAG, "doOnCreate");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		setContentView(R.layout.web_page_no_title);
		
		_webView = (WebView)findViewById(R.id.webView1);
		_webView.setVisibility(View.VISIBLE);
		initWebView();
		
		// A non-null bundle means the WebView will be refilled by onRestoreInstanceState, so no
		// load starts and the progress bar is hidden at once.
		if (savedInstanceState != null) {
			ClientLog.i(LOG_TAG, "restoreState");
			Reporter.getInstance(this).reportEvent(new Event("A-SDPWeb-restoreState", getTrackingId()));
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
		} else {
			_webView.loadUrl(getUrl());
			ClientLog.i(LOG_TAG, "loading url = " + getUrl());
			Reporter.getInstance(this).reportEvent(new Event("PV-SDPWeb", getTrackingId()));
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}
	}

	public void initWebView() {
		WebSettings webSettings = _webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		
		// The same client object handles navigation and is exposed to page scripts as "interupt",
		// so page JavaScript and link handling reach one instance.
		WebViewClient webViewClient = new WebViewInteruptClient(this);
		_webView.setWebViewClient(webViewClient);
		_webView.addJavascriptInterface(webViewClient, "interupt");
		_webView.setInitialScale(0);
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		// Feeds the load percentage (0 to 100) into the progress bar that doOnCreate made visible
		// for a fresh load.
		_webView.setWebChromeClient(new WebChromeClient() {
		     @Override
		     public void onProgressChanged(WebView view, int progress) {
		    	 ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		    	 progressBar.setProgress(progress);
		     }
		   });
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_webView.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the WebView's state is written, and it is the bundle that doOnCreate later sees as
		// non-null.
		_webView.saveState(outState);
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void doPageStarted(WebView webView, String url) {
		Reporter.getInstance(this).reportEvent(new Event("A-SDPWeb-doPageStarted", getTrackingId()));
		ClientLog.i(LOG_TAG, "doPageStarted with url = " + url);
	}

	@Override
	public void doPageFinished(WebView webView, String url) {
		ClientLog.i(LOG_TAG, "doPageFinished with url = " + url);
		
		Reporter.getInstance(this).reportEvent(new Event("A-SDPWeb-doPageFinished", getTrackingId()));
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		_webView.requestFocus(View.FOCUS_DOWN);
	}
	
	/**
	 * Returns null when the intent was not built by getCreationIntent, and that null is then
	 * passed to loadUrl.
	 */
	private String getUrl() {
		return getIntent().getStringExtra(URL_EXTRA);
	}
	
	private String getTrackingId() {
		return getIntent().getStringExtra(TRACKING_ID_EXTRA);
	}

	public static Intent getCreationIntent(Activity context, String url, String trackingId) {
		Intent intent = new Intent(context, AppOpenNoTitleWebPageActivity.class);
		intent.putExtra(URL_EXTRA, url);
		intent.putExtra(TRACKING_ID_EXTRA, trackingId);
		
		return intent;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// The back key is consumed on key-down, whether it steps back in history or finishes;
		// every other key goes to the superclass.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if (_webView.canGoBack() == true){
					Reporter.getInstance(this).reportEvent(new Event("A-SDPWeb-webView-goBack", getTrackingId()));
					_webView.goBack();	
				}else{
					Reporter.getInstance(this).reportEvent(new Event("A-SDPWeb-finish", getTrackingId()));
					finish();
				}
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getScreenId() {
		return "/DPwebPage";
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
