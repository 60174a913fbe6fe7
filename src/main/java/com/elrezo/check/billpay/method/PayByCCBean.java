/*
 * Mutable holder for a payment card and its holder's name, address and phone. All values are kept
 * as strings, with no validation or formatting, and each field starts null until set through its
 * plain accessors.
 */
package com.elrezo.check.billpay.method;

public class PayByCCBean {
		private String _creditCardNumber;
		private String _cardExpirationMonth;
		private String _cardSecurityNumber;
		private String _cardExpirationYear;
		private String _holderFirstName;
		private String _holderLastName;
		private String _holderCity;
		/**
		 * Unlike the other fields, the state's accessors keep the underscore form, getHolder_state
		 * and setHolder_state.
		 */
		private String _holder_state;
		private String _holderZip;
		private String _holderStreetAddress;
		private String _holderPhone;
	
		public String getCreditCardNumber() {
			return _creditCardNumber;
		}
		public void setCreditCardNumber(String creditCardNumber) {
			_creditCardNumber = creditCardNumber;
		}
		/**
		 * Despite the date name, this pair reads and writes _cardExpirationMonth; the year is held
		 * separately in _cardExpirationYear.
		 */
		public String getCardExpirationDate() {
			return _cardExpirationMonth;
		}
		public void setCardExpirationDate(String cardExpirationDate) {
			_cardExpirationMonth = cardExpirationDate;
		}
		public String getCardSecurityNumber() {
			return _cardSecurityNumber;
		}
		public void setCardSecurityNumber(String cardSecurityNumber) {
			_cardSecurityNumber = cardSecurityNumber;
		}
		public String getCardExpirationYear() {
			return _cardExpirationYear;
		}
		public void setCardExpirationYear(String cardExpirationYear) {
			_cardExpirationYear = cardExpirationYear;
		}
		public String getHolderFirstName() {
			return _holderFirstName;
		}
		public void setHolderFirstName(String holderFirstName) {
			_holderFirstName = holderFirstName;
		}
		public String getHolderLastName() {
			return _holderLastName;
		}
		public void setHolderLastName(String holderLastName) {
			_holderLastName = holderLastName;
		}
		public String getHolderCity() {
			return _holderCity;
		}
		public void setHolderCity(String holderCity) {
			_holderCity = holderCity;
		}
		public String getHolder_state() {
			return _holder_state;
		}
		public void setHolder_state(String holder_state) {
			_holder_state = holder_state;
		}
		public String getHolderZip() {
			return _holderZip;
		}
		public void setHolderZip(String holderZip) {
			_holderZip = holderZip;
		}
		public String getHolderStreetAddress() {
			return _holderStreetAddress;
		}
		public void setHolderStreetAddress(String holderStreetAddress) {
			_holderStreetAddress = holderStreetAddress;
		}
		public String getHolderPhone() {
			return _holderPhone;
		}
		public void setHolderPhone(String holderPhone) {
			_holderPhone = holderPhone;
		}
}
