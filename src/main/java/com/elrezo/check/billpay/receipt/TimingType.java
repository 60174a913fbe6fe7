/*
 * Three payment timing kinds, looked up by name ignoring case; an unknown or null name yields
 * null.
 */
package com.elrezo.check.billpay.receipt;

enum TimingType {
	REGULAR, SCHEDULE, EXPEDITE;

	static TimingType getByName(String name) {
		for (TimingType type : values()) {
			if (type.name().equalsIgnoreCase(name))
				return type;
		}

		return null;
	}
}
