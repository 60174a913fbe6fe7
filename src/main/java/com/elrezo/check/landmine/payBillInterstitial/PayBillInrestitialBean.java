/*
 * Groups what a pay-bill interstitial carries: the BillData for the bill, a ButtonConfiguration, a
 * tracking ID, the text of a first paragraph and a due-month string. Each field is set on its own,
 * and the due month is not derived here from the bill's due date.
 */
package com.elrezo.check.landmine.payBillInterstitial;

import com.elrezo.check.landmine.ButtonConfiguration;

public class PayBillInrestitialBean {
	
	private BillData _billData;
	private ButtonConfiguration _buttonConfiguration;
	private String _trackingId;
	private String _firstParagraph;
	private String _dueMonth;
	
	
	
	public BillData getBillData() {
		return _billData;
	}
	public void setBillData(BillData billData) {
		this._billData = billData;
	}
	public ButtonConfiguration getButtonConfiguration() {
		return _buttonConfiguration;
	}
	public void setButtonConfiguration(ButtonConfiguration buttonConfiguration) {
		this._buttonConfiguration = buttonConfiguration;
	}
	public String getTrackingId() {
		return _trackingId;
	}
	public void setTrackingId(String trackingId) {
		this._trackingId = trackingId;
	}
	public String getFirstParagraph() {
		return _firstParagraph;
	}
	public void setFirstParagraph(String firstParagraph) {
		this._firstParagraph = firstParagraph;
	}
	public String getDueMonth() {
		return _dueMonth;
	}
	public void setDueMonth(String dueMonth) {
		this._dueMonth = dueMonth;
	}
	
	

}
