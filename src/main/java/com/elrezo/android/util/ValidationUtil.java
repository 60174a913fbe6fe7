/*
 * Regex format checks for email addresses and US phone numbers; both return false for null.
 */
package com.elrezo.android.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The Class ValidationUtil.
 * 
 */
public class ValidationUtil {
	
	
	/**
	 * The whole string must match: 1 to 256 local-part characters, an @, then domain labels each
	 * starting with a letter or digit, with at least one dot.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	
	public static boolean isValidEmail(String email) {
		return email == null ? false : EMAIL_ADDRESS.matcher(email).matches();
	}
	
	public static boolean isUSValidPhone(String phone)
	{
		boolean valid = true;
		valid = !TextUtils.isEmpty(phone);
		if (valid)
		{
			// clear
			String newPhone = phone.replaceAll("[\\+\\(\\)\\.\\-\\s]", "");
			
			// After stripping + ( ) . - and whitespace, "(212) 555-0100" leaves ten digits and
			// passes, and "1-212-555-0100" passes as eleven digits starting with 1.
			boolean isOnlyDigits = newPhone.matches("\\d*");
			int length = newPhone.length();
			boolean valid10Digits = (isOnlyDigits && length == 10);
			boolean valid11Digits = (isOnlyDigits && length == 11 && newPhone.startsWith("1"));
			
			valid = (valid10Digits || valid11Digits);
		}
		else
		{
			valid = false;
		}
		return valid;
	}
}
