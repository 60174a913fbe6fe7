/*
 * A serializable value object that holds one payment account's ids, balance and display text, plus
 * flags that control which number fields may be skipped and how the account may be used. Its
 * equals and hashCode cover every field except the tracking id. compareTo sorts by numeric
 * balance, highest first, with unreadable balances last. isEnabledForBill matches the method type
 * against the bill's card, debit and ACH flags. hasKey and clearKey work together on the accountId
 * and subAccountId pair.
 */
package com.elrezo.check.billpay.method;

import android.text.TextUtils;

import com.elrezo.android.data.ProviderBean;
import com.elrezo.check.data.payments.BillBean;

import java.io.Serializable;

/**
 * Every field is mutable through a public setter, and all fields except the tracking id feed
 * equals and hashCode. A bean changed after it was put in a hash-based set or map stays filed
 * under its old hash.
 */
public class PaymentMethodBean implements Serializable, Comparable<PaymentMethodBean> {

	/**
	 * Java serialization rejects a stored stream whose serialVersionUID differs from this value,
	 * so keep it in step with incompatible field changes.
	 */
	private static final long serialVersionUID = 3L;
	private ProviderBean _providerBean;
	private String _secondLine;
	private String _subAccountNumber;
	private String _accountClassDesc;
	private String _singleLine;
	private String _firstLine;
	private String _accountId;
	private String _subAccountId;
	private String _accountLabel;
	private boolean _isStatusOk;
	private boolean _anonymous;
	private String _accountClass;
	private String _currency;
	private String _accountName;
	private String _balance;
	/**
	 * Defaults to false. While it stays false, the stored skip flags for account and routing
	 * numbers take effect.
	 */
	private boolean _configured = false;
	/**
	 * May hold null. The getter reports null as PaymentMethodType.UNKNOWN, but equals and hashCode
	 * use the raw field.
	 */
	private PaymentMethodType _paymentMethodType;
	private PaymentMethodStatus _paymentMethodStatus;
	private String _oweAmountValue;
	private String _oweAmountCurrency;
	private boolean _skipAccountNumber;
	private boolean _skipRoutingNumber;
	private SelectionOptions _routingSelectionOptions;
	private boolean _skipCreditCardNumber;
	private boolean _isLastPaymentMethod;
	private boolean _isSuggestLink;
	/**
	 * Set only through its setter. It is left out of the constructor, equals and hashCode, so two
	 * beans that differ only here are equal.
	 */
	private String _trackingId;

	public PaymentMethodBean(){
	}

	/**
	 * Every field except accountName and trackingId is assigned through its public setter, and
	 * both of those stay null. The setters do nothing but assign, so the order of the calls has no
	 * effect.
	 */
	public PaymentMethodBean(String accountId, String subAccountId,
			boolean isStatusOk, String accountLabel,
			String accountClass, String subAccountNumber, String balance,
			String currency,boolean configured, String accountClassDesc,
			String singleLine, String firstLine, String secondLine,
			PaymentMethodStatus paymentMethodStatus, String oweAmountValue,
			String oweAmountCurrency, boolean skipAccountNumber,
			boolean skipRoutingNumber,
			SelectionOptions routingSelectionOptions,
			boolean skipCreditCardNumber,
			PaymentMethodType methodTypeEnum, boolean isAnonymous, 
			boolean isLastPaymentMethod,boolean isSuggestLink , ProviderBean providerBean) {
		setAccountId(accountId);
		setSubAccountId(subAccountId);
		setIsStatusOk(isStatusOk);
		setAccountLabel(accountLabel);
		setAccountClass(accountClass);
		setSubAccountNumber(subAccountNumber);
		setBalance(balance);
		setCurrency(currency);
		setConfigured(configured);
		setAccountClassDesc(accountClassDesc);
		setSingleLine(singleLine);
		setFirstLine(firstLine);
		setSecondLine(secondLine);
		setPaymentMethodStatus(paymentMethodStatus);
		setOweAmountCurrency(oweAmountCurrency);
		setOweAmountValue(oweAmountValue);
		setSkipAccountNumber(skipAccountNumber);
		setSkipRoutingNumber(skipRoutingNumber);
		setRoutingSelectionOptions(routingSelectionOptions);
		setSkipCreditCardNumber(skipCreditCardNumber);
		setPaymentMethodType(methodTypeEnum);
		setAnonymous(isAnonymous);
		setIsLastPaymentMethode(isLastPaymentMethod);
		setIsSuggestLink(isSuggestLink);
		setProviderBean(providerBean);
	}

