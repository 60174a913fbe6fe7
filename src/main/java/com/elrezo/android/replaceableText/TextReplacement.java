/*
 * Holds one view id and the text to put into that view, as consumed by ReplacableTextUtils when
 * applying replacements to an activity or dialog.
 */
package com.elrezo.android.replaceableText;

public class TextReplacement {
	
	public TextReplacement(int textViewId, String text) {
		super();
		this.textViewId = textViewId;
		this.text = text;
	}
	int textViewId;
	String text;
	
	public int getTextViewId() {
		return textViewId;
	}
	public void setTextViewId(int textViewId) {
		this.textViewId = textViewId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
}
