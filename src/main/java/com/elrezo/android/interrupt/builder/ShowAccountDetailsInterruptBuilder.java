/*
 * Builds the show-account-details interrupt URL from an account id, sub id and account type.
 */
package com.elrezo.android.interrupt.builder;

public class ShowAccountDetailsInterruptBuilder extends InterruptBuilder {

    /**
     * @param accountType should be one of the bank/bill account types
     */
    public ShowAccountDetailsInterruptBuilder(String accountID, String subAccountID, String accountType) {
        // Each value is added only when non-null, so a null sub id or type leaves that key out of
        // the query.
        appendQueryParameter("accountID", accountID);
        appendQueryParameter("accountSubID", subAccountID);
        appendQueryParameter("accountType", accountType);
    }

    @Override
    protected String getPath() {
        return "/showAccountDetails";
    }
}
