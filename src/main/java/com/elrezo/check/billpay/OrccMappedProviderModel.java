/*
 * Maps bill category strings to four categories, each with a fixed display label. A static map
 * from constant name to constant is filled once when the enum loads. getCategory looks codes up in
 * that map case-insensitively and falls back to UNDEFINED, while getByDisplayName scans the
 * constants for an exact label.
 */
package com.elrezo.check.billpay;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum OrccMappedProviderModel {

	CREDIT_CARD {

		@Override
		public String getDisplayName() {
			return "Credit Card";
		}
	},
	LOAN {

		@Override
		public String getDisplayName() {

			return "Loan";
		}
	},
	INSURANCE {

		@Override
		public String getDisplayName() {
			return "Insurance";
		}
	},
	UNDEFINED {

		@Override
		public String getDisplayName() {
			return "Bill/Utility";
		}
	};

	abstract public String getDisplayName();

	/**
	 * The keys are the constant names, all in upper case, such as "CREDIT_CARD".
	 */
	public static Map<String, OrccMappedProviderModel> _nameToElement = new HashMap<String, OrccMappedProviderModel>();

	static {
		OrccMappedProviderModel[] eleArr = OrccMappedProviderModel.values();
		for (OrccMappedProviderModel enumElement : eleArr) {
			_nameToElement.put(enumElement.name(), enumElement);
		}
	}

	public static OrccMappedProviderModel getCategory(String category) {
		OrccMappedProviderModel billItemCategory = null;
		if (category != null) {
			// Uppercasing with Locale.ROOT keeps the result independent of the device language, so
			// "credit_card" becomes "CREDIT_CARD" and matches CREDIT_CARD.
			String s = category.toUpperCase(Locale.ROOT);
			billItemCategory = _nameToElement.get(s);
		}
		// A null or unknown code such as "Utility" yields UNDEFINED, so this method never returns
		// null.
		if (billItemCategory == null) {
			billItemCategory = UNDEFINED;
		}
		return billItemCategory;
	}

	public static OrccMappedProviderModel getByDisplayName(String displayName) {
		OrccMappedProviderModel result = null;
		OrccMappedProviderModel[] enumElements = OrccMappedProviderModel.values();
		for (OrccMappedProviderModel element : enumElements) {
			// The match is exact and case-sensitive: "Bill/Utility" gives UNDEFINED, while "loan"
			// or null gives null.
			if (element.getDisplayName().equals(displayName)) {
				result = element;
				break;
			}
		}
		return result;
	}

}
