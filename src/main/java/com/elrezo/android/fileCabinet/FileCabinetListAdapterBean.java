/*
 * Holds the six text values for one file cabinet list entry: statement URL, month, sum, year,
 * title and currency. All are kept as plain strings, with no parsing or checks.
 */
package com.elrezo.android.fileCabinet;

public class FileCabinetListAdapterBean {
	private String _statementUrl;
	private String _month;
	private String _sum;
	private String _year;
	private String _title;
	private String _currency;
	
	/**
	 * Arguments are stored in the order given, and nulls are kept as they are.
	 */
	public FileCabinetListAdapterBean(String statementUrl, String month, String sum, String year, String title, String currency) {
		this._statementUrl = statementUrl;
		this._month = month;
		this._sum = sum;
		this._year = year;
		this._title = title;
		this._currency = currency;
	}
	
	/**
	 * The statement URL, month and sum accessors are protected, so only this package and
	 * subclasses reach them, while the year, title and currency accessors are public.
	 */
	protected String getStatementUrl() {
		return _statementUrl;
	}
	protected void setStatementUrl(String statementUrl) {
		this._statementUrl = statementUrl;
	}
	protected String getMonth() {
		return _month;
	}
	protected void setMonth(String month) {
		this._month = month;
	}
	protected String getSum() {
		return _sum;
	}
	protected void setSum(String sum) {
		this._sum = sum;
	}

	public String getYear() {
		return _year;
	}

	public void setYear(String year) {
		this._year = year;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}
}
