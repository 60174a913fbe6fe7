/*
 * Declares screen identifiers as plain enum constants, with no behaviour.
 */
package com.elrezo.android.constants;

public enum Screen {
	S40, S44, S70, S70AmountToPay, S70CreditCard, S80, S84, S80hub, S90, S92, S94
}
