/*
 * Shows a URL in a translucent, untitled dialog whose JavaScript-enabled WebView uses one
 * WebViewInteruptClient as both its page client and its "interupt" script interface. Pressing back
 * always runs the page's reportOnExit script, and the dialog closes only when back-key support is
 * on.
 */
package com.elrezo.check.cashRewards;

import android.graphics.Color;
import android.view.Window;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;
import com.elrezo.check.WebViewInteruptClient;

public class CashRewardDialog extends AbstractDialog {
	private static final String LOG_TAG = CashRewardDialog.class.getSimpleName();
	/**
	 * Defaults to true; only the three-argument constructor changes it, after the page load has
	 * started.
	 */
	private boolean _supportBackKey = true;
	private WebView _webView;
	
	private class CashRewardWebViewInteruptClient extends WebViewInteruptClient {
		public CashRewardWebViewInteruptClient(AbstractActivity activity) {
			super(activity);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Sets the background to transparent again once each page finishes loading, through
			// the outer dialog's WebView.
			_webView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	public CashRewardDialog(AbstractActivity activity, String url) {		
		super(activity,  R.style.Theme_Dialog_Translucent);
		// Any setup error is logged and swallowed, so the dialog is still built but may show no
		// page.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.cash_rewards_dialog);
			
			_webView = (WebView) findViewById(R.id.webView);
			_webView.getSettings().setJavaScriptEnabled(true);
			WebViewInteruptClient client = new CashRewardWebViewInteruptClient(activity);
			_webView.addJavascriptInterface(client, "interupt");
			_webView.setWebViewClient(client);
			_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			_webView.setBackgroundColor(Color.TRANSPARENT);
			_webView.loadUrl(url);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	public CashRewardDialog(AbstractActivity activity, String url, boolean supportBackKey) {
		this(activity, url);
		_supportBackKey = supportBackKey;
	}
	
	@Override
	public void onBackPressed() {
		String javascript = "javascript:reportOnExit()";
		// The exit script runs on every back press, even when the dialog stays open.
		_webView.loadUrl(javascript);
		if (_supportBackKey) {
			super.onBackPressed();
		}
	}
	
}
