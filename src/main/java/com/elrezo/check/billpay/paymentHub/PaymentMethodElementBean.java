/*
 * Row bean for the payment-method section that adds account and sub-account ids and extends
 * validation to require both.
 */
package com.elrezo.check.billpay.paymentHub;

import android.text.TextUtils;

public class PaymentMethodElementBean extends RowElementBean{
	
	private String _accountId;
	private String _subAccountId;
	private static final long serialVersionUID = 1L;
	public String getAccountId() {
		return _accountId;
	}
	public void setAccountId(String accountId) {
		this._accountId = accountId;
	}
	public String getSubAccountId() {
		return _subAccountId;
	}
	public void setSubAccountId(String subAccountId) {
		this._subAccountId = subAccountId;
	}
	/**
	 * An empty account id gives 10; otherwise an empty sub-account id gives 11. Either one
	 * replaces the parent's code; otherwise the parent's code is returned.
	 */
	@Override
	public int validateInput() {
		int errorCode = super.validateInput();
		if(TextUtils.isEmpty(getAccountId())){
			// account id missing
			errorCode = 10;
		}else if(TextUtils.isEmpty(getSubAccountId())){
			// sub account id (bill key) missing
			errorCode = 11;
		}
		return errorCode;
	}
	
}
