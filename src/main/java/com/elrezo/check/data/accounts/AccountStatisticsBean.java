/*
 * Serializable holder for a statistics provider name and a list of StatisticsItem. The no-argument
 * constructor leaves both fields null, so a parser can fill them later through the setters.
 */
package com.elrezo.check.data.accounts;

import java.io.Serializable;
import java.util.List;

public class AccountStatisticsBean implements Serializable {	
	
	private static final long serialVersionUID = 1L;
	
	private String statisticsProviderName;
	private List<StatisticsItem> items;
	
	public AccountStatisticsBean(String statisticsProviderName, List<StatisticsItem> items) {
		super();
		this.statisticsProviderName = statisticsProviderName;
		// The list is stored by reference, not copied.
		this.items = items;
	}

	public AccountStatisticsBean() {
	}

	public String getStatisticsProviderName() {
		return statisticsProviderName;
	}

	public void setStatisticsProviderName(String statisticsProviderName) {
		this.statisticsProviderName = statisticsProviderName;
	}

	public List<StatisticsItem> getItems() {
		return items;
	}

	public void setItems(List<StatisticsItem> items) {
		this.items = items;
	}

}
