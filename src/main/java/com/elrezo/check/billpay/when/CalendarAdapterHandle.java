package com.elrezo.check.billpay.when;

import java.util.Calendar;

/*
 * Interface implemented in the calendar that used by then adapter class to abstract calendar custom methods
 * 
 */
public interface CalendarAdapterHandle {
	/**
	 * After the days are refreshed
	 */
	void onDaysRefresh();
	
	/**
	 * When user selects a valid date
	 */
	void onDateSelection();	
	
	/**
	 * If it is required to start another activity
	 */
	void onStartNextActivity(Calendar calendar);
}
