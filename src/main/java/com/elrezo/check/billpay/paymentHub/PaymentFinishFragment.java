/*
 * Contract for a screen that ends a payment flow to handle its done action.
 */
package com.elrezo.check.billpay.paymentHub;

public interface PaymentFinishFragment {

	void onDoneClick();
}
