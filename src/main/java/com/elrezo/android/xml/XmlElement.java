/*
 * Contract for any object that reports a name through a single getter.
 */
package com.elrezo.android.xml;

public interface XmlElement {
	public String getName();
}
