/*
 * Builds a PaymentMethodsBean list from SAX events for a payment-methods XML document.
 * doStartDocument installs an empty list, and the start of each payment-method,
 * credit-card-payment-method or debit-card-payment-method element clears the per-method fields and
 * sets its type. doEndElement copies each child element's text into those fields, and the end of
 * the enclosing method element turns them into one PaymentMethodBean appended to the list. Routing
 * options and provider details are gathered the same way and committed when their own wrapper
 * element ends, so child elements must close before their wrapper does.
 */
package com.elrezo.check.billpay.method;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.reports.Event;

import org.xml.sax.Attributes;

/**
 * All parse state lives in instance fields shared by the start and end callbacks, so one instance
 * can follow only one document at a time.
 */
public class PaymentMethodsSaxHandler extends GenericAbstractSaxhandler<PaymentMethodsBean> {

	private static final String LOG_TAG = "PaymentMethodsSaxHandler";
	/**
	 * Element names are compared with String.equals, so matching is exact and case-sensitive and
	 * takes no account of where the element is nested.
	 */
	private static final String ELEMENT_CREDIT_CARD_PAYMENT_METHOD = "credit-card-payment-method";
	private static final String ELEMENT_DEBIT_CARD_PAYMENT_METHOD = "debit-card-payment-method";
	private static final String ELEMENT_SKIP_ROUTING_NUMBER = "skip-routing-number";
	private static final String ELEMENT_SKIP_CREDIT_CARD_NUMBER = "skip-credit-card-number";
	private static final String ELEMENT_ROUTING_NUMBER_OPTION = "routing-number-option";
	private static final String ELEMENT_ROUTING_NUMBER_ALIAS = "routing-number-alias";
	private static final String ELEMENT_ROUTING_NUMBER_VALUE = "routing-number-value";
	private static final String ELEMENT_ROUTING_OPTION_HEADER = "routing-option-header";
	private static final String ELEMENT_SKIP_ACCOUNT_NUMBER = "skip-account-number";
	private static final String ELEMENT_PAYMENT_METHOD = "payment-method";
	private static final String ELEMENT_CURRNECY = "currency";
	private static final String ELEMENT_BALANCE = "balance";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";
	private static final String ELEMENT_ACCOUNT_LABEL = "account-label";
	private static final String ELEMENT_ACCOUNT_CLASS = "account-class";
	private static final String ELEMENT_IS_STATUS_OK = "is-status-ok";
	private static final String ELEMENT_SUB_ACCOUNT_NUMBER = "sub-account-number";
	private static final String ELEMENT_IS_CONFIGURED = "is-configured";
	private static final String ELEMENT_ACCOUNT_CLASS_DESCRIPTION = "account-class-description";
	private static final String ELEMENT_SINGLE_LINE = "single-line";
	private static final String ELEMENT_FIRST_LINE = "first-line";
	private static final String ELEMENT_SECOND_LINE = "second-line";
	private static final String ELEMENT_PAYMENT_METHOD_STATUS = "payment-method-status";
	private static final String ELEMENT_OWE_AMOUNT_VALUE = "owe-amount-value";
	private static final String ELEMENT_OWE_AMOUNT_CURRENCY = "owe-amount-currency";
	private static final String ELEMENT_IS_ANONYMOUS = "is-anonymous";
	private static final String ELEMENT_IS_LAST_PAYMENT_METHOD = "is-last-payment-method";
	private static final String ELEMENT_SUGGEST_LINK_ACCOUNT = "suggest-link-account";

	/**
	 * The provider child names such as username and password are matched wherever they appear, so
	 * any element with one of these names sets the provider fields.
	 */
	private static final String ELEMENT_PROVIDER = "provider";
	private static final String ELEMENT_PROVIDER_ID = "provider-id";
	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	private static final String ELEMENT_PROVIDER_CATGORY = "provider-category";
	private static final String ELEMENT_PROVIDER_USER_NAME = "username";
	private static final String ELEMENT_PROVIDER_PASS_WORD = "password";
	private static final String ELEMENT_PROVIDER_CUSTOM1 = "custom1";
	private static final String ELEMENT_PROVIDER_CUSTOM2 = "custom2";

