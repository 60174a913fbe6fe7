/*
 * Holds an account's status: error level, status code, status text, message and a list of
 * label/action pairs. Every field is set once in the constructor through private setters, and only
 * getters are public.
 */
package com.elrezo.check.data.accounts;

import java.util.List;

public class AccountStatusBean {
	
	private String _errorLevel;
	private String _statusCode;
	private String _statusText;
	private String _message;
	private List<AccountStatusAction> _actions;
	
	/**
	 * Pairs a label with an action string; both are fixed at construction and read through
	 * getters.
	 */
	public static class AccountStatusAction {
		
		public AccountStatusAction(String label, String action) {
			_label = label;
			_action = action;
		}
		
		private String _label;
		private String _action;
		
		public String getLabel() {
			return _label;
		}
		public String getAction() {
			return _action;
		}
	}
	
	public AccountStatusBean(String errorLevel, String statusCode, String statusText, String message, List<AccountStatusAction> actions ) {
		setErrorLevel(errorLevel);
		setStatusCode(statusCode);
		setStatusText(statusText);
		setMessage(message);
		// The actions list is stored by reference, so a caller holding it can still change its
		// contents.
		setActions(actions);
	}

	public String getErrorLevel() {
		return _errorLevel;
	}

	private void setErrorLevel(String errorLevel) {
		this._errorLevel = errorLevel;
	}

	public String getStatusCode() {
		return _statusCode;
	}

	private void setStatusCode(String statusCode) {
		this._statusCode = statusCode;
	}

	public String getStatusText() {
		return _statusText;
	}

	private void setStatusText(String statusText) {
		this._statusText = statusText;
	}

	public String getMessage() {
		return _message;
	}

	private void setMessage(String message) {
		this._message = message;
	}

	public List<AccountStatusAction> getActions() {
		return _actions;
	}

	private void setActions(List<AccountStatusAction> actions) {
		this._actions = actions;
	}
	
	
}
