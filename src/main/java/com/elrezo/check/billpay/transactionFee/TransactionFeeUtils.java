/*
 * Static helpers for transaction fees. They apply the switch status that a TransactionFeeBean
 * gives for a screen to a callback, add an optional fee to an amount and format the total, and
 * parse dollar strings. Parse failures are logged and return null, and getTotalValue treats that
 * null as zero.
 */
package com.elrezo.check.billpay.transactionFee;

import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.check.billpay.BillRenderUtils;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.TransactionFeeBean;

public class TransactionFeeUtils {
	
	/**
	 * A null bean does nothing; a null switch is absorbed by doSwitch.
	 */
	public static void setAmountValueForTransactionFee(TransactionFeeBean transactionFeeBean, 
			String screenName, TransactionFeeSwitch transactionFeeSwitch) {
		if (transactionFeeBean != null) {
			TransactionFeeSwitchStatus switchStatus = transactionFeeBean.getSwitchStatus(screenName);
			switchStatus.doSwitch(transactionFeeSwitch);
		}
	}
	
	/**
	 * Example: "$1,234.50" with fee 2.5 parses to 1234.5 and totals 1237.0 before formatting; an
	 * unparseable amount counts as 0, so the total is the fee alone.
	 */
	public static String getTotalValue(String currency, Double feeValue, String amountToPay) {
		Double amount = getDouble(amountToPay);
		double doubleValue = amount == null ? 0 : amount;
		return getTotalValue(currency, feeValue, doubleValue);
	}
	
	public static String getTotalValue(String currency, Double feeValue, double doubleValue) {
		// A null fee adds nothing, so the total equals the amount.
		doubleValue = doubleValue + (feeValue == null ? 0 : feeValue);
		return BillRenderUtils.formatAmount(doubleValue, currency);
	}
	
	public static Double getDouble(String string) {
		Double result = null;
		try {
			// Only "$" and "," are stripped; a null string throws inside the try and, like any
			// other parse failure, yields null.
			result = Double.parseDouble(string.replace("$", "").replace(",", ""));
		} catch(Exception ex) {
			ClientLog.e("TransactionFeeUtils", "Error! ", ex);
		}
		return result;
	}
	
	/**
	 * Falls back to DEFAULT when the marketing data or its fee bean is null, or when the lookup
	 * throws.
	 */
	public static TransactionFeeSwitchStatus getSwitchStatus(String screenId, Context context, MarketingDataBean marketingDataBean){
		TransactionFeeSwitchStatus switchStatus = TransactionFeeSwitchStatus.DEFAULT;
		try {
			TransactionFeeBean transactionFeeBean = null;
			if (marketingDataBean != null)
				transactionFeeBean = marketingDataBean.getTransactionFeeBean();
				
			if (transactionFeeBean == null) {
				switchStatus = TransactionFeeSwitchStatus.DEFAULT;
			} else {
				switchStatus = transactionFeeBean.getSwitchStatus(screenId);
			}
		} catch (Exception ex) {
			ClientLog.e("TransactionFeeUtils", "Error! ", ex);
		}

		return switchStatus;
	}

}
