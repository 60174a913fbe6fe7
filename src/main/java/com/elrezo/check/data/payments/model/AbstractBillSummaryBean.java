/*
 * Base bill-summary entry holding a name, value, currency and change as strings. All four are set
 * once in the constructor, and the setters are private, so the values cannot be changed from
 * outside the class afterwards.
 */
package com.elrezo.check.data.payments.model;

public class AbstractBillSummaryBean {

	private String _name;
	private String _value;
	private String _currency;
	private String _change;

	public AbstractBillSummaryBean(String name, String value, String currency, String change) {
		setName(name);
		setValue(value);
		setCurrency(currency);
		setChange(change);
	}

	public String getName() {
		return _name;
	}

	private void setName(String name) {
		this._name = name;
	}

	public String getValue() {
		return _value;
	}

	private void setValue(String value) {
		this._value = value;
	}

	public String getCurrency() {
		return _currency;
	}

	private void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getChange() {
		return _change;
	}

	private void setChange(String change) {
		this._change = change;
	}
}
