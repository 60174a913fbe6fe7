/*
 * Lists the supported reminder repeat periods, each as a count of weeks or months plus display
 * text, and maps a server-side name back to a constant.
 */
package com.elrezo.check.billpay.billers;

import com.elrezo.android.replaceableText.ReplacableText;

public enum ReminderFrequency {
	/**
	 * Display texts are read from ReplacableText once, when this enum class is first initialized,
	 * so later changes to those texts are not picked up.
	 */
	WEEKLY(ReplacableText.REMINDER_FREQUENCY_DISPLAY_WEEKLY.getText(), 1, "WEEK"),
	TWO_WEEKLY(ReplacableText.REMINDER_FREQUENCY_DISPLAY_TWO_WEEKS.getText(), 2, "WEEK"),
	MONTHLY(ReplacableText.REMINDER_FREQUENCY_DISPLAY_MONTHLY.getText(), 1, "MONTH"),
	TWO_MONTHLY(ReplacableText.REMINDER_FREQUENCY_DISPLAY_TWO_MONTH.getText(), 2, "MONTH" ),
	QUARTERLY(ReplacableText.REMINDER_FREQUENCY_DISPLAY_QUARTERLY.getText(), 3, "MONTH"),
	SIX_MONTHLY(ReplacableText.REMINDER_FREQUENCY_DISPLAY_SIX_MONTH.getText(), 6, "MONTH");
	
	private String displayString;
	private int interval;
	private String repeatType;

	ReminderFrequency(String displayString, int interval, String repeatType)  {
		this.displayString = displayString;
		this.interval = interval;
		this.repeatType = repeatType;
	}
	
	/**
	 * Matches the constant name exactly and case-sensitively, and null or unknown names fall back
	 * to MONTHLY. For example, "QUARTERLY" gives QUARTERLY while "quarterly" gives MONTHLY.
	 */
	public static ReminderFrequency getServerByName(String name) {
		ReminderFrequency ret = MONTHLY;
		for (ReminderFrequency reminderFrequency : values())
			if (reminderFrequency.name().equals(name))
				ret = reminderFrequency;
		return ret;
	}

	@Override
	public String toString() {
		return getDisplayString();
	}

	public String getDisplayString() {
		return displayString;
	}

	public int getInterval() {
		return interval;
	}

	public String getRepeatType() {
		return repeatType;
	}
	
}
