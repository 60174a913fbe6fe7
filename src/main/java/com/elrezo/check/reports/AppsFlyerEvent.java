/*
 * Holds string constants used as event names, with no state or behaviour, so code refers to each
 * one directly as a static field of the class.
 */
package com.elrezo.check.reports;

/**
 * 
 *Events reporting to AppsFlyer
 */
public class AppsFlyerEvent {

	public static final String FIRST_APP_OPEN = "firstAppOpen";
	public static final String REGISTRATION = "registration";
	public static final String FIRST_PAYMENT = "firstPayment";
	public static final String RETURNING_PAYMENT = "returningPayment";
	public static final String ADD_ACCOUNT = "addAccount";
	public static final String BILLER_CONFIG = "billerConfig";
	public static final String PAYMENT_METHOD_CONFIG = "paymentMethodConfig";
	public static final String DB_REPORT = "A-ReportToAppsFlyer";
}
