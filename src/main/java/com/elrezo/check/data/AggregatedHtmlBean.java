package com.elrezo.check.data;

/**
 * The details HTML of one account, as one item of the all-accounts HTML download.
 */
public class AggregatedHtmlBean {
	private String			_html;
	private String			_accountId;

	public AggregatedHtmlBean(String html, String accountId) {
		_html = html;
		_accountId = accountId;
	}

	public String getHtml() {
		return _html;
	}

	public String getAccountId() {
		return _accountId;
	}
}
