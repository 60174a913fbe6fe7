/*
 * Checks credit-card input: the Luhn checksum of the number, the expiry month and year against the
 * current date, and the length of the security code. Each validate method returns null, or an
 * empty result, when the input passes, and otherwise a message, sometimes paired with a short
 * code. The methods are independent and keep no state.
 */
package com.elrezo.check;

import android.text.TextUtils;

import java.util.Calendar;

public class CCNumberValidationUtil {
	
	private static final String LOG_TAG = "CCNumberValidationUtil";
	
	public static String[] validateNumber(String ccNumber) {

		// An empty string throws StringIndexOutOfBoundsException here, and a non-digit first
		// character throws NumberFormatException on the next line.
		final String firstDigitStr = ccNumber.substring(0, 1);
		// only checks that the number starts with a digit
		Integer.parseInt(firstDigitStr);

		// Both entries of the returned array are null.
		return new String[2];
	}

	public static boolean luhnTest(String number) {
		int s1 = 0, s2 = 0;
		// Reversing the string puts the check digit at index 0, so even indexes are added as they
		// are and odd indexes are doubled. For example, "18" reversed is "81": s1 = 8, s2 = 2, and
		// 10 % 10 == 0, so the test passes.
		String reverse = new StringBuffer(number).reverse().toString();
		for (int i = 0; i < reverse.length(); i++) {
			// A non-digit character throws NumberFormatException.
			int digit = Integer.parseInt(reverse.charAt(i) + "");
			if (i % 2 == 0) {// this is for odd digits, they are 1-indexed in
							// the algorithm
				s1 += digit;
			} else {// add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
				s2 += 2 * digit;
				if (digit >= 5) {
					s2 -= 9;
				}
			}
		}
		return (s1 + s2) % 10 == 0;
	}

	public static String validateExpDate(final Integer month, final Integer year) {
		String result = null;
		final Calendar cal = Calendar.getInstance();
		// Only two digits of the year are compared, so 2031 and 31 are treated the same.
		final Integer selectedYear = (year % 100);
		final Integer currYear = (cal.get(Calendar.YEAR) % 100);
		final Integer currMonth = cal.get(Calendar.MONTH) + 1;
		// A date is valid when its year is after the current one, or is the current one with a
		// month at or after the current month. For example, with currYear 30 and currMonth 6,
		// month 4 of year 30 is invalid, while month 4 of year 31 is valid.
		boolean invalidDate = ((selectedYear >= currYear) && ((month >= currMonth) || (selectedYear != currYear))) ? false : true;

		if (invalidDate) {
			result = "Expiration date must not be earlier then " + currMonth + "/" + currYear;
		} else if (month > 12) {
			result = "Month must be less than 12";
		} else if (selectedYear > (currYear + 10)) {
			result = "Year must be less than " + (currYear + 11);
		}

		return result;
	}

	/**
	 * Returns null when the code passes, otherwise a message and a code. A missing card number is
	 * checked first, unless canIgnoreCcNum is set, and only 3 or 4 characters pass the length
	 * checks.
	 */
	public static String[] validateCvv(final String cvvStr, final String ccNumber, boolean canIgnoreCcNum) {
		String[] result = null;

		if (TextUtils.isEmpty(ccNumber) && !canIgnoreCcNum) {
			result = new String[] { "Need to provide a card number", "CCNumberMissing" };
		} else if (cvvStr.length() > 4) {
			result = new String[] { "Not a valid number", "TooLong" };
		} else if (cvvStr.length() < 3) {
			result = new String[] { "Not a valid number", "TooShort" };
		}
		return result;
	}
}
