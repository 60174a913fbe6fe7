/*
 * Dialog telling the user a payment can no longer be cancelled, with the cancel cutoff time from
 * the given Date substituted into the first message. It uses the same layout as the error dialog,
 * but hides the support link and fills the second text instead. Show, dismiss and Done report
 * events through ReceiptActivity.getProps and reportBillsPay under screen id S92TL.
 */
package com.elrezo.check.billpay.receipt.dialogs;

import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.billpay.receipt.ReceiptActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class CancelPaymetTooLateDialog extends NoTitleDialog {
    private static final String LOG_TAG = CancelPaymetTooLateDialog.class.getSimpleName();
    private ReceiptActivity _context;

    public CancelPaymetTooLateDialog(ReceiptActivity context, Date cancelDate) {        
        super(context);
        _context = context;
        // As in the other receipt dialogs, any failure below is logged and the partly filled
        // dialog is still built.
        try {
            setContentView(R.layout.cancel_payment_too_late_dialog);
            TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
            dialogTitle.setText(ReplacableText.S92_CANCEL_TOO_LATE_DIALOG_TITLE.getText());
            TextView firstText = (TextView) findViewById(R.id.firstText);
            // Pattern h:mmaaa z gives 12-hour time, am/pm marker and time zone, e.g. 3:05PM EST,
            // using the default locale and zone.
            SimpleDateFormat dateFormater = new SimpleDateFormat("h:mmaaa z");
            // A null cancelDate makes format throw; the catch below logs it and the remaining
            // views stay unfilled.
            String cancelDateString = dateFormater.format(cancelDate);
            firstText.setText(ReplacableText.S92_CANCEL_TOO_LATE_DIALOG_FIRST_TEXT.getText().replace("{date}", cancelDateString));
            TextView secondText = (TextView) findViewById(R.id.secondText);
            secondText.setText(ReplacableText.S92_CANCEL_TOO_LATE_DIALOG_SECONDT_TEXT.getText());
            TextView doneBtn = (TextView) findViewById(R.id.doneBtn);
            doneBtn.setText(ReplacableText.S92_CANCEL_TOO_LATE_DIALOG_BUTTON_DONE.getText());
            doneBtn.setOnClickListener(getDoneListener());
            // Hiding the support line leaves only the two messages and Done visible in the shared
            // layout.
            findViewById(R.id.checkSupportTextView).setVisibility(View.GONE);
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

    private View.OnClickListener getDoneListener() {
        View.OnClickListener result = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reports A-S92TL-Done, then dismiss reports PE-S92TL.
                reportEvent("A", "Done");
                dismiss();
            }
        };
        
        return result;
    }

    public void reportEvent(String eventType, String eventName) {
        LinkedHashMap<String, String> props = _context.getProps(eventType + "-" + getScreenId() + "-" + eventName);
        _context.reportBillsPay(props);
    }

    protected String getScreenId() {
        return "S92TL";
    }
}
