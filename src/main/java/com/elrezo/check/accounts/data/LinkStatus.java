/*
 * Three lowercase constants; valueOf must match their exact lowercase spelling.
 */
package com.elrezo.check.accounts.data;

public enum LinkStatus {
	working, broken, unlinkable
}
