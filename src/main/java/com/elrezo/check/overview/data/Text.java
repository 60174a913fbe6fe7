package com.elrezo.check.overview.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A line of text as the server styles it: the text, its colour ("#RRGGBB" or null for the
 * default) and its style ("bold", "normal" or null).
 */
public class Text implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _text;
	private String _color;
	private String _style;

	public Text(String text, String color, String style) {
		_text = text;
		_color = color;
		_style = style;
	}

	/**
	 * A copy of the given text; an empty text when it is null.
	 */
	public Text(Text text) {
		if (text != null) {
			_text = text._text;
			_color = text._color;
			_style = text._style;
		}
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		this._text = text;
	}

	public String getColor() {
		return _color;
	}

	public void setColor(String color) {
		this._color = color;
	}

	public String getStyle() {
		return _style;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(_text);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_color == null) ? 0 : _color.hashCode());
		result = prime * result + ((_style == null) ? 0 : _style.hashCode());
		result = prime * result + ((_text == null) ? 0 : _text.hashCode());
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
		Text other = (Text) obj;
		if (_color == null) {
			if (other._color != null)
				return false;
		} else if (!_color.equals(other._color))
			return false;
		if (_style == null) {
			if (other._style != null)
				return false;
		} else if (!_style.equals(other._style))
			return false;
		if (_text == null) {
			if (other._text != null)
				return false;
		} else if (!_text.equals(other._text))
			return false;
		return true;
	}
}
