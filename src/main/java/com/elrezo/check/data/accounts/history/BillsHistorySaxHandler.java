/*
 * Turns an XML history feed into a list of GraphBean objects, one per graph element, optionally
 * keeping only graphs for one account. doStartElement resets per-graph fields when a graph opens
 * and gathers coordinate attributes into the current list. doEndElement stores child element
 * values into fields and, when the graph closes, builds a GraphBean from them. getData returns the
 * collected list once parsing ends.
 */
package com.elrezo.check.data.accounts.history;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BillsHistorySaxHandler extends AbstractSaxhandler {
    public static final String ELEMENT_GRAPH = "graph";
    public static final String ELEMENT_COORDINATE = "coordinate";
    public static final String ELEMENT_COORDINATES = "coordinates";

    private static final String ELEMENT_TITLE = "title";
    private static final String ELEMENT_INIT_COORDINATE = "init-x-coordinate";
    private static final String ELEMENT_DESCRIPTION = "description";
    private static final String ELEMENT_CURRENCY = "currency";
    private static final String ELEMENT_CATEGORY = "category";
    private static final String ELEMENT_ACCOUNT_ID = "account-id";
    private static final String ELEMENT_BILL_KEY = "bill-key";

    private static final String ATTRIBUTE_X = "x";
    private static final String ATTRIBUTE_Y = "y";
    
    private static final String ELEMENT_FIRST_LINE = "first-line";
    private static final String ELEMENT_SECOND_LINE = "second-line";
    private static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";
    private static final String ATTRIBUTE_STATEMENT_URL = "statement-url";

    /**
     * Holds the result; it is recreated at each document start.
     */
    private List<GraphBean> _graphsList;
    /**
     * Points to the coordinate list of the graph currently being parsed; it is replaced at each
     * graph start.
     */
    private List<GraphCoordinateBean> _coordinatesList;

    private String _title;
    private String _description;
    private String _currency;
    private String _category;
    private String _accountID;
    private String _initCoordinate;
    private String _billKey;
    private String _firstLine;
    private String _secondLine;
    private String _subAccountID;
    
    /**
     * When null, every graph is kept. Otherwise only graphs whose account-id equals it are kept.
     */
    private String requestedAccountId;

    public BillsHistorySaxHandler(String accountId) {
	setRequestedAccountId(accountId);
    }

    @Override
    public Object getData() {
	return getGraphsList();
    }

    @Override
    public void doStartDocument() {
	setGraphsList(new ArrayList<GraphBean>());
	setCoordinatesList(new ArrayList<GraphCoordinateBean>());
    }

    @Override
    public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {

	if (ELEMENT_GRAPH.equals(localName)) {

	    // Clearing on the graph start keeps values from the previous graph from leaking into one
	    // that omits an element.
	    clearGraph();

	} else if (ELEMENT_COORDINATE.equals(localName)) {

	    String x = atts.getValue(ATTRIBUTE_X);
	    String y = atts.getValue(ATTRIBUTE_Y);
	    String statementUrl = atts.getValue(ATTRIBUTE_STATEMENT_URL);
	    GraphCoordinateBean coordinateBean = new GraphCoordinateBean(x, y, statementUrl);
	    // Coordinates are added in document order. A missing attribute yields null, because SAX
	    // getValue returns null for absent attributes.
	    getCoordinatesList().add(coordinateBean);
	}
    }

    @Override
    protected void doEndElement(String elementName, String value) {
	if (ELEMENT_GRAPH.equals(elementName)) {
	    // With a filter set, the graph needs an account-id element, because equals is called on
	    // _accountID.
	    if (requestedAccountId == null || _accountID.equals(requestedAccountId)){
		GraphBean graphBean = new GraphBean(_accountID, _billKey, _title, 
				_description, _currency, _category, _initCoordinate, _firstLine, _secondLine, _subAccountID, getCoordinatesList());
		getGraphsList().add(graphBean);
	    }
	} else if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
	    _accountID = value;
	} else if (ELEMENT_SUB_ACCOUNT_ID.equals(elementName)) {
	    _subAccountID = value;
	} else if (ELEMENT_BILL_KEY.equals(elementName)) {
	    _billKey = value;
	} else if (ELEMENT_CATEGORY.equals(elementName)) {
	    _category = value;
	} else if (ELEMENT_CURRENCY.equals(elementName)) {
	    _currency = value;
	} else if (ELEMENT_DESCRIPTION.equals(elementName)) {
	    _description = value;
	} else if (ELEMENT_INIT_COORDINATE.equals(elementName)) {
	    // The init-x-coordinate value is passed to GraphBean as its firstMonth.
	    _initCoordinate = value;
	} else if (ELEMENT_TITLE.equals(elementName)) {
	    _title = value;
	}  else if (ELEMENT_FIRST_LINE.equals(elementName)) {
	    _firstLine = value;
	}
	  else if (ELEMENT_SECOND_LINE.equals(elementName)) {
	      _secondLine = value;
	}
    }

    private void clearGraph() {
	_accountID = _subAccountID = _billKey = _category = _currency = _description = _initCoordinate = _title = _firstLine = _secondLine = null;
	setCoordinatesList(new ArrayList<GraphCoordinateBean>());
    }

    private List<GraphBean> getGraphsList() {
	return _graphsList;
    }

    private void setGraphsList(List<GraphBean> graphsList) {
	_graphsList = graphsList;
    }

    private List<GraphCoordinateBean> getCoordinatesList() {
	return _coordinatesList;
    }

    private void setCoordinatesList(List<GraphCoordinateBean> coordinatesList) {
	_coordinatesList = coordinatesList;
    }
    

    public void setRequestedAccountId(String requestedAccountId) {
        this.requestedAccountId = requestedAccountId;
    }

    public String getRequestedAccountId() {
        return requestedAccountId;
    }
}
