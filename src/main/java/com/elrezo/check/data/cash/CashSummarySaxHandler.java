/*
 * Builds a CashSummaryBean from a SAX stream of XML. Each account element becomes one
 * AccountCashSummaryBean, and a header element fills the bean's Header. Child values are buffered
 * in fields as their end tags arrive. When the account end tag comes, they are copied into a new
 * entry and appended, so entries keep document order. Elements are matched by local name only, so
 * any namespace prefix is ignored.
 */
package com.elrezo.check.data.cash;

import com.elrezo.android.data.GenericAbstractSaxhandler;

import org.xml.sax.Attributes;

public class CashSummarySaxHandler extends GenericAbstractSaxhandler<CashSummaryBean> {
	
	private static final String ELEMENT_HEADER 		= "header";
	private static final String ELEMENT_TEXT 		= "text";
	private static final String ELEMENT_BUTTON_TEXT 		= "button-text";
	private static final String ELEMENT_BUTTON_ACTION 		= "button-action";

	private static final String ELEMENT_IS_STATUS_OK = "is-status-ok";
	private static final String ELEMENT_ACCOUNT = "account";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";
	private static final String ELEMENT_BALANCE = "balance";
	private static final String ELEMENT_CURRNECY = "currency";
	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	private static final String ELEMENT_ACCOUNT_NAME = "account-name";
	private static final String ELEMENT_ACCOUNT_CLASS = "account-class";
	
	private static final String ELEMENT_FIRST_LINE = "first-line";
	private static final String ELEMENT_SECOND_LINE = "second-line";
	private static final String ELEMENT_SINGLE_LINE = "single-line";
	private static final String ELEMENT_STATUS_TEXT = "status-text";
	private static final String ELEMENT_STATUS_COLOR = "status-color";
	
	
	/**
	 * Created once per handler, so a handler instance accumulates results for a single document.
	 */
	private CashSummaryBean _data = new CashSummaryBean();
	
	
	/**
	 * Per-account buffer. It is cleared at each account start so values from the previous account
	 * never leak into the next one.
	 */
	private String _accountId;
	private String _subAccountId;
	private String _balance;
	private String _currency;
	private String _providerName;
	private String _accountName;
	private String _accountClass;
	private String _isStatusOk;
	private String _singleLine;
	private String _firstLine;
	private String _secondLine;
	private String _statusText;
	private String _statusColor;

	
	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		// The header start installs a fresh Header. The text and button end tags below write into
		// it, so those elements need a header start before them.
		if (ELEMENT_ACCOUNT.equals(localName)) {
			clearCashSummaryData();
		} else if (ELEMENT_HEADER.equals(localName)) {
			_data.setHeader(new Header());
		}
	}
	@Override
	protected void doEndElement(String elementLocalName, String value) {
		
		// Copies every buffered field, including those never seen, which stay null, into a new
		// entry and appends it.
		if (ELEMENT_ACCOUNT.equals(elementLocalName)) {
			AccountCashSummaryBean currentSummaryItem = new AccountCashSummaryBean();
			currentSummaryItem.setAccountId(_accountId);
			currentSummaryItem.setAccountName(_accountName);
			currentSummaryItem.setBalance(_balance);
			currentSummaryItem.setCurrency(_currency);
			currentSummaryItem.setProviderName(_providerName);
			currentSummaryItem.setAccountClass(_accountClass );
			currentSummaryItem.setIsStatusOk(_isStatusOk);
			currentSummaryItem.setSubAccountId(_subAccountId);
			currentSummaryItem.setSingleLine(_singleLine);
			currentSummaryItem.setFirstLine(_firstLine);
			currentSummaryItem.setSecondLine(_secondLine);
			currentSummaryItem.setStatusText(_statusText);
			currentSummaryItem.setStatusColor(_statusColor);

			getData().add(currentSummaryItem);
		} else if (ELEMENT_TEXT.equals(elementLocalName)) {
			_data.getHeader().setText(value);
		} else if (ELEMENT_BUTTON_TEXT.equals(elementLocalName)) {
			_data.getHeader().getButton().setText(value);
		} else if (ELEMENT_BUTTON_ACTION.equals(elementLocalName)) {
			_data.getHeader().getButton().setAction(value);
		} else {	
			if (ELEMENT_ACCOUNT_ID.equals(elementLocalName)) {
				_accountId = value;
			}
			if (ELEMENT_SUB_ACCOUNT_ID.equals(elementLocalName)) {
				_subAccountId = value;
			}
			if (ELEMENT_BALANCE.equals(elementLocalName)) {
				_balance = value;
			}
			
			if (ELEMENT_CURRNECY.equals(elementLocalName)) {
				_currency = value;
			}
			if (ELEMENT_PROVIDER_NAME.equals(elementLocalName)) {
				_providerName = value;
			}
			if (ELEMENT_ACCOUNT_NAME.equals(elementLocalName)){
				_accountName = value;
			}
			
			if (ELEMENT_ACCOUNT_CLASS.equals(elementLocalName)){
				_accountClass = value;
			}
			if (ELEMENT_IS_STATUS_OK.equals(elementLocalName)){
				_isStatusOk = value;
			}
			
			if (ELEMENT_SINGLE_LINE.equals(elementLocalName)){
				_singleLine = value;
			}
			
			if (ELEMENT_FIRST_LINE.equals(elementLocalName)){
				_firstLine = value;
			}
			
			if (ELEMENT_SECOND_LINE.equals(elementLocalName)){
				_secondLine = value;
			}
			
			if (ELEMENT_STATUS_TEXT.equals(elementLocalName)){
				_statusText = value;
			}
			
			if (ELEMENT_STATUS_COLOR.equals(elementLocalName)){
				_statusColor = value;
			}
		}

		
	}
	/**
	 * Resets all thirteen buffered fields to null. It runs at each account start, not at its end.
	 */
	private void clearCashSummaryData() {
		_accountName = null;
		_currency = null;
		_balance= null;
		_providerName = null;
		_accountId = null;
		_accountClass = null;
		_isStatusOk = null;
		_subAccountId = null;
		_singleLine = null;
		_firstLine = null;
		_secondLine = null;
		_statusText=null;
		_statusColor=null;
	}
	@Override
	public CashSummaryBean getData() {
		return _data;
	}


}
