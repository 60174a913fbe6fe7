/*
 * Bill-summary entry for one month that groups category summaries, kept in the order they are
 * added.
 */
package com.elrezo.check.data.payments.model;

import java.util.ArrayList;
import java.util.List;

public class BillMonthSummary extends AbstractBillSummaryBean {

	private List<BillCategorySummary> _categories;

	public BillMonthSummary(String name, String value, String currency,
			String change) {
		super(name, value, currency, change);
		// Created here, unlike the bill list in BillCategorySummary, so getCategories is never
		// null and addCategory needs no null check.
		setCategories(new ArrayList<BillCategorySummary>());
	}

	public void addCategory(BillCategorySummary category) {
		getCategories().add(category);
	}

	public List<BillCategorySummary> getCategories() {
		return _categories;
	}

	private void setCategories(List<BillCategorySummary> categories) {
		this._categories = categories;
	}
}
