package com.elrezo.check.marketing;

/**
 * One &lt;placeholder&gt; of the marketing data: a name and the value that replaces it in templates.
 */
public class PlaceHolder {

	private String _name;
	private String _value;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}
}
