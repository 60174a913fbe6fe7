/*
 * Holds the server endpoint URIs, each built by appending a fixed path to
 * LoginManager.commonServer. The static fields are computed when the class loads, so they reflect
 * whatever commonServer held at that moment. recreateUrls must run after commonServer changes to
 * rebuild them. getAll and getXMLAggrigateUrls copy the current field values into fresh
 * collections, so their results follow the latest rebuild. The fields are public and non-final, so
 * any code can also reassign them directly.
 */
package com.elrezo.android.constants;

import android.net.Uri;

import com.elrezo.android.manager.LoginManager;

import java.util.ArrayList;

public class Urls {
	
	/**
	 * Evaluated during class loading, so later changes to commonServer leave these values stale
	 * until recreateUrls runs; if commonServer is null at that point, Java string concatenation
	 * yields a URI that starts with "null".
	 */
	public static Uri OVERVIEW = Uri.parse(LoginManager.commonServer + "/mobile/finance/getOverview.htm");
	public static Uri BILLS =  Uri.parse(LoginManager.commonServer + "/mobile/finance/getPaymentsList.htm");
	public static Uri RECEIPTS =  Uri.parse(LoginManager.commonServer + "/billpayment/getBillsHistory.htm");
	public static Uri PAYMENT_METHODS =	Uri.parse(LoginManager.commonServer + "/billpayment/getPaymentMethods.htm");
	public static Uri CASH_REWARDS = Uri.parse(LoginManager.commonServer + "/retail/cashRewards.htm");
	
	
	public static Uri ACCOUNTS = Uri.parse(LoginManager.commonServer + "/mobile/getDetailedUserAccounts.htm");
	public static Uri SEGMENTED_OFFERS = Uri.parse(LoginManager.commonServer + "/mobile/offer/segmentedOffersList.htm");
	public static Uri MARKETING_DATA = Uri.parse(LoginManager.commonServer + "/getMarketingData.htm");

	public static Uri CASH_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getCashSummary.htm");
	public static Uri INVESTMENTS_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getInvestmentsSummary.htm");
	public static Uri CREDIT_CARDS_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getCreditCardsSummary.htm");
	public static Uri MONEY_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getMoneySummary.htm");
	public static Uri ALERTS = Uri.parse(LoginManager.commonServer + "/mobile/getFeedsXml.htm");
    public static Uri PREPOPULATED_DATA = Uri.parse(LoginManager.commonServer + "/mobile/getUserPrepopulateData.htm");
    
    public static Uri ACCOUNT_DETAILS = Uri.parse(LoginManager.commonServer + "/android/getAccountDetails.htm");
    public static Uri OSCAR_ACCOUNT_DETAILS = Uri.parse(LoginManager.commonServer + "/mobile/finance/getOscarAccountDetailsXML.htm");
    public static Uri MANUAL_ACCOUNT_DETAILS = Uri.parse(LoginManager.commonServer + "/mobile/bills/getPayableManualBillDetails.htm");
    public static Uri BILLS_HISTORY = Uri.parse(LoginManager.commonServer + "/mobile/bills/getBillHistory.htm");

    public static Uri INITIAL_PROVIDERS_LIST = Uri.parse(LoginManager.commonServer + "/mobile/getInitialProviderList.htm");
    public static Uri INITIAL_ANONYMOUSE_LIST = Uri.parse(LoginManager.commonServer + "/billpayment/searchPayableBillers.htm?defaultSearchRequest=true");
    
    public static Uri LAND_MINES_ONLY_FROM_WEB = Uri.parse(LoginManager.commonServer + "/URL_LAND_MINE_ONLY_FROM_WEB");

