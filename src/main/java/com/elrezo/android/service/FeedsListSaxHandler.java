/*
 * SAX callbacks build a list of AccountFeed objects. A feed start element resets the per-feed
 * subject and app list, the nested end elements fill them, and the feed end element appends one
 * AccountFeed. The list grows for the handler's whole lifetime and is what getData returns.
 */
package com.elrezo.android.service;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses the feeds summary: one AccountFeed per feed element, with its feed-title as subject and
 * one app element per app that can open it.
 */
public class FeedsListSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_FEED = "feed";
	private static final String ELEMENT_FEED_SUBJECT = "feed-title";
	private static final String ELEMENT_APP = "app";

	private List<AccountFeed> _feedsList = new ArrayList<AccountFeed>();
	private String _subject;
	private List<String> _apps;

	@Override
	protected void doStartElement(String uri, String localName, String qName, Attributes attributes) {
		if (ELEMENT_FEED.equals(localName)) {
			// Resetting here keeps a subject from an earlier feed from carrying over to a feed
			// that has no feed-title.
			_subject = null;
			_apps = new ArrayList<String>();
		}
	}

	@Override
	protected void doEndElement(String elementName, String data) {
		if (ELEMENT_FEED.equals(elementName)) {
			// The AccountFeed keeps this _apps list, and the next feed start creates a fresh one,
			// so apps of later feeds do not land in this one.
			_feedsList.add(new AccountFeed(_subject, _apps));
		} else if (ELEMENT_FEED_SUBJECT.equals(elementName)) {
			_subject = data;
		} else if (ELEMENT_APP.equals(elementName) && _apps != null && data != null) {
			_apps.add(data.trim());
		}
	}

	@Override
	public Object getData() {
		return getFeedsList();
	}

	public List<AccountFeed> getFeedsList() {
		return _feedsList;
	}
}
