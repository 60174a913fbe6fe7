/*
 * Holds one prepay state entry: a bill provider name plus the text and action string for its
 * button. The prepay SAX parser sets these from the bill-provider-name, button-text and
 * button-action elements.
 */
package com.elrezo.check.landmine.prepaystate;

public class PrePayStateItemBean {
	
	private String _strBillProviderName;
	private String _strButtonText;
    private String _strButtonAction;
	
	public String getBillProviderName() {
		return _strBillProviderName;
	}
	public void setBillProviderName(String strBillProviderName) {
		this._strBillProviderName = strBillProviderName;
	}
	
	public String getButtonText() {
		return _strButtonText;
	}
	public void setButtonText(String strButtonText) {
		this._strButtonText = strButtonText;
	}
	public String getButtonAction() {
		return _strButtonAction;
	}
	public void setButtonAction(String strButtonAction) {
		this._strButtonAction = strButtonAction;
	}

}
