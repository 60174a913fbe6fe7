/*
 * Turns a payments-summary XML stream into a BillsBean of bill entries, one BillBean per item
 * element. The base handler calls doStartElement when an element opens and doEndElement with the
 * element's name and value when it closes. Start events reset scratch state and create lists, and
 * end events copy values into fields. When an item closes, its collected fields and any
 * ProductConfigBean built from a nested bill-payment block are packed into a BillBean and appended
 * to the shared result. Nested Products, LookupFlows and LookupField blocks are built bottom-up
 * into lists that each enclosing bean takes by reference, so the order in which elements close
 * decides which list each bean gets.
 */
package com.elrezo.check.data.payments;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.billers.LookupFlowBean;
import com.elrezo.check.billpay.billers.LookupFlowFieldBean;
import com.elrezo.check.billpay.billers.ProductBean;
import com.elrezo.check.billpay.billers.ProductConfigBean;
import com.elrezo.check.data.payments.bill.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parse state lives in instance fields across callbacks, so one instance reads one document at a
 * time, and results build up in the object that getData returns.
 */
public class PaymentsSummarySaxHandler extends GenericAbstractSaxhandler<BillsBean> {
	
	/**
	 * Names are matched exactly and case-sensitively against element names, so an element named
	 * "Title" would not match "title".
	 */
	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_NORMALIZED_DATE = "normalized-date";
	private static final String ELEMENT_VALUE = "value";
	private static final String ELEMENT_CURRENCY = "currency";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_TYPE = "type";
	private static final String ELEMENT_MESSAGE = "message";
	private static final String ELEMENT_MESSAGE_COLOR = "message-color";
	private static final String ELEMENT_MINIMUM = "min-payment";
	private static final String ELEMENT_IS_STATUS_OK = "is-status-ok";
	private static final String ELEMENT_MANUAL = "manual";
	private static final String ELEMENT_PAYMENT_STATUS = "payment-status";
	private static final String ELEMENT_PROVIDER_ID = "provider-id";
	private static final String ELEMENT_PAYMENT_INIT_MSG = "payment-init-msg";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_BILL_KEY = "bill-key";
	private static final String ELEMENT_UNMASKED_NAME = "account-number-mask";
	private static final String ELEMENT_PHONE_NUMBER = "phone-number";
	private static final String ELEMENT_CITY = "city";
	private static final String ELEMENT_COUNTRY = "country";
	private static final String ELEMENT_ZIPCODE = "zipcode";
	private static final String ELEMENT_ADDRESS = "address";
	private static final String ELEMENT_FIRST_NAME = "firstName";
	private static final String ELEMENT_LAST_NAME = "lastName";
	private static final String ELEMENT_STATE = "state";
	private static final String ELEMENT_IS_CONFIGURED = "is-configured";
	private static final String ELEMENT_DO_INQUIRE = "do-inquire";
	private static final String ELEMENT_BILL_PAYMENT = "bill-payment";
	private static final String ELEMENT_REF_ID = "ref-id";
	private static final String ELEMENT_FORMATTED_DATE = "formatted-due-date";
	private static final String ELEMENT_IS_CC_ENABLED = "is-credit-card-enable";
	private static final String ELEMENT_IS_ACH_ENABLED = "is-ach-enable";
	private static final String ELEMENT_IS_DEBIT_CARD_ENABLE = "is-debit-card-enable";
	private static final String ELEMENT_IS_CC_SHOWN = "is-credit-card-shown";
	private static final String ELEMENT_IS_ACH_SHOWN = "is-ach-shown";
	private static final String ELEMENT_IS_DEBIT_CARD_SHOWN = "is-debit-card-shown";
	private static final String ELEMENT_IS_SUGGESTED_LINK_ACCOUNT = "suggest-link-account";
	private static final String ELEMENT_IS_PAYEE = "is-payee";
	private static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";
	private static final String ELEMENT_GROUP = "group";
	private static final String ELEMENT_SINGLE_LINE = "single-line";
	private static final String ELEMENT_FIRST_LINE = "first-line";
	private static final String ELEMENT_SECOND_LINE = "second-line";
	private static final String ELEMENT_STATUS_TEXT = "status-text";
	private static final String ELEMENT_STATUS_COLOR = "status-color";
	private static final String ELEMENT_PAYMENT_STATUS_TEXT = "payment-status-text";
	private static final String ELEMENT_PAYMENT_STATUS_COLOR = "payment-status-color";
	private static final String ELEMENT_BILL_DUE_DESCRIPTION = "bill-due-description";
	private static final String ELEMENT_SECONDARY_ZIPCODE = "secondaryZipcode";
	private static final String ELEMENT_BUTTON_TEXT = "button-text";
	private static final String ELEMENT_BUTTON_ACTION = "button-action";
	private static final String ELEMENT_FIRST_VALUE_TEXT = "first-value-text";
	private static final String ELEMENT_FIRST_VALUE_COLOR = "first-value-color";
	private static final String ELEMENT_FIRST_VALUE = "first-value";
	private static final String ELEMENT_SECOND_VALUE_TEXT = "second-value-text";
	private static final String ELEMENT_SECOND_VALUE_COLOR = "second-value-color";
	private static final String ELEMENT_SECOND_VALUE = "second-value";
	private static final String ELEMENT_IS_LOCAL_BILL = "is-local-payment";
	/**
	 * The biller configuration part of the feed uses capitalized names, unlike the hyphenated item
	 * fields above.
	 */
	private static final String ELEMENT_LOOKUP_FLOWS = "LookupFlows";
	private static final String ELEMENT_PRODUCTS = "Products";
	private static final String ELEMENT_LOOKUP_FLOW = "LookupFlow";
	private static final String ELEMENT_PRODUCT = "Product";
	private static final String ELEMENT_BILLER_ID = "BillerId";
	private static final String ELEMENT_BILLER_NAME = "BillerName";
	private static final String ELEMENT_PRODUCT_CODE = "ProductCode";
	private static final String ELEMENT_PRODUCT_NAME = "ProductName";
	private static final String ELEMENT_LOOKUP_FLOW_NAME = "LookupFlowName";
	private static final String ELEMENT_IS_ENABLED = "IsEnabled";
	private static final String ELEMENT_LOOKUP_FIELD = "LookupField";
	private static final String ELEMENT_LOOKUP_FIELDS = "LookupFields";
	private static final String ELEMENT_FIELD_NAME = "FieldName";
	private static final String ELEMENT_MINIMUM_FIELD_LENGTH = "MinimumFieldLength";
	private static final String ELEMENT_MAXIMUM_FIELD_LENGTH = "MaximumFieldLength";
	private static final String ELEMENT_FIELD_MASK = "FieldMask";
	private static final String ELEMENT_FIELD_ENTRY_INSTRUCTIONS = "FieldEntryInstructions";
	private static final String ELEMENT_DISPLAY_FIELD_NAME = "DisplayFieldName";
	private static final String ELEMENT_RAW_AMOUNT_DUE = "raw-amount-due";
	private static final String ELEMENT_RAW_MIN_AMOUNT_DUE = "raw-min-amount-due";

