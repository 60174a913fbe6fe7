/*
 * Tells whether a string contains a fixed substring, which is set in the constructor or through
 * setStrToTest.
 */
package com.elrezo.check;

public class GeneralXmlProcessor {
	private String strToTest = null;

	public GeneralXmlProcessor(String str) {

		setStrToTest(str);
	}

	public Boolean process(String xml) {

		// A null input counts as not containing the substring.
		if (xml != null) {

			if (xml.indexOf(getStrToTest()) >= 0) {
				return true;
			} else {
				return false;
			}

		}

		return false;
	}

	public void setStrToTest(String str) {
		
		strToTest = str;
	}

	public String getStrToTest() {
		return strToTest;
	}
}
