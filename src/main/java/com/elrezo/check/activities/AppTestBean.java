/*
 * Fixed tracking id, test id and variant; the private setters are called only from the
 * constructor.
 */
package com.elrezo.check.activities;

public class AppTestBean {

	private long 	_trackingID;
	private int  	_testID;
	private String 	_variant;
	
	public AppTestBean(long trackingID, int testID, String variant) {
		setTrackingID(trackingID);
		setTestID(testID);
		setVariant(variant);
	}

	public long getTrackingID(){
		return _trackingID;
	}
	
	private void setTrackingID(long trackingID){
		_trackingID = trackingID;
	}
	
	public int getTestID(){
		return _testID;
	}
	
	private void setTestID(int testID){
		_testID = testID;
	}
	
	public String getVariant(){
		return _variant;
	}
	
	private void setVariant(String variant){
		_variant = variant;
	}
	
}
