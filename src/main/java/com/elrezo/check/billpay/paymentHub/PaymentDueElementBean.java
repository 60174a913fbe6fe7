/*
 * Row element that adds an amount and extends validation: a negative amount yields code 10,
 * overriding any code from RowElementBean, while zero passes.
 */
package com.elrezo.check.billpay.paymentHub;

public class PaymentDueElementBean extends RowElementBean{

	private static final long serialVersionUID = 1L;
	private double _amount;

	public double getAmount() {
		return _amount;
	}

	public void setAmount(double amount) {
		this._amount = amount;
	}
	
	public int validateInput() {
		int res = super.validateInput();
		
		if (getAmount() < 0.0){
			res = 10;
		}
		
		return res;
	}
	
}
