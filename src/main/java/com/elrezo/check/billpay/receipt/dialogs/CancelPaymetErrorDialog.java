/*
 * Error dialog shown over ReceiptActivity with a single Done button and a support sentence whose
 * phone number is a tappable link. The number text is substituted into the support sentence, and
 * tapping the link reports the click, dismisses and dials the number through
 * PIAAbstractActivity.startPhoneCall. Show, dismiss and each button press report events through
 * the activity's getProps and reportBillsPay, keyed by a prefix and the screen id S92E.
 */
package com.elrezo.check.billpay.receipt.dialogs;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.receipt.ReceiptActivity;

import java.util.LinkedHashMap;

public class CancelPaymetErrorDialog extends NoTitleDialog {
    private static final String LOG_TAG = CancelPaymetErrorDialog.class.getSimpleName();
    private ReceiptActivity _context;

    public CancelPaymetErrorDialog(ReceiptActivity context) {
        super(context);
        _context = context;
        try {
            // Shares the too-late layout; the second text view is hidden because this dialog has
            // only one message.
            setContentView(R.layout.cancel_payment_too_late_dialog);
            TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
            dialogTitle.setText(ReplacableText.S92_CANCEL_ERROR_DIALOG_TITLE.getText());
            TextView firstText = (TextView) findViewById(R.id.firstText);
            firstText.setText(ReplacableText.S92_CANCEL_ERROR_DIALOG_FIRST_TEXT.getText());
            TextView secondText = (TextView) findViewById(R.id.secondText);
            secondText.setVisibility(View.GONE);
            TextView doneBtn = (TextView) findViewById(R.id.doneBtn);
            doneBtn.setText(ReplacableText.S92_CANCEL_ERROR_DIALOG_BUTTON_DONE.getText());
            doneBtn.setOnClickListener(getDoneListener());
            TextView checkSupportTextView = (TextView)findViewById(R.id.checkSupportTextView);  
            final String number = ReplacableText.S92_CANCEL_ERROR_DIALOG_CHECK_SUPPORT_PHONE_NUMBER.getText();
            String thirdTextString = ReplacableText.S92_CANCEL_ERROR_DIALOG_CHECK_SUPPORT.getText();

            // The support number is expected at the end of the text; make that tail clickable
            SpannableString content = new SpannableString(thirdTextString.replace("{number}", number));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    doClickPhone();
                }
            };
            // The span covers the last number.length() characters, so it marks the number only
            // when {number} ends the text; e.g. "Call {number}" with number "123" becomes "Call
            // 123" (length 8) and the span runs from 5 to 8. If the number is longer than the
            // whole text, the start index is negative, setSpan throws, and the catch below logs
            // it.
            content.setSpan(clickableSpan, content.length() - number.length(), content.length(), 0);
            // The same range is colored black so the link stands apart from the surrounding text.
            content.setSpan(new ForegroundColorSpan(Color.BLACK), content.length() - number.length(), content.length(), 0);
            
            checkSupportTextView.setText(content, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            checkSupportTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
        }      
    }

    private void doClickPhone() {
        // Reports A-S92E-CallSupport, then dismiss reports PE-S92E, before dialing; the number is
        // read again from ReplacableText rather than from the local captured in the constructor.
        reportEvent("A", "CallSupport");
        dismiss();
        PIAAbstractActivity.startPhoneCall(_context, ReplacableText.S92_CANCEL_ERROR_DIALOG_CHECK_SUPPORT_PHONE_NUMBER.getText());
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
                // Done reports A-S92E-Done, and dismiss then adds PE-S92E.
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

    /**
     * Suffix for every event key in this dialog, e.g. PV-S92E on show.
     */
    protected String getScreenId() {
        return "S92E";
    }
}