	/**
	 * Folds each field into a running value with multiplier 31. Null objects count as 0, and
	 * booleans count as 1231 for true or 1237 for false, the same values Boolean.hashCode uses.
	 * Keep the field set identical to the one in equals, so that equal beans hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_accountClass == null) ? 0 : _accountClass.hashCode());
		result = prime
				* result
				+ ((_accountClassDesc == null) ? 0 : _accountClassDesc
						.hashCode());
		result = prime * result
				+ ((_accountId == null) ? 0 : _accountId.hashCode());
		result = prime * result
				+ ((_accountLabel == null) ? 0 : _accountLabel.hashCode());
		result = prime * result
				+ ((_accountName == null) ? 0 : _accountName.hashCode());
		result = prime * result + (_anonymous ? 1231 : 1237);
		result = prime * result + (_isLastPaymentMethod ? 1231 : 1237);
		result = prime * result + ((_balance == null) ? 0 : _balance.hashCode());
		result = prime * result + (_configured ? 1231 : 1237);
		result = prime * result
				+ ((_currency == null) ? 0 : _currency.hashCode());
		result = prime * result
				+ ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime * result + (_isStatusOk ? 1231 : 1237);
		result = prime
				* result
				+ ((_oweAmountCurrency == null) ? 0 : _oweAmountCurrency
						.hashCode());
		result = prime * result
				+ ((_oweAmountValue == null) ? 0 : _oweAmountValue.hashCode());
		result = prime
				* result
				+ ((_paymentMethodStatus == null) ? 0 : _paymentMethodStatus
						.hashCode());
		result = prime
				* result
				+ ((_paymentMethodType == null) ? 0 : _paymentMethodType
						.hashCode());
		result = prime
				* result
				+ ((_routingSelectionOptions == null) ? 0
						: _routingSelectionOptions.hashCode());
		result = prime * result
				+ ((_secondLine == null) ? 0 : _secondLine.hashCode());
		result = prime * result
				+ ((_singleLine == null) ? 0 : _singleLine.hashCode());
		result = prime * result + (_skipAccountNumber ? 1231 : 1237);
		result = prime * result + (_skipCreditCardNumber ? 1231 : 1237);
		result = prime * result + (_skipRoutingNumber ? 1231 : 1237);
		result = prime * result
				+ ((_subAccountId == null) ? 0 : _subAccountId.hashCode());
		result = prime
				* result
				+ ((_subAccountNumber == null) ? 0 : _subAccountNumber
						.hashCode());
		// The negated test still maps true to 1231 and false to 1237, like the other booleans.
		result = prime * result
				+ ((!_isSuggestLink) ? 1237 : 1231);
		result = prime * result
				+ ((_providerBean != null) ? _providerBean.hashCode() :0);
		return result;
	}

	/**
	 * The exact class must match, so an instance of a subclass never equals a plain
	 * PaymentMethodBean. A field added to hashCode must also be added here, and the reverse.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PaymentMethodBean other = (PaymentMethodBean) obj;
		if (_accountClass == null) {
			if (other._accountClass != null)
				return false;
		} else if (!_accountClass.equals(other._accountClass))
			return false;
		if (_accountClassDesc == null) {
			if (other._accountClassDesc != null)
				return false;
		} else if (!_accountClassDesc.equals(other._accountClassDesc))
			return false;
		if (_accountId == null) {
			if (other._accountId != null)
				return false;
		} else if (!_accountId.equals(other._accountId))
			return false;
		if (_accountLabel == null) {
			if (other._accountLabel != null)
				return false;
		} else if (!_accountLabel.equals(other._accountLabel))
			return false;
		if (_accountName == null) {
			if (other._accountName != null)
				return false;
		} else if (!_accountName.equals(other._accountName))
			return false;
		if (_anonymous != other._anonymous)
			return false;
		if (_isLastPaymentMethod != other._isLastPaymentMethod)
			return false;
		if (_balance == null) {
			if (other._balance != null)
				return false;
		} else if (!_balance.equals(other._balance))
			return false;
		if (_configured != other._configured)
			return false;
		if (_currency == null) {
			if (other._currency != null)
				return false;
		} else if (!_currency.equals(other._currency))
			return false;
		if (_firstLine == null) {
			if (other._firstLine != null)
				return false;
		} else if (!_firstLine.equals(other._firstLine))
			return false;
		if (_isStatusOk != other._isStatusOk)
			return false;
		if (_oweAmountCurrency == null) {
			if (other._oweAmountCurrency != null)
				return false;
		} else if (!_oweAmountCurrency.equals(other._oweAmountCurrency))
			return false;
		if (_oweAmountValue == null) {
			if (other._oweAmountValue != null)
				return false;
		} else if (!_oweAmountValue.equals(other._oweAmountValue))
			return false;
		// Enum constants are singletons, so comparing references is enough, and null equals only
		// null.
		if (_paymentMethodStatus != other._paymentMethodStatus)
			return false;
		if (_paymentMethodType != other._paymentMethodType)
			return false;
		if (_routingSelectionOptions == null) {
			if (other._routingSelectionOptions != null)
				return false;
		} else if (!_routingSelectionOptions
				.equals(other._routingSelectionOptions))
			return false;
		if (_secondLine == null) {
			if (other._secondLine != null)
				return false;
		} else if (!_secondLine.equals(other._secondLine))
			return false;
		if (_singleLine == null) {
			if (other._singleLine != null)
				return false;
		} else if (!_singleLine.equals(other._singleLine))
			return false;
		if (_skipAccountNumber != other._skipAccountNumber)
			return false;
		if (_skipCreditCardNumber != other._skipCreditCardNumber)
			return false;
		if (_skipRoutingNumber != other._skipRoutingNumber)
			return false;
		if (_subAccountId == null) {
			if (other._subAccountId != null)
				return false;
		} else if (!_subAccountId.equals(other._subAccountId))
			return false;
		if (_subAccountNumber == null) {
			if (other._subAccountNumber != null)
				return false;
		} else if (!_subAccountNumber.equals(other._subAccountNumber))
			return false;
		if (_isSuggestLink != other._isSuggestLink)
			return false;
		if (_providerBean == null) {
			if (other._providerBean != null)
				return false;
		} else if (!_providerBean.equals(other._providerBean))
			return false;
		return true;
	}

	public void setAccountName(String accountName) {
		_accountName = accountName;
	}

	public String getAccountName() {
		return _accountName;
	}

	public void setAccountId(String accountId) {
		_accountId = accountId;
	}

	public String getAccountId() {
		return _accountId;
	}

	public void setBalance(String balance) {
		_balance = balance;
	}

	public String getBalance() {
		return _balance;
	}

	public void setCurrency(String currency) {
		_currency = currency;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setIsStatusOk(boolean isStatusOk) {
		_isStatusOk = isStatusOk;
	}

	public boolean getIsStatusOk() {
		return _isStatusOk;
	}

	public void setAccountClass(String accountClass) {
		_accountClass = accountClass;
	}

	public String getAccountClass() {
		return _accountClass;
	}

	public String getSubAccountId() {
		return _subAccountId;
	}

	public void setSubAccountId(String subAccountId) {
		_subAccountId = subAccountId;
	}

	/**
	 * Orders beans by balance, highest first. A balance that cannot be parsed goes after every
	 * readable one. This ordering returns 0 for any two beans with equal balances even when equals
	 * is false, so a sorted set or map built on it keeps only one of them.
	 */
	@Override
	public int compareTo(PaymentMethodBean another) {

		double balance1;
		double balance2;
		// This balance is parsed first. If it cannot be read, 1 is returned when the other bean's
		// balance can be read, so this bean goes after it, and 0 when neither can be read.
		try {
			// Double.parseDouble throws NullPointerException for a null balance and
			// NumberFormatException for text such as "N/A" or "1,234.00". Both cases count as an
			// unreadable balance.
			balance1 = Double.parseDouble(this.getBalance());
		} catch (NumberFormatException | NullPointerException ex) {
			try {
				// Only checks whether the other balance can be read. The parsed value is
				// discarded.
				Double.parseDouble(another.getBalance());
			} catch (NumberFormatException | NullPointerException ex2) {
				return 0;
			}
			return 1;
		}

		try {
			balance2 = Double.parseDouble(another.getBalance());

			// Example: this balance "12.50" against another "3" gives 12.5 > 3, so the result is
			// -1 and this bean sorts first. If either value is "NaN", both tests are false and the
			// method falls through to 0.
			if (balance1 > balance2) {
				return -1;
			} else if (balance2 > balance1) {
				return 1;
			}

		} catch (NumberFormatException | NullPointerException ex) {
			// return -1 so this will show first in list (better to have
			// X.XX
			// than
			// N/A as balance).
			return -1;
		}
		return 0;
	}