	/**
	 * Public so that other code can refer to the element that marks one bill entry.
	 */
	public static final String ELEMENT_ITEM = "item";
	
	/**
	 * Created once per handler and never replaced, so every item that closes during a parse is
	 * added to this same instance.
	 */
	BillsBean _billsBean = new BillsBean();
	
	private String _title;
	private String _description;
	private String _normalizedDate;
	private String _value;
	private String _currency;
	/**
	 * Starts as OTHER and is reset to OTHER at each item start, so a bill without a category
	 * element is built with OTHER rather than null.
	 */
	private Category _category = Category.OTHER;
	private String _type;
	private String _message;
	private String _messageColor;
	private String _min;
	private String _manual;
	private String _isStatusOk;
	private PaymentStatus _paymentStatus;
	private String _providerId;
	private String _refId;
	private String _paymentInitMsg;
	private String _unmaskedName;
	private String _accountNumberMask;
	private String _phoneNumber;
	private String _city;
	private String _country;
	private String _zipCode;
	private String _address;
	private String _firstName;
	private String _lastName;
	private String _state;
	private boolean _isConfigured;
	private String _doInquire;
	private String _billConfiguration;
	private String _formattedDate;
	private boolean _isAchEnabled;
	private boolean _isCCEnabled;
	private boolean _isDCEnabled;
	private boolean _isCcShown;
	private boolean _isAchShown;
	private boolean _isDcShown;
	private boolean _isSuggestLinkAccount;
	private boolean _isPayee;
	private String _accountID;
	private String _billKey;
	private String _subAccountID;
	private String _group;
	private String _singleLine;
	private String _firstLine;
	private String _secondLine;
	private String _statusText;
	private String _statusColor;
	private String _paymentStatusText;
	private String _paymentStatusColor;
	private String _billDueDescription;
	private String _secondaryZipCode;
	private String _firstValueText;
	private String _firstValueColor;
	/**
	 * Boxed so that a missing or unparseable first-value stays null instead of becoming zero.
	 */
	private Double _firstValue;
	private String _secondValueText;
	private String _secondValueColor;
	private Double _secondValue;
	private String _buttonText;
	private String _buttonAction;
	private boolean _isLocalBill;
	/**
	 * These three lists are the working containers for the nested biller configuration. They stay
	 * null until a Products or LookupFlows start creates them.
	 */
	private List<ProductBean> _productsList;
	private List<LookupFlowBean> _lookupFlowList;
	private List<LookupFlowFieldBean> _lookupFlowFieldList;
	/**
	 * Built when a bill-payment closes and read when the enclosing item closes. It is reset to
	 * null at each item start, so an item without a bill-payment gets a null config.
	 */
	ProductConfigBean productConfigBean;
	private String billerId;
	private String billerName;
	private String productCode;
	private String productName;
	/**
	 * The default is true, and each Product start restores it, so a product with no IsEnabled
	 * element counts as enabled.
	 */
	private Boolean enabled = true;
	private String fieldName;
	/**
	 * Boxed so that a field with no length element is set on its bean as null. Both lengths are
	 * cleared on each LookupField start.
	 */
	private Integer minFieldLength;
	private Integer maxFieldLength;
	private String fieldMask;
	private String fieldEntryInstructions;
	private String _displayFieldName;
	/**
	 * Parsed from raw-amount-due and raw-min-amount-due. They stay null when the element is absent
	 * or its text is not a number.
	 */
	private Double _rawAmountDue;
	private Double _rawMinAmountDue;
	private String lookupFlowName;
	/**
	 * Hold the raw text of first-value and second-value, so the text survives even when it does
	 * not parse as a number.
	 */
	private String _firstValueString;
	private String _secondValueString;
	

