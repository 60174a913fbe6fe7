/*
 * Holds one suggestion: two text lines, an action string and a button configuration, all set only
 * by the constructor and readable through getters. It is Serializable so it can be stored or
 * passed as a whole. Equality and hashing cover all four fields, and isRegular reports whether
 * both text lines hold text.
 */
package com.elrezo.check.overview.data.suggestions;

import android.text.TextUtils;

import com.elrezo.check.landmine.ButtonConfiguration;

import java.io.Serializable;

public class Suggestion implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String _firstLine;
	private String _secondLine;
	private String _action;
	private ButtonConfiguration _button;
	
	/**
	 * Stores each argument as given, and any of them may be null.
	 */
	public Suggestion(String firstLine, String secondLine, String action,
			ButtonConfiguration button) {
		super();
		_firstLine = firstLine;
		_secondLine = secondLine;
		_action = action;
		_button = button;
	}

	public String getFirstLine() {
		return _firstLine;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public String getAction() {
		return _action;
	}

	public ButtonConfiguration getButton() {
		return _button;
	}
	
	/**
	 * Combines the four fields with multiplier 31 and counts a null field as 0, so two suggestions
	 * that are equal under equals always hash the same.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_action == null) ? 0 : _action.hashCode());
		result = prime * result + ((_button == null) ? 0 : _button.hashCode());
		result = prime * result
				+ ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime * result
				+ ((_secondLine == null) ? 0 : _secondLine.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain Suggestion.
		if (getClass() != obj.getClass())
			return false;
		Suggestion other = (Suggestion) obj;
		if (_action == null) {
			if (other._action != null)
				return false;
		} else if (!_action.equals(other._action))
			return false;
		if (_button == null) {
			if (other._button != null)
				return false;
		} else if (!_button.equals(other._button))
			return false;
		if (_firstLine == null) {
			if (other._firstLine != null)
				return false;
		} else if (!_firstLine.equals(other._firstLine))
			return false;
		if (_secondLine == null) {
			if (other._secondLine != null)
				return false;
		} else if (!_secondLine.equals(other._secondLine))
			return false;
		return true;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so firstLine "A" with secondLine "" or null
	 * gives false. Action and button are not checked.
	 */
	public boolean isRegular() {
		return !TextUtils.isEmpty(_firstLine) && !TextUtils.isEmpty(_secondLine);
	}

}
