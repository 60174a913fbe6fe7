/*
 * Holds the details of one upcoming manual bill payment as text: repeat type and interval, next
 * payment date and amount, and notes, plus an optional BillBean, each with a plain getter and
 * setter. It does not override equals or hashCode, so two instances with identical values still
 * count as different objects.
 */
package com.elrezo.check.data.accounts.manual;

import com.elrezo.check.data.payments.BillBean;

import java.io.Serializable;

public class ManualBillPaymentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String repeatInterval;
	private String repeatType;
	private String nextPaymentDate;
	private String nextPaymentAmount;
	private String notes;
	/**
	 * Serializing this bean also writes this BillBean, which therefore has to be serializable.
	 */
	private BillBean _paymentItemBean;
	
	
	public void setRepeatInterval(String repeatInterval) {
			this.repeatInterval = repeatInterval;
	}

	public String getRepeatInterval() {
			return repeatInterval;
	}
	
	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}
		
	public String getRepeatType() {
		return repeatType;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
		
	public String getNotes() {
		return notes;
	}
	
	public void setNextPaymentAmount(String nextPaymentAmount) {
		this.nextPaymentAmount = nextPaymentAmount;
	}
		
	public String getNextPaymentAmount() {
		return nextPaymentAmount;
	}

	public void setNextPaymentDate(String nextPaymentDate) {
		this.nextPaymentDate = nextPaymentDate;
	}
		
	public String getNextPaymentDate() {
		return nextPaymentDate;
	}
	
	public BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	public void setPaymentItemBean(BillBean paymentItemBean) {
		_paymentItemBean = paymentItemBean;
	}
	
}
