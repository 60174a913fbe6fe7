package com.elrezo.android.data;

/**
 * A server text for the ReplacableText constant of the given key.
 */
public class KeyReplacement {

	private String _key;
	private String _replacement;

	public KeyReplacement(String key, String replacement) {
		_key = key;
		_replacement = replacement;
	}

	public String getKey() {
		return _key;
	}

	public String getReplacement() {
		return _replacement;
	}
}
