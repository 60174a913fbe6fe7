/*
 * Lists the OneUX variants and provides a lookup by exact name that falls back to
 * VARIANT_D_PHASE_OPTION_1. It also has two tests that group variants into the D and B families.
 */
package com.elrezo.check.oneux;

public enum OneUXVariant {
	VARIANT_D_PHASE_OPTION_1,
	VARIANT_BILLER_PROGRAM,
	VARIANT_A,
	VARIANT_B1,
	VARIANT_B2,
	VARIANT_B3,
	VARIANT_B6,
	VARIANT_E;

	/**
	 * The match is case-sensitive, and an unknown or null name returns VARIANT_D_PHASE_OPTION_1
	 * because no name equals it.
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
	
	public boolean isOfVariantD(){
		return  (this == VARIANT_D_PHASE_OPTION_1 || this == VARIANT_BILLER_PROGRAM);
	}

	public boolean isOfVariantB(){
		return  (this == VARIANT_B1 || this == VARIANT_B2 || this == VARIANT_B3 || this == VARIANT_B6);
	}
}
