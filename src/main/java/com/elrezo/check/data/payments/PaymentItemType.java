/*
 * Marks a payment item as either anonymous or regular.
 */
package com.elrezo.check.data.payments;

public enum PaymentItemType
{	
	ANONYMOUS,
	REGULAR
}
