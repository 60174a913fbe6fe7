/*
 * Holds one answer choice: the name, which toString returns for display, and the value that is
 * sent back as the answer. Both are set only in the constructor.
 */
package com.elrezo.check.data.accounts.add;

public class ClassificationOptionBean {
	private String _name;
	private String _value;

	public ClassificationOptionBean(String name, String value) {
		super();
		setName(name);
		setValue(value);
	}
	
	@Override
	public String toString() {
		return getName();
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

}
