/*
 * Lists kinds of payment method. isCard is true for the three card types only. getMixpanelName
 * gives each kind's analytics label, falling back to "unknown" for UNKNOWN.
 */
package com.elrezo.check.billpay.method;

public enum PaymentMethodType {
	UNKNOWN,
	ACH,
	CREDIT_CARD,
	DEBIT_CARD,
	ANONYMOUS_CARD

	;

	public boolean isCard() {
		boolean isCard = false;
		switch (this) {
		case CREDIT_CARD:
		case DEBIT_CARD:
		case ANONYMOUS_CARD:
			isCard = true;
			break;
		}
		return isCard;
	}
	public String getMixpanelName()
	{
		String name;
		switch (this)
		{
		case ACH:
			name = "checking account";
			break;
		case CREDIT_CARD:
			name = "credit card";
			break;
		case DEBIT_CARD:
			name = "debit card";
			break;
		case ANONYMOUS_CARD:
			name = "card";
			break;
		default:
			name = "unknown";
			break;
		}
		return name;
	}

}