	/**
	 * Only six element names do anything on start. Every other element passes through here and is
	 * handled when it closes.
	 */
	@Override
	public void doStartElement(String namespaceURI, String localName,
			String name, Attributes atts) {
		if (ELEMENT_ITEM.equals(localName)) {
			// Resets every per-bill field so that values from the previous item cannot leak into
			// this one, such as a phone-number present only in the first item.
			clearPaymentsSummaryData();
		} else if (ELEMENT_BILL_PAYMENT.equals(localName)) {
			// Clears the biller-level fields before the block's children set them again.
			clearBillerData();
		} else if (ELEMENT_PRODUCTS.equals(localName)) {
			// A fresh list for each Products block. Each Product close appends to it, and the
			// bill-payment close hands this list to the config.
			_productsList = new ArrayList<>();
		} else if (ELEMENT_PRODUCT.equals(localName)) {
			enabled = true;
		} else if (ELEMENT_LOOKUP_FLOWS.equals(localName)) {
			// Both lists are replaced here, so lookup flows from an earlier block are not mixed
			// into this one. ProductBeans built earlier keep their references to the old list.
			_lookupFlowList = new ArrayList<>();
			_lookupFlowFieldList = new ArrayList<>();
		} else if (ELEMENT_LOOKUP_FIELD.equals(localName)) {
			// Resets the field properties, so a LookupField missing, say, FieldMask gets null
			// rather than the previous field's mask.
			clearFieldData();
		}
	}

