/*
 * Three switch states; each one forwards doSwitch to its matching TransactionFeeSwitch callback. A
 * null switch makes every state do nothing, so callers can pass null without checking first.
 */
package com.elrezo.check.billpay.transactionFee;

public enum TransactionFeeSwitchStatus {
	SHOW {
		@Override
		public void doSwitch(TransactionFeeSwitch transactionFeeSwitch) {
			if (transactionFeeSwitch != null)
				transactionFeeSwitch.onShow();
		}
	},
	HIDE {
		@Override
		public void doSwitch(TransactionFeeSwitch transactionFeeSwitch) {
			if (transactionFeeSwitch != null)
				transactionFeeSwitch.onHide();
		}
	},
	DEFAULT {
		@Override
		public void doSwitch(TransactionFeeSwitch transactionFeeSwitch) {
			if (transactionFeeSwitch != null)
				transactionFeeSwitch.onDefault();
		}
	};
	
	/**
	 * Each constant implements this, so adding a state requires its own dispatch body.
	 */
	public abstract void doSwitch(TransactionFeeSwitch transactionFeeSwitch);
}
