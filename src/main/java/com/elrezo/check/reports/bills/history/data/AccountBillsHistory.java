/*
 * Holds one account's bill history: an ordered list of MonthlyBills, plus an account ID, a title
 * and a Graph that may be null. Its mutators are package-private, so code outside the package only
 * reads it, through getters, iteration and index access. BillsHistorySaxHandler sets the ID and
 * title when the account element starts and adds each month as its element closes. It sets the
 * graph when the account element ends. Equality and hash cover all four fields.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountBillsHistory implements Iterable<MonthlyBills>, Serializable {
    
    private static final long serialVersionUID = 1L;

    private String                _title;

    private String                _accountID;

    /**
     * Stays null when the account element had no graph child, because the handler resets its graph
     * to null at each account start.
     */
    private Graph                 _graph;

    /**
     * Months are kept in the order their elements closed. The list is never null because the
     * constructor creates it.
     */
    private List<MonthlyBills>    _monthlyBillsList;

    public AccountBillsHistory() {
        _monthlyBillsList = new LinkedList<MonthlyBills>();
    }

    void add(MonthlyBills monthlyBills) {
        _monthlyBillsList.add(monthlyBills);
    }

    public String getTitle() {
        return _title;
    }

    void setTitle(String title) {
        _title = title;
    }

    public String getAccountID() {
        return _accountID;
    }

    void setAccountID(String accountID) {
        this._accountID = accountID;
    }

    public Graph getGraph() {
        return _graph;
    }

    void setGraph(Graph graph) {
        this._graph = graph;
    }

    @Override
    public Iterator<MonthlyBills> iterator() {
        // Iterates the live list, so Iterator.remove changes this history.
        return _monthlyBillsList.iterator();
    }

    public boolean isEmpty() {
        return _monthlyBillsList.isEmpty();
    }

    public int size() {
        return _monthlyBillsList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size()-1. On a LinkedList each
     * call walks the list, so an indexed loop is slower than iterating.
     */
    public MonthlyBills get(int position) {
        return _monthlyBillsList.get(position);
    }

    @Override
    public int hashCode() {
        // Combines the four fields with the usual 31 multiplier, counting null as 0, so the hash
        // matches the fields that equals compares.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_accountID == null) ? 0 : _accountID.hashCode());
        result = prime * result + ((_graph == null) ? 0 : _graph.hashCode());
        result = prime * result + ((_monthlyBillsList == null) ? 0 : _monthlyBillsList.hashCode());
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
        AccountBillsHistory other = (AccountBillsHistory) obj;
        if (_accountID == null) {
            if (other._accountID != null)
                return false;
        } else if (!_accountID.equals(other._accountID))
            return false;
        if (_graph == null) {
            if (other._graph != null)
                return false;
        } else if (!_graph.equals(other._graph))
            return false;
        if (_monthlyBillsList == null) {
            if (other._monthlyBillsList != null)
                return false;
        } else if (!_monthlyBillsList.equals(other._monthlyBillsList))
            return false;
        if (_title == null) {
            if (other._title != null)
                return false;
        } else if (!_title.equals(other._title))
            return false;
        return true;
    }

}
