/*
 * Holds one bill's data as a serializable, mostly mutable value object: identity and amount
 * strings, address and name fields, display texts and colors, payment-method flags, and optional
 * product configuration. The due date is kept as "MM/dd/yy" text that getDueDateAsDate parses
 * through one shared static formatter, and the Calendar and Timestamp getters build on that parse.
 * Product configuration feeds getLookupFlow, which searches the first product's lookup flows
 * through findLookupFlow, and getProviderBean builds a ProviderBean from the flow named
 * "ProviderCredentials". equals and hashCode cover nearly every field, so a bean must not be
 * changed while it is stored as a map key or set element.
 */
package com.elrezo.check.data.payments;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.check.billpay.OrccMappedProviderModel;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.billers.LookupFlowBean;
import com.elrezo.check.billpay.billers.LookupFlowFieldBean;
import com.elrezo.check.billpay.billers.ProductBean;
import com.elrezo.check.billpay.billers.ProductConfigBean;
import com.elrezo.check.billpay.localBill.LocalBillBean;
import com.elrezo.check.data.payments.bill.Category;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BillBean implements Serializable {
	/**
	 * Changing this number makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private static String LOG_TAG = "PaymentItemBean";
	/**
	 * One formatter shared by every instance. SimpleDateFormat keeps internal parsing state and is
	 * not thread-safe, so every use below locks on it. Being static, it is not part of the
	 * serialized form. It takes the default time zone and locale when the class loads, so both
	 * parsing and formatting use that zone.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat(
			"MM/dd/yy");

	/**
	 * One of the equality fields; nothing in this class requires it to be unique or non-null.
	 */
	private String billKey;
	private String accountID;
	private String title;
	/**
	 * Due date as MM/dd/yy text; the date getters parse it again on every call rather than caching
	 * a Date.
	 */
	private String normalizedDate;
	/**
	 * Amount due as text, parsed on demand by getValueDouble; nothing here keeps it in step with
	 * _rawAmountDue.
	 */
	private String value;
	private String currency;
	/**
	 * Compared by reference in equals; isCreditCard tests it against CREDIT_CARDS.
	 */
	private Category category;
	private String type;
	private String message;
	private String messageColor;
	// "True" or "False"
	private String manual;
	// "True" or "False"
	private String isStatusOK;
	/**
	 * Compared by reference in equals, like category.
	 */
	private PaymentStatus paymentStatus;
	// ProviderID of the bill
	private String providerId;
	/**
	 * Plain stored text; beyond its accessors it appears only in equals and hashCode.
	 */
	private String paymentInitMsg;
	// The name of the bill after unmasking
	private String unmaskedName;
	// Phone number for the bill, if available
	private String phoneNumber;
	// Address details for the bill
	private String city;
	/**
	 * Address parts are independent strings, stored without validation or formatting and each
	 * compared separately in equals.
	 */
	private String country;
	private String zipCode;
	private String secondaryZipCode;
	private String address;
	private String firstName;
	private String lastName;
	private String state;
	/**
	 * Raw configuration text set by the long constructor. It is not parsed here and is unrelated
	 * to _productConfigBean, which only its own setter fills.
	 */
	private String _billConfiguration;
	/**
	 * Source of lookup flows for getLookupFlow and getProviderBean. Neither constructor sets it,
	 * so both methods return null until setProductConfigBean is called.
	 */
	private ProductConfigBean _productConfigBean;
	private String _refId;
	/**
	 * Stored apart from normalizedDate; neither setter updates the other, so the two can disagree.
	 */
	private String formattedDate;
	/**
	 * Enabled and shown flags are stored independently for ACH, credit card and debit card;
	 * nothing here forces a shown method to be enabled or the reverse.
	 */
	private boolean _achEnabled;
	private boolean _achShown;
	/**
	 * Read by isAnyCardEnabled and isAllCardsEnabled together with _dcEnabled.
	 */
	private boolean _cCEnabled;
	private boolean _ccShown;
	/**
	 * Has only a private setter, so once constructed it keeps the long constructor's value, or
	 * false after the no-argument constructor.
	 */
	private boolean _isSuggestLinkAccount;
	private String _subAccountID;
	private String _group;
	private String _secondLine;
	private String _singleLine;
	private String _firstLine;
	private String _statusText;
	private String _statusColor;
	private String _paymentStatusText;
	private String _paymentStatusColor;
	private String _buttonAction;
	private String _buttonText;
	private String _firstValueText;
	private String _firstValueColor;
	private String _secondValueText;
	private String _secondValueColor;
	/**
	 * Numeric values kept apart from the matching text, color and string fields; none of these is
	 * derived from another in this class.
	 */
	private Double _firstValue;
	private Double _secondValue;
	private boolean _dcEnabled;
	private boolean _dcShown;
	private String _firstValueString;
	private String _secondValueString;
	/**
	 * Both flags feed the label choice in getMixPanelType, where payee is tested before local
	 * bill.
	 */
	private boolean _isLocalBill;
	private boolean _isPayee;
	/**
	 * The one field left out of both equals and hashCode, so two beans that differ only in
	 * tracking ID are equal.
	 */
	private String _trackingID;
	private String _billDueDescription;
	/**
	 * Compared by reference in equals while hashed through its own hashCode.
	 */
	private OrccMappedProviderModel _orccMappedProviderModel;
	/**
	 * Starts at REGULAR; neither constructor changes it, so only setPaymentItemType gives another
	 * value.
	 */
	private PaymentItemType _paymentItemType = PaymentItemType.REGULAR;
	/**
	 * Set independently of _isLocalBill; a bean can hold local bill data with the flag false, or
	 * the flag true with no data.
	 */
	private LocalBillBean _localBillBean;

	// Amount due as double - not formatted
	private Double _rawAmountDue;
	// Minimum amount due as double - not formatted
	private Double _rawMinAmountDue;

	/**
	 * Leaves every reference field null, every flag false and _paymentItemType at REGULAR; the
	 * bean is then filled through setters.
	 */
	public BillBean() {
	}

	/**
	 * 
	 * @param billkey
	 *            The bill key
	 * @param accountId
	 *            The account id
	 * @param title
	 *            The title
	 * @param normalizedDate
	 *            The normalized date
	 * @param value
	 *            The amount due
	 * @param currency
	 *            The currency
	 * @param category
	 *            The category
	 * @param type
	 *            The type
	 * @param message
	 *            The message (warning)
	 * @param messageColor
	 *            The color of the warning
	 * @param manual
	 *            The manual
	 * @param isStatusOk
	 *            True if the status is OK
	 * @param paymentStatus
	 *            The payment status
	 * @param providerId
	 *            The provider id
	 * @param paymentInitMsg
	 *            The payment init message
	 * @param unmaskedName
	 *            The unmasked name
	 * @param phoneNumber
	 *            The phone number
	 * @param city
	 *            The address city
	 * @param country
	 *            The address country
	 * @param zipCode
	 *            The address zip code
	 * @param secondaryZipCode
	 *            The address secondary zip code
	 * @param address
	 *            The address
	 * @param firstName
	 *            The address first name
	 * @param lastName
	 *            The address last name
	 * @param state
	 *            The address state
	 * @param refId
	 *            The refId
	 * @param formattedDate
	 *            The formatted date
	 * @param achEnalbed
	 *            The ACH enabled flag
	 * @param isAchShown
	 *            The ACH shown flag
	 * @param ccEnalbed
	 *            The Credit card enabled flag
	 * @param isCcShown
	 *            The Credit card shown flag
	 * @param isDCEnabled
	 *            - Debit Card enabled
	 * @param isDcShown
	 *            - True if DC is shown
	 * @param subAccountID
	 *            - The Sub Account ID for this bill
	 * @param group
	 *            - The group name
	 * @param singleLine
	 *            - Single line description
	 * @param firstLine
	 *            - First line description
	 * @param secondLine
	 *            - Second line description
	 * @param statusText
	 *            - Status text
	 * @param statusColor
	 *            - Status color
	 * @param billDueDescription
	 *            - The bill due description
	 * @param isSuggestLinkAccount
	 *            - True if suggest to link account
	 * 
	 */
	public BillBean(String billkey, String accountId, String title,
			String normalizedDate, String value, String currency,
			Category category, String type, String message,
			String messageColor, String manual, String isStatusOk,
			PaymentStatus paymentStatus, String providerId,
			String paymentInitMsg, String unmaskedName, String phoneNumber,
			String city, String country, String zipCode,
			String secondaryZipCode, String address, String firstName,
			String lastName, String state, String billConfiguraiton,
			String refId, String formattedDate, boolean achEnalbed,
			boolean isAchShown, boolean ccEnalbed, boolean isCcShown,
			boolean isDCEnabled, boolean isDcShown, String subAccountID,
			String group, String singleLine, String firstLine,
			String secondLine, String statusText, String statusColor,
			String paymentStatusText, String paymentStatusColor, String billDueDescription,
			boolean isSuggestLinkAccount, boolean isPayee) {
		// Assigns through the public setters in order. Fields with no parameter here keep their
		// defaults: product configuration, tracking ID, button action and text, the first and
		// second value texts, colors, strings and numbers, local bill data, the mapped provider
		// model and both raw amounts.
		this.setBillKey(billkey);
		this.setAccountID(accountId);
		this.setTitle(title);
		this.setNormalizedDate(normalizedDate);
		this.setValue(value);
		this.setCurrency(currency);
		this.setCategory(category);
		this.setType(type);
		this.setMessage(message);
		this.setMessageColor(messageColor);
		this.setManual(manual);
		this.setIsStatusOK(isStatusOk);
		this.setPaymentStatus(paymentStatus);
		this.setProviderId(providerId);
		this.setPaymentInitMsg(paymentInitMsg);
		this.setUnmaskedName(unmaskedName);
		this.setPhoneNumber(phoneNumber);
		this.setCity(city);
		this.setCountry(country);
		this.setZipCode(zipCode);
		this.setSecondaryZipCode(secondaryZipCode);
		this.setAddress(address);
		this.setFirstName(firstName);
		this.setLastName(lastName);
		this.setState(state);
		this.setBillConfiguration(billConfiguraiton);
		this.setRefId(refId);
		this.setFormattedDate(formattedDate);
		this.setAchEnabled(achEnalbed);
		this.setAchShown(isAchShown);
		// The primitive flag is boxed because setCCEnabled takes a Boolean; a primitive can never
		// be null, so the unboxing inside cannot fail on this path.
		this.setCCEnabled(ccEnalbed);
		this.setCcShown(isCcShown);
		this.setDcEnabled(isDCEnabled);
		this.setDcShown(isDcShown);
		this.setSubAccountID(subAccountID);
		this.setGroup(group);
		this.setSingleLine(singleLine);
		this.setFirstLine(firstLine);
		this.setSecondLine(secondLine);
		this.setStatusText(statusText);
		this.setStatusColor(statusColor);
		this.setPaymentStatusText(paymentStatusText);
		this.setPaymentStatusColor(paymentStatusColor);
		this.setBillDueDescription(billDueDescription);
		this.setBillDueDescription(billDueDescription);
		this.setIsSuggestLinkAccount(isSuggestLinkAccount);
		this.setIsPayee(isPayee);
	}

	public void setBillKey(String billKey) {
		this.billKey = billKey;
	}

	public String getBillKey() {
		return this.billKey;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getAccountID() {
		return this.accountID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Get the Due Date of this bill
	 * 
	 * @return Return a client {@link Date} object with this bill's due date
	 */
	public Date getDueDateAsDate() {
		// Returns null for a missing, empty or unparseable date, so callers must handle null in
		// every case.
		Date date = null;
		// Null or empty text returns null without touching the formatter or logging.
		if (!TextUtils.isEmpty(getNormalizedDate())) {
			try {
				// Locking the shared formatter keeps concurrent parse and format calls from
				// corrupting its internal calendar. The formatter is lenient by default, so an
				// out-of-range month such as 13 rolls into the following year instead of failing,
				// and parse stops at the first unusable character, so trailing text after the year
				// is ignored. A two-digit year is placed within the window from eighty years
				// before to twenty years after the formatter's creation.
				synchronized (dateFormater) {
					date = dateFormater.parse(getNormalizedDate());
				}
			} catch (Exception exp) {
				// A parse failure is logged and swallowed, so callers get the same null as for a
				// missing date.
				ClientLog.e(LOG_TAG, "Error parsing " + getNormalizedDate());
			}
		}
		return date;
	}

	/**
	 * Set the due date as {@link Calendar} (the normalized date)
	 * 
	 * @param date
	 *            a {@link Calendar} instance
	 */
	public void setNormalizedDate(Calendar date) {
		// Cleared first so that a null Calendar erases any previous date instead of leaving it in
		// place.
		normalizedDate = null;
		if (date != null) {
			synchronized (dateFormater) {
				// Formats in the shared formatter's zone, not the Calendar's own; the time of day
				// and the century are dropped, so a round trip through getDueDateAsCalendar gives
				// midnight of that day in the default zone.
				normalizedDate = dateFormater.format(date.getTime());
			}
		}
	}

	/**
	 * Result of java.text.SimpleDateFormat("MM/dd/yy").format(calendar.getTime())"
	 * 
	 * @param normalizedDate
	 *            The date in String format (following the format described in
	 *            above of the method)
	 */
	public void setNormalizedDate(String normalizedDate) {
		// Stored as given with no validation; text that does not match MM/dd/yy shows up only
		// later, as a null from getDueDateAsDate.
		this.normalizedDate = normalizedDate;
	}

	/**
	 * Get the normalized Due Date
	 * 
	 * @return result of java.text.SimpleDateFormat("MM/dd/yy").format(calendar
	 *         .getTime())"
	 */
	public String getNormalizedDate() {
		return normalizedDate;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return this.currency;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return this.category;
	}

	/**
	 * Is the credit card category
	 * 
	 * @return True if this bill is a credit card bill
	 */
	public boolean isCreditCard() {
		// Calling equals on the constant makes a null category return false rather than throw.
		return Category.CREDIT_CARDS.equals(getCategory());
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessageColor(String messageColor) {
		this.messageColor = messageColor;
	}

	public String getMessageColor() {
		return this.messageColor;
	}

	public void setManual(String manual) {
		this.manual = manual;
	}

	public String getManual() {
		return this.manual;
	}

	public void setIsStatusOK(String isStatusOK) {
		this.isStatusOK = isStatusOK;
	}

	public String getIsStatusOK() {
		return this.isStatusOK;
	}

	public void setPaymentStatus(PaymentStatus paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public PaymentStatus getPaymentStatus() {
		return this.paymentStatus;

	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderId() {
		return this.providerId;
	}

	public void setPaymentInitMsg(String paymentInitMsg) {
		this.paymentInitMsg = paymentInitMsg;
	}

	public String getPaymentInitMsg() {
		return this.paymentInitMsg;
	}

	public void setUnmaskedName(String unmaskedName) {
		this.unmaskedName = unmaskedName;
	}

	public String getUnmaskedName() {
		return this.unmaskedName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return this.city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return this.country;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getZipCode() {
		return this.zipCode;
	}

	public void setSecondaryZipCode(String secondaryZipCode) {
		this.secondaryZipCode = secondaryZipCode;
	}

	public String getSecondaryZipCode() {
		return this.secondaryZipCode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return this.address;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}

	public void setBillConfiguration(String billConfiguration) {
		_billConfiguration = billConfiguration;
	}

	public String getBillConfiguration() {
		return _billConfiguration;
	}

	public void setProductConfigBean(ProductConfigBean productConfigBean) {
		_productConfigBean = productConfigBean;
	}

	public ProductConfigBean getProductConfigBean() {
		return _productConfigBean;
	}

	public String getRefId() {
		return _refId;
	}

	public void setRefId(String refId) {
		_refId = refId;
	}

	public String getFormattedDate() {
		return this.formattedDate;
	}

	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}

	public boolean isAchEnabled() {
		return this._achEnabled;
	}

	public void setAchEnabled(boolean isAchEnabled) {
		this._achEnabled = isAchEnabled;
	}

	public boolean isCCEnabled() {
		return this._cCEnabled;
	}

	public void setCCEnabled(Boolean isCCEnabled) {
		// Takes a boxed Boolean while the field is primitive, so a null argument throws
		// NullPointerException when it is unboxed.
		this._cCEnabled = isCCEnabled;
	}

	public boolean isAchShown() {
		return this._achShown;
	}

	public void setAchShown(boolean isAchShown) {
		this._achShown = isAchShown;
	}

	public boolean isCcShown() {
		return this._ccShown;
	}

	public void setCcShown(boolean isCcShown) {
		this._ccShown = isCcShown;
	}

	public String getSubAccountID() {
		return this._subAccountID;
	}

	public void setSubAccountID(String subAccountID) {
		this._subAccountID = subAccountID;
	}

	public String getGroup() {
		return this._group;
	}

	public void setGroup(String group) {
		this._group = group;
	}

	public String getSecondLine() {
		return this._secondLine;
	}

	public void setSecondLine(String secondLine) {
		this._secondLine = secondLine;
	}

	public String getSingleLine() {
		return this._singleLine;
	}

	public void setSingleLine(String singleLine) {
		this._singleLine = singleLine;
	}

	public String getFirstLine() {
		return this._firstLine;
	}

	public void setFirstLine(String firstLine) {
		this._firstLine = firstLine;
	}

	public String getStatusText() {
		return this._statusText;
	}

	public void setStatusText(String statusText) {
		this._statusText = statusText;
	}

	public String getStatusColor() {
		return this._statusColor;
	}

	public void setStatusColor(String statusColor) {
		this._statusColor = statusColor;
	}

	public String getPaymentStatusText() {
		return this._paymentStatusText;
	}

	public void setPaymentStatusText(String paymentStatusText) {
		this._paymentStatusText = paymentStatusText;
	}

	public String getPaymentStatusColor() {
		return this._paymentStatusColor;
	}

	public void setPaymentStatusColor(String paymentStatusColor) {
		this._paymentStatusColor = paymentStatusColor;
	}

	public String getButtonAction() {
		return this._buttonAction;
	}

	public void setButtonAction(String buttonAction) {
		this._buttonAction = buttonAction;
	}

	public String getButtonText() {
		return this._buttonText;
	}

	public void setButtonText(String buttonText) {
		this._buttonText = buttonText;
	}

	public String getFirstValueText() {
		return this._firstValueText;
	}

	public void setFirstValueText(String firstValueText) {
		this._firstValueText = firstValueText;
	}

	public String getFirstValueColor() {
		return this._firstValueColor;
	}

	public void setFirstValueColor(String firstValueColor) {
		this._firstValueColor = firstValueColor;
	}

	public String getSecondValueText() {
		return this._secondValueText;
	}

	public void setSecondValueText(String secondValueText) {
		this._secondValueText = secondValueText;
	}

	public String getSecondValueColor() {
		return this._secondValueColor;
	}

	public void setSecondValueColor(String secondValueColor) {
		this._secondValueColor = secondValueColor;
	}

	public String getFirstValueString() {
		return this._firstValueString;
	}

	public void setFirstValueString(String firstValueString) {
		this._firstValueString = firstValueString;
	}

	public String getSecondValueString() {
		return this._secondValueString;
	}

	public void setSecondValueString(String secondValueString) {
		this._secondValueString = secondValueString;
	}

	public boolean isLocalBill() {
		return _isLocalBill;
	}

	public void setLocalBill(boolean isLocalBill) {
		_isLocalBill = isLocalBill;
	}

	public boolean isPayee() {
		return _isPayee;
	}

	public void setIsPayee(boolean isPayee) {
		_isPayee = isPayee;
	}

	public String getTrackingID() {
		return _trackingID;
	}

	public void setTrackingID(String trackingID) {
		_trackingID = trackingID;
	}

	public String getBillDueDescription() {
		return _billDueDescription;
	}

	public void setBillDueDescription(String billDueDescription) {
		_billDueDescription = billDueDescription;
	}

	/**
	 * Set to use the suggest link account
	 * 
	 * @param isSuggestLinkAccount
	 *            True if we want to use the suggest link account
	 */
	private void setIsSuggestLinkAccount(boolean isSuggestLinkAccount) {
		// Private, so the flag can only come from the long constructor.
		_isSuggestLinkAccount = isSuggestLinkAccount;
	}

	/**
	 * Should suggest link account.
	 * 
	 * @return True if we should use the suggest link account
	 */
	public boolean isSuggestLinkAccount() {
		return _isSuggestLinkAccount;
	}

	public OrccMappedProviderModel getOrccMappedProviderModel() {
		return _orccMappedProviderModel;
	}

	public void setOrccMappedProviderModel(
			OrccMappedProviderModel orccMappedProviderModel) {
		_orccMappedProviderModel = orccMappedProviderModel;
	}

	public PaymentItemType getPaymentItemType() {
		return _paymentItemType;
	}

	public void setPaymentItemType(PaymentItemType paymentItemType) {
		_paymentItemType = paymentItemType;
	}

	public LocalBillBean getLocalBillBean() {
		return _localBillBean;
	}

	public void setLocalBillBean(LocalBillBean localBillBean) {
		_localBillBean = localBillBean;
	}

	public Double getFirstValue() {
		return _firstValue;
	}

	public void setFirstValue(Double firstValue) {
		_firstValue = firstValue;
	}

	public Double getSecondValue() {
		return _secondValue;
	}

	public void setSecondValue(Double secondValue) {
		_secondValue = secondValue;
	}

	public boolean isDcEnabled() {
		return _dcEnabled;
	}

	public void setDcEnabled(boolean dcEnabled) {
		_dcEnabled = dcEnabled;
	}

	public boolean isDcShown() {
		return _dcShown;
	}

	public void setDcShown(boolean dcShown) {
		_dcShown = dcShown;
	}

	public Double getRawAmountDue() {
		return _rawAmountDue;
	}

	public void setRawAmountDue(Double rawAmountDue) {
		_rawAmountDue = rawAmountDue;
	}

	public Double getRawMinAmountDue() {
		return _rawMinAmountDue;
	}

	public void setRawMinAmountDue(Double rawMinAmountDue) {
		_rawMinAmountDue = rawMinAmountDue;
	}

	/**
	 * True when either card type is enabled: credit on and debit off gives true here but false
	 * from isAllCardsEnabled; the shown flags take no part in either check.
	 */
	public boolean isAnyCardEnabled() {
		return isCCEnabled() || isDcEnabled();
	}

	/**
	 * True only when credit and debit card are both enabled.
	 */
	public boolean isAllCardsEnabled() {
		return isCCEnabled() && isDcEnabled();
	}

	/**
	 * Convert the due date to Calendar
	 * 
	 * @return operating on the due date value to convert it to Calendar
	 */
	public Calendar getDueDateAsCalendar() {
		// Built on getDueDateAsDate, so a missing or unparseable date gives null rather than an
		// exception.
		Calendar res = null;
		Date dueDate = getDueDateAsDate();
		if (dueDate != null) {
			// Calendar.getInstance uses the default zone and locale; setTime keeps the parsed
			// instant, which is midnight in the formatter's zone.
			res = Calendar.getInstance();
			res.setTime(dueDate);
		}
		return res;
	}

	/**
	 * Convert the due date to {@link Timestamp}
	 * 
	 * @return operating on the due date value to convert it to Timestamp
	 */
	public Timestamp getDueDateAsTimpstamp() {
		// Carries the parsed instant in milliseconds with zero nanoseconds; a missing or
		// unparseable date gives null.
		Timestamp res = null;
		Date dueDate = getDueDateAsDate();
		if (dueDate != null) {
			res = new Timestamp(dueDate.getTime());
		}
		return res;
	}

	/**
	 * Get the lookup flow
	 * 
	 * @param flowName
	 *            The flow name
	 * @return The lookup flow bean or null if not found
	 */
	public LookupFlowBean getLookupFlow(String flowName) {
		// Every step tolerates nulls: a missing config, a null or empty product list, or a product
		// with no flows all reach findLookupFlow with a null list, which returns null.
		ProductConfigBean productConfigBean = getProductConfigBean();
		List<ProductBean> productBeans = productConfigBean != null ? productConfigBean
				.getProductBeans() : null;
		// Only the first product is searched; flows that belong to any later product are never
		// found here.
		ProductBean productBean = productBeans != null
				&& productBeans.size() > 0 ? productBeans.get(0) : null;
		List<LookupFlowBean> lookupFlowBeans = productBean != null ? productBean
				.getLookupFlowBeans() : null;
		return findLookupFlow(flowName, lookupFlowBeans);
	}

	/**
	 * Build the provider bean from the "ProviderCredentials" lookup flow
	 * 
	 * @return The Provider bean or null
	 */
	public ProviderBean getProviderBean() {
		// The name is matched case-insensitively by findLookupFlow, and the result stays null when
		// the bean has no such flow.
		LookupFlowBean providerCredentialsLookupFlowBean = getLookupFlow("ProviderCredentials");
		ProviderBean res = null;
		if (providerCredentialsLookupFlowBean != null) {
			try {
				// A flow with no fields yields null instead of a provider whose credentials are
				// all null.
				if (providerCredentialsLookupFlowBean.getLookupFlowFieldBeans() != null
						&& providerCredentialsLookupFlowBean
								.getLookupFlowFieldBeans().size() > 0) {
					// Each of the four fields is looked up on its own; a missing field leaves its
					// slot null while the others are still filled.
					LookupFlowFieldBean userNameFlowFieldBean = providerCredentialsLookupFlowBean
							.getLookupFlowFieldBean("username");
					LookupFlowFieldBean passwordFlowFieldBean = providerCredentialsLookupFlowBean
							.getLookupFlowFieldBean("password");
					LookupFlowFieldBean custom1FlowFieldBean = providerCredentialsLookupFlowBean
							.getLookupFlowFieldBean("custom1");
					LookupFlowFieldBean custom2FlowFieldBean = providerCredentialsLookupFlowBean
							.getLookupFlowFieldBean("custom2");
					// Each slot takes the field's display field name as returned by
					// getDisplayFieldName, or null when the field is absent.
					String userName = userNameFlowFieldBean != null ? userNameFlowFieldBean
							.getDisplayFieldName() : null;
					String passWord = passwordFlowFieldBean != null ? passwordFlowFieldBean
							.getDisplayFieldName() : null;
					String custom1 = custom1FlowFieldBean != null ? custom1FlowFieldBean
							.getDisplayFieldName() : null;
					String custom2 = custom2FlowFieldBean != null ? custom2FlowFieldBean
							.getDisplayFieldName() : null;
					// Integer.parseInt throws NumberFormatException for a null, empty or
					// non-numeric provider id, which the catch below turns into a null result;
					// "123" becomes 123. The third and fourth arguments are passed as null.
					res = new ProviderBean(getTitle(), Integer
							.parseInt(getProviderId()), null, null, userName,
							passWord, custom1, custom2);
				}
			} catch (Exception exp) {
				// Any failure while reading fields or building the bean is logged with its stack
				// trace and leaves res null, so callers cannot tell a failure from a missing flow.
				ClientLog.e(LOG_TAG, "Error!", exp);
			}
		}
		return res;
	}

	/**
	 * Find the lookup flow with the given name in the list
	 * 
	 * @param flowName
	 *            flow name
	 * @param lookupFlowBeans
	 *            list of flows
	 * @return {@link LookupFlowBean} or null if not found
	 */
	public static LookupFlowBean findLookupFlow(String flowName,
			List<LookupFlowBean> lookupFlowBeans) {
		LookupFlowBean res = null;
		// A null list or a null or empty name returns null without iterating.
		if (lookupFlowBeans != null && !TextUtils.isEmpty(flowName)) {
			for (LookupFlowBean lookupFlowBean : lookupFlowBeans) {
				String lookupFlowName = lookupFlowBean.getLookupFlowName();
				// equalsIgnoreCase on the requested name makes the match case-insensitive and
				// treats a flow with a null name as a non-match; the first matching flow wins and
				// later ones with the same name are ignored.
				if (flowName.equalsIgnoreCase(lookupFlowName)) {
					res = lookupFlowBean;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Is the bill provider scanned.
	 * 
	 * @return True if the bill's provider id is the scanned bill provider id
	 */
	public boolean isScanned() {
		// Exact string comparison against a fixed provider id. The constant on the left keeps a
		// null id from throwing, and a variant with leading zeros or spaces does not match.
		return "100500".equals(getProviderId());
	}

	public Double getValueDouble() {
		// Stays null if parsing fails, so null means either no value or unparseable text.
		Double res = null;
		try {
			// Double.valueOf trims surrounding whitespace and accepts forms such as "12.5" or
			// "1e3"; a null value throws NullPointerException and text such as "$12.50" or "12,50"
			// throws NumberFormatException, and both are swallowed so the result is null.
			res = Double.valueOf(getValue());
		} catch (Exception exception) {
		}
		return res;
	}

	public String getMixPanelType() {
		String status;
		// Picks one label by priority: scanned first, then payee, local bill, manual, and "linked"
		// for anything else. A bean that is both scanned and a payee gets "oscar", because the
		// first true test wins.
		if (isScanned()) {
			status = "oscar";
		} else if (isPayee()) {
			status = "anonymous";
		} else if (isLocalBill()) {
			status = "local";
		} else if (Boolean.parseBoolean(getManual())) {
			status = "manual";
		} else {
			status = "linked";
		}
		return status;
	}

	/**
	 * Combines every field except _trackingID with the multiply-by-31 scheme, so changing any of
	 * them, display texts included, changes the hash; a bean changed while held in a HashSet or as
	 * a HashMap key can no longer be found. A field added to equals must also be added here, or
	 * equal beans could hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (_achEnabled ? 1231 : 1237);
		result = prime * result + (_achShown ? 1231 : 1237);
		result = prime
				* result
				+ ((_billConfiguration == null) ? 0 : _billConfiguration
						.hashCode());
		result = prime
				* result
				+ ((_billDueDescription == null) ? 0 : _billDueDescription
						.hashCode());
		result = prime * result
				+ ((_buttonAction == null) ? 0 : _buttonAction.hashCode());
		result = prime * result
				+ ((_buttonText == null) ? 0 : _buttonText.hashCode());
		result = prime * result + (_cCEnabled ? 1231 : 1237);
		result = prime * result + (_ccShown ? 1231 : 1237);
		result = prime * result + (_dcEnabled ? 1231 : 1237);
		result = prime * result + (_dcShown ? 1231 : 1237);
		result = prime * result
				+ ((_firstLine == null) ? 0 : _firstLine.hashCode());
		// Double.hashCode is derived from the bit pattern, consistent with Double.equals in equals
		// below.
		result = prime * result
				+ ((_firstValue == null) ? 0 : _firstValue.hashCode());
		result = prime * result
				+ ((_firstValueColor == null) ? 0 : _firstValueColor.hashCode());
		result = prime
				* result
				+ ((_firstValueString == null) ? 0 : _firstValueString
						.hashCode());
		result = prime * result
				+ ((_firstValueText == null) ? 0 : _firstValueText.hashCode());
		result = prime * result + ((_group == null) ? 0 : _group.hashCode());
		result = prime * result + (_isLocalBill ? 1231 : 1237);
		result = prime * result + (_isPayee ? 1231 : 1237);
		result = prime * result + (_isSuggestLinkAccount ? 1231 : 1237);
		result = prime
				* result
				+ ((_localBillBean == null) ? 0 : _localBillBean.hashCode());
		result = prime
				* result
				+ ((_orccMappedProviderModel == null) ? 0
						: _orccMappedProviderModel.hashCode());
		result = prime * result
				+ ((_paymentItemType == null) ? 0 : _paymentItemType.hashCode());
		result = prime
				* result
				+ ((_paymentStatusColor == null) ? 0 : _paymentStatusColor
						.hashCode());
		result = prime
				* result
				+ ((_paymentStatusText == null) ? 0 : _paymentStatusText
						.hashCode());
		result = prime
				* result
				+ ((_productConfigBean == null) ? 0 : _productConfigBean
						.hashCode());
		result = prime * result
				+ ((_rawAmountDue == null) ? 0 : _rawAmountDue.hashCode());
		result = prime * result
				+ ((_rawMinAmountDue == null) ? 0 : _rawMinAmountDue.hashCode());
		result = prime * result + ((_refId == null) ? 0 : _refId.hashCode());
		result = prime * result
				+ ((_secondLine == null) ? 0 : _secondLine.hashCode());
		result = prime * result
				+ ((_secondValue == null) ? 0 : _secondValue.hashCode());
		result = prime
				* result
				+ ((_secondValueColor == null) ? 0 : _secondValueColor
						.hashCode());
		result = prime
				* result
				+ ((_secondValueString == null) ? 0 : _secondValueString
						.hashCode());
		result = prime
				* result
				+ ((_secondValueText == null) ? 0 : _secondValueText.hashCode());
		result = prime * result
				+ ((_singleLine == null) ? 0 : _singleLine.hashCode());
		result = prime * result
				+ ((_statusColor == null) ? 0 : _statusColor.hashCode());
		result = prime * result
				+ ((_statusText == null) ? 0 : _statusText.hashCode());
		result = prime * result
				+ ((_subAccountID == null) ? 0 : _subAccountID.hashCode());
		result = prime * result
				+ ((accountID == null) ? 0 : accountID.hashCode());
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((billKey == null) ? 0 : billKey.hashCode());
		result = prime * result
				+ ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result
				+ ((currency == null) ? 0 : currency.hashCode());
		result = prime * result
				+ ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result
				+ ((formattedDate == null) ? 0 : formattedDate.hashCode());
		result = prime * result
				+ ((isStatusOK == null) ? 0 : isStatusOK.hashCode());
		result = prime * result
				+ ((lastName == null) ? 0 : lastName.hashCode());
		result = prime * result + ((manual == null) ? 0 : manual.hashCode());
		result = prime * result
				+ ((message == null) ? 0 : message.hashCode());
		result = prime * result
				+ ((messageColor == null) ? 0 : messageColor.hashCode());
		result = prime
				* result
				+ ((normalizedDate == null) ? 0 : normalizedDate.hashCode());
		result = prime
				* result
				+ ((paymentInitMsg == null) ? 0 : paymentInitMsg.hashCode());
		result = prime * result
				+ ((paymentStatus == null) ? 0 : paymentStatus.hashCode());
		result = prime * result
				+ ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		result = prime * result
				+ ((providerId == null) ? 0 : providerId.hashCode());
		result = prime
				* result
				+ ((secondaryZipCode == null) ? 0 : secondaryZipCode.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result
				+ ((unmaskedName == null) ? 0 : unmaskedName.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((zipCode == null) ? 0 : zipCode.hashCode());
		// Overflow wraps silently in int arithmetic; the wrapped value is still a valid hash.
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity shortcut first, then the null and exact-class checks: comparing getClass means
		// a subclass instance never equals a BillBean, which keeps the relation symmetric.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BillBean other = (BillBean) obj;
		// Fields are compared in the same order as in hashCode and the first difference returns
		// false; reference fields use the null-safe pattern, so two nulls count as equal.
		if (_achEnabled != other._achEnabled) {
			return false;
		}
		if (_achShown != other._achShown) {
			return false;
		}
		if (_billConfiguration == null) {
			if (other._billConfiguration != null) {
				return false;
			}
		} else if (!_billConfiguration.equals(other._billConfiguration)) {
			return false;
		}
		if (_billDueDescription == null) {
			if (other._billDueDescription != null) {
				return false;
			}
		} else if (!_billDueDescription.equals(other._billDueDescription)) {
			return false;
		}
		if (_buttonAction == null) {
			if (other._buttonAction != null) {
				return false;
			}
		} else if (!_buttonAction.equals(other._buttonAction)) {
			return false;
		}
		if (_buttonText == null) {
			if (other._buttonText != null) {
				return false;
			}
		} else if (!_buttonText.equals(other._buttonText)) {
			return false;
		}
		if (_cCEnabled != other._cCEnabled) {
			return false;
		}
		if (_ccShown != other._ccShown) {
			return false;
		}
		if (_dcEnabled != other._dcEnabled) {
			return false;
		}
		if (_dcShown != other._dcShown) {
			return false;
		}
		if (_firstLine == null) {
			if (other._firstLine != null) {
				return false;
			}
		} else if (!_firstLine.equals(other._firstLine)) {
			return false;
		}
		// Double.equals compares bit patterns: 0.0 and -0.0 differ, while two NaN values are
		// equal.
		if (_firstValue == null) {
			if (other._firstValue != null) {
				return false;
			}
		} else if (!_firstValue.equals(other._firstValue)) {
			return false;
		}
		if (_firstValueColor == null) {
			if (other._firstValueColor != null) {
				return false;
			}
		} else if (!_firstValueColor.equals(other._firstValueColor)) {
			return false;
		}
		if (_firstValueString == null) {
			if (other._firstValueString != null) {
				return false;
			}
		} else if (!_firstValueString.equals(other._firstValueString)) {
			return false;
		}
		if (_firstValueText == null) {
			if (other._firstValueText != null) {
				return false;
			}
		} else if (!_firstValueText.equals(other._firstValueText)) {
			return false;
		}
		if (_group == null) {
			if (other._group != null) {
				return false;
			}
		} else if (!_group.equals(other._group)) {
			return false;
		}
		if (_isLocalBill != other._isLocalBill) {
			return false;
		}
		if (_isPayee != other._isPayee) {
			return false;
		}
		if (_isSuggestLinkAccount != other._isSuggestLinkAccount) {
			return false;
		}
		// Equality here rests on whatever equals LocalBillBean defines, and the same holds for
		// ProductConfigBean below.
		if (_localBillBean == null) {
			if (other._localBillBean != null) {
				return false;
			}
		} else if (!_localBillBean.equals(other._localBillBean)) {
			return false;
		}
		// Compared by reference: two distinct model objects with identical content make the beans
		// unequal.
		if (_orccMappedProviderModel != other._orccMappedProviderModel) {
			return false;
		}
		if (_paymentItemType != other._paymentItemType) {
			return false;
		}
		if (_paymentStatusColor == null) {
			if (other._paymentStatusColor != null) {
				return false;
			}
		} else if (!_paymentStatusColor.equals(other._paymentStatusColor)) {
			return false;
		}
		if (_paymentStatusText == null) {
			if (other._paymentStatusText != null) {
				return false;
			}
		} else if (!_paymentStatusText.equals(other._paymentStatusText)) {
			return false;
		}
		if (_productConfigBean == null) {
			if (other._productConfigBean != null) {
				return false;
			}
		} else if (!_productConfigBean.equals(other._productConfigBean)) {
			return false;
		}
		// Compared independently of value, so beans with the same amount text but different raw
		// amounts are unequal.
		if (_rawAmountDue == null) {
			if (other._rawAmountDue != null) {
				return false;
			}
		} else if (!_rawAmountDue.equals(other._rawAmountDue)) {
			return false;
		}
		if (_rawMinAmountDue == null) {
			if (other._rawMinAmountDue != null) {
				return false;
			}
		} else if (!_rawMinAmountDue.equals(other._rawMinAmountDue)) {
			return false;
		}
		if (_refId == null) {
			if (other._refId != null) {
				return false;
			}
		} else if (!_refId.equals(other._refId)) {
			return false;
		}
		if (_secondLine == null) {
			if (other._secondLine != null) {
				return false;
			}
		} else if (!_secondLine.equals(other._secondLine)) {
			return false;
		}
		if (_secondValue == null) {
			if (other._secondValue != null) {
				return false;
			}
		} else if (!_secondValue.equals(other._secondValue)) {
			return false;
		}
		if (_secondValueColor == null) {
			if (other._secondValueColor != null) {
				return false;
			}
		} else if (!_secondValueColor.equals(other._secondValueColor)) {
			return false;
		}
		if (_secondValueString == null) {
			if (other._secondValueString != null) {
				return false;
			}
		} else if (!_secondValueString.equals(other._secondValueString)) {
			return false;
		}
		if (_secondValueText == null) {
			if (other._secondValueText != null) {
				return false;
			}
		} else if (!_secondValueText.equals(other._secondValueText)) {
			return false;
		}
		if (_singleLine == null) {
			if (other._singleLine != null) {
				return false;
			}
		} else if (!_singleLine.equals(other._singleLine)) {
			return false;
		}
		if (_statusColor == null) {
			if (other._statusColor != null) {
				return false;
			}
		} else if (!_statusColor.equals(other._statusColor)) {
			return false;
		}
		if (_statusText == null) {
			if (other._statusText != null) {
				return false;
			}
		} else if (!_statusText.equals(other._statusText)) {
			return false;
		}
		if (_subAccountID == null) {
			if (other._subAccountID != null) {
				return false;
			}
		} else if (!_subAccountID.equals(other._subAccountID)) {
			return false;
		}
		if (accountID == null) {
			if (other.accountID != null) {
				return false;
			}
		} else if (!accountID.equals(other.accountID)) {
			return false;
		}
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.equals(other.address)) {
			return false;
		}
		if (billKey == null) {
			if (other.billKey != null) {
				return false;
			}
		} else if (!billKey.equals(other.billKey)) {
			return false;
		}
		// Compared by reference, like paymentStatus below.
		if (category != other.category) {
			return false;
		}
		if (city == null) {
			if (other.city != null) {
				return false;
			}
		} else if (!city.equals(other.city)) {
			return false;
		}
		if (country == null) {
			if (other.country != null) {
				return false;
			}
		} else if (!country.equals(other.country)) {
			return false;
		}
		if (currency == null) {
			if (other.currency != null) {
				return false;
			}
		} else if (!currency.equals(other.currency)) {
			return false;
		}
		if (firstName == null) {
			if (other.firstName != null) {
				return false;
			}
		} else if (!firstName.equals(other.firstName)) {
			return false;
		}
		if (formattedDate == null) {
			if (other.formattedDate != null) {
				return false;
			}
		} else if (!formattedDate.equals(other.formattedDate)) {
			return false;
		}
		if (isStatusOK == null) {
			if (other.isStatusOK != null) {
				return false;
			}
		} else if (!isStatusOK.equals(other.isStatusOK)) {
			return false;
		}
		if (lastName == null) {
			if (other.lastName != null) {
				return false;
			}
		} else if (!lastName.equals(other.lastName)) {
			return false;
		}
		if (manual == null) {
			if (other.manual != null) {
				return false;
			}
		} else if (!manual.equals(other.manual)) {
			return false;
		}
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		} else if (!message.equals(other.message)) {
			return false;
		}
		if (messageColor == null) {
			if (other.messageColor != null) {
				return false;
			}
		} else if (!messageColor.equals(other.messageColor)) {
			return false;
		}
		// Compared as text, so two strings naming the same day in different forms, such as with
		// and without leading zeros, make the beans unequal.
		if (normalizedDate == null) {
			if (other.normalizedDate != null) {
				return false;
			}
		} else if (!normalizedDate.equals(other.normalizedDate)) {
			return false;
		}
		if (paymentInitMsg == null) {
			if (other.paymentInitMsg != null) {
				return false;
			}
		} else if (!paymentInitMsg.equals(other.paymentInitMsg)) {
			return false;
		}
		if (paymentStatus != other.paymentStatus) {
			return false;
		}
		if (phoneNumber == null) {
			if (other.phoneNumber != null) {
				return false;
			}
		} else if (!phoneNumber.equals(other.phoneNumber)) {
			return false;
		}
		if (providerId == null) {
			if (other.providerId != null) {
				return false;
			}
		} else if (!providerId.equals(other.providerId)) {
			return false;
		}
		if (secondaryZipCode == null) {
			if (other.secondaryZipCode != null) {
				return false;
			}
		} else if (!secondaryZipCode.equals(other.secondaryZipCode)) {
			return false;
		}
		if (state == null) {
			if (other.state != null) {
				return false;
			}
		} else if (!state.equals(other.state)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		if (unmaskedName == null) {
			if (other.unmaskedName != null) {
				return false;
			}
		} else if (!unmaskedName.equals(other.unmaskedName)) {
			return false;
		}
		// Compared as text: "12.5" and "12.50" are unequal even though getValueDouble gives the
		// same number for both.
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		if (zipCode == null) {
			if (other.zipCode != null) {
				return false;
			}
		} else if (!zipCode.equals(other.zipCode)) {
			return false;
		}
		// Reached only when every compared field matches; _trackingID never takes part.
		return true;
	}

}
