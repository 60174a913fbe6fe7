/*
 * Stores one summary category's eight values as they were set and compares items by value over all
 * eight. Every field except hasAccounts is a string, so balance and minimum are compared as text
 * and not as amounts. equals and hashCode read the same eight fields, which lets equal items be
 * found in hashed collections.
 */
package com.elrezo.check.data.money;

import java.io.Serializable;

/**
 * One category (Bank, Bills, Investments, Credit Cards) of the money summary.
 */
public class MoneySummaryItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _balance;
	private String _category;
	private String _currency;
	private String _name;
	private String _minimum;
	/**
	 * A boxed Boolean, so it has three states: null when never set, TRUE or FALSE. isHasAccounts
	 * hands back null in the first case, and unboxing that into a plain boolean throws
	 * NullPointerException.
	 */
	private Boolean _hasAccounts;
	private String _accountID;
	private String _errorLevel;

	public String getBalance() {
		return _balance;
	}

	public void setBalance(String balance) {
		this._balance = balance;
	}

	public void setCategory(String category) {
		this._category = category;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getMinimum() {
		return _minimum;
	}

	public void setMinimum(String minimum) {
		this._minimum = minimum;
	}

	/**
	 * Returns the boxed value unchanged; a caller that needs a plain boolean must deal with null
	 * first.
	 */
	public Boolean isHasAccounts() {
		return _hasAccounts;
	}

	public void setHasAccounts(Boolean hasAccounts) {
		this._hasAccounts = hasAccounts;
	}

	public String getAccountID() {
		return _accountID;
	}

	public void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	public void setErrorLevel(String errorLevel) {
		this._errorLevel = errorLevel;
	}

	/**
	 * Mirrors equals field for field, in declaration order. Boolean.hashCode gives 1231 for TRUE
	 * and 1237 for FALSE, and a null field adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_balance == null) ? 0 : _balance.hashCode());
		result = prime * result + ((_category == null) ? 0 : _category.hashCode());
		result = prime * result + ((_currency == null) ? 0 : _currency.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_minimum == null) ? 0 : _minimum.hashCode());
		result = prime * result + ((_hasAccounts == null) ? 0 : _hasAccounts.hashCode());
		result = prime * result + ((_accountID == null) ? 0 : _accountID.hashCode());
		result = prime * result + ((_errorLevel == null) ? 0 : _errorLevel.hashCode());
		return result;
	}

	/**
	 * Only the exact same class can match. The fields are then compared in declaration order
	 * without failing on null, and the first one that differs returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MoneySummaryItemBean other = (MoneySummaryItemBean) obj;
		if (_balance == null) {
			if (other._balance != null)
				return false;
		} else if (!_balance.equals(other._balance))
			return false;
		if (_category == null) {
			if (other._category != null)
				return false;
		} else if (!_category.equals(other._category))
			return false;
		if (_currency == null) {
			if (other._currency != null)
				return false;
		} else if (!_currency.equals(other._currency))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		if (_minimum == null) {
			if (other._minimum != null)
				return false;
		} else if (!_minimum.equals(other._minimum))
			return false;
		// The Boolean is compared by value, so two separate Boolean objects that are both true
		// match, while null matches only null.
		if (_hasAccounts == null) {
			if (other._hasAccounts != null)
				return false;
		} else if (!_hasAccounts.equals(other._hasAccounts))
			return false;
		if (_accountID == null) {
			if (other._accountID != null)
				return false;
		} else if (!_accountID.equals(other._accountID))
			return false;
		if (_errorLevel == null) {
			if (other._errorLevel != null)
				return false;
		} else if (!_errorLevel.equals(other._errorLevel))
			return false;
		return true;
	}
}
