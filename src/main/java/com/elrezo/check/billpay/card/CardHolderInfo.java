package com.elrezo.check.billpay.card;

import java.io.Serializable;

/**
 * The card holder's name, address and phone as entered for a new card. Kept to prefill the form
 * again and passed on to the add-card request.
 */
public class CardHolderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _firstName;
	private String _lastName;
	private String _zipCode;
	private String _phoneNumber;
	private String _street;
	private String _city;
	private String _state;

	public CardHolderInfo(String firstName, String lastName, String zipCode, String phoneNumber,
			String street, String city, String state) {
		_firstName = firstName;
		_lastName = lastName;
		_zipCode = zipCode;
		_phoneNumber = phoneNumber;
		_street = street;
		_city = city;
		_state = state;
	}

	public String getFirstName() {
		return _firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public String getZipCode() {
		return _zipCode;
	}

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	public String getStreet() {
		return _street;
	}

	public String getCity() {
		return _city;
	}

	public String getState() {
		return _state;
	}
}
