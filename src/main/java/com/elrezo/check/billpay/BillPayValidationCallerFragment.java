/*
 * Abstract BillPayFragment that also implements Reportable and holds a shared account-error key.
 */
package com.elrezo.check.billpay;

import com.elrezo.android.Reportable;

public abstract class BillPayValidationCallerFragment extends BillPayFragment implements Reportable {

	public static final String AMOUNT_VALIDATION_ACCOUNT_ERROR = "accontError";
	
}
