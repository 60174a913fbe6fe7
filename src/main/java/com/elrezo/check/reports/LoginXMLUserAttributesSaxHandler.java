/*
 * Builds a list of UserAttribute objects from SAX callbacks. Text from name and id elements is
 * kept in fields, and each closing user-test-attribute element appends the current pair to the
 * list that getData returns. Opening that element resets the pair, so values do not carry over
 * between entries.
 */
package com.elrezo.check.reports;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.user.UserAttribute;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;

public class LoginXMLUserAttributesSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_ID = "id";
	private static final String ELEMENT_USER_TEST_ATTRIBUTE = "user-test-attribute";

	private List<UserAttribute> _attrbutes;
	private String _name;
	private int _id;

	public LoginXMLUserAttributesSaxHandler() {
		_attrbutes = new LinkedList<UserAttribute>();
		_name = null;
		_id = 0;
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_USER_TEST_ATTRIBUTE.equals(localName)) {
			_name = null;
			_id = 0;
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_NAME.equals(elementName)) {
			_name = value;

		} else if (ELEMENT_ID.equals(elementName)) {
			try {
				// Text that is not a number is ignored, leaving the id at 0 from the reset.
				_id = Integer.parseInt(value);
			} catch (Exception e) {
			}

		} else if (ELEMENT_USER_TEST_ATTRIBUTE.equals(elementName)) {
			// If no name element came first, the attribute is added with a null name.
			_attrbutes.add(new UserAttribute(_id, _name));
		}
	}

	@Override
	public List<UserAttribute> getData() {
		return _attrbutes;
	}

}
