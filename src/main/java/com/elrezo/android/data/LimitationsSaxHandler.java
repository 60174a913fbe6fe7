/*
 * Reads each "limitation" element's "name" and "status" attributes into a table of integer
 * statuses. A new table is made at the start of each document. getData and getLimitations both
 * return it.
 */
package com.elrezo.android.data;

import java.util.Hashtable;

import org.xml.sax.Attributes;

public class LimitationsSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_SCREEN = "limitation";

	private Hashtable<String, Integer> _limitations;

	@Override
	public Object getData() {
		return getLimitations();
	}

	@Override
	public void doStartDocument() {
		// The table stays null until the document starts, so getLimitations returns null before
		// parsing.
		setLimitations(new Hashtable<String, Integer>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {

		if (ELEMENT_SCREEN.equals(localName)) {
			String name = atts.getValue("name");
			String status = atts.getValue("status");

			// A missing name throws NullPointerException because Hashtable rejects null keys. A
			// missing or non-numeric status throws NumberFormatException. For a repeated name, the
			// later value wins.
			getLimitations().put(name, Integer.parseInt(status));
		}
	}

	public Hashtable<String, Integer> getLimitations() {
		return _limitations;
	}

	private void setLimitations(Hashtable<String, Integer> limitations) {
		this._limitations = limitations;
	}

}
