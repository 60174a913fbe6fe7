/*
 * Serializable holder for a list of Feed alerts, compared and hashed by that list's contents and
 * order.
 */
package com.elrezo.android.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class AlertsBean implements Serializable {

	/**
	 * Changing this value makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	private List<Feed> _alertsList = new LinkedList<Feed>();

	/**
	 * Returns the live list itself, so changes made by callers alter this bean and its hash.
	 */
	public List<Feed> getAlertsList() {
		return _alertsList;
	}

	public void add(Feed feed) {
		getAlertsList().add(feed);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_alertsList == null) ? 0 : _alertsList.hashCode());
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
		AlertsBean other = (AlertsBean) obj;
		if (_alertsList == null) {
			if (other._alertsList != null)
				return false;
		} else if (!_alertsList.equals(other._alertsList))
			return false;
		return true;
	}

}
