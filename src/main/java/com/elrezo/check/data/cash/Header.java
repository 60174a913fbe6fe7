/*
 * Header block of a cash summary: a text line plus a button configuration. It is compared by both
 * parts and counts as configured only when both are usable.
 */
package com.elrezo.check.data.cash;

import android.text.TextUtils;

import com.elrezo.check.landmine.ButtonConfiguration;

import java.io.Serializable;

public class Header implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String _text;
	/**
	 * Created with the header and has no setter here, so getButton returns this instance and
	 * callers edit it in place.
	 */
	private ButtonConfiguration _button = new ButtonConfiguration();
	
	public String getText() {
		return _text;
	}
	public void setText(String text) {
		_text = text;
	}
	
	public ButtonConfiguration getButton() {
		return _button;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_button == null) ? 0 : _button.hashCode());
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
		Header other = (Header) obj;
		if (_button == null) {
			if (other._button != null)
				return false;
		} else if (!_button.equals(other._button))
			return false;
		if (_text == null) {
			if (other._text != null)
				return false;
		} else if (!_text.equals(other._text))
			return false;
		return true;
	}
	
	/**
	 * Requires non-empty text, so null or "" fails, and also requires the button to report itself
	 * configured.
	 */
	public boolean isConfigured(){
		return !TextUtils.isEmpty(_text) && _button.isConfigured();
	}
		
}
