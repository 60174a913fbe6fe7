/*
 * Holds four strings that are fixed at construction, since there are no setters. Because they
 * never change, a TileMode's hash stays the same while it is in use.
 */
package com.elrezo.check.overview.data;

import java.io.Serializable;

/**
 * One mode (page) of a multi-mode overview tile: its type, title, text and the interrupt its click
 * runs. Used as a map key, so equals and hashCode compare the values.
 */
public class TileMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _type;
	private String _title;
	private String _text;
	private String _action;

	public TileMode(String type, String title, String text, String action) {
		_type = type;
		_title = title;
		_text = text;
		_action = action;
	}

	public String getType() {
		return _type;
	}

	public String getTitle() {
		return _title;
	}

	public String getText() {
		return _text;
	}

	public String getAction() {
		return _action;
	}

	/**
	 * Combines the fields in the order action, text, title, type, with a null adding 0. That order
	 * only decides the number; what must stay in step with equals is the set of fields read.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_action == null) ? 0 : _action.hashCode());
		result = prime * result + ((_text == null) ? 0 : _text.hashCode());
		result = prime * result + ((_title == null) ? 0 : _title.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two modes are equal when all four strings match, two nulls counting as a match. So two
		// separate instances built from the same values find the same map entry.
		TileMode other = (TileMode) obj;
		if (_action == null) {
			if (other._action != null)
				return false;
		} else if (!_action.equals(other._action))
			return false;
		if (_text == null) {
			if (other._text != null)
				return false;
		} else if (!_text.equals(other._text))
			return false;
		if (_title == null) {
			if (other._title != null)
				return false;
		} else if (!_title.equals(other._title))
			return false;
		if (_type == null) {
			if (other._type != null)
				return false;
		} else if (!_type.equals(other._type))
			return false;
		return true;
	}
}
