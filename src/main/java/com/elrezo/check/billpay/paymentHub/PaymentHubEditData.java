/*
 * Holds the flat request fields for one payment-hub lookup: bill identifiers and amount, payment
 * method account IDs, payment type key, schedule date and fee. init copies them from the bill,
 * payment method and when-option objects. equals and hashCode compare the value fields, so an
 * instance can act as a map key, which is how PaymentHubPreFetch caches results per request.
 */
package com.elrezo.check.billpay.paymentHub;

import com.elrezo.android.ClientLog;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.data.payments.BillBean;

import java.util.Calendar;

public class PaymentHubEditData {

    private static final String LOG_TAG = "PaymentHubEditData";
    private String _trackingID;
    private String _billAccountID;
    private String _billKey;
    private Double _billAmount;
    private String _paymentMethodAccountID;
    private String _paymentMethodSubAccountID;
    private String _paymentType;
    private Calendar _scheduleDate;
    private String _feeAmount;

    /**
     * Bill and tracking IDs are copied only when the bill bean is present, and method account IDs
     * only when the method bean is present. A null argument just logs a warning and leaves the
     * earlier values. The payment type is the when-option type's key and is also left alone when
     * whenOption is null. Amount, schedule date and fee are always overwritten, possibly with
     * null.
     */
    public void init(BillBean paymentItemBean,
	    PaymentMethodBean paymentMethodBean, Double billAmount,
	    WhenOption whenOption, Calendar scheduleDate, String feeAmount) {
	if (paymentItemBean != null) {
	    setBillAccountID(paymentItemBean.getAccountID());
	    setBillKey(paymentItemBean.getBillKey());
	    setTrackingID(paymentItemBean.getTrackingID());
	} else {
	    ClientLog.w(LOG_TAG,
		    "init recieved paymentMethodBean is null");
	}

	if (paymentMethodBean != null) {
	    setPaymentMethodAccountID(paymentMethodBean.getAccountId());
	    setPaymentMethodSubAccountID(paymentMethodBean.getSubAccountId());
	} else {
	    ClientLog.w(LOG_TAG,
		    "init recieved paymentMethodBean is null");
	}

	setBillAmount(billAmount);
	if (whenOption != null) {
	    setPaymentType(whenOption.getType().getKey());
	}
	setScheduleDate(scheduleDate);
	setFeeAmount(feeAmount);
    }

    /**
     * Private, so the fee can only be set through init.
     */
    private void setFeeAmount(String feeAmount) {
	_feeAmount = feeAmount;
    }

    public String getFeeAmount() {
	return _feeAmount;
    }

    public String getTrackingID() {
	return _trackingID;
    }

    public void setTrackingID(String _trackingID) {
	this._trackingID = _trackingID;
    }

    public String getBillAccountID() {
	return _billAccountID;
    }

    public void setBillAccountID(String _billAccountID) {
	this._billAccountID = _billAccountID;
    }

    public String getBillKey() {
	return _billKey;
    }

    public void setBillKey(String _billKey) {
	this._billKey = _billKey;
    }

    public Double getBillAmount() {
	return _billAmount;
    }

    public void setBillAmount(Double _billAmount) {
	this._billAmount = _billAmount;
    }

    public String getPaymentMethodAccountID() {
	return _paymentMethodAccountID;
    }

    public void setPaymentMethodAccountID(String _paymentMethodAccountID) {
	this._paymentMethodAccountID = _paymentMethodAccountID;
    }

    public String getPaymentMethodSubAccountID() {
	return _paymentMethodSubAccountID;
    }

    public void setPaymentMethodSubAccountID(String _paymentMethodSubAccountID) {
	this._paymentMethodSubAccountID = _paymentMethodSubAccountID;
    }

    public String getPaymentType() {
	return _paymentType;
    }

    public void setPaymentType(String _paymentType) {
	this._paymentType = _paymentType;
    }

    public Calendar getScheduleDate() {
	return _scheduleDate;
    }

    public void setScheduleDate(Calendar _scheduleDate) {
	this._scheduleDate = _scheduleDate;
    }

    /**
     * Combines the same fields as equals, each null counting as 0. It leaves out the tracking ID,
     * so two requests that differ only in tracking ID hash and compare alike.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime
		* result
		+ ((_billAccountID == null) ? 0 : _billAccountID.hashCode());
	result = prime * result
		+ ((_billAmount == null) ? 0 : _billAmount.hashCode());
	result = prime * result
		+ ((_billKey == null) ? 0 : _billKey.hashCode());
	result = prime
		* result
		+ ((_paymentMethodAccountID == null) ? 0
			: _paymentMethodAccountID.hashCode());
	result = prime
		* result
		+ ((_paymentMethodSubAccountID == null) ? 0
			: _paymentMethodSubAccountID.hashCode());
	result = prime * result
		+ ((_paymentType == null) ? 0 : _paymentType.hashCode());
	// Calendar hashing and equality depend on calendar settings such as time zone, not just the
	// instant. Two calendars for the same moment with different zones therefore make the objects
	// unequal.
	result = prime * result
		+ ((_scheduleDate == null) ? 0 : _scheduleDate.hashCode());
	result = prime * result
		+ ((_feeAmount == null) ? 0 : _feeAmount.hashCode());
	return result;
    }

    /**
     * Null-safe, field-by-field comparison in which two nulls match. The class must match exactly,
     * so a subclass instance never equals a base one. Because every field has a setter, changing
     * one after the object is used as a hash key leaves that map entry unreachable.
     */
    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	PaymentHubEditData other = (PaymentHubEditData) obj;
	if (_billAccountID == null) {
	    if (other._billAccountID != null)
		return false;
	} else if (!_billAccountID.equals(other._billAccountID))
	    return false;
	if (_billAmount == null) {
	    if (other._billAmount != null)
		return false;
	} else if (!_billAmount.equals(other._billAmount))
	    return false;
	if (_billKey == null) {
	    if (other._billKey != null)
		return false;
	} else if (!_billKey.equals(other._billKey))
	    return false;
	if (_paymentMethodAccountID == null) {
	    if (other._paymentMethodAccountID != null)
		return false;
	} else if (!_paymentMethodAccountID
		.equals(other._paymentMethodAccountID))
	    return false;

	if (_feeAmount == null) {
	    if (other._feeAmount != null)
		return false;
	} else if (!_feeAmount.equals(other._feeAmount))
	    return false;
	if (_paymentMethodSubAccountID == null) {
	    if (other._paymentMethodSubAccountID != null)
		return false;
	} else if (!_paymentMethodSubAccountID
		.equals(other._paymentMethodSubAccountID))
	    return false;
	if (_paymentType == null) {
	    if (other._paymentType != null)
		return false;
	} else if (!_paymentType.equals(other._paymentType))
	    return false;
	if (_scheduleDate == null) {
	    if (other._scheduleDate != null)
		return false;
	} else if (!_scheduleDate.equals(other._scheduleDate))
	    return false;
	return true;
    }

}
