/*
 * Builds one PaymentHubBean from the SAX events of a payment-hub XML response. Each section start
 * tag (bill, payment-method, payment-due, payment-timing, payment-reward, payment-warning,
 * payment-fee) installs a fresh bean on the hub and clears the shared line state. Leaf end tags
 * store their text in scratch fields, and the section's end tag copies those fields into the bean
 * installed at its start. The validate-payment-result subtree works the same way: option start
 * tags attach typed option objects, option end tags fill in their lines, and the closing tag hands
 * the whole result to the hub bean. clearLines resets only the line fields and the late message,
 * so ids, the edit flag and the error description carry over into a later section that omits them.
 */
package com.elrezo.check.billpay.paymentHub;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.billpay.when.SendNow;
import com.elrezo.check.billpay.when.WhenOption;
import com.elrezo.check.billpay.when.WhenOptionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;

public class PaymentHubSaxParser extends
		GenericAbstractSaxhandler<PaymentHubBean> {

	private static final String LOG_TAG = "PaymentHubSaxParser";

	/**
	 * Created once with the parser and never replaced, so every parse run on this instance writes
	 * into the same bean that getData returns.
	 */
	private PaymentHubBean _paymentHubBean = new PaymentHubBean();

	/**
	 * Tags are matched against localName only, so namespace prefixes and URIs play no part in
	 * matching.
	 */
	public static final String ELEMENT_BILL = "bill";
	public static final String ELEMENT_PAYMENT_METHOD = "payment-method";
	public static final String ELEMENT_PAYMENT_DUE = "payment-due";
	public static final String ELEMENT_VALUE = "value";
	public static final String ELEMENT_PAYMENT_TIMING = "payment-timing";
	public static final String ELEMENT_LATE_MESSAGE = "late-message";
	public static final String ELEMENT_GOOD_FUNDS_MESSAGE = "good-funds-message";
	public static final String ELEMENT_PAYMENT_WARNING = "payment-warning";
	public static final String ELEMENT_PAYMENT_REWARD = "payment-reward";
	public static final String ELEMENT_PAYMENT_FEE = "payment-fee";
	
	
	public static final String ELEMENT_FIRST_LINE = "first-line";
	public static final String ELEMENT_SECOND_LINE = "second-line";
	public static final String ELEMENT_THIRD_LINE = "third-line";
	public static final String ELEMENT_ACCOUNT_ID = "account-id";
	public static final String ELEMENT_SUB_ACCOUNT_ID = "sub-account-id";
	public static final String ELEMENT_EDIT_ENABLED = "edit-enabled";
	public static final String ELEMENT_ERROR_DESCRIPTION = "error-description";
	public static final String ELEMENT_CUTOFF_TIMESTAMP = "cutoff-timestamp";
	public static final String ELEMENT_PAYMENT_TYPE = "payment-type";
	public static final String ELEMENT_SCHEDULE_DATE = "schedule-date";
	public static final String ELEMENT_SERVICE_FEE_ITEM = "service-fee-option";
	public static final String ELEMENT_SERVICE_FEE_AMOUNT = "service-fee-amount";
	public static final String ELEMENT_SERVICE_FEE_DESCIRPTION = "service-fee-description";
	public static final String ELEMENT_SERVICE_FEE_ICON = "service-fee-icon";
	public static final String ELEMENT_SERVICE_FEE_AMOUNT_SELECTED = "service-fee-amount-selected";
	public static final String ELEMENT_SERVICE_FEE_EXPLANATION_HEADER = "service-fee-explanation-header" ;
	public static final String ELEMENT_SERVICE_FEE_OPTIONS_HEADER = "service-fee-options-header" ;
	public static final String ELEMENT_SERVICE_FEE_EXPLANATION_MESSAGE ="service-fee-explanation-message";
	public static final String ELEMENT_SERVICE_FEE_EXPLANATION_NOTE = "service-fee-explanation-note" ;
	
	/**
	 * The option start tags below dereference _validatePaymentResultBean, so they need
	 * validate-payment-result to have been opened earlier in the document.
	 */
	private static final String ELEMENT_PAYMENT_VALIDATION = "validate-payment-result";
	private static final String ELEMENT_EXPEDITE_TODAY = "expediteToday";
	private static final String ELEMENT_EXPEDITE_TOMORROW = "expediteTomorrow";
	private static final String ELEMENT_RUSH = "rush";
	private static final String ELEMENT_SEND_NOW = "sendNow";
	private static final String ELEMENT_SCHEDULE = "schedule";
	private static final String ELEMENT_NORMALIZED_POSTING_DATE = "normalized-posting-date";
	private static final String ELEMENT_DUPLICATE_REF = "duplicate-referrence";

	/**
	 * Scratch state written by leaf end tags and read by whichever section end tag comes next.
	 */
	private String _accountId;
	private String _subAccountId;
	private boolean _editEnabled;
	/**
	 * Reset to 0 only when payment-due opens. payment-reward also reads it at its end, so it
	 * receives the most recently parsed value element.
	 */
	private double _value;
	private TextViewConfiguration _firstLine;
	private TextViewConfiguration _secondLine;
	private TextViewConfiguration _thirdLine;
	private String _lateMessage;
	private String _goodFundsMessage;
	private String _errorDescription;
	private String _cufoffTimestamp;
	private WhenOptionType _whenOptionType;
	/**
	 * Stays unchanged when a schedule-date element is empty, and becomes null when its text fails
	 * to parse.
	 */
	private Calendar _scheduleDate;

	/**
	 * Per-option scratch fields, cleared at each service-fee-option start and copied into the
	 * FeeItem at its end.
	 */
	private String _feeAmount;
	private String _feeDescription;
	/**
	 * Non-null only between a service-fee-option's start and end tags. The explanation tags check
	 * it to decide whether they belong to the current option or to the fee section.
	 */
	private FeeItem _FeeItem = null; 
	private String _feeIcon;
	/**
	 * Becomes the fee bean's fee amount when payment-fee closes.
	 */
	private String _serviceFeeSelected; 
	private String _feeDescriptionMessage;
	private String _feeDescriptionHeader ;
	private String _feeHeader ;
	private String _feeDescriptionNote ;
	private ValidatePaymentResultBean _validatePaymentResultBean;

	
	
	/**
	 * Creates each container's target object before its children arrive, so the children's end
	 * handlers and the container's own end handler find it. Elements not listed here are acted on
	 * only when they end.
	 */
	@Override 
	protected void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (ELEMENT_BILL.equals(localName)) {
			// Clearing here stops lines parsed in the previous section from being copied into this
			// one.
			clearLines();
			_paymentHubBean.setBillElementBean(new BillElementBean());

		} else if (ELEMENT_PAYMENT_METHOD.equals(localName)) {
			clearLines();
			_paymentHubBean
					.setPaymentMethodElementBean(new PaymentMethodElementBean());
		} else if (ELEMENT_PAYMENT_DUE.equals(localName)) {
			clearLines();
	        _value = 0;

			_paymentHubBean.setPaymentDueElementBean(new PaymentDueElementBean());
		} else if (ELEMENT_PAYMENT_TIMING.equals(localName)) {
			clearLines();
			_paymentHubBean
					.setPaymentTimingElementBean(new PaymentTimingElementBean());

		} else if (ELEMENT_PAYMENT_REWARD.equals(localName)) {
			clearLines();
			_paymentHubBean
					.setPaymentRewardBean(new PaymentRewardElementBean());
		} else if (ELEMENT_PAYMENT_WARNING.equals(localName)) {
			clearLines();
			_paymentHubBean.setPaymentWarning(new RowElementBean());
		} else if (ELEMENT_PAYMENT_FEE.equals(localName)) {
			clearLines();
			_paymentHubBean.setPaymentFee(new PaymentFeeElementBean());
		}else if (ELEMENT_PAYMENT_VALIDATION.equals(localName)) {
			clearLines();
			// Replaces any earlier result; the option start tags that follow attach to this
			// instance.
			_validatePaymentResultBean = new ValidatePaymentResultBean();
		} else if (ELEMENT_SERVICE_FEE_ITEM.equals(localName)) {
			// Nulling these keeps a previous option's amount, description or icon from leaking
			// into an option that omits them.
			_FeeItem = new FeeItem(); 
			_feeAmount = null ;
			_feeDescription = null ;
			_feeIcon = null ; 
		} else if (ELEMENT_FIRST_LINE.equals(localName)) {
			// A new object per line matters because section end tags store the reference itself.
			// Reusing one object would let later text overwrite lines already stored in earlier
			// beans.
			_firstLine = new TextViewConfiguration();

		} else if (ELEMENT_SECOND_LINE.equals(localName)) {
			_secondLine = new TextViewConfiguration();
		} else if (ELEMENT_THIRD_LINE.equals(localName)) {
			_thirdLine = new TextViewConfiguration();
		} else if (ELEMENT_EXPEDITE_TODAY.equals(localName)) {
			ExpediteOption expediteToday = new ExpediteOption();
			// Option start tags set only the kind; the matching end tag fills in the text.
			expediteToday.setType(WhenOptionType.EXPEDITE_TODAY);
			_validatePaymentResultBean.setExpediteToday(expediteToday);
		
		} else if (ELEMENT_EXPEDITE_TOMORROW.equals(localName)) {
			ExpediteOption expediteToday = new ExpediteOption();
			expediteToday.setType(WhenOptionType.EXPEDITE_TOMMOROW);
			_validatePaymentResultBean.setExpediteTomorrow(expediteToday);

		} else if (ELEMENT_RUSH.equals(localName)) {
			WhenOption rush = new WhenOption();
			rush.setType(WhenOptionType.RUSH);
			_validatePaymentResultBean.setRush(rush);

		} else if (ELEMENT_SEND_NOW.equals(localName)) {
			SendNow sendNow = new SendNow();
			sendNow.setType(WhenOptionType.SEND_NOW);
			_validatePaymentResultBean.setSendNow(sendNow);

		} else if (ELEMENT_SCHEDULE.equals(localName)) {
			Schedule schedule = new Schedule();
			schedule.setType(WhenOptionType.SCHEDULE);
			_validatePaymentResultBean.setSchedule(schedule);

		}

	}

	/**
	 * content is the element's text. Leaf tags write scratch fields, and container tags copy those
	 * fields into the bean created at their start.
	 */
	@Override
	protected void doEndElement(String localName, String content) {
		if (ELEMENT_FIRST_LINE.equals(localName)) {
			// A non-empty first line gets a trailing space, so "Due" is stored as "Due "; null or
			// empty text is stored unchanged.
			_firstLine.setText(!TextUtils.isEmpty(content) ? content + " "
					: content);
		} else if (ELEMENT_SECOND_LINE.equals(localName)) {
			_secondLine.setText(content);
		} else if (ELEMENT_THIRD_LINE.equals(localName)) {
			_thirdLine.setText(content);
		} else if (ELEMENT_ACCOUNT_ID.equals(localName)) {
			_accountId = content;
		} else if (ELEMENT_SUB_ACCOUNT_ID.equals(localName)) {
			_subAccountId = content;
		} else if (ELEMENT_EDIT_ENABLED.equals(localName)) {
			// Boolean.valueOf is true only for "true" in any letter case; every other string, and
			// null, gives false.
			_editEnabled = Boolean.valueOf(content);
		} else if (ELEMENT_ERROR_DESCRIPTION.equals(localName)) {
			_errorDescription = content;
		} else if (ELEMENT_CUTOFF_TIMESTAMP.equals(localName)) {
			_cufoffTimestamp = content;
		} else if (ELEMENT_PAYMENT_TYPE.equals(localName)) {
			_whenOptionType = WhenOptionType.getByKey(content);
		} else if (ELEMENT_VALUE.equals(localName)) {
			// "12.50" gives 12.5. Non-numeric text throws a NumberFormatException, which is not
			// caught in this method.
			_value = Double.valueOf(content);
		} else if (ELEMENT_SCHEDULE_DATE.equals(localName)) {
			try {
				if (!TextUtils.isEmpty(content)) {
					// Nulling before the parse means a failed parse leaves null rather than the
					// previous date. Empty content skips the whole block and keeps the previous
					// value.
					_scheduleDate = null;
					Date dtSchedule = format.parse(content);
					_scheduleDate = Calendar.getInstance();
					_scheduleDate.setTime(dtSchedule);
				}
			} catch (ParseException e) {

				e.printStackTrace();
			}

		} else if (ELEMENT_SERVICE_FEE_EXPLANATION_HEADER.equals(localName)) {
			// Inside a fee option the header belongs to that option; outside one it belongs to the
			// fee section.
			if (_FeeItem != null){
				_FeeItem.setFeeExplenationHeader(content);
			} 
			else {
				_feeDescriptionHeader = content ;
			}
		} else if (ELEMENT_SERVICE_FEE_EXPLANATION_MESSAGE.equals(localName)) {
			if (_FeeItem != null)
				_FeeItem.setFeeExplenationMessage(content) ;
			else{ 
				_feeDescriptionMessage = content ;
			}	
		} else if (ELEMENT_SERVICE_FEE_OPTIONS_HEADER.equals(localName)) {
			// The options header is stored only at fee-section level and is applied when
			// payment-fee closes.
			_feeHeader = content ; 
		}  
		else if (ELEMENT_SERVICE_FEE_ITEM.equals(localName)) {
			// Copies the option's scratch fields into the item and appends it to the fee bean
			// created at payment-fee start. Nulling the item afterwards routes later explanation
			// tags to the section level.
			_FeeItem.setFeeAmount(_feeAmount);
			_FeeItem.setFeeDescription(_feeDescription);
			_FeeItem.setFeeIcon(_feeIcon);
			_paymentHubBean.getPaymentFeeBean().addFeeItem(_FeeItem);
			_FeeItem=null; 
		} else if (ELEMENT_SERVICE_FEE_AMOUNT.equals(localName)) {
			
			_feeAmount = content;

		} else if (ELEMENT_SERVICE_FEE_ICON.equals(localName)) {
			
			_feeIcon = content;
		} else if (ELEMENT_SERVICE_FEE_AMOUNT_SELECTED.equals(localName)) {
			
			_serviceFeeSelected = content;
		}
		else if (ELEMENT_SERVICE_FEE_DESCIRPTION.equals(localName)) {
	
			_feeDescription = content;
		} else if (ELEMENT_SERVICE_FEE_EXPLANATION_NOTE.equals(localName)) {
		
			_feeDescriptionNote = content;
		} else if (ELEMENT_BILL.equals(localName)) {
			// The sub-account id is stored as the bill key, and only the first line is copied for
			// a bill.
			_paymentHubBean.getBillElementBean().setAccountId(_accountId);
			_paymentHubBean.getBillElementBean().setBillKey(_subAccountId);
			_paymentHubBean.getBillElementBean().setFirstLine(_firstLine);

		} else if (ELEMENT_PAYMENT_METHOD.equals(localName)) {
			_paymentHubBean.getPaymentMethodElementBean().setEditEnabled(
					_editEnabled);
			_paymentHubBean.getPaymentMethodElementBean().setAccountId(
					_accountId);
			_paymentHubBean.getPaymentMethodElementBean().setSubAccountId(
					_subAccountId);
			_paymentHubBean.getPaymentMethodElementBean().setFirstLine(
					_firstLine);
			_paymentHubBean.getPaymentMethodElementBean().setSecondLine(
					_secondLine);
			_paymentHubBean.getPaymentMethodElementBean().setErrorDescription(
					_errorDescription);

		} else if (ELEMENT_PAYMENT_DUE.equals(localName)) {
			_paymentHubBean.getPaymentDueElementBean().setEditEnabled(
					_editEnabled);
			_paymentHubBean.getPaymentDueElementBean().setFirstLine(_firstLine);
			// Uses the value reset to 0 at payment-due start, so a section with no value element
			// gets 0.
			_paymentHubBean.getPaymentDueElementBean().setAmount(_value);
			_paymentHubBean.getPaymentDueElementBean().setSecondLine(
					_secondLine);
			_paymentHubBean.getPaymentDueElementBean().setErrorDescription(
					_errorDescription);
		} else if (ELEMENT_PAYMENT_WARNING.equals(localName)) {
			_paymentHubBean.getPaymentWarning().setEditEnabled(_editEnabled);
			_paymentHubBean.getPaymentWarning().setFirstLine(_firstLine);
			_paymentHubBean.getPaymentWarning().setSecondLine(_secondLine);
			_paymentHubBean.getPaymentWarning().setErrorDescription(
					_errorDescription);
		} else if (ELEMENT_PAYMENT_REWARD.equals(localName)) {
			_paymentHubBean.getPaymentRewardBean().setEditEnabled(_editEnabled);
			_paymentHubBean.getPaymentRewardBean().setFirstLine(_firstLine);
			_paymentHubBean.getPaymentRewardBean().setAmount(_value);
			_paymentHubBean.getPaymentRewardBean().setSecondLine(_secondLine);
			_paymentHubBean.getPaymentRewardBean().setErrorDescription(
					_errorDescription);
		} else if (ELEMENT_PAYMENT_FEE.equals(localName)) {
			_paymentHubBean.getPaymentFeeBean().setEditEnabled(_editEnabled);
			_paymentHubBean.getPaymentFeeBean().setFirstLine(_firstLine);
			_paymentHubBean.getPaymentFeeBean().setSecondLine(_secondLine);
			_paymentHubBean.getPaymentFeeBean().setThirdLine(_thirdLine);
			// Fee options have already been added one by one as each closed; this sets only the
			// section-level fields.
			_paymentHubBean.getPaymentFeeBean().setFeeAmount(_serviceFeeSelected);
			_paymentHubBean.getPaymentFeeBean().setFeeHeader(_feeHeader);
			_paymentHubBean.getPaymentFeeBean().setFeeDescriptionHeader(_feeDescriptionHeader) ;
			_paymentHubBean.getPaymentFeeBean().setFeeDescriptionMessage(_feeDescriptionMessage);
			_paymentHubBean.getPaymentFeeBean().setFeeDescriptionNote(_feeDescriptionNote); 
		
		} else if (ELEMENT_PAYMENT_TIMING.equals(localName)) {
			_paymentHubBean.getPaymentTimingElementBean().setEditEnabled(
					_editEnabled);
			_paymentHubBean.getPaymentTimingElementBean().setFirstLine(
					_firstLine);
			_paymentHubBean.getPaymentTimingElementBean().setSecondLine(
					_secondLine);
			_paymentHubBean.getPaymentTimingElementBean().setThirdLine(
					_thirdLine);
			_paymentHubBean.getPaymentTimingElementBean().setCutoffTimestamp(
					_cufoffTimestamp);
			_paymentHubBean.getPaymentTimingElementBean().setWhenOptionType(
					_whenOptionType);
			// May be null, or a date parsed in an earlier part of the document if this section had
			// no schedule-date.
			_paymentHubBean.getPaymentTimingElementBean().setScheduleDate(
					_scheduleDate);
			_paymentHubBean.getPaymentTimingElementBean()
					.setErrorDescription(_errorDescription);

		} else if (ELEMENT_PAYMENT_VALIDATION.equals(localName)) {
			// The result is attached only when its element closes, so the hub bean has no partial
			// result before then.
			_paymentHubBean.setValidatePaymentResultBean(_validatePaymentResultBean);
		} else if (ELEMENT_LATE_MESSAGE.equals(localName)) {
			_lateMessage = content;
		} else if (ELEMENT_GOOD_FUNDS_MESSAGE.equals(localName)) {
			_goodFundsMessage = content;
		} else if (ELEMENT_EXPEDITE_TODAY.equals(localName)) {
			// Expedite options copy the plain text of the lines, not the configuration objects,
			// then clear all lines and the late message for the next option.
			ExpediteOption expediteToday = _validatePaymentResultBean.getExpediteToday();
			if (expediteToday != null) {
				expediteToday
						.setFirstLine(_firstLine != null ? _firstLine.getText()
								: null);
				expediteToday
						.setSecondLine(_secondLine != null ? _secondLine
								.getText() : null);
				expediteToday.setLateMessage(_lateMessage);
			}
			clearLines();
		} else if (ELEMENT_EXPEDITE_TOMORROW.equals(localName)) {
			ExpediteOption expediteTomorrow = _validatePaymentResultBean
					.getExpediteTomorrow();
			if (expediteTomorrow != null) {
				expediteTomorrow
						.setFirstLine(_firstLine != null ? _firstLine.getText()
								: null);
				expediteTomorrow
						.setSecondLine(_secondLine != null ? _secondLine
								.getText() : null);
				expediteTomorrow.setLateMessage(_lateMessage);
			}
			clearLines();
		} else if (ELEMENT_RUSH.equals(localName)) {
			WhenOption rush = _validatePaymentResultBean.getRush();
			if (rush != null) {
				rush.setFirstLine(_firstLine != null ? _firstLine.getText()
						: null);
				rush.setSecondLine(_secondLine != null ? _secondLine.getText()
						: null);
				rush.setLateMessage(_lateMessage);
			}
			// Rush and send-now reset first line, second line and late message but leave the third
			// line as it is.
			_firstLine = null;
			_secondLine = null;
			_lateMessage = null;
		} else if (ELEMENT_SEND_NOW.equals(localName)) {
			SendNow sendNow = _validatePaymentResultBean.getSendNow();
			if (sendNow != null) {
				sendNow.setFirstLine(_firstLine != null ? _firstLine.getText()
						: null);
				sendNow.setSecondLine(_secondLine != null ? _secondLine
						.getText() : null);
				sendNow.setLateMessage(_lateMessage);
				// The good-funds message is applied only to send-now and is never reset in this
				// class.
				sendNow.setGoodFundsMessage(_goodFundsMessage);
			}
			_firstLine = null;
			_secondLine = null;
			_lateMessage = null;
		} else if (ELEMENT_SCHEDULE.equals(localName)) {
			Schedule schedule = _validatePaymentResultBean.getSchedule();
			if (schedule != null) {
				schedule.setFirstLine(_firstLine != null ? _firstLine.getText()
						: null);
				schedule.setSecondLine(_secondLine != null ? _secondLine
						.getText() : null);
			}
			// Schedule does not take or reset the late message.
			_firstLine = null;
			_secondLine = null;
		} else if (ELEMENT_NORMALIZED_POSTING_DATE.equals(localName)) {
		
			// dt stays null when content is empty or fails to parse, and that null is still
			// written to the schedule, replacing any earlier posting date.
			Date dt = null ;
			try {
				if (!TextUtils.isEmpty(content)) {
					
					dt = DATE_FORMAT.parse(content);
				}
			} catch (ParseException e) {
				ClientLog.e(LOG_TAG, "Error! ", e);
			}
			Schedule schedule = _validatePaymentResultBean.getSchedule();
			if (schedule != null) {
				schedule.setPostingDate(dt);
			}
		}

		else if (ELEMENT_DUPLICATE_REF.equals(localName)) {
			_validatePaymentResultBean.setDuplicateReferenceId(content);
		}

	}

	/**
	 * Resets only the line configurations and the late message; ids, the edit flag, the value and
	 * the error description survive.
	 */
	private void clearLines() {
		_firstLine = null;
		_secondLine = null;
		_thirdLine = null;
		_lateMessage = null;
	}

	/**
	 * Returns the same instance on every call, including while a parse is still running.
	 */
	@Override
	public PaymentHubBean getData() {
		return _paymentHubBean;
	}
	/**
	 * Both formatters use the same MM/dd/yy pattern and default lenient parsing, so a month of 13
	 * rolls into January of the following year. Two-digit years are resolved against a window
	 * around the current date.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy");

	public static final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");

	/**
	 * Holds the same pattern string as the two formatters above.
	 */
	public static final String DatePatternMMddyyhhmm = "MM/dd/yy";
	
	

}
