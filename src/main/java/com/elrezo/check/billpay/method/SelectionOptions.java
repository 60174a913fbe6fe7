/*
 * Holds a header text and an insertion-ordered map from shown label to stored value, serializable
 * so it can be kept inside a serializable bean. equals and hashCode compare both fields and accept
 * null in either.
 */
package com.elrezo.check.billpay.method;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SelectionOptions implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _header;
	/**
	 * Insertion order is the order rows are shown; getOptions returns this same map, so changes
	 * callers make through it show up here.
	 */
	private LinkedHashMap<String, String> _options = new LinkedHashMap<String, String>();
	public String getHeader() {
		return _header;
	}
	public void setHeader(String header) {
		_header = header;
	}

	public void put(String key, String value) {
		_options.put(key, value);
	}
	
	public LinkedHashMap<String, String> getOptions() {
		return _options;
	}
	public void setOptions(LinkedHashMap<String, String> options) {
		this._options = options;
	}
	@Override
	public int hashCode() {
		// With both fields null the hash is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_header == null) ? 0 : _header.hashCode());
		result = prime * result
				+ ((_options == null) ? 0 : _options.hashCode());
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
		SelectionOptions other = (SelectionOptions) obj;
		if (_header == null) {
			if (other._header != null)
				return false;
		} else if (!_header.equals(other._header))
			return false;
		if (_options == null) {
			if (other._options != null)
				return false;
		} else if (!_options.equals(other._options))
			return false;
		return true;
	}
	

}
