/*
 * Collects bill-payment receipts from a SAX parse into one ReceiptsBean. Each "item" start clears
 * every per-receipt field, and each closing child element stores its text in the field matching
 * its local name. The "item" end builds a BillPayReceiptBean from the current fields and appends
 * it to the bean. Fields are therefore scoped to one item: a child missing from an item leaves its
 * field null (or false for the additional-data flag) instead of carrying over from the previous
 * receipt. Element names are matched exactly and case-sensitively, and unknown elements are
 * ignored.
 */
package com.elrezo.check.billpay.receipt;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.check.billpay.PaymentStatus;

import java.util.Locale;

import org.xml.sax.Attributes;

public class BillReceiptSaxHandler extends GenericAbstractSaxhandler<ReceiptsBean> {

	/**
	 * The element that delimits one receipt: its start resets the per-item fields and its end
	 * completes the receipt.
	 */
	public final static String ELEMENT_ITEM = "item";
	
	/* CORE ELEMENT */
	private static final String ELEMENT_TITLE = "title";	
	/**
	 * Local names compared with equals against the SAX local name, so case matters; "Ref-id" below
	 * matches only that capitalisation.
	 */
	private static final String ELEMENT_BILL_KEY = "bill-key";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_CURRENCY = "currency";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_NORMALIZED_DUE_DATE= "normalized-due-date";
	/**
	 * The normalized and plain due-date texts are stored in separate fields, and both are passed
	 * to the receipt.
	 */
	private static final String ELEMENT_DUE_DATE= "due-date";
	private static final String ELEMENT_IS_ADDITIONAL_DATA= "is-additional-data";
	private static final String ELEMENT_FIRST_LINE = "first-line";
	private static final String ELEMENT_SECOND_LINE = "second-line";
	private static final String ELEMENT_PAYMENT_SOURCE_TITLE = "payment-source-title";	
	/* data for receipt */
	private static final String ELEMENT_PAYMENT_SOURCE_DESCRIPTION = "payment-source-description";	
	private static final String ELEMENT_PAYMENT_SOURCE_ACCOUNT_NUMBER = "payment-source-account-number";	
	private static final String ELEMENT_PAYMENT_CURRENCY = "payment-currency";	
	private static final String ELEMENT_PAYMENT_REWARD = "payment-reward";	
	private static final String ELEMENT_PAYMENT_EST_DATE = "payment-est-date";
	private static final String ELEMENT_PAYMENT_AMOUNT= "payment-amount";
	private static final String ELEMENT_AMOUNT_DUE= "amount-due";
	private static final String ELEMENT_MIN_PAYMENT= "min-payment";
	private static final String ELEMENT_PAYMENT_ACTUAL_DATE = "payment-actual-date";
	private static final String ELEMENT_PAYMENT_REF_ID = "payment-ref-id";
	/**
	 * An alternative element for the payment reference. It fills the same field as
	 * "payment-ref-id", so whichever of the two closes later within an item wins.
	 */
	private static final String ELEMENT_REF_ID = "Ref-id";
	private static final String ELEMENT_PAYMENT_STATUS = "payment-status";
	private static final String ELEMENT_PAYMENT_DESCRIPTION = "payment-description";
	private static final String ELEMENT_PAYMENT_DETAILS_DESCRIPTION = "payment-details-description";
	private static final String ELEMENT_PAYMENT_IS_REPAYABE = "is-repayable";
	private static final String ELEMENT_PAYMENT_PAY_AGAIN_ACTION = "pay-again-action";
	private static final String ELEMENT_PAYMENT_SENT_DATE= "payment-sent-date";
	private static final String ELEMENT_PAYMENT_CANCEL_DATE= "payment-cancel-date";
	private static final String ELEMENT_PAYMENT_STATUS_COLOR= "payment-status-color";
	private static final String ELEMENT_PAYMENT_STATUS_TEXT= "payment-status-text";
	private static final String ELEMENT_PAYMENT_FORMATTED_DATE = "payment-formatted-date";
	private static final String ELEMENT_PAYMENT_SHORT_STATUS_TEXT = "payment-short-status-text";
	private static final String ELEMENT_FUNDS_DEDUCTION_MESSAGE = "funds-deduction-message";
	/**
	 * The list screen's sorting date comes from "normalized-payment-sent-date", not from
	 * "payment-sent-date", which has its own field.
	 */
	private static final String ELEMENT_SORTING_DATE= "normalized-payment-sent-date";
	private static final String ELEMENT_TRANSACTION_FEE= "transaction-fee";
	private static final String ELEMENT_TRANSACTION_FEE_DESCRIPTION= "transaction-fee-description";
	private static final String ELEMENT_TIMING_TYPE = "timing-type";
	
	
	/* BASIC */
	private String _billKey;
	/**
	 * Per-item state: written by doEndElement as children close, consumed when the item closes,
	 * and reset by clearReceiptData at the next item start. Every value is the raw element text
	 * except the status, timing type and additional-data flag.
	 */
	private String _accountId;
	private String _description;
	private String _normalizedDueDate;
	private String _dueDate;
	private String _firstLine;
	private String _secondLine;
	private String _amountDue;
	private String _minPayment;
	private String _currency;
	private String _reward;
	private String _category;
	private String _paymentSourceTitle;
	private String _paymentSourceDescription;
	private String _paymentSourceAccountNumber;
	private String _paymentAmount;
	private String _paymentCurrency;
	private String _paymentEstDate;
	private String _paymentSentDate;
	private String _paymentActualDate;
	private String _paymentRefId;
	/**
	 * Holds the PaymentStatus looked up from the lowercased element text; it stays null when the
	 * item has no status element.
	 */
	private PaymentStatus _paymentStatus;
	private String _paymentDescription;
	private String _paymentDetailsDescription;
	private String _isRepayable;
	private String _sortingDate;
	private String _payAgainAction;
	private String _transactionFee;
	private String _transactionFeeDescription;
	private String _paymentCancelDate;
	private String _paymentStatusColor;
	private String _paymentStatusText;
	private String _paymentFormattedDate;
	private String _fundsDeductionMessage;
	/**
	 * Primitive, so it cannot be null; it stays false when the element is missing from an item.
	 */
	private boolean _additionalData;
	private TimingType _timingType;
	private String _title;
	private String _paymentShortStatusText;
	
