/*
 * Runs one bill payment as a background task: an optional CVV check for card payments, then the
 * make-payment request, then polling while the server reports the payment as still running.
 * Outcomes end in setTaskResult, either a SuccessTaskResult holding a PaymentResult parsed from
 * the reply XML or a FailureTaskResult with the error description. The start time in _paymentBegin
 * is shared state. run and the first is-running reply reset it, and isElapsedTime checks the 90000
 * ms limits against it. Retries are posted through a Handler, 1000 ms apart for card methods and
 * 3000 ms otherwise, and each one re-enters makePayment or startIsRunning.
 */
package com.elrezo.check.billpay.confirmation;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.CvvBackGroundRunner;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.paymentHub.PaymentHubPreFetch;
import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.services.backgroundTasksExecution.FailureTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.SuccessTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MakePaymentTask extends Task {
    
    private static final String LOG_TAG = MakePaymentTask.class.getSimpleName();
    /**
     * Wall-clock start of the current retry window, in milliseconds since the epoch; resetTimer
     * sets it and isElapsedTime measures against it.
     */
    private long _paymentBegin;
    private BillPayAbstractActivity _activity;
    /**
     * Passed unchanged to APIManager.makePayment, together with the type key taken from
     * _whenOption.
     */
    final private Calendar _scheduleDate;
    private BillBean _billBean;
    private PaymentMethodBean _paymentMethodBean;
    private final WhenOption _whenOption;
    
    public MakePaymentTask(BillPayAbstractActivity activity, BillBean billBean, PaymentMethodBean paymentMethodBean, WhenOption whenOption, Calendar scheduleDate) {
        _activity = activity;
        _billBean = billBean;
        _paymentMethodBean = paymentMethodBean;
        _whenOption = whenOption;
        _scheduleDate = scheduleDate;
    }
    
    @Override
    public void run() {
        // The payment is only sent once the CVV step succeeds, or right away when that step does
        // not apply. The 90 s retry window starts here.
        resetTimer();
        checkCvvAndMakePayment();
    }
    
    private void checkCvvAndMakePayment() {
        
        CvvBackGroundRunner cvvInBackGroundRunner = CvvBackGroundRunner.getInstance();
        
        // The CVV step runs only when all three conditions hold: the method is a card, a
        // CvvBackGroundRunner instance exists, and that instance asks to run on payment. In any
        // other case the payment is sent straight away.
        if (_paymentMethodBean.getPaymentMethodType().isCard() && (cvvInBackGroundRunner != null) && (cvvInBackGroundRunner.shouldRunOnPayment())) {

            final BillPayAbstractActivity activity = _activity;
            final PaymentMethodBean paymentMethodBean = _paymentMethodBean;
            final BillBean billBean = _billBean;
            
            ServiceCaller<String> serviceCaller = new ServiceCaller<String>() {

                public void success(String data) {
                    makePayment();
                }

                @Override
                public void failure(Object data, String description) {
                    // A CVV failure ends the task here. The failure result is set, an event is
                    // reported and a toast is shown, and makePayment is never called.
                    setTaskResult(new FailureTaskResult(data, description));
                    Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-S85-cvvInBackGroundRunner-failure", billBean));
                    String text = ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText();
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }
                
            }; // ServiceCaller

            // Sends the stored CVV for this method and bill; only a success reply goes on to
            // makePayment.
            cvvInBackGroundRunner.configureServer(activity, paymentMethodBean, billBean, cvvInBackGroundRunner.getCvv(), "S85", serviceCaller);
            
        } // if payment card && cvvInBackGroundRunner != null && cvvInBackGroundRunner.shouldRunOnPayment()
        
        else makePayment();

    }
    
    public void makePayment() {
        
        ServiceCaller<String> serviceCaller = new ServiceCaller<String>() {

            public void success(final String data) {
                // Parse problems are reported only on this success path; the failure path below
                // parses with reporting turned off.
                PaymentResult paymentResult = getPaymentResult(data, true);
                doSuccess(data, paymentResult);
            }            

            public void failure(Object data, final String description) {

                // With no activity the failure is dropped and no task result is set.
                if (_activity!=null) {

                    String xml = (String)data;
                    // Codes are matched case-insensitively by substring, so any code that contains
                    // "wait" counts as a wait.
                    String errorCode = PlainXmlParser.getElementValue(xml, "status-code");
                    PaymentResult paymentResult = getPaymentResult(xml, false);

                    // A wait code within 90000 ms of the window start schedules another
                    // makePayment. After that time a wait code falls through to the checks below.
                    // isElapsedTime is evaluated first, so the over-limit event is reported even
                    // when the code is not a wait.
                    if (!isElapsedTime(90000) && errorCode != null && errorCode.toLowerCase().contains("wait"))
                        delayMakePayment();

                    else if (errorCode != null && errorCode.toLowerCase().contains("is-running")) {
                            // Polling gets a fresh 90000 ms window, and the PaymentResult parsed
                            // from this failure reply supplies the reference id that the poll
                            // sends.
                            resetTimer();
                            startIsRunning(paymentResult);                            
                        }

                    else
                        doFailure(description);

                }
                
            }
            
        };
        
        // A null description is sent as an empty string.
        String paymentDescription = _activity.getSendDescription();
        if(paymentDescription==null) {
            paymentDescription = "";
        }
        
        String paymentType = _whenOption.getType().getKey();
        String cutoffTimestamp = null;
        // Only an expedite option carries a cutoff timestamp; any other when option sends null.
        ExpediteOption expediteOption = _whenOption instanceof ExpediteOption ? (ExpediteOption) _whenOption : null;
        
        if(expediteOption!=null) {
            cutoffTimestamp = expediteOption.getCutoffTimestamp();
        }
        
        APIManager.getInstance(_activity).makePayment(_activity.getHandler(), _billBean.getAccountID(), _billBean.getBillKey(), 
                _paymentMethodBean.getAccountId(), _paymentMethodBean.getSubAccountId(),
                _activity.getAmountToPay(), serviceCaller, paymentDescription, _billBean.getTrackingID(),
                cutoffTimestamp, paymentType, _scheduleDate, _activity.getFeeAmount());

    }
    
    /**
     * Builds a PaymentResult from the reply XML. Missing amounts become 0.0 and dates that fail to
     * parse become null. Commas are stripped before parsing, so "1,250.00" gives 1250.0. A value
     * that is still not numeric throws NumberFormatException to the caller.
     */
    public PaymentResult getPaymentResult(String xml, boolean reportParseIssue) {
        
        String cancelDate = PlainXmlParser.getElementValue(xml, "cancel-date");
        String referenceId = PlainXmlParser.getElementValue(xml, "payment-reference-id");
        String feeDescription = PlainXmlParser.getElementValue(xml, "fee-description");
        String paymentDate = PlainXmlParser.getElementValue(xml, "payment-date");
        String paymentAmountStr = PlainXmlParser.getElementValue(xml, "payment-amount");
        double paymentAmount = !TextUtils.isEmpty(paymentAmountStr) ? Double.parseDouble(paymentAmountStr.replace(",", "")) : 0.0; 
        String rewardAmountStr = PlainXmlParser.getElementValue(xml, "payment-reward");
        double rewardAmount = !TextUtils.isEmpty(rewardAmountStr) ? Double.parseDouble(rewardAmountStr.replace(",", "")) : 0.0;
        String action = PlainXmlParser.getElementValue(xml, "post-payment-action");
        String buttonText = PlainXmlParser.getElementValue(xml, "post-payment-button-text");
        PaymentResult paymentResult = new PaymentResult(parseCancelDate(cancelDate), referenceId, feeDescription, parsePaymentDate(paymentDate), paymentAmount, rewardAmount, action, buttonText);
        
        // A parse error is reported only when three conditions hold: reporting is on, the
        // reference id or the cancel date is empty, and the payment date or the amount is also
        // empty. For example, an empty reference id with both the payment date and the amount
        // present is not reported.
        if (reportParseIssue & (TextUtils.isEmpty(referenceId) || TextUtils.isEmpty(cancelDate)) & (TextUtils.isEmpty(paymentDate) || TextUtils.isEmpty(paymentAmountStr))) {

            final Event event = new Event(Events.PARSE_ERROR).addSubEventParam("url", "/makePayment.htm");
            event.addSubEventParam("emptyDate", TextUtils.isEmpty(cancelDate));
            event.addSubEventParam("emptyRef", TextUtils.isEmpty(referenceId));
            event.addSubEventParam("emptyPaymentDate", TextUtils.isEmpty(paymentDate));
            event.addSubEventParam("emptyPaymentAmount", TextUtils.isEmpty(paymentAmountStr));
        
            // report the parse error event
            final Reporter r = Reporter.getInstance(_activity);
            r.reportEvent(event);
            
        }

        return paymentResult;

    }
    
    /**
     * Clears the payment hub prefetch cache before setting the result, as doFailure does.
     */
    private void doSuccess(Object data, PaymentResult paymentResult) {
        PaymentHubPreFetch.getInstance(_activity).clearCache();
        setTaskResult(new SuccessTaskResult(paymentResult));
    }
    
    /**
     * Returns true when more than interval ms have passed since _paymentBegin, and reports an
     * event each time it does. With the window started 95000 ms ago, 95000 > 90000 gives true; at
     * exactly 90000 ms it still returns false.
     */
    protected boolean isElapsedTime(int interval) {

        Calendar cal = Calendar.getInstance();
        if(cal.getTimeInMillis() - getPaymentBegin() > interval) {
            Reporter r = Reporter.getInstance(_activity);
            r.reportEvent(new BillPayEvent("A-S85-MoreThen90", _billBean));
            return true;
        }  
        
        return false;
        
    }
    
    /**
     * new Handler() binds to the looper of the calling thread, so the retried makePayment runs on
     * the thread that received this failure.
     */
    protected void delayMakePayment() {
        
        Handler handler = new Handler();
        
        Runnable runner = new Runnable() {
            
            public void run() {
                ClientLog.d(LOG_TAG, "makePayment run()");
                makePayment();
            }

        };

        ClientLog.d(LOG_TAG, "posting delayMakePayment in 5 seconds");
        long time = 3000;
        
        // Card methods retry after 1000 ms and other methods after 3000 ms.
        if ((_paymentMethodBean.getPaymentMethodType() != null) && (_paymentMethodBean.getPaymentMethodType().isCard())) {
            time = 1000;
        }
        
        handler.postDelayed(runner, time);
        
    }
    
    private void resetTimer() {
        Calendar cal = Calendar.getInstance();
        setPaymentBegin(cal.getTimeInMillis());
    }
    
    /**
     * Polls the server with the biller account and the reference id from the earlier reply. On
     * success, or on a failed poll once 90000 ms have passed since the timer reset, the task
     * succeeds with the given paymentResult rather than with anything taken from the poll reply.
     */
    protected void startIsRunning(final PaymentResult paymentResult) {
        
        String billerAccountId = _billBean.getAccountID();

        ServiceCaller<Object> serviceCaller = new ServiceCaller<Object>() {

            @Override
            public void success(final Object data) {
                doSuccess(data, paymentResult);
            }

            @Override
            public void failure(final Object data, final String description) {

                 String code = PlainXmlParser.getElementValue((String)data, "status-code");

                if (isElapsedTime(90000)) 
                    doSuccess(data, paymentResult); // simply return success even if we're uncertain
                else {

                    // Unlike makePayment, only the exact, case-sensitive code "is-running" keeps
                    // polling; any other code, or an empty one, ends in doFailure.
                    if (!TextUtils.isEmpty(code) && code.equals("is-running"))
                        delayIsRunning(paymentResult);

                    else
                        doFailure(description);

                }
            }

        };

        APIManager.getInstance(_activity).startCCIsRunning(_activity.getHandler(), billerAccountId, paymentResult.getReferenceId(), serviceCaller);

    }

    private void doFailure(String description) {
        PaymentHubPreFetch.getInstance(_activity).clearCache();
        setTaskResult(new FailureTaskResult(null, description));
    }    
    
    /**
     * Expects yyyy-MM-dd HH:mm:ss followed by a time zone. Null or unparsable input returns null
     * without logging, unlike parsePaymentDate.
     */
    public Date parseCancelDate(final String cancelDate) {
        
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            return formatter.parse(cancelDate);
        } 
        
        catch (Exception e) {
            return null;
        }
        
    }

    /**
     * Expects MM/dd/yy; null or unparsable input is logged and returns null.
     */
    private Date parsePaymentDate(final String paymentDate) {
       
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
            return format.parse(paymentDate);
        } 
        
        catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error: " + e.getMessage(), e);
            return null;
        }
        
    }
    
    /**
     * Repeats startIsRunning after 1000 ms for card methods or 3000 ms otherwise, passing the same
     * paymentResult so the reference id stays fixed across polls.
     */
    protected void delayIsRunning(final PaymentResult paymentResult) {
        
        Handler handler = new Handler();
        Runnable runner = new Runnable() {
            
            public void run() {
                ClientLog.d(LOG_TAG, "makePayment run()");
                startIsRunning(paymentResult);
            }

        };

        long time = 3000;
        
        if ((_paymentMethodBean.getPaymentMethodType() != null) && (_paymentMethodBean.getPaymentMethodType().isCard())) {
            time = 1000;
        }

        ClientLog.d(LOG_TAG, "posting delayMakePayment in " + time + " seconds");
        handler.postDelayed(runner, time);
        
    }    
    
    /**
     * Read by isElapsedTime; resetTimer writes it through setPaymentBegin.
     */
    public long getPaymentBegin() {
        return _paymentBegin;
    }

    public void setPaymentBegin(long paymentBegin) {
        this._paymentBegin = paymentBegin;
    }   
    
}
