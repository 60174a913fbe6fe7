package com.elrezo.check.data.accounts;

import java.util.LinkedList;
import java.util.List;

/**
 * The Class AccountMetaDataBean.
 * 
 */
public class AccountMetaDataBean {

	/** A list of sub accounts id's. */
	private List<String> _subAccountsList = new LinkedList<String>();

	/** The _edit enabled. */
	private boolean _editEnabled;

	/** The _refresh enabled. */
	private boolean _refreshEnabled;

	/** The _login enabled. */
	private boolean _loginEnabled;

	/**
	 * Gets the sub accounts list.
	 * 
	 * @return the sub accounts list
	 */
	public List<String> getSubAccountsList() {
		// Returns the live list, which starts empty and is never null. The parser appends to it
		// directly.
		return _subAccountsList;
	}

	/**
	 * Checks if is edits the enabled.
	 * 
	 * @return true, if is edits the enabled
	 */
	public boolean isEditEnabled() {
		// The three flags stay false until set.
		return _editEnabled;
	}

	/**
	 * Sets the edits the enabled.
	 * 
	 * @param editEnabled
	 *            the new edits the enabled
	 */
	public void setEditEnabled(boolean editEnabled) {
		this._editEnabled = editEnabled;
	}

	/**
	 * Checks if is refresh enabled.
	 * 
	 * @return true, if is refresh enabled
	 */
	public boolean isRefreshEnabled() {
		return _refreshEnabled;
	}

	/**
	 * Sets the refresh enabled.
	 * 
	 * @param refreshEnabled
	 *            the new refresh enabled
	 */
	public void setRefreshEnabled(boolean refreshEnabled) {
		this._refreshEnabled = refreshEnabled;
	}

	/**
	 * Checks if is login enabled.
	 * 
	 * @return true, if is login enabled
	 */
	public boolean isLoginEnabled() {
		return _loginEnabled;
	}

	/**
	 * Sets the login enabled.
	 * 
	 * @param loginEnabled
	 *            the new login enabled
	 */
	public void setLoginEnabled(boolean loginEnabled) {
		this._loginEnabled = loginEnabled;
	}
}
