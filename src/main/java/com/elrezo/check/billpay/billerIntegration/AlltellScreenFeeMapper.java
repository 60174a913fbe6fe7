/*
 * Card fee texts for one integrated biller. The amount-entry, card, S40 and S70 screens get the
 * biller-specific free-fee text in all three description fields. S80 and S90 get only a short
 * free-fee description, and any other screen gets null.
 */
package com.elrezo.check.billpay.billerIntegration;

import com.elrezo.android.constants.Screen;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.marketing.TransactionFee;

public class AlltellScreenFeeMapper extends ScreenFeeMapper {

	@Override
	public TransactionFee getCardTransactionFee(Screen screen ) {
		TransactionFee result = null;
		switch (screen) {
		case S70AmountToPay:
		case S70CreditCard:
		case S40:
		case S70:
			result = new TransactionFee();
			result.setDescription( ReplacableText.SERVICE_FEE_FREE_FOR_ALLTEL.getText() );
			result.setDescriptionHeader( ReplacableText.SERVICE_FEE_FREE_FOR_ALLTEL.getText() );
			result.setDescriptionLong( ReplacableText.SERVICE_FEE_FREE_FOR_ALLTEL.getText() );
			break;
			
		case S80:
		case S90:
			result = new TransactionFee();
			result.setDescription( ReplacableText.SERVICE_FEE_FREE.getText() );
			break;
			
		default:
			break;
		}
		return result;
	}

}
