/*
 * Base for per-biller fee sources: each subclass decides card fees per screen, while the ACH fee
 * defaults to free.
 */
package com.elrezo.check.billpay.billerIntegration;

import com.elrezo.android.constants.Screen;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.marketing.TransactionFee;

public abstract class ScreenFeeMapper {
	public abstract TransactionFee getCardTransactionFee( Screen screen );
	
	/**
	 * Ignores the screen and sets the free-fee text in all three description fields; it returns a
	 * new object on every call.
	 */
	public TransactionFee getAchTransactionFee( Screen screen ) {
		final TransactionFee transactionFee = new TransactionFee();
		transactionFee.setDescription( ReplacableText.SERVICE_FEE_FREE.getText() );
		transactionFee.setDescriptionHeader( ReplacableText.SERVICE_FEE_FREE.getText() );
		transactionFee.setDescriptionLong( ReplacableText.SERVICE_FEE_FREE.getText() );
		return transactionFee;
	};
}
