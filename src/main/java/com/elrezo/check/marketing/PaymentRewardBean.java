/*
 * Serializable data holder for a payment reward: display strings, an amount kept as text, and an
 * optional offer URL whose presence makes isOffer true. Equality and hashing use amount,
 * component, name, text and title text, so the tracking id and offer URL never affect whether two
 * beans are equal.
 */
package com.elrezo.check.marketing;

import android.text.TextUtils;

import java.io.Serializable;

public class PaymentRewardBean implements Serializable {
	
	
	private static final String LOG_TAG = PaymentRewardBean.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	/**
	 * Optional; a null or empty value means the reward is not an offer (see isOffer).
	 */
	private String _offerUrl;
	public static final String USER_NOT_PAID_TEST = "USER_NOT_PAID_TEST";
	public static final String USER_NOT_PAID_X_DAYS_TEST = "USER_NOT_PAID_X_DAYS_TEST";
	public static final String USER_NOT_PAID_CC_TEST = "USER_NOT_PAID_CC_TEST";

	private String _component;
	private String _name;
	private String _trackingId;
	private String _text;
	/**
	 * Amount kept as an unformatted string; getFormattedAmount adds the currency sign.
	 */
	private String _amount;
	private String _titleText;
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public String getComponent() {
		return _component;
	}
	public void setComponent(String component) {
		_component = component;
	}
	public String getTrackingId() {
		return _trackingId;
	}
	public void setTrackingId(String trackingId) {
		_trackingId = trackingId;
	}
	public String getText() {
	    return _text;
	}
	public void setText(String text) {
	    _text = text;
	}
	public String getAmount() {
		return _amount;
	}
	public void setAmount(String amount) { 
		this._amount = amount; 
	}		
	
	public String getTitleText() {
		return _titleText;
	}
	
	public void setTitleText(String titleText) {
		_titleText = titleText;
	}

	public String getOfferUrl() {
		return _offerUrl;
	}

	public void setOfferUrl(String offerUrl) {
		_offerUrl = offerUrl;
	}
	
	
	/**
	 * Prefixes a dollar sign without parsing or rounding: "12.5" gives "$12.5", and a null amount
	 * gives "$null" through string concatenation.
	 */
	public static String getFormattedAmount(String amount) {
		return "$"+amount;
	}
	
	/**
	 * True only when the offer URL is non-null and non-empty, per TextUtils.isEmpty.
	 */
	public boolean isOffer() {
		return !TextUtils.isEmpty(_offerUrl);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_amount == null) ? 0 : _amount.hashCode());
		result = prime * result
				+ ((_component == null) ? 0 : _component.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_text == null) ? 0 : _text.hashCode());
		result = prime * result
				+ ((_titleText == null) ? 0 : _titleText.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass())
			return false;
		PaymentRewardBean other = (PaymentRewardBean) obj;
		if (_amount == null) {
			if (other._amount != null)
				return false;
		} else if (!_amount.equals(other._amount))
			return false;
		if (_component == null) {
			if (other._component != null)
				return false;
		} else if (!_component.equals(other._component))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		if (_text == null) {
			if (other._text != null)
				return false;
		} else if (!_text.equals(other._text))
			return false;
		if (_titleText == null) {
			if (other._titleText != null)
				return false;
		} else if (!_titleText.equals(other._titleText))
			return false;
		return true;
	}
	
	
}
