/*
 * Mutable holder for three String values summarizing a payment: amount, product and status.
 * Setters store values unchanged, and getters return them, or null until set.
 */
package com.elrezo.check.billpay;

public class BillPaymentSummaryBean {

	private String paymentAmount;
	private String paymentProduct;
	private String paymentStatus;

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentProduct(String paymentProduct) {
		this.paymentProduct = paymentProduct;
	}

	public String getPaymentProduct() {
		return paymentProduct;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}
}
