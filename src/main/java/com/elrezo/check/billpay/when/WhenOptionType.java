/*
 * Enumerates option types, each tied to a string key used for lookup.
 */
package com.elrezo.check.billpay.when;

public enum WhenOptionType {
	UNKNOWN("")
	,EXPEDITE_TODAY("expediteToday")
	,EXPEDITE_TOMMOROW("expediteTomorrow")
	,RUSH("rush")
	,SEND_NOW("sendNow")
	,SCHEDULE("schedule");
	
	private String _key;
	WhenOptionType(String key) {
		setKey(key);
	}
	
	public String getKey() {
		return _key;
	}
	public void setKey(String key) {
		this._key = key;
	}
	
	/**
	 * Scans the constants in declaration order and returns the first whose key equals the
	 * argument; a null or unmatched key falls through to UNKNOWN.
	 */
	public static WhenOptionType getByKey(String key){
		WhenOptionType result = UNKNOWN;
		
		for (WhenOptionType type : WhenOptionType.values()) {
			if(type.getKey().equals(key)){
				result = type;
				break;
			}			
		}
		
		return result;
	}
	
	public boolean isExpedite(){
		return EXPEDITE_TODAY.equals(this) || EXPEDITE_TOMMOROW.equals(this);
	}

}
