/*
 * A WhenOption that adds a cutoff timestamp, stored and returned as the unparsed string it was set
 * to.
 */
package com.elrezo.check.billpay.when;

public class ExpediteOption extends WhenOption {
	private static final long serialVersionUID = 1L;

	private String _cutoffTimestamp;

	public String getCutoffTimestamp() {
		return _cutoffTimestamp;
	}

	public void setCutoffTimestamp(String cutoffTimestamp) {
		this._cutoffTimestamp = cutoffTimestamp;
	}
}
