/*
 * Billers with their own fee handling, each tied to a display name that a bill's title must match
 * exactly for getByBill to find it.
 */
package com.elrezo.check.billpay.billerIntegration;

import com.elrezo.check.data.payments.BillBean;

public enum IntegratedBiller {
	ALLTEL("Alltel"),
	IRVINE_RANCH_WATER_DISTRICT("Irvine Ranch Water District");
	private String _name;
	
	IntegratedBiller( String name ) {
		setName( name );
	}

	public String getName() {
		return _name;
	}

	public void setName( String name ) {
		this._name = name;
	}
	
	/**
	 * Case-sensitive linear scan over the constants; an unknown or null name returns null.
	 */
	public static IntegratedBiller getByName( String name ) {
		IntegratedBiller result = null;
		for ( IntegratedBiller biller : values() ) {
			if ( biller.getName().equals( name ) ) {
				result = biller;
				break;
			}
		}
		return result;
	}
	
	public static IntegratedBiller getByBill( BillBean paymentItemBean ) {
		String title = paymentItemBean.getTitle();
		return getByName( title );
	}
}
