/*
 * Holds one point of a history graph, with the x and y attribute text and an optional statement
 * URL. Values are kept as the raw strings, and any may be null if the attribute was absent.
 */
package com.elrezo.check.data.accounts.history;

public class GraphCoordinateBean {

	private String x, y;
	private String statementUrl;

	public GraphCoordinateBean(String x, String y, String statementUrl) {
		this.x = x;
		this.y = y;
		this.statementUrl = statementUrl;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getStatementUrl() {
		return statementUrl;
	}

	public void setStatementUrl(String statementUrl) {
		this.statementUrl = statementUrl;
	}

}
