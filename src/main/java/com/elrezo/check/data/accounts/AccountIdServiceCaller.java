/*
 * Service-caller callback that also carries an account ID, which subclasses store and return.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.ServiceCaller;

public abstract class AccountIdServiceCaller extends ServiceCaller {

	public abstract String getAccountID();

	public abstract void setAccountID(String accountID);

}
