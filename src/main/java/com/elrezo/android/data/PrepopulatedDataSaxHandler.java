package com.elrezo.android.data;

import com.elrezo.check.billpay.PrepopulatedDateBean;

/**
 * Puts the text of every element that holds text into a PrepopulatedDateBean, keyed by the
 * element name, e.g. user-first-name, user-last-name, user-phone-number.
 */
public class PrepopulatedDataSaxHandler extends GenericAbstractSaxhandler<PrepopulatedDateBean> {

	private PrepopulatedDateBean _prepopulatedDateBean;

	@Override
	protected void doStartDocument() {
		_prepopulatedDateBean = new PrepopulatedDateBean();
	}

	@Override
	protected void doEndElement(String elementName, String data) {
		// Parent elements end with null data, so only elements holding text are stored.
		if (data != null && data.trim().length() > 0) {
			_prepopulatedDateBean.put(elementName, data.trim());
		}
	}

	@Override
	public PrepopulatedDateBean getData() {
		return _prepopulatedDateBean;
	}
}
