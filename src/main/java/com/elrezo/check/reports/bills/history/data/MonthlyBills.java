/*
 * One month's group of bills: a title plus HistoryBill entries in the order their elements closed.
 * The handler sets the title from the monthly-bills start tag and adds each bill as it ends. The
 * whole month is added to its account when the month's element closes.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MonthlyBills implements Iterable<HistoryBill>, Serializable {

    private static final long            serialVersionUID = 1L;

    private String                       _title;

    private List<HistoryBill>            _historyBills;

    public MonthlyBills() {
        // Created here so that size, get and iteration work on a month with no bills.
        _historyBills = new LinkedList<HistoryBill>();
    }

    public String getTitle() {
        return _title;
    }

    void setTitle(String title) {
        _title = title;
    }

    void add(HistoryBill historyBill) {
        _historyBills.add(historyBill);
    }

    @Override
    public Iterator<HistoryBill> iterator() {
        return _historyBills.iterator();
    }

    public int size() {
        return _historyBills.size();
    }

    public HistoryBill get(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size()-1.
        return _historyBills.get(position);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The bill list and the title decide hash and equality, so two months holding the same
        // bills in a different order are not equal.
        result = prime * result + ((_historyBills == null) ? 0 : _historyBills.hashCode());
        result = prime * result + ((_title == null) ? 0 : _title.hashCode());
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
        MonthlyBills other = (MonthlyBills) obj;
        if (_historyBills == null) {
            if (other._historyBills != null)
                return false;
        } else if (!_historyBills.equals(other._historyBills))
            return false;
        if (_title == null) {
            if (other._title != null)
                return false;
        } else if (!_title.equals(other._title))
            return false;
        return true;
    }

}
