/*
 * Holds a parsed cash summary: an optional header plus the per-account entries in arrival order.
 * The two are compared together for equality and hashing.
 */
package com.elrezo.check.data.cash;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CashSummaryBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty and is never replaced, so add can always append. The getter returns this same
	 * list, so callers mutate it directly.
	 */
	private List<AccountCashSummaryBean> _cashSummaryList = new LinkedList<AccountCashSummaryBean>();
	/**
	 * Stays null until setHeader is called.
	 */
	private Header _header;
	
	/**
	 * @return the cashSummaryList
	 */
	public List<AccountCashSummaryBean> getCashSummaryList() {
		return _cashSummaryList;
	}
	public void add(AccountCashSummaryBean accountCashSummaryBean) {
		getCashSummaryList().add(accountCashSummaryBean);
	}
	public Header getHeader() {
		return _header;
	}
	public void setHeader(Header header) {
		_header = header;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// List equality is order-sensitive, so two beans with the same accounts in a different
		// order are unequal.
		result = prime
				* result
				+ ((_cashSummaryList == null) ? 0 : _cashSummaryList.hashCode());
		result = prime * result + ((_header == null) ? 0 : _header.hashCode());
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
		CashSummaryBean other = (CashSummaryBean) obj;
		if (_cashSummaryList == null) {
			if (other._cashSummaryList != null)
				return false;
		} else if (!_cashSummaryList.equals(other._cashSummaryList))
			return false;
		if (_header == null) {
			if (other._header != null)
				return false;
		} else if (!_header.equals(other._header))
			return false;
		return true;
	}

	
	
}
