/*
 * Row bean for the payment-reward section that holds an amount; validation replaces the parent's
 * code with 10 only for a negative amount, so zero passes.
 */
package com.elrezo.check.billpay.paymentHub;

public class PaymentRewardElementBean extends RowElementBean {

	private double _amount;
	private static final long serialVersionUID = 1L;

	public double getAmount() {
		return _amount;
	}

	public void setAmount(double _amount) {
		this._amount = _amount;
	}
	
	@Override
	public int validateInput() {
		int errorCode = super.validateInput();
		if(getAmount() < 0){
			// negative amount
			errorCode = 10;
		}
		return errorCode;
	}
}
