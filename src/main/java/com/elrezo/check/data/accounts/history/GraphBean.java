/*
 * Holds one parsed history graph: account and bill identifiers, display texts and its coordinate
 * points. BillsHistorySaxHandler fills every field through the constructor. Most setters are
 * private, so those fields are fixed after construction, while firstLine, secondLine and
 * subAccountID can still be changed.
 */
package com.elrezo.check.data.accounts.history;

import java.util.List;

public class GraphBean {

	private String _accountID;
	private String _billKey;
	private String _title;
	private String _description;
	private String _currency;
	private String _category;
	/**
	 * Filled from the feed's init-x-coordinate element.
	 */
	private String _firstMonth;
	/**
	 * Kept by reference, so it is the same list the parser built for this graph.
	 */
	private List<GraphCoordinateBean> _coordinatesList;
	private String _firstLine;
	private String _secondLine;
	private String _subAccountID;

	public GraphBean(String accountID, String billKey, String title, String description, String currency, String category, String firstMonth, String firstLine, String secondLine, String subAccountID,
	        List<GraphCoordinateBean> coordinatesList) {
		setAccountID(accountID);
		setBillKey(billKey);
		setTitle(title);
		setDescription(description);
		setCurrency(currency);
		setCategory(category);
		setFirstMonth(firstMonth);
		setCoordinatesList(coordinatesList);
		setFirstLine(firstLine);
		setSecondLine(secondLine);
		setSubAccountID(subAccountID);
	}

	public String getAccountID() {
		return _accountID;
	}

	private void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	public String getBillKey() {
		return _billKey;
	}

	private void setBillKey(String billKey) {
		this._billKey = billKey;
	}

	public String getTitle() {
		return _title;
	}

	private void setTitle(String title) {
		this._title = title;
	}

	public String getDescription() {
		return _description;
	}

	private void setDescription(String description) {
		this._description = description;
	}

	public String getCurrency() {
		return _currency;
	}

	private void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getCategory() {
		return _category;
	}

	private void setCategory(String category) {
		this._category = category;
	}

	public String getFirstMonth() {
		return _firstMonth;
	}

	private void setFirstMonth(String firstMonth) {
		this._firstMonth = firstMonth;
	}

	public List<GraphCoordinateBean> getCoordinatesList() {
		return _coordinatesList;
	}

	private void setCoordinatesList(List<GraphCoordinateBean> coordinatesList) {
		this._coordinatesList = coordinatesList;
	}

	public String getFirstLine() {
	    return _firstLine;
	}

	public void setFirstLine(String firstLine) {
	    this._firstLine = firstLine;
	}

	public String getSecondLine() {
	    return _secondLine;
	}

	public void setSecondLine(String secondLine) {
	    this._secondLine = secondLine;
	}

	public String getSubAccountID() {
	    return _subAccountID;
	}

	public void setSubAccountID(String subAccountID) {
	    this._subAccountID = subAccountID;
	}
}
