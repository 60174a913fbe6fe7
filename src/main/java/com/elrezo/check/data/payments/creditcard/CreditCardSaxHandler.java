/*
 * Turns a credit card XML feed into a CreditCardsBean holding one CreditCardBean per card element
 * plus an optional summary header. Parsing is stateful: the start of each card clears the per-card
 * fields, and each closing child element stores its text in the matching field. The card's closing
 * tag then copies all accumulated fields into a new bean appended to the result. The summary bean
 * is built at once from the credit-cards-summary element's attributes when that element opens.
 */
package com.elrezo.check.data.payments.creditcard;

import com.elrezo.android.data.GenericAbstractSaxhandler;

import java.util.List;

import org.xml.sax.Attributes;

public class CreditCardSaxHandler extends GenericAbstractSaxhandler<CreditCardsBean> 
{
	private List<CreditCardBean> _list;

	/**
	 * Per-card values collected from child elements as they close; they live between a card's
	 * start and end tags and are reset at the next card start.
	 */
	private String _accountID;
	private String _providerName;
	private String _accountName;
	private String _minimum;
	private String _dueDate;
	private String _balance;
	private String _availableCredit;
	private String _availableCreditText;
	private String _totalCredit;
	private String _usagePercentage;
	private String _minPercentage;
	private String _apr;
	private String _currency;
	private String _subAccountID;
	private String _isStatusOk;
	private String _singleLine;
	private String _firstLine;
	private String _secondLine;
	private String _statusText;
	private String _statusColor;
	
	private static final String ELEMENT_CARD = "card";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	
	/**
	 * The summary constants name attributes of credit-cards-summary, not child elements, so
	 * "total-credit" here and ELEMENT_TOTAL_CREDIT below share a value without clashing.
	 */
	private static final String ELEMENT_CARD_SUMMARY = "credit-cards-summary";
	private static final String ELEMENT_TOTAL_BALANCE = "total-balance";
	private static final String ELEMENT_TOTAL_AVAILABLE = "total-available";
	private static final String ELEMENT_TOTAL_AVAILABLE_TEXT = "total-available-text";
	private static final String ELEMENT_TOTAL_CREDIT_SUMMARY = "total-credit";
	private static final String ELEMENT_TOTAL_MINIMUM = "total-minimum";
	private static final String ELEMENT_TOTAL_CURRENCY = "total-currency";
	private static final String ELEMENT_TOTAL_USAGE_PERCENTAGE = "total-usage-percentage";
	private static final String ELEMENT_TOTAL_MINIMUM_PERCENTAGE = "total-minimum-percentage";
	
	private static final String ELEMENT_ACCOUNT_NAME = "account-name";
	private static final String ELEMENT_MINIMUM = "minimum";
	private static final String ELEMENT_DUE_DATE = "due-date";
	private static final String ELEMENT_BALANCE = "balance";
	private static final String ELEMENT_AVAILABLE_CREDIT = "available-credit";
	private static final String ELEMENT_AVAILABLE_CREDIT_TEXT = "available-credit-text";
	private static final String ELEMENT_TOTAL_CREDIT = "total-credit";
	private static final String ELEMENT_USAGE_PERCENTAGE = "usage-percentage";
	private static final String ELEMENT_MINIMUM_USAGE_PERCENTAGE = "minimum-percentage";
	private static final String ELEMENT_APR = "apr";
	private static final String ELEMENT_CURRENCY = "currency";
	private static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";
	private static final String ELEMENT_IS_STATUS_OK = "is-status-ok";

	private static final String ELEMENT_SINGLE_LINE = "single-line";
	private static final String ELEMENT_FIRST_LINE = "first-line";
	private static final String ELEMENT_SECOND_LINE = "second-line";
	private static final String ELEMENT_STATUS_TEXT = "status-text";
	private static final String ELEMENT_STATUS_COLOR = "status-color";
	
  /**
   * Marks the summary bean in its accountID field, distinguishing it from card beans whose ID
   * comes from account-id text.
   */
  public static final String TOTAL_BEAN = "totalBean";

