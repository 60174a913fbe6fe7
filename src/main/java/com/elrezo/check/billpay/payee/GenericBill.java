/*
 * Defines the placeholder bills that stand for a whole category, each with a fixed provider id and
 * a mapped provider model. Converts to them from a provider id or a PayeeCategory, while
 * PayeeCategory.getForGenericBill maps the other way.
 */
package com.elrezo.check.billpay.payee;

import com.elrezo.check.billpay.OrccMappedProviderModel;

public enum GenericBill {
	YOUR_CREDIT_CARD_BILL(100103, OrccMappedProviderModel.CREDIT_CARD),
	YOUR_WIRELESS_BILL(100104, OrccMappedProviderModel.UNDEFINED),
	YOUR_INTERNET_BILL(100105, OrccMappedProviderModel.UNDEFINED),
	YOUR_UTILITY_BILL(100106, OrccMappedProviderModel.UNDEFINED),
	YOUR_INSURANCE_BILL(100107, OrccMappedProviderModel.INSURANCE);

	private OrccMappedProviderModel _model;

	private int _providerId;
	private GenericBill(int providerId, OrccMappedProviderModel model) {
		this.setProviderId(providerId);
		this.setModel(model);
	}

	/**
	 * Linear scan over the constants that returns null when no id matches: 100103 gives
	 * YOUR_CREDIT_CARD_BILL and 100108 gives null.
	 */
	public static GenericBill getByProviderId(int providerId) {
		GenericBill result = null;
		for (GenericBill genericBill : GenericBill.values()) {
			if (genericBill.getProviderId() == providerId) {
				result = genericBill;
				break;
			}
		}
		return result;
	}

	public int getProviderId() {
		return _providerId;
	}

	/**
	 * Each constant is one shared instance, so the public setters change the value every caller
	 * sees.
	 */
	public void setProviderId(int providerId) {
		this._providerId = providerId;
	}

	public OrccMappedProviderModel getModel() {
		return _model;
	}

	public void setModel(OrccMappedProviderModel model) {
		this._model = model;
	}

	/**
	 * ALL and any other category without a case return null; a null argument throws
	 * NullPointerException from the switch.
	 */
	public static GenericBill getByCategory(PayeeCategory payeeCategory) {
		GenericBill result = null;
		switch (payeeCategory) {
		case CREDIT_CARD:
			result = YOUR_CREDIT_CARD_BILL;
			break;
		case WIRELESS:
			result = YOUR_WIRELESS_BILL;
			break;
		case INTERNET:
			result = YOUR_INTERNET_BILL;
			break;
		case UTILITY:
			result = YOUR_UTILITY_BILL;
			break;
		case INSURANCE:
			result = YOUR_INSURANCE_BILL;
			break;
		default:
			break;
		}
		return result;
	}
}
