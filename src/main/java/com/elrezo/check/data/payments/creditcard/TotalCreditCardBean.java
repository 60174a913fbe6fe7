/*
 * Carries three card totals (minimum, balance and credit) as strings through plain setters and
 * getters; nothing is parsed or checked, and each value is null until set.
 */
package com.elrezo.check.data.payments.creditcard;

public class TotalCreditCardBean {

	private String _totalMin;
	
	private String _totalBalance;
	
	private String _totalCredit;

	public void setTotalMin(String _totalMin) {
		this._totalMin = _totalMin;
	}

	public String getTotalMin() {
		return _totalMin;
	}

	public void setTotalBalance(String _totalBalance) {
		this._totalBalance = _totalBalance;
	}

	public String getTotalBalance() {
		return _totalBalance;
	}

	public void setTotalCredit(String _totalCredit) {
		this._totalCredit = _totalCredit;
	}

	public String getTotalCredit() {
		return _totalCredit;
	}
}
