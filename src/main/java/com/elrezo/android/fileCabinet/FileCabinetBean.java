/*
 * Carries a single user status string. Equality and hashing rest on that string alone, so two
 * beans with the same status, or both with none, compare equal.
 */
package com.elrezo.android.fileCabinet;

import java.io.Serializable;

/**
 * The File Cabinet part of the marketing data: the user's status, named as in UserStatus.
 */
public class FileCabinetBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _userStatus;

	public String getUserStatus() {
		return _userStatus;
	}

	public void setUserStatus(String userStatus) {
		this._userStatus = userStatus;
	}

	@Override
	public int hashCode() {
		// A null status hashes to 0, which matches equals treating two null statuses as equal.
		return (_userStatus == null) ? 0 : _userStatus.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a FileCabinetBean.
		if (getClass() != obj.getClass())
			return false;
		FileCabinetBean other = (FileCabinetBean) obj;
		if (_userStatus == null) {
			return other._userStatus == null;
		}
		return _userStatus.equals(other._userStatus);
	}
}
