/*
 * A list item that keeps its own category, overriding the parent's accessors, plus an optional
 * link to an AccountBean; the link is null until setAccountBean is called.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.activities.ListItemBean;

public class AccountListItemBean extends ListItemBean {

	private String _category;
	private AccountBean _accountBean;
	
	public AccountListItemBean(String name, String minorText ,String ID , String category) {
		super(name,minorText,ID);
		this.setCategory(category);
	}

	@Override
	public String getCategory() {
		return _category;
	}

	@Override
	public void setCategory(String category) {
		this._category = category;
	}

	public AccountBean getAccountBean() {
		return _accountBean;
	}

	public void setAccountBean(AccountBean accountBean) {
		this._accountBean = accountBean;
	}
}
