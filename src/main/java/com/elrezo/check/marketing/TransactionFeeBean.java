/*
 * Holds fee rules keyed by fee type and picks the one that applies to a payment. getTransactionFee
 * maps the timing option and payment method to a TransactionFeeType through getTransactionFeeType
 * and getSendNowTransactionFeeType, then looks it up in the map filled through put or
 * setFeeForType. Separately, getSwitchStatus checks the digits of a screen name against the
 * context set to decide whether fee display switches to SHOW.
 */
package com.elrezo.check.marketing;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Screen;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.transactionFee.TransactionFeeSwitchStatus;
import com.elrezo.check.billpay.transactionFee.TransactionFeeUtils;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionFeeBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an EnumMap keyed by fee type; put writes into whatever map is currently set,
     * including one passed to setFeeForType.
     */
    private Map<TransactionFeeType, TransactionFee> _feeForType;
    /**
     * Screen numbers, as strings, for which getSwitchStatus returns SHOW; null leaves every screen
     * at DEFAULT.
     */
    private Set<String> _context;

    public TransactionFeeBean() {
        _feeForType = new EnumMap<TransactionFeeType, TransactionFee>(TransactionFeeType.class);
    }

    public void put(TransactionFeeType transactionFeeType, TransactionFee transactionFee) {
        getFeeForType().put(transactionFeeType, transactionFee);
    }

    /**
     * Returns null when the map holds no rule for the resolved type, for example a send-now
     * payment whose method maps to UNKNOWN.
     */
    public TransactionFee getTransactionFee(WhenOptionType whenOptionType, BillBean paymentItemBean,
            PaymentMethodType paymentMethodType, Screen screen) {
        Map<TransactionFeeType, TransactionFee> feeForType = getFeeForType();
        TransactionFeeType transactionFeeType = getTransactionFeeType(whenOptionType,
                paymentMethodType);

        TransactionFee result = feeForType.get(transactionFeeType);

        String descriptionHeader = result == null ? null : result.getDescriptionHeader();
        if (TextUtils.isEmpty(descriptionHeader)) {
            if (Screen.S40.equals(screen)) {
            }
        }

        return result;
    }

    /**
     * RUSH is split by card versus non-card, both expedite options map one-to-one, and unknown,
     * send-now and scheduled payments fall through to the payment-method mapping; other options
     * stay UNKNOWN. Example: RUSH paid by a card gives CREDIT_CARDS, not RUSH.
     */
    private TransactionFeeType getTransactionFeeType(WhenOptionType whenOptionType,
            PaymentMethodType paymentMethodType) {
        TransactionFeeType result = TransactionFeeType.UNKNOWN;

        switch (whenOptionType) {
        case RUSH:
            if (paymentMethodType.isCard()) {
                result = TransactionFeeType.CREDIT_CARDS;
            } else {
                result = TransactionFeeType.RUSH;
            }
            break;
        case EXPEDITE_TODAY:
            result = TransactionFeeType.EXPEDITE_TODAY;
            break;
        case EXPEDITE_TOMMOROW:
            result = TransactionFeeType.EXPEDITE_TOMORROW;
            break;
        case UNKNOWN:
        case SEND_NOW:
        case SCHEDULE:
            result = getSendNowTransactionFeeType(paymentMethodType);
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * ACH maps to ACH, all three card kinds share CREDIT_CARDS, and a null or any other method
     * yields UNKNOWN.
     */
    private TransactionFeeType getSendNowTransactionFeeType(PaymentMethodType paymentMethodType) {
        TransactionFeeType result = TransactionFeeType.UNKNOWN;
        if (paymentMethodType != null) {
            switch (paymentMethodType) {
            case ACH:
                result = TransactionFeeType.ACH;
                break;
            case CREDIT_CARD:
            case DEBIT_CARD:
            case ANONYMOUS_CARD:
                result = TransactionFeeType.CREDIT_CARDS;
                break;
            default:
                break;
            }
        }

        return result;
    }
    
    /**
     * Takes the first run of digits in the screen name, so "S40" yields "40", and returns SHOW
     * only if the context contains that string. A null name is treated as empty; a null context or
     * any exception gives DEFAULT, and the exception is logged.
     */
    public TransactionFeeSwitchStatus getSwitchStatus(String screenName) {
        TransactionFeeSwitchStatus switchStatus = TransactionFeeSwitchStatus.DEFAULT;
        try {
            screenName = screenName == null ? "" : screenName;

            String screenPattern = "\\d+";
            Pattern pattern = Pattern.compile(screenPattern);
            Matcher textMatcher = pattern.matcher(screenName);
            boolean isValid = textMatcher.find();

            String groupName = isValid ? textMatcher.group() : "";

            Set<String> context = getContext();

            if (context != null) {
                isValid = context.contains(groupName);
                if (isValid)
                    switchStatus = TransactionFeeSwitchStatus.SHOW;
            }
        } catch (Exception e) {
            ClientLog.e(TransactionFeeUtils.class.getSimpleName(), "error at getSwitchStatus", e);
        }

        return switchStatus;
    }

    public Map<TransactionFeeType, TransactionFee> getFeeForType() {
        return _feeForType;
    }

    public void setFeeForType(Map<TransactionFeeType, TransactionFee> feeForType) {
        this._feeForType = feeForType;
    }

    public Set<String> getContext() {
        return _context;
    }

    public void setContext(Set<String> context) {
        this._context = context;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_context == null) ? 0 : _context.hashCode());
        result = prime * result + ((_feeForType == null) ? 0 : _feeForType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TransactionFeeBean other = (TransactionFeeBean) obj;
        if (_context == null) {
            if (other._context != null)
                return false;
        } else if (!_context.equals(other._context))
            return false;
        if (_feeForType == null) {
            if (other._feeForType != null)
                return false;
        } else if (!_feeForType.equals(other._feeForType))
            return false;
        return true;
    }
}
