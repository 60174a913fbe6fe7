/*
 * Groups the element beans that make up one bill payment: bill, due, method, timing, validation
 * result, fee, reward and an optional warning row. Plain getters and setters expose them.
 * validateInput checks six of them for presence, then asks five to validate themselves, and
 * reduces the first problem to one numeric code. getWhenOption and getScheduleDate read the timing
 * bean to build the when-option object and, for scheduled payments only, the date.
 */
package com.elrezo.check.billpay.paymentHub;

import com.elrezo.android.ClientLog;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.billpay.when.SendNow;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;

import java.io.Serializable;
import java.util.Calendar;

public class PaymentHubBean implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 21L;
    private static final String LOG_TAG = "PaymentHubBean";
    private BillElementBean _billElementBean;
    private PaymentDueElementBean _paymentDueElementBean;
    private PaymentMethodElementBean _paymentMethodElementBean;
    private PaymentTimingElementBean _paymentTimingElementBean;
    private ValidatePaymentResultBean _validatePaymentResultBean;
    private RowElementBean _paymentWarning;
    private PaymentFeeElementBean _paymentFeeBean;
    private PaymentRewardElementBean _paymentRewardBean;

    /**
     * Returns 0 when everything passes, otherwise the code of the first failure in the order
     * checked. Missing beans give 10001 to 10006. A failing child adds its own positive code to a
     * per-child base, so a method bean returning 7 yields 13007. The fee bean is only checked for
     * presence, and the reward and warning beans are not checked.
     */
    public int validateInput() {
	int res = 0;
	if (getBillElementBean() == null) {
	    res = 10001;

	} else if (getPaymentDueElementBean() == null) {
	    res = 10002;

	} else if (getPaymentMethodElementBean() == null) {
	    res = 10003;

	} else if (getPaymentTimingElementBean() == null) {
	    res = 10004;

	} else if (getValidatePaymentResultBean() == null) {
	    res = 10005;

	} else if (getPaymentFeeBean() == null) {
	    res = 10006;

	} else if (getBillElementBean().validateInput() > 0) {
	    res = 11000 + getBillElementBean().validateInput();

	} else if (getPaymentDueElementBean().validateInput() > 0) {
	    res = 12000 + getPaymentDueElementBean().validateInput();

	} else if (getPaymentMethodElementBean().validateInput() > 0) {
	    res = 13000 + getPaymentMethodElementBean().validateInput();

	} else if (getPaymentTimingElementBean().validateInput() > 0) {
	    res = 14000 + getPaymentTimingElementBean().validateInput();

	} else if (getValidatePaymentResultBean().validateInput() > 0) {
	    res = 15000 + getValidatePaymentResultBean().validateInput();
	}
	return res;
    }

    public BillElementBean getBillElementBean() {
	return _billElementBean;
    }

    public void setBillElementBean(BillElementBean billElementBean) {
	_billElementBean = billElementBean;
    }

    public PaymentMethodElementBean getPaymentMethodElementBean() {
	return _paymentMethodElementBean;
    }

    public void setPaymentMethodElementBean(
	    PaymentMethodElementBean paymentMethodElementBean) {
	_paymentMethodElementBean = paymentMethodElementBean;
    }

    public PaymentDueElementBean getPaymentDueElementBean() {
	return _paymentDueElementBean;
    }

    public void setPaymentDueElementBean(
	    PaymentDueElementBean paymentDueElementBean) {
	_paymentDueElementBean = paymentDueElementBean;
    }

    public PaymentTimingElementBean getPaymentTimingElementBean() {
	return _paymentTimingElementBean;
    }

    public void setPaymentTimingElementBean(
	    PaymentTimingElementBean paymentTimingElementBean) {
	_paymentTimingElementBean = paymentTimingElementBean;
    }

    public ValidatePaymentResultBean getValidatePaymentResultBean() {
	return _validatePaymentResultBean;
    }

    public void setValidatePaymentResultBean(
	    ValidatePaymentResultBean _validatePaymentResultBean) {
	this._validatePaymentResultBean = _validatePaymentResultBean;
    }

    public RowElementBean getPaymentWarning() {
	return _paymentWarning;
    }

    public void setPaymentWarning(RowElementBean _paymentWarning) {
	this._paymentWarning = _paymentWarning;
    }

    public void setPaymentFee(PaymentFeeElementBean paymentFeeBean) {
	_paymentFeeBean = paymentFeeBean;
    }

    public PaymentFeeElementBean getPaymentFeeBean() {
	return _paymentFeeBean;
    }

    public void setPaymentRewardBean(PaymentRewardElementBean paymentRewardBean) {
	_paymentRewardBean = paymentRewardBean;
    }

    public PaymentRewardElementBean getPaymentRewardBean() {
	return _paymentRewardBean;
    }

    public static long getSerialversionuid() {
	return serialVersionUID;
    }

    /**
     * Builds a fresh option from the timing bean's type. Both expedite types give an
     * ExpediteOption carrying the cutoff timestamp, RUSH and SEND_NOW give SendNow, and SCHEDULE
     * gives Schedule. Any other type, or a missing timing bean (which is logged), returns null.
     */
    public WhenOption getWhenOption() {
	WhenOption result = null;
	final PaymentTimingElementBean paymentTimingElementBean = getPaymentTimingElementBean();
	if (paymentTimingElementBean != null) {
	    final WhenOptionType whenOptionType = paymentTimingElementBean
		    .getWhenOptionType();
	    // The timing bean must report a non-null type, because switching on a null enum reference
	    // throws NullPointerException.
	    switch (whenOptionType) {
	    case EXPEDITE_TODAY:
	    case EXPEDITE_TOMMOROW:
		ExpediteOption expediteOption = new ExpediteOption();
		expediteOption.setCutoffTimestamp(paymentTimingElementBean
			.getCutoffTimestamp());
		result = expediteOption;
		break;
	    case RUSH:
	    case SEND_NOW: {
		result = new SendNow();
	    }
		break;
	    case SCHEDULE:
		Schedule schedule = new Schedule();
		schedule.setType(WhenOptionType.SCHEDULE);
		result = schedule;
		break;
	    default:
		break;
	    }

	    // Stamps the actual type on the result, so RUSH and SEND_NOW stay distinguishable even
	    // though both build a SendNow.
	    if (result != null) {
		result.setType(whenOptionType);
	    }
	} else {
	    ClientLog
		    .e(LOG_TAG, "getWhenOption called with paymentTimingElementBean = null");
	}
	return result;
    }

    /**
     * Returns the timing bean's schedule date only when its type is SCHEDULE. For every other
     * type, or with no timing bean, the result is null even if a date was set.
     */
    public Calendar getScheduleDate() {
	final PaymentTimingElementBean paymentTimingElementBean = getPaymentTimingElementBean();

	if (paymentTimingElementBean != null) {
	    final WhenOptionType optionType = paymentTimingElementBean
		    .getWhenOptionType();
	    if (WhenOptionType.SCHEDULE == optionType) {
		return paymentTimingElementBean.getScheduleDate();
	    }
	}
	return null;
    }

}
