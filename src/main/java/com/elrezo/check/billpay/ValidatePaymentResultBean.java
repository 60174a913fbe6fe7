/*
 * Holds a payment's timing options (expedite today, expedite tomorrow, rush, send now, schedule)
 * alongside reference, date, message and ID strings. It answers which timing options are present.
 * Each option counts as present exactly when its field is non-null, so every has- query and
 * validateInput is derived from null checks on the stored fields.
 */
package com.elrezo.check.billpay;

import com.elrezo.check.billpay.when.ExpediteOption;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.billpay.when.SendNow;
import com.elrezo.check.billpay.when.WhenOption;

import java.io.Serializable;

public class ValidatePaymentResultBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ExpediteOption _expediteToday;
	private ExpediteOption _expediteTomorrow;
	private WhenOption _rush;
	private SendNow _sendNow;
	private Schedule _schedule;
	private String _duplicateReferenceId;
	private String _paymentDate;
	private AmountType _amountType;
	private String _transactionFeeMessage;
	private String _validationId;
	/**
	 * Boxed Boolean, so it can be null as well as true or false.
	 */
	private Boolean _guaranteedDeliveryShouldShow;
	private String _fundsDeductionMessage;
	
	public ExpediteOption getExpediteToday()
	{
		return _expediteToday;
	}
	
	public void setExpediteToday(ExpediteOption expediteToday)
	{
		this._expediteToday = expediteToday;
	}
	
	public ExpediteOption getExpediteTomorrow()
	{
		return _expediteTomorrow;
	}
	
	public void setExpediteTomorrow(ExpediteOption expediteTomorrow)
	{
		this._expediteTomorrow = expediteTomorrow;
	}
	
	public WhenOption getRush()
	{
		return _rush;
	}
	
	public void setRush(WhenOption rush)
	{
		this._rush = rush;
	}
	
	public SendNow getSendNow()
	{
		return _sendNow;
	}
	
	public void setSendNow(SendNow sendNow)
	{
		this._sendNow = sendNow;
	}

	public Schedule getSchedule()
	{
		return _schedule;
	}
	
	public void setSchedule(Schedule schedule)
	{
		this._schedule = schedule;
	}
	
	/**
	 * True only when sendNow is set and expedite today, expedite tomorrow, rush and schedule are
	 * all null; for example, sendNow plus schedule gives false.
	 */
	public boolean hasOnlySendNowOption()
	{
		boolean hasSendNow = (getSendNow() != null);
		boolean hasNoOthers = getExpediteToday() == null && getExpediteTomorrow() == null && getRush() == null && getSchedule() == null;
		return hasSendNow && hasNoOthers;
	}
	
	/**
	 * Either expedite day is enough; both present also gives true.
	 */
	public boolean hasExpedite()
	{
		return getExpediteToday() != null || getExpediteTomorrow() != null;
	}
	
	public boolean hasRush()
	{
		return getRush() != null;
	}
	
	public boolean hasSendNow()
	{
		return getSendNow() != null;
	}
	
	public boolean hasSchedule()
	{
		return getSchedule() != null;
	}

	public String getDuplicateReferenceId()
	{
		return _duplicateReferenceId;
	}

	public void setDuplicateReferenceId(String duplicateReferenceId)
	{
		this._duplicateReferenceId = duplicateReferenceId;
	}
	
	public String getPaymentDate()
	{
		return _paymentDate;
	}

	public void setPaymentDate(String paymentDate)
	{
		this._paymentDate = paymentDate;
	}

	public void setAmountType(AmountType amountType)
	{
		this._amountType = amountType;
	}

	public void setTransactionFeeMessage(String transactionFeeMessage)
	{
		this._transactionFeeMessage = transactionFeeMessage;
	}

	public void setValidationId(String validationId)
	{
		this._validationId = validationId;
	}

	public Boolean getGuaranteedDeliveryShouldShow()
	{
		return _guaranteedDeliveryShouldShow;
	}

	public void setGuaranteedDeliveryShouldShow(Boolean guaranteedDeliveryShouldShow)
	{
		this._guaranteedDeliveryShouldShow = guaranteedDeliveryShouldShow;
	}

	public String getFundsDeductionMessage()
	{
		return _fundsDeductionMessage;
	}

	public void setFundsDeductionMessage(String fundsDeductionMessage)
	{
		this._fundsDeductionMessage = fundsDeductionMessage;
	}
	
	/**
	 * Returns 10 when schedule, sendNow and both expedite options are all null, and 0 otherwise.
	 * Rush is not checked, so a bean with only rush set still returns 10.
	 */
	public int validateInput()
	{
		int res = 0;
		if (getSchedule() == null && getSendNow() == null && getExpediteToday() == null && getExpediteTomorrow() == null)
			res = 10;
		return res;
	}
	
}
