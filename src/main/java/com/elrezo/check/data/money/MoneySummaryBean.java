/*
 * Serializable holder for a money summary: an ordered list of item beans plus a flag for whether
 * accounts exist. Equality and hash code cover both, so two summaries match only when the flags
 * agree and the lists hold equal items in the same order.
 */
package com.elrezo.check.data.money;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MoneySummaryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list so add works before any setter call.
	 */
	private List<MoneySummaryItemBean> _moneySummaryBeans = new LinkedList<MoneySummaryItemBean>();
	private boolean _hasAccounts;

	public List<MoneySummaryItemBean> getMoneySummaryBeans() {
		return _moneySummaryBeans;
	}

	public void setMoneySummaryBeans(List<MoneySummaryItemBean> moneySummaryBeans) {
		_moneySummaryBeans = moneySummaryBeans;
	}
	
	/**
	 * Goes through the getter, so items land in whatever list setMoneySummaryBeans last installed.
	 */
	public void add (MoneySummaryItemBean bean){
		getMoneySummaryBeans().add(bean);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the same values Boolean.hashCode uses for true and false.
		result = prime * result + (_hasAccounts ? 1231 : 1237);
		result = prime * result + ((_moneySummaryBeans == null) ? 0 : _moneySummaryBeans.hashCode());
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
		MoneySummaryBean other = (MoneySummaryBean) obj;
		if (_hasAccounts != other._hasAccounts)
			return false;
		if (_moneySummaryBeans == null) {
			if (other._moneySummaryBeans != null)
				return false;
		} else if (!_moneySummaryBeans.equals(other._moneySummaryBeans))
			return false;
		return true;
	}

	public boolean isHasAccounts() {
		return _hasAccounts;
	}

	public void setHasAccounts(boolean hasAccounts) {
		_hasAccounts = hasAccounts;
	}



}
