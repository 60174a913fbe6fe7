/*
 * Maps amount-type keys to constants; getByKey returns the constant whose key equals the string,
 * so "" gives UNKNOWN, while null or any unmatched key gives CUSTOM_AMOUNT.
 */
package com.elrezo.check.billpay;

public enum AmountType {
	UNKNOWN(""),
	PAYMENT_DUE("PAYMENT_DUE"),
	MINIMUM_DUE("MINIMUM_DUE"),
	CUSTOM_AMOUNT("CUSTOM_AMOUNT");

	private String _key;

	private AmountType(String key) {
		setKey(key);
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public static AmountType getByKey(String key) {
		AmountType amountType = CUSTOM_AMOUNT; 
		for (AmountType type : AmountType.values()) {
			if (type.getKey().equals(key)) {
				amountType = type;
				break;
			}
		}
		return amountType;
	}
}
