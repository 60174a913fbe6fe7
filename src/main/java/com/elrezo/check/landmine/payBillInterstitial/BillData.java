/*
 * A plain mutable holder for one bill's details: provider name, due date, amount due, minimum
 * amount due, currency, account ID and bill key. Fields are assigned directly, so the stored Date
 * is the same object the caller passed in.
 */
package com.elrezo.check.landmine.payBillInterstitial;

import java.util.Date;

public class BillData {
	
	private String _billProviderName;
	private Date _billDueDate;
	/**
	 * The two amounts are boxed Double, so an unset amount reads as null rather than 0.0.
	 */
	private Double _billAmountDue;
	private Double _billMinAmountDue;
	private String _billCurrency;
	private String _accountId;
	private String _billKey;
	
	
	public String getBillProviderName() {
		return _billProviderName;
	}
	public void setBillProviderName(String billProviderName) {
		this._billProviderName = billProviderName;
	}
	public Date getBillDueDate() {
		return _billDueDate;
	}
	public void setBillDueDate(Date billDueDate) {
		this._billDueDate = billDueDate;
	}
	public Double getBillAmountDue() {
		return _billAmountDue;
	}
	public void setBillAmountDue(Double billAmountDue) {
		this._billAmountDue = billAmountDue;
	}
	public Double getBillMinAmountDue() {
		return _billMinAmountDue;
	}
	public void setBillMinAmountDue(Double billMinAmountDue) {
		this._billMinAmountDue = billMinAmountDue;
	}
	public String getBillCurrency() {
		return _billCurrency;
	}
	public void setBillCurrency(String billCurrency) {
		this._billCurrency = billCurrency;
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

	
}
