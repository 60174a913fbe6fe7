/*
 * Holds the top-level result of parsing: every account history in document order, plus a lookup by
 * account ID. The add method keeps a list and a map in step. The handler creates one instance each
 * time the root element starts.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountsBillsHistory implements Iterable<AccountBillsHistory>, Serializable {

    private static final long               serialVersionUID = 1L;

    /**
     * Keeps every added history, duplicates included, in insertion order.
     */
    List<AccountBillsHistory>                _list;

    /**
     * Keyed by account ID. If an ID is added twice, it maps to the later history while both stay
     * in the list. A null ID is stored under HashMap's null key.
     */
    Map<String, AccountBillsHistory>         _map;

    public AccountsBillsHistory() {
        _list = new LinkedList<AccountBillsHistory>();
        _map = new HashMap<String, AccountBillsHistory>();
    }

    public Iterator<AccountBillsHistory> iterator() {
        return _list.iterator();
    }

    public void add(AccountBillsHistory accountBillsHistory) {
        _list.add(accountBillsHistory);
        _map.put(accountBillsHistory.getAccountID(), accountBillsHistory);
    }

    public boolean isEmpty() {
        return _list.isEmpty();
    }

    public int size() {
        return _list.size();
    }

    public AccountBillsHistory get(int position) {
        return _list.get(position);
    }

    public AccountBillsHistory get(String accountID) {
        // A null ID returns null without a map lookup, so a history added with a null ID can only
        // be reached by position or by iteration.
        return accountID == null ? null : _map.get(accountID);
    }

    @Override
    public int hashCode() {
        // Only the list takes part in hash and equality, since the map is built from the same add
        // calls.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_list == null) ? 0 : _list.hashCode());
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
        AccountsBillsHistory other = (AccountsBillsHistory) obj;
        if (_list == null) {
            if (other._list != null)
                return false;
        } else if (!_list.equals(other._list))
            return false;
        return true;
    }
}