	/**
	 * Per-method values that collect while a method element is open; clearPaymentMethodData resets
	 * them before the next one.
	 */
	private String _singleLine;
	private String _firstLine;
	private String _secondLine;
	protected String _oweAmountValue;
	protected String _oweAmountCurrency;
	protected PaymentMethodStatus _paymentMethodStatus;
	protected boolean _configured;
	protected String _accountClassDesc;
	protected String _subAccountNumber;
	protected boolean _isStatusOk;
	protected String _accountClass;
	protected String _currency;
	protected String _balance;
	protected String _accountId;
	protected String _providerName;
	private boolean _skipAccountNumber;
	/**
	 * Remains UNKNOWN until one of the three method start elements sets ACH, CREDIT_CARD or
	 * DEBIT_CARD.
	 */
	private PaymentMethodType _paymentMethodType = PaymentMethodType.UNKNOWN;
	private PaymentMethodsBean _list;
	/**
	 * Created lazily, either by a header or by the first complete option, so it stays null for a
	 * method that has neither and the bean then receives null.
	 */
	private SelectionOptions _routingSelectionOptions;
	private String _routingOptionHeader;
	/**
	 * Alias and value of the routing option now open, held until routing-number-option ends.
	 */
	private String _routingNumberValue;
	private String _routingNumberAlias;
	private boolean _skipRoutingNumber;
	private boolean _skipCreditCardNumber;
	private boolean _isAnonymous;
	private boolean _isLastPaymentMethod;
	private boolean _isSuggestLink = false;
	protected String _subAccountId;

	/**
	 * Provider pieces, turned into a ProviderBean only when the provider element ends.
	 */
	private String _provderElementName = null;
	/**
	 * A value of 0 means no provider id has been parsed for the current method.
	 */
	private int _provderElementId = 0;
	private String _provderElementType =  null;
	private String _provderElementCategory =  null;
	private String _provderElementUsername =  null;
	private String _provderElementPassword =  null;
	private String _provderElementCustom1 =  null;
	private String _provderElementCustom2 =  null;
	/**
	 * Remains null unless a provider element has ended since the last reset.
	 */
	private ProviderBean _provider = null;

	@Override
	public void doStartDocument() {
		// A fresh list for each parse, so a handler reused for a second document does not add to
		// the first one's results.
		setData( new PaymentMethodsBean());
	}

	@Override
	public void doStartElement(String namespaceURI,
									   String localName, String qName, Attributes atts) {
		if (ELEMENT_PAYMENT_METHOD.equals(localName)){
			// reset data before a new payment method
			this.clearPaymentMethodData();
			// The type is set after the clear because clearPaymentMethodData resets it to UNKNOWN.
			_paymentMethodType = PaymentMethodType.ACH;
		}
		else if( ELEMENT_CREDIT_CARD_PAYMENT_METHOD.equals( localName)){
			// reset data before a new payment method
			this.clearPaymentMethodData();
			_paymentMethodType = PaymentMethodType.CREDIT_CARD;
		}
		else if( ELEMENT_DEBIT_CARD_PAYMENT_METHOD.equals( localName)){
			// reset data before a new payment method
			this.clearPaymentMethodData();
			_paymentMethodType = PaymentMethodType.DEBIT_CARD;
		}


	}


