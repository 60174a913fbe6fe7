/*
 * Maps each fee type to a string key and finds a constant by that key, falling back to UNKNOWN.
 */
package com.elrezo.check.marketing;

public enum TransactionFeeType {
	
	UNKNOWN(""),
	ACH("ach"),
	CREDIT_CARDS("creditCards"),
	EXPEDITE_TODAY("expediteToday"),
	EXPEDITE_TOMORROW("expediteTomorrow"),
	RUSH("rush");
	
	private TransactionFeeType(String key) {
		_key = key;
	}
	
	/**
	 * Scans values() in order and keeps the first match, so a null or unmatched key leaves the
	 * result as UNKNOWN.
	 */
	public static TransactionFeeType getByKey(String key) {
		TransactionFeeType toReturn = UNKNOWN;
		
		for (TransactionFeeType type : values()) {
			if (type.getKey().equals(key)) {
				toReturn = type;
				break;
			}
		}
		
		return toReturn;
	}
	
	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}
	
	private String _key;
	
}
