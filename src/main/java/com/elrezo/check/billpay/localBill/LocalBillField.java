/*
 * Identifies each local bill field; used inside local bill cache keys.
 */
package com.elrezo.check.billpay.localBill;

public enum LocalBillField {
	PAYMENT_DESCRIPTION,
	SENDER_FIRST_NAME,
	SENDER_LAST_NAME,
	SENDER_PHONE_NUMBER,
	RECEIVER_NAME,
	RECEIVER_EMAIL
}