	@Override
	protected void doEndElement(String localName, String text) 
	{
		// Reached on the card's closing tag, after all its children have closed, so each field
		// holds what the card supplied; a child element the card lacked leaves its field null.
		if (ELEMENT_CARD.equals(localName))
		{
			CreditCardBean bean = new CreditCardBean();
			bean.setAccountID(_accountID);
			bean.setSubAccountID(_subAccountID);
			bean.setAccountName(_accountName);
			bean.setApr(_apr);
			bean.setAvailableCredit(_availableCredit);
			bean.setAvailableCreditText(_availableCreditText);
			bean.setBalance(_balance);
			bean.setCurrency(_currency);
			bean.setDueDate(_dueDate);
			bean.setMinimum(_minimum);
			bean.setProviderName(_providerName);
			bean.setTotalCredit(_totalCredit);
			bean.setUsagePercentage(_usagePercentage);
			bean.setMinPercentage(_minPercentage);
			bean.setIsStatusOk(_isStatusOk);
			
			bean.setSingleLine(_singleLine);
			bean.setFirstLine(_firstLine);
			bean.setSecondLine(_secondLine);
			bean.setStatusText(_statusText);
			bean.setStatusColor(_statusColor);
			
			// Beans are appended in document order.
			getData().add(bean);
		}
		else if (ELEMENT_AVAILABLE_CREDIT_TEXT.equals(localName))
		{
			_availableCreditText = text;
		}
		else
		{
			// Independent ifs rather than else-if; the element names are distinct, so at most one
			// matches and an unknown name changes nothing. Text of a matching element outside any
			// card is stored as well but cleared when the next card starts.
			if (ELEMENT_ACCOUNT_ID.equals(localName))
			{
				_accountID = text;
			}
			if (ELEMENT_IS_STATUS_OK.equals(localName))
	    {
	      _isStatusOk = text;
	    }
			if (ELEMENT_SUB_ACCOUNT_ID.equals(localName))
	    {
	      _subAccountID = text;
	    }
			if (ELEMENT_BALANCE.equals(localName))
			{
				_balance = text;
			}
			if (ELEMENT_CURRENCY.equals(localName))
			{
				_currency = text;
			}
			if (ELEMENT_PROVIDER_NAME.equals(localName))
	    {
	      _providerName = text;
	    }
			if (ELEMENT_ACCOUNT_NAME.equals(localName))
	    {
	      _accountName = text;
	    }
			if (ELEMENT_MINIMUM.equals(localName))
	    {
	      _minimum = text;
	    }
			if (ELEMENT_DUE_DATE.equals(localName))
	    {
	      _dueDate = text;
	    }
			if (ELEMENT_AVAILABLE_CREDIT.equals(localName))
	    {
	      _availableCredit = text;
	    }
			if (ELEMENT_TOTAL_CREDIT.equals(localName))
	    {
	      _totalCredit = text;
	    }
			if (ELEMENT_USAGE_PERCENTAGE.equals(localName))
	    {
	      _usagePercentage = text;
	    }
			if (ELEMENT_MINIMUM_USAGE_PERCENTAGE.equals(localName))
	    {
	      _minPercentage = text;
	    }
			if (ELEMENT_APR.equals(localName))
	    {
	      _apr = text;
	    }
			
			if (ELEMENT_SINGLE_LINE.equals(localName))
	    {
	      _singleLine = text;
	    }
			if (ELEMENT_FIRST_LINE.equals(localName))
	    {
	      _firstLine = text;
	    }
			if (ELEMENT_SECOND_LINE.equals(localName))
	    {
	      _secondLine = text;
	    }
			if (ELEMENT_STATUS_TEXT.equals(localName))
	    {
	      _statusText = text;
	    }
			if (ELEMENT_STATUS_COLOR.equals(localName))
	    {
	      _statusColor = text;
	    }
		}
	}
	
	@Override
	public void doStartElement(String uri, String localName, String qName,
			Attributes attributes) 
	{
		if (ELEMENT_CARD.equals(localName))
		{
			// Clearing here keeps values from the previous card out of a card that omits an
			// element.
			clearCreditCardData();
		}
		else if (ELEMENT_CARD_SUMMARY.equals(localName))
		{
			// Each value is read from an attribute, and a missing attribute yields null from
			// Attributes.getValue; fields not set here, such as the label lines and status, stay
			// null.
			CreditCardBean totalBean = new CreditCardBean();
			totalBean.setAccountID(TOTAL_BEAN);
			totalBean.setAvailableCredit(attributes.getValue(ELEMENT_TOTAL_AVAILABLE));
			totalBean.setAvailableCreditText(attributes.getValue(ELEMENT_TOTAL_AVAILABLE_TEXT));
			totalBean.setBalance(attributes.getValue(ELEMENT_TOTAL_BALANCE));
			totalBean.setTotalCredit(attributes.getValue(ELEMENT_TOTAL_CREDIT_SUMMARY));
			totalBean.setMinimum(attributes.getValue(ELEMENT_TOTAL_MINIMUM));
			totalBean.setUsagePercentage(attributes.getValue(ELEMENT_TOTAL_USAGE_PERCENTAGE));
			totalBean.setCurrency(attributes.getValue(ELEMENT_TOTAL_CURRENCY));
			totalBean.setMinPercentage(attributes.getValue(ELEMENT_TOTAL_MINIMUM_PERCENTAGE));
			
			getData().setHeader(totalBean);
		}
	}
	/**
	 * Resets all twenty per-card fields to null; a new per-card field must be added here as well
	 * as in doEndElement, or its value would carry over between cards.
	 */
	private void clearCreditCardData() 
	{
		_accountID = null;
		_providerName = null;
		_accountName = null;
		_minimum = null;
		_dueDate = null;
		_balance = null;
		_availableCredit = null;
		_availableCreditText = null;
		_totalCredit = null;
		_usagePercentage = null;
		_apr = null;
		_currency = null;
		_minPercentage = null;
		_subAccountID = null;
		_isStatusOk = null;
		
		_singleLine = null;
    _firstLine = null;
    _secondLine = null;
    _statusText = null;
    _statusColor = null;
	}

	@Override
	public CreditCardsBean getData() 
	{
		return _data;
	}

	/**
	 * Created once per handler instance and returned by getData; every card parsed by this
	 * instance is added to it.
	 */
	private CreditCardsBean _data = new CreditCardsBean();
}
