/*
 * Decorates a calendar cell, given its day and the adapter's month string.
 */
package com.elrezo.check.data.accounts.history;

public interface CalendarEnricher {

	void enrich(CalendarViewHolder viewHolder, int dayInThisMoth, String inputMonth);
	
}
