/*
 * Keeps one shared record of a card security code and of whether a server addCreditCard call made
 * with that code has succeeded, so the call can start early in the background and a later caller
 * can reuse its outcome or wait for it. run stores the code, releases any pending latch, installs
 * a fresh one-count latch and issues addCreditCard. The call's callback updates the shared fields
 * only if its latch is still the current one, then posts the result to the optional caller on the
 * activity handler. configureServer waits on the pending latch in a new thread when a call with
 * the same code is still running, and otherwise starts a new one.
 */
package com.elrezo.check.billpay;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;

import java.util.concurrent.CountDownLatch;

public class CvvBackGroundRunner {
	private static final String LOG_TAG = "CvvBackGroundRunner";
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile CvvBackGroundRunner _instance = null;
	private boolean _serverConfigured = false;
	private String _cvv;
	private boolean _enabled;
	/**
	 * Latch of the newest addCreditCard call: count 1 while pending, 0 once settled or superseded,
	 * and null after a failure.
	 */
	private CountDownLatch _countDownLatch = null;
	private String _lastData = null;
	private String _lastDescrption = null;

	public static CvvBackGroundRunner getInstance() {
		if (_instance == null){
			synchronized (CvvBackGroundRunner.class) {
				if (_instance == null){
					_instance = new CvvBackGroundRunner(true);
				}
			}
		} 
		return _instance;
	}	
	
	private CvvBackGroundRunner(boolean enabled){
		_enabled = enabled;
	}
	public String getCvv() {
		return _cvv;
	}

	public void setCvv(String cvv) {
		_cvv = cvv;
		// A new code invalidates any earlier server result, so shouldRunOnPayment reports true
		// again until a call with this code succeeds.
		_serverConfigured = false;
	}

	public boolean isEnabled(){
		return _enabled;
	}
	
	public boolean isServerConfigured(){
		return _serverConfigured;
	}
	
	public void configureServerInBackGround(BillPayAbstractActivity activity, PaymentMethodBean paymentMethodBean, BillBean bill, String screen, String cvv) {	
		ClientLog.i(LOG_TAG, "configureServerInBackGround");
		run(activity, paymentMethodBean, bill, cvv, screen, null);		
	}
	
	public void configureServer(BillPayAbstractActivity activity, PaymentMethodBean paymentMethodBean, BillBean bill,  String cvv, String screen, ServiceCaller<String> caller) {
		ClientLog.i(LOG_TAG, "configureServer");
		// cvv must be non-null here. For example, if a call with "123" is pending, "123" waits for
		// it and "456" starts a new call.
		if (_countDownLatch == null || _countDownLatch.getCount() == 0 || !cvv.equals(_cvv)){
			run(activity, paymentMethodBean, bill, cvv, screen, caller);
		}else{
			waitAsync(activity, cvv, caller);
		}	
	}
	
	private void waitAsync(final BillPayAbstractActivity activity, final String cvv, final ServiceCaller<String> caller) {
		ClientLog.i(LOG_TAG, "waitAsync");
		// Captured so that this waiter keeps awaiting the latch it joined, even if run later
		// replaces the field.
		final CountDownLatch latch = _countDownLatch;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
					// The latch is also released when a newer run supersedes it. The configured
					// flag together with a code match tells a real success apart; otherwise the
					// last stored failure description is reported.
					if (isServerConfigured() && cvv.equals(_cvv)){
						callSuccess(activity, caller);
					}else{
						callFailure(activity, caller, isServerConfigured() ? "diff cvv call initiated" : _lastDescrption);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					callFailure(activity, caller, "Error");
				}				
			}
			
		};
		new Thread(runnable).start();
	}
	
	private void callSuccess(BillPayAbstractActivity activity, final ServiceCaller<String> caller) {
		if (caller != null){
			// Posting to the activity handler runs the caller on that handler's thread, and
			// _lastData is read only when the runnable runs.
			activity.getHandler().post(new Runnable() {						
				@Override
				public void run() {
					caller.success(_lastData);
				}
			});
		}
	}

	private void callFailure(BillPayAbstractActivity activity, final ServiceCaller<String> caller, final String description) {
		ClientLog.i(LOG_TAG, "callFailure description" + description + " caller is null "+(caller == null));
		if (caller != null){
			activity.getHandler().post(new Runnable() {						
				@Override
				public void run() {
					caller.failure(_lastData, description);
				}
			});
		}
	}
	
	private void run(final BillPayAbstractActivity activity, final PaymentMethodBean paymentMethodBean, final BillBean bill, final String cvv, final String screen, final ServiceCaller<String> caller) {
		ClientLog.i(LOG_TAG, "run");
		setCvv(cvv);
		// Releases threads waiting on the previous call. Because setCvv has just cleared the
		// configured flag, they report failure.
		if (_countDownLatch != null){
			_countDownLatch.countDown();
		}
		final CountDownLatch latch = new CountDownLatch(1);
		_countDownLatch = latch;
		
		ServiceCaller<String> addCreditCardCaller = new ServiceCaller<String>(){
			@Override
			public void success(String id) {
				ClientLog.i(LOG_TAG, "run success");
				// The latch no longer matching means a newer run replaced this call, so this stale
				// result must not overwrite the shared fields.
				if (latch != _countDownLatch){
					// A newer call started; its state is left as it is.
					callFailure(activity, caller, "diff cvv call initiated");
					return;
				}
				_serverConfigured = true;
				_lastData  = id;				
				// Counted down only after the fields are set, so released waiters see the new flag
				// and data.
				latch.countDown();
				Reporter.getInstance(activity).reportEvent(new BillPayEvent("A-" + screen + "-BackGround-Success", bill));
				callSuccess(activity, caller);
			}
			
			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "run failure description " + description );
				if (latch != _countDownLatch){
					// A newer call started; its state is left as it is.
					callFailure(activity, caller, description);
					return;
				}
				_serverConfigured = false;
				_lastData  = (String) data;
				_lastDescrption = description;
				_countDownLatch.countDown();
				// Cleared so the next configureServer starts a fresh call instead of waiting on a
				// settled latch.
				_countDownLatch = null;
				BillPayEvent billPayEvent = new BillPayEvent("A-" + screen + "-BackGround-Failure", bill);
				billPayEvent.addSubEventParam("description", description);
				Reporter.getInstance(activity).reportEvent(billPayEvent);
				callFailure(activity, caller, description);
			}
		};
		activity.getAPIManagerInstance().addCreditCard(
				activity.getMyApplication(), 
				activity.getHandler(),					
				paymentMethodBean.getAccountId(), 
				paymentMethodBean.getSubAccountId(), 
				cvv, addCreditCardCaller);
	}
	
	public boolean shouldRunOnPayment(){
		// True only for a stored non-empty code that has no successful server call yet, e.g. "123"
		// set but addCreditCard not yet succeeded.
		return !TextUtils.isEmpty(getCvv()) && isEnabled() && !isServerConfigured();
	}	
	
}
