/*
 * Maps landmine name strings to enum constants without regard to case. Each constant carries a
 * name. A static map keyed by the lower-cased name is built once, during class initialisation, and
 * valueOfIgnoreCase lower-cases its input to look it up there.
 */
package com.elrezo.check.landmine.billconfiguration;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public enum BillConfigurationStateLandmineEnum {

	BILL_CONFIGURATION_STATE_LANDMINE_1("BillConfigurationStateSetupYourBill"),
	BILL_CONFIGURATION_STATE_LANDMINE_2("BillConfigurationStateGetReward"),
	BILL_CONFIGURATION_STATE_LANDMINE_3("BillConfigurationStateGetRewardOrStop");
	
	private String m_strLandmineName;

	/**
	 * This field is declared after the constants, so values() is already filled when the map is
	 * built during static initialisation.
	 */
	private static final Map<String, BillConfigurationStateLandmineEnum> _billConfigurationStateLandmineNameToEnumMap = createBillConfigurationStateLandmineMap();
	
	/** Function for creating the map */
	private static Map<String, BillConfigurationStateLandmineEnum> createBillConfigurationStateLandmineMap() {
		HashMap<String, BillConfigurationStateLandmineEnum> billConfigurationStateLandmineLowerNameToEnumMap = new HashMap<String, BillConfigurationStateLandmineEnum>();
		
		for (BillConfigurationStateLandmineEnum landmineType : BillConfigurationStateLandmineEnum.values()) {
			billConfigurationStateLandmineLowerNameToEnumMap.put(landmineType.GetLandmineName().toLowerCase(), landmineType);
		}
		
		return billConfigurationStateLandmineLowerNameToEnumMap;
	}
	
	/** Constructor */
	private BillConfigurationStateLandmineEnum(String strName) {
		m_strLandmineName = strName;
	}
	
	public String GetLandmineName() {
		return m_strLandmineName;
	}
	
	public static BillConfigurationStateLandmineEnum valueOfIgnoreCase(String strName) {
		BillConfigurationStateLandmineEnum retEnum = null;
		// Null or empty input returns null without a lookup, and unknown names also return null.
		// For example, "billconfigurationstategetreward" yields
		// BILL_CONFIGURATION_STATE_LANDMINE_2, while "Foo" yields null.
		if (!TextUtils.isEmpty(strName)) {
			retEnum = _billConfigurationStateLandmineNameToEnumMap.get(strName.toLowerCase());
		}
		return retEnum;
	}
	
}
