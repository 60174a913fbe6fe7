/*
 * Holds a tab's location string and its selected and unselected colors in a serializable value
 * object. Equality and hashing both cover all three fields, so equal instances always hash alike.
 */
package com.elrezo.check.offers;

import java.io.Serializable;

public class TabsData implements Serializable {

	/**
	 * The serial version is fixed, so serialized instances stay readable across code changes that
	 * keep the serialized form compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String _location;
	private int _selectedColor;
	private int _unselectedColor;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null location contributes 0. For example, null, 1, 2 gives ((31*1+0)*31+1)*31+2 =
		// 29824.
		result = prime * result + ((_location == null) ? 0 : _location.hashCode());
		result = prime * result + _selectedColor;
		result = prime * result + _unselectedColor;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes exactly means an instance of a subclass never equals a TabsData.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TabsData other = (TabsData) obj;
		// Two null locations count as equal; otherwise the strings must match by equals.
		if (_location == null) {
			if (other._location != null) {
				return false;
			}
		} else if (!_location.equals(other._location)) {
			return false;
		}
		if (_selectedColor != other._selectedColor) {
			return false;
		}
		if (_unselectedColor != other._unselectedColor) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "TabsData [_location=" + _location + ", _selectedColor=" + _selectedColor + ", _unselectedColor="
				+ _unselectedColor + "]";
	}

	//getters
	public String getLocation() {
		return _location;
	}
	public int getSelectedColor() {
		return _selectedColor;
	}
	public int getUnselectedColor() {
		return _unselectedColor;
	}

	//setters
	public void setLocation(String location) {
		this._location = location;
	}
	public void setSelectedColor(int selectedColor) {
		this._selectedColor = selectedColor;
	}
	public void setUnselectedColor(int unselectedColor) {
		this._unselectedColor = unselectedColor;
	}		
}
