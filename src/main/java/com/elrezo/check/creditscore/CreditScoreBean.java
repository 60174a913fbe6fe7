/*
 * Serializable holder of the values entered over the credit score sign-up screens. Every field is
 * a plain String with no parsing or checks, so values come back exactly as they were set. The
 * account and sub-account ids are the only fields with no setter. No constructor is declared, so a
 * new bean starts with every field null and is filled screen by screen.
 */
package com.elrezo.check.creditscore;

import java.io.Serializable;

/**
 * What the user enters along the credit score sign-up screens; passed from screen to screen and
 * sent to activate the membership. Without an account id the card details are sent.
 */
public class CreditScoreBean implements Serializable {

	/**
	 * A fixed serialVersionUID lets a bean serialized before fields were added still deserialize.
	 * Changing it makes older serialized beans unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set separately from the entered fields. Like them, it is kept as given.
	 */
	private String _trackingID;
	private String _firstName;
	private String _lastName;
	private String _street;
	private String _city;
	private String _state;
	private String _zipCode;
	private String _userID;
	private String _password;
	private String _securityQuestion;
	private String _securityAnswer;
	private String _creditCardNumber;
	/**
	 * Expiry month and year are held as two separate strings, in whatever format the screens
	 * supplied.
	 */
	private String _creditCardExpMonth;
	private String _creditCardExpYear;
	private String _creditCardSecurityCode;
	/**
	 * The billing address has its own four fields, apart from the street, city, state and zip
	 * above, so the two addresses can differ.
	 */
	private String _billingStreet;
	private String _billingCity;
	private String _billingState;
	private String _billingZipCode;
	/**
	 * Date of birth is stored as a string, not a date, so any format rules belong to the code that
	 * sets it.
	 */
	private String _dateOfBirth;
	private String _socialSecurityNumber;
	/**
	 * The two ids below are assigned nowhere in this class. On a bean made with new they read as
	 * null, which per the class comment is the case where card details are sent.
	 */
	private String _accountID;
	private String _subAccountID;

	public String getTrackingID() {
		return _trackingID;
	}

	public void setTrackingID(String trackingID) {
		this._trackingID = trackingID;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;
	}

	public String getStreet() {
		return _street;
	}

	public void setStreet(String street) {
		this._street = street;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		this._city = city;
	}

	public String getState() {
		return _state;
	}

	public void setState(String state) {
		this._state = state;
	}

	public String getZipCode() {
		return _zipCode;
	}

	public void setZipCode(String zipCode) {
		this._zipCode = zipCode;
	}

	public String getUserID() {
		return _userID;
	}

	public void setUserID(String userID) {
		this._userID = userID;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public String getSecurityQuestion() {
		return _securityQuestion;
	}

	public void setSecurityQuestion(String securityQuestion) {
		this._securityQuestion = securityQuestion;
	}

	public String getSecurityAnswer() {
		return _securityAnswer;
	}

	public void setSecurityAnswer(String securityAnswer) {
		this._securityAnswer = securityAnswer;
	}

	public String getCreditCardNumber() {
		return _creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this._creditCardNumber = creditCardNumber;
	}

	public String getCreditCardExpMonth() {
		return _creditCardExpMonth;
	}

	public void setCreditCardExpMonth(String creditCardExpMonth) {
		this._creditCardExpMonth = creditCardExpMonth;
	}

	public String getCreditCardExpYear() {
		return _creditCardExpYear;
	}

	public void setCreditCardExpYear(String creditCardExpYear) {
		this._creditCardExpYear = creditCardExpYear;
	}

	public String getCreditCardSecurityCode() {
		return _creditCardSecurityCode;
	}

	public void setCreditCardSecurityCode(String creditCardSecurityCode) {
		this._creditCardSecurityCode = creditCardSecurityCode;
	}

	public String getBillingStreet() {
		return _billingStreet;
	}

	public void setBillingStreet(String billingStreet) {
		this._billingStreet = billingStreet;
	}

	public String getBillingCity() {
		return _billingCity;
	}

	public void setBillingCity(String billingCity) {
		this._billingCity = billingCity;
	}

	public String getBillingState() {
		return _billingState;
	}

	public void setBillingState(String billingState) {
		this._billingState = billingState;
	}

	public String getBillingZipCode() {
		return _billingZipCode;
	}

	public void setBillingZipCode(String billingZipCode) {
		this._billingZipCode = billingZipCode;
	}

	public String getDateOfBirth() {
		return _dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this._dateOfBirth = dateOfBirth;
	}

	public String getSocialSecurityNumber() {
		return _socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this._socialSecurityNumber = socialSecurityNumber;
	}

	public String getAccountID() {
		return _accountID;
	}

	/**
	 * Read-only like getAccountID, so it returns null unless the value came in through
	 * deserialization.
	 */
	public String getSubAccountID() {
		return _subAccountID;
	}
}
