/*
 * Shows a "not connected" or "server unreachable" screen and keeps probing connectivity until a
 * probe succeeds. onCreate sets a close-app result by default and chooses the layout from the CODE
 * extra. Each onResume starts a ConnectivityTester run. On success the activity finishes with
 * RESULT_OK. On failure the UI thread schedules another run 2000 ms later. onStop ends the chain,
 * and the next onResume starts it again.
 */
package com.elrezo.check.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.network.ConnectivityTester;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.PIASettingsManager;

/**
 *	An activity for displaying a not connected sign to the user, trying to reconnect every 2 seconds
 */
public class OfflineMessegeActivity extends SherlockFragmentActivity{
    
    private static final String LOG_TAG = "OfflineMessegeActivity";

    /** the key of the error code appeared in intent's extras*/
    public static final String CODE = "CODE";
    /**
     * Intent extra key for a boolean that is passed to ConnectivityTester. When it is absent, it
     * defaults to true only if CODE is SEVER_ISSUE.
     */
    public static final String TEST_SERVER = "TEST_SERVER";
    
    /**
     * True from onStop until the next onResume. It is read and written on the UI thread.
     */
    boolean _stoped = false;
    
    private final Handler _handler = new Handler();
    
    @Override
    protected void onCreate(Bundle icicle) {
        ClientLog.w(LOG_TAG, "OfflineMessegeActivity onCreate");
        super.onCreate(icicle);
        // The caller receives RESULT_CLOSE_APP unless a later successful probe replaces it with
        // RESULT_OK. Leaving this screen any other way therefore reports close-app.
        setResult(AbstractActivity.RESULT_CLOSE_APP);
        getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
        Intent intent = getIntent();
        populateViews(intent);
    }

    private void populateViews(Intent intent) {
        // A missing CODE extra counts as NOT_CONNECTED. Every code except SEVER_ISSUE therefore
        // gets the no-connection layout and message.
        int code = intent.getIntExtra(CODE, ConnectivityTester.NOT_CONNECTED);
        String message;
        if( code == ConnectivityTester.SEVER_ISSUE ){
            setContentView(R.layout.no_server_layout);
            message = ReplacableText.SERVER_UNREACHABLE.getText();
        }else{
            setContentView(R.layout.no_connection_layout);
            message = ReplacableText.MUST_BE_CONNECTED_TO_OPERATE.getText();
        }
        TextView message_text_view = (TextView) findViewById(R.id.TextView01);
        // If the chosen layout has no TextView01, the replaceable message is skipped and the
        // layout's own text stays.
        if(message_text_view != null){
            message_text_view.setText(message);
        }
        
    }
    
    @Override
    protected void onResume() {
        _stoped = false;
        // Each resume probes at once instead of waiting 2 seconds. After that, failures chain
        // probes roughly every 2000 ms plus the probe's own duration.
        checkConnectionAndContinue();  
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The flag is read both before posting and when the delayed check fires, and a delay
        // already queued at stop time is removed.
        _stoped = true;
        _handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    protected boolean isShownOnLandMine() {
        return false;
    }

    private void checkConnectionAndContinueLooper() {
        if( !_stoped ){
            // _handler is bound to the looper of the thread that created the activity, the UI
            // thread.
            _handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if( !_stoped ){
                        checkConnectionAndContinue();
                    }
                }
            }, 2000); 
        }
    }
    
    /**
     * Builds a fresh callback and tester on every attempt. Success ends the activity, and failure
     * re-enters the delayed loop. CODE and TEST_SERVER are read from the launching intent each
     * time.
     */
    private void checkConnectionAndContinue() {
        ServiceCaller<Object> callback = new ServiceCaller<Object>() {
            @Override
            public void success(Object response) {
                ClientLog.i(LOG_TAG, "ConnectivityTester success! ");
                setResult(RESULT_OK);
                OfflineMessegeActivity.this.finish();
            }

            @Override
            public void failure(Object response, String message) {
                ClientLog.i(LOG_TAG, "ConnectivityTester failure! " + message);
                // Hops to the UI thread, so the flag read and the Handler post run there whichever
                // thread delivers the failure.
                OfflineMessegeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        checkConnectionAndContinueLooper();
                    }
                });
            }
        };
        
        ClientLog.d(LOG_TAG, "ConnectivityTester start");
        int code = getIntent().getIntExtra(CODE, ConnectivityTester.NOT_CONNECTED);
        // With CODE=SEVER_ISSUE and no TEST_SERVER extra, testServer is true. With CODE absent it
        // is false, unless the extra says otherwise.
        boolean testServer = getIntent().getBooleanExtra(TEST_SERVER, code == ConnectivityTester.SEVER_ISSUE);
        ConnectivityTester tester = new ConnectivityTester(OfflineMessegeActivity.this, callback, testServer);
        tester.start();
    }

}
