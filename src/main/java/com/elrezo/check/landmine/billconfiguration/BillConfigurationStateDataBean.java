/*
 * A serializable holder for the two identifiers of a bill configuration state: an account ID and a
 * sub-account ID. The SAX parser in this package fills them from the account-id and bill-key
 * elements.
 */
package com.elrezo.check.landmine.billconfiguration;

import java.io.Serializable;

public class BillConfigurationStateDataBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String _strBillAccountID;

	private String _strBillSubAccountID;
	
	public String getBillAccountID() {
		return _strBillAccountID;
	}
	
	public void setBillAccountID(String strBillAccountID) {
		_strBillAccountID = strBillAccountID;
	}
	
	public String getBillSubAccountID() {
		return _strBillSubAccountID;
	}
	
	public void setBillSubAccountID(String strBillSubAccountID) {
		_strBillSubAccountID = strBillSubAccountID;
	}
}
