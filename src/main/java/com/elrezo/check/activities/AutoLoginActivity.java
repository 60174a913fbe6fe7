/*
 * Logs into an account inside a WebView using a script fetched from the server. Once the service
 * connects, doWork requests the autologin page for the intent's accountID, and the success
 * callback splits the reply into URL, text, title and script. doAutologin loads that URL, and the
 * first page to finish shows the text and runs "invokeLogin(); " plus the script. The
 * _authenticatingRunning flag makes later page loads only hide the wait text, so the login script
 * runs once per doAutologin call.
 */
package com.elrezo.check.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class AutoLoginActivity extends PIAAbstractActivity {
    private static final String LOG_TAG = "AutoLoginActivity";

    private WebView _webView;
    /**
     * False until the first page finishes; set true before the login script runs, and reset to
     * false on each doAutologin call.
     */
    private boolean _authenticatingRunning;
    private String _javascript;

    @Override
    protected final void doOnCreate(Bundle savedInstanceState) {
	setContentView(R.layout.auto_login);
	setTitle("Account Details");
    }

    @Override
    protected boolean isScreenSupportPromotions() {
	return false;
    }

    @Override
    protected final void doOnServiceConnected(int serviceID) {
	doWork();
    }

    protected void doWork() {
	// The intent must carry extras, or getExtras returns null and this call throws.
	String accountID = this.getIntent().getExtras().getString("accountID");
	ClientLog.d(LOG_TAG, "doWork started with accountId=" + accountID);

	String url = "";
	try {
	    url = LoginManager.commonServer
		    + "/iphone/iphoneAutologin.htm?accountID=" + accountID;
	    HttpGet httpget = getNetworkManagerInstance()
		    .createGetRequest(url, this.getUserAgent());
	    // When no request could be built, nothing is shown and the screen stays on its wait state.
	    if (httpget != null) {
		ServiceCaller<String> caller = new ServiceCaller<String>() {

		    public void success(String param) {
			ClientLog.i(LOG_TAG, "iphoneAutologin is " + param);
			String title = "";
			try {
			    int s = param.indexOf("/*");
			    int e = param.indexOf("*/", s + 1);
			    // Second part - Text BLock
			    int s_text = param.indexOf("/*", e + 1);
			    int e_text = param.indexOf("*/", s_text + 1);
			    // Third Part - Title
			    int s_title = param.indexOf("/*", e_text + 1);
			    int e_title = param.indexOf("*/", s_title + 1);
			    // Only the URL block is required; without it the provider counts as unsupported,
			    // and a missing text or title block leaves that part empty.
			    if (s != -1 && e != -1) {
				String url = param.substring(s + 2, e);
				String text = "";
				if (s_text != -1 && e_text != -1) {
				    text = param
					    .substring(s_text + 2, e_text);
				}
				if (s_title != -1 && e_title != -1) {
				    title = param.substring(s_title + 2,
					    e_title);
				    setTitle(title);
				}

				String script = param.substring(e_title + 2,
					param.length());
				doAutologin(url, text, script);
			    }
			    else {
				showNotSupportedMessage();
			    }
			} catch (Exception ex) {
			    showNotSupportedMessage();
			    ClientLog.e(LOG_TAG, "Error!", ex);
			}
		    }

		    public void failure(Object data, String exception) {
			// Failures only show the error text; the activity stays open.
			Toast.makeText(AutoLoginActivity.this, exception,
				Toast.LENGTH_LONG).show();
		    }
		};
		getNetworkManagerInstance().runUrlForeGround(this,
			getHandler(), httpget, null, null, caller, false,
			false);
	    }
	} catch (Exception ex) {
	    // Request creation errors are rethrown with the URL attached, so the crash shows which
	    // account URL was being built.
	    throw new RuntimeException("Error creating request in AutoLogin: "
		    + url, ex);
	}
    }

    public boolean doOnCreateOptionsMenu(Menu menu) {
	ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
	return true;
    }

    private void showNotSupportedMessage() {
	try {

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Login is not supported for this provider.")
		    .setCancelable(false)
		    .setPositiveButton("OK",
			    new DialogInterface.OnClickListener() {
				public void onClick(
					DialogInterface dialog, int id) {
				    AutoLoginActivity.this.finish();
				}
			    });
	    AlertDialog alert = builder.create();
	    alert.show();

	} catch (Exception ex1) {
	}
    }

    private void doAutologin(String url, final String text, String javascript) {
	ClientLog.d(LOG_TAG, "doAutologin");
	// Reset so the login script runs again on the first page finish after a reload through
	// reloadUrl.
	setAuthenticatingRunning(false);
	showWaitIcon();
	_javascript = javascript;
	initWebView();
	WebViewClient client = new WebViewClient() {
	    @Override
	    public void onPageFinished(WebView view, String startURL) {
		// Pages loaded after the script has been injected, such as redirects after login, only
		// hide the wait text and do not run the script again.
		if (isAuthenticatingRunning()) {
		    ClientLog.d(LOG_TAG, "isAuthenticatingRunning()");
		    hideWaitMessages();
		    return;
		}
		else {
		    hideWaitMessages();
		    ClientLog.d(LOG_TAG, "!isAuthenticatingRunning() with text="
			    + text);
		    TextView textView = (TextView) findViewById(R.id.TopText);
		    // Empty or missing text hides the top label instead of leaving a blank line.
		    if (text == null || "".equals(text)) {
			textView.setVisibility(View.GONE);
		    }
		    else {
			textView.setText(text);
		    }
		    setAuthenticatingRunning(true);
		    _webView.loadUrl("javascript:invokeLogin(); "
			    + _javascript);
		}
	    }
	};
	_webView.setWebViewClient(client);
	ClientLog.d(LOG_TAG, "loading web " + url);
	_webView.loadUrl(url);
    }

    private void hideWaitMessages() {
	TextView tv = (TextView) findViewById(R.id.loginText);
	tv.setVisibility(View.GONE);
    }

    private void initWebView() {

	_webView = (WebView) findViewById(R.id.loginWebView);
	_webView.requestFocus();
	Object injectedObject = new Object() {
	};

	// The interface object is attached only on API 17 and newer.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    _webView.addJavascriptInterface(injectedObject, "autologin");
	}
	_webView.getSettings().setJavaScriptEnabled(true);
	_webView.getSettings().setSupportZoom(true);
	_webView.getSettings().setBuiltInZoomControls(true);
	_webView.getSettings().setLoadWithOverviewMode(true);
	_webView.getSettings().setUseWideViewPort(true);
    }

    protected void reloadUrl() {
	doWork();
    }

    public void onPageStarted(WebView view, String url) {
	showWaitIcon();
	doPageStarted(view, url);
    }

    public void onPageFinished(WebView view, String url) {
	doPageFinished(view, url);
    }

    protected void doPageStarted(WebView webView, String url) {
    }

    protected void doPageFinished(WebView webView, String url) {
    }

    private boolean isAuthenticatingRunning() {
	return _authenticatingRunning;
    }

    private void setAuthenticatingRunning(boolean isAuthenticatingRunning) {
	this._authenticatingRunning = isAuthenticatingRunning;
    }

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return "/AutoLogin";
	}

}
