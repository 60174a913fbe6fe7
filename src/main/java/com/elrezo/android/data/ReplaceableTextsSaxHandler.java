package com.elrezo.android.data;

import com.elrezo.android.replaceableText.ReplacableText;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads replaceable texts out of the login XML: an element named by a ReplacableText key (for
 * example BillPay.FaqUrl or APP_NAME) carries the new text of that constant. Other elements are
 * skipped, so every returned key names a constant.
 */
public class ReplaceableTextsSaxHandler extends GenericAbstractSaxhandler<List<KeyReplacement>> {

	private List<KeyReplacement> _replacements = new ArrayList<KeyReplacement>();

	@Override
	protected void doEndElement(String elementName, String data) {
		if (data != null && ReplacableText.getReplaceableText(elementName) != null) {
			_replacements.add(new KeyReplacement(elementName, data));
		}
	}

	@Override
	public List<KeyReplacement> getData() {
		return _replacements;
	}
}
