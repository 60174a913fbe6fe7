/*
 * Models a fee rule made of an optional fixed amount and an optional percentage stored as a
 * fraction, plus display descriptions. getTotalFee computes value × percentage + fixed for
 * callers, while getDescription relies on a separate private computation, getAmountFee, to decide
 * whether the minimum-fee description replaces the normal one. The has* predicates classify the
 * rule by which parts are non-null and non-zero, and getPrecentageString formats the percentage
 * with a shared US-locale DecimalFormat.
 */
package com.elrezo.check.marketing;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TransactionFee implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and built once in the static block; the percent suffix in FORMAT
     * makes DecimalFormat multiply by 100, so 0.025 prints as "2.5%".
     */
    private static final DecimalFormat PRECENTAGE_DECIMAL_FORMAT;
    /**
     * Up to two fraction digits with grouping: 0.01234 formats as "1.23%" and 12.5 as "1,250%".
     */
    private static final String FORMAT = "###,###,##0.##%";

    private String _descriptionHeader;
    private String _description;
    private Double _fixed;
    /**
     * A fraction, not a whole percent: 0.03 means 3%, because getTotalFee multiplies it directly
     * by the amount.
     */
    private Double _precentage;
    private boolean _isEnabled;
    private String _descriptionLong;
    /**
     * Minimum fee threshold, used only by isMinFee to choose between _minDescription and
     * _description.
     */
    private Double _minFixed;
    private String _minDescription;
    
    static {
        // US symbols keep a dot as the decimal separator regardless of the device locale.
        PRECENTAGE_DECIMAL_FORMAT = new DecimalFormat(FORMAT, new DecimalFormatSymbols(Locale.US));
    }

    public Double getFixed() {
        return _fixed;
    }

    public void setFixed(Double fixed) {
        _fixed = fixed;
    }

    public Double getPrecentage() {
        return _precentage;
    }

    public void setPrecentage(Double precentage) {
        _precentage = precentage;
    }

    /**
     * Returns _minDescription when the computed fee falls below the minimum fixed fee, otherwise
     * _description.
     */
    public String getDescription(double amountToPay) {
        return isMinFee(amountToPay) ? _minDescription : _description;
    }

    /**
     * True only when a minimum description exists, the minimum is positive, the amount is positive
     * and the computed fee is smaller than the minimum. Example: percentage 0.01, no fixed part
     * and amount 50 give a fee of 0.5; a minimum of 1.0 exceeds it, so the minimum description is
     * chosen.
     */
    private boolean isMinFee(double amountToPay) {
        boolean result = false;

        if (!TextUtils.isEmpty(_minDescription) && (_minFixed > 0) && (amountToPay > 0)) {
            double amountFee = getAmountFee(amountToPay);
            if (_minFixed > amountFee) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Adds percentage × amount and the fixed part, skipping any part that is null or not positive;
     * getTotalFee instead includes any non-null value.
     */
    private double getAmountFee(double amountToPay) {
        double res = 0;

        if (_precentage != null && _precentage > 0) {
            res = _precentage * amountToPay;
        }

        if (_fixed != null && _fixed > 0) {
            res += _fixed;
        }

        return res;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    /**
     * Returns null for a null value; otherwise null parts count as 0. Example: value 100,
     * percentage 0.03 and fixed 0.5 give 3.5.
     */
    public Double getTotalFee(Double value) {
        Double totalFee = null;

        if (value != null) {
            Double percentage = getPrecentage();
            Double fixed = getFixed();

            percentage = percentage == null ? 0 : percentage;
            fixed = fixed == null ? 0 : fixed;

            totalFee = value * percentage + fixed;
        }

        return totalFee;
    }

    /**
     * True when either part is non-null and non-zero; a rule with both parts zero reports no fee.
     */
    public boolean hasFee() {
        boolean hasPrecentage = hasPrecentage();
        boolean hasFixed = hasFixed();

        return (hasPrecentage || hasFixed);
    }

    public String getDescriptionHeader() {
        return _descriptionHeader;
    }

    public void setDescriptionHeader(String descriptionHeader) {
        _descriptionHeader = descriptionHeader;
    }

    public boolean hasOnlyPrecentage() {
        boolean hasPrecentage = hasPrecentage();
        boolean hasFixed = hasFixed();

        return (hasPrecentage && !hasFixed);
    }

    public boolean hasOnlyFixed() {
        boolean hasPrecentage = hasPrecentage();
        boolean hasFixed = hasFixed();

        return (!hasPrecentage && hasFixed);
    }
    
    public boolean hasFixedAndPrecentage() {
        boolean hasPrecentage = hasPrecentage();
        boolean hasFixed = hasFixed();

        return (hasPrecentage && hasFixed);
    }

    /**
     * A null or zero fixed part counts as absent; the public has* predicates combine this with
     * hasPrecentage.
     */
    private boolean hasFixed() {
        return ((_fixed != null) && !_fixed.equals(0d)) ? true : false;
    }

    private boolean hasPrecentage() {
        return ((_precentage != null) && !_precentage.equals(0d)) ? true : false;
    }
    


    /**
     * A null percentage formats as "0%".
     */
    public String getPrecentageString() {
        Double value = _precentage == null ? 0 : _precentage;
        String precentageString = PRECENTAGE_DECIMAL_FORMAT.format(value);
        return precentageString;
    }

    public String getDescriptionLong() {
        return _descriptionLong;
    }

    public void setDescriptionLong(String descriptionLong) {
        _descriptionLong = descriptionLong;
    }

    public Double getMinFixed() {
        return _minFixed;
    }

    public void setMinFixed(Double value) {
        _minFixed = value;
    }

    public String getMinDescription() {
        return _minDescription;
    }

    public void setMinDescription(String value) {
        _minDescription = value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_description == null) ? 0 : _description.hashCode());
        result = prime * result
                + ((_descriptionHeader == null) ? 0 : _descriptionHeader.hashCode());
        result = prime * result + ((_descriptionLong == null) ? 0 : _descriptionLong.hashCode());
        result = prime * result + ((_fixed == null) ? 0 : _fixed.hashCode());
        result = prime * result + ((_minDescription == null) ? 0 : _minDescription.hashCode());
        result = prime * result + ((_minFixed == null) ? 0 : _minFixed.hashCode());
        result = prime * result + ((_precentage == null) ? 0 : _precentage.hashCode());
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
        TransactionFee other = (TransactionFee) obj;
        if (_description == null) {
            if (other._description != null)
                return false;
        } else if (!_description.equals(other._description))
            return false;
        if (_descriptionHeader == null) {
            if (other._descriptionHeader != null)
                return false;
        } else if (!_descriptionHeader.equals(other._descriptionHeader))
            return false;
        if (_descriptionLong == null) {
            if (other._descriptionLong != null)
                return false;
        } else if (!_descriptionLong.equals(other._descriptionLong))
            return false;
        if (_fixed == null) {
            if (other._fixed != null)
                return false;
        } else if (!_fixed.equals(other._fixed))
            return false;
        if (_isEnabled != other._isEnabled)
            return false;
        if (_minDescription == null) {
            if (other._minDescription != null)
                return false;
        } else if (!_minDescription.equals(other._minDescription))
            return false;
        if (_minFixed == null) {
            if (other._minFixed != null)
                return false;
        } else if (!_minFixed.equals(other._minFixed))
            return false;
        if (_precentage == null) {
            if (other._precentage != null)
                return false;
        } else if (!_precentage.equals(other._precentage))
            return false;
        return true;
    }
}
