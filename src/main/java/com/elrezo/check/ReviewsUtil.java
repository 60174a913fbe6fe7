/*
 * On each login, decides whether to show a review prompt by comparing a stored login counter with
 * a threshold read from the login XML.
 */
package com.elrezo.check;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.SettingsManager;

public class ReviewsUtil {

	private static final String LOG_TAG = "ReviewsUtil";
	
	public static void askForReview(String loginXml, final AbstractActivity context) {
		// Stays 1 if the element is missing or is not an integer, so the prompt comes on the first
		// login.
		int reviewLoginCount = 1;
		try {
			reviewLoginCount = Integer.parseInt(PlainXmlParser.getElementValue(loginXml, "review_launch_count"));
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		int loginCount = SettingsManager.getInt(context, "PARAMETER_LOGIN_COUNT", 0);
		ClientLog.d(LOG_TAG, "loginCount=" + loginCount + " reviewLoginCount=" + reviewLoginCount);
		loginCount++;
		// Adding 1000 marks the prompt as shown; with a threshold of 3, a stored count of 2
		// becomes 3, the prompt shows and 1003 is stored, and every later count is 1000 or more,
		// so it never shows again.
		if ((loginCount >= reviewLoginCount) && (loginCount < 1000)) {
			ClientLog.d(LOG_TAG, "login should popup the review message");
			SettingsManager.setInt(context, "PARAMETER_LOGIN_COUNT", loginCount + 1000);
			String reviewMessage = PlainXmlParser.getElementValue(loginXml, "review_text");
			// Final because the positive-button listener captures it.
			final String reviewUrl = PlainXmlParser.getElementValue(loginXml, "review_link");
			String reviewButtonPositive = PlainXmlParser.getElementValue(loginXml, "review_positive_button");
			String reviewButtonNegative = PlainXmlParser.getElementValue(loginXml, "review_negative_button");
			AlertDialog dialog = 
                new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_popup_reminder)
                    .setMessage(reviewMessage)
                    .setPositiveButton(reviewButtonPositive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	WebViewInteruptClient interuptHandler = new WebViewInteruptClient(context);
                        	interuptHandler.doInterupt(null, reviewUrl);
                        }
                    })
                    .setNegativeButton(reviewButtonNegative, new DialogInterface.OnClickListener() {
                        // Does nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
			dialog.show();

		} else {
			// Below the threshold, or after the prompt was shown, only the incremented count is
			// stored.
			SettingsManager.setInt(context, "PARAMETER_LOGIN_COUNT", loginCount);
		}
	}
}
