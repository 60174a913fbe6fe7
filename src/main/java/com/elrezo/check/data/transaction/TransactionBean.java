/*
 * Holds one transaction's fields exactly as parsed, all as strings except the credit flag. Only
 * getNormalizedDate converts anything, turning the date text into a Date with the MM/dd/yy
 * pattern. Every setter except setSubAccountId is private, so the other values are fixed at
 * construction.
 */
package com.elrezo.check.data.transaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionBean {
	
	/**
	 * Each bean owns its formatter, so no two beans share SimpleDateFormat's mutable parse state;
	 * the two-digit year is placed in SimpleDateFormat's sliding century window.
	 */
	private DateFormat DateFormatter = new SimpleDateFormat("MM/dd/yy"); 
	
	private String _accountName;
	private String _accountId;
	
	private String _subAccountId;
	
	private String _providerName;
	private String _description;
	private String _date;
	/**
	 * TransactionSaxHandler fills this from "normalized-amount" and _amountStr from
	 * "amount-string".
	 */
	private String _amount;
	private String _amountStr;
	private String _currency;
	private boolean _isCredit;
	
	/**
	 * Parameter order is accountId and then the account name, which differs from the field order
	 * above; callers pass arguments positionally.
	 */
	public TransactionBean(String accountId, String name, String providerName,String description, String date, String amount,String amountStr, boolean isCredit,String currency,String subAccountId) {
		super();
		setAccountId(accountId);
		setAccountName(name);
		setProviderName(providerName);
		setDescription(description);
		setDate(date);
		setAmount(amount);
		setAmountStr(amountStr);
		setCredit(isCredit);
		setCurrency(currency);
		setSubAccountId(subAccountId);
	}
	
	private void setAccountName(String name) {
		this._accountName = name;
	}
	public String getAccountName() {
		return _accountName;
	}
	
	private void setAccountId(String id) {
		this._accountId = id;
	}
	public String getAccountId() {
		return _accountId;
	}
	
	private void setProviderName(String name) {
		this._providerName = name;
	}
	public String getProviderName() {
		return _providerName;
	}
	private void setDescription(String description) {
		this._description = description;
	}
	public String getDescription() {
		return _description;
	}
	private void setDate(String date) {
		this._date = date;
	}
	
	public String getDate() {
		return _date;
	}
	
	/**
	 * Returns null when the text cannot be parsed. Only ParseException is caught, and
	 * DateFormat.parse(String) may accept a matching prefix and ignore trailing text.
	 */
	public Date getNormalizedDate () {
		Date date = null;
		try {
			date = DateFormatter.parse(getDate());
		} catch (ParseException e) {
		}
		return date;
	}
	
	private void setAmount(String amount) {
		this._amount = amount;
	}
	public String getAmount() {
		return _amount;
	}
	
	private void setAmountStr(String amountStr) {
		this._amountStr = amountStr;
	}
	public String getAmountStr() {
		return _amountStr;
	}
	
	private void setCredit(boolean isCredit) {
		this._isCredit = isCredit;
	}
	public boolean isCredit() {
		return _isCredit;
	}
	private void setCurrency(String currency) {
		this._currency = currency;
	}
	public String getCurrency() {
		return _currency;
	}

	public String getSubAccountId() {
		return _subAccountId;
	}

	/**
	 * This is the only public setter, so the sub-account id can change after construction.
	 */
	public void setSubAccountId(String subAccountId) {
		this._subAccountId = subAccountId;
	}
	
}
