/*
 * Bill-summary entry for one category that also collects its bills in insertion order.
 */
package com.elrezo.check.data.payments.model;

import com.elrezo.check.data.payments.BillBean;

import java.util.ArrayList;
import java.util.List;

public class BillCategorySummary extends AbstractBillSummaryBean {

	/**
	 * Null until the first addBill, which creates the list; getBills returns null for a category
	 * with no bills.
	 */
	private List<BillBean> _bills;

	public BillCategorySummary(String name, String value, String currency,
			String change) {
		super(name, value, currency, change);
	}

	public void addBill(BillBean bill) {
		if (getBills() == null) {
			setBills(new ArrayList<BillBean>());
		}
		getBills().add(bill);
	}

	public List<BillBean> getBills() {
		return _bills;
	}

	private void setBills(List<BillBean> bills) {
		this._bills = bills;
	}
}
