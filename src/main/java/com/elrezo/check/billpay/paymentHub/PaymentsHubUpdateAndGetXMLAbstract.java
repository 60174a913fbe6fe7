/*
 * Receives the string result of a payment hub request, parses it into a PaymentHubBean and passes
 * the outcome to hooks that subclasses implement. The three execute overloads send the request in
 * different ways: directly through APIManager, through PaymentHubPreFetch, or by insight id. Each
 * overload sets _isByInsight before sending. success passes a parsed bean that has a bill element
 * to doFinish. Any other result is reported to the server and handed to failure. failure records a
 * fail event with _isByInsight and the description, then calls doFailure.
 */
package com.elrezo.check.billpay.paymentHub;

import android.app.Activity;
import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.android.CustomExceptionHandler;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.BillPayEvent;

public abstract class PaymentsHubUpdateAndGetXMLAbstract extends ServiceCaller<String> {
    protected static final String LOG_TAG = "PaymentsHubUpdateAndGetXML";
    protected static final String SUCCESS_EVENT = "A-PaymentsHubUpdateAndGetXML-success";
    protected static final String FAIL_EVENT    = "A-PaymentsHubUpdateAndGetXML-fail";

    /**
     * Context given at construction. The error paths finish it when it is an Activity, and failure
     * reports it to the server when it is null.
     */
    private Context _context;

    /**
     * True only after the insight overload of execute has run. failure reads it as an event
     * parameter, and subclasses can read it in their hooks.
     */
    protected boolean _isByInsight;
    
    protected String _trackingId;
    
    public PaymentsHubUpdateAndGetXMLAbstract(Context activity, String trackingId) {
        this._context = activity;
        this._isByInsight = false;
        this._trackingId = trackingId;
    }

    @Override
    public void success(final String xml) {
        
        try {
            ClientLog.i(LOG_TAG, "success called");
            // Assigned exactly once, from the block below, so a parse exception leaves it null
            // instead of ending success early.
            final PaymentHubBean paymentHubBean;
            
            // Parses xml.
            {
                PaymentHubBean paymentHubBeanTmp = null;

                try {
                    final PaymentHubSaxParser saxHandler = new PaymentHubSaxParser();
                    
                    ClientLog.xml(_context, "/paymenthub", xml, this);
                    
                    paymentHubBeanTmp = new GenericSaxParser<PaymentHubBean>().parseXml(xml, saxHandler);
                }
                catch (Exception e) {
                    // Parse errors are logged and swallowed here. The bean stays null, which sends
                    // control into the failure branch below.
                    ClientLog.e(LOG_TAG, "PaymentHubSaxParser parse failed. xml: " + xml, e);
                }
                
                paymentHubBean = paymentHubBeanTmp;
            }

            // A bean without a bill element counts as a bad result, because doFinish
            // implementations may read that element.
            if (paymentHubBean != null && paymentHubBean.getBillElementBean() != null) {
                doFinish(paymentHubBean);
            }
            else {
                CustomExceptionHandler ceh = new CustomExceptionHandler(null);
                ceh.sendToServerAsync(null, "PaymentsHubUpdateAndGetXML - Could not parse XML result: "+ xml, false);
                String description = ReplacableText.PAYMENT_HUB_BAD_XML_RESULT.getText();
                // failure is called directly, so a bad XML result also records the fail event and
                // runs doFailure.
                failure(xml, description);
            }
        }
        catch (Exception e) {
            // Catches exceptions that escape doFinish or the error reporting above. It closes the
            // context if it is an Activity and sends the exception to the server.
            ClientLog.e(LOG_TAG, "Error!", e);

            if (_context != null && _context instanceof Activity) {
                ((Activity)_context).finish();
            }
            
            CustomExceptionHandler ceh = new CustomExceptionHandler(null);
            ceh.sendToServerAsync(e, false);
        }

    }

    /**
     * Returns the bill element's account id, or an empty string when the bean or its bill element
     * is null. Subclasses override this to take the id from another source.
     */
    protected String getAccountId(final PaymentHubBean paymentHubBean) {
        return paymentHubBean != null && paymentHubBean.getBillElementBean() != null ? paymentHubBean.getBillElementBean().getAccountId() : "";
    }

    protected String getSubAccountId(final PaymentHubBean paymentHubBean) {
        return paymentHubBean != null && paymentHubBean.getBillElementBean() != null ? paymentHubBean.getBillElementBean().getBillKey() : "";
    }

    @Override
    public void failure(final Object data, final String description) {
        
        try {
            // The cast requires data to be a String or null. Any other type throws here and ends
            // up in the catch below, which skips the event and doFailure.
            ClientLog.w(LOG_TAG, "failure called data = " + (String)data+ " description = " + description);
    
            // Account and sub-account are left empty and a dummy due date is used. Only the
            // tracking id and the two sub-parameters identify the failure.
            final BillPayEvent event = new BillPayEvent(FAIL_EVENT, "", "", BillPayEvent.getDummyDueDate(), _trackingId);
    
            event.addSubEventParam("isByInsight", String.valueOf(_isByInsight))
                .addSubEventParam("description", description);
            
            
            Reporter.getInstance(_context).reportEvent(event );
            
           
            doFailure(data, description);
            
            // Checked after doFailure, so a null context is reported to the server after the hook
            // has already run.
            if (_context == null) {
                
                CustomExceptionHandler ceh = new CustomExceptionHandler(null);
                ceh.sendToServerAsync(null, "PaymentsHubUpdateAndGetXML - activity is null", false);
            }
        }
        catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
    
            if (_context != null && _context instanceof Activity) {
                ((Activity)_context).finish();
            }
        }

        
    }
    
    protected abstract void doFinish(final PaymentHubBean paymentHubBean);

    protected abstract void doFailure(final Object data, final String description);

    public void execute(PaymentHubEditData paymentHubEditData) {
        ClientLog.i(LOG_TAG, "execute with paymentHubEditData");

        this._isByInsight = false;
        
        APIManager.updateAndGetPaymentHubData(_context, this, paymentHubEditData);
    }
    
    /**
     * Sends the request through PaymentHubPreFetch, using the given activity rather than the
     * stored context.
     */
    public void execute(AbstractActivity activity, PaymentHubEditData paymentHubEditData) {
        ClientLog.i(LOG_TAG, "execute with paymentHubEditData");

        this._isByInsight = false;
        
        PaymentHubPreFetch.getInstance(activity).getResults(activity, paymentHubEditData, this);
    }

    /**
     * Only this overload sets _isByInsight to true. The other two reset it to false, so the flag
     * always reflects the most recent execute call.
     */
    public void execute(String insightId, String accountId, String subAccountId) {
        ClientLog.i(LOG_TAG, "execute with insight");

        this._isByInsight = true;
        
        APIManager.GetPaymentHubDataByInsight(_context, this, insightId, accountId, subAccountId);
    }
}
