package com.elrezo.check.marketing;

/**
 * Entity that holds a tracking id.
 *
 */
public interface Trackable {
	/**
	 * @return tracking id
	 */
	String getTrackingID();
}
