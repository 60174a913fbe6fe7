/*
 * Row bean carrying the fee data for a payment: an amount, a header, a three-part explanation
 * (header, message, note) and an ordered list of FeeItem entries. Input validation is left to
 * RowElementBean.
 */
package com.elrezo.check.billpay.paymentHub;

import java.util.ArrayList;

public class PaymentFeeElementBean extends RowElementBean {
	/**
	 * Pinned so that serialized copies of this bean keep matching the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty rather than null; addFeeItem appends in call order and accepts duplicates.
	 */
	private ArrayList<FeeItem> _feeItems = new ArrayList<FeeItem>();
	private String _feeDescriptionHeader;
	private String _feeDescriptionMessage;
	private String _feeDescriptionNote;
	private String _feeAmount;
	private String _feeHeader;
	

	public String getFeeDescriptionHeader() {
		return _feeDescriptionHeader;
	}

	public void setFeeDescriptionHeader(String feeDescriptionHeader) {
		this._feeDescriptionHeader = feeDescriptionHeader;
	}

	public String getFeeDescriptionMessage() {
		return _feeDescriptionMessage;
	}

	public void setFeeDescriptionMessage(String feeDescriptionMessage) {
		this._feeDescriptionMessage = feeDescriptionMessage;
	}

	public String getFeeDescriptionNote() {
		return _feeDescriptionNote;
	}

	public void setFeeDescriptionNote(String feeDescriptionNote) {
		this._feeDescriptionNote = feeDescriptionNote;
	}

	@Override
	public int validateInput() {
		return super.validateInput();
	}

	public void addFeeItem(FeeItem feeItem) {
		_feeItems.add(feeItem);
	}

	/**
	 * Returns the bean's own list, so changes made by the caller alter this bean.
	 */
	public ArrayList<FeeItem> getFeeItems() {
		return _feeItems;
	}

	public void setFeeAmount(String feeAmount) {
		_feeAmount = feeAmount;
	}
	
	public String getFeeAmount(){
		return _feeAmount;
	}
	
	public void setFeeHeader(String feeHeader){
		this._feeHeader = feeHeader;
	}
	
	public String getFeeHeader(){
		return _feeHeader;
	}

}
