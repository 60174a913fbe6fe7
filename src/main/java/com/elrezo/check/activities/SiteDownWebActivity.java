/*
 * Shows server-supplied HTML when the site is reported down, and pressing back closes the app
 * instead of returning. notifySiteDown runs first: it reports an event, notifies content observers
 * watching the site-down URI and stores the HTML in a static field. doOnCreate later loads that
 * HTML into a JavaScript-enabled WebView. If no HTML was stored, the WebView stays empty.
 */
package com.elrezo.check.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.provider.PIAContentProvider;
import com.elrezo.check.reports.Event;

public class SiteDownWebActivity extends AbstractActivity {

    private static final String LOG_TAG = SiteDownWebActivity.class.getSimpleName();
    /**
     * This field is shared across instances and written by notifySiteDown. It must be set before
     * the activity is created for its content to be shown.
     */
    public static String RESPONCE_HTML;
    private WebView _webView;

    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.web_page);
        super.doOnCreate(savedInstanceState);

        // The progress bar is shown and then hidden a few lines later in the same call, so the
        // page area is visible by the time the HTML loads.
        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        findViewById(R.id.error).setVisibility(View.GONE);
        findViewById(R.id.webView1).setVisibility(View.GONE);

        _webView = (WebView) findViewById(R.id.webView1);
        final WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);

        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.webView1).setVisibility(View.VISIBLE);

        showHtml(RESPONCE_HTML);
    }



    private void showHtml(String htmlText) {
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.webView1).setVisibility(View.VISIBLE);

        if (htmlText != null) {
            // Relative links and resources in the HTML resolve against LoginManager.commonServer
            // as the base URL.
            _webView.loadDataWithBaseURL(LoginManager.commonServer, htmlText, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish this screen: it sets RESULT_CLOSE_APP for the caller and then
        // calls doOnCloseApp.
        setResult(RESULT_CLOSE_APP);
        doOnCloseApp();
    }

    /**
     * ********************************************************************************************
     * static
     * *********************************************************************************************
     */

    public static void notifySiteDown(final Context context, final String responce) {
        ClientLog.d(LOG_TAG, "notifySiteDown");

        Reporter.getInstance(context).reportEvent(
                new Event("PV-notifySiteDown")
                        .addSubEventParam("context", context.getClass().getSimpleName())
        );

        // Observers registered on the site-down URI are told of the change. The event report
        // before this records which Context type raised it.
        context.getContentResolver().notifyChange(PIAContentProvider.getSiteDownUri(), null);

        // kept in a static field and shown by the activity on creation
        RESPONCE_HTML = responce;
    }

        public static Intent getCreationIntent(final Context context) {
        // The intent carries no extras, because the content comes from the static field.
        return new Intent(context, SiteDownWebActivity.class);
    }

    /**
     * ********************************************************************************************
     * Abstract
     * *********************************************************************************************
     */

    @Override
    public boolean isShownOnLandMine() {
        // These overrides turn off promotions and land-mine display, fix the screen id to
        // /Settings/Maintenance, and supply no interrupter or account intents.
        return false;
    }
    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }
    @Override
    public String getScreenId() {
        return "/Settings/Maintenance";
    }
    @Override
    protected Interupter getWebViewInterupt() {
        return null;
    }
    @Override
    protected Intent getAddAccountCreationIntent() {
        return null;
    }
    @Override
    protected Intent getAccountCredentialsCreationIntent(final int providerID, final String producerName) {
        return null;
    }
}
