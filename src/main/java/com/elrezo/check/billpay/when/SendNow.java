/*
 * A WhenOption that adds a good-funds message string, null until set and returned as stored.
 */
package com.elrezo.check.billpay.when;

public class SendNow extends WhenOption {
	private static final long serialVersionUID = 1L;

	private String _goodFundsMessage;

	public String getGoodFundsMessage() {
		return _goodFundsMessage;
	}

	public void setGoodFundsMessage(String goodFundsMessage) {
		this._goodFundsMessage = goodFundsMessage;
	}
}
