/*
 * Serializable holder for a resource's analytics name, name and tracking id, where equality and
 * hashing depend only on the analytics name and the name.
 */
package com.elrezo.check.marketing;

import java.io.Serializable;

public class ResourceBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String _analtyicsName;
	/**
	 * Tracking id is stored but left out of equals and hashCode.
	 */
	private String _trackingId;
	private String _name;
	
	public String getAnaltyicsName() {
		return _analtyicsName;
	}
	public void setAnaltyicsName(String analtyicsName) {
		_analtyicsName = analtyicsName;
	}
	public String getTrackingId() {
		return _trackingId;
	}
	public void setTrackingId(String trackingId) {
		_trackingId = trackingId;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_analtyicsName == null) ? 0 : _analtyicsName.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceBean other = (ResourceBean) obj;
		if (_analtyicsName == null) {
			if (other._analtyicsName != null)
				return false;
		} else if (!_analtyicsName.equals(other._analtyicsName))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		return true;
	}
	
	
}
