/*
 * Extends the base provider data with the fields read from the payee provider XML: model text, a
 * flag for suggesting account linking, an optional background color and offer text.
 */
package com.elrezo.check.billpay.payee;

import com.elrezo.android.data.ProviderBean;

import java.io.Serializable;

public class PayeeProviderBean extends ProviderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _model;
	private boolean _suggestLinkAccount;
	/**
	 * Stays null until a color is set, so callers can tell no color from a real ARGB value; the
	 * int setter boxes its argument.
	 */
	private Integer _backGroundColor = null;
	private String _offer;

	public String getModel() {
		return _model;
	}

	public void setModel(String model) {
		this._model = model;
	}

	public boolean isSuggestLinkAccount() {
		return _suggestLinkAccount;
	}

	public void setSuggestLinkAccount(boolean suggestLinkAccount) {
		this._suggestLinkAccount = suggestLinkAccount;
	}

	public Integer getBackgroundColor() {
		return _backGroundColor;
	}

	public void setBackgroundColor(int color) {
		this._backGroundColor = color;
	}

	public String getOffer() {
		return _offer;
	}

	public void setOffer(String offer) {
		_offer = offer;
	}
	

}
