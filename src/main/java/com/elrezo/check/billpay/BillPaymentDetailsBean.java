/*
 * Mutable holder of String fields describing one bill payment: biller name, sub-name and account
 * number; payment-method name, sub-name and account number; amount, date and transaction id; error
 * code and status description; and support contact and type. Every field starts null. Each setter
 * stores its argument unchanged, with no parsing or validation, so amounts and dates stay as text
 * exactly as supplied. Each field is declared directly above its own setter and getter rather than
 * grouped at the top.
 */
package com.elrezo.check.billpay;

public class BillPaymentDetailsBean {
private String supportContact;

public void setSupportContact(String supportContact) {
	this.supportContact = supportContact;
}

public String getSupportContact() {
	return supportContact;
}
private String paymentDate;

public void setPaymentDate(String paymentDate) {
	this.paymentDate = paymentDate;
}

public String getPaymentDate() {
	return paymentDate;
}
private String paymentErrorCode;

/**
 * Stores its argument in paymentErrorCode, even though the parameter is named paymentStatusCode.
 */
public void setPaymentErrorCode(String paymentStatusCode) {
	this.paymentErrorCode = paymentStatusCode;
}

public String getPaymentErrorCode() {
	return paymentErrorCode;
}
private String paymentStatusDescription;

public void setPaymentStatusDescription(String paymentStatusDescription) {
	this.paymentStatusDescription = paymentStatusDescription;
}

public String getPaymentStatusDescription() {
	return paymentStatusDescription;
}
private String supportType;

public void setSupportType(String supportType) {
	this.supportType = supportType;
}

public String getSupportType() {
	return supportType;
}
private String paymentMethodAccountNumber;

public void setPaymentMethodAccountNumber(String paymentMethodAccountNumber) {
	this.paymentMethodAccountNumber = paymentMethodAccountNumber;
}

public String getPaymentMethodAccountNumber() {
	return paymentMethodAccountNumber;
}
private String paymentMethodName;

public void setPaymentMethodName(String paymentMethodName) {
	this.paymentMethodName = paymentMethodName;
}

public String getPaymentMethodName() {
	return paymentMethodName;
}
private String amountToPay;

public void setAmountToPay(String amountToPay) {
	this.amountToPay = amountToPay;
}

public String getAmountToPay() {
	return amountToPay;
}
private String billerAccountNumber;

public void setBillerAccountNumber(String billerAccountNumber) {
	this.billerAccountNumber = billerAccountNumber;
}

public String getBillerAccountNumber() {
	return billerAccountNumber;
}
private String billerSubName;

public void setBillerSubName(String billerSubName) {
	this.billerSubName = billerSubName;
}

public String getBillerSubName() {
	return billerSubName;
}
private String billerName;

public void setBillerName(String billerName) {
	this.billerName = billerName;
}

public String getBillerName() {
	return billerName;
}
private String transactionId;

public void setTransactionId(String transactionId) {
	this.transactionId = transactionId;
}

public String getTransactionId() {
	return transactionId;
}
private String paymentMethodSubName;

public void setPaymentMethodSubName(String paymentMethodSubName) {
	this.paymentMethodSubName = paymentMethodSubName;
}

public String getPaymentMethodSubName() {
	return paymentMethodSubName;
}
}
