/*
 * SAX handler that fills one AccountMetaDataBean as elements end. Each sub_account_id value is
 * appended to the sub-account list, and the three flag elements set the edit, refresh and login
 * flags. The bean is created in the constructor, so getData returns it even when none of these
 * elements appear, with an empty list and all flags false.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.data.GenericAbstractSaxhandler;

public class AccountMetaDataXmlParser extends
GenericAbstractSaxhandler<AccountMetaDataBean> {

	/** The account metadata bean. */
	private AccountMetaDataBean _accountMetaDataBean;

	/** The Constant ELEMENT_SUB_ACCOUNT_ID. */
	private static String ELEMENT_SUB_ACCOUNT_ID = "sub_account_id";

	/** The Constant ELEMENT_EDIT_ENABLED. */
	private static String ELEMENT_EDIT_ENABLED = "edit-enabled";

	/** The Constant ELEMENT_REFRESH_ENABLED. */
	private static String ELEMENT_REFRESH_ENABLED = "refresh-enabled";

	/** The Constant ELEMENT_LOGIN_ENABLED. */
	private static String ELEMENT_LOGIN_ENABLED = "login-enabled";

	/**
	 * Instantiates a new account meta data xml parser.
	 */
	public AccountMetaDataXmlParser() {
		_accountMetaDataBean = new AccountMetaDataBean(); 
	}

	/* (non-Javadoc)
	 * @see com.elrezo.android.data.GenericAbstractSaxhandler#doEndElement(java.lang.String, java.lang.String)
	 */
	@Override
	protected void doEndElement(final String elementName,final String value) {

		if (ELEMENT_SUB_ACCOUNT_ID.equals(elementName)) {
			// Duplicate IDs are kept, in document order.
			_accountMetaDataBean.getSubAccountsList().add(value);

		} else if (ELEMENT_EDIT_ENABLED.equals(elementName)) {
			// Boolean.valueOf gives true only for the text true in any letter case; anything else,
			// including null, gives false.
			_accountMetaDataBean.setEditEnabled(Boolean.valueOf(value));

		} else if (ELEMENT_REFRESH_ENABLED.equals(elementName)) {
			_accountMetaDataBean.setRefreshEnabled(Boolean.valueOf(value));

		} else if (ELEMENT_LOGIN_ENABLED.equals(elementName)) {
			_accountMetaDataBean.setLoginEnabled(Boolean.valueOf(value));
		}

	}

	/* (non-Javadoc)
	 * @see com.elrezo.android.data.GenericAbstractSaxhandler#getData()
	 */
	@Override
	public AccountMetaDataBean getData() {
		return _accountMetaDataBean;
	}
}