	/**
	 * One bean per handler instance, created with the handler and never replaced, so every item
	 * this instance parses is appended to it.
	 */
	private ReceiptsBean _data = new ReceiptsBean();

	/**
	 * Receives each closing element's local name and collected text. Only the "item" branch
	 * creates output; every other branch just records text for the receipt in progress.
	 */
	protected void doEndElement(String localName, String value) {
		if (ELEMENT_ITEM.equals(localName)) {
			// Argument order must match the BillPayReceiptBean constructor exactly; most arguments
			// are Strings, so swapped positions would still compile.
			BillPayReceiptBean data = new BillPayReceiptBean(_billKey, _accountId, _title, _description, _normalizedDueDate,
					_amountDue, _minPayment, _currency, _category, _paymentSourceTitle, _paymentSourceDescription, 
					_paymentSourceAccountNumber, _paymentAmount, _paymentCurrency, _paymentEstDate, _paymentSentDate, _paymentActualDate,
					_paymentRefId, _paymentStatus, _paymentDescription, _paymentDetailsDescription, 
					_isRepayable, _sortingDate, _dueDate, _firstLine, _secondLine, _payAgainAction, _transactionFee, _transactionFeeDescription, _paymentCancelDate,
					_paymentStatusColor, _paymentStatusText, _reward,_timingType,
					_paymentFormattedDate,_paymentShortStatusText,_fundsDeductionMessage,_additionalData);
			// Adds to the bean returned by getData rather than to a local list, so results
			// accumulate across items.
			getData().add(data);
		} else if (ELEMENT_BILL_KEY.equals(localName)) {
			_billKey = value;
		} else if (ELEMENT_ACCOUNT_ID.equals(localName)) {
			_accountId = value;
		}
		else if (ELEMENT_TITLE.equals(localName)) {
			_title = value;
		}		
		else if (ELEMENT_DESCRIPTION.equals(localName)) {
			_description = value;
		}else if (ELEMENT_NORMALIZED_DUE_DATE.equals(localName)) {
			_normalizedDueDate = value;
		}else if (ELEMENT_AMOUNT_DUE.equals(localName)) {
			_amountDue = value;
		}else if (ELEMENT_MIN_PAYMENT.equals(localName)) {
			_minPayment = value;
		}else if (ELEMENT_CURRENCY.equals(localName)) {
			_currency = value;			
		}else if (ELEMENT_CATEGORY.equals(localName)) {
			_category = value;
		}else if (ELEMENT_PAYMENT_SOURCE_TITLE.equals(localName)) {
			_paymentSourceTitle = value;	
		}else if (ELEMENT_PAYMENT_SOURCE_DESCRIPTION.equals(localName)) {
			_paymentSourceDescription = value;
		}else if (ELEMENT_PAYMENT_SOURCE_ACCOUNT_NUMBER.equals(localName)) {
			_paymentSourceAccountNumber = value;
		}else if (ELEMENT_PAYMENT_AMOUNT.equals(localName)) {
			_paymentAmount = value;
		}else if (ELEMENT_PAYMENT_CURRENCY.equals(localName)) {
			_paymentCurrency = value;
		}else if (ELEMENT_PAYMENT_EST_DATE.equals(localName)) {
			_paymentEstDate = value;
		} else if (ELEMENT_PAYMENT_SENT_DATE.equals(localName)) {
			_paymentSentDate= value;
		}else if (ELEMENT_PAYMENT_ACTUAL_DATE.equals(localName)) {
			_paymentActualDate = value;
		}else if (ELEMENT_PAYMENT_REF_ID.equals(localName)) {
			_paymentRefId = value;
		}else if (ELEMENT_REF_ID.equals(localName)) {
			_paymentRefId = value;
		}else if (ELEMENT_PAYMENT_STATUS.equals(localName)) {
			// Lowercased with the English locale so the lookup does not depend on the device
			// locale (for example, Turkish dotless i). A null value is passed through as null
			// instead of throwing.
			_paymentStatus = PaymentStatus.getByDisplayName(value == null ? null : value.toLowerCase(Locale.ENGLISH));
		}else if (ELEMENT_PAYMENT_DESCRIPTION.equals(localName)) {
			_paymentDescription = value;
		}else if (ELEMENT_PAYMENT_DETAILS_DESCRIPTION.equals(localName)) {
			_paymentDetailsDescription = value;
		}else if (ELEMENT_PAYMENT_SOURCE_DESCRIPTION.equals(localName)) {
			_paymentSourceDescription = value;
		}else if (ELEMENT_PAYMENT_IS_REPAYABE.equals(localName)) {
			_isRepayable = value;
		}else if (ELEMENT_SORTING_DATE.equals(localName)) {
			_sortingDate = value;
		}else if (ELEMENT_DUE_DATE.equals(localName)) {
			_dueDate = value;
		}else if (ELEMENT_FIRST_LINE.equals(localName)) {
			_firstLine = value;
		}else if (ELEMENT_SECOND_LINE.equals(localName)) {
			_secondLine = value;
		}else if (ELEMENT_PAYMENT_PAY_AGAIN_ACTION.equals(localName)) {
			_payAgainAction = value;
		}else if (ELEMENT_TRANSACTION_FEE.equals(localName)) {
			_transactionFee = value;
		}else if (ELEMENT_TRANSACTION_FEE_DESCRIPTION.equals(localName)) {
			_transactionFeeDescription = value;
		}else if (ELEMENT_PAYMENT_CANCEL_DATE.equals(localName)) {
			_paymentCancelDate = value;
		}else if (ELEMENT_PAYMENT_STATUS_COLOR.equals(localName)) {
			_paymentStatusColor = value;
		}else if (ELEMENT_PAYMENT_STATUS_TEXT.equals(localName)) {
			_paymentStatusText = value;
		}else if (ELEMENT_PAYMENT_REWARD.equals(localName)) {
			_reward = value;
		}else if (ELEMENT_TIMING_TYPE.equals(localName)) {
			_timingType = TimingType.getByName(value);
		}else if (ELEMENT_PAYMENT_FORMATTED_DATE.equals(localName)) {
			_paymentFormattedDate= value;
		}else if (ELEMENT_PAYMENT_SHORT_STATUS_TEXT.equals(localName)) {
			_paymentShortStatusText = value;
		}else if (ELEMENT_FUNDS_DEDUCTION_MESSAGE.equals(localName)) {
			_fundsDeductionMessage = value;
		}else if (ELEMENT_IS_ADDITIONAL_DATA.equals(localName)) {
			// Boolean.valueOf gives true only for "true" in any letter case; null or any other
			// text gives false.
			_additionalData = Boolean.valueOf(value);
		}

	}

