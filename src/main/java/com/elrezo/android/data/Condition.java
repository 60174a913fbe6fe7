/*
 * Generic test reporting whether a given data value meets some criterion.
 */
package com.elrezo.android.data;

public interface Condition<Data> {
	
	boolean satisfied(Data data);
}
