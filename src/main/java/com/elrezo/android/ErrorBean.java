/*
 * Plain holder for one error's name and description, filled in by ErrorParser from each error
 * element.
 */
package com.elrezo.android;

public class ErrorBean {
	private String _errorName;
	private String _errorDescription;
	public String getErrorName() {
		return _errorName;
	}
	public void setErrorName(String errorName) {
		_errorName = errorName;
	}
	public String getErrorDescription() {
		return _errorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		_errorDescription = errorDescription;
	}
}
