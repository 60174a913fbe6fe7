/*
 * Two constants naming cache columns: KEY, then OBJECT, in ordinal order.
 */
package com.elrezo.android.data.cache.layers;

public enum ObjectsCacheColumn {
	KEY,OBJECT;
}
