/*
 * Holds one address option from the biller XML: a name, street and city shown in a list row, and
 * an option value passed on when chosen. equals is not overridden, so comparisons are by identity.
 */
package com.elrezo.check.billpay.billers;

public class UserSelectedBillerAddressBean {
	private String _optionName;
	private String _optionStreet;
	private String _optionCity;
	private String _optionValue;

	public String getOptionName() {
		return _optionName;
	}

	public void setOptionName(String optionName) {
		this._optionName = optionName;
	}

	public String getOptionStreet() {
		return _optionStreet;
	}

	public void setOptionStreet(String optionStreet) {
		this._optionStreet = optionStreet;
	}

	public String getOptionCity() {
		return _optionCity;
	}

	public void setOptionCity(String optionCity) {
		this._optionCity = optionCity;
	}

	public String getOptionValue() {
		return _optionValue;
	}

	public void setOptionValue(String optionValue) {
		this._optionValue = optionValue;
	}

}
