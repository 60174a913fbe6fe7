/*
 * Builds the switch-user interrupt URL; SwitchUserInterruptHandler reads its userName and password
 * values back into a Credentials object.
 */
package com.elrezo.android.interrupt.builder;

public class SwitchUserInterruptBuilder extends InterruptBuilder {

	private static final String LOG_TAG = SwitchUserInterruptBuilder.class.getSimpleName();

	/***
	 * @param userName username
     * @param password password
	 ***/
	public SwitchUserInterruptBuilder(String userName, String password) {
		// Null values are omitted, so the handler reads null for that key.
		appendQueryParameter("userName", userName);
		appendQueryParameter("password", password);
	}

	@Override
	protected String getPath() {
		return "/switchUser";
	}

}
