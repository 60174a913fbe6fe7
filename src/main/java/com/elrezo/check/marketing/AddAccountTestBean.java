/*
 * A serializable value holding a single variant string, with equality and hashing based only on
 * that variant.
 */
package com.elrezo.check.marketing;

import java.io.Serializable;

public class AddAccountTestBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String _variant;

	public String getVariant() {
		return _variant;
	}

	public void setVariant(String variant) {
		this._variant = variant;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null variant contributes 0, so every bean without a variant hashes to 31 (31 * 1 + 0).
		result = prime * result + ((_variant == null) ? 0 : _variant.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so a subclass instance never equals an instance of this
		// class.
		if (getClass() != obj.getClass())
			return false;
		AddAccountTestBean other = (AddAccountTestBean)obj;
		if (_variant == null) {
			if (other._variant != null)
				return false;
		}
		else if (!_variant.equals(other._variant))
			return false;
		return true;
	}


}
