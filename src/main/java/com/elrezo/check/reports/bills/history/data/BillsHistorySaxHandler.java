/*
 * Builds an AccountsBillsHistory from SAX events, keeping the object under construction at each
 * nesting level in a field. Start tags create objects and read their attributes. End tags store
 * the value passed in on the open bill or graph and attach finished children to their parent, so a
 * child joins its parent only when its element closes. The root accounts-bills-history element has
 * to start before any account closes, or there is no collection to add to. getData hands back the
 * root once parsing has run.
 */
package com.elrezo.check.reports.bills.history.data;

import com.elrezo.android.data.GenericAbstractSaxhandler;

import java.util.Arrays;

import org.xml.sax.Attributes;

public class BillsHistorySaxHandler extends GenericAbstractSaxhandler<AccountsBillsHistory> {

    private static final String       ELEMENT_ACCOUNTS_BILLS_HISTORY         = "accounts-bills-history";

    private static final String       ELEMENT_ACCOUNT_BILLS_HISTORY          = "account-bills-history";

    private static final String       ATTRIBUTE_ACCOUNT_ID                   = "accountID";

    private static final String       ATTRIBUTE_TITLE                        = "title";

    private static final String       ELEMENT_MONTHLY_BILLS                  = "monthly-bills";

    private static final String       ELEMENT_BILL                           = "bill";

    private static final String       ELEMENT_FIRST_LINE                     = "first-line";

    private static final String       ELEMENT_SECOND_LINE                    = "second-line";

    private static final String       ELEMENT_VALUE                          = "value";

    private static final String       ELEMENT_ACTION                         = "action";

    private static final String       ELEMENT_GRAPH                          = "graph";

    private static final String       ELEMENT_AMOUNT_AXIS                    = "amount-axis";

    private static final String       ELEMENT_BAR                            = "bar";

    private static final String       ELEMENT_SEGMENT                        = "segment";

    private static final String       ATTRIBUTE_LABEL                        = "label";

    private static final String       ATTRIBUTE_WEIGHT                       = "weight";

    private static final String       ATTRIBUTE_COLOR                        = "color";

    private AccountsBillsHistory      _accountsBillsHistory;

    private AccountBillsHistory       _accountBillsHistory;

    private MonthlyBills              _monthlyBills;

    private HistoryBill               _historyBill;

    /**
     * Reset to null at each account start, so an account with no graph element ends with a null
     * graph rather than the previous account's graph.
     */
    private Graph                     _graph;

    private Bar                       _bar;

    @Override
    protected void doEndElement(String elementName, String value) {
        // Text-bearing elements write the given value into the bill created by the most recent
        // bill start tag.
        if (ELEMENT_FIRST_LINE.equals(elementName)) {
            _historyBill.setFirstLine(value);
        } else if (ELEMENT_SECOND_LINE.equals(elementName)) {
            _historyBill.setSecondLine(value);
        } else if (ELEMENT_VALUE.equals(elementName)) {
            _historyBill.setValue(value);
        } else if (ELEMENT_ACTION.equals(elementName)) {
            _historyBill.setAction(value);
        } else if (ELEMENT_BILL.equals(elementName)) {
            _monthlyBills.add(_historyBill);
        } else if (ELEMENT_MONTHLY_BILLS.equals(elementName)) {
            _accountBillsHistory.add(_monthlyBills);
        } else if (ELEMENT_AMOUNT_AXIS.equals(elementName)) {
            // Splits the axis text on semicolons, so "0;50;100" becomes ["0", "50", "100"].
            // Arrays.asList returns a fixed-size list.
            _graph.setAmountAxis(Arrays.asList(value.split(";")));
        } else if (ELEMENT_BAR.equals(elementName)) {
            _graph.add(_bar);
        } else if (ELEMENT_ACCOUNT_BILLS_HISTORY.equals(elementName)) {
            // The graph is attached here, at the account's end tag, so it already holds every bar
            // read for this account.
            _accountBillsHistory.setGraph(_graph);
            _accountsBillsHistory.add(_accountBillsHistory);
        }
    }

    @Override
    public void doStartElement(String uri, String localName, String qName, Attributes atts) {
        // Start tags match on the local name, while doEndElement matches on whatever name it is
        // given.
        if (ELEMENT_ACCOUNTS_BILLS_HISTORY.equals(localName)) {
            _accountsBillsHistory = new AccountsBillsHistory();
        } else if (ELEMENT_ACCOUNT_BILLS_HISTORY.equals(localName)) {
            _accountBillsHistory = new AccountBillsHistory();
            _graph = null;
            _accountBillsHistory.setAccountID(atts.getValue(ATTRIBUTE_ACCOUNT_ID));
            _accountBillsHistory.setTitle(atts.getValue(ATTRIBUTE_TITLE));
        } else if (ELEMENT_MONTHLY_BILLS.equals(localName)) {
            _monthlyBills = new MonthlyBills();
            _monthlyBills.setTitle(atts.getValue(ATTRIBUTE_TITLE));
        } else if (ELEMENT_BILL.equals(localName)) {
            _historyBill = new HistoryBill();
        } else if (ELEMENT_GRAPH.equals(localName)) {
            _graph = new Graph();
        } else if (ELEMENT_BAR.equals(localName)) {
            _bar = new Bar();
            _bar.setLabel(atts.getValue(ATTRIBUTE_LABEL));
        } else if (ELEMENT_SEGMENT.equals(localName)) {
            // Double.valueOf throws when the weight attribute is missing or not numeric, so such a
            // segment raises an exception here.
            _bar.add(new Segment(Double.valueOf(atts.getValue(ATTRIBUTE_WEIGHT)),
                atts.getValue(ATTRIBUTE_COLOR)));
        }
    }

    @Override
    public AccountsBillsHistory getData() {
        // Null until a root element has started.
        return _accountsBillsHistory;
    }
}
