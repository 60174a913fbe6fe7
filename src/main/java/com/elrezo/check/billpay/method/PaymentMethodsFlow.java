/*
 * Declares three constants that distinguish payment-method flow variants, with no behaviour.
 */
package com.elrezo.check.billpay.method;

public enum PaymentMethodsFlow {
	REGULAR,
	AGGRESSIVE,
	TYPE_SELECTION
}