	public void setConfigured(boolean configured) {
		_configured = configured;

	}

	public boolean isConfigured() {
		return _configured;
	}

	public void setSubAccountNumber(String subAccountNumber) {
		_subAccountNumber = subAccountNumber;
	}

	public String getSubAccountNumber() {
		return _subAccountNumber;
	}

	public void setAccountClassDesc(String accountClassDesc) {
		_accountClassDesc = accountClassDesc;
	}

	public String getAccountClassDesc() {
		return _accountClassDesc;
	}

	public void setAccountLabel(String accountLabel) {
		_accountLabel = accountLabel;
	}

	public String getAccountLabel() {
		return _accountLabel;
	}

	public void setPaymentMethodType(PaymentMethodType methodTypeEnum) {
		_paymentMethodType = methodTypeEnum;
	}

	/**
	 * Never returns null, so callers such as isEnabledForBill always receive a value they can
	 * switch on.
	 */
	public PaymentMethodType getPaymentMethodType() {
		return (_paymentMethodType == null) ? PaymentMethodType.UNKNOWN
				: _paymentMethodType;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public void setSecondLine(String secondLine) {
		_secondLine = secondLine;
	}

	public String getSingleLine() {
		return _singleLine;
	}

	public void setSingleLine(String singleLine) {
		_singleLine = singleLine;
	}

	public String getFirstLine() {
		return _firstLine;
	}

	public void setFirstLine(String firstLine) {
		_firstLine = firstLine;
	}

	public PaymentMethodStatus getPaymentMethodStatus() {
		return _paymentMethodStatus;
	}

	public void setPaymentMethodStatus(PaymentMethodStatus paymentMethodStatus) {
		_paymentMethodStatus = paymentMethodStatus;
	}

	public String getOweAmountValue() {
		return _oweAmountValue;
	}

	public void setOweAmountValue(String _oweAmountValue) {
		this._oweAmountValue = _oweAmountValue;
	}

	public String getOweAmountCurrency() {
		return _oweAmountCurrency;
	}

	public void setOweAmountCurrency(String _oweAmountCurrency) {
		this._oweAmountCurrency = _oweAmountCurrency;
	}

	/**
	 * The stored skip flag applies only while the bean is not configured. For example, skip true
	 * and configured true gives false, so the account number is still required.
	 */
	public boolean isSkipAccountNumber() {
		boolean isConfigured = isConfigured();
		return _skipAccountNumber && !isConfigured;
	}

	public void setSkipAccountNumber(boolean skipAccountNumber) {
		_skipAccountNumber = skipAccountNumber;
	}

	/**
	 * Uses the same rule as isSkipAccountNumber: the stored flag is cancelled once the bean is
	 * configured.
	 */
	public boolean isSkipRoutingNumber() {
		boolean isConfigured = isConfigured();
		return _skipRoutingNumber && !isConfigured;
	}

	public void setSkipRoutingNumber(boolean skipRoutingNumber) {
		_skipRoutingNumber = skipRoutingNumber;
	}

	public SelectionOptions getRoutingSelectionOptions() {
		return _routingSelectionOptions;
	}

	public void setRoutingSelectionOptions(
			SelectionOptions routingSelectionOptions) {
		_routingSelectionOptions = routingSelectionOptions;
	}

	/**
	 * Unlike the account and routing checks, this one returns the stored flag whatever the
	 * configured state is.
	 */
	public boolean isSkipCreditCardNumber() {
		return _skipCreditCardNumber;
	}

	public void setSkipCreditCardNumber(boolean skipCreditCardNumber) {
		_skipCreditCardNumber = skipCreditCardNumber;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "". Both ids must therefore be non-null and
	 * non-empty for the bean to count as keyed.
	 */
	public boolean hasKey() {
		return !TextUtils.isEmpty(getAccountId())
				&& !TextUtils.isEmpty(getSubAccountId());
	}

	public String getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(String trackingId) {
		_trackingId = trackingId;
	}

	public boolean isAnonymous() {
		return _anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this._anonymous = anonymous;
	}

	public boolean isLastPaymentMethod() {
		return _isLastPaymentMethod;
	}

	public void setIsLastPaymentMethode(boolean isLastPaymentMethod) {
		this._isLastPaymentMethod = isLastPaymentMethod;
	}
	
	public void setIsSuggestLink(boolean isSuggestLink) {
		_isSuggestLink = isSuggestLink;
	}
	
	public boolean isSuggestLink() {
		return _isSuggestLink;
	}
	
	public void setProviderBean(ProviderBean providerBean) {
		_providerBean = providerBean;
	}
	
	public ProviderBean getProviderBean() {
		return _providerBean;
	}
	
	/**
	 * Nulls both ids, so hasKey returns false afterwards. This also changes equals and hashCode,
	 * which matters if the bean sits in a hash-based collection.
	 */
	public void clearKey() {
		setAccountId(null);
		setSubAccountId(null);
	}
	
	/**
	 * Reports whether this method can pay the given bill. A null bill turns every flag below to
	 * false, so the result is then false for every type. Types not listed in the switch, including
	 * UNKNOWN, also give false.
	 */
	public boolean isEnabledForBill(BillBean paymentItemBean) {
		PaymentMethodType paymentMethodType = getPaymentMethodType();
		boolean isPaymentMethodAnonymouse = isAnonymous();
		boolean isCCEnabled = (paymentItemBean != null) ? paymentItemBean.isCCEnabled() : false;
		boolean isDCEnabled = (paymentItemBean != null) ? paymentItemBean.isDcEnabled() : false;
		boolean isACHEnabled = (paymentItemBean != null) ? paymentItemBean.isAchEnabled() : false;
		// Anonymous payment is allowed only for a bill that is not local.
		boolean isAnonEnabled = (paymentItemBean != null) ? !paymentItemBean.isLocalBill() : false;
		
		boolean res = false;
		if(paymentMethodType != null) {
			switch(paymentMethodType) {
			case ANONYMOUS_CARD:
				// An anonymous card needs a non-local bill and either credit or debit enabled. For
				// example, a local bill with credit enabled gives false.
				res = (isAnonEnabled && (isCCEnabled || isDCEnabled));
				break;
			case ACH:
				// ACH is blocked only when the bill is local and the method itself is anonymous.
				// In every other case the bill's ACH flag decides. Example: a local bill with ACH
				// enabled and a non-anonymous method gives true, but the same bill with an
				// anonymous method gives false.
				res = (isAnonEnabled || !isPaymentMethodAnonymouse) ? isACHEnabled : false;
				break;
			case CREDIT_CARD:
				res = isCCEnabled;
				break;
			case DEBIT_CARD:
				res = isDCEnabled;
				break;
			default:
				
			}
		}
		return res;
	}
}
