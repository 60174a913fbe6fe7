/*
 * Builds a list of blog item beans from an RSS-style feed read by SAX. The list is created at
 * document start. Each item start clears the per-item fields, and element ends store guid, link,
 * publish date and title text. An img start stores its src attribute, and an item end copies the
 * current fields into a new bean appended to the list. getData returns that list, which stays null
 * until parsing begins.
 */
package com.elrezo.check.data.blog;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BlogSaxHandler extends AbstractSaxhandler {

	private static final String ATTRIBUTE_IMAGE_URL = "src";
	private static final String ELEMENT_ITEM = "item";
	private static final String ELEMENT_PUBDATE = "pubDate";
	private static final String ELEMENT_GUID = "guid";
	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_LINK = "link";
	private static final String ELEMENT_IMG = "img";
	
	private String _title;
	private String _pubDate;
	private String _guid;
	private String _link;
	private String _imageUrl;
	private List<BlogItemBean> _list;
	

	@Override
	public void doStartDocument() {
		setData(new ArrayList<BlogItemBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_ITEM.equals(localName)) {
			// Resets title, link, date, guid and image at each item start so one item's values don't
			// fill gaps in the next.
			clearBlogItemData();
		}
		// The src is taken from any img start element, so an img later in an item replaces an
		// earlier one.
		if(ELEMENT_IMG.equals(localName)){
			_imageUrl = atts.getValue(ATTRIBUTE_IMAGE_URL);
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		// Only an item end creates a bean; title, guid and similar ends just update the pending
		// fields.
		if (ELEMENT_ITEM.equals(elementName)) {
			BlogItemBean bean = new BlogItemBean();
			bean.setGuid(_guid);
			bean.setLink(_link);
			bean.setPubDate(_pubDate);
			bean.setTitle(_title);
			bean.setImageUrl(_imageUrl);
			getData().add(bean);
		} else if (ELEMENT_GUID.equals(elementName)) {
			_guid = value;
		} if (ELEMENT_LINK.equals(elementName)) {
			_link = value;
		} if (ELEMENT_PUBDATE.equals(elementName)) {
			_pubDate = value;
		} if (ELEMENT_TITLE.equals(elementName)) {
			_title = value;
		}
		
	
	}

	private void clearBlogItemData() {
		_title = null;
		_link = null;
		_pubDate = null;
		_guid = null;
		_imageUrl = null;
	}

	private void setData(List<BlogItemBean> list) {
			_list = list;
	}

	@Override
	public List<BlogItemBean> getData() {
		return _list;
	}
}
