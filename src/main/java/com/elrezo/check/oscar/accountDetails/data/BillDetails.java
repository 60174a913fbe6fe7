/*
 * Holds the bill part of the account details: a status, which is two lines of styled text, and a
 * statement URL, with value equality over both fields. The setters are package-private, so
 * instances are filled only by code in this package, as the SAX handler does while parsing.
 */
package com.elrezo.check.oscar.accountDetails.data;

import java.io.Serializable;

public class BillDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private BillStatus _status;
	private String _statementUrl;

	public BillStatus getStatus() {
		return _status;
	}

	void setStatus(BillStatus status) {
		_status = status;
	}

	public String getStatementUrl() {
		return _statementUrl;
	}

	void setStatementUrl(String statementUrl) {
		_statementUrl = statementUrl;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field counts as 0, so with both fields null the result is 31*(31*1+0)+0 = 961.
		result = prime * result + ((_statementUrl == null) ? 0 : _statementUrl.hashCode());
		result = prime * result + ((_status == null) ? 0 : _status.hashCode());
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
		BillDetails other = (BillDetails) obj;
		if (_statementUrl == null) {
			if (other._statementUrl != null)
				return false;
		} else if (!_statementUrl.equals(other._statementUrl))
			return false;
		if (_status == null) {
			if (other._status != null)
				return false;
		} else if (!_status.equals(other._status))
			return false;
		return true;
	}

}
