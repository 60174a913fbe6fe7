/*
 * A SAX handler that, when a document starts, hands setData a new empty list of
 * AccountCashSummaryBean. For each element whose local name is "account" it calls
 * clearInvestmentsSummaryData; other elements are ignored.
 */
package com.elrezo.check.data.investments;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.check.data.cash.AccountCashSummaryBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class InvestmentsSaxHandler extends AbstractSaxhandler
{
	private static final String ELEMENT_ACCOUNT = "account";

	public Object getData() {
		return null;
	}

	public void doStartDocument() {
		setData(new ArrayList<AccountCashSummaryBean>());
	}

	public void doStartElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (ELEMENT_ACCOUNT.equals(localName)) {
			clearInvestmentsSummaryData();
		} 
	}

	private void clearInvestmentsSummaryData() {
	}

	private void setData(List<AccountCashSummaryBean> arrayList) {
	}
}
