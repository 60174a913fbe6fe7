/*
 * Serializable holder for a button's text and action string, with value equality over both fields.
 */
package com.elrezo.check.landmine;

import android.text.TextUtils;

import java.io.Serializable;

public class ButtonConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _text;
	private String _action;
	
	public ButtonConfiguration() {
	}
	
	public ButtonConfiguration(String text, String action) {
		_text = text;
		_action = action;
	}	
	
	/**
	 * @return the text
	 */
	public String getText() {
		return _text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this._text = text;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return _action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this._action = action;
	}
	
	/**
	 * Both must be non-empty; TextUtils.isEmpty counts null and "" as empty, so a button with text
	 * but a null action is not configured.
	 */
	public boolean isConfigured() {
		boolean hasText = (!TextUtils.isEmpty(getText()));
		boolean hasAction = (!TextUtils.isEmpty(getAction()));
		return (hasText && hasAction);
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_action == null) ? 0 : _action.hashCode());
		result = prime * result + ((_text == null) ? 0 : _text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain
		// ButtonConfiguration.
		if (getClass() != obj.getClass())
			return false;
		ButtonConfiguration other = (ButtonConfiguration) obj;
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
		return true;
	}
}
