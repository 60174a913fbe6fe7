/*
 * Turns an XML batch response into a list with one AggregatedDataItemBean per "request" element.
 * The text of each request's url, response, name and error children is collected into the fields
 * below. At the end of each request those fields become one item, added in document order.
 */
package com.elrezo.check.data.accounts;

import android.net.Uri;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.check.data.AggregatedDataItemBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AggregatedDataSaxHandler extends AbstractSaxhandler{

	private static final String ELEMENT_URL = "url";
	private static final String ELEMENT_DATA = "response";
	public static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_ERROR = "error";
	/**
	 * A new list is made at the start of each document, so results from an earlier parse never
	 * carry over.
	 */
	private List<AggregatedDataItemBean> _dataList;

	//----- BEAN DATA ----------------------------------
	private Uri _url;
	private String _data;
	private String _name;
	private String _error;
	
	/**
	 * Returns null if no document has been started yet.
	 */
	@Override
	public Object getData() {
		return getDataList();
	}

	@Override
	public void doStartDocument() {
		setDataList(new ArrayList<AggregatedDataItemBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// Clearing here keeps one request's values from leaking into the next request when that
		// one lacks some children.
		if("request".equals(localName)){
			clearAccountData();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The buffered text is taken and reset at every closing tag, so each element sees only its
		// own text. The value is null when an element had no text.
		String elementValue = getBuffer() == null ? null : getBuffer().toString();
		setBuffer(null);
		doEndElement(localName, elementValue);
	}

	@Override
	protected void doEndElement(String localName, String elementValue) {
		// Children missing from a request leave their bean fields null. A request without a url
		// can't be stored or handed on, so it is skipped and the rest of the batch is kept.
		if("request".equals(localName)){
			if(_url != null){
				AggregatedDataItemBean aggregatedDataBean = new AggregatedDataItemBean(_url, _data, _name, _error);
				getDataList().add(aggregatedDataBean);
			}
		}else{
			if(ELEMENT_DATA.equals(localName)){
				_data = elementValue;
			}
			if(ELEMENT_ERROR.equals(localName)){
				_error = elementValue;
			}
			if(ELEMENT_NAME.equals(localName)){
				_name = elementValue;
			}
			if(ELEMENT_URL.equals(localName)){
				// An empty url element gives a null _url, and that request is then skipped.
				_url = elementValue == null ? null : Uri.parse(elementValue);
			}
		}
	}
	
	private void clearAccountData(){
		_name = null;
		_url = null;
		_error = null;
		_data = null;
	}


	private void setDataList(List<AggregatedDataItemBean> dataList) {
		this._dataList = dataList;
	}

	private List<AggregatedDataItemBean> getDataList() {
		return _dataList;
	}
}
