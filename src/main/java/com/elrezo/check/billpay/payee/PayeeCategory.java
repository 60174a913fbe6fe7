/*
 * Lists payee categories, each naming an XML file of suggested providers and a header text for
 * that list, with ALL having an empty header. getByName and getForGenericBill turn names and
 * generic bills into categories and fall back to ALL.
 */
package com.elrezo.check.billpay.payee;

import com.elrezo.android.replaceableText.ReplacableText;

public enum PayeeCategory {
	ALL("payee_providers.xml", ""),
	/**
	 * Header texts are read once, when the enum class is initialized, so later changes to the
	 * replaceable text are not reflected here.
	 */
	CREDIT_CARD("credit_cards_payee_providers.xml", ReplacableText.SUGGESTED_CREDIT_CARD_BILLS.getText()),
	WIRELESS("wireless_payee_providers.xml", ReplacableText.SUGGESTED_WIRELESS_BILLS.getText()),
	INTERNET("internet_payee_providers.xml", ReplacableText.SUGGESTED_INTERNET_BILLS.getText()),
	UTILITY("utility_payee_providers.xml", ReplacableText.SUGGESTED_UTILITY_BILLS.getText()),
	INSURANCE("insurance_payee_providers.xml", ReplacableText.SUGGESTED_INSURANCE_BILLS.getText());
	
	private String _hardCodedList;
	private PayeeCategory(String filename, String listHeader) {
		setHardCodedList(filename);
		this.setListHeader(listHeader);
	}
	/**
	 * Matches exact constant names only; null, unknown names, different case and "ALL" itself all
	 * give ALL, e.g. "WIRELESS" gives WIRELESS while "wireless" gives ALL.
	 */
	public static PayeeCategory getByName(String name) {
		PayeeCategory result;
		if (CREDIT_CARD.name().equals(name)) {
			result = CREDIT_CARD;
		} else if (WIRELESS.name().equals(name)) {
			result = WIRELESS;
		} else if (INTERNET.name().equals(name)) {
			result = INTERNET;
		} else if (UTILITY.name().equals(name)) {
			result = UTILITY;
		} else if (INSURANCE.name().equals(name)) {
			result = INSURANCE;
		} else {
			result = ALL;
		}
		return result;
	}
	public String getHardCodedList() {
		return _hardCodedList;
	}
	private void setHardCodedList(String hardCodedList) {
		this._hardCodedList = hardCodedList;
	}
	private String _listHeader;
	public String getListHeader() {
		return _listHeader;
	}
	private void setListHeader(String listHeader) {
		this._listHeader = listHeader;
	}
	/**
	 * Inverse of GenericBill.getByCategory for its five constants; a null argument throws
	 * NullPointerException from the switch.
	 */
	public static PayeeCategory getForGenericBill(GenericBill genericBill) {
		PayeeCategory result;
		switch (genericBill) {
		case YOUR_CREDIT_CARD_BILL:
			result = CREDIT_CARD;
			break;
		case YOUR_WIRELESS_BILL:
			result = WIRELESS;
			break;
		case YOUR_INTERNET_BILL:
			result = INTERNET;
			break;
		case YOUR_UTILITY_BILL:
			result = UTILITY;
			break;
		case YOUR_INSURANCE_BILL:
			result = INSURANCE;
			break;
		default:
			result = PayeeCategory.ALL;
			break;
		}
		return result;
	}
}
