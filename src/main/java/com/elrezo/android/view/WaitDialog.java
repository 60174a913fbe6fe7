/*
 * Untitled wait dialog with a translucent theme and a fixed layout; it logs each show call and
 * catches and logs exceptions from setup and dismiss instead of passing them to the caller.
 */
package com.elrezo.android.view;

import android.view.Window;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

/**
 * The Class WaitDialog.
 */
public class WaitDialog extends AbstractDialog {

    private static final String LOG_TAG = WaitDialog.class.getSimpleName();

    public WaitDialog(AbstractActivity context) {
        super(context, R.style.Theme_Dialog_Translucent);

        try {
            // requestWindowFeature must come before setContentView; if either throws, the dialog
            // is still created and the error is only logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.cash_rewards_native_dialog);
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
        }
    }

    @Override
    public void show() {
        ClientLog.i(LOG_TAG, "show called");
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error in dismiss", e);
        }
    }

}
