/*
 * Base for the good-funds dialogs: it keeps the activity used for reporting and builds analytics
 * keys from the subclass's screen id. Showing reports "PV-" plus the id and dismissing reports
 * "PE-" plus the id. Button events report type, id and name joined by dashes.
 */
package com.elrezo.check.billpay.dialogs;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.activities.PIAAbstractActivity;

import java.util.LinkedHashMap;

public abstract class GoodFundsScreenAbstractDialog extends NoTitleDialog {
	
	private AbstractActivity _context;
	
	public GoodFundsScreenAbstractDialog(AbstractActivity context) {
		super(context);
		_context = context;
	}
	
	/**
	 * Dismisses before dialing, so a call-support tap reports "A-<id>-CallSupport", then
	 * "PE-<id>", and only then starts the call.
	 */
	protected void doClickPhone() {
		reportEvent("A", "CallSupport");
		dismiss();
		PIAAbstractActivity.startPhoneCall(_context, ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText());
	}
	
	@Override
	public void show() {
		LinkedHashMap<String, String> props =BillsPayUtils.getProps("PV-"+getScreenId(), _context); 
		_context.reportBillsPay(props);
		super.show();
	}
	@Override
	public void dismiss() {
		LinkedHashMap<String, String> props =BillsPayUtils.getProps("PE-"+getScreenId(), _context); 
		_context.reportBillsPay(props);
		super.dismiss();
	}
	
	public void reportEvent(String eventType,String eventName){
		LinkedHashMap<String, String> props =BillsPayUtils.getProps(eventType+"-"+getScreenId()+"-"+eventName, _context); 
		_context.reportBillsPay(props);
	}
	
	protected abstract String getScreenId();
	
}
