/*
 * Lists payment states as exchanged in text, maps each constant to its exact string and back, and
 * classes three of them as successful.
 */
package com.elrezo.check.billpay;

import java.util.Arrays;

public enum PaymentStatus {

	INITIATED ("initiated"),
	NOT_PAYABLE ("not-payable"),
	PAYABLE ("payable"),
	SENT ("sent"),
	PAID ("paid"),
	SCHEDULED ("scheduled"),
	ZOMBIE ("zombie"),
	FAILED ("failed"),
	MANUAL_AUTO_PAY ("Manual-autopay"),
	MANUAL_PAID ("Manual-paid"),
	MANUAL_PAYABLE ("Manual-payable"),
	CANCELLED ("cancelled"),
	REFUNDED ("refunded");
	
	private String _displayName;
	
	private PaymentStatus(String displayName){
		_displayName = displayName;
	}
	@Override
	public String toString() {
		return _displayName;
	}
	public String getDisplayName() {
		return toString();
	}

	/**
	 * Uses an exact, case-sensitive match: "paid" gives PAID, but "Paid", an unknown string or
	 * null gives null.
	 */
	public static PaymentStatus getByDisplayName(String displayName) {
		PaymentStatus res = null;
		PaymentStatus[] paymentStatuses = PaymentStatus.values();
		for (PaymentStatus paymentStatus : paymentStatuses) {
			if (paymentStatus.getDisplayName().equals(displayName)) {
				res = paymentStatus;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Returns true only for SENT, PAID and SCHEDULED; null or any other status gives false.
	 */
	public static boolean isSuccess(PaymentStatus status) {
		return Arrays.asList(PaymentStatus.SENT, PaymentStatus.PAID, PaymentStatus.SCHEDULED).contains(status);
	}
		
}
