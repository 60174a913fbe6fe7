/*
 * One bill entry within a month, held as four text fields: two display lines, a value and an
 * action. The handler creates it at a bill start tag and fills each field from the matching child
 * element's value. The bill is added to its month when the bill element closes, and any field
 * without a child element stays null.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;

public class HistoryBill implements Serializable {

    private static final long   serialVersionUID = 1L;

    private String              _firstLine;

    private String              _secondLine;

    /**
     * Kept as text. Nothing here parses it as a number, so its format is whatever the XML carried.
     */
    private String              _value;

    private String              _action;

    public String getFirstLine() {
        return _firstLine;
    }

    /**
     * Like the other setters it is package-private, so only code in this package can change a
     * bill.
     */
    void setFirstLine(String firstLine) {
        _firstLine = firstLine;
    }

    public String getSecondLine() {
        return _secondLine;
    }

    void setSecondLine(String secondLine) {
        _secondLine = secondLine;
    }

    public String getValue() {
        return _value;
    }

    void setValue(String value) {
        _value = value;
    }

    public String getAction() {
        return _action;
    }

    void setAction(String action) {
        _action = action;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // All four fields, with null counted as 0, make up the hash, matching the fields that
        // equals checks.
        result = prime * result + ((_action == null) ? 0 : _action.hashCode());
        result = prime * result + ((_firstLine == null) ? 0 : _firstLine.hashCode());
        result = prime * result + ((_secondLine == null) ? 0 : _secondLine.hashCode());
        result = prime * result + ((_value == null) ? 0 : _value.hashCode());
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
        HistoryBill other = (HistoryBill) obj;
        // Each field is compared null-safely: two nulls match, while a null and a non-null do not.
        if (_action == null) {
            if (other._action != null)
                return false;
        } else if (!_action.equals(other._action))
            return false;
        if (_firstLine == null) {
            if (other._firstLine != null)
                return false;
        } else if (!_firstLine.equals(other._firstLine))
            return false;
        if (_secondLine == null) {
            if (other._secondLine != null)
                return false;
        } else if (!_secondLine.equals(other._secondLine))
            return false;
        if (_value == null) {
            if (other._value != null)
                return false;
        } else if (!_value.equals(other._value))
            return false;
        return true;
    }

}
