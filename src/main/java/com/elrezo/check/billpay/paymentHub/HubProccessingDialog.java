/*
 * Processing dialog that reports when it is shown and how long it stayed open. show reports a page
 * view, starts a Stopper and clears the canceled flag. dismiss and cancel each report an event
 * carrying the elapsed milliseconds. isCanceled lets a caller tell a cancel from a plain dismiss.
 */
package com.elrezo.check.billpay.paymentHub;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.Stopper;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.BillPayEvent;

public class HubProccessingDialog extends ProcessingDialog{

	private static final String LOG_TAG = "HubProccessingDialog";

	private boolean _canceled;
	private BillBean _paymentItemBean;
	private Stopper _stopper;
	
	
	public HubProccessingDialog(AbstractActivity context, String message,
			BillBean paymentItemBean) {
		// The message argument is not used; the dialog shows the hub-updating text.
		super(context, ReplacableText.PAYMENT_HUB_UPDATING.getText());
		_paymentItemBean = paymentItemBean;
	}
	
	@Override
	public void show() {
		super.show();		
		Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("PV-S80HubProcessingDialog", _paymentItemBean));
		_stopper = new Stopper().start();
		_canceled = false;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Reports only after show has run, since the Stopper exists only from then on.
		if (_stopper != null){
			String s;
			if (_stopper != null){
				s = "" + _stopper.elapsedTime();
			} else {
				s = "null stopper";
			}
			ClientLog.w(LOG_TAG, "call to paymentsHubUpdateAndGetXMLAbstract took " + s + " ms");
			Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-S80HubProcessingDialog-Dismiss", _paymentItemBean).addSubEventParam("time", s));
		}
	}
	
	@Override
	public void cancel() {
		// The flag is set before super.cancel, so it is already true for anything that call
		// triggers, such as a dismiss.
		_canceled = true;
		super.cancel();
		if (_stopper != null){
			String s;
			if (_stopper != null){
				s = "" + _stopper.elapsedTime();
			} else {
				s = "null stopper";
			}
			Reporter.getInstance(getContext()).reportEvent(new BillPayEvent("A-S80HubProcessingDialog-Cancel", _paymentItemBean).addSubEventParam("time", s));
		}
		
	}
	
	public boolean isCanceled(){
		return _canceled;
	}
}
