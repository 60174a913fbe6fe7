/*
 * An AccountBean that also carries an AccountStatusBean. The constructor passes every other field
 * to the superclass and then stores the status; the setter is private, so the status is fixed once
 * the bean is built.
 */
package com.elrezo.check.data.accounts;

import java.util.List;

public class AccountDetailedBean extends AccountBean {

	private static final long serialVersionUID = 1L;

	private AccountStatusBean _statusBean;

	public AccountDetailedBean(String accountID, String displayName,
			String providerName, String description,
			String logo, String logoUrl,
			String category, String loginUrl,
			AccountStatusBean statusBean, List<SubAccountBean> subAccounts,
			String message) {
		
		super(accountID, displayName, providerName, description,
				logo, logoUrl, category,
				loginUrl, subAccounts, message);
		
		setStatusBean(statusBean);
	}

	public AccountStatusBean getStatusBean() {
		return _statusBean;
	}

	private void setStatusBean(AccountStatusBean statusBean) {
		this._statusBean = statusBean;
	}
}
