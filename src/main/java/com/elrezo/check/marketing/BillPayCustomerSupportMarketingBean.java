/*
 * Holds one flag for bill-pay customer support that tells whether the phone option is enabled; it
 * is false until set.
 */
package com.elrezo.check.marketing;

public class BillPayCustomerSupportMarketingBean {

	private boolean _enablePhone;

	public boolean isEnablePhone() {
		return _enablePhone;
	}

	public void setEnablePhone(boolean enablePhone) {
		_enablePhone = enablePhone;
	}
	
	
}
