/*
 * Opens a URL from the launching intent in a JavaScript-enabled WebView, taking the title, zoom
 * and wide-viewport choices from intent extras as well. getCreationIntent writes those extras, and
 * doOnCreate reads them back, sets up the WebView with an interrupt client that page scripts can
 * also reach, and starts the load. Page start and finish callbacks toggle the progress bar. A page
 * whose URL contains /interupt/ marks the screen to finish once any activity result comes back.
 */
package com.elrezo.check.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.check.WebViewInteruptClient;

import java.util.List;

public class WebPageActivity extends PIAAbstractWebActivity {
    private static final String LOG_TAG = "WebPageActivity";
    private static final String TITLE_TEXT_EXTRA = "title";
    private static final String HIDE_TITLE_EXTRA = "HIDE_TITLE_EXTRA";
    private static final String USE_WIDE_VIEW_PORT = "USE_WIDE_VIEW_PORT";
    private static final String ZOOM_CONTOL = "zoom";
    private static final String URL_EXTRA = "url";
    private WebView _webView;
    /**
     * Set by doPageStarted and read by doOnActivityResult; once true, it is never cleared.
     */
    private boolean _shouldCloseOnResult = false;

    @SuppressLint({ "NewApi", "NewApi" })
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.web_page_no_title);
        super.doOnCreate(savedInstanceState);

        if (hideTitle())
            getSupportActionBar().hide();
        else
            setTitle(getTitleText());

        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        findViewById(R.id.error).setVisibility(View.GONE);
        findViewById(R.id.webView1).setVisibility(View.GONE);

        _webView = (WebView) findViewById(R.id.webView1);

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        WebViewClient browserClient = new WebViewInteruptClient(this);
        _webView.setWebViewClient(browserClient);
        // The same client object handles navigation and is reachable from page JavaScript under
        // the name interupt.
        _webView.addJavascriptInterface(browserClient, "interupt");
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        _webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reports the load percentage to the progress bar; doPageStarted and
                // doPageFinished handle its visibility.
                final ProgressBar p = (ProgressBar) findViewById(R.id.progressBar1);
                p.setProgress(newProgress);
            }
        });
        webSettings.setDomStorageEnabled(true);

        final boolean enableZoomContols = getIntent().getBooleanExtra(ZOOM_CONTOL, false);
        // Null means the extra was absent, and in that case the WebView's own wide-viewport
        // setting is left alone.
        Boolean wideViewPort = null;

        if (getIntent().hasExtra(USE_WIDE_VIEW_PORT)) {
            wideViewPort = getIntent().getBooleanExtra(USE_WIDE_VIEW_PORT, false);
        }

        if (enableZoomContols) {

            webSettings.setBuiltInZoomControls(true);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }

        // This is applied after the zoom block, so an explicit value wins. For example, zoom true
        // with wideViewPort false ends with wide viewport off.
        if (wideViewPort != null) {
            webSettings.setUseWideViewPort(wideViewPort);
        }

        // Cookies are synced before the first loadUrl.
        syncCookies(this);

        ClientLog.i(LOG_TAG, "loading url = " + getUrl());
        _webView.loadUrl(getUrl());

        // The bar is hidden right after the load starts, and doPageStarted shows it again when the
        // page begins.
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.webView1).setVisibility(View.VISIBLE);
    }

    private boolean hideTitle() {
        return getIntent().getBooleanExtra(HIDE_TITLE_EXTRA, false);
    }

    @Override
    public boolean doOnCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    @Override
    public void doPageStarted(WebView view, String url) {
        ClientLog.d(LOG_TAG, "doPageStarted with url = " + url);

        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

        findViewById(R.id.error).setVisibility(View.GONE);
        // Only URLs containing /interupt/ set the close-on-result flag.
        if (url.contains("/interupt/")) {
            _shouldCloseOnResult = true;
        }

    }

    @Override
    public void doPageFinished(WebView view, String url) {
        ClientLog.d(LOG_TAG, "doPageFinished with url = " + url);
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        _webView.setVisibility(View.VISIBLE);
        _webView.requestFocus(View.FOCUS_DOWN);

    }

    @Override
    public String getScreenId() {
        // A missing title extra gives the id /null through string concatenation.
        return "/" + getTitleText();
    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }

    private CharSequence getTitleText() {
        return getIntent().getStringExtra(TITLE_TEXT_EXTRA);
    }

    private String getUrl() {
        return getIntent().getStringExtra(URL_EXTRA);
    }

    public static Intent getCreationIntent(final Activity context, final String title,
            final String url, final boolean enableZoomContols, final Boolean wideViewPort,
            final boolean hideTitle) {
        Intent ret = new Intent(context, WebPageActivity.class);
        ret.putExtra(TITLE_TEXT_EXTRA, title);
        ret.putExtra(URL_EXTRA, url);
        ret.putExtra(ZOOM_CONTOL, enableZoomContols);

        // Left out when null, so that doOnCreate can use hasExtra to tell an unset choice from
        // false.
        if (wideViewPort != null) {
            ret.putExtra(USE_WIDE_VIEW_PORT, wideViewPort);
        }
        ret.putExtra(HIDE_TITLE_EXTRA, hideTitle);
        return ret;
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its codes, finishes the screen once an interrupt page has started.
        if (_shouldCloseOnResult) {
            finish();
        }
    }

    @Override
    protected List<ContentObserver> getContentObservers() {
        return null;
    }
}
