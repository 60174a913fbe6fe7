/*
 * Immutable pair of account id and bill key with value equality. Two instances built from equal
 * strings therefore find the same hash map entry, including one that has been serialized through
 * an Intent.
 */
package com.elrezo.check.billpay;

import java.io.Serializable;

/**
 * Identifies one bill by account id and bill key. Used as a map key and as an Intent extra.
 */
public class BillIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _accountID;
	private String _billKey;

	public BillIdentifier(String accountID, String billKey) {
		_accountID = accountID;
		_billKey = billKey;
	}

	public String getAccountID() {
		return _accountID;
	}

	public String getBillKey() {
		return _billKey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This is the usual multiply-by-31 combination, with a null part counted as 0. With both
		// fields null the result is 31*(31*1+0)+0 = 961.
		result = prime * result + ((_accountID == null) ? 0 : _accountID.hashCode());
		result = prime * result + ((_billKey == null) ? 0 : _billKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rejects subclasses.
		if (getClass() != obj.getClass())
			return false;
		BillIdentifier other = (BillIdentifier) obj;
		// Each field is compared with nulls in mind: two nulls match, but a null and a non-null do
		// not.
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
		return true;
	}
}
