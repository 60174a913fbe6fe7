/*
 * Turns the XML's option elements into a list of UserSelectedBillerAddressBean. doStartDocument
 * creates a fresh list, each option start clears the four pending fields, each child element's end
 * stores its text in the matching field, and the option end builds a bean from the captured fields
 * and appends it. Because of the reset, an option with no option-city child gets a null city
 * rather than the previous option's value. getData returns the list in document order.
 */
package com.elrezo.check.billpay.billers;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserSelectedBillerAddressSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_ITEM = "option";
	private static final String OPTION_NAME = "option-name";
	private static final String OPTION_STREET = "option-street";
	private static final String OPTION_CITY = "option-city";
	private static final String OPTION_VALUE = "option-value";
	private List<UserSelectedBillerAddressBean> _list;

	private String _optionName;
	private String _optionStreet;
	private String _optionCity;
	private String _optionValue;

	@Override
	public void doStartDocument() {
		setData(new ArrayList<UserSelectedBillerAddressBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_ITEM.equals(localName)) {
			clearQuestions();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		// A bean is built only when option closes, so its child elements must have ended before
		// it.
		if (ELEMENT_ITEM.equals(elementName)) {
			UserSelectedBillerAddressBean bean = new UserSelectedBillerAddressBean();
			bean.setOptionName(_optionName);
			bean.setOptionStreet(_optionStreet);
			bean.setOptionCity(_optionCity);
			bean.setOptionValue(_optionValue);
			getData().add(bean);
		} else {
			if (OPTION_NAME.equals(elementName)) {
				_optionName = value;
			}
			if (OPTION_STREET.equals(elementName)) {
				_optionStreet = value;
			}
			if (OPTION_CITY.equals(elementName)) {
				_optionCity = value;
			}
			if (OPTION_VALUE.equals(elementName)) {
				_optionValue = value;
			}
		}
	}

	/**
	 * Resets the captured fields so values never carry over from one option to the next.
	 */
	private void clearQuestions() {
		_optionName = null;
		_optionStreet = null;
		_optionCity = null;
		_optionValue = null;
	}

	private void setData(List<UserSelectedBillerAddressBean> arrayList) {
		_list = arrayList;
	}

	@Override
	public List<UserSelectedBillerAddressBean> getData() {
		return _list;
	}
}
