/*
 * Serializable pair of display-ready key and value strings used as one row of a feed's fields.
 * Both values are set only in the constructor, so an instance never changes after creation.
 */
package com.elrezo.android.data;

import java.io.Serializable;

public class FeedField implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String _formattedKey;
	private String _formattedValue;
	
	
	public FeedField(String formattedKey, String formattedValue) {
		setFormattedKey(formattedKey);
		setFormattedValue(formattedValue);		
	}


	public String getFormattedKey() {
		return _formattedKey;
	}


	private void setFormattedKey(String formattedKey) {
		this._formattedKey = formattedKey;
	}


	public String getFormattedValue() {
		return _formattedValue;
	}


	private void setFormattedValue(String formattedValue) {
		this._formattedValue = formattedValue;
	}
	
	/**
	 * Combines key then value with the usual 31 multiplier, treating null as 0; for example, a
	 * null key and null value give 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_formattedKey == null) ? 0 : _formattedKey.hashCode());
		result = prime * result
				+ ((_formattedValue == null) ? 0 : _formattedValue.hashCode());
		return result;
	}


	/**
	 * Two fields are equal only when their classes are identical and both key and value match,
	 * with nulls included.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FeedField other = (FeedField) obj;
		if (_formattedKey == null) {
			if (other._formattedKey != null)
				return false;
		} else if (!_formattedKey.equals(other._formattedKey))
			return false;
		if (_formattedValue == null) {
			if (other._formattedValue != null)
				return false;
		} else if (!_formattedValue.equals(other._formattedValue))
			return false;
		return true;
	}
	
	
	
}
