/*
 * Holds one aggregated data item: a URI, its data, a name and an error text. All four are set once
 * in the constructor through private setters, and only the getters are public.
 */
package com.elrezo.check.data;

import android.net.Uri;

public class AggregatedDataItemBean {
	private Uri				_url;
	private String			_data;
	private String			_name;
	private String			_error;

	/**
	 * Any argument may be null; it is stored exactly as passed in.
	 */
	public AggregatedDataItemBean(Uri url, String data, String name, String error) {
		setUrl(url);
		setData(data);
		setName(name);
		setError(error);
	}

	public Uri getUrl() {
		return _url;
	}

	private void setUrl(Uri url) {
		this._url = url;
	}

	public String getName() {
		return _name;
	}

	private void setName(String name) {
		this._name = name;
	}

	public String getError() {
		return _error;
	}

	private void setError(String error) {
		this._error = error;
	}

	public String getData() {
		return _data;
	}

	private void setData(String data) {
		this._data = data;
	}
}
