/*
 * Receives the day number of a tapped or auto-selected cell, by month.
 */
package com.elrezo.check.data.accounts.history;

public interface CalendarMonthListener {

	void onNextMonthClicked(int day);

	void onPreviousMonthClicked(int day);

	void onCurrentMonthClicked(int day);

}