	/**
	 * DoEndElement just serves for endElement event delivery.
	 */
	@Override
	protected void doEndElement(String elementName, String value) {
		ClientLog.v(LOG_TAG, "elementName=" + elementName);

		// Fields are not cleared after a bean is built; the next method's start element clears
		// them.
		if( ELEMENT_PAYMENT_METHOD.equals( elementName)){
			createAndAddBean();
		}
		else if( ELEMENT_CREDIT_CARD_PAYMENT_METHOD.equals( elementName)){
			createAndAddBean();
		}
		else if( ELEMENT_DEBIT_CARD_PAYMENT_METHOD.equals( elementName)){
			createAndAddBean();
		}
		else if( ELEMENT_SKIP_ACCOUNT_NUMBER.equals( elementName)){
			// Boolean.valueOf(String) is true only for "true" in any case, so "TRUE" gives true
			// while "yes", "1", "" or null give false.
			_skipAccountNumber = Boolean.valueOf( value);
		}
		// case of routing selection option
		else if (ELEMENT_ROUTING_OPTION_HEADER.equals(elementName)) {
			// Creating the options here lets the header come before any option and still be kept.
			_routingOptionHeader = value;
			if( _routingSelectionOptions == null){
				_routingSelectionOptions = new SelectionOptions();
			}
			_routingSelectionOptions.setHeader( _routingOptionHeader);
				
		}
		// case of routing number value
		else if (ELEMENT_ROUTING_NUMBER_VALUE.equals(elementName)) {
			_routingNumberValue = value;
				
		}
		// case of routing number alias
		else if (ELEMENT_ROUTING_NUMBER_ALIAS.equals(elementName)) {
			_routingNumberAlias = value;
				
		}
		// case of routing number option
		else if (ELEMENT_ROUTING_NUMBER_OPTION.equals(elementName)) {
			// TextUtils.isEmpty treats both null and "" as empty. If alias "Main" arrives with no
			// value, nothing is added and an event is sent instead, with the account id and
			// configured flag parsed so far; these may still be null or false when account-id or
			// is-configured appear later in the method.
			if( TextUtils.isEmpty( _routingNumberAlias) || TextUtils.isEmpty( _routingNumberValue)){

				// report the partial routing option
				Reporter reporter = Reporter.getInstance( null);
				if( reporter != null){
		        	Event event =
		        			new Event( "A-PartialRoutingNumberOption").
		        			addSubEventParam( "partialAccountID ", _accountId);
		        			// The configured flag is sent as 1 or 0 rather than as a boolean.
		        			event.addSubEventParam( "isConfigured ", _configured ? 1 : 0);
		        	reporter.reportEvent( event);
				}
			}
			else{
				if( _routingSelectionOptions == null){
					_routingSelectionOptions = new SelectionOptions();
				}
				_routingSelectionOptions.put(_routingNumberAlias, _routingNumberValue);
			}
				
			// Clearing both parts means the next option cannot inherit a value; otherwise an
			// option carrying only an alias after a complete one would pair with the earlier
			// value.
			_routingNumberValue = null;
			_routingNumberAlias = null;
				
		}
		else if( ELEMENT_SKIP_ROUTING_NUMBER.equals( elementName)){
			_skipRoutingNumber = Boolean.valueOf( value);
		}
		else if( ELEMENT_SKIP_CREDIT_CARD_NUMBER.equals( elementName)){
			_skipCreditCardNumber = Boolean.valueOf( value);
		}
		else if( ELEMENT_IS_ANONYMOUS.equals( elementName)){
			_isAnonymous = Boolean.valueOf( value);
		}
		else if( ELEMENT_IS_LAST_PAYMENT_METHOD.equals( elementName)){
			_isLastPaymentMethod = Boolean.valueOf( value);
		}
		else if( ELEMENT_ACCOUNT_ID.equals( elementName)){
			_accountId = value;
		}
		else if( ELEMENT_SUB_ACCOUNT_ID.equals( elementName)){
			_subAccountId = value;
		}
		else if( ELEMENT_BALANCE.equals( elementName)){
			_balance = value;
		}
		else if( ELEMENT_CURRNECY.equals( elementName)){
			_currency = value;
		}
		else if( ELEMENT_ACCOUNT_LABEL.equals( elementName)){
			// The account-label text is kept in _providerName, which fills that slot of the bean
			// constructor.
			_providerName = value; 
		}
		else if( ELEMENT_ACCOUNT_CLASS.equals( elementName)){
			_accountClass = value;
		}
		else if( ELEMENT_IS_STATUS_OK.equals( elementName)){
			// parseBoolean follows the same rule as valueOf: only a case-insensitive "true" gives
			// true.
			_isStatusOk = Boolean.parseBoolean( value);
		}
		else if( ELEMENT_SUB_ACCOUNT_NUMBER.equals( elementName)){
			_subAccountNumber = value;
		}
		else if( ELEMENT_IS_CONFIGURED.equals( elementName)){
			_configured = Boolean.parseBoolean( value);
		}
		else if( ELEMENT_ACCOUNT_CLASS_DESCRIPTION.equals( elementName)){
			_accountClassDesc = value;
		}
		else if( ELEMENT_SINGLE_LINE.equals( elementName)){
			_singleLine = value;
		}
		else if( ELEMENT_FIRST_LINE.equals( elementName)){
			_firstLine = value;
		}
		else if( ELEMENT_SECOND_LINE.equals( elementName)){
			_secondLine = value;
		}
		else if( ELEMENT_PAYMENT_METHOD_STATUS.equals( elementName)){
			_paymentMethodStatus = PaymentMethodStatus.getByKey( value);
		}
		else if( ELEMENT_OWE_AMOUNT_VALUE.equals( elementName)){
			_oweAmountValue = value;
		}
		else if( ELEMENT_OWE_AMOUNT_CURRENCY.equals( elementName)){
			_oweAmountCurrency = value;
		}
		else if( ELEMENT_SUGGEST_LINK_ACCOUNT.equals( elementName)) {
			_isSuggestLink = Boolean.parseBoolean(value);
		}
		else if( ELEMENT_PROVIDER_ID.equals( elementName)){
			// Integer.parseInt throws for null, empty, non-numeric or out-of-int-range text such
			// as "12a" or "3000000000".
			try{
				_provderElementId = Integer.parseInt( value);
			}
			catch (Exception e){
				// keep the previous id on a bad value
			}
		}
		else if( ELEMENT_PROVIDER_NAME.equals( elementName)){
			_provderElementName = value;
		}
		else if( ELEMENT_PROVIDER_CATGORY.equals( elementName)){
			_provderElementCategory = value;
		}
		else if( ELEMENT_PROVIDER_USER_NAME.equals( elementName)){
			_provderElementUsername = value;
		}
		else if( ELEMENT_PROVIDER_PASS_WORD.equals( elementName)){
			_provderElementPassword = value;
		}
		else if( ELEMENT_PROVIDER_CUSTOM1.equals( elementName)){
			_provderElementCustom1 = value;
		}
		else if( ELEMENT_PROVIDER_CUSTOM2.equals( elementName)){
			_provderElementCustom2 = value;
		}
		else if( ELEMENT_PROVIDER.equals( elementName)){
			// The bean is built from whatever provider fields are set at this point. Those fields
			// are not cleared afterwards, so a second provider element in the same method picks up
			// any value it does not supply from the first.
			_provider = new ProviderBean(_provderElementName,
									_provderElementId,
									_provderElementType,
									_provderElementCategory,
									_provderElementUsername,
									_provderElementPassword,
									_provderElementCustom1,
									_provderElementCustom2);
		}
	}

	
	// =====================================================================
	// Create a bean
	// =====================================================================
	protected void createAndAddBean(){
		// create a new bean of a list
		
		PaymentMethodBean bean = new PaymentMethodBean(
				_accountId, _subAccountId,
				_isStatusOk, _providerName, _accountClass, _subAccountNumber,
				_balance, _currency, _configured, _accountClassDesc, _singleLine,
				_firstLine, _secondLine, _paymentMethodStatus, _oweAmountValue,
				_oweAmountCurrency, _skipAccountNumber, _skipRoutingNumber,
				_routingSelectionOptions, _skipCreditCardNumber, _paymentMethodType,
				_isAnonymous, _isLastPaymentMethod, _isSuggestLink, _provider);

		
		
		// This depends on doStartDocument having run. Otherwise getData returns null and add
		// throws a NullPointerException.
		PaymentMethodsBean paymentMethodsBean = this.getData();
		paymentMethodsBean.add( bean);
	}

	
	// =====================================================================
	// clear payment method data
	// =====================================================================
	protected void clearPaymentMethodData() {
		// Runs at the start of every method element, so a value missing from one method is never
		// taken from the previous method.
		_currency = null;
		_balance = null;
		_accountId = null;
		_subAccountId = null;
		_accountClass = null;
		_providerName = null;
		_isStatusOk = false;
		_subAccountNumber = null;
		_configured = false;
		_accountClassDesc = null;
		_paymentMethodStatus = null;
		_oweAmountCurrency = null;
		_oweAmountValue = null;
		_skipAccountNumber = false;
		_skipRoutingNumber = false;
		_skipCreditCardNumber = false;
		_paymentMethodType = PaymentMethodType.UNKNOWN;
		_routingSelectionOptions = null;
		_routingOptionHeader = null;
		_singleLine = null;
		_firstLine = null;
		_secondLine = null;
		_isAnonymous = false;
		_isLastPaymentMethod = false;
		// The provider and its pieces are reset together, so a method without a provider element
		// passes null to the bean.
		_provider = null;
		_isSuggestLink = false;

		_provderElementName = null;
		_provderElementId = 0;
		_provderElementType =  null;
		_provderElementCategory =  null;
		_provderElementUsername =  null;
		_provderElementPassword =  null;
		_provderElementCustom1 =  null;
		_provderElementCustom2 =  null;
	}

	
	// #############################################################
	private void setData(PaymentMethodsBean data){
		// Only the reference is replaced, so a list returned by an earlier getData call is left as
		// it was.
		this._list = data;
	}
	@Override
	public PaymentMethodsBean getData() {
		// Returns the list being filled. Before doStartDocument it is null, and during a parse it
		// may be only partly filled.
		return this._list;
	}
}
