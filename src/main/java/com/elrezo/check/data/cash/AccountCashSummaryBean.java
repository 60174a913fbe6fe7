/*
 * Stores one account row's thirteen values as strings, exactly as they were set, and compares rows
 * by value. equals and hashCode both read every one of the thirteen fields, nulls included, so two
 * rows count as the same only when all their strings match. A row is Serializable and holds only
 * strings, so it can be carried whole in an Intent or a Bundle.
 */
package com.elrezo.check.data.cash;

import java.io.Serializable;

/**
 * One account row of the cash (or investments) summary, as the server sent it.
 */
public class AccountCashSummaryBean implements Serializable {

	/**
	 * Kept at 1 so that streams written by this class keep matching it. Changing the number makes
	 * rows serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String _accountId;
	private String _subAccountId;
	/**
	 * The balance is text, so equality compares the text and not the amount: "10.0" and "10.00"
	 * make two different rows.
	 */
	private String _balance;
	private String _currency;
	private String _providerName;
	private String _accountName;
	private String _accountClass;
	/**
	 * A status flag kept as a string rather than a boolean, so whatever text was set is stored and
	 * compared as it stands.
	 */
	private String _isStatusOk;
	private String _singleLine;
	private String _firstLine;
	private String _secondLine;
	private String _statusText;
	private String _statusColor;

	/**
	 * Each getter returns the stored string with no default, so it gives null for a field that was
	 * never set.
	 */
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

	public String getBalance() {
		return _balance;
	}

	public void setBalance(String balance) {
		this._balance = balance;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getProviderName() {
		return _providerName;
	}

	public void setProviderName(String providerName) {
		this._providerName = providerName;
	}

	public String getAccountName() {
		return _accountName;
	}

	public void setAccountName(String accountName) {
		this._accountName = accountName;
	}

	/**
	 * accountClass, isStatusOk and singleLine can be set but have no getter here, yet all three
	 * still count in equals and hashCode.
	 */
	public void setAccountClass(String accountClass) {
		this._accountClass = accountClass;
	}

	public void setIsStatusOk(String isStatusOk) {
		this._isStatusOk = isStatusOk;
	}

	public void setSingleLine(String singleLine) {
		this._singleLine = singleLine;
	}

	public String getFirstLine() {
		return _firstLine;
	}

	public void setFirstLine(String firstLine) {
		this._firstLine = firstLine;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public void setSecondLine(String secondLine) {
		this._secondLine = secondLine;
	}

	public String getStatusText() {
		return _statusText;
	}

	public void setStatusText(String statusText) {
		this._statusText = statusText;
	}

	public String getStatusColor() {
		return _statusColor;
	}

	public void setStatusColor(String statusColor) {
		this._statusColor = statusColor;
	}

	/**
	 * Folds the fields in declaration order as result = 31 * result + fieldHash, and a null field
	 * adds 0. The fields read here must stay the same as those equals compares, or two equal rows
	 * could land in different buckets of a HashMap or a HashSet.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_accountId == null) ? 0 : _accountId.hashCode());
		result = prime * result + ((_subAccountId == null) ? 0 : _subAccountId.hashCode());
		result = prime * result + ((_balance == null) ? 0 : _balance.hashCode());
		result = prime * result + ((_currency == null) ? 0 : _currency.hashCode());
		result = prime * result + ((_providerName == null) ? 0 : _providerName.hashCode());
		result = prime * result + ((_accountName == null) ? 0 : _accountName.hashCode());
		result = prime * result + ((_accountClass == null) ? 0 : _accountClass.hashCode());
		result = prime * result + ((_isStatusOk == null) ? 0 : _isStatusOk.hashCode());
		result = prime * result + ((_singleLine == null) ? 0 : _singleLine.hashCode());
		result = prime * result + ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime * result + ((_secondLine == null) ? 0 : _secondLine.hashCode());
		result = prime * result + ((_statusText == null) ? 0 : _statusText.hashCode());
		result = prime * result + ((_statusColor == null) ? 0 : _statusColor.hashCode());
		return result;
	}

	/**
	 * Asks for exactly the same class through getClass rather than instanceof, so an instance of a
	 * subclass never equals a plain row.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountCashSummaryBean other = (AccountCashSummaryBean) obj;
		// Each block below compares one field without failing on null: two nulls match, a null and
		// a non-null do not, and otherwise String.equals decides, which is case-sensitive. The
		// first field that differs returns false at once.
		if (_accountId == null) {
			if (other._accountId != null)
				return false;
		} else if (!_accountId.equals(other._accountId))
			return false;
		if (_subAccountId == null) {
			if (other._subAccountId != null)
				return false;
		} else if (!_subAccountId.equals(other._subAccountId))
			return false;
		if (_balance == null) {
			if (other._balance != null)
				return false;
		} else if (!_balance.equals(other._balance))
			return false;
		if (_currency == null) {
			if (other._currency != null)
				return false;
		} else if (!_currency.equals(other._currency))
			return false;
		if (_providerName == null) {
			if (other._providerName != null)
				return false;
		} else if (!_providerName.equals(other._providerName))
			return false;
		if (_accountName == null) {
			if (other._accountName != null)
				return false;
		} else if (!_accountName.equals(other._accountName))
			return false;
		if (_accountClass == null) {
			if (other._accountClass != null)
				return false;
		} else if (!_accountClass.equals(other._accountClass))
			return false;
		if (_isStatusOk == null) {
			if (other._isStatusOk != null)
				return false;
		} else if (!_isStatusOk.equals(other._isStatusOk))
			return false;
		if (_singleLine == null) {
			if (other._singleLine != null)
				return false;
		} else if (!_singleLine.equals(other._singleLine))
			return false;
		if (_firstLine == null) {
			if (other._firstLine != null)
				return false;
		} else if (!_firstLine.equals(other._firstLine))
			return false;
		if (_secondLine == null) {
			if (other._secondLine != null)
				return false;
		} else if (!_secondLine.equals(other._secondLine))
			return false;
		if (_statusText == null) {
			if (other._statusText != null)
				return false;
		} else if (!_statusText.equals(other._statusText))
			return false;
		if (_statusColor == null) {
			if (other._statusColor != null)
				return false;
		} else if (!_statusColor.equals(other._statusColor))
			return false;
		// Reached only when all thirteen fields have matched.
		return true;
	}
}
