/*
 * Serializable holder for one bill that was entered locally: the payer's name and phone, the
 * recipient's name and email, a description, an account ID and a bill key. equals and hashCode
 * both cover all eight fields and are null-safe. Two beans are therefore equal only when every
 * field matches or is null on both sides.
 */
package com.elrezo.check.billpay.localBill;

import java.io.Serializable;

public class LocalBillBean implements Serializable {

	/**
	 * Kept fixed so that data serialized earlier still reads back; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String _firstName;

	private String _lastName;

	private String _phoneNumber;

	private String _sendToName;

	private String _sendToEmail;

	private String _sendDescription;
	
	private String accountID;
	
	private String billKey;

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash in which a null field adds 0. Int overflow wraps silently,
		// so an all-null bean hashes to 31 to the eighth power wrapped to an int. This is harmless
		// for hashing.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_firstName == null) ? 0 : _firstName.hashCode());
		result = prime * result + ((_lastName == null) ? 0 : _lastName.hashCode());
		result = prime * result + ((_phoneNumber == null) ? 0 : _phoneNumber.hashCode());
		result = prime * result + ((_sendDescription == null) ? 0 : _sendDescription.hashCode());
		result = prime * result + ((_sendToEmail == null) ? 0 : _sendToEmail.hashCode());
		result = prime * result + ((_sendToName == null) ? 0 : _sendToName.hashCode());
		result = prime * result + ((accountID == null) ? 0 : accountID.hashCode());
		result = prime * result + ((billKey == null) ? 0 : billKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a LocalBillBean, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		LocalBillBean other = (LocalBillBean) obj;
		// Each field follows the same null-safe rule: null matches only null, otherwise
		// String.equals decides.
		if (_firstName == null) {
			if (other._firstName != null)
				return false;
		} else if (!_firstName.equals(other._firstName))
			return false;
		if (_lastName == null) {
			if (other._lastName != null)
				return false;
		} else if (!_lastName.equals(other._lastName))
			return false;
		if (_phoneNumber == null) {
			if (other._phoneNumber != null)
				return false;
		} else if (!_phoneNumber.equals(other._phoneNumber))
			return false;
		if (_sendDescription == null) {
			if (other._sendDescription != null)
				return false;
		} else if (!_sendDescription.equals(other._sendDescription))
			return false;
		if (_sendToEmail == null) {
			if (other._sendToEmail != null)
				return false;
		} else if (!_sendToEmail.equals(other._sendToEmail))
			return false;
		if (_sendToName == null) {
			if (other._sendToName != null)
				return false;
		} else if (!_sendToName.equals(other._sendToName))
			return false;
		if (accountID == null) {
			if (other.accountID != null)
				return false;
		} else if (!accountID.equals(other.accountID))
			return false;
		if (billKey == null) {
			if (other.billKey != null)
				return false;
		} else if (!billKey.equals(other.billKey))
			return false;
		// Reached only when all eight fields have matched.
		return true;
	}

	public String getFirstName() {
		return _firstName;
	}

	/**
	 * Every setter changes a hashCode input, so a bean changed while it is a HashMap key or in a
	 * HashSet can no longer be found there.
	 */
	public void setFirstName(String _firstName) {
		this._firstName = _firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String _lastName) {
		this._lastName = _lastName;
	}

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	public void setPhoneNumber(String _phoneNumber) {
		this._phoneNumber = _phoneNumber;
	}

	public String getSendToName() {
		return _sendToName;
	}

	public void setSendToName(String _sendToName) {
		this._sendToName = _sendToName;
	}

	public String getSendToEmail() {
		return _sendToEmail;
	}

	public void setSendToEmail(String _sendToEmail) {
		this._sendToEmail = _sendToEmail;
	}

	public String getSendDescription() {
		return _sendDescription;
	}

	public void setSendDescription(String _sendDescription) {
		this._sendDescription = _sendDescription;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getBillKey() {
		return billKey;
	}

	public void setBillKey(String billKey) {
		this.billKey = billKey;
	}
}