    /**
     * Rebuilds every field from the current commonServer, using the same paths as the declarations
     * above. A path edited in only one of the two places makes the values differ before and after
     * the first rebuild.
     */
    public static void recreateUrls() {
    	OVERVIEW = Uri.parse(LoginManager.commonServer + "/mobile/finance/getOverview.htm");
    	BILLS =  Uri.parse(LoginManager.commonServer + "/mobile/finance/getPaymentsList.htm");
    	RECEIPTS =  Uri.parse(LoginManager.commonServer + "/billpayment/getBillsHistory.htm");
    	PAYMENT_METHODS = Uri.parse(LoginManager.commonServer + "/billpayment/getPaymentMethods.htm");
    	CASH_REWARDS = Uri.parse(LoginManager.commonServer + "/retail/cashRewards.htm");
    	ACCOUNTS = Uri.parse(LoginManager.commonServer + "/mobile/getDetailedUserAccounts.htm");
    	SEGMENTED_OFFERS = Uri.parse(LoginManager.commonServer + "/mobile/offer/segmentedOffersList.htm");
    	MARKETING_DATA = Uri.parse(LoginManager.commonServer + "/getMarketingData.htm");

    	CASH_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getCashSummary.htm");
    	INVESTMENTS_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getInvestmentsSummary.htm");
    	CREDIT_CARDS_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getCreditCardsSummary.htm");
    	MONEY_SUMMARY = Uri.parse(LoginManager.commonServer + "/mobile/finance/getMoneySummary.htm");
    	ALERTS = Uri.parse(LoginManager.commonServer + "/mobile/getFeedsXml.htm");
        PREPOPULATED_DATA = Uri.parse(LoginManager.commonServer + "/mobile/getUserPrepopulateData.htm");
    	
        ACCOUNT_DETAILS = Uri.parse(LoginManager.commonServer + "/android/getAccountDetails.htm");
        OSCAR_ACCOUNT_DETAILS = Uri.parse(LoginManager.commonServer + "/mobile/finance/getOscarAccountDetailsXML.htm");
        MANUAL_ACCOUNT_DETAILS = Uri.parse(LoginManager.commonServer + "/mobile/bills/getPayableManualBillDetails.htm");
        BILLS_HISTORY = Uri.parse(LoginManager.commonServer + "/mobile/bills/getBillHistory.htm");
        
        INITIAL_PROVIDERS_LIST = Uri.parse(LoginManager.commonServer + "/mobile/getInitialProviderList.htm");
        INITIAL_ANONYMOUSE_LIST = Uri.parse(LoginManager.commonServer + "/billpayment/searchPayableBillers.htm?defaultSearchRequest=true");
        
        LAND_MINES_ONLY_FROM_WEB = Uri.parse(LoginManager.commonServer + "/URL_LAND_MINE_ONLY_FROM_WEB");
	}
	
	/**
	 * Returns a new list of 16 stored URIs. It leaves out MONEY_SUMMARY, OSCAR_ACCOUNT_DETAILS,
	 * INITIAL_PROVIDERS_LIST, INITIAL_ANONYMOUSE_LIST and LAND_MINES_ONLY_FROM_WEB.
	 */
	public static ArrayList<Uri> getAll() {
		// The capacity of 15 is only a sizing hint: ArrayList grows on the sixteenth add, so the
		// returned contents do not depend on it.
		ArrayList<Uri> res = new ArrayList<Uri>(15);
		
		res.add(OVERVIEW);
		res.add(MARKETING_DATA);
		res.add(ALERTS);

		res.add(BILLS);
		res.add(RECEIPTS);
		res.add(PAYMENT_METHODS);
		res.add(CASH_REWARDS);

		res.add(ACCOUNTS);
		res.add(SEGMENTED_OFFERS);
		
		res.add(CASH_SUMMARY);
		res.add(INVESTMENTS_SUMMARY);
		res.add(CREDIT_CARDS_SUMMARY);
        res.add(PREPOPULATED_DATA);
        
        res.add(ACCOUNT_DETAILS);
        res.add(MANUAL_ACCOUNT_DETAILS);
        res.add(BILLS_HISTORY);
		
        	return res;
	}
	
	/**
	 * Builds a fixed-order array of 15 URIs, and the trailing comments give each entry's index.
	 * Code that reads entries by position depends on this order, so inserting or reordering an
	 * entry shifts every later index.
	 */
	public static Uri[] getXMLAggrigateUrls() {
		
		ArrayList<Uri> list = new ArrayList<Uri>(16);
		list.add(OVERVIEW);					//0.
		list.add(BILLS);					//1.
		list.add(PAYMENT_METHODS);			//2.
		list.add(MARKETING_DATA);			//3.
		list.add(ALERTS);					//4.
		list.add(ACCOUNTS);					//5.
		list.add(BILLS_HISTORY);			//6.
		list.add(CASH_SUMMARY);				//7.
		list.add(CREDIT_CARDS_SUMMARY);		//8.
		list.add(INVESTMENTS_SUMMARY);		//9.
		// Built from commonServer on every call rather than read from a field, so this entry, like
		// entries 11 and 14, follows the current server even when recreateUrls has not run.
		list.add(Uri.parse(LoginManager.commonServer + "/mobile/finance/getTransactions.htm"));	//10.
		list.add(Uri.parse(LoginManager.commonServer + "/mobile/bills/getBillsSummary.htm"));	//11.
		list.add(RECEIPTS);			//12.
		list.add(PREPOPULATED_DATA);		//13.
		list.add(Uri.parse(LoginManager.commonServer + "/mobile/userLimitations.htm"));	//14.
	
    	// Given an array of exactly the list's size, toArray fills it in place and returns it,
    	// here a Uri[] of length 15.
    	Uri[] res = new Uri[list.size()];
    	return list.toArray(res);
	}
}
