/*
 * A SAX handler that fills one BillConfigurationStateDataBean. As each element ends, an account-id
 * value becomes the account ID and a bill-key value becomes the sub-account ID, matched without
 * regard to case. If an element repeats, its last value wins, and getData returns the same bean
 * the handler fills.
 */
package com.elrezo.check.landmine.billconfiguration;

import com.elrezo.android.data.GenericAbstractSaxhandler;

public class BillConfigurationStateLandmineSaxParser extends GenericAbstractSaxhandler<BillConfigurationStateDataBean> {

	private static final String ELEMENT_ACCOUNT_ID = "account-id";

	private static final String ELEMENT_SUB_ACCOUNT_ID = "bill-key";
	
	private BillConfigurationStateDataBean _billConfigurationStateDataBean = new BillConfigurationStateDataBean();

	@Override
	public BillConfigurationStateDataBean getData() {
		return _billConfigurationStateDataBean;
	}
	
	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_ACCOUNT_ID.equalsIgnoreCase(elementName)) {
			_billConfigurationStateDataBean.setBillAccountID(value);
		}
		if (ELEMENT_SUB_ACCOUNT_ID.equalsIgnoreCase(elementName)) {
			_billConfigurationStateDataBean.setBillSubAccountID(value);
		}
		
		// Every element, matched or not, is still passed on to the base handler after the local
		// checks.
		super.doEndElement(elementName, value);
	}
	
	@Override
	protected void doEndDocument() {
			
		super.doEndDocument();	
	}
}
