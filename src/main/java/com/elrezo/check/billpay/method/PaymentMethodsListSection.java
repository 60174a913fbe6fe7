/*
 * Declares two constants, one per list section: cards and banks.
 */
package com.elrezo.check.billpay.method;

public enum PaymentMethodsListSection {
	CARDS,
	BANKS;
}
