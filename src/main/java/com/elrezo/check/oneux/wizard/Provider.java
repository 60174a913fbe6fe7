/*
 * Fixed list of billers the wizard offers. Each entry carries the logo drawable shown on the
 * pay-or-remind screen, the provider id string sent when the payee is created, a provider model
 * whose enum name is sent alongside that id, and a display name read from replaceable text.
 * Constants travel between the wizard activities as serializable intent extras.
 */
package com.elrezo.check.oneux.wizard;

import com.elrezo.R;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.OrccMappedProviderModel;

public enum Provider {
	/**
	 * The first four entries use the UNDEFINED model, and the remaining six use CREDIT_CARD.
	 */
	VERIZON(R.drawable.verizon, "34", OrccMappedProviderModel.UNDEFINED, ReplacableText.VERIZON_WIRELESS.getText()), 
	AT_AND_T(R.drawable.at_and_t, "1009", OrccMappedProviderModel.UNDEFINED, ReplacableText.AT_T_WIRELESS.getText()), 
	SPRINT(R.drawable.sprint, "43", OrccMappedProviderModel.UNDEFINED, ReplacableText.SPRINT.getText()), 
	T_MOBILE(R.drawable.t_mobile, "19", OrccMappedProviderModel.UNDEFINED, ReplacableText.T_MOBILE.getText()), 
	CAPITAL_ONE(R.drawable.capital_one, "2039", OrccMappedProviderModel.CREDIT_CARD, ReplacableText.CAPITAL_ONE.getText()), 
	CHASE(R.drawable.chase, "2220", OrccMappedProviderModel.CREDIT_CARD, ReplacableText.CHASE.getText()), 
	BANK_OF_AMERICA(R.drawable.bank_of_america, "2285", OrccMappedProviderModel.CREDIT_CARD, ReplacableText.BANK_OF_AMERICA.getText()), 
	DISCOVER(R.drawable.discover, "2456", OrccMappedProviderModel.CREDIT_CARD, ReplacableText.DISCOVER.getText()), 
	ORCHARD_BANK(R.drawable.orchard_bank, "2006", OrccMappedProviderModel.CREDIT_CARD, ReplacableText.ORCHARD_BANK.getText()) ,
	BEST_BUY(R.drawable.best_buy, "2005", OrccMappedProviderModel.CREDIT_CARD, ReplacableText.BEST_BUY.getText());

	/**
	 * Set once in the constructor. The public setters would change the single shared constant for
	 * all users in the process, and Java serializes enums by name only, so such changes are not
	 * carried in intent extras.
	 */
	private int _drawableId;
	private String _providerId;
	private OrccMappedProviderModel _model;
	private String _name;

	/**
	 * Display names are fetched from ReplacableText once, when the enum class is first
	 * initialised.
	 */
	private Provider(int drawableId, String providerId, OrccMappedProviderModel model, String name) {
		setDrawableId(drawableId);
		setProviderId(providerId);
		setModel(model);
		setName(name);
	}

	public int getDrawableId() {
		return _drawableId;
	}

	public void setDrawableId(int drawableId) {
		this._drawableId = drawableId;
	}

	public String getProviderId() {
		return _providerId;
	}

	public void setProviderId(String providerId) {
		this._providerId = providerId;
	}

	public OrccMappedProviderModel getModel() {
		return _model;
	}

	public void setModel(OrccMappedProviderModel model) {
		this._model = model;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

}
