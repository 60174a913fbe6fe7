/*
 * Holds prefilled form values as a serializable map of string keys to string values. put, get and
 * isEmpty pass straight through to the map. Equality and hashing depend only on the map's
 * contents, so two beans holding the same entries are equal.
 */
package com.elrezo.check.billpay;

import java.io.Serializable;
import java.util.HashMap;

public class PrepopulatedDateBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private HashMap<String, String> _prepopulatedData = new HashMap<String, String>();

	/**
	 * Returns the live map rather than a copy, so changes made through it alter this bean.
	 */
	public HashMap<String, String> getPrepopulatedData() {
		return _prepopulatedData;
	}
	
	public void put(String keyName, String keyvalue) {
		getPrepopulatedData().put(keyName, keyvalue);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 * 1 + the map's hash, so equal maps give equal hashes, matching equals.
		result = prime
				* result
				+ ((_prepopulatedData == null) ? 0 : _prepopulatedData
						.hashCode());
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
		PrepopulatedDateBean other = (PrepopulatedDateBean) obj;
		if (_prepopulatedData == null) {
			if (other._prepopulatedData != null)
				return false;
		} else if (!_prepopulatedData.equals(other._prepopulatedData))
			return false;
		return true;
	}

	public boolean isEmpty() {
		return getPrepopulatedData().isEmpty();
	}
	
	public String get(String key){
		return getPrepopulatedData().get(key);
	}

}
