/*
 * Maps bill categories to fixed display names and resolves a display name back to its category.
 */
package com.elrezo.check.data.payments.bill;

public enum Category {
	HOUSEHOLD("Household"), 
	CREDIT_CARDS("Credit Card"), 
	COMMUNICATION("Communication"),
	LOANS("Loans"),
	INSURANCE("Insurance"),
	OTHER("Other");
	
	private String _displayName;
	
	private Category(String displayName) {
		setDisplayName(displayName);
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
	
	/**
	 * Linear, case-sensitive exact match; unknown or null names fall back to OTHER, so "Credit
	 * Card" gives CREDIT_CARDS but "Credit Cards" gives OTHER.
	 */
	public static Category getByDisplayName(String displayName) {
		
		Category ret  = OTHER;
		
		for (Category category : values()) {
			if(category.getDisplayName().equals(displayName)) {
				ret = category;
				break;
			}
		}
		
		return ret ;
	}

}
