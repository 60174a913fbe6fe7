/*
 * Key strings used by Event.toProperties and BillPayEvent.toProperties to name map entries, and by
 * Event's static helpers to look them up. Changing a value therefore changes both how that key is
 * written and how it is read.
 */
package com.elrezo.check.reports;

public class Events {

	public static String TIMESTAMP = "timestamp";
	public static String ACCOUNT_ID = "accountID";
	public static String SUB_ACCOUNT_ID = "subAccountID";
	public static String DUE_DATE = "dueDate";
	public static String TRACKING_ID = "trackingID";
	public static String EVENT = "event";
	public static String SUBEVENT = "subevent";
	public static String PAYMENT_METHOD_ACCOUNT_ID = "paymentMethodAccountID";
	public static String PAYMENT_METHOD_SUB_ACCOUNT_ID = "paymentMethodSubAccountID";
	public static String USER_STATE_0 = "USER_STATE_0";
	public static String USER_STATE_1 = "USER_STATE_1";
	public static String USER_STATE_10 = "USER_STATE_10";
	public static String USER_STATE_STOP_POPUPS = "USER_STATE_STOP_POPUPS";
	public static String PARSE_ERROR = "A-ParseFailure";

}
