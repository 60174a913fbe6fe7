/*
 * Callback that receives a payment validation result to start the next step.
 */
package com.elrezo.check.billpay.validation;

import com.elrezo.check.billpay.ValidatePaymentResultBean;

public interface ValidationPostExecute {
    public void startNextActivity(ValidatePaymentResultBean validatePaymentResultBean);
}
