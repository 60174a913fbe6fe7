/*
 * Yes/no confirmation dialog for cancelling a payment, filled from replaceable texts and reporting
 * through the owning ReceiptActivity. Each analytics key is built from a prefix and the screen id,
 * turned into properties by getProps and sent by reportBillsPay: PV on show, PE on dismiss, and an
 * A- key when No is pressed. The Yes button runs the caller's listener as given, without any
 * reporting or dismissing added here.
 */
package com.elrezo.check.billpay.receipt.dialogs;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.billpay.receipt.ReceiptActivity;

import java.util.LinkedHashMap;

public class CancelPaymetDialog extends NoTitleDialog {
    private static final String LOG_TAG = CancelPaymetDialog.class.getSimpleName();
    private ReceiptActivity _context;

    public CancelPaymetDialog(ReceiptActivity context, View.OnClickListener yesListener) {
        super(context);
        _context = context;
        // Any failure while inflating or filling the layout is logged and swallowed, so the dialog
        // is still constructed, possibly with unfilled views.
        try {
            setContentView(R.layout.cancel_payment_dialog);
            TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
            dialogTitle.setText(ReplacableText.S92_CANCEL_DIALOG_TITLE.getText());
            TextView firstText = (TextView) findViewById(R.id.firstText);
            firstText.setText(ReplacableText.S92_CANCEL_DIALOG_FIRST_TEXT.getText());
            TextView noBtn = (TextView) findViewById(R.id.noBtn);
            noBtn.setText(ReplacableText.S92_CANCEL_DIALOG_BUTTON_NO.getText());
            noBtn.setOnClickListener(getNoListener());
            TextView yesBtn = (TextView) findViewById(R.id.yesBtn);
            yesBtn.setText(ReplacableText.S92_CANCEL_DIALOG_BUTTON_YES.getText());
            yesBtn.setOnClickListener(yesListener);
        }
        catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
        }      
    }

    @Override
    public void show() {
        // The page view is reported before the base show runs.
        LinkedHashMap<String, String> props = _context.getProps("PV-" + getScreenId());       
        _context.reportBillsPay(props);
        super.show();
    }

    @Override
    public void dismiss() {
        LinkedHashMap<String, String> props = _context.getProps("PE-" + getScreenId());
        _context.reportBillsPay(props);
        super.dismiss();
    }

    private View.OnClickListener getNoListener() {
        View.OnClickListener result = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing No reports A-S92C-No, then dismiss reports PE-S92C, so one click yields
                // two events in that order.
                reportEvent("A", "No");
                dismiss();
            }
        };
        
        return result;
    }

    public void reportEvent(String eventType, String eventName) {
        LinkedHashMap<String, String> props = _context.getProps(eventType + "-" + getScreenId() + "-" + eventName);
        _context.reportBillsPay(props);
    }

    /**
     * Suffix used in every event key here; for example show reports PV-S92C and dismiss reports
     * PE-S92C.
     */
    protected String getScreenId() {
        return "S92C";
    }
}
