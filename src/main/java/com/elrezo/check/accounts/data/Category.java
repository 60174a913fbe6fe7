/*
 * Two constants without fields; ordinals are LINKABLE 0, UNLINKABLE 1.
 */
package com.elrezo.check.accounts.data;

public enum Category {
	LINKABLE, UNLINKABLE
}
