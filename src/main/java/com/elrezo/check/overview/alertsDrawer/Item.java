package com.elrezo.check.overview.alertsDrawer;

import com.elrezo.android.replaceableText.ReplacableText;

/**
 * Represents an item in an alerts drawer list.
 */
class Item {
	
	private int _icon;
	private ReplacableText _text;
	
	public Item(int icon, ReplacableText text) {
		_icon = icon;
		_text = text;
	}

	public int getIcon() {
		return _icon;
	}

	/**
	 * Reads the text from the wrapped ReplacableText on every call.
	 */
	public String getText() {
		return _text.getText();
	}
}
