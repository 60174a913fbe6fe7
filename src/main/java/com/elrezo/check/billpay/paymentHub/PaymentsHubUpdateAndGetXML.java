/*
 * Fetches payment hub data, by edit data or by insight, parses the returned XML into a
 * PaymentHubBean and shows it as a PaymentHubFragment. Both execute overloads set _isByInsight and
 * pass this object to APIManager as the callback, so success or failure runs later. A good parse
 * clears the activity's fragments and starts the hub screen. A failed or incomplete parse is
 * reported to the server and routed into failure, which shows a toast and finishes the activity.
 * The onFinish runnable runs on both paths.
 */
package com.elrezo.check.billpay.paymentHub;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.CustomExceptionHandler;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.check.billpay.BillPayAbstractActivity;

public class PaymentsHubUpdateAndGetXML extends ServiceCaller {
    private static final String LOG_TAG = "PaymentsHubUpdateAndGetXML";

    private BillPayAbstractActivity _activity;
    private Runnable _onFinish;
    /**
     * Set by whichever execute overload ran last; success reads it to decide whether to copy the
     * bill's first line into the payment item's title.
     */
    private boolean _isByInsight;

    public PaymentsHubUpdateAndGetXML(BillPayAbstractActivity activity,
            Runnable onFinish) {
        _activity = activity;
        _onFinish = onFinish;
        _isByInsight = false;
    }

    @Override
    public void success(Object data) {
        try {
            ClientLog.i(LOG_TAG, "success called");
            String xml = null;
            PaymentHubBean paymentHubBean = null;
            // Any exception from reporting, casting or parsing is only logged here and leaves
            // paymentHubBean null, so the flow drops into the else branch instead of the outer
            // catch.
            try {
                String event = "A-PaymentsHubUpdateAndGetXML-success";
                _activity.reportEvent(event, _activity.getPaymentItemBean()
                        .getTrackingID(), null ,_activity.getProps(event));

                PaymentHubSaxParser saxHandler = new PaymentHubSaxParser();
                xml = (String) data;
                ClientLog.xml(_activity, "/paymenthub", xml, this);
                paymentHubBean = new GenericSaxParser<PaymentHubBean>()
                        .parseXml(xml, saxHandler);
            } catch (Exception e) {
                ClientLog.e(LOG_TAG, "PaymentHubSaxParser parse failed. xml: " + xml, e);
            }
            // A bean without a bill element is handled like a parse failure, because the fragment
            // and the title update both need it.
            if (paymentHubBean != null
                    && paymentHubBean.getBillElementBean() != null) {
                Bundle bundle = PaymentHubFragment
                        .getCreationArguments(paymentHubBean);

                PaymentHubFragment nextFragment = new PaymentHubFragment();
                nextFragment.setArguments(bundle);

                // onFinish runs before navigation here and before the toast in failure, so it runs
                // once on either outcome.
                if (_onFinish != null) {
                    _onFinish.run();
                }

                if (_isByInsight &&  _activity.getPaymentItemBean() != null) {
                	_activity.getPaymentItemBean()
                			.setTitle(paymentHubBean.getBillElementBean()
                								.getFirstLine()
                								.getText());
                }
                
                // Clears the fragment back stack first, so back navigation does not return to the
                // screens that led here.
                _activity.popAllThenStartFragment(nextFragment);
            } else {
                CustomExceptionHandler ceh= new CustomExceptionHandler(null);
                ceh.sendToServerAsync(null, "PaymentsHubUpdateAndGetXML - Could not parse XML result: " + xml, false);

                // Passes the raw XML and the bad-result text, so the user sees that message and
                // the activity finishes.
                failure(data, ReplacableText.PAYMENT_HUB_BAD_XML_RESULT.getText());
            }
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
            if (_activity != null) {
                _activity.finish();
            }
        }
    }

    @Override
    public void failure(Object data, final String description) {
        try {
            ClientLog.w(LOG_TAG, "failure called data = " + (String) data);
            if (_onFinish != null) {
                _onFinish.run();
            }
            if (_activity != null) {
                // The toast is posted to the UI thread because this callback is not guaranteed to
                // run on it.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty description falls back to the generic bad-XML text.
                        String s = TextUtils.isEmpty(description) ? ReplacableText.PAYMENT_HUB_BAD_XML_RESULT.getText() :
                                description;
                        Toast.makeText(_activity, s, Toast.LENGTH_LONG)
                                .show();
                    }
                });
                String event = "A-PaymentsHubUpdateAndGetXML-fail";
                _activity.reportEvent(event, _activity.getPaymentItemBean()
                        .getTrackingID(), null, _activity.getProps(event));
                _activity.finish();
            } else {
                CustomExceptionHandler ceh= new CustomExceptionHandler(null);
                ceh.sendToServerAsync(null, "PaymentsHubUpdateAndGetXML - activity is null", false);
            }
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
            if (_activity != null) {
                _activity.finish();
            }
        }
    }

    public void execute(PaymentHubEditData paymentHubEditData) {
        ClientLog.i(LOG_TAG, "execute with paymentHubEditData");
        _isByInsight = false;
        APIManager.updateAndGetPaymentHubData(_activity, this,
                paymentHubEditData);
    }

    public void execute(String insightId, String accountId, String subAccountId) {
        ClientLog.i(LOG_TAG, "execute with insight");
        _isByInsight = true;
        APIManager.GetPaymentHubDataByInsight(_activity, this, insightId,
                accountId, subAccountId);
    }
}
