/*
 * Three lowercase constants; name() returns them lowercase, ordinals 0 to 2.
 */
package com.elrezo.check.accounts.data;

public enum Type {
	anonymous, linked, manual
}
