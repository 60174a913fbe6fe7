/*
 * Serializable pair of strings, a sub-account id and its source, with plain getters and setters
 * and no checks.
 */
package com.elrezo.check.data.accounts;

import java.io.Serializable;

public class SubAccountBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String _subAccountID;
	private String _subAccountSource;
	public String getSubAccountID() {
		return _subAccountID;
	}
	public void setSubAccountID(String subAccountID) {
		this._subAccountID = subAccountID;
	}
	public String getSubAccountSource() {
		return _subAccountSource;
	}
	public void setSubAccountSource(String subAccountSource) {
		this._subAccountSource = subAccountSource;
	}
		
	
}
