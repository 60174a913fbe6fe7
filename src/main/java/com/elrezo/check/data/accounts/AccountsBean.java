package com.elrezo.check.data.accounts;

import com.elrezo.check.accounts.data.LinkStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class AccountsBean.
 * 
 * Holds an account list
 */
public class AccountsBean implements Serializable, Iterable<AccountBean> {

	/** Auto generated Serial Version UID. */
	private static final long serialVersionUID = 1L;

	/** The list of accounts. */
	private List<AccountBean> _accounts;

	/**
	 * Instantiates a new account list.
	 */
	public AccountsBean() {
		_accounts = new LinkedList<AccountBean>();
	}

	/**
	 * Gets the accounts.
	 * 
	 * @return the accounts
	 */
	public List<AccountBean> getAccounts() {
		// Returns the live list. add, isEmpty and iterator all act on it.
		return _accounts;
	}

	/**
	 * Linear search that returns the first account with this id, or null. accountID must not be
	 * null when the list is non-empty.
	 */
	public AccountBean getAccountBean(final String accountID){		
		AccountBean accountBean = null;

		if (null != _accounts) {
			for (final AccountBean account : _accounts) {
				if (accountID.equals(account.getAccountID())) {
					accountBean = account;
					break;
				}
			}
		}
		return accountBean;
	}
	/**
	 * Adds the account.
	 * 
	 * @param account
	 *            the account
	 */
	public void add(final AccountBean account) {
		getAccounts().add(account);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends on each AccountBean's mutable fields, so the hash changes when any account
		// changes.
		result = prime * result + ((_accounts == null) ? 0 : _accounts.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			final AccountsBean other = (AccountsBean) obj;
			if (_accounts == null) {
				if (other._accounts != null) {
					return false;
				}
			} else if (!_accounts.equals(other._accounts)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Checks if is empty.
	 * 
	 * @return true, if is empty
	 */
	public boolean isEmpty() {
		return getAccounts().isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<AccountBean> iterator() {
		// The iterator runs over the live list, so remove() deletes from this bean.
		return _accounts.iterator();
	}

	/**
	 * Gets the accounts in error.
	 * 
	 * @return the accounts in error
	 */
	public List<AccountBean> getAccountsInError() {
		// Returns a new list on each call, in list order. Only LinkStatus.broken counts as an
		// error.
		final List<AccountBean> list = new ArrayList<AccountBean>();
		for(final AccountBean accountBean : _accounts){
			if(LinkStatus.broken.equals(accountBean.getLinkStatus()))
				list.add(accountBean);
		}
		return list;
	}

}
