package com.elrezo.android;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.SettingsActivity;

import java.util.Arrays;

public class AndroidUtil {

	/**
	 * Opens the mail chooser with the given recipient, subject and body; see
	 * SettingsActivity.sendEmail.
	 */
	public static void sendEmail(AbstractActivity activity, String recipient, String subject, String body) {
		SettingsActivity.sendEmail(activity, recipient, subject, body);
	}

	/**
	 * "[a, b]" for a log line; "null" for a null array.
	 */
	public static String getArrayAsString(String[] array) {
		return Arrays.toString(array);
	}
}