	/**
	 * Stores each closing element's value in its matching field. The item, bill-payment, Product,
	 * LookupFlow and LookupField closes instead assemble beans from fields already collected.
	 * Child elements close before their parent, so the parent's bean sees all of its children's
	 * values.
	 */
	@Override
	protected void doEndElement(String elementName, String value) {

		if (ELEMENT_ITEM.equals(elementName)) {

			// Argument order must match the BillBean constructor exactly. Many parameters are
			// Strings, so swapping two of them still compiles but mixes up the fields.
			BillBean billBean = new BillBean(
					_billKey,
					_accountID,
					_title,
					_normalizedDate,
					_value,
					_currency,
					_category,
					_type,
					_message,
					_messageColor,
					_manual,
					_isStatusOk,
					_paymentStatus,
					_providerId,
					_paymentInitMsg,
					_unmaskedName,
					_phoneNumber,
					_city,
					_country,
					_zipCode,
					_secondaryZipCode,
					_address,
					_firstName,
					_lastName,
					_state,
					_billConfiguration,
					_refId,
					_formattedDate,
					_isAchEnabled,
					_isAchShown,
					_isCCEnabled,
					_isCcShown,
					_isDCEnabled,
					_isDcShown,
					_subAccountID,
					_group,
					_singleLine,
					_firstLine,
					_secondLine,
					_statusText,
					_statusColor,
					_paymentStatusText,
					_paymentStatusColor,
					_billDueDescription,
					_isSuggestLinkAccount,
					_isPayee
					);
			
			// These values go through setters rather than the constructor. Both the parsed doubles
			// and their raw text are copied.
			billBean.setButtonText(_buttonText);
			billBean.setButtonAction(_buttonAction);
			billBean.setFirstValueText(_firstValueText);
			billBean.setFirstValueColor(_firstValueColor);
			billBean.setSecondValueText(_secondValueText);
			billBean.setSecondValueColor(_secondValueColor);
			billBean.setFirstValue(_firstValue);
			billBean.setFirstValueString(_firstValueString);
			billBean.setSecondValueString(_secondValueString);
			billBean.setSecondValue(_secondValue);
			billBean.setLocalBill(_isLocalBill);
			// Null unless a bill-payment block closed inside this item after the item's start.
			billBean.setProductConfigBean(productConfigBean);
			billBean.setRawAmountDue(_rawAmountDue);
			billBean.setRawMinAmountDue(_rawMinAmountDue);
			
			// Appended in document order, and the result keeps growing across items.
			getData().add(billBean);
		}  else if (ELEMENT_BILL_DUE_DESCRIPTION.equals(elementName)) {
			_billDueDescription = value;
		} else if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
			_accountID = value;
		} else if (ELEMENT_SUB_ACCOUNT_ID.equals(elementName)) {
			_subAccountID = value;
		} else if (ELEMENT_GROUP.equals(elementName)) {
			_group = value;
		} else if (ELEMENT_BILL_KEY.equals(elementName)) {
			_billKey = value;
		} else if (ELEMENT_TITLE.equals(elementName)) {
			_title = value;
		} else if (ELEMENT_DESCRIPTION.equals(elementName)) {
			_description = value;
		} else if (ELEMENT_NORMALIZED_DATE.equals(elementName)) {
			_normalizedDate = value;
		} else if (ELEMENT_VALUE.equals(elementName)) {
			_value = value;
		} else if (ELEMENT_CURRENCY.equals(elementName)) {
			_currency = value;
		} else if (ELEMENT_CATEGORY.equals(elementName)) {
			// Turns the text into a Category here, replacing the OTHER default.
			_category = Category.getByDisplayName(value);
		} else if (ELEMENT_TYPE.equals(elementName)) {
			_type = value;
		} else if (ELEMENT_MESSAGE.equals(elementName)) {
			_message = value;
		} else if (ELEMENT_MESSAGE_COLOR.equals(elementName)) {
			_messageColor = value;
		} else if (ELEMENT_MINIMUM.equals(elementName)) {
			_min = value;
		} else if (ELEMENT_IS_STATUS_OK.equals(elementName)) {
			_isStatusOk = value;
		} else if (ELEMENT_MANUAL.equals(elementName)) {
			_manual = value;
		} else if (ELEMENT_PAYMENT_STATUS.equals(elementName)) {
			// Stored as the enum looked up from the text. The payment-status text and color are
			// kept in separate fields below.
			_paymentStatus = PaymentStatus.getByDisplayName(value);
		} else if (ELEMENT_PROVIDER_ID.equals(elementName)) {
			_providerId = value;
		} else if (ELEMENT_PAYMENT_INIT_MSG.equals(elementName)) {
			_paymentInitMsg = value;
		} else if (ELEMENT_UNMASKED_NAME.equals(elementName)) {
			// Sets both the name passed to BillBean and the mask passed to the config. A
			// bill-payment start clears the mask, so only a mask that closes after that start and
			// before bill-payment closes reaches the config.
			_unmaskedName = value;
			_accountNumberMask = value;
		} else if (ELEMENT_PHONE_NUMBER.equals(elementName)) {
			_phoneNumber = value;
		} else if (ELEMENT_CITY.equals(elementName)) {
			_city = value;
		} else if (ELEMENT_COUNTRY.equals(elementName)) {
			_country = value;
		} else if (ELEMENT_ZIPCODE.equals(elementName)) {
			_zipCode = value;
		} else if (ELEMENT_SECONDARY_ZIPCODE.equals(elementName)) {
			_secondaryZipCode = value;
		} else if (ELEMENT_ADDRESS.equals(elementName)) {
			_address = value;
		} else if (ELEMENT_FIRST_NAME.equals(elementName)) {
			_firstName = value;
		} else if (ELEMENT_LAST_NAME.equals(elementName)) {
			_lastName = value;
		} else if (ELEMENT_STATE.equals(elementName)) {
			_state = value;
		} else if (ELEMENT_IS_CONFIGURED.equals(elementName)) {
			// Boolean.parseBoolean gives true only for "true", in any case; "yes" or "1" give
			// false. The other boolean flags below follow the same rule.
			_isConfigured = Boolean.parseBoolean(value);
		} else if (ELEMENT_DO_INQUIRE.equals(elementName)) {
			_doInquire = value;
		} else if (ELEMENT_REF_ID.equals(elementName)) {
			_refId = value;
		} else if (ELEMENT_FORMATTED_DATE.equals(elementName)) {
			_formattedDate = value;
		} else if (ELEMENT_IS_ACH_ENABLED.equals(elementName)) {
			_isAchEnabled = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_ACH_SHOWN.equals(elementName)) {
			_isAchShown = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_CC_ENABLED.equals(elementName)) {
			_isCCEnabled = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_CC_SHOWN.equals(elementName)) {
			_isCcShown = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_DEBIT_CARD_ENABLE.equals(elementName)) {
			_isDCEnabled = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_DEBIT_CARD_SHOWN.equals(elementName)) {
			_isDcShown = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_SUGGESTED_LINK_ACCOUNT.equals(elementName)) {
			_isSuggestLinkAccount = Boolean.parseBoolean(value);
		} else if (ELEMENT_IS_PAYEE.equals(elementName)) {
			_isPayee = Boolean.parseBoolean(value);
		} else if (ELEMENT_SINGLE_LINE.equals(elementName)) {
			_singleLine = value;
		} else if (ELEMENT_FIRST_LINE.equals(elementName)) {
			_firstLine = value;
		} else if (ELEMENT_SECOND_LINE.equals(elementName)) {
			_secondLine = value;
		} else if (ELEMENT_STATUS_TEXT.equals(elementName)) {
			_statusText = value;
		} else if (ELEMENT_STATUS_COLOR.equals(elementName)) {
			_statusColor = value;
		} else if (ELEMENT_PAYMENT_STATUS_TEXT.equals(elementName)) {
			_paymentStatusText = value;
		} else if (ELEMENT_PAYMENT_STATUS_COLOR.equals(elementName)) {
			_paymentStatusColor = value;
		} else if (ELEMENT_BUTTON_TEXT.equals(elementName)) {
			_buttonText = value;
		} else if (ELEMENT_BUTTON_ACTION.equals(elementName)) {
			_buttonAction = value;
		} else if (ELEMENT_FIRST_VALUE.equals(elementName)) {
			// The raw text is stored first, so it is kept even when parsing fails.
			_firstValueString = value;
			// A value that Double.valueOf rejects, such as "N/A", leaves _firstValue at its
			// earlier value, which is null after an item start. For example, "12.50" gives 12.5.
			try {
				_firstValue = Double.valueOf(value);
			} catch (Exception e) {
			}
		} else if (ELEMENT_FIRST_VALUE_TEXT.equals(elementName)) {
			_firstValueText = value;
		} else if (ELEMENT_FIRST_VALUE_COLOR.equals(elementName)) {
			_firstValueColor = value;
		} else if (ELEMENT_SECOND_VALUE.equals(elementName)) {
			// Handled like first-value: the text is always kept, and the number is set only when
			// it parses.
			_secondValueString = value;
			try {
				_secondValue = Double.valueOf(value);
			} catch (Exception e) {
			}
		} else if (ELEMENT_SECOND_VALUE_TEXT.equals(elementName)) {
			_secondValueText = value;
		} else if (ELEMENT_SECOND_VALUE_COLOR.equals(elementName)) {
			_secondValueColor = value;
		} else if (ELEMENT_IS_LOCAL_BILL.equals(elementName)) {
			// Boolean.valueOf(String) follows the same rule as parseBoolean, so only "true", in
			// any case, sets the flag.
			_isLocalBill =  Boolean.valueOf(value);
		} else if (ELEMENT_BILL_PAYMENT.equals(elementName)){
			// Built from the biller fields collected since the bill-payment start. The config is
			// held until the enclosing item closes.
			productConfigBean = new ProductConfigBean();
			productConfigBean.setBillerId(billerId);
			productConfigBean.setBillerName(billerName);
			productConfigBean.setProductBeans(_productsList);
			productConfigBean.setProductBeans(_productsList);
			productConfigBean.setConfigured(_isConfigured);
			productConfigBean.setAccountNumberMask(_accountNumberMask);
			productConfigBean.setDoInquire(_doInquire);
			productConfigBean.setBillKey(_billKey);
		} else if(ELEMENT_PRODUCT.equals(elementName)){
			// The product takes the current lookup flow list by reference, so its flows must close
			// before the Product closes. productCode and productName are not cleared between
			// products, so a product missing ProductCode keeps the previous product's code.
			ProductBean productBean = new ProductBean();
			productBean.setProductCode(productCode);
			productBean.setProductName(productName);
			productBean.setEnabled(enabled);
			productBean.setLookupFlowBeans(_lookupFlowList);
			// _productsList must already have been created by a Products start. A Product outside
			// one would throw NullPointerException here.
			_productsList.add(productBean);
		} else if(ELEMENT_LOOKUP_FLOW.equals(elementName)){
			// Each flow takes the current field list, and then a new list is started so the next
			// flow's fields stay separate. For example, flow A with fields x and y followed by
			// flow B with z gives A with [x, y] and B with [z].
			LookupFlowBean lookupFlowBean = new LookupFlowBean();
			lookupFlowBean.setLookupFlowName(lookupFlowName);
			lookupFlowBean.setLookupFlowFieldBeans(_lookupFlowFieldList);
			_lookupFlowList.add(lookupFlowBean);
			_lookupFlowFieldList = new ArrayList<>();
		} else if(ELEMENT_LOOKUP_FIELD.equals(elementName)){
			// Built from the values gathered since this LookupField opened, and appended to the
			// list that the next LookupFlow close will take.
			LookupFlowFieldBean fieldBean = new LookupFlowFieldBean();
			fieldBean.setFieldName(fieldName);
			fieldBean.setMinFieldLength(minFieldLength);
			fieldBean.setMaxFieldLEngth(maxFieldLength);
			fieldBean.setFieldMask(fieldMask);
			fieldBean.setFieldEntryInstructions(fieldEntryInstructions);
			fieldBean.setDisplayFieldName(_displayFieldName);
			_lookupFlowFieldList.add(fieldBean);
		} else if(ELEMENT_BILLER_ID.equals(elementName)){
				billerId = value;
		} else if(ELEMENT_BILLER_NAME.equals(elementName)){
			billerName = value;
		} else if(ELEMENT_PRODUCT_CODE.equals(elementName)){
			productCode = value;
		} else if(ELEMENT_PRODUCT_NAME.equals(elementName)){
			productName = value;
		} else if(ELEMENT_LOOKUP_FLOW_NAME.equals(elementName)){
			lookupFlowName = value;
		} else if(ELEMENT_IS_ENABLED.equals(elementName)){
			// This is true only for the text "true", in any case. Each Product start resets the
			// field to true, so a product without IsEnabled counts as enabled.
			enabled = Boolean.parseBoolean(value);
		} else if(ELEMENT_FIELD_NAME.equals(elementName)){
			fieldName = value;
		} else if(ELEMENT_MINIMUM_FIELD_LENGTH.equals(elementName)){
			// Integer.parseInt throws NumberFormatException on text such as "" or "ten". Unlike
			// the double fields, nothing here catches it, so the exception leaves the handler.
			minFieldLength = Integer.parseInt(value);
		} else if(ELEMENT_MAXIMUM_FIELD_LENGTH.equals(elementName)){
			maxFieldLength = Integer.parseInt(value);
		} else if(ELEMENT_FIELD_MASK.equals(elementName)){
			fieldMask = value;
		} else if(ELEMENT_FIELD_ENTRY_INSTRUCTIONS.equals(elementName)){
			fieldEntryInstructions = value;
		} else if(ELEMENT_UNMASKED_NAME.equals(elementName)){
			_accountNumberMask = value;
		} else if(ELEMENT_DISPLAY_FIELD_NAME.equals(elementName)){
			_displayFieldName = value;
		} else if(ELEMENT_RAW_AMOUNT_DUE.equals(elementName)){
			// Failed parses are swallowed, so the field stays null as set at item start.
			try {
				_rawAmountDue = Double.valueOf(value);
			} catch (Exception e) {}
		} else if(ELEMENT_RAW_MIN_AMOUNT_DUE.equals(elementName)){
			try {
				_rawMinAmountDue = Double.valueOf(value);
			} catch (Exception e) {}
		}
	}

	/**
	 * Called on each item start. It resets every field an item feeds into BillBean, plus
	 * productConfigBean. The biller id and name, the account mask, and the product and
	 * lookup-field values are left alone because they have their own resets.
	 */
	private void clearPaymentsSummaryData() {
		_billKey = null;
		_accountID = null;
		_title = null;
		_description = null;
		_normalizedDate = null;
		_value = null;
		_currency = null;
		// Restores the default rather than null, matching the field's initial value.
		_category = Category.OTHER;
		_type = null;
		_message = null;
		_messageColor = null;
		_manual = null;
		_min = null;
		_isStatusOk = null;
		_providerId = null;
		_paymentInitMsg = null;
		_unmaskedName = null;
		_phoneNumber = null;
		_city = null;
		_country = null;
		_zipCode = null;
		_secondaryZipCode = null;
		_address = null;
		_firstName = null;
		_lastName = null;
		_state = null;
		_isConfigured = false;
		_doInquire = null;
		_billConfiguration = null;
		_refId = null;
		_formattedDate = null;
		_isAchEnabled = false;
		_isCCEnabled = false;
		_isDCEnabled = false;
		_isAchShown = false;
		_isCcShown = false;
		_isDcShown = false;
		_subAccountID = null;
		_group = null;
		_singleLine = null;
        _firstLine = null;
		_secondLine = null;
		_statusText = null;
		_statusColor = null;
		_billDueDescription = null;
		_paymentStatusText = null;
		_paymentStatusColor = null;
		_buttonText = null;
		_buttonAction = null;
		_firstValueText = null;
		_firstValueColor = null;
		_firstValue = null;
		_firstValueString = null;
		_rawAmountDue = null;
		_rawMinAmountDue = null;
		_secondValueText = null;
		_secondValueColor = null;
		_secondValue = null;
		_secondValueString = null;
		_isLocalBill = false;
		_paymentStatus = null;
		// Nulled so that a config from an earlier item is not attached to this one.
		productConfigBean = null;
	}

	/**
	 * Called on each bill-payment start. It clears only what the biller config reads.
	 */
	private void clearBillerData() {
		billerId = null;
		billerName = null;
		_isConfigured = false;
		_doInquire = null;
		_accountNumberMask = null;
	}

	/**
	 * Called on each LookupField start, before that field's children set these values again.
	 */
	private void clearFieldData() {
		fieldName = null;
		minFieldLength = null;
		maxFieldLength = null;
		fieldMask = null;
		fieldEntryInstructions = null;
		_displayFieldName = null; 
	}


	/**
	 * Returns the same accumulating instance on every call, so calling it during a parse shows
	 * only the items closed so far.
	 */
	@Override
	public BillsBean getData() {		
		return _billsBean;
	}

	/**
	 * Returns the ref-id of the most recently parsed item, or the value set through setRefId after
	 * it. Each item start resets it to null.
	 */
	public String getRefId() {
		return _refId;
	}

	public void setRefId(String refId) {
		this._refId = refId;
	}

}
