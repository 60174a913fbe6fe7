/*
 * Serializable row bean holding a payment's timing choice: a cutoff timestamp kept as a string,
 * the selected when option, and the schedule date. Validation is left entirely to the parent row
 * bean.
 */
package com.elrezo.check.billpay.paymentHub;

import com.elrezo.check.billpay.when.WhenOptionType;

import java.util.Calendar;

public class PaymentTimingElementBean extends RowElementBean {

	/**
	 * A fixed version id keeps instances serialized by one build readable by another while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String _cutoffTimestamp;

	private WhenOptionType _whenOptionType;

	private Calendar _scheduleDate;

	public String getCutoffTimestamp() {
		return _cutoffTimestamp;
	}

	public void setCutoffTimestamp(String cutoffTimestamp) {
		_cutoffTimestamp = cutoffTimestamp;
	}

	public WhenOptionType getWhenOptionType() {
		return _whenOptionType;
	}

	public void setWhenOptionType(WhenOptionType whenOptionType) {
		_whenOptionType = whenOptionType;
	}

	public Calendar getScheduleDate() {
		return _scheduleDate;
	}

	public void setScheduleDate(Calendar scheduleDate) {
		_scheduleDate = scheduleDate;
	}

	@Override
	public int validateInput() {
		return super.validateInput();
	}

}
