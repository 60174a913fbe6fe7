/*
 * A SAX handler that turns each item element into an AggregatedHtmlBean, built from the text of
 * its accountID and description children. A new list is created at document start. Each item start
 * clears both fields, each child end stores its buffered text, and each item end appends a bean
 * with the current values.
 */
package com.elrezo.check.data;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AggregatedHtmlsSaxHandler extends AbstractSaxhandler {

	public static final String				ELEMENT_ACCOUNT_ID	= "accountID";
	private static final String				ELEMENT_DESCRIPTION	= "description";
	private List<AggregatedHtmlBean>	_dataList;

	private String							_accountID;

	private String							_description;

	@Override
	public Object getData() {
		return getDataList();
	}

	@Override
	public void doStartDocument() {
		setDataList(new ArrayList<AggregatedHtmlBean>());

	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if ("item".equals(localName)) {
			clearAccountData();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Takes this element's buffered text, then resets the buffer so the text does not carry
		// over into the next element.
		String value = getBuffer() == null ? null : getBuffer().toString();
		setBuffer(null);
		doEndElement(localName, value);

	}

	@Override
	protected void doEndElement(String localName, String value) {

		if ("item".equals(localName)) {
			// Arguments are in the order description, then account ID. A child that is missing
			// stays null because the item start cleared it.
			AggregatedHtmlBean item = new AggregatedHtmlBean(_description, _accountID);
			getDataList().add(item);
		} else if (ELEMENT_ACCOUNT_ID.equals(localName)) {
			_accountID = value;

		}
		if (ELEMENT_DESCRIPTION.equals(localName)) {
			_description = value;

		}

	}

	private void clearAccountData() {
		_accountID = null;
		_description = null;

	}

	private void setDataList(List<AggregatedHtmlBean> dataList) {
		this._dataList = dataList;
	}

	public List<AggregatedHtmlBean> getDataList() {
		return _dataList;
	}
}
