/*
 * Holds one credit-card summary result: a header card plus an ordered list of cards, which callers
 * fill by add and read back through getCreditCardBeans and size. Equality and hash code both
 * depend on the list and the header, so two beans match only when their headers match and their
 * lists hold equal cards in the same order.
 */
package com.elrezo.check.data.payments.creditcard;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CreditCardsBean implements Serializable {

	private static final long serialVersionUID = 2L;

	private CreditCardBean _header;
	/**
	 * Starts as an empty list, so add and size work on a fresh bean; the getter returns this same
	 * list, not a copy.
	 */
	private List<CreditCardBean> _creditCardBeans = new LinkedList<CreditCardBean>();

	public List<CreditCardBean> getCreditCardBeans() {
		return _creditCardBeans;
	}

	public void add(CreditCardBean creditCardBean) {
		getCreditCardBeans().add(creditCardBean);
	}

	public int size() {
		return _creditCardBeans.size();
	}
	
	public CreditCardBean getHeader() {
		return _header;
	}

	public void setHeader(CreditCardBean header) {
		_header = header;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_creditCardBeans == null) ? 0 : _creditCardBeans.hashCode());
		result = prime * result
				+ ((_header == null) ? 0 : _header.hashCode());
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		CreditCardsBean other = (CreditCardsBean) obj;
		if (_creditCardBeans == null) {
			if (other._creditCardBeans != null) {
				return false;
			}
		} else if (!_creditCardBeans.equals(other._creditCardBeans)) {
			return false;
		}
		if (_header == null) {
			if (other._header != null) {
				return false;
			}
		} else if (!_header.equals(other._header)) {
			return false;
		}
		return true;
	}
}
