package com.elrezo.android;

import com.elrezo.android.manager.SettingsManager;

/**
 * Checks of free text that the user typed. Each method returns null when the text is valid, else
 * the message to show, prefixed by the field's label where the message needs it.
 */
public class InputValidator {

	/**
	 * The characters listed in ERROR_not_allowed_characters.
	 */
	private static final String NOT_ALLOWED_CHARACTERS = "<>#%\"'();:+-&";

	/**
	 * Text that is longer than maxLength or holds a not-allowed character fails. Empty text
	 * passes; callers check for it themselves.
	 */
	public static String validateInputText(String text, String label, int maxLength) {
		String error = validateMaxLength(text, maxLength, label);
		if (error == null && text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (NOT_ALLOWED_CHARACTERS.indexOf(text.charAt(i)) >= 0) {
					return SettingsManager.CONSTANTS.ERROR_not_allowed_characters;
				}
			}
		}
		return error;
	}

	/**
	 * Text must be 1 to maxLength characters long; any character is allowed (passwords).
	 */
	public static String validateMinMaxLength(String text, int maxLength, String label) {
		if (text == null || text.length() == 0) {
			return label + " " + SettingsManager.CONSTANTS.ERROR_field_empty;
		}
		return validateMaxLength(text, maxLength, label);
	}

	private static String validateMaxLength(String text, int maxLength, String label) {
		if (text != null && text.length() > maxLength) {
			return label + " " + SettingsManager.CONSTANTS.ERROR_field_too_long;
		}
		return null;
	}
}
