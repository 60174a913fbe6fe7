/*
 * Turns a parsed XML document into one ManualBillPaymentBean through SAX callbacks from
 * AbstractSaxhandler. As each child element ends, its text is buffered in a field. The buffers are
 * cleared when a manual-bill-payment-details element starts, and a new bean is built from them
 * when that element ends. doStartDocument installs an empty bean first, so once the document has
 * started, getData returns a bean with null values even if no such element appears.
 */
package com.elrezo.check.data.accounts.manual;

import com.elrezo.android.data.AbstractSaxhandler;

import org.xml.sax.Attributes;

public class ManualBillPaymentSaxHandler extends AbstractSaxhandler{

	private static final String ELEMENT_MANUAL_BILL_PAYMENT = "manual-bill-payment-details";
	private static final String ELEMENT_REPEAT_TYPE = "repeat-type";
	private static final String ELEMENT_REPEAT_INTERVAL = "repeat-interval";
	/**
	 * next-bill-date-due and next-bill-amount-due end up as the bean's next payment date and
	 * amount, held meanwhile in the _lastPayment fields.
	 */
	private static final String ELEMENT_NEXT_PAYMENT_DATE = "next-bill-date-due";
	private static final String ELEMENT_NEXT_PAYMENT_AMOUNT = "next-bill-amount-due";
	private static final String ELEMENT_NOTES = "notes";
	
	ManualBillPaymentBean _bean;

	private String _repeatType;
	private String _repeatInterval;
	private String _notes;
	private String _lastPaymentAmount;
	private String _lastPaymentDate;
	

	@Override
	public void doStartDocument() {
		
		setData(new ManualBillPaymentBean());
	}

	@Override
	public void doStartElement(String uri, String localName, String qName,
			Attributes atts) {
	
		if (ELEMENT_MANUAL_BILL_PAYMENT.equals(localName)) {
			clearData();
		}
		
	}

	@Override
	protected void doEndElement(String localName, String currentValue) {
		
		if (ELEMENT_MANUAL_BILL_PAYMENT.equals(localName)) {
			
			ManualBillPaymentBean paymentBean = new ManualBillPaymentBean();
			
			paymentBean.setRepeatType(_repeatType);
			paymentBean.setRepeatInterval(_repeatInterval);
			paymentBean.setNotes(_notes);
			paymentBean.setNextPaymentAmount(_lastPaymentAmount);
			paymentBean.setNextPaymentDate(_lastPaymentDate);
			// If the document holds several such elements, the bean from the last one replaces the
			// earlier ones.
			setData(paymentBean);
		}else {
			// Child elements are matched by local name alone, so an element with the same name
			// outside the wrapper also fills a buffer.
			if (ELEMENT_REPEAT_TYPE.equals(localName)) {
				_repeatType = currentValue;
			}
			
			if (ELEMENT_REPEAT_INTERVAL.equals(localName)) {
				_repeatInterval = currentValue;
			}
			
			if (ELEMENT_NEXT_PAYMENT_DATE.equals(localName)) {
				_lastPaymentDate = currentValue;
			}
			
			if (ELEMENT_NEXT_PAYMENT_AMOUNT.equals(localName)) {
				_lastPaymentAmount = currentValue;
			}
			
			if (ELEMENT_NOTES.equals(localName)) {
				_notes = currentValue;
			}
		}
	}
	
	private void clearData() {
		_repeatType = null;
		_repeatInterval = null;
		_notes = null;
		_lastPaymentAmount = null;
		_lastPaymentDate = null;
	}
	
	private void setData(ManualBillPaymentBean manualBillBean) {
		_bean = manualBillBean;
	}

	@Override
	public ManualBillPaymentBean getData() {
		return _bean;
	}



}
