/*
 * Card fee for one biller: every screen gets a fixed fee of 3.25. The S70 variants, S80 and S90
 * add the short and long fee texts, S40 adds only a header text, and other screens carry the
 * amount with no text.
 */
package com.elrezo.check.billpay.billerIntegration;

import com.elrezo.android.constants.Screen;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.marketing.TransactionFee;

public class IrvineScreenFeeMapper extends ScreenFeeMapper {

	@Override
	public TransactionFee getCardTransactionFee(Screen screen) {
		TransactionFee result = new TransactionFee();
		result.setFixed( 3.25 );
		switch (screen) {
		case S70AmountToPay:
		case S70CreditCard:
		case S70:			
		case S90:
		case S80:
			result.setDescription(ReplacableText.$3_25_SERVICE_FEE.getText());
			result.setDescriptionLong(ReplacableText.TOTAL_PAID_WILL_INCLUDE_$3_25_SERVICE_FEE.getText());
			break;
		case S40:
			result.setDescriptionHeader(ReplacableText.SERVICE_FEE_$3_25.getText());
			break;
		default:
			break;
		}
		return result;
	}

}
