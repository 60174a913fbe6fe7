package com.elrezo.android;

/**
 * Typically you'd like to call this abstract ServiceCaller in case you want to
 * pass the caller's accountID
 * 
 */
public abstract class ServiceCallerWithAccountID extends ServiceCaller<String> {

	/**
	 * implement this method in your caller screen and this method will be called in
	 * order to retrieve the current account ID
	 * 
	 * @return the current account ID
	 */
	public abstract String getAccountIDFromCaller();
}
