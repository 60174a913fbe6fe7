/*
 * Builds a payment-validation result bean from a SAX-parsed response. When one of five
 * timing-option elements opens, a matching option object is created on the bean. Text of child
 * elements such as first-line or cutoff-timestamp is held in fields. When the option's closing tag
 * arrives, those fields are copied onto it and then reset. This relies on each option's children
 * closing before the option itself does. Plain values such as validation id, payment date and
 * amount type go straight onto the bean, and `getData()` returns that single bean.
 */
package com.elrezo.check.billpay.howMuch;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.billpay.AmountType;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.ForceCardData;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.billpay.when.SendNow;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class ValidatePaymentSaxParser extends GenericAbstractSaxhandler<ValidatePaymentResultBean> {
	
	private static final String LOG_TAG = ValidatePaymentSaxParser.class.getSimpleName();
	
	/**
	 * Dates are read as two-digit month, two-digit day and two-digit year separated by slashes.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy");
	
	private static String ELEMENT_EXPEDITE_TODAY = "expediteToday";
	private static String ELEMENT_EXPEDITE_TOMORROW = "expediteTomorrow";
	private static String ELEMENT_RUSH = "rush";
	private static String ELEMENT_SEND_NOW = "sendNow";
	private static String ELEMENT_SCHEDULE = "schedule";
	
	private static String ELEMENT_FIRST_LINE = "first-line";
	private static String ELEMENT_SECOND_LINE = "second-line";
	private static String ELEMENT_CUTOFF_TIMESTAMP = "cutoff-timestamp";
	private static String ELEMENT_POSTING_DATE = "posting-date";
	private static String ELEMENT_NORMALIZED_POSTING_DATE = "normalized-posting-date";
	private static String ELEMENT_PAYMENT_DATE = "payment-date";
	private static String ELEMENT_LATE_MESSAGE = "late-message";
	private static String ELEMENT_STATUS_CODE = "status-code";
	private static String ELEMENT_ERROR_TYPE = "error-type";
	private static String ELEMENT_AMOUNT_TYPE = "amount-type";
	private static String ELEMENT_TRANSACTION_FEE_MESSAGE = "transaction-fee-message";
	private static String ELEMENT_VALIDATION_ID = "validation-id";
	private static String ELEMENT_GOOD_FUNDS_MESSAGE = "good-funds-message";
	private static String ELEMENT_SHOULD_FORCE_CARD_PAYMENT = "should-force-card-payment";
	private static String ELEMENT_SHOULD_FORCE_CARD_PAYMENT_FIRST_LINE = "should-force-card-payment-first-line";
	private static String ELEMENT_SHOULD_FORCE_CARD_PAYMENT_SECOND_LINE = "should-force-card-payment-second-line";
	private static String ELEMENT_GUARANTEED_DELIVERY_SHOULD_SHOW = "guaranteed-delivery-should-show";
	private static String ELEMENT_FUNDS_DEDUCTION_MESSAGE = "funds-deduction-message";
	
	/**
	 * One bean per parser instance; every setter below writes into it and `getData()` returns it
	 * as is.
	 */
	private ValidatePaymentResultBean _validatePaymentResultBean;
	
	/**
	 * These fields buffer child-element text until the enclosing timing option ends and copies
	 * them.
	 */
	private String _firstLine;
	private String _secondLine;
	private String _lateMessage;
	private String _cutoffTimestamp;
	private String _goodFundsMessage;
	private boolean _shouldForceCardPayment;
	private String _shouldForceCardPaymentFirstLine;
	private String _shouldForceCardPaymentSecondLine;
	
	public ValidatePaymentSaxParser() {
		_validatePaymentResultBean = new ValidatePaymentResultBean();
	}

	@Override
	protected void doStartElement(String uri, String localName, String qName,
			Attributes attributes) {
		
		// Only opening tags of the five option elements are acted on. If an element repeats, a new
		// object replaces the earlier one on the bean.
		if (ELEMENT_EXPEDITE_TODAY.equals(localName)) {
			ExpediteOption expediteToday = new ExpediteOption();
			expediteToday.setType(WhenOptionType.EXPEDITE_TODAY);
			_validatePaymentResultBean.setExpediteToday(expediteToday);
		}
		else if (ELEMENT_EXPEDITE_TOMORROW.equals(localName)) {
			ExpediteOption expediteToday = new ExpediteOption();
			expediteToday.setType(WhenOptionType.EXPEDITE_TOMMOROW);
			_validatePaymentResultBean.setExpediteTomorrow(expediteToday);
		}
		else if (ELEMENT_RUSH.equals(localName)) {
			WhenOption rush = new WhenOption();
			rush.setType(WhenOptionType.RUSH);
			_validatePaymentResultBean.setRush(rush);
		}
		else if (ELEMENT_SEND_NOW.equals(localName)) {
			SendNow sendNow = new SendNow();
			sendNow.setType(WhenOptionType.SEND_NOW);
			_validatePaymentResultBean.setSendNow(sendNow);
		}
		else if (ELEMENT_SCHEDULE.equals(localName)) {
			Schedule schedule = new Schedule();
			schedule.setType(WhenOptionType.SCHEDULE);
			_validatePaymentResultBean.setSchedule(schedule);
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		
		if (ELEMENT_FIRST_LINE.equals(elementName)) {
			_firstLine = value;
		}
		else if (ELEMENT_SECOND_LINE.equals(elementName)) {
			_secondLine = value;
		}
		else if (ELEMENT_CUTOFF_TIMESTAMP.equals(elementName)) {
			_cutoffTimestamp = value;
		}
		else if (ELEMENT_NORMALIZED_POSTING_DATE.equals(elementName)) {
			// An empty value leaves the date null without parsing. A parse failure is logged and
			// also stores null, overwriting any date set earlier.
			Date normalizedPostingDate = null;
			try {
				if (!TextUtils.isEmpty(value)) {
					normalizedPostingDate = DATE_FORMAT.parse(value);
				}				
			} 
			catch (ParseException e) {
				ClientLog.e(LOG_TAG, "Error! ", e);
			}
			
			Schedule schedule = _validatePaymentResultBean.getSchedule();
			// Applied only if a schedule element has already opened; otherwise the value is
			// dropped.
			if (schedule != null) {
				schedule.setPostingDate(normalizedPostingDate);
			}
		}
		else if (ELEMENT_PAYMENT_DATE.equals(elementName)) {
			_validatePaymentResultBean.setPaymentDate(value);
		}
		else if (ELEMENT_LATE_MESSAGE.equals(elementName)) {
			_lateMessage = value;
		}
		else if (ELEMENT_AMOUNT_TYPE.equals(elementName)) {
			AmountType amountType = AmountType.getByKey(value);
			_validatePaymentResultBean.setAmountType(amountType);
		}
		else if (ELEMENT_TRANSACTION_FEE_MESSAGE.equals(elementName)) {
			_validatePaymentResultBean.setTransactionFeeMessage(value);
		}
		else if (ELEMENT_GOOD_FUNDS_MESSAGE.equals(elementName)) {
			_goodFundsMessage = value;
		}
		else if (ELEMENT_EXPEDITE_TODAY.equals(elementName)) {
			// Copies the four buffered strings and any force-card data, then `clearData()` resets
			// every buffer, including the force-card flag, so none of it reaches the next option.
			ExpediteOption expediteToday = _validatePaymentResultBean.getExpediteToday();
			if (expediteToday != null) {
				expediteToday.setFirstLine(_firstLine);
				expediteToday.setSecondLine(_secondLine);
				expediteToday.setLateMessage(_lateMessage);
				expediteToday.setCutoffTimestamp(_cutoffTimestamp);
				
				handleForceCardPayment(expediteToday);
			}
			clearData();
		}
		else if (ELEMENT_EXPEDITE_TOMORROW.equals(elementName)) {
			ExpediteOption expediteTomorrow = _validatePaymentResultBean.getExpediteTomorrow();
			if (expediteTomorrow != null) {
				expediteTomorrow.setFirstLine(_firstLine);
				expediteTomorrow.setSecondLine(_secondLine);
				expediteTomorrow.setLateMessage(_lateMessage);
				expediteTomorrow.setCutoffTimestamp(_cutoffTimestamp);
				
				handleForceCardPayment(expediteTomorrow);
			}
			clearData();
		}
		else if (ELEMENT_RUSH.equals(elementName)) {
			// Only the three text buffers are copied and reset here. The cutoff timestamp and
			// force-card fields stay set and can be applied by a later expedite option.
			WhenOption rush = _validatePaymentResultBean.getRush();
			if (rush != null) {
				rush.setFirstLine(_firstLine);
				rush.setSecondLine(_secondLine);
				rush.setLateMessage(_lateMessage);
			}
			_firstLine = null;
			_secondLine = null;
			_lateMessage = null;
		}
		else if (ELEMENT_SEND_NOW.equals(elementName)) {
			// Also copies the good-funds message. `_goodFundsMessage` is not reset here or in
			// `clearData()`, so it persists for the rest of the parse.
			SendNow sendNow = _validatePaymentResultBean.getSendNow();
			if (sendNow != null) {
				sendNow.setFirstLine(_firstLine);
				sendNow.setSecondLine(_secondLine);
				sendNow.setLateMessage(_lateMessage);
				sendNow.setGoodFundsMessage(_goodFundsMessage);
			}
			_firstLine = null;
			_secondLine = null;
			_lateMessage = null;
		}
		else if (ELEMENT_VALIDATION_ID.equals(elementName)) {
			_validatePaymentResultBean.setValidationId(value);
		}
		else if (ELEMENT_POSTING_DATE.equals(elementName)) {
			// Unlike the normalized date, the value is parsed without an empty check; a parse
			// failure is logged and stores null. Whichever of the two posting-date elements ends
			// last sets the schedule's date.
			Schedule schedule = _validatePaymentResultBean.getSchedule();
			if (schedule != null) {
				Date postingDate = null;
				try {
					postingDate = DATE_FORMAT.parse(value);
				} catch (ParseException e) {
					ClientLog.e(LOG_TAG, "Error! ", e);
				}
				schedule.setPostingDate(postingDate);
			}
		}
		else if (ELEMENT_SHOULD_FORCE_CARD_PAYMENT.equals(elementName)) {
			// `Boolean.valueOf` yields true only for "true" in any letter case; any other text, or
			// null, gives false.
			_shouldForceCardPayment = Boolean.valueOf(value);
		}
		else if (ELEMENT_SHOULD_FORCE_CARD_PAYMENT_FIRST_LINE.equals(elementName)) {
			_shouldForceCardPaymentFirstLine = value;
		}
		else if (ELEMENT_SHOULD_FORCE_CARD_PAYMENT_SECOND_LINE.equals(elementName)) {
			_shouldForceCardPaymentSecondLine = value;
		}
		else if (ELEMENT_GUARANTEED_DELIVERY_SHOULD_SHOW.equals(elementName)) {
			_validatePaymentResultBean.setGuaranteedDeliveryShouldShow(Boolean.valueOf(value));
		}
		else if (ELEMENT_FUNDS_DEDUCTION_MESSAGE.equals(elementName)) {
			_validatePaymentResultBean.setFundsDeductionMessage(value);
		}
	}
	
	/**
	 * Called only from the expedite branches. The lines come from whatever was buffered and may be
	 * null if those elements were absent.
	 */
	public void handleForceCardPayment(WhenOption expediteOption) {
		if (_shouldForceCardPayment) {
			ForceCardData forceCardData = new ForceCardData();
			forceCardData.setFirstLine(_shouldForceCardPaymentFirstLine);
			forceCardData.setSecondLine(_shouldForceCardPaymentSecondLine);
			
			expediteOption.setForceCardData(forceCardData);
		}
	}
	
	/**
	 * Resets everything an expedite option consumes, but not the good-funds message.
	 */
	public void clearData() {
		_firstLine = null;
		_secondLine = null;
		_lateMessage = null;
		_cutoffTimestamp = null;
		
		_shouldForceCardPayment = false;
		_shouldForceCardPaymentFirstLine = null;
		_shouldForceCardPaymentSecondLine = null;
	}

	@Override
	public ValidatePaymentResultBean getData() {
		return _validatePaymentResultBean;
	}

}
