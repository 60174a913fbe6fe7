/*
 * Keeps one feed post's values as the plain strings they were set with, doing no parsing or
 * checking, and of them only the publication date and the title can be read back.
 */
package com.elrezo.check.data.blog;

/**
 * One post of the blog RSS feed.
 */
public class BlogItemBean {

	private String _guid;
	private String _link;
	private String _pubDate;
	private String _title;
	private String _imageUrl;

	public void setGuid(String guid) {
		this._guid = guid;
	}

	public void setLink(String link) {
		this._link = link;
	}

	/**
	 * Returns the date text exactly as set, unparsed, and null until setPubDate has run.
	 */
	public String getPubDate() {
		return _pubDate;
	}

	public void setPubDate(String pubDate) {
		this._pubDate = pubDate;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public void setImageUrl(String imageUrl) {
		this._imageUrl = imageUrl;
	}
}