	/**
	 * Returns the accumulating bean itself, so read it after the parse ends to see every item.
	 */
	public ReceiptsBean getData() {
		return _data;
	}

	/**
	 * Only "item" starts matter, and attributes are never read, so all receipt data must come from
	 * child element text.
	 */
	public void doStartElement(String uri, String localName, String name, Attributes attributes) {
		if (ELEMENT_ITEM.equals(localName)) {
			clearReceiptData();
		}

	}

	/**
	 * Must reset every field that the item constructor reads; a field left out here would carry
	 * its value into the next receipt that lacks that element.
	 */
	private void clearReceiptData() {
		_billKey = null;
		_accountId = null;
		_title = null;
		_description = null;
		_normalizedDueDate = null;
		_amountDue = null;
		_minPayment = null;
		_currency = null;
		_category = null;
		_paymentSourceTitle = null;
		_paymentSourceDescription = null;
		_paymentSourceAccountNumber = null;
		_paymentAmount = null;
		_paymentCurrency = null;
		_paymentEstDate = null;
		_paymentSentDate= null;
		_paymentActualDate = null;
		_paymentRefId = null;
		_paymentStatus = null;
		_paymentDescription = null;
		_paymentDetailsDescription = null;
		_isRepayable = null;
		_sortingDate = null;
		_dueDate = null;
		_firstLine = null;
		_secondLine = null;
		_payAgainAction = null;
		_transactionFee = null;
		_transactionFeeDescription = null;
		_paymentCancelDate = null;
		_paymentStatusColor = null;
		_paymentStatusText = null;
		_reward = null;
		_timingType = null;
		_paymentFormattedDate = null;
		_paymentShortStatusText = null;
		_fundsDeductionMessage = null;
		// Reset to false rather than null because the field is a primitive boolean.
		_additionalData = false;

	}

}
