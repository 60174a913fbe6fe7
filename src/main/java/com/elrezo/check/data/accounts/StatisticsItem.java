package com.elrezo.check.data.accounts;

import java.io.Serializable;

/**
 * One line of the account statistics: its name, the user's value and the average value.
 */
public class StatisticsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String you;
	private String avg;

	public void setName(String name) {
		this.name = name;
	}

	public void setYou(String you) {
		this.you = you;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}
}
