/*
 * Static entry point that resolves a bill to an integrated biller by its title, then to that
 * biller's ScreenFeeMapper, and returns its card or ACH fee for a screen. A bill whose title
 * matches no integrated biller gets null instead of a default fee.
 */
package com.elrezo.check.billpay.billerIntegration;

import com.elrezo.android.constants.Screen;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.TransactionFee;

import java.util.EnumMap;
import java.util.Map;

public class TransactionFeeMapper {
	/**
	 * Filled once in the static block; an IntegratedBiller constant with no entry here gets null
	 * for both fee kinds.
	 */
	private static Map<IntegratedBiller, ScreenFeeMapper> FEE_MAP = null;
	static{
		FEE_MAP = new EnumMap<IntegratedBiller, ScreenFeeMapper>( IntegratedBiller.class );
		FEE_MAP.put( IntegratedBiller.ALLTEL, new AlltellScreenFeeMapper() );
		FEE_MAP.put( IntegratedBiller.IRVINE_RANCH_WATER_DISTRICT, new IrvineScreenFeeMapper() );
	}

	public static TransactionFee getCardTransactionFee( Screen screen, BillBean paymentItemBean ){
		IntegratedBiller integratedBiller = IntegratedBiller.getByBill( paymentItemBean );		
		// Example: a bill titled with one of the enum's display names resolves to that biller; any
		// other title returns null before the map is checked.
		return integratedBiller == null ? null : getCardTransactionFee( screen, integratedBiller );
	}
	
	private static TransactionFee getCardTransactionFee( Screen screen, IntegratedBiller integratedBiller ){
		ScreenFeeMapper screenFeeMapper = FEE_MAP.get( integratedBiller );		
		return screenFeeMapper == null ? null : screenFeeMapper.getCardTransactionFee( screen );
	}
	
	/**
	 * Neither mapped subclass overrides the ACH method, so both integrated billers get the base
	 * class's free fee.
	 */
	public static TransactionFee getAchTransactionFee( Screen screen, BillBean paymentItemBean ){
		IntegratedBiller integratedBiller = IntegratedBiller.getByBill( paymentItemBean );		
		return integratedBiller == null ? null : getAchTransactionFee( screen, integratedBiller );
	}
	
	private static TransactionFee getAchTransactionFee( Screen screen, IntegratedBiller integratedBiller ){
		ScreenFeeMapper screenFeeMapper = FEE_MAP.get( integratedBiller );		
		return screenFeeMapper == null ? null : screenFeeMapper.getAchTransactionFee( screen );
	}
}
