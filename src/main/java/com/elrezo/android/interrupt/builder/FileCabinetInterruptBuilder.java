package com.elrezo.android.interrupt.builder;

public class FileCabinetInterruptBuilder extends InterruptBuilder {

    /**
     * Builds a url to a specific file cabinet
     * @param acccountID - The account id from the accounts provider
     * @param subAccountID - The account sub id
     */
    public FileCabinetInterruptBuilder(String acccountID, String subAccountID) {
        appendQueryParameter("accountID", acccountID);
        appendQueryParameter("accountSubID", subAccountID);
    }

    @Override
    protected String getPath() {
        return "/fileCabinet";
    }
}
