/*
 * Serializable description of one selectable fee, holding its amount, description, icon keyword,
 * and explanation header and message as strings; getFeeIconId turns the icon keyword into a
 * drawable resource id.
 */
package com.elrezo.check.billpay.paymentHub;

import com.elrezo.R;

import java.io.Serializable;

public class FeeItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a string; FeeToPayFragment puts it unchanged into event names and passes it to the
	 * activity's setFeeAmount.
	 */
	private String _feeAmount;
	private String _feeDescription;
	private String _feeIcon;
	private String _feeDescriptionHeader;
	private String _feeDescriptionMessage;

    public String getFeeAmount() {
        return _feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this._feeAmount = feeAmount;
    }

	public String getFeeDescription() {
		return _feeDescription;
	}

	public void setFeeDescription(String feeDescription) {
		this._feeDescription = feeDescription;
	}

	public String getFeeIcon() {
		return _feeIcon;
	}

	public void setFeeIcon(String feeIcon) {
		this._feeIcon = feeIcon;
	}
	
	public int getFeeIconId(){
		int res;
		// Matching is exact and case-sensitive: only "like" and "love" get their own icons, while
		// null, an empty string or any other value such as "Like" falls back to the check-mark
		// icon.
		if ("like".equals(_feeIcon)){
			res = R.drawable.green_circle_like_icon;
		} else if ("love".equals(_feeIcon)){
			res = R.drawable.green_circle_love_icon;
		} else {
			res = R.drawable.green_circle_check_mark_icon;
		}
		return res;
	}

	/**
	 * The explanation accessors read and write the description header and message fields, even
	 * though the method names and field names differ.
	 */
	public void setFeeExplenationHeader(String feeDescriptionHeader) {
		this._feeDescriptionHeader=feeDescriptionHeader;
	}
	public String getFeeExplenationHeader() {
		return this._feeDescriptionHeader;
	}

	public void setFeeExplenationMessage(String feeDescriptionMessage) {
		this._feeDescriptionMessage=feeDescriptionMessage;
	}
	public String getFeeExplenationMessage() {
		return this._feeDescriptionMessage;
	}
}
