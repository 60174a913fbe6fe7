/*
 * Serializable holder for one bill entry: a first-line text configuration, an account id and a
 * bill key, with validateInput reporting the first missing piece as a numeric code.
 */
package com.elrezo.check.billpay.paymentHub;

import android.text.TextUtils;

import java.io.Serializable;

public class BillElementBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private TextViewConfiguration _firstLine;
	private String _accountId;
	private String _billKey;
	
	/**
	 * @return 0 if ok, error code otherwise
	 */
	public int validateInput() {
		int res = 0;
		
		// Checks run in a fixed order and stop at the first failure, so a bean missing both its
		// first-line text and its account id returns 11, not 12; a fully populated bean returns 0.
		if (getFirstLine() == null){
			res = 10;
		} else if (TextUtils.isEmpty(getFirstLine().getText())){
			res = 11;
		} else if (TextUtils.isEmpty(getAccountId())){
			res = 12;
		} else if (TextUtils.isEmpty(getBillKey())){
			res = 13;
		}
		
		return res;
	}

	public String getAccountId() {
		return _accountId;
	}

	public void setAccountId(String accountId) {
		this._accountId = accountId;
	}

	public String getBillKey() {
		return _billKey;
	}

	public void setBillKey(String billKey) {
		this._billKey = billKey;
	}

	public TextViewConfiguration getFirstLine() {
		return _firstLine;
	}

	public void setFirstLine(TextViewConfiguration firstLine) {
		this._firstLine = firstLine;
	}
}
