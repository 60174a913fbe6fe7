/*
 * Plain holder of the strings shown for one sub-account row, together with the sub-account and
 * parent account ids that identify it. Every value, including balance, minimum value and status,
 * is stored as a String without parsing or checks. Unlike SubAccountBean, this class is not
 * Serializable.
 */
package com.elrezo.check.data.accounts;

public class SubAccountListItemBean{
	private String _category;
	private String _secondLine;
	private String _firstLine;
	private String _balance;
	private String _subAccountID;
	private String _accountID;
	private String _minValue;
	/**
	 * A String rather than a boolean; nothing here interprets it, so its accepted values depend on
	 * the code that sets and reads it.
	 */
	private String _isStatusOk;
	private String _currency;
	
	public String getCurrency() {
		return _currency;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getSubAccountID() {
		return _subAccountID;
	}

	public void setSubAccountID(String subAccountID) {
		this._subAccountID = subAccountID;
	}

	public String getAccountID() {
		return _accountID;
	}

	public void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	public String getMinValue() {
		return _minValue;
	}

	public void setMinValue(String minValue) {
		this._minValue = minValue;
	}

	public String getBalance() {
		return _balance;
	}

	public void setBalance(String balance) {
		this._balance = balance;
	}

	public String getIsStatusOk() {
		return _isStatusOk;
	}

	public void setIsStatusOk(String isStatusOk) {
		this._isStatusOk = isStatusOk;
	}

	public String getCategory() {
		return _category;
	}

	public void setCategory(String category) {
		this._category = category;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public void setSecondLine(String secondLine) {
		this._secondLine = secondLine;
	}

	public String getFirstLine() {
		return _firstLine;
	}

	public void setFirstLine(String firstLine) {
		this._firstLine = firstLine;
	}
	
}
