/*
 * Callbacks that TransactionFeeSwitchStatus.doSwitch chooses between: show, hide or default.
 */
package com.elrezo.check.billpay.transactionFee;

public interface TransactionFeeSwitch {

	public void onShow();
	public void onHide();
	public void onDefault();
	
}
