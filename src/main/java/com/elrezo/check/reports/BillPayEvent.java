/*
 * Extends Event with bill fields (account, sub-account and due date) and optional payment-method
 * account IDs, and appends them to the property map built by the base class. Callers build it from
 * raw IDs or from a BillBean, may set the payment-method IDs, then call toProperties.
 */
package com.elrezo.check.reports;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.elrezo.check.data.payments.BillBean;

import java.sql.Timestamp;
import java.util.LinkedHashMap;

public class BillPayEvent extends Event {
	private String _accountID;
	private String _subAccountID;
	private Timestamp _dueDate;
	private String _paymentMethodAccountId;
	private String _paymentMethodSubAccountId;
	

	/**
	 * The payment-method IDs are not set here and stay null until their setters are called.
	 */
	public BillPayEvent(String event, String accountID, String subAccountID,
			Timestamp dueDate,String trackingID) {
		super(event, trackingID);
		setAccountID(accountID);
		setSubAccountID(subAccountID);
		setDueDate(dueDate);
	}
	
	/**
	 * Copies the bill's fields once, so later changes to the bill are not reflected. The bill key
	 * becomes the sub-account ID. Without a bill (a payment method set up on its own) they stay
	 * empty.
	 */
	public BillPayEvent(String event, BillBean bill) {
		super(event, bill == null ? null : bill.getTrackingID());
		if (bill != null) {
			setAccountID(bill.getAccountID());
			setSubAccountID(bill.getBillKey());
			setDueDate(bill.getDueDateAsTimpstamp());
		}
		
	}
	
	

	public String getAccountID() {
		return _accountID;
	}

	public void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	public String getSubAccountID() {
		return _subAccountID;
	}

	public void setSubAccountID(String subAccountID) {
		this._subAccountID = subAccountID;
	}

	public Timestamp getDueDate() {
		return _dueDate;
	}

	public void setDueDate(Timestamp dueDate) {
		this._dueDate = dueDate;
	}
	public String getPaymentMethodAccountId() {
		return _paymentMethodAccountId;
	}

	public void setPaymentMethodAccountId(String paymentMethodAccountId) {
		_paymentMethodAccountId = paymentMethodAccountId;
	}

	public String getPaymentMethodSubAccountId() {
		return _paymentMethodSubAccountId;
	}

	public void setPaymentMethodSubAccountId(String paymentMethodSubAccountId) {
		_paymentMethodSubAccountId = paymentMethodSubAccountId;
	}

	/**
	 * Epoch millisecond 0. toProperties uses it in place of a null due date, so the formatted
	 * result depends on the device's default time zone.
	 */
	public static Timestamp getDummyDueDate(){
		return new Timestamp(0);
	}
	
	@Override
	public LinkedHashMap<String, String> toProperties() {
		// The base entries go first; the LinkedHashMap keeps insertion order, so the bill keys
		// follow event, timestamp and any subevent or tracking ID.
		LinkedHashMap<String, String> properties = super.toProperties();
		// Account and sub-account IDs are put even when null, because the map accepts null values.
		properties.put(Events.ACCOUNT_ID, getAccountID());
		properties.put(Events.SUB_ACCOUNT_ID, getSubAccountID());
		// a missing due date is reported as the epoch
		Timestamp dueDate = getDueDate();
		if (dueDate == null)
			dueDate = getDummyDueDate();
		// Produces a two-digit month, day and year joined by slashes.
		CharSequence formattedDueDate = DateFormat.format("MM/dd/yy", dueDate);
		String dueDateSTring = formattedDueDate.toString();
		properties.put(Events.DUE_DATE, dueDateSTring);
		
		String paymentMethodAccountId = getPaymentMethodAccountId();
		// The payment-method keys are left out entirely when null or empty, unlike the account IDs
		// above.
		if(!TextUtils.isEmpty(paymentMethodAccountId)){
			properties.put(Events.PAYMENT_METHOD_ACCOUNT_ID, paymentMethodAccountId);
		}
		String paymentMethodSubAccountId = getPaymentMethodSubAccountId();
		if(!TextUtils.isEmpty(paymentMethodSubAccountId)){
			properties.put(Events.PAYMENT_METHOD_SUB_ACCOUNT_ID, paymentMethodSubAccountId);
		}

		return properties;
	}

}
