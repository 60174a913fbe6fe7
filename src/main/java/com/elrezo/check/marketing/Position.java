/*
 * Placement values; getByNameIgnoreCase matches names case-insensitively, returning UNKNOWN for
 * null or unmatched names.
 */
package com.elrezo.check.marketing;

public enum Position {
	UNKNOWN, FIRST, LAST, TOP, BOTTOM;
	
	
	
	public static Position getByNameIgnoreCase(String name) {
		
		Position position = UNKNOWN;
		for (Position pos : values())  {
			if (pos.name().equalsIgnoreCase(name)) {
				position = pos;
				break;
			}
			
		}
		
		return position;
	}
}
