package com.elrezo.check.reports;

/**
 * One key/value item of a SubEvent. toString gives "key=value"; SubEvent joins the items with
 * "|".
 */
public class SubEventParam {
	private String _key;
	private String _value;

	public SubEventParam(String key, String value) {
		_key = key;
		_value = value;
	}

	@Override
	public String toString() {
		return _key + "=" + _value;
	}
}
