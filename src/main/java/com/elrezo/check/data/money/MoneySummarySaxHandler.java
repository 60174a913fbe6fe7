/*
 * Parses a money summary document into one MoneySummaryBean. The money-summary element's
 * has-accounts attribute sets the summary flag, and each category start clears the per-item
 * fields. Ends of name, balance, currency, minimum, has-accounts, accountID and error-level store
 * their text, and a category end combines those values with the category's own text into an item
 * appended to the summary.
 */
package com.elrezo.check.data.money;

import com.elrezo.android.data.GenericAbstractSaxhandler;

import org.xml.sax.Attributes;

public class MoneySummarySaxHandler extends
		GenericAbstractSaxhandler<MoneySummaryBean> {

	private static final String ELEMENT_MONEY_SUMMARY = "money-summary";
	private static final String ATTRIBUTE_HAS_ACCOUNTS = "has-accounts";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_BALANCE = "balance";
	private static final String ELEMENT_CURRNECY = "currency";
	private static final String ELEMENT_MINIMUM = "minimum";
	private static final String ELEMENT_HAS_ACCOUNT = "has-accounts";
	private static final String ELEMENT_ACCOUNT_ID = "accountID";
	private static final String ELEMENT_ERROR_LEVEL = "error-level";

	private String _category;
	private String _name;
	private String _balance;
	private String _currency;
	private String _minimum;
	/**
	 * A Boolean, so null means the element was absent in this category, and that null is passed on
	 * to the item.
	 */
	private Boolean _hasAccounts;
	private String _accountId;
	private String _errorLevel;

	/**
	 * A single summary per handler instance; every category end adds to it, so reusing the handler
	 * keeps earlier items.
	 */
	private MoneySummaryBean _moneySummariesBean = new MoneySummaryBean();

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_CATEGORY.equals(localName)) {

			clearData();
		}

		else if (ELEMENT_MONEY_SUMMARY.equals(localName)) {

			// parseBoolean gives false when the attribute is missing, and true only for "true" in
			// any letter case.
			boolean hasAccounts = Boolean.parseBoolean(atts
					.getValue(ATTRIBUTE_HAS_ACCOUNTS));

			_moneySummariesBean.setHasAccounts(hasAccounts);
		}

	}

	@Override
	protected void doEndElement(String elementName, String value) {
		// The item is built at the category end, so it picks up every child value set since the
		// matching category start.
		if (ELEMENT_CATEGORY.equals(elementName)) {
			_category = value;
			MoneySummaryItemBean bean = new MoneySummaryItemBean();
			bean.setBalance(_balance);
			bean.setCategory(_category);
			bean.setCurrency(_currency);
			bean.setName(_name);
			bean.setMinimum(_minimum);
			bean.setHasAccounts(_hasAccounts);
			bean.setAccountID(_accountId);
			bean.setErrorLevel(_errorLevel);

			_moneySummariesBean.add(bean);
		}

		else if (ELEMENT_NAME.equals(elementName)) {

			_name = value;

		}

		else if (ELEMENT_BALANCE.equals(elementName)) {
			_balance = value;
		}

		else if (ELEMENT_CURRNECY.equals(elementName)) {
			_currency = value;
		}

		else if (ELEMENT_MINIMUM.equals(elementName)) {
			_minimum = value;
		}

		else if (ELEMENT_HAS_ACCOUNT.equals(elementName)) {

			_hasAccounts = Boolean.parseBoolean(value);
		}

		else if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
			_accountId = value;

		}

		else if (ELEMENT_ERROR_LEVEL.equals(elementName)) {

			_errorLevel = value;

		}

	}

	/**
	 * Resets all per-item values so a category missing an element gets null rather than the
	 * previous category's value.
	 */
	private void clearData() {
		_name = null;
		_currency = null;
		_balance = null;
		_category = null;
		_minimum = null;
		_hasAccounts = null;
		_accountId = null;
		_errorLevel = null;

	}

	@Override
	public MoneySummaryBean getData() {

		return _moneySummariesBean;
	}
}
