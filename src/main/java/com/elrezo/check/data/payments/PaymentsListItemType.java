/*
 * Distinguishes bill rows from ad rows in the payments list.
 */
package com.elrezo.check.data.payments;

public enum PaymentsListItemType {
	BILL,
	AD
}
