/*
 * Adds no fields or behavior to ResourceBean and only fixes its serialVersionUID.
 */
package com.elrezo.check.marketing;

public class NativeResourceBean extends ResourceBean {
	private static final long serialVersionUID = 1L;
}
