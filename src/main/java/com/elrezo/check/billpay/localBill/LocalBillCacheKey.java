/*
 * Composite key made of an account ID, a bill key and a field, compared by value. A freshly built
 * key therefore finds a map entry that was stored under an equal key.
 */
package com.elrezo.check.billpay.localBill;

public class LocalBillCacheKey {

	private String _accountID;

	private String _billKey;

	private LocalBillField _field;

	public LocalBillCacheKey(String accountID, String billKey, LocalBillField field) {
		_accountID = accountID;
		_billKey = billKey;
		_field = field;
	}

	public String getAccountID() {
		return _accountID;
	}

	/**
	 * These setters change hash inputs; changing a key that already sits in a HashMap strands its
	 * entry under the old hash.
	 */
	public void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	public String getBillKey() {
		return _billKey;
	}

	public void setBillKey(String billKey) {
		this._billKey = billKey;
	}

	public LocalBillField getField() {
		return _field;
	}

	public void setField(LocalBillField field) {
		this._field = field;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the 31-multiplier hash, in which null parts add 0, so keys with null IDs are
		// allowed and hash consistently.
		result = prime * result + ((_accountID == null) ? 0 : _accountID.hashCode());
		result = prime * result + ((_billKey == null) ? 0 : _billKey.hashCode());
		result = prime * result + ((_field == null) ? 0 : _field.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalBillCacheKey other = (LocalBillCacheKey) obj;
		if (_accountID == null) {
			if (other._accountID != null)
				return false;
		} else if (!_accountID.equals(other._accountID))
			return false;
		if (_billKey == null) {
			if (other._billKey != null)
				return false;
		} else if (!_billKey.equals(other._billKey))
			return false;
		// Reference comparison is enough for enum constants, which are unique instances, and it
		// treats two null fields as equal.
		if (_field != other._field)
			return false;
		return true;
	}

}
