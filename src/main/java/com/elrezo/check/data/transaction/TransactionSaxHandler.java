/*
 * Builds a list of TransactionBean from XML in which each transaction's fields arrive as child
 * elements. A transaction start-tag clears the scratch fields. Each child end-event stores its
 * text value into the matching field, and the transaction end-tag builds a bean from the fields'
 * current values and appends it. doStartDocument must run first so that the list exists.
 */
package com.elrezo.check.data.transaction;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TransactionSaxHandler extends AbstractSaxhandler {
	
	private List<TransactionBean> _list;
	
	/**
	 * Scratch fields are reused for every transaction and reset by clearTransactionData.
	 */
	private String _accountId;
	private String _accountName;
	private String _providerName;
	private String _description;
	private String _date;
	private String _amount;
	private String _amountStr;
	private String _currency;
	private String _subAccountID;
	private boolean _isCredit;
	
	public static final String ELEMENT_TRANSACTION = "transaction";
	
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_ACCOUNT_NAME = "account-name";
	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_DATE = "normalized-date";
	private static final String ELEMENT_AMOUNT = "normalized-amount";
	private static final String ELEMENT_AMOUNT_STRING = "amount-string";
	private static final String ELEMENT_IS_CREDIT = "is-credit";
	private static final String ELEMENT_CURRENCY = "currency";
	private static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";

	@Override
	public void doStartDocument() {
		setData(new ArrayList<TransactionBean>());
	}
	
	@Override
	public void doStartElement(String namespaceURI, String localName,	String qName, Attributes atts) {
		// Clearing at each start means a child missing from one transaction cannot inherit the
		// previous transaction's value.
		if (ELEMENT_TRANSACTION.equals(localName)) {
			clearTransactionData();
		}	
	}
	
	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_TRANSACTION.equals(elementName)) {
			// Any field whose child element never appeared stays null, and _isCredit stays false.
			TransactionBean transaction = new TransactionBean(_accountId,_accountName,_providerName,_description,_date,_amount,_amountStr,_isCredit,_currency,_subAccountID);
			getData().add(transaction);
		} else {
			// Child names are checked with independent ifs, but they are all distinct, so at most
			// one matches; if a name repeats, the last value wins.
			if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
				_accountId = value;
			}
			if(ELEMENT_SUB_ACCOUNT_ID.equals(elementName)){
				_subAccountID = value;
			}
			
			if (ELEMENT_ACCOUNT_NAME.equals(elementName)) {
				_accountName = value; 
			}
			
			if (ELEMENT_AMOUNT.equals(elementName)) {
				_amount = value;
			}
			
			if (ELEMENT_AMOUNT_STRING.equals(elementName)) {
				_amountStr = value;
			}
			
			if (ELEMENT_CURRENCY.equals(elementName)) {
				_currency = value;
			}
			
			if (ELEMENT_PROVIDER_NAME.equals(elementName)) {
				_providerName = value;
			}
			if (ELEMENT_DESCRIPTION.equals(elementName)) {
				_description = value;
			}
			if (ELEMENT_DATE.equals(elementName)) {
				_date = value;
			}
			
			if (ELEMENT_IS_CREDIT.equals(elementName)) {
				try {
					// Boolean.valueOf yields true only for "true" in any letter case; anything
					// else, including null, gives false.
					_isCredit = Boolean.valueOf(value); 
				}catch(Exception e) {}
			}
		}
	}
	
	private void clearTransactionData() {
		_accountId = null;
		_accountName = null;
		_subAccountID = null;
		_amount = null;
		_amountStr = null;
		_providerName = null;
		_currency = null;
		_description = null;
		_date = null;
		// Resets the flag to false so that a transaction without "is-credit" counts as a debit.
		_isCredit = false;
	}
	
	private void setData(List<TransactionBean> data) {
		_list = data;
	}

	@Override
	public List<TransactionBean> getData() {
		return _list;
	}

}
