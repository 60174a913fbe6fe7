package com.elrezo.check.oneux;

public enum OneUXVariant {
	VARIANT_D_PHASE_OPTION_1,
	VARIANT_BILLER_PROGRAM;

	/**
	 * An unknown or null name falls back to VARIANT_D_PHASE_OPTION_1 instead of throwing as
	 * valueOf would.
	 */
	public static OneUXVariant getByName(String name) {
		OneUXVariant ans = VARIANT_D_PHASE_OPTION_1;
		for (OneUXVariant variant : values()){
			if (variant.name().equals(name)){
				ans = variant;
				break;
			}
		}
		return ans;
	}
	
	/**
	 * Every current constant returns true.
	 */
	public boolean isOfVariantD(){
		return  (this == VARIANT_D_PHASE_OPTION_1 || this == VARIANT_BILLER_PROGRAM);
	}
}
