/*
 * Bills tile mode that adds a dial and a suggestion list to the base mode fields. Equality first
 * defers to TileMode, then compares the two extra fields. isRelax classifies the mode by whether
 * the dial's count is empty.
 */
package com.elrezo.check.overview.data.billsTile;

import android.text.TextUtils;

import com.elrezo.check.overview.data.TileMode;
import com.elrezo.check.overview.data.suggestions.Suggestion;

import java.util.List;

public class BillsTileMode extends TileMode {
	private static final long serialVersionUID = 1L;
	private Dial _dial;
	private List<Suggestion> _suggestions;

	public BillsTileMode(String type, String title, String text,
			String action, Dial dial, List<Suggestion> suggestions) {
		super(type, title, text, action);
		_dial = dial;
		_suggestions = suggestions;
	}

	public Dial getDial() {
		return _dial;
	}

	public List<Suggestion> getSuggestions() {
		return _suggestions;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((_dial == null) ? 0 : _dial.hashCode());
		result = prime * result
				+ ((_suggestions == null) ? 0 : _suggestions.hashCode());
		return result;
	}

	/**
	 * super.equals runs first and handles null and the base fields before the class check and
	 * cast.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		BillsTileMode other = (BillsTileMode) obj;
		if (_dial == null) {
			if (other._dial != null)
				return false;
		} else if (!_dial.equals(other._dial))
			return false;
		if (_suggestions == null) {
			if (other._suggestions != null)
				return false;
		} else if (!_suggestions.equals(other._suggestions))
			return false;
		return true;
	}

	/**
	 * True when the dial's count is null or "", for example a dial without a count element; this
	 * needs a dial to be set.
	 */
	public boolean isRelax() {
		return TextUtils.isEmpty(getDial().getCount());
	}
}
