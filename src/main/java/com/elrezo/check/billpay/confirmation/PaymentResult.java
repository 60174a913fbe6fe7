/*
 * Holds the outcome of a payment as parsed from the server reply: dates, reference id, fee text,
 * amounts and a post-payment action with its button label. The constructor sets every field once,
 * and afterwards the fields are only read.
 */
package com.elrezo.check.billpay.confirmation;

import java.io.Serializable;
import java.util.Date;

public class PaymentResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the reply had no cancel date or it failed to parse; paymentDate follows the same
     * rule.
     */
    private Date   cancelDate;
    private String referenceId;
    private String feeDescription;
    private Date   paymentDate;
    /**
     * 0.0 when the reply had no amount, and the same holds for rewardAmount.
     */
    private double paymentAmount;
    private double rewardAmount;
    /**
     * Copied from the reply without any check.
     */
    private String action;
    private String buttonText;

    public PaymentResult(Date cancelDate, String referenceId,  String feeDescription, Date paymentDate, double paymentAmount, double rewardAmount, final String action, final String buttonText){
        this.cancelDate = cancelDate;
        this.referenceId = referenceId;
        this.feeDescription = feeDescription;
        this.paymentDate = paymentDate;
        this.paymentAmount = paymentAmount;
        this.rewardAmount = rewardAmount;
        this.action = action;
        this.buttonText = buttonText;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getFeeDescription() {
        return feeDescription;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

	public String getAction() {
		return action;
	}

    public String getButtonText() { return buttonText; }
	
}
