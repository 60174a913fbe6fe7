/*
 * Formats monetary Doubles and numeric strings for display using shared DecimalFormat patterns
 * with US symbols, so grouping uses a comma and the decimal point is a dot whatever the device
 * locale. A null value yields an empty string, and an empty currency falls back to "$".
 */
package com.elrezo.check.billpay;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BillRenderUtils {
	private static final String LOG_TAG = "BillRenderUtils";
	
	/**
	 * Always two fixed decimals, so 1234.5 becomes "1,234.50". DecimalFormat's default HALF_EVEN
	 * rounding applies.
	 */
	private static final DecimalFormat AMOUNT_DECIMAL_FORMAT = new DecimalFormat("###,###,##0.00", new DecimalFormatSymbols(Locale.US));
	private static final DecimalFormat AMOUNT_INTEGER_FORMAT = new DecimalFormat("###,###,##0", new DecimalFormatSymbols(Locale.US));
	
	public static String formatDisplayValue(Double value) {
		return (value == null ? "" : AMOUNT_DECIMAL_FORMAT.format(value));
	}
	
	public static String formatAmount(Double value, String currency) {
		if(TextUtils.isEmpty(currency)) {
			currency = "$";
		}
		if (value == null) {
			return "";
		}
		String formattedValue = AMOUNT_DECIMAL_FORMAT.format(value);
		return currency + formattedValue;
	}

	public static String formatAmountNoCurrency(Double value) {
		return (value == null ? "" : AMOUNT_DECIMAL_FORMAT.format(value));
	}
	
	public static String formatAmountAsInteger(Double value, String currency) {
		if(TextUtils.isEmpty(currency)) {
			currency = "$";
		}
		if (value == null) {
			return "";
		}
		// No fraction digits: with HALF_EVEN rounding, 1234.5 becomes "$1,234".
		String formattedValue = AMOUNT_INTEGER_FORMAT.format(value);
		return currency + formattedValue;
	}	
	
	public static String formatSum(String sum, String currencySymbol) {
		if (TextUtils.isEmpty(currencySymbol)) {
			currencySymbol = "$"; // returning default value
		}
		if (!TextUtils.isEmpty(sum)) {
			try {
				double amount = Double.parseDouble(sum);
				sum = AMOUNT_DECIMAL_FORMAT.format(amount);
				sum = currencySymbol + sum;
			} catch(Exception e) {
				ClientLog.e(LOG_TAG, e.getMessage(), e);
			}
		}
		return sum;
	}
}
